package oracle.jbo.server;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Properties;

import oracle.jbo.AlreadyConnectedException;
import oracle.jbo.AttributeList;
import oracle.jbo.Key;
import oracle.jbo.NotConnectedException;
import oracle.jbo.ViewObject;

/* Transaction that checks the connection before delegating to DBTransactionImpl */
public class DBTransactionImpl2 extends DBTransactionImpl 

{
  
  /**
   * Connects a DBTransactionImpl to a database using a JDBC connection.
   * @param conn An open JDBC connection to the database
   */
  public void connect(Connection conn) 
  {
    // Every connect variant refuses to replace an existing connection.
    if ( isConnected(false ) )
      throw new AlreadyConnectedException();
    
    setJdbcConnection(conn);
    // Metadata is refreshed before initTxn so the services see the new connection.
    refreshConnectionMetadata();
    
    initTxn(getTxnApplicationModuleImpl(), 
            this, 
            getTransactionHandler());
  }


  public void connect(String jdbcURL) 
  {
    if ( isConnected(false ) )
      throw new AlreadyConnectedException();
    
    // Only the URL is stored; initTxn opens the connection from the credentials.
    mConnectionCredentials.mjdbcURL = jdbcURL;

    initTxn(getTxnApplicationModuleImpl(), 
      this, 
      getTransactionHandler());
  }

  public void connect(String jdbcURL, Properties jdbcInfo)
  {
    if ( isConnected(false ) )
      throw new AlreadyConnectedException();

    mConnectionCredentials.mjdbcURL = jdbcURL;
    mConnectionCredentials.mjdbcInfo = jdbcInfo;

    initTxn(getTxnApplicationModuleImpl(), 
      this, 
      getTransactionHandler());
  }
 
  public void connect(String jdbcURL, String jdbcUser, String jdbcPassw) 
  {    
    if ( isConnected(false ) )
      throw new AlreadyConnectedException();
    
    mConnectionCredentials.mjdbcURL = jdbcURL;
    mConnectionCredentials.mjdbcUser = jdbcUser;
    mConnectionCredentials.mjdbcPassword = jdbcPassw;

    initTxn(getTxnApplicationModuleImpl(), 
      this, 
      getTransactionHandler());
  }

  /**
   * Not supported.
   * @see #connectToDataSource(javax.sql.DataSource, String, String, boolean)
   */
  public void connectToDataSource(String dataSourceRefName,
                                  String hashTableClassName,
                                  String jdbcUrl,
                                  String rootContext)
  {

    if ( isConnected(false))
      throw new AlreadyConnectedException();

    // Checked first so a connected transaction reports AlreadyConnectedException rather than
    // unsupported.
    throw new UnsupportedOperationException();
        
  }
  
  public void connectToDataSource(String dataSourceRefName,
                                  String ejbhomename,
                                  String hashTableClassName,
                                  String jdbcUrl,
                                  String rootContext,
                                  String extraInfo)
  {

    if ( isConnected(false))
      throw new AlreadyConnectedException();

    throw new UnsupportedOperationException();
        
  }
  
  /**     
   * @see #connectToDataSource(javax.sql.DataSource, String, String, boolean)
   */
  public void connectToDataSource(javax.sql.DataSource ds,
                                  boolean useJTAConn)
  {
    // Null user and password defer to the DataSource's own credentials.
    connectToDataSource(ds, null, null, useJTAConn);
  }

  /**
   * Connects a DBTransactionImpl to the database contained in the DataSource object passed as a
   * parameter.  Same functionality as connectToDataSource(DataSource, boolean) except user
   * and password are specified here as parameters.
   * A JTA transaction handler is used if useJTAConn is true, otherwise a plain one.
   * 
   * @param ds a DataSource object
   * @param jdbcUser the name of the database user
   * @param jdbcPassw the password of the database user
   * @param useJTAConn whether this DBTransaction should create JTA compliant connections
   */

