package oracle.jbo.server;

/**
 * An object that writes its changes to the database when the transaction posts.
 */
public interface TransactionPostListener extends java.util.EventListener
{
  void postChanges(TransactionEvent event);

  void setPostedToDB(boolean posted);

  /** The handle the transaction keys this listener by in its post list. */
  int getTransPostHandle();

  /**
   * The transaction assigns the handle and keys its post list by it; keep it unchanged while the
   * listener is listed.
   */
  void setTransPostHandle(int handle);

  /** True when the listener leaves the post list once it has posted. */
  boolean isTransientTransactionPostListener();
}
