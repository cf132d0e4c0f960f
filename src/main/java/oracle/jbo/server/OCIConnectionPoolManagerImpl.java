package oracle.jbo.server;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import oracle.jbo.CSMessageBundle;
import oracle.jbo.DMLException;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.pool.ResourcePoolManager;
import oracle.jdbc.pool.OracleOCIConnectionPool;

/**
 * Connection pool manager for the OCI model.
 * There is no pool management for OCI model.
 */
public class OCIConnectionPoolManagerImpl extends ResourcePoolManager implements ConnectionPoolManager
{
  /**
   * Get a connection for subsequent use by an ApplicationModule instance,
   * taken from the OCI connection pool registered under the key.
   * 
   * @param key Key associated with this pool.
   * @param url The url connect string.
   * @param props Connection properties.
   * @param user User name.
   * @param passwd Password.
   * @return The connection.
   */
  public Connection getConnection( String key, String url, Properties props, String user, String passwd )
  {
    // Each request gets a connection from the OCI pool stored under the key, creating that pool on
    // first use.
    if ( Diagnostic.isOn() )
    {
      Diagnostic.println( "Connecting to OCI....." );
    }

    OracleOCIConnectionPool connPool;
    Connection conn = null;
    try
    {
      if ( props == null )
        props = new Properties();
      connPool = getConnectionPool( key, url, props, user, passwd );

      // A "proxytype" property asks for a proxy connection with the same properties; without it
      // the pool's default connection is used.
      String proxytype = props.getProperty("proxytype");
      if( proxytype != null )
      {
        conn = connPool.getProxyConnection( proxytype, props );
      }
      else
      {
        conn = connPool.getConnection();
      }

    }
    catch ( SQLException sqle )
    {
      throw new DMLException( CSMessageBundle.class,
                              "26061",
                              null, sqle );
    }
    return( conn );
  }
  
  /**
   * Get a connection for subsequent use by the pool manager.  This connection 
   * is not intended for exposure to the external user.
   * @param key Key associated with this pool.
   * @param url The url connect string.
   * @param props Connection properties.
   * @param user User name.
   * @param passwd Password.
   * @return The connection.
   */
  public Connection getConnectionForInternalUse( String key, String url, 
                   Properties props, String user, String passwd )
  {
    return ( getConnection( key, url, props, user, passwd ) ); 
  }


  /**
   * No pooling for OCI, so nothing to do here.
   */
  public void addConnection(String key, Connection conn)
  {
  }


  public OCIConnectionPoolManagerImpl()
  {
    init();
  }


  /**
   * No pooling for OCI, so the connection is simply closed.
   */
  public void returnConnection(String key, Connection conn)
  {
      returnConnection(key, conn, null);
  }

  public void returnConnectionForInternalUse(String key, Connection conn, 
    java.util.Properties properties)
  {
    returnConnection( key, conn, properties ); 
  }


    /**
     * No pooling for OCI, so the connection is simply closed.
     */
    public void returnConnection(String key, Connection conn, Properties props)
    {
      // OCI pools its connections itself, so returning one just closes it; a failure on close is
      // ignored so the return always succeeds.
      try
      {
        conn.close();
      }
      catch (SQLException e)
      {
          // failures on close are ignored
      }
      
    }

  /*
   * There is no pool management for OCI Connection pooling model at present.
   */
  public int getInitPoolSize()
  {
    return 0;
  }



/*
   * There is no pool management for OCI Connection pooling model at present.
   */
  public int getMaxPoolSize()
  {
    // Always 1 and the init size 0, because this manager keeps no pool of its own to size.
    return 1;
  }



/*
   * There is no pool management for OCI Connection pooling model at present.
   * @return -ve value.
   */
  protected int getMonitorSleepInterval()
  {
    // A negative interval together with the empty createPoolMonitor means no monitor thread ever
    // runs.
    return (-1);
  }



/*
   * There is no pool management for OCI Connection pooling model at present.
   * Hence, pool monitoring is not needed.
   */
  protected void createPoolMonitor()
  {
  }


  /*
  * No pooling for OCI, so nothing to do here.
  */
  public void removeConnection(String key, Connection conn)
  {
  }


  /**
   * Generate a key string to be associated with a connection pool for a given 
   * JDBC url and associated properties.
   * The key value is the id to be used to get access to this pool later on.
   * Hence it must distinguish one Connection Pool from another.
   * 
   * @param jdbcURL The JDBC URL.
   * @param props Properties object.
   * @return The pool key constructed by the method.
   */
  public String generatePoolKey( String jdbcURL, Properties props )
  {
    return( ConnectionPoolManagerHelper.generatePoolKey(jdbcURL, props));
  }



  /**
   * Generate a key string to be associated with a connection pool for a given 
   * JDBC url and associated properties.
   * The key value is the id to be used to get access to this pool later on.
   * Hence it must distinguish one Connection Pool from another.
   * 
   * @param jdbcURL The JDBC URL.
   * @param user proxy user string
   * @param password proxy user string password
   * @return The pool key constructed by the method.
   */
  public String generatePoolKey( String jdbcURL, String user, String password)
  {
    return ConnectionPoolManagerHelper.generatePoolKey( jdbcURL, user, password);
  }


  /**
   * Get the ConnectionPool registered under the key. If one does not exist, create one.
   */
  private OracleOCIConnectionPool getConnectionPool( String key, String url, Properties props, String user, String passwd )
  throws SQLException
  {
    OracleOCIConnectionPool connPool = (OracleOCIConnectionPool)getResourcePool( key );
    if ( connPool != null )
      return( connPool );

    // Double-checked lookup: the first check avoids the lock on the usual path, and the second
    // under mLock stops two threads from each creating a pool for the same key.
    synchronized( mLock )
    {
      connPool = (OracleOCIConnectionPool)getResourcePool( key );
      if ( connPool != null )
        return( connPool );
      
      //The user might not be passed in as a parameter initially
      //but instead might be embedded in properties.
      //Hence we must make sure to pick it up.
      if ((user == null) || (user.length() <= 0))
        user = (String)props.get( "user" );
      
      if ((passwd == null) || (passwd.length()  <= 0))
        passwd = (String)props.get( "password" );
      
      connPool = new OracleOCIConnectionPool( user,
                                              passwd,
                                              url,
                                              null);

      // Registered while the lock is still held, so any later lookup for this key finds this pool.
      addResourcePool( key, connPool );
    }
    return( connPool );
  }


  private void init()
  {
  }
}
