/* Stand-in for the database maker's JDBC connection interface; wrap() gives any JDBC connection its calls. */
package oracle.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

public interface OracleConnection extends Connection
{
  /** 0 when the database answers within timeout seconds (none when negative). */
  int pingDatabase(int timeout) throws SQLException;

  /** Views a plain JDBC connection as one of this driver; its statements and results follow. */
  static OracleConnection wrap(Connection conn)
  {
    return (OracleConnection)DriverProxy.wrap(conn, null, null);
  }
}
