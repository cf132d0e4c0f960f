/* Stand-in for the database maker's native-client connection pool: opens wrapped JDBC connections to one URL. */
package oracle.jdbc.pool;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import oracle.jdbc.OracleConnection;

public class OracleOCIConnectionPool
{
  private final String mUser;
  private final String mPassword;
  private final String mUrl;
  private final Properties mProps;

  /** Fails at once when no registered driver takes the URL. */
  public OracleOCIConnectionPool(String user, String password, String url, Properties props)
    throws SQLException
  {
    DriverManager.getDriver(url);
    mUser = user;
    mPassword = password;
    mUrl = url;
    mProps = props;
  }

  /** A connection as the pool's user. */
  public OracleConnection getConnection() throws SQLException
  {
    return connect(null);
  }

  /**
   * A connection for the end user named by "user" (and "password") in props, else the pool's user.
   * The proxy type is not looked at: a plain JDBC database only knows users by name.
   */
  public OracleConnection getProxyConnection(String proxyType, Properties props) throws SQLException
  {
    return connect(props);
  }

  private OracleConnection connect(Properties more) throws SQLException
  {
    Properties p = new Properties();
    if (mProps != null)
      p.putAll(mProps);
    if (mUser != null)
      p.setProperty("user", mUser);
    if (mPassword != null)
      p.setProperty("password", mPassword);
    if (more != null)
      p.putAll(more);
    // Each call opens a new connection through DriverManager; unlike the library's pool, nothing
    // is kept for reuse.
    return OracleConnection.wrap(DriverManager.getConnection(mUrl, p));
  }
}
