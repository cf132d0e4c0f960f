package oracle.jbo.server.ejb.sb;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;

import oracle.jbo.JboException;
import oracle.jbo.server.TransactionHandlerFactory;
import oracle.jbo.server.ejb.EJBTxnHandlerFactoryImpl;

/**
 * An extension of <A href="ServiceBean.html">ServiceBean</A> for use with bean
 * managed transactions.
 * <p>
 * The transaction-type of the bean in the deployment descriptor should be set
 * to 'Bean'.
 */
public class BeanManagedServiceBean
  extends ServiceBean
{
  /**
   *
   * Response to the beginTransaction() call
   */
  public void beginTransaction() throws SystemException,
                                        NotSupportedException
  {
    // The data source connection is opened when the client begins a transaction. It is released
    // only by commitTransaction or rollbackTransaction.
    connectToDataSource();
  }

  /**
   *
   * Response to the commitTransaction() call
   */
  public void commitTransaction()  throws JboException,
                                          IllegalStateException,
                                          SecurityException,
                                          SystemException,
                                          HeuristicRollbackException,
                                          HeuristicMixedException,
                                          RollbackException
  {
    //commit server transaction
    getApplicationModule().getTransaction().commit();

    //we done
    disconnectFromDataSource();
  }

  /**
   *
   * Response to the rollbackTransaction() call
   */
  public void rollbackTransaction() throws JboException,
                                           IllegalStateException,
                                           SecurityException,
                                           SystemException
  {
    // Roll back before disconnecting so the undo runs while the connection is still held. As with
    // commit, if the rollback throws, the disconnect is skipped.
    getApplicationModule().getTransaction().rollback();
    disconnectFromDataSource();
  }

  protected TransactionHandlerFactory createTransactionHandlerFactory()
  {
    // A new factory is built on each call, carrying the session context and the timeout as read at
    // this moment.
    EJBTxnHandlerFactoryImpl  factory = new EJBTxnHandlerFactoryImpl(getSessionContext(),true);
    factory.setTransactionTimeOut(getTransactionTimeOut());
    return factory;
  }

  /**
   * Final, so no subclass can make a bean-managed service bean report container-managed
   * transactions.
   */
  protected final boolean isTransactionManagedByBean()
  {
    return true;
  }
}
