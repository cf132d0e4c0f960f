package oracle.jbo;

/**
 * Is told when a row set iterator is reset or closed.
 */
public interface RowSetManagementListener
{
  /**
   * Both methods receive the same event class, and its type tells a reset from a close.
   */
  void iteratorReset(RowSetManagementEvent event);

  void iteratorClosed(RowSetManagementEvent event);
}
