package oracle.jbo;

/**
 * An iterator over a row set with a current row and a range (a window of rows).
 */
public interface RowSetIterator extends RowIterator
{
  String getName();

  boolean isNameGenerated();

  RowSet getRowSet();

  Row getCurrentRow();

  int getCurrentRowIndex();

  /** Where the current row stands: on a row, on a removed row, before the first or after the last. */
  int getCurrentRowSlot();

  int getRangeSize();

  int setRangeSize(int size);

  int getRangeStart();

  int setRangeStart(int start);

  /** Moves the range by offset rows; gives the number of rows it moved. */
  int scrollRange(int offset);

  /**
   * index is a range index, as in ScrollEvent, so 0 is the row at the range start.
   */
  Row getRowAtRangeIndex(int index);

  /** At most maxRows rows whose key matches; -1 for all. */
  Row[] findByKey(Key key, int maxRows);

  int getRowCountInRange();

  Row[] getAllRowsInRange();

  void closeRowSetIterator();
}
