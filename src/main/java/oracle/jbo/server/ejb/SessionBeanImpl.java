/*
 * Hosts a business components application module inside an EJB session bean and manages its life
 * cycle. createApplicationModule loads configuration properties and merges the client's
 * environment over them. It then builds the module either as a server-side adapter, for beans
 * whose EJB object is itself an application module interface, or through a JNDI home lookup.
 * Passivation saves the module's state through a pool message, keeps the returned id in
 * mPassivationId and drops the module; activation rebuilds the module from the stored client
 * environment and restores that state. Transaction type, timeout and data source settings are
 * resolved through layered sources and feed the transaction handler factories that subclasses
 * build.
 */
package oracle.jbo.server.ejb;

import java.security.Principal;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jbo.ApplicationModule;
import oracle.jbo.ApplicationModuleHome;
import oracle.jbo.ApplicationPoolSvcMsgContext;
import oracle.jbo.JboContext;
import oracle.jbo.JboException;
import oracle.jbo.NotConnectedException;
import oracle.jbo.SessionData;
import oracle.jbo.Transaction;
import oracle.jbo.client.Configuration;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JboEnvUtil;
import oracle.jbo.common.JboNameUtil;
import oracle.jbo.common.PropertyMetadata;
import oracle.jbo.common.ejb.LocalApplicationModule;
import oracle.jbo.common.remote.ejb.RemoteApplicationModule;
import oracle.jbo.server.ApplicationModuleImpl;
import oracle.jbo.server.SessionImpl;
import oracle.jbo.server.TransactionHandlerFactory;
import oracle.jbo.server.remote.ejb.ServerApplicationModuleImpl;
import oracle.svcmsg.ServiceException;
import oracle.svcmsg.ServiceMessage;

/**
 * Common base for session beans that host a business components
 * application module. Bean instances read their environment from the
 * <code>Configuration</code> named by <code>getConfigurationName</code>,
 * or use a default local configuration when no name is set.
 *
 * @see oracle.jbo.client.Configuration
 */
public abstract class SessionBeanImpl implements SessionBean
{
  public void ejbActivate()
  {
    // Beans whose EJB object is an application module interface are not restored here, and -1
    // means no passivated state is pending, so both cases return without work.
    if (isJboBean() || mPassivationId == -1)
      return;

    try 
    {
      // The module is rebuilt from the client environment saved by the first
      // createApplicationModule call, because ejbPassivate cleared mApplicationModule.
      Diagnostic.println("Activating bean...");
  
      // create an AM
      createApplicationModule(mClientEnv);

      // create the power svcmgs context
      ApplicationPoolSvcMsgContext context =
        new ApplicationPoolSvcMsgContext();

      // handle connectivity
      if (mDataSourceName != null)
      {
        // With a data source name the context is told to reconnect through that source before the
        // saved state is activated into the new module's session environment.
        context.setJDBCConnectionType((byte)0);
        context.setJDBCDataSourceName(mDataSourceName);
        context.reconnect(false);
      }
      else
      {
        // Without a data source name a different connection type is set and no reconnect is
        // requested.
        context.setJDBCConnectionType((byte)2);
      }

      // specify activation id
      context.activateState(mPassivationId,
                            new SessionData(mApplicationModule.getSession().
                                                               getEnvironment(),
                                            null),
                            0);

      // do activation
      mApplicationModule.doPoolMessage(context);
    }
    catch (Exception e)
    {
      throw new EJBException(e);
    }
    finally
    {
      // Reset in every outcome, so a failed activation is not attempted again from the same id.
      mPassivationId = -1;
    }
  }
            
  public void ejbPassivate()
  {
    // Passivation is refused for beans whose EJB object is an application module interface.
    if (isJboBean())
      throw new EJBException(new UnsupportedOperationException(
                               "ejbPassivate"));

    try
    {
      // With no module there is nothing to save, and mPassivationId keeps its current value.
      if (mApplicationModule != null)
      {
        Diagnostic.println("Passivating bean...");

        // create the power svcmsgs context
        ApplicationPoolSvcMsgContext context =
          new ApplicationPoolSvcMsgContext();

        // specify passivation id
        context.passivateState(-1, null, 0);

        // do passivation
        context.disconnect(true);
        // The id comes from the pool message result, not from the -1 passed to passivateState, and
        // ejbActivate later restores from it.
        mPassivationId = mApplicationModule.doPoolMessage(context).
                                            getRtnPassivationId();
      }
    }
    catch (JboException e)
    {
      throw new EJBException(e);
    }
    finally
    {
      // Cleared even when passivation fails, so the bean never keeps a module across passivation.
      mApplicationModule = null;
    }
  }

  public void setSessionContext(SessionContext ctx)
  {
    mCtx = ctx;
    // This wrapper is what setCurrentSessionContext installs while doMessage runs.
    mJboSessionCtx = new SessionContextImpl(ctx);
  }

