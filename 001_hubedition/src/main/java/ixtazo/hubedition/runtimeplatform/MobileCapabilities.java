package ixtazo.hubedition.runtimeplatform;

import javax.servlet.http.HttpServletRequest;

/**
 * Browser capabilities for mobile requests; no device details are available.
 */
public class MobileCapabilities extends HttpBrowserCapabilities
{
    public MobileCapabilities(HttpServletRequest request)
    {
        super(request);
    }

    // Device model is not available; always returns null.
    public String getMobileDeviceModel()
    {
        return null;
    }

    // Device manufacturer is not available; always returns null.
    public String getMobileDeviceManufacturer()
    {
        return null;
    }

    /**
     * Overrides the base type with null.
     */
    @Override
    public String getType() 
    {
        return null;
    } 
}
