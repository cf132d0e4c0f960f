package oracle.jbo.common.remote.ejb;

import javax.ejb.EJBObject;

/**
 * Remote view of a session bean that hosts an application module.
 */
public interface RemoteApplicationModule extends EJBObject
{
}
