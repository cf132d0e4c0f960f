package oracle.jbo.server;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * The default query dump: a title line, then one line per row, the values separated by tabs.
 * A column's title is the given alias, else the column label.
 */
public class QueryDumpTab implements QueryDump
{
  /** The rows are always needed, so there is nothing to return before the query runs. */
  public String initialize(String query, String[] cols)
  {
    return null;
  }

  public String dumpQueryResult(ResultSet rs, String[] cols) throws SQLException
  {
    ResultSetMetaData md = rs.getMetaData();
    int n = md.getColumnCount();
    StringBuffer sb = new StringBuffer();
    // Columns are 1-based. A null alias array, a short one or a null entry falls back to the JDBC
    // column label.
    for (int i = 1; i <= n; i++)
      sb.append(i > 1 ? "\t" : "").append(cols != null && i <= cols.length && cols[i - 1] != null
                                          ? cols[i - 1] : md.getColumnLabel(i));
    sb.append('\n');
    // Reads the result set to its end. Closing it is left to the caller.
    while (rs.next())
    {
      for (int i = 1; i <= n; i++)
      {
        Object val = rs.getObject(i);
        // SQL NULL prints as an empty field. Other values are written through toString as they
        // are, tabs and newlines included.
        sb.append(i > 1 ? "\t" : "").append(val == null ? "" : val.toString());
      }
      sb.append('\n');
    }
    return sb.toString();
  }
}
