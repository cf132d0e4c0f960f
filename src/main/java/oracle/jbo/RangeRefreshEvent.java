package oracle.jbo;

/**
 * The rows in a row set iterator's range were refreshed.
 */
public class RangeRefreshEvent extends JboEvent
{
  private int mRangeStart;
  private int mRowCountInRange;
  private Row[] mRows;
  private boolean mReset;

  /**
   * The rows array is stored as given, and its length may differ from rowCountInRange.
   */
  public RangeRefreshEvent(RowSetIterator source, int rangeStart, int rowCountInRange, Row[] rows,
                           boolean reset)
  {
    super(source);
    mRangeStart = rangeStart;
    mRowCountInRange = rowCountInRange;
    mRows = rows;
    mReset = reset;
  }

  public int getRangeStart()
  {
    return mRangeStart;
  }

  public int getRowCountInRange()
  {
    return mRowCountInRange;
  }

  /**
   * Returns the array passed in, so a change to it is seen by every listener.
   */
  public Row[] getAllRowsInRange()
  {
    return mRows;
  }

  /** True when the iterator was reset, so listeners start over from the new range. */
  public boolean isReset()
  {
    return mReset;
  }
}
