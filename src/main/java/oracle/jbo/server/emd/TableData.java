package oracle.jbo.server.emd;

import oracle.sysman.emSDK.data.AbstractTwoDDataSource;

/**
 * A table whose cells are read by column name: the cell at (row, col) is
 * getValueAt(getColumnNames()[col], row).
 */
public abstract class TableData extends AbstractTwoDDataSource
{
  public abstract String getValueAt(String name, int row);

  public int getColumnCount()
  {
    return getColumnNames().length;
  }

  /**
   * col indexes getColumnNames(), so an out-of-range col throws ArrayIndexOutOfBoundsException.
   */
  public Object getDataAt(int row, int col)
  {
    return getValueAt(getColumnNames()[col], row);
  }
}
