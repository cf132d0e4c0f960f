/* Stand-in for the console's table model: shows a TwoDDataSource from row indexOfFirstVisibleRow on. */
package oracle.sysman.emSDK.data;

public class SimpleTableUIDataSource implements TwoDDataSource
{
  private static final int csAlignStart = 200;
  private static final int csAlignEnd = 202;

  protected int indexOfFirstVisibleRow;
  private TwoDDataSource mSource;

  public SimpleTableUIDataSource(TwoDDataSource source)
  {
    mSource = source;
  }

  public int getRowCount()
  {
    return Math.max(0, mSource.getRowCount() - indexOfFirstVisibleRow);
  }

  public int getColumnCount()
  {
    return mSource.getColumnCount();
  }

  public String[] getColumnNames()
  {
    return mSource.getColumnNames();
  }

  public Object getDataAt(int row, int col)
  {
    return mSource.getDataAt(indexOfFirstVisibleRow + row, col);
  }

  public int getColumnType(int col)
  {
    return mSource.getColumnType(col);
  }

  /** Numbers are aligned to the end of the cell, anything else to its start. */
  public int getColumnAlignment(int col)
  {
    return getColumnType(col) == TYPE_NUMBER ? csAlignEnd : csAlignStart;
  }
}
