package oracle.jbo.server;

/**
 * Receives the commit, rollback and remove notifications of a transaction.
 */
public interface TransactionListener extends java.util.EventListener
{
  void beforeCommit(TransactionEvent event);

  /**
   * A transient listener is dropped after this call or after afterRollback.
   */
  void afterCommit(TransactionEvent event);

  void beforeRollback(TransactionEvent event);

  void afterRollback(TransactionEvent event);

  /** Called when the listener is dropped from the transaction. */
  void afterRemove(TransactionEvent event);

  /** True when the listener is dropped from the transaction after commit or rollback. */
  boolean isTransientTransactionListener();
}
