package oracle.jbo.server;

/**
 * Makes the transaction handlers of a session: one for local transactions, one for global (JTA)
 * transactions.
 */
public interface TransactionHandlerFactory
{
  /**
   * SessionImpl falls back to a default factory, so a session always has one.
   */
  TransactionHandler createTransactionHandler();

  JTATransactionHandler createJTATransactionHandler();
}