  public void connectToDataSource(javax.sql.DataSource ds, 
                                  String jdbcUser, 
                                  String jdbcPassw, 
                                  boolean useJTAConn)
  {
    if (isConnected(false))
      throw new AlreadyConnectedException();

    // Set the credentials up
    mConnectionCredentials.mIsJTABased = useJTAConn;
    mConnectionCredentials.mjdbcUser = jdbcUser;
    mConnectionCredentials.mjdbcPassword = jdbcPassw;
    mConnectionCredentials.mDataSource = ds;

    javax.sql.DataSource theDS = null;    
    TransactionHandler th = null;
        
    if (useJTAConn)
    {
      th = createJTATransactionHandler(getTxnApplicationModuleImpl());
    }
    else
    {
      th = createTransactionHandler(getTxnApplicationModuleImpl());
    }

    // Set state to connect using datasource
    transitionToState(5);
    
    // Initalizes Transaction with services for the new connection
    initTxn(getTxnApplicationModuleImpl(), this, th );
  }

  /**
   * Look up a DataSource in the jndi environment and connect to it.
   * @param environment the Hashtable of environment info for this jndi context
   * @param theDSRefname the name of this resource reference
   * @param useJTAConn whether connectToDataSource uses jta or not
   */
  public void connectToDataSource(Hashtable environment, String theDSRefname, String jdbcUser, String jdbcPassw, boolean useJTAConn)
  {
    
    javax.sql.DataSource theDS = lookupDataSource(environment, theDSRefname);
    connectToDataSource(theDS, jdbcUser, jdbcPassw, useJTAConn);
    
  }

  /**
   * Look up a DataSource in the jndi environment and connect to it.
   * @param environment the Hashtable of environment info for this jndi context
   * @param theDSRefname the name of this resource reference
   * @param useJTAConn whether connectToDataSource uses jta or not
   */
  
  public void connectToDataSource(Hashtable environment, String theDSRefname, boolean useJTAConn)
  {
    
    connectToDataSource(environment, theDSRefname, null, null, useJTAConn);
    
  }


  /**
   * If credentials are available, disconnects a DBTransactionImpl from the database.
   *
   */
  public void disconnect( boolean disconnectInvalidateUnchangedEO)
  {
    // Without valid credentials there is nothing to reconnect with later, so disconnect is
    // refused.
    if (mConnectionCredentials.mCredentialsOK!=true)
    {
      throw new NotConnectedException();
    }    
    super.disconnect(disconnectInvalidateUnchangedEO);
  }

    /**
     * If not currently connected, reconnect to a database.
     * 
     */
    public void reconnect()
    {

        if (!isConnected(false)) {

            // A stale JDBC connection is dropped first, invalidating unchanged entities.
            if (this.getJdbcConnection() != null) {
                disconnect(true);
            }


            // Cannot reconnect, no credentials available
            if (mConnectionCredentials.mCredentialsOK != true) {
                throw new NotConnectedException();
            }

            ApplicationModuleImpl amImpl = getTxnApplicationModuleImpl();
            if (amImpl != null && !amImpl.isLoaded()) {
                // State is reset only for an application module that is not loaded.
                amImpl.resetState(18);
            }


            // Reinitialize transaction services

            initTxn(amImpl, this,
                mConnectionCredentials.mIsJTABased ? createJTATransactionHandler(amImpl)
                                                   : createTransactionHandler(amImpl));


            // Runs after initTxn so the restored state uses the new connection.
            getTxnApplicationModuleImpl().activateConnectionState();

        }
    }

  public void reconnect(boolean forceReconnect)
  {
    if (mConnectionCredentials.mCredentialsOK!=true)
    {
      throw new NotConnectedException();
    }
    
    if ( forceReconnect || !(isConnected(false)))
    {
      // Forced reconnect resets state and closes the transaction even if still connected.
      getTxnApplicationModuleImpl().resetState(18);
      
      this.closeTransaction();
      
      ApplicationModuleImpl ami = getTxnApplicationModuleImpl();
      if (reinitFromDataSource(ami))
        return;
      // Otherwise the new transaction is built from stored URL, user, password and properties,
      // so those must have been set by connect.
      DBTransactionImpl xactn = DatabaseTransactionFactory.getFactory().create(mConnectionCredentials.mjdbcURL,
                                                                               mConnectionCredentials.mjdbcUser,  
                                                                               mConnectionCredentials.mjdbcPassword, mConnectionCredentials.mjdbcInfo);
                                                                                      
      initTxn(ami, xactn, getTransactionHandler());
    }

  }

