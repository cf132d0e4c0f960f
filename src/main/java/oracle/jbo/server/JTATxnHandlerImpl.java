package oracle.jbo.server;

import javax.naming.InitialContext;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.TransactionSynchronizationRegistry;

import oracle.jbo.JboException;

/**
 * Handler for a global transaction found through JNDI: the DBTransaction posts its changes before
 * the global transaction completes, and is committed or rolled back and disconnected after.
 */
public class JTATxnHandlerImpl extends DefaultJTATxnHandlerImpl
{
  static final String REGISTRY_JNDI_NAME = "java:comp/TransactionSynchronizationRegistry";
  static final String TM_JNDI_NAME = "java:comp/pm/TransactionManager";

  /**
   * Registers with the synchronization registry, else with the transaction manager's transaction;
   * outside a transaction there is nothing to register with.
   */
  protected void doRegister()
  {
    Synchronization sync = new Synchronization()
    {
      public void beforeCompletion()
      {
        // Posting before completion makes the pending changes part of what the global transaction
        // commits or rolls back.
        postChanges();
      }

      public void afterCompletion(int status)
      {
        // Every status other than committed, unknown ones included, is handled as a rollback.
        if (status == Status.STATUS_COMMITTED)
          commit();
        else
          rollback();
        // Runs after both outcomes, once commit or rollback has returned.
        disconnect();
      }
    };
    try
    {
      InitialContext ctx = new InitialContext();
      Object reg;
      try
      {
        reg = ctx.lookup(REGISTRY_JNDI_NAME);
      }
      catch (javax.naming.NamingException e)
      {
        // A missing registry is not an error: the transaction manager is used instead.
        reg = null;
      }
      if (reg instanceof TransactionSynchronizationRegistry)
      {
        // A null key means no global transaction is active on this thread, so nothing is
        // registered.
        if (((TransactionSynchronizationRegistry)reg).getTransactionKey() != null)
          ((TransactionSynchronizationRegistry)reg).registerInterposedSynchronization(sync);
      }
      else
      {
        // Also reached when something other than a registry is bound under the registry name. A
        // failed lookup here becomes a JboException.
        Transaction txn = ((TransactionManager)ctx.lookup(TM_JNDI_NAME)).getTransaction();
        if (txn != null)
          txn.registerSynchronization(sync);
      }
    }
    catch (JboException e)
    {
      // Rethrown unchanged so it is not wrapped a second time.
      throw e;
    }
    catch (Exception e)
    {
      throw new JboException(e);
    }
  }
}
