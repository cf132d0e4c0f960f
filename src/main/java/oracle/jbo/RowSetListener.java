package oracle.jbo;

/**
 * Receives the changes of a row set iterator's rows and range.
 */
public interface RowSetListener
{
  /**
   * There is one method per event type, and an implementation must provide all six.
   */
  void rangeRefreshed(RangeRefreshEvent event);

  void rangeScrolled(ScrollEvent event);

  void rowInserted(InsertEvent event);

  void rowDeleted(DeleteEvent event);

  void rowUpdated(UpdateEvent event);

  void navigated(NavigationEvent event);
}
