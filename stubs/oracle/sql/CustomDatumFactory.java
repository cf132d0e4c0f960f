/* Stand-in for the database maker's factory interface that makes an application value from a Datum. */
package oracle.sql;

import java.sql.SQLException;

public interface CustomDatumFactory
{
  /** d holds the fetched value, sqlType its java.sql.Types type. */
  Object create(Datum d, int sqlType) throws SQLException;
}
