package oracle.jbo.server.ejb;

import javax.ejb.EJBException;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;

import oracle.jbo.JboException;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.server.ApplicationModuleImpl;
import oracle.jbo.server.JTATransactionHandler;
import oracle.jbo.server.TransactionHandler;
import oracle.jbo.server.TransactionHandlerFactory;

public abstract class StatefulSessionBeanImpl
  extends SessionBeanImpl
{
  public void afterBegin() throws EJBException
  {
    // These container callbacks do nothing for bean-managed transactions, which are driven by
    // beginTransaction, commitTransaction and rollbackTransaction instead.
    if (isTransactionManagedByBean())
      return;

    try
    {
      connectToDataSource();
      if (mHandler != null)
        mHandler.afterBegin();
    }
    catch (JboException e)
    {
      throw new EJBException(e);
    }
  }

  public void beforeCompletion() throws EJBException
  {
    if (isTransactionManagedByBean())
      return;

    try
    {
      if (mHandler != null)
        mHandler.beforeCompletion();
    }
    catch (JboException e)
    {
      // mark the transaction for rollback
      getSessionContext().setRollbackOnly();

      throw new EJBException(e);
    }
  }

  public void afterCompletion(boolean committed) throws EJBException
  {
    if (isTransactionManagedByBean())
      return;

    try
    {
      if (mHandler != null)
        mHandler.afterCompletion(committed);
    }
    catch (JboException e)
    {
      throw new EJBException(e);
    }
    finally
    {
      // Disconnect runs whether or not the handler succeeded. Its own errors are only logged, so
      // they never replace the handler's exception.
      try {disconnectFromDataSource();}
      catch (Throwable t)
      {
        Diagnostic.printStackTrace(t);
      }
    }
  }

  protected TransactionHandlerFactory createTransactionHandlerFactory()
  {
    TransactionHandlerFactory fac = null;
    if (isTransactionManagedByBean())
    {
      // A bean-managed AM-hosting bean without a global transaction gets a null factory, so the AM
      // keeps its own transaction handling.
      if (!isJboBean() || useGlobalTransaction()) // only for non-JBO beans or when a global txn is configured
      {
        EJBTxnHandlerFactoryImpl ejbFactory =
          new EJBTxnHandlerFactoryImpl(getSessionContext(), true);
        ejbFactory.setTransactionTimeOut(getTransactionTimeOut());
        fac = ejbFactory;
      }
    }
    else
    {
      fac =
        new TransactionHandlerFactory()
        {
          public TransactionHandler createTransactionHandler()
          {
            // Both factory methods record the handler in mHandler, so the container callbacks
            // reach the handler the AM actually uses.
            mHandler = new ContainerManagedTxnHandlerImpl();
            return mHandler;
          }

          public JTATransactionHandler createJTATransactionHandler()
          {
            mHandler = new ContainerManagedTxnHandlerImpl();
            return mHandler;
          }
        };
    }

    return fac;
  }

  /**
   * Suspend transaction.
   * Suspends the AM's transaction handler when the bean manages
   * its own transactions.
   */
  public void suspend()
  {
    if (isTransactionManagedByBean())
    {
      TransactionHandler handler =
        ((ApplicationModuleImpl)getApplicationModule()).getDBTransaction().getTransactionHandler();
      handler.suspend();
    }
  }

  /**
   * Resume a suspended transaction.
   * Resumes the AM's transaction handler when the bean manages
   * its own transactions.
   */
  public void resume()
  {
    if (isTransactionManagedByBean())
    {
      TransactionHandler handler =
        ((ApplicationModuleImpl)getApplicationModule()).getDBTransaction().getTransactionHandler();
      handler.resume();
    }
  }

  /**
   * Begin a Transaction
   * Connects to the data source when the bean manages its own
   * transactions.
   */
  public void beginTransaction()
    throws JboException, SystemException, NotSupportedException
  {
    if (isTransactionManagedByBean())
    {
      connectToDataSource();
    }
  }

  /**
   * Commit Transaction.
   * Commits and disconnects from the data source when the bean
   * manages its own transactions.
   */
  public void commitTransaction() 
    throws JboException, IllegalStateException, SecurityException,
    SystemException, HeuristicRollbackException, HeuristicMixedException,
    RollbackException
  {
    if (isTransactionManagedByBean())
    {
      getApplicationModule().getTransaction().commit();
      // The disconnect happens only after a successful commit. If commit throws, the connection
      // stays open.
      disconnectFromDataSource();
    }
  }

  /**
   * rollback transaction.
   * Rolls back and disconnects from the data source when the bean
   * manages its own transactions.
   */
  public void rollbackTransaction()
    throws JboException, IllegalStateException, SecurityException,
    SystemException
  {
    if (isTransactionManagedByBean())
    {
      getApplicationModule().getTransaction().rollback();
      // The disconnect happens only after a successful rollback.
      disconnectFromDataSource();
    }
  }
  ////////////////////////////
  // PRIVATE
  ////////////////////////////
  private transient ContainerManagedTxnHandlerImpl mHandler;
}
