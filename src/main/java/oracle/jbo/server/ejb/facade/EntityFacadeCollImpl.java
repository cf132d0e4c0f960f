/*
 * Backs an entity cache with EJB local beans: the local home comes from the entity definition or
 * from a JNDI lookup, and is held by the subclass through the abstract getter and setter.
 * createBean makes sure the home is set before delegating to the subclass's invokeCreate, and
 * reports failures as JboException.
 */
package oracle.jbo.server.ejb.facade;

import java.sql.Timestamp;

import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jbo.JboException;
import oracle.jbo.Key;
import oracle.jbo.server.EntityCache;

public abstract class EntityFacadeCollImpl extends EntityCache 
{

  protected void initEJBHome()
  {
    // The home is fetched only while none is stored, so later calls reuse it.
    if (getEJBLocalHome() == null) 
    {
      setEJBLocalHome((EJBLocalHome) getEntityDef().getEJBHome());
    }
  }
  
  protected Context setupInitialContext() throws NamingException
  {
      return new InitialContext();
  }
    
  protected void setupEJBHome(Context ctx) throws NamingException 
  {
    String jndiname = getEntityDef().getEJBHomeJNDIName();
    if (jndiname == null) throw new NamingException("Missing EJBHome JNDI name");
    // A name such as "Dept" is looked up as "java:comp/env/ejb/Dept".
    EJBLocalHome home = 
      (EJBLocalHome) ctx.lookup("java:comp/env/ejb/" + jndiname);
    if (home == null) throw new NamingException("Home lookup returned nothing");
    setEJBLocalHome(home);
  }
  
  protected abstract EJBLocalHome getEJBLocalHome();

  protected abstract void setEJBLocalHome(EJBLocalHome ejbhome);
  
  protected abstract EJBLocalObject findBeanByPrimaryKey(Key key) throws Exception;

  protected EJBLocalObject createBean(EntityFacadeImpl bean)
  {
    initEJBHome();
    EJBLocalObject ejb;
    try
    {
      ejb = invokeCreate(bean);  
    }
    catch (JboException e) 
    {
      // A JboException is rethrown as is, so it is not wrapped twice; any other exception is
      // wrapped.
      throw e;
    }
    catch (Exception ex) 
    {
      throw new JboException(ex);
    }
    return ejb;
  }

  protected abstract EJBLocalObject invokeCreate(EntityFacadeImpl bean) throws Exception;
  
  /**
   * Protected overide providing the current database time. In a EJB facade
   * we don't have access to a connection here so return the current time from 
   * the application server.
   */
  protected Timestamp getCurrentDbTime()
  {
    return new Timestamp((System.currentTimeMillis()));
  }

  
  
}
