/*
 * Supplies a transaction handler factory whose two creation methods each build a new
 * ContainerManagedTxnHandlerImpl and keep it in mHandler. postChanges then calls beforeCompletion
 * on that stored handler. Transactions are reported as not bean-managed.
 */
package oracle.jbo.server.ejb.sb;

import oracle.jbo.JboException;
import oracle.jbo.server.JTATransactionHandler;
import oracle.jbo.server.TransactionHandler;
import oracle.jbo.server.TransactionHandlerFactory;
import oracle.jbo.server.ejb.ContainerManagedTxnHandlerImpl;

/**
 * A base class for service beans using container-managed transactions.
 */
public class ContainerManagedServiceBeanBase
  extends ServiceBean
{
  /**
   * Constructs a new <code>ContainerManagedServiceBeanBase</code>
   */
  public ContainerManagedServiceBeanBase() { super(); }

  protected final boolean isTransactionManagedByBean()
  {
    return false;
  }

  protected void postChanges() throws JboException
  {
    // Before the factory has created any handler, mHandler is null and postChanges does nothing.
    if(mHandler != null)
      mHandler.beforeCompletion();
  }

  protected transient ContainerManagedTxnHandlerImpl mHandler;
  
  protected TransactionHandlerFactory createTransactionHandlerFactory()
  {
    return
      new TransactionHandlerFactory()
      {
        public TransactionHandler createTransactionHandler()
        {
          // Each creation replaces the stored handler, so only the latest one receives
          // beforeCompletion.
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
}
