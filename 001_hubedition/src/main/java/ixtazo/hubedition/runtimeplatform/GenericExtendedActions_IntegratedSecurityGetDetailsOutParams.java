/*
 * Output holder for integrated security identity: user name and four status flags.
 */
package ixtazo.hubedition.runtimeplatform;

public class GenericExtendedActions_IntegratedSecurityGetDetailsOutParams
{
    public String Username;
    public boolean isGuest;
    public boolean isSystem;
    public boolean isAnonymous;
    public boolean isAuthenticated;
}
