/*
 * Single-value output holder for a client certificate field.
 */
package ixtazo.hubedition.runtimeplatform;

public class GenericExtendedActions_ClientCertificateGetValueOutParams
{
    public String value;
}
