package oracle.jbo.server.ejb.sb;

import java.util.Hashtable;

import javax.ejb.CreateException;

import oracle.jbo.server.TransactionHandlerFactory;
import oracle.jbo.server.ejb.SessionBeanImpl;

/**
 * A base class for "services" that use session EJBs to implement business
 * components functionality.
 */
public abstract class ServiceBean
  extends SessionBeanImpl
{
  /**
   * Constructs a new <code>ServiceBean</code>
   */
  public ServiceBean() { super(); }

  /**
   * Creates a new application module
   *
   * @param defName fully qualified AM definition name (for example:
   * <code>oracle.srvm.ApplicationModule</code>)
   *
   * @param configName configuration name from bc4j.xcfg file
   *
   * @throws javax.ejb.CreateException
   */
  protected void createApplicationModule(String defName, String configName)
    throws CreateException
  {
    // Both names are stored on the bean before the create call, which itself passes no environment
    // (null).
    setApplicationModuleDefName(defName);
    setConfigurationName(configName);
    createApplicationModule((Hashtable)null);
  }

  /**
   * Creates a new application module
   *
   * @param defName fully qualified AM definition name (for example:
   * <code>oracle.srvm.ApplicationModule</code>)
   *
   * @throws javax.ejb.CreateException
   */
  protected void createApplicationModule(String defName)
    throws CreateException
  {
    // A null configuration name is passed on unchanged to the two-argument form.
    createApplicationModule(defName, (String)null);
  }

  /**
   * Subclasses choose bean- or container-managed transaction handling through the factory they
   * return.
   */
  abstract protected TransactionHandlerFactory createTransactionHandlerFactory();

  protected final boolean isJboBean()
  {
    return false;
  }
}
