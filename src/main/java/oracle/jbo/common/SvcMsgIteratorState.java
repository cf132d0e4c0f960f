package oracle.jbo.common;

import java.io.Serializable;

/**
 * The state of a client's iterator, sent so the server iterator can match it.
 */
public class SvcMsgIteratorState implements Serializable
{
  private boolean mExecuted;
  private int mCurrentRowIndex;
  private int mRangeStart;
  private int mRangeSize;
  private int mRowsRemoved;

  /**
   * Values are stored as given; the row index, range start, range size and removed count are not
   * checked against each other.
   */
  public SvcMsgIteratorState(boolean executed, int currentRowIndex, int rangeStart, int rangeSize,
                             int rowsRemoved)
  {
    mExecuted = executed;
    mCurrentRowIndex = currentRowIndex;
    mRangeStart = rangeStart;
    mRangeSize = rangeSize;
    mRowsRemoved = rowsRemoved;
  }

  public boolean isExecuted()
  {
    return mExecuted;
  }

  public int getCurrentRowIndex()
  {
    return mCurrentRowIndex;
  }

  public int getRangeStart()
  {
    return mRangeStart;
  }

  public int getRangeSize()
  {
    return mRangeSize;
  }

  /** Rows the client removed from its range since the last exchange. */
  public int getRowsRemoved()
  {
    return mRowsRemoved;
  }
}
