/* Stand-in for the console's table data: rows by columns, with named and typed columns. */
package oracle.sysman.emSDK.data;

public interface TwoDDataSource
{
  int TYPE_TEXT = 0;
  int TYPE_NUMBER = 1;

  int getRowCount();
  int getColumnCount();
  Object getDataAt(int row, int col);
  String[] getColumnNames();
  int getColumnType(int col);
}
