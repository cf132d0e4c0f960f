/* Stand-in for the database maker's JDBC prepared statement interface. */
package oracle.jdbc;

import java.sql.PreparedStatement;

public interface OraclePreparedStatement extends OracleStatement, PreparedStatement
{
}
