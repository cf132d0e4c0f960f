package oracle.jbo.server;

import java.sql.Connection;
import java.util.Properties;

/**
 * Hands out JDBC connections kept in pools, one pool per key (see generatePoolKey). A maximum
 * pool size of 0 means connections are not pooled.
 */
public interface ConnectionPoolManager
{
  int getMaxPoolSize();

  /**
   * Equal keys share one pool of idle connections.
   */
  String generatePoolKey(String jdbcURL, Properties props);

  String generatePoolKey(String jdbcURL, String user, String password);

  /**
   * key selects the pool; the URL and login values are used when a connection must be opened.
   */
  Connection getConnection(String key, String url, Properties props, String user, String passwd);

  /** A connection for the framework's own use, not counted with the application's. */
  Connection getConnectionForInternalUse(String key, String url, Properties props, String user, String passwd);

  /**
   * Hands a connection back under the same key it was taken with.
   */
  void returnConnection(String key, Connection conn, Properties props);

  void returnConnectionForInternalUse(String key, Connection conn, Properties props);

  /** Drops a connection that failed, instead of returning it for reuse. */
  void removeConnection(String key, Connection conn);
}
