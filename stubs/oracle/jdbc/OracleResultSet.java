/* Stand-in for the database maker's JDBC result set interface. */
package oracle.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.CustomDatumFactory;

public interface OracleResultSet extends ResultSet
{
  /** Column index made into a value by the factory; null for SQL NULL. */
  Object getCustomDatum(int index, CustomDatumFactory factory) throws SQLException;
}
