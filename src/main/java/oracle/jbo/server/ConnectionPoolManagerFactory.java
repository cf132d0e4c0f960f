/*
 * getConnectionPoolManager builds one shared manager under the class lock and returns that same
 * object on every later call. The built-in JDBCPoolManager maps each pool key to a list of idle
 * connections. getConnection takes the oldest idle one or opens a new one through DriverManager.
 * returnConnection files a connection back or closes it, and removeConnection always closes it.
 * The internal-use calls add "#internal" to the key, so those connections sit in separate lists.
 */
package oracle.jbo.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Properties;

import oracle.jbo.CSMessageBundle;
import oracle.jbo.DMLException;
import oracle.jbo.common.JBOClass;
import oracle.jbo.common.PropertyMetadata;

/**
 * Gives the process's connection pool manager, made on first use from the properties: the class
 * named by jbo.ConnectionPoolManager, else a plain JDBC pool keeping at most jbo.maxpoolsize
 * (default 0: no pooling) idle connections per key.
 */
public class ConnectionPoolManagerFactory
{
  private static ConnectionPoolManager csManager;

  public static synchronized ConnectionPoolManager getConnectionPoolManager(Properties props)
  {
    // Only the first caller's properties matter; later callers get the existing manager even if
    // their properties name another class or size.
    if (csManager == null)
    {
      String cls = props.getProperty(PropertyMetadata.PN_CONNECTION_POOL_MANAGER.pName);
      // An empty class name counts as unset. A non-numeric pool size makes parseInt throw, which
      // leaves csManager null so the next call tries again.
      if (cls != null && cls.length() > 0)
        csManager = (ConnectionPoolManager)JBOClass.newInstance(
          JBOClass.findCustomClass(cls, ConnectionPoolManager.class));
      else
        csManager = new JDBCPoolManager(Integer.parseInt(props.getProperty(
          PropertyMetadata.ENV_MAX_POOL_SIZE.pName, PropertyMetadata.ENV_MAX_POOL_SIZE.pDefault).trim()));
    }
    return csManager;
  }

  /** Idle connections by key; a connection is made through DriverManager when none is idle. */
  static class JDBCPoolManager implements ConnectionPoolManager
  {
    private final int mMaxPoolSize;
    /**
     * Pool key to LinkedList of idle connections; every read or change of a list happens under
     * mIdle's lock.
     */
    private final Hashtable mIdle = new Hashtable();

    JDBCPoolManager(int maxPoolSize)
    {
      mMaxPoolSize = maxPoolSize;
    }

    public int getMaxPoolSize()
    {
      return mMaxPoolSize;
    }

    public String generatePoolKey(String jdbcURL, Properties props)
    {
      return ConnectionPoolManagerHelper.generatePoolKey(jdbcURL, props);
    }

    public String generatePoolKey(String jdbcURL, String user, String password)
    {
      return ConnectionPoolManagerHelper.generatePoolKey(jdbcURL, user, password);
    }

    public Connection getConnection(String key, String url, Properties props, String user, String passwd)
    {
      try
      {
        // Idle connections are tried oldest first. A closed one is dropped and the loop goes on
        // until an open one is found or the list is empty.
        for (Connection conn; (conn = takeIdle(key)) != null; )
          if (!conn.isClosed())
            return conn;
        // For a new connection, props win over user and passwd, and with neither only the URL is
        // passed.
        if (props != null)
          return DriverManager.getConnection(url, props);
        if (user != null)
          return DriverManager.getConnection(url, user, passwd);
        return DriverManager.getConnection(url);
      }
      catch (SQLException e)
      {
        throw new DMLException(CSMessageBundle.class, "26061", null, e);
      }
    }

    /** Internal connections are pooled apart from the application's. */
    public Connection getConnectionForInternalUse(String key, String url, Properties props, String user, String passwd)
    {
      return getConnection(key + "#internal", url, props, user, passwd);
    }

    /** Kept for reuse while the key's pool has room; closed otherwise. */
    public void returnConnection(String key, Connection conn, Properties props)
    {
      synchronized (mIdle)
      {
        LinkedList idle = (LinkedList)mIdle.get(key);
        if (idle == null)
          mIdle.put(key, idle = new LinkedList());
        // With the default size 0 the check never passes, so each returned connection is closed.
        // With size 2 and two idle, a third one is closed. contains keeps the same connection from
        // being listed twice.
        if (idle.size() < mMaxPoolSize && !idle.contains(conn))
        {
          idle.addLast(conn);
          return;
        }
      }
      // Closing happens outside the lock, so a slow close does not hold up other threads using the
      // pool.
      close(conn);
    }

    public void returnConnectionForInternalUse(String key, Connection conn, Properties props)
    {
      returnConnection(key + "#internal", conn, props);
    }

    public void removeConnection(String key, Connection conn)
    {
      synchronized (mIdle)
      {
        LinkedList idle = (LinkedList)mIdle.get(key);
        // A connection not in the list is simply closed.
        if (idle != null)
          idle.remove(conn);
      }
      close(conn);
    }

    private Connection takeIdle(String key)
    {
      synchronized (mIdle)
      {
        LinkedList idle = (LinkedList)mIdle.get(key);
        return (idle == null || idle.isEmpty()) ? null : (Connection)idle.removeFirst();
      }
    }

    private static void close(Connection conn)
    {
      try
      {
        if (conn != null)
          conn.close();
      }
      catch (SQLException e)
      {
        // the connection is dropped either way
      }
    }
  }
}
