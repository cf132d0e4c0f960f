package oracle.jbo.server;

/**
 * A transaction handler for global transactions: the transaction manager, not the DBTransaction,
 * completes the work, so the handler ties the DBTransaction to the global transaction.
 */
public interface JTATransactionHandler extends TransactionHandler
{
  /**
   * Called so that the work of dbTxn is completed by the global transaction it joins, not by its
   * own commit.
   */
  void registerSynchronization(DBTransaction dbTxn);
}
