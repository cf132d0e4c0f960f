/*
 * Stand-in for the database maker's JDBC driver class: a "jdbc:oracle:<name>" URL opens the H2 database
 * "jdbc:h2:<name>" in H2's Oracle mode, and the connection comes back as an oracle.jdbc.OracleConnection.
 */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.jdbc.OracleConnection;

public class OracleDriver implements Driver
{
  private static final String PREFIX = "jdbc:oracle:";

  static
  {
    try
    {
      DriverManager.registerDriver(new OracleDriver());
    }
    catch (SQLException e)
    {
      throw new ExceptionInInitializerError(e);
    }
  }

  public boolean acceptsURL(String url)
  {
    return url != null && url.startsWith(PREFIX);
  }

  /** The H2 URL that a URL of this driver names: the rest of it after "jdbc:oracle:", in Oracle mode. */
  private static String h2(String url)
  {
    return "jdbc:h2:" + url.substring(PREFIX.length()) + ";MODE=Oracle";
  }

  public Connection connect(String url, Properties info) throws SQLException
  {
    return acceptsURL(url) ? OracleConnection.wrap(DriverManager.getConnection(h2(url), info)) : null;
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
  {
    return DriverManager.getDriver(h2(url)).getPropertyInfo(h2(url), info);
  }

  public int getMajorVersion()
  {
    return 1;
  }

  public int getMinorVersion()
  {
    return 0;
  }

  public boolean jdbcCompliant()
  {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }
}
