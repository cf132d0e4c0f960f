/* Stand-in for the database maker's JDBC statement interface: column defines on top of Statement. */
package oracle.jdbc;

import java.sql.SQLException;
import java.sql.Statement;

public interface OracleStatement extends Statement
{
  /** Fetches column col as the given java.sql.Types type. */
  void defineColumnType(int col, int type) throws SQLException;

  /** As above, with a string value cut to size characters. */
  void defineColumnType(int col, int type, int size) throws SQLException;

  void defineColumnTypeChars(int col, int type, int size) throws SQLException;

  /** As above, with a string value cut to size bytes. */
  void defineColumnTypeBytes(int col, int type, int size) throws SQLException;

  void clearDefines() throws SQLException;
}
