/*
 * Stand-in for the database maker's JDBC driver objects: a java.lang.reflect.Proxy handler giving a
 * plain JDBC connection, statement or result set this package's interfaces. Standard calls go to
 * the wrapped object; the driver's own calls (ping, defines, custom datums, ":name" binds) are done here.
 */
package oracle.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import oracle.sql.CustomDatumFactory;
import oracle.sql.Datum;

final class DriverProxy implements InvocationHandler
{
  private final Object mTarget;
  // The proxy that made this one: a statement's connection, a result set's statement.
  private final Object mOwner;
  // Column -> { java.sql.Types type, max length, 1 if the length counts bytes }; a result set shares its statement's.
  private final Map mDefines;
  // Out parameter index -> registered java.sql.Types type.
  private final Map mOutTypes = new HashMap();

  private DriverProxy(Object target, Object owner, Map defines)
  {
    mTarget = target;
    mOwner = owner;
    mDefines = target instanceof Statement ? new HashMap() : defines;
  }

  static Object wrap(Object target, Object owner, Map defines)
  {
    Class c = target instanceof CallableStatement ? OracleCallableStatement.class
      : target instanceof PreparedStatement ? OraclePreparedStatement.class
      : target instanceof Statement ? OracleStatement.class
      : target instanceof ResultSet ? OracleResultSet.class : OracleConnection.class;
    if (c.isInstance(target))
      return target;
    return Proxy.newProxyInstance(c.getClassLoader(), new Class[] { c },
                                  new DriverProxy(target, owner, defines));
  }

  public Object invoke(Object proxy, Method m, Object[] a) throws Throwable
  {
    String n = m.getName();
    if (m.getDeclaringClass() == Object.class)
    {
      if (n.equals("equals"))
        return Boolean.valueOf(proxy == a[0]);
      return n.equals("hashCode") ? (Object)Integer.valueOf(System.identityHashCode(proxy)) : mTarget.toString();
    }
    if (n.equals("pingDatabase"))
      return Integer.valueOf(((Connection)mTarget).isValid(Math.max(0, ((Integer)a[0]).intValue())) ? 0 : -1);
    if (n.startsWith("defineColumnType"))
    {
      mDefines.put(a[0], new int[] { ((Integer)a[1]).intValue(),
                                     a.length > 2 ? ((Integer)a[2]).intValue() : 0, n.endsWith("Bytes") ? 1 : 0 });
      return null;
    }
    if (n.equals("clearDefines"))
    {
      mDefines.clear();
      return null;
    }
    if (n.equals("getCustomDatum"))
    {
      Object v = value(a[0]);
      return v == null ? null : ((CustomDatumFactory)a[1]).create(Datum.toDatum(v), sqlType(((Integer)a[0]).intValue()));
    }
    if (n.equals("getObject") && a.length == 1)
      return value(a[0]);
    if (n.equals("registerOutParameter") && a[0] instanceof Integer && a[1] instanceof Integer)
      mOutTypes.put(a[0], a[1]);
    if (n.equals("setObject") && a[1] instanceof Datum)
    {
      a = (Object[])a.clone();
      a[1] = ((Datum)a[1]).toJdbc();
    }
    if ((n.equals("prepareStatement") || n.equals("prepareCall")) && a[0] instanceof String)
    {
      a = (Object[])a.clone();
      a[0] = marks((String)a[0]);
    }
    if (mOwner != null && (n.equals("getConnection") || n.equals("getStatement")))
      return mOwner;
    Object r;
    try
    {
      r = m.invoke(mTarget, a);
    }
    catch (InvocationTargetException e)
    {
      throw e.getCause();
    }
    if (r instanceof Statement || r instanceof ResultSet)
      return wrap(r, proxy, n.equals("getGeneratedKeys") ? null : mDefines);
    return r;
  }

  /** Column or out parameter value, fetched as defined and mapped onto oracle.sql types. */
  private Object value(Object key) throws SQLException
  {
    Object v;
    if (mTarget instanceof ResultSet)
    {
      ResultSet rs = (ResultSet)mTarget;
      int col = key instanceof Integer ? ((Integer)key).intValue() : rs.findColumn((String)key);
      int[] d = mDefines == null ? null : (int[])mDefines.get(Integer.valueOf(col));
      Class c = d == null ? null : javaClass(d[0]);
      v = c == null ? rs.getObject(col) : rs.getObject(col, c);
      if (v instanceof String && d != null && d[1] > 0)
        v = cut((String)v, d[1], d[2] == 1);
    }
    else
    {
      CallableStatement cs = (CallableStatement)mTarget;
      v = key instanceof Integer ? cs.getObject(((Integer)key).intValue()) : cs.getObject((String)key);
    }
    return Datum.fromJdbc(v);
  }

  private int sqlType(int i) throws SQLException
  {
    if (mTarget instanceof ResultSet)
    {
      int[] d = mDefines == null ? null : (int[])mDefines.get(Integer.valueOf(i));
      return d != null ? d[0] : ((ResultSet)mTarget).getMetaData().getColumnType(i);
    }
    Integer t = (Integer)mOutTypes.get(Integer.valueOf(i));
    return t != null ? t.intValue() : ((CallableStatement)mTarget).getParameterMetaData().getParameterType(i);
  }

  private static Class javaClass(int type)
  {
    switch (type)
    {
      case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: return String.class;
      case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: return Integer.class;
      case Types.BIGINT: return Long.class;
      case Types.NUMERIC: case Types.DECIMAL: return BigDecimal.class;
      case Types.REAL: case Types.FLOAT: case Types.DOUBLE: return Double.class;
      // this dialect's DATE holds a time of day too
      case Types.DATE: case Types.TIMESTAMP: return Timestamp.class;
      case Types.TIME: return Time.class;
      case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: return byte[].class;
      case Types.BLOB: return Blob.class;
      case Types.CLOB: return Clob.class;
      default: return null;
    }
  }

  private static String cut(String s, int max, boolean bytes)
  {
    if (!bytes)
      return s.length() > max ? s.substring(0, max) : s;
    while (s.getBytes(StandardCharsets.UTF_8).length > max)
      s = s.substring(0, s.length() - 1);
    return s;
  }

  /** Turns the dialect's ":name" binds into "?" marks, outside quotes and comments. */
  static String marks(String sql)
  {
    // Oracle's own driver passes ":name" binds on to the database, which knows them; here each one
    // becomes a "?" for the wrapped driver, so the binds are filled by position, and ":a ... :b
    // ... :a" takes three values.
    StringBuffer sb = new StringBuffer(sql.length());
    int n = sql.length();
    for (int i = 0; i < n; i++)
    {
      char c = sql.charAt(i);
      int e = i;
      if (c == '\'' || c == '"')
        e = sql.indexOf(c, i + 1);
      else if (sql.startsWith("--", i))
        e = sql.indexOf('\n', i);
      else if (sql.startsWith("/*", i))
        e = sql.indexOf("*/", i + 2) < 0 ? -1 : sql.indexOf("*/", i + 2) + 1;
      else if (c == ':' && i + 1 < n && Character.isLetterOrDigit(sql.charAt(i + 1)))
      {
        while (i + 1 < n && (Character.isLetterOrDigit(sql.charAt(i + 1)) || sql.charAt(i + 1) == '_'))
          i++;
        sb.append('?');
        continue;
      }
      if (e < i)
        e = n - 1;
      sb.append(sql, i, e + 1);
      i = e;
    }
    return sb.toString();
  }
}
