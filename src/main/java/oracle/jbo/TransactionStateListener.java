package oracle.jbo;

/**
 * Is told when a transaction has been committed or rolled back.
 */
public interface TransactionStateListener
{
  /**
   * There is one method for each outcome, and both receive a TransactionStateEvent.
   */
  void doneCommit(TransactionStateEvent event);

  void doneRollback(TransactionStateEvent event);
}
