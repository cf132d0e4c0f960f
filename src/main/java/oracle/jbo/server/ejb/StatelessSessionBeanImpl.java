/*
 * Stateless variant that gives subclasses connect, commit and disconnect steps, and installs a
 * transaction handler factory only when the bean manages its own transactions.
 */
package oracle.jbo.server.ejb;

import oracle.jbo.JboException;
import oracle.jbo.server.TransactionHandlerFactory;

public abstract class StatelessSessionBeanImpl
  extends SessionBeanImpl
{
  protected void acquireResources() throws JboException
  {
    connectToDataSource();
  }

  protected void commit() throws JboException
  {
    getApplicationModule().getTransaction().commit();
  }

  protected void releaseResources() throws JboException
  {
    disconnectFromDataSource();
  }

  protected TransactionHandlerFactory createTransactionHandlerFactory()
  {
    TransactionHandlerFactory fac = null;
    // With container-managed transactions null is returned, so no factory is attached to the
    // module.
    if (isTransactionManagedByBean())
    {
      EJBTxnHandlerFactoryImpl ejbFactory =
        new EJBTxnHandlerFactoryImpl(getSessionContext(), true);
      ejbFactory.setTransactionTimeOut(getTransactionTimeOut());
      fac = ejbFactory;
    }
    return fac;
  }
}