  public void ejbRemove()
  {
    removeApplicationModule();
  }

  protected SessionContext getSessionContext()
  {
    return mCtx;
  }

  protected ApplicationModule getApplicationModule()
  {
    return mApplicationModule;
  }

  /**
   * Calls <code>remove</code> on the
   * application module and clears the reference to it.
   */
  protected void removeApplicationModule()
  {
    if (mApplicationModule != null)
    {
      try
      {
        // Failures of remove are only logged and the reference is cleared regardless, so ejbRemove
        // does not throw for them.
        mApplicationModule.remove();
      }
      catch (JboException je)
      {
        Diagnostic.printStackTrace(je);
      }
      finally
      {
        mApplicationModule = null;
      }
    }
  }

  protected boolean isTransactionManagedByBean()
  {
    // The environment entry is looked up once and cached. Only the exact string Container selects
    // container-managed; null or any other value, for example container, yields bean-managed. A
    // naming failure is rethrown as JboException carrying its root cause when there is one.
    if (mTransactionType == UNKNOWN)
    {
      try
      {
        InitialContext context = new InitialContext();
        String s = (String)context.lookup("java:comp/env/jbo.ejb.transactiontype");
        if (s != null && s.equals("Container"))
          mTransactionType = CMT;
        else
          mTransactionType = BMT;
      }
      catch (NamingException e)
      {
        Throwable t = e.getRootCause();
        throw new JboException(t != null ? t : e);
      }
    }

    return mTransactionType == BMT;
  }

  /**
   * Indicates whether Jbo should use a global transaction
   * (as opposed to a local transaction).
   */
  boolean useGlobalTransaction()
  {
    // The value is resolved through readProperty, and the property default applies only when every
    // source returns null. Only the exact value global returns true.
    String transType =
      (String)readProperty(PropertyMetadata.ENV_EJB_TXN_TYPE.pName);
    if (transType == null)
      transType = PropertyMetadata.ENV_EJB_TXN_TYPE.pDefault;
    return transType.equals("global");
  } 

  /**
   * Return timeout value for global transactions
   */
  protected int getTransactionTimeOut()
  {
    Integer timeout;
    // Uses the same lookup order as useGlobalTransaction and falls back to the parsed default when
    // no source supplies a value.
    timeout = JboEnvUtil.getInteger(
          readProperty(PropertyMetadata.ENV_EJB_TRANSACTION_TIMEOUT.pName));
    if (timeout == null) 
    {
      timeout = 
        JboEnvUtil.getInteger(PropertyMetadata.ENV_EJB_TRANSACTION_TIMEOUT.pDefault);
    }
    return timeout.intValue();
  }

  protected boolean isJboBean()
  {
    // setSessionContext must have run first.
    if (mCtx == null)
      throw new IllegalStateException();

    Object ej = null;

    // getEJBObject throws IllegalStateException for a bean with no remote view, so the local
    // object is checked instead; either module interface marks the bean as hosting its module
    // directly.
    try {ej = mCtx.getEJBObject();}
    catch (IllegalStateException e)
    {
      ej = mCtx.getEJBLocalObject();
    }

    return ej instanceof RemoteApplicationModule ||
           ej instanceof LocalApplicationModule;
  }

  /**
   * Loads the bean's configuration, creates an Application Module (AM), and
   * wires it up with a transaction handler factory in prep for an
   * impending client connection. The AM definition is named by
   * <code>getApplicationModuleDefName</code>.
   */
  protected void createApplicationModule(Hashtable clientEnv) 
    throws CreateException
  { 
    Hashtable env = null;
    try
    {
      // Configuration failures surface as CreateException carrying only the localized message.
      loadConfiguration();
    }
    catch (JboException e)
    {
      throw new CreateException(e.getLocalizedMessage());
    }

    // A clone is merged, so client entries never alter mConfigProperties for later creations.
    env = (Hashtable)mConfigProperties.clone();

    // Stored before merging so that ejbActivate can rebuild with the same environment and
    // readProperty can consult it.
    mClientEnv = clientEnv;
    if (clientEnv != null)
      mergeClientEnv(env, clientEnv);

    // Built only after mConfigProperties and mClientEnv are set, because subclass factories read
    // the transaction type and timeout through readProperty; null means no factory is installed.
    TransactionHandlerFactory fac = createTransactionHandlerFactory();

    if (isJboBean())
    {
      try
      {
        // create the server-side AM implementation instance
        mServerAm = ServerApplicationModuleImpl.createInstance(env,
                                     getApplicationModuleDefName(), fac);
        // mServerAm is assigned only on this path, and doMessage depends on it.
        mApplicationModule = mServerAm.getAdaptee();
        postApplicationModuleCreate();
      }
      catch (JboException e)
      {
        CreateException ce = new CreateException();
        ce.initCause(e);
        throw ce;
      }
    }
    else
    {
      // On this path the factory is attached to the module's session after creation rather than
      // passed in.
      createApplicationModule(getApplicationModuleDefName(), env);
      if (fac != null)
      {
        SessionImpl s = (SessionImpl)mApplicationModule.getSession();
        s.setTransactionHandlerFactory(fac);
      }
    }
  }

