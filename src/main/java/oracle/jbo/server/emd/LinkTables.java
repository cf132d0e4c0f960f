/*
 * Presents a two-dimensional data source as a table whose columns can be links, chosen by an int
 * type per column. For a link column (type 100 or 12345), getUrlAt joins the column's base URL
 * with one or two name/value pairs. The names come from setLinkValueName and the values from the
 * row's cells at the columns set through setLinkValueIndex.
 */
package oracle.jbo.server.emd;

import oracle.sysman.emSDK.data.SimpleTableUIDataSource;
import oracle.sysman.emSDK.data.TwoDDataSource;

public class LinkTables extends SimpleTableUIDataSource
  {
  private int MAXSIZE = 20;
  private int[] lTypeArray = new int[MAXSIZE];
  private String[] urlArray = new String[MAXSIZE];
  private String[] urlArrayParaName = new String[2];
  private int[] urlArrayParaIndex = { -1, -1 };

  private int linkIndex;

  LinkTables(TwoDDataSource twoDDataSource)
  {
    super(twoDDataSource);
    indexOfFirstVisibleRow = 0;
  }

  public void setColumnType(int[] columnTypes)
  {
    // Keeps the caller's array itself, replacing the 20-slot default.
    lTypeArray = columnTypes;
  }

  public void setLinkValue(int index, String value)
  {
    if (index < MAXSIZE)
      urlArray[index] = value;
  }

  public int getColumnAlignment(int index)
  {
    // Type 12345 is reported as a link column (type 100) but gets alignment 202 instead of the
    // inherited one.
    if (lTypeArray[index] == 12345)
      return 202;
    return super.getColumnAlignment(index);
  }

  public int getColumnType( int index)
  {
    if (lTypeArray[index] == 12345)
      return 100;
    else
      return lTypeArray[index];
  }

  public String getUrlAt(int rowIndex, int columnIndex)
  {
    if ((lTypeArray[columnIndex] == 100) || (lTypeArray[columnIndex] == 12345))
    {
      String url = urlArray[columnIndex];

      // Example: base page?, name id= and a value 7 in the indexed column give page?id=7; a null
      // base or name becomes the text null.
      url = new StringBuffer(String.valueOf(url)).append(urlArrayParaName[0]).append(getDataAt(rowIndex, urlArrayParaIndex[0])).toString();
      // Slot 1 stays -1 until set, which skips the second pair.
      if (urlArrayParaIndex[1] != -1)
      {
        url = new StringBuffer(String.valueOf(url)).append(urlArrayParaName[1]).append(getDataAt(rowIndex, urlArrayParaIndex[1])).toString();
      }
      return url;
    }
    return null;
  }

  public String getImageAt(int rowIndex, int columnIndex)
  {
    return (String)getDataAt(rowIndex, columnIndex);
  }

  public void setLinkValueIndex(int index) {
    urlArrayParaIndex[0] = index;
  }

  public void setLinkValueIndex(int index1, int index2)
  {
    urlArrayParaIndex[index1] = index2;
  }

  public void setLinkValueName(int index, String name)
  {
    urlArrayParaName[index] = name;
  }
}
