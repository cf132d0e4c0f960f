package oracle.jbo;

/**
 * A row set iterator's range was moved. The range is read from the source when the event is
 * made: the rows of the new range that were not in the old one are the new rows.
 */
public class ScrollEvent extends JboEvent
{
  private int mRangeStart;
  private int mRangeStartBefore;
  private int mRowCountInRange;
  private int mFirstNewRowRangeIndex;
  private int mNewRowCountInRange;

  public ScrollEvent(RowSetIterator source, int rangeStartBefore)
  {
    super(source);
    // This is read from the source now, so build the event only after the range has moved.
    mRangeStart = source.getRangeStart();
    mRangeStartBefore = rangeStartBefore;
    mRowCountInRange = source.getRowCountInRange();
    int size = source.getRangeSize();
    // Example: with size 10, moving from 20 to 25 gives shift 5; with 7 rows now in the range, the
    // new rows are at index 5, count 2.
    int shift = mRangeStart - rangeStartBefore;
    // With a size of 0 or less, or a shift of a whole range or more, all rows are new, starting at
    // index 0.
    if (size <= 0 || Math.abs(shift) >= size)
    {
      // nothing of the old range is left
      mNewRowCountInRange = mRowCountInRange;
    }
    else if (shift > 0)
    {
      // moved down: the new rows follow the rows kept from the old range
      mFirstNewRowRangeIndex = Math.min(size - shift, mRowCountInRange);
      mNewRowCountInRange = mRowCountInRange - mFirstNewRowRangeIndex;
    }
    else
    {
      // moved up (or not at all): the new rows come first
      mNewRowCountInRange = Math.min(-shift, mRowCountInRange);
    }
  }

  public int getRangeStart()
  {
    return mRangeStart;
  }

  public int getRangeStartBefore()
  {
    return mRangeStartBefore;
  }

  public int getRowCountInRange()
  {
    return mRowCountInRange;
  }

  /** Range index of the first row that was not in the range before. */
  public int getFirstNewRowRangeIndex()
  {
    return mFirstNewRowRangeIndex;
  }

  public int getNewRowCountInRange()
  {
    return mNewRowCountInRange;
  }
}
