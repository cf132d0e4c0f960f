/*
 * Holds table contents, column names and optional column types set from outside, and serves them
 * through the AbstractTwoDDataSource accessors for display.
 */
package oracle.jbo.server.emd;

import oracle.sysman.emSDK.data.AbstractTwoDDataSource;

public class BasicTableDataSource extends AbstractTwoDDataSource
{
  private int nColumnCount;
  private int nRowCount;
  private String[] sColumnNames;
  private String[][] data;

  /**
   * Optional per-column type codes; when unset, getColumnType falls back to the superclass.
   */
  private int[] nColumnType;

  public void setColumnCount(int columns)
  {
    nColumnCount = columns;
  }

  public int getColumnCount()
  {
    return nColumnCount;
  }

  public void setRowCount(int rows)
  {
    nRowCount = rows;
  }

  public int getRowCount()
  {
    return nRowCount;
  }

  public void setDataArray(String[][] v)
  {
    data = v;
    // The row count follows the array length, replacing any earlier setRowCount; a null array
    // throws here.
    nRowCount = v.length;
  }

  public void setDataAt(int r, int c, String value)
  {
    // Writes into the array from setDataArray, so that must be called first.
    data[r][c] = value;
  }

  public Object getDataAt(int r, int c)
  {
    return data[r][c];
  }

  public void setColumnNames(String[] v)
  {
    sColumnNames = v;
  }

  public String[] getColumnNames()
  {
    return sColumnNames;
  }

  public void setColumnType(int[] v)
  {
    nColumnType = v;
  }

  public int getColumnType(int i)
  {
    return nColumnType == null ? super.getColumnType(i) : nColumnType[i];
  }
}