  public ServiceMessage doMessage(ServiceMessage svcmsg)
    throws ServiceException
  {
    // The thread's previous session context is saved here and restored in the finally block, so it
    // is back in place even when the message handling throws.
    oracle.jbo.SessionContext old =
      SessionImpl.findOrCreateSessionContextManager().getCurrentSession();

    try
    {
      setCurrentSessionContext();
      return mServerAm.doMessage(svcmsg);
    }
    finally
    {
      SessionImpl.findOrCreateSessionContextManager().setCurrentSession(old);
    }
  }

  private void loadConfiguration()
  {
    // load up the Configuration object
    if (getConfigurationName() != null)
    {
      // The configuration file is located from the container part of the module definition name,
      // and the named configuration is read from it; without a configuration name a default local
      // configuration is used.
      Configuration cfg = new Configuration();
      String containerCfg =
        Configuration.buildConfigurationFileNameFromClassPath(JboNameUtil.getContainerPartOfName(getApplicationModuleDefName()));
      cfg.loadFromClassPath(containerCfg);
      mConfigProperties = cfg.getConfiguration(getConfigurationName());
    }
    else
      mConfigProperties = createDefaultLocalConfig();
  }

  /**
   * Connects the AM's transaction to the data source for which the bean
   * has been configured, if any, unless it is already connected.
   */
  protected void connectToDataSource() throws JboException
  {
    // With no data source configured nothing is connected here, and an already connected
    // transaction is not reconnected.
    if (mDataSourceName != null)
    {
      Transaction txn = getApplicationModule().getTransaction();
      if (!txn.isConnected())
        txn.connectToDataSource(null, mDataSourceName, false);
    }
  }

  protected void disconnectFromDataSource() throws JboException
  {
    if (mDataSourceName != null)
    {
      // NotConnectedException is ignored, so disconnecting a transaction that is not connected has
      // no effect.
      try {getApplicationModule().getTransaction().disconnect();}
      catch (NotConnectedException e) {}
    }
  }

  /**
   * Creates an AM instance using the home for the specified local or
   * remote AM definition object.
   * @param amName name of the AM definition object
   * @param environment environment in which to look up the AM definition object
   */
  protected void createApplicationModule(String amName,
                                         Hashtable environment)
    throws CreateException
  {
    try
    {
      InitialContext initialcontext = new InitialContext(environment);
      Object obj = initialcontext.lookup(amName);
      // The home bound under amName creates the module. Naming and Jbo failures become a
      // CreateException that keeps only the message.
      mApplicationModule = (ApplicationModuleImpl)((ApplicationModuleHome)obj).create();
      postApplicationModuleCreate();
    }
    catch (NamingException namingexc)
    {
      throw new CreateException(namingexc.getMessage());
    }
    catch (JboException We) 
    {
      throw new CreateException(We.getMessage());
    }
  }
                      
  protected void postApplicationModuleCreate()
  { 
    // Use the data source named in the session environment, if any
    String dsName = 
      (String)getApplicationModule().getSession().
              getEnvironment().
              get("JDBCDataSource");

    // A JDBCDataSource entry in the session environment becomes the bean's data source, which
    // connectToDataSource and ejbActivate then use.
    if (dsName != null)
      useDataSource(dsName);

    // Make the container's principal available
    SessionContext ctx = getSessionContext();

    try
    {
      // When the container returns a caller principal, its name and an authorized flag are written
      // into the session environment. IllegalStateException from the container is ignored and
      // leaves the environment unchanged.
      Principal p = ctx.getCallerPrincipal();
      if (p != null)
      {
        getApplicationModule().getSession().
                               getEnvironment().
                               put(PropertyMetadata.USER_PRINCIPAL.pName,
                                   p.getName());
        getApplicationModule().getSession().
                               getEnvironment().
                               put("jbo.security.authorized",
                                   "true");
      }
    }
    catch (IllegalStateException e) // caller principal not available
    {
    }
  }

  /**
   * Sets up the AM to reconnect to the specified datasource on each transaction.
   * @param dsName JNDI name of the datasource
   */
  public void useDataSource(String dsName)
  {
    // Only records the name; the connection is made later by connectToDataSource or during
    // activation.
    mDataSourceName = dsName;
  }

