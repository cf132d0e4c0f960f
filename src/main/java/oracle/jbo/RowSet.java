package oracle.jbo;

/**
 * A collection of rows from a view object's query. It is its own default iterator and can make
 * more iterators.
 */
public interface RowSet extends RowSetIterator, XMLInterface
{
  ViewObject getViewObject();

  void executeQuery();

  Object[] getWhereClauseParams();

  void setWhereClauseParams(Object[] values);

  /**
   * Returns a long, unlike getRowCount, which returns an int.
   */
  long getEstimatedRowCount();

  boolean isMaxFetchSizeExceeded();

  boolean isForwardOnly();

  void setForwardOnly(boolean forwardOnly);

  /**
   * name is what findRowSetIterator looks the iterator up by.
   */
  RowSetIterator createRowSetIterator(String name);

  RowSetIterator findRowSetIterator(String name);

  RowSetIterator[] getRowSetIterators();

  void closeRowSet();
}
