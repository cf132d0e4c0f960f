/* Stand-in for the database maker's SQL value base class: holds one value as JDBC gives it. */
package oracle.sql;

import java.sql.Blob;
import java.sql.SQLException;
import java.sql.Struct;

public class Datum
{
  private final Object mValue;

  public Datum(Object value)
  {
    mValue = value;
  }

  /** The held value as a plain JDBC object, for binding. */
  public Object toJdbc()
  {
    return mValue;
  }

  /** A JDBC value with its BLOB or STRUCT form where this package has one; other values stay. */
  public static Object fromJdbc(Object v) throws SQLException
  {
    if (v instanceof Blob)
      return new BLOB((Blob)v);
    return v instanceof Struct ? new STRUCT((Struct)v) : v;
  }

  /** A JDBC value as a Datum; null stays null. */
  public static Datum toDatum(Object v) throws SQLException
  {
    v = fromJdbc(v);
    return v == null || v instanceof Datum ? (Datum)v : new Datum(v);
  }
}