  protected TransactionHandlerFactory createTransactionHandlerFactory()
  {
    // By default no factory is built; subclasses override this to install one.
    return null;
  }

  protected final String getApplicationModuleDefName()
  {
    return mApplicationModuleDefName;
  }

  protected String getConfigurationName()
  {
    return mConfigurationName;
  }

  /**
   * For subclasses.
   */
  protected final void setApplicationModuleDefName(String defname)
  {
    mApplicationModuleDefName = defname;
  }

  protected void setConfigurationName(String cfgName)
  {
    mConfigurationName = cfgName;
  }

  /////////////////////////////////////////////////////////
  // PRIVATE
  /////////////////////////////////////////////////////////
  private Hashtable mConfigProperties;

  /**
   * Transient, so the module itself is not serialized with the bean; passivation saves its state
   * through the pool instead.
   */
  protected transient ApplicationModuleImpl mApplicationModule;

  private SessionContext mCtx;
  private oracle.jbo.SessionContext mJboSessionCtx;

  private transient ServerApplicationModuleImpl mServerAm;

  /**
   * When null, connectToDataSource and disconnectFromDataSource do nothing, and ejbActivate skips
   * the reconnect.
   */
  private String mDataSourceName;

  private String mApplicationModuleDefName =
    "$DefaultAppModule";

  private String mConfigurationName;

  private Hashtable mClientEnv;

  /**
   * Set lazily on the first isTransactionManagedByBean call.
   */
  private int mTransactionType = UNKNOWN;
  private static final int UNKNOWN = -1;
  private static final int BMT = 1;
  private static final int CMT = 2;

  /**
   * These property names cannot be overridden by client environments.
   */
  private static final String[] nonOverridableEnv =
  {
    "DeployPlatform",
    Context.INITIAL_CONTEXT_FACTORY,
    JboContext.JBO_CONTEXT_FACTORY,
  };

  /**
   * -1 means there is no passivated state to restore.
   */
  private int mPassivationId = -1;

  /**
   * Wraps the container's context so that it can be installed as the current business components
   * session. Two wrappers are equal when their container contexts are equal, and hashCode follows
   * the same rule.
   */
  class SessionContextImpl implements oracle.jbo.SessionContext
  {
    SessionContext mBeanContext;

    SessionContextImpl(SessionContext ctx)
    {
      mBeanContext = ctx;
    }

    public int getType()
    {
      return 2;
    }

    public boolean equals(Object o)
    {
      if (o == this)
        return true;
      else if (o instanceof SessionContextImpl)
        return ((SessionContextImpl)o).mBeanContext.equals(mBeanContext);
      else
        return false;
    }

    public int hashCode()
    {
      return mBeanContext.hashCode();
    }
  }

  private Hashtable createDefaultLocalConfig()
  {
    Hashtable h = new Hashtable();

    // Both entries appear in nonOverridableEnv, so a client environment cannot replace them.
    h.put(Context.INITIAL_CONTEXT_FACTORY,
          JboContext.JBO_CONTEXT_FACTORY);
    h.put("DeployPlatform",
          "LOCAL");

    return h;
  }

  private void mergeClientEnv(Hashtable target, Hashtable clientEnv)
  {
    // Copy the client entries, except the non-overridable ones,
    // into the target.
    Set clientEnvKeys = clientEnv.keySet();

    // Removing through keySet, which Hashtable backs with the map itself, also drops these keys
    // from clientEnv, the same table stored as mClientEnv. Each remaining client entry then
    // replaces any configured value under the same key.
    for (int i = 0; i < nonOverridableEnv.length; i++)
      clientEnvKeys.remove(nonOverridableEnv[i]);

    Iterator clientKeysIter = clientEnvKeys.iterator();
    Object key;
    while (clientKeysIter.hasNext())
    {
      key = clientKeysIter.next();
      target.put(key, clientEnv.get(key));
    }
  }

  protected void setCurrentSessionContext()
  {
    SessionImpl.findOrCreateSessionContextManager().setCurrentSession(mJboSessionCtx);
  }

  private Object readProperty(String propName)
  {
    // Sources are tried in this order: client environment, loaded configuration, the existing
    // module's session environment, then JboEnvUtil. The first non-null value wins.
    Object  retValue = null;
    if (mClientEnv != null)
    {
      retValue = mClientEnv.get(propName);
    }
    if (retValue == null)
    {
      if (mConfigProperties != null)
      {
        retValue = mConfigProperties.get(propName);
      }
    }
    // If the AM already exists then fall back to
    //  its session environment
    if ((retValue == null) && (mApplicationModule != null))
    {
      retValue =
          mApplicationModule.getSession().getEnvironment().get(propName);
    }
    
    if (retValue == null)
    {
      retValue = JboEnvUtil.getProperty(propName);
    }
    return retValue;

  }
}
