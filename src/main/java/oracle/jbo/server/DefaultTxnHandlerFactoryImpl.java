/*
 * Hands out a new DefaultTxnHandlerImpl for local transactions and a new JTATxnHandlerImpl for JTA
 * ones on each call.
 */
package oracle.jbo.server;

public class DefaultTxnHandlerFactoryImpl
  implements TransactionHandlerFactory
{
  public TransactionHandler createTransactionHandler()
  {
    return new DefaultTxnHandlerImpl();
  }

  public JTATransactionHandler createJTATransactionHandler()
  {
    return new JTATxnHandlerImpl();
  }
}
