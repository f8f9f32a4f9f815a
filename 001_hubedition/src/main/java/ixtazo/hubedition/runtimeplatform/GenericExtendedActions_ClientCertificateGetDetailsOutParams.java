/*
 * Output holder that clientCertificateGetDetails fills with certificate fields: presence,
 * validity, issuer and subject names, serial number and validity dates.
 */
package ixtazo.hubedition.runtimeplatform;

import ixtazo.hubedition.util.DateTime;

public class GenericExtendedActions_ClientCertificateGetDetailsOutParams
{
    public String cookie;
    public int flags;
    public boolean isPresent;
    public String issuer;
    public boolean isValid;
    public String serialNumber;
    public String serverIssuer;
    public String serverSubject;
    public String subject;
    public DateTime validFrom;
    public DateTime validUntil;
}
