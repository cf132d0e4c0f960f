package oracle.jbo.common.ejb;

import javax.ejb.EJBLocalObject;

/**
 * Local view of a session bean that hosts an application module.
 */
public interface LocalApplicationModule extends EJBLocalObject
{
}
