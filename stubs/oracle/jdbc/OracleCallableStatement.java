/* Stand-in for the database maker's JDBC callable statement interface. */
package oracle.jdbc;

import java.sql.CallableStatement;
import java.sql.SQLException;

import oracle.sql.CustomDatumFactory;

public interface OracleCallableStatement extends OraclePreparedStatement, CallableStatement
{
  /** Out parameter index made into a value by the factory; null for SQL NULL. */
  Object getCustomDatum(int index, CustomDatumFactory factory) throws SQLException;
}
