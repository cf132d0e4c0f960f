/* Stand-in for the console's base table data: subclasses give rows, columns and cells. */
package oracle.sysman.emSDK.data;

public abstract class AbstractTwoDDataSource implements TwoDDataSource
{
  /** Columns are text unless a subclass types them. */
  public int getColumnType(int col)
  {
    return TYPE_TEXT;
  }
}
