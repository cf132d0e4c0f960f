package oracle.jbo.server.ejb.cmp;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.aurora.transaction.OraclePrimaryXid;
import oracle.aurora.transaction.OracleTransaction;
import oracle.aurora.transaction.OracleTransactionManager;
import oracle.jbo.ApplicationModule;
import oracle.jbo.ApplicationModuleCreateException;
import oracle.jbo.ApplicationModuleHome;
import oracle.jbo.JboContext;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.server.ApplicationModuleImpl;
import oracle.jbo.server.DatabaseTransactionFactory;

/**
 * Wrapper for transaction-sensitive operations on the ApplicationModule
 * associated with the current transaction.
 */
public class TSWrapper {

    static Class applicationModuleHomeClass;

    static Class classForName(String className)
     { try {
         return Class.forName(className);
       } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
       }
     }

  private TSWrapper() {}

  private static Hashtable mAmTxnMap = new Hashtable();
  private static boolean mInJServer;
  protected static ApplicationModuleHome mApplicationModuleHome;
  private static ApplicationModuleImpl mAppMod;
  static {
    // The mode is fixed once at class load, so setting the system property later has no effect.
    initEnv();
  }

  /**
   * Returns if we are in JServer mode or not.
   */
  public static boolean inJServer() {
    return mInJServer;
  }

  /**
   * Look at system environment and initialize appropriate elements.
   */
  private static void initEnv() {
    if (System.getProperty("oracle.jserver.version") != null) {
      mInJServer = true;
      // Inside JServer every database transaction is created by the EJB factory from this point
      // on.
      DatabaseTransactionFactory.setFactory(new EJBDBTransactionFactory());
    }
    else {
      mInJServer = false;
    }
  }
  
  /**
   * Return the Application module which has been associated with the current
   * transaction or create a new one and associate it with the transaction.
   * Outside JServer a single Application module is created and reused.
   */
  public static ApplicationModuleImpl getCurrentAppModule()
  {
    if (mInJServer)
      return inServerAppModule();
    else {
      // Outside JServer one module is shared by every caller until commit or rollback clears it.
      if (mAppMod == null)
        mAppMod = createApplicationModule();
      return mAppMod;
    }
  }

  private static ApplicationModuleImpl createApplicationModule() {
    try {
      ApplicationModuleImpl am = (ApplicationModuleImpl)getApplicationModuleHome().create();
      // Inside JServer the module uses the server-side internal connection; outside it the connect
      // string comes from a system property and may be null.
      if (mInJServer)
        am.getTransaction().connect("jdbc:oracle:kprb:@");
      else {
        String connectStr = System.getProperty("ORACLE_CONNECT_STRING");
        am.getTransaction().connect(connectStr);
      }
      return am;
    }
    catch (NamingException e) {
      e.printStackTrace();
      // The naming failure is replaced by a RuntimeException, so callers lose the original cause
      // except in the printed trace.
      throw new RuntimeException("Unable to create transacted appmodule");
    } catch (ApplicationModuleCreateException e) {
      e.printStackTrace();
      throw e;
    } 
  }

  private static ApplicationModuleImpl inServerAppModule() {
    try {
      OraclePrimaryXid xid = getCurrentTransactionXid();
      // Modules are keyed by the primary xid, so every call within one global transaction reuses
      // the same module.
      ApplicationModuleImpl am = (ApplicationModuleImpl)mAmTxnMap.get(xid);
      if (am == null) {
        Diagnostic.println("Creating new ApplicationModule for txn id=["+xid+"]");
        am = createApplicationModule();
        mAmTxnMap.put(xid, am);
      }
      return am;
    }
    catch (Exception e) {
      e.printStackTrace();
      // Any failure, including a missing transaction, surfaces as
      // ApplicationModuleCreateException.
      throw new ApplicationModuleCreateException(e);
    }
  }

  /**
   * Returns if this particular ApplicationModule is associated with the current 
   * transaction context
   */
  public static boolean isAssociatedWithCurrentTransaction(ApplicationModule appModule) {
    if (inJServer()) {
      try
        { return mAmTxnMap.get(getCurrentTransactionXid()) == appModule; }
      catch (Exception e)
        { return false; }
    }
    else
      return mAppMod == appModule;
  }

  static OraclePrimaryXid getCurrentTransactionXid() throws Exception {
    // Assumes the transaction manager returns an OracleTransaction; any other type fails the cast.
    OracleTransaction oraTxn = (OracleTransaction)OracleTransactionManager.getOracleTransactionManager().getTransaction();
    return oraTxn.getTransactionContext().getPrimaryXid();
  }

  private static ApplicationModuleHome getApplicationModuleHome() throws NamingException {
    // The home is looked up once and cached for the life of the class.
    if (mApplicationModuleHome == null) {
       Hashtable appmodhomejnditbl = new Hashtable(3);
       appmodhomejnditbl.put(Context.INITIAL_CONTEXT_FACTORY, JboContext.JBO_CONTEXT_FACTORY);
       appmodhomejnditbl.put("DeployPlatform", "LOCAL");

       Context ic = new InitialContext(appmodhomejnditbl);
      Diagnostic.println("Created Initial context. Class="+ic.getClass().getName());
       Object obj = ic.lookup("$DefaultAppModule");
       // The class object is loaded lazily and cached on first use, only to name the expected type
       // in the message.
       Diagnostic.ASSERT(obj instanceof ApplicationModuleHome, "Unexpected type. Excpected {0}. Found {1}",
         new Object [] { (applicationModuleHomeClass == null ? (applicationModuleHomeClass = classForName("oracle.jbo.ApplicationModuleHome")): applicationModuleHomeClass).getName(), 
                         obj.getClass().getName() });

       mApplicationModuleHome = (ApplicationModuleHome)obj;
    }
    return mApplicationModuleHome;
  }

  /**
   * Simple method to commit transaction.
   *
   * This method has no effect when running in JServer.
   */
  public static void commit()
  {
    if (inJServer())
      return;
    
    if (mAppMod != null) {
      mAppMod.getTransaction().commit();
      // Clearing the module means the next getCurrentAppModule call starts a new transaction.
      mAppMod = null;
    }
  }

  /**
   * Simple method to begin a transaction for a applicationmodule. Creating 
   * an ApplicationModule does exactly this.
   *
   * See comments on commit method. Same applies here
   */
  public static void beginTransaction()
  {
    if (inJServer())
      return;
    
    // Only one client-side transaction may be open at a time.
    if (mAppMod != null)
      throw new RuntimeException("Transaction exists");
    else
      getCurrentAppModule();
  }

  /**
   * Simple method to rollback the transaction associated with this. 
   * 
   * See comments on commit method. Same applies here
   */
  public static void rollback()
  {
    if (inJServer())
      return;
    
    if (mAppMod != null) {
      mAppMod.getTransaction().rollback();
      mAppMod = null;
    }
  }

  /**
   * Utility method to allow other objects within the transaction to cleanup transaction.
   * Removes the ApplicationModule associated with the current transaction.
   */
  static void cleanupCurrentTransaction() {
    try {
      cleanupTransaction(getCurrentTransactionXid());
    }
    catch (Exception e) {
      // ignore
    }
  }

  static void cleanupTransaction(OraclePrimaryXid xid) {
    // The module is removed before its map entry, and errors from either step are ignored so
    // cleanup always completes.
    ApplicationModule am = (ApplicationModule)mAmTxnMap.get(xid);
    if (am != null) {
      try {
        am.remove();
      }
      catch (Throwable t) {
        Diagnostic.println("Warning: Error in ApplicatiionModule.remove() during cleanup. Ignored");
      }
    }

    try {
      mAmTxnMap.remove(xid);
    }
    catch (Throwable t) {
      // ignore
    }
  }
}
