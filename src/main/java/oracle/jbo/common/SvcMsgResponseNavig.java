package oracle.jbo.common;

/**
 * Navigation of an iterator (operation 4099). Int values: iterator id, absolute index, range
 * index, current row slot; object values: the row filter values.
 */
public class SvcMsgResponseNavig extends SvcMsgResponseValues
{
  public SvcMsgResponseNavig(String name, int rsiId, int absIndex, int rangeIndex, int slot,
                             Object[] rowFilterValues)
  {
    super(4099, name);
    // The order is fixed: iterator id, absolute index, range index, current row slot.
    setIntValues(new int[] { rsiId, absIndex, rangeIndex, slot });
    setObjectValues(rowFilterValues);
  }
}
