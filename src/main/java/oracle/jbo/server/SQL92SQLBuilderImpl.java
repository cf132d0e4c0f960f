package oracle.jbo.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.WeakHashMap;

import oracle.jbo.common.Diagnostic;

/**
 * SQL builder for a database reached through plain JDBC with standard SQL: "?" binds, locks by
 * SELECT ... FOR UPDATE, JDBC savepoints. Selected by the builder name "SQL92", and the base of
 * the DB2 and SQL Server builders.
 */
public class SQL92SQLBuilderImpl extends BaseSQLBuilderImpl
{
  // this class's own instance; each dialect subclass keeps its own
  private static SQLBuilder csSQL92Interface;

  // JDBC savepoints set by this builder, by connection and then by name
  private final Map mSavepoints = new WeakHashMap();

  public static SQLBuilder getInterface()
  {
    // Built on the first call, and the same instance is returned from then on.
    if (csSQL92Interface == null)
    {
      csSQL92Interface = new SQL92SQLBuilderImpl();
      if (Diagnostic.isOn())
        Diagnostic.println(csSQL92Interface.getVersion());
    }
    return csSQL92Interface;
  }

  public String getVersion()
  {
    return "SQL92 SQLBuilder version 1.0";
  }

  public String getDbType()
  {
    return "SQL92";
  }

  public String getTypeMapName()
  {
    return "SQL92";
  }

  /**
   * No persist manager runs on plain JDBC, so rows stay in memory and are never spilled to a table.
   */
  public String getPersistManagerClassName()
  {
    return "None";
  }

  /**
   * The first driver named in the standard "jdbc.drivers" property, or null: JDBC 4 drivers
   * register themselves. Subclasses fall back to their own driver on null.
   */
  protected String getJDBCDriverClassName()
  {
    String drivers = System.getProperty("jdbc.drivers");
    if (drivers == null || drivers.trim().length() == 0)
      return null;
    // Only the first entry of the colon-separated list is used: "a.Driver:b.Driver" gives
    // "a.Driver".
    return new StringTokenizer(drivers, ":").nextToken().trim();
  }

  public void doRegisterDefaultDriver() throws SQLException
  {
    // without a class name there is nothing to load; DriverManager finds self-registering drivers
    if (getJDBCDriverClassName() != null)
      super.doRegisterDefaultDriver();
  }

  public String getDbTimeQuery()
  {
    return "SELECT CURRENT_TIMESTAMP";
  }

  public String getDropTableSQL(String tableName)
  {
    if (tableName == null)
      return null;
    // A null table gives null SQL. CASCADE also drops the objects that depend on the table.
    return new StringBuffer("DROP TABLE ").append(tableName).append(" CASCADE").toString();
  }

  public String getCreateSequenceSQL(String sequenceName, int startingValue)
  {
    // Names go into the SQL unquoted, exactly as given.
    return new StringBuffer("CREATE SEQUENCE ").append(sequenceName)
      .append(" START WITH ").append(startingValue).toString();
  }

  /**
   * Trigger bodies are not portable, so the column takes its values from the sequence through a
   * standard column default, which fills it before each insert the same way.
   */
  public String getCreateSequenceInsertTriggerSQL(String tableName, String columnName,
                                                  String sequenceName, String triggerName)
  {
    return new StringBuffer("ALTER TABLE ").append(tableName).append(" ALTER COLUMN ")
      .append(columnName).append(" SET DEFAULT NEXT VALUE FOR ").append(sequenceName).toString();
  }

  public String getDropSequenceSQL(String sequenceName)
  {
    return new StringBuffer("DROP SEQUENCE ").append(sequenceName).toString();
  }

  /**
   * Positional "?" binds carry no names, so bind values are asked for by position.
   */
  public boolean isDisplayBindValueUI()
  {
    return true;
  }

  protected String getSqlVariantLockTrailer()
  {
    return "FOR UPDATE";
  }

  public void doStatementSetRowPrefetch(Statement statement, int rows) throws SQLException
  {
    // A negative count leaves the driver's fetch size unchanged. 0 is passed on, which leaves the
    // size to the driver.
    if (rows >= 0)
      statement.setFetchSize(rows);
  }

  public void executeBatch(PreparedStatement stmt) throws SQLException
  {
    stmt.executeBatch();
  }

  public boolean isConnectionAlive(Connection con)
  {
    try
    {
      // A timeout of 0 means the check does not time out. A null connection, a failed check or an
      // SQLException all give false.
      return con != null && con.isValid(0);
    }
    catch (SQLException e)
    {
      return false;
    }
  }

  public void setSavepoint(Connection con, String name) throws SQLException
  {
    // The JDBC Savepoint object is kept because rollback and release need the object, not just its
    // name.
    Savepoint sp = con.setSavepoint(name);
    if (Diagnostic.isOn())
      Diagnostic.println("SQL92SQLBuilder: SAVEPOINT '" + name + "'");
    synchronized (mSavepoints)
    {
      // Keyed weakly by connection, so the savepoints of a discarded connection go with it.
      Map byName = (Map) mSavepoints.get(con);
      if (byName == null)
        mSavepoints.put(con, byName = new HashMap());
      // Setting the same name again replaces the stored savepoint, so later calls reach the newest
      // one.
      byName.put(name, sp);
    }
  }

  private Savepoint findSavepoint(Connection con, String name, boolean remove)
  {
    synchronized (mSavepoints)
    {
      Map byName = (Map) mSavepoints.get(con);
      if (byName == null)
        return null;
      return (Savepoint) (remove ? byName.remove(name) : byName.get(name));
    }
  }

  public void rollbackToSavepoint(Connection con, String name) throws SQLException
  {
    // Still kept after a rollback, so a later rollback or release can find it.
    Savepoint sp = findSavepoint(con, name, false);
    // A name never set through this builder instance on this connection fails here.
    if (sp == null)
      throw new SQLException("Savepoint " + name + " was not set");
    if (Diagnostic.isOn())
      Diagnostic.println("SQL92SQLBuilder: ROLLBACK TO SAVEPOINT '" + name + "'");
    con.rollback(sp);
  }

  public void releaseSavepoint(Connection con, String name) throws SQLException
  {
    // Removed before the driver call, so the savepoint is forgotten even when the release fails.
    Savepoint sp = findSavepoint(con, name, true);
    // Releasing an unknown name does nothing.
    if (sp == null)
      return;
    try
    {
      con.releaseSavepoint(sp);
    }
    catch (SQLException e)
    {
      // the transaction calls this after commit too, when the savepoint has already ended
      if (Diagnostic.isOn())
        Diagnostic.println("SQL92SQLBuilder: savepoint '" + name + "' already ended");
    }
  }
}
