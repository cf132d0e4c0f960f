package oracle.jbo.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows sent for a range of an iterator. Int values: iterator id, rows in range, range start
 * before (for a refresh: 0 if executed, else -1), range start, sequence number, range size.
 * Boolean values: reset, reset at slot 2, range at bottom, range at top. Object values: the rows
 * (a list of SvcMsgDataRow), the row filter values.
 */
public class SvcMsgResponseRowEvent extends SvcMsgResponseValues
{
  public SvcMsgResponseRowEvent(int operation, String name, int rsiId, int rowCountInRange,
                                int rangeStartBefore, int rangeStart, int seqId, boolean isReset,
                                boolean isResetAtSlot2, boolean atBottom, boolean atTop)
  {
    super(operation, name);
    // Range size starts as -1 and changes only through setRangeSize.
    setIntValues(new int[] { rsiId, rowCountInRange, rangeStartBefore, rangeStart, seqId, -1 });
    setBooleanValues(new boolean[] { isReset, isResetAtSlot2, atBottom, atTop });
    // Slot 0 is a new list that addRow fills; the filter values stay null until
    // setRowFilterValues.
    setObjectValues(new Object[] { new ArrayList(), null });
  }

  /**
   * Rows keep the order in which they are added.
   */
  public void addRow(SvcMsgDataRow row)
  {
    ((List)mObjectValues[0]).add(row);
  }

  public void setRowFilterValues(Object[] values)
  {
    mObjectValues[1] = values;
  }

  public void setRangeSize(int rangeSize)
  {
    mIntValues[5] = rangeSize;
  }
}