  /**
   * Create a JDBC statement if and only if the transaction is connected.
   */
  public Statement createStatement(int type) 
  {
    // Fails fast with checkConnected instead of reaching a missing JDBC connection.
    checkConnected();
    return super.createStatement(type);
  }
  /**
   * Convenience method for creating an <CODE>CallableStatement</CODE>.
   * @param sql the SQL query to be used in the <CODE>CallableStatement</CODE>
   * @param type type of ResultSet to produce
   * @see Transaction#createCallableStatement
   */
  public CallableStatement createCallableStatement(String sql,int type) 
  {
    checkConnected();
    return super.createCallableStatement(sql, type);
  }
  /**
   * Convenience method for creating an <CODE>PreparedStatement</CODE>.
   *
   * @param sql the SQL query to be used in the <CODE>PreparedStatement</CODE>
   * @param type type of ResultSet to produce
   * @see Transaction#createPreparedStatement
   */
  public PreparedStatement createPreparedStatement(String sql,int type)
  {
    checkConnected();
    return super.createPreparedStatement(sql, type);
  }

  /**
   * Create an EntityImpl instance if connected.
   * @param edef the EntityDefImpl instance for this EO (use EntityDefImpl.findDefObject).
   * @param key the attributes to uniquely identify this
   * @return the entity instance
   */
  public EntityImpl createEntityInstance(EntityDefImpl edef, AttributeList key) 
  {  
    checkConnected();
    return super.createEntityInstance(edef, key);
  }    
  
  public EntityImpl createEntityInstance(String entityName, AttributeList key)
  {
    checkConnected();
    return super.createEntityInstance(entityName, key);
  }
  
  /**
   * Search and find for existing references to the EntityImpl that represents a row with 
   * the primary keys.
   * @param eDefImpl the Entity Definition
   * @param id the primaryKeys to search for an EO
   * @return null if it does not find one, the correct reference to that exists
   */
  public EntityImpl findByPrimaryKey(EntityDefImpl eDefImpl, Key id)
  {
    checkConnected();
    return super.findByPrimaryKey(eDefImpl, id);
  }
  
  public EntityImpl findByPrimaryKey(String entityName, Key id)
  {
    checkConnected();
    return super.findByPrimaryKey(entityName, id);
  }

  /**
   * Create a ViewObject instance using query clauses.
   * @param select the SQL SELECT
   * @param from the SQL FROM
   * @param where the SQL WHERE
   * @param groupBy the SQL GROUP BY
   * @param orderBy the SQL ORDER BY
   * @return the ViewObject for this query
   */
  public ViewObject createViewObjectFromQueryClauses(String select,
                                                     String from,
                                                     String where,
                                                     String groupBy,
                                                     String orderBy) 
  {                            
    checkConnected();
    return super.createViewObjectFromQueryClauses(select,
                                                  from,
                                                  where,
                                                  groupBy,
                                                  orderBy);
                                               
  }

  /**
   * Create a ViewObject from its query statement.
   *
   * @param query the SQL statement representing the voDef
   */
  public ViewObject createViewObjectFromQueryStmt(String query) 
  {
    checkConnected();
    return super.createViewObjectFromQueryStmt(query);
  }
  
  /**
   * Create an oracle.sql.REF database object
   */
  public Object createRef(String typeName, byte[] refBytes)
  {
    checkConnected();
    return super.createRef(typeName, refBytes);
  }
  
  /**
   *  Return the current date and time during this transaction,
   *  but taken from the data server.
   */
  public Timestamp getCurrentDbTime()
  {
    checkConnected();
    return super.getCurrentDbTime();
  }
  
  

}
