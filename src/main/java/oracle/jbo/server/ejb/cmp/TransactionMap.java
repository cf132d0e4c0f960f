package oracle.jbo.server.ejb.cmp;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import oracle.jbo.ApplicationModule;
import oracle.jbo.ApplicationModuleCreateException;
import oracle.jbo.ApplicationModuleHome;
import oracle.jbo.JboContext;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.server.ApplicationModuleImpl;

/**
 * Wrapper to expose the services of the ApplicatioModule on the basis of the
 * current transaction.
 */
public class TransactionMap {

  private TransactionMap() {}

  /**
   * Holds the Map between transactions and the ApplicationModules
   */
  private static Map mTxnMap = Collections.synchronizedMap(new HashMap());
  
  private static ApplicationModuleHome mApplicationModuleHome;

    private static final String TM_JNDI_NAME = "java:comp/pm/TransactionManager";
    
  /**
   * Return the Application module which has been associated with the current
   * transaction or create a new one and associate it with the transaction.
   * If there is no transaction, a new AppMod is created that is not associated
   * with any transaction.
   */
  public static ApplicationModuleImpl getCurrentAppModule() {
    return getCurrentAppModule(true);
  }

  private static ApplicationModuleImpl getCurrentAppModule(boolean create) {
    try {
      ApplicationModuleImpl am = null;
      Transaction txn = getCurrentTransaction();
      if (txn != null) {
        // The map holds one SynchronizationImpl per transaction, which owns that transaction's
        // module.
        SynchronizationImpl s = (SynchronizationImpl)mTxnMap.get(txn);
        if (s != null)
           am = s.getApplicationModuleImpl();
        else {
          if (create) {
            if (Diagnostic.isOn())
            Diagnostic.println("Creating new ApplicationModule for txn ["+txn+"]");
            am = createApplicationModule();
            // Creating the SynchronizationImpl registers it with the transaction, so the module is
            // cleaned up when the transaction completes.
            SynchronizationImpl sync;
            try {
              sync = new SynchronizationImpl(am, txn);
            }
            catch (Exception e) {
              am.remove();
              throw e;
            }
            mTxnMap.put(txn, sync);
          }
        }
      }
      else if (create)
        am = createApplicationModule();
      return am;
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new ApplicationModuleCreateException(e);
    }
  }

  /**
   * Creates a new application module object and connects it to a data source
   */
  private static ApplicationModuleImpl createApplicationModule()
  {
    try {
      ApplicationModuleImpl am = (ApplicationModuleImpl)getApplicationModuleHome().create();
      String connectStr = System.getProperty("ORACLE_CONNECT_STRING");
      // The connect string is read from a system property on every creation and may be null.
      am.getTransaction().connectToDataSource(null, connectStr, true);
      return am;
    }
    catch (NamingException e) {
      e.printStackTrace();
      throw new RuntimeException("Unable to create transacted appmodule");
    } catch (ApplicationModuleCreateException e) {
      e.printStackTrace();
      throw e;
    } 
  }

  /**
   * Returns if this particular ApplicationModule is associated with the current 
   * transaction context
   */
  public static boolean isAssociatedWithCurrentTransaction(ApplicationModule appModule) {
    try
      { return getCurrentAppModule(false) == appModule; }
    catch (Exception e)
      { return false; }
  }

  static Transaction getCurrentTransaction()
    throws Exception {
    // A new naming context is built and the manager looked up on every call.
    TransactionManager tm = (TransactionManager)(new InitialContext()).lookup(TM_JNDI_NAME);
    return tm.getTransaction();
  }
  
  private static ApplicationModuleHome getApplicationModuleHome() throws NamingException {
    if (mApplicationModuleHome == null) {
       Hashtable appmodhomejnditbl = new Hashtable(3);
       appmodhomejnditbl.put(Context.INITIAL_CONTEXT_FACTORY, JboContext.JBO_CONTEXT_FACTORY);
       appmodhomejnditbl.put("DeployPlatform", "LOCAL");
       Context ic = new InitialContext(appmodhomejnditbl);
       // The looked-up object is cast without a type check, so a wrong binding fails with
       // ClassCastException.
       mApplicationModuleHome = (ApplicationModuleHome)ic.lookup("$DefaultAppModule");
    }
    return mApplicationModuleHome;
  }

  /**
   * Utility method to allow other objects within the transaction to cleanup transaction.
   * Removes the ApplicationModule associated with the current transaction.
   */
  static void cleanupCurrentTransaction() {
    try {
      cleanupTransaction(getCurrentTransaction());
    }
    catch (Exception e) {
      // ignore
    }
  }

  static void cleanupTransaction(Transaction txn) {
    // Safe to call more than once: a missing entry skips the removal step.
    SynchronizationImpl s = (SynchronizationImpl)mTxnMap.get(txn);
    if (s != null) {
      try {
        s.getApplicationModuleImpl().remove();
      }
      catch (Throwable t) {
        Diagnostic.println("Warning: Error in ApplicatiionModule.remove() during cleanup. Ignored");
      }
    }

    try {
      mTxnMap.remove(txn);
    }
    catch (Throwable t) {
      // ignore
    }
  }
  
  static class SynchronizationImpl implements Synchronization {
      private ApplicationModuleImpl mTransactionalAm;
      private Transaction mTransaction; 
      
      public SynchronizationImpl(ApplicationModuleImpl pTransactionalAm, Transaction pTransaction) 
          throws RollbackException, javax.transaction.SystemException, IllegalStateException
      {    
          mTransactionalAm = pTransactionalAm;
          mTransaction = pTransaction;
          // register the resource in the transaction
          pTransaction.registerSynchronization(this);
      }
      
      public void afterCompletion(int p)
      {
          // Any outcome other than committed, including unknown, rolls back the module's local
          // transaction before cleanup.
          if (p != Status.STATUS_COMMITTED)
            mTransactionalAm.getTransaction().rollback();
          cleanupTransaction(mTransaction);
      }
      
      public void beforeCompletion()
      {
          // Pending changes are posted to the database before the transaction manager commits, so
          // they are included in the commit.
          mTransactionalAm.getTransaction().postChanges();
      }
      
      public ApplicationModuleImpl getApplicationModuleImpl() {
          return mTransactionalAm;
      }
  }
}
