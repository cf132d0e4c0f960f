/* Stand-in for the agent's metric result: named columns and value rows (null until a row is added). */
package oracle.sysman.emSDK.emd.dtd;

import java.util.Vector;

public class MetricResult
{
  private String[] mColumns;
  private Vector mRows;

  public MetricResult(String[] columns)
  {
    mColumns = columns;
  }

  public ValueRow addRow(String[] values)
  {
    if (mRows == null)
      mRows = new Vector();
    ValueRow row = new ValueRow(this, values);
    mRows.addElement(row);
    return row;
  }

  public Vector getValueRows()
  {
    return mRows;
  }

  /** The column's position, -1 when there is no such column. */
  public int findColPos(String column)
  {
    for (int i = 0; i < mColumns.length; i++)
      if (mColumns[i].equals(column))
        return i;
    return -1;
  }
}
