package oracle.jbo.server;

/**
 * Keeps the post listeners of a transaction or of a containing entity.
 */
public interface TransactionManager
{
  /**
   * Checks whether the listener is already listed, unlike the NoCheck variant.
   */
  void addTransactionPostListener(TransactionPostListener listener);

  /** Adds the listener without checking whether it is already listed. */
  void addTransactionPostListenerNoCheck(TransactionPostListener listener);

  void removeTransactionPostListener(TransactionPostListener listener);
}
