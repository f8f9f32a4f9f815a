/*
 * Site properties bound to one tenant. The constructor passes the tenant's name, id and eSpace id
 * to the base class, keeps the tenant, loads the properties, builds the cache, and only then sets
 * Valid. While a tenant is attached, the name and id getters read it live. After
 * clearSitePropertiesInfo detaches the tenant, they fall back to the base class getters.
 */
package ixtazo.hubedition.runtimeplatform;

import java.sql.SQLException;
import java.text.ParseException;

import ixtazo.hubedition.util.StringUtils;

public class SitePropertiesInfo extends SitePropertiesInfoReadOnly
{



    protected TenantInfo _parentTenant;



    @Override
    public String getTenantName()
    {
        if (_parentTenant == null)
            return super.getTenantName();
        else
            return _parentTenant.getName();
    }

    @Override
    public int getTenantId()
    {
        if (_parentTenant == null)
            return super.getTenantId();
        else
            return _parentTenant.getId();
    }

    @Override
    public int geteSpaceId()
    {
        if (_parentTenant == null)
            return super.geteSpaceId();
        else
            return _parentTenant.getApp().geteSpaceId();
    }

    /**
     * Only existing properties with a non-empty key can be set; an empty key marks a system
     * property and is rejected. The change is sent through changeSiteProperty first, and the
     * in-memory value is updated only after that call returns, so a call that throws leaves it
     * unchanged.
     */
    @Override
    public void put(String varName, Object varValue) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
        SitePropertiesInfoReadOnly.SiteProperty prop;

        if (_properties.get(varName) != null)
        {
            prop = (SitePropertiesInfoReadOnly.SiteProperty) _properties.get(varName);
            if (StringUtils.equals(prop.Key, ""))
            {
                throw new Exception("The site property '" + varName + "' is a system property and cannot be changed.");
            }
            else
            {
                GenericExtendedActions.changeSiteProperty(_parentTenant.getApp().getOsContext(), prop.Key, varName, varValue);
                prop.Value = varValue;
            }
        }
        else
        {
            throw new Exception("The site property '" + varName + "' does not exist.");
        }
    }

    public SitePropertiesInfo(TenantInfo parentTenant) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, ParseException, SQLException
    {
        super(parentTenant.getName(), parentTenant.getId(), parentTenant.getApp().geteSpaceId());
        _parentTenant = parentTenant;
        loadProperties();
        initCache();
        Valid = true;
    }

    public void clearSitePropertiesInfo()
    {
        _parentTenant = null;
        if (_properties != null)
            _properties.clear();
    }

}
