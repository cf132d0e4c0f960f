package oracle.jbo.server;

import java.sql.Connection;

import oracle.jbo.ApplicationModule;
import oracle.jbo.AttributeDef;
import oracle.jbo.AttributeList;
import oracle.jbo.JboWarning;
import oracle.jbo.Key;
import oracle.jbo.Session;
import oracle.jbo.Transaction;
import oracle.jbo.ViewLink;
import oracle.jbo.ViewObject;

/**
 * The <CODE>DBTransaction</CODE> interface represents the database transaction.
 * The database transaction encapsulates a JDBC database connection and provides methods
 * for managing it.
 * The <CODE>DBTransaction</CODE> is associated with a specific ApplicationModuleImpl so that
 * all BC4J objects participate on the same database transaction.
 */
public interface DBTransaction extends Transaction, ValidationManager, TransactionManager
{

  /**
   * Sentinel value asking for the default behaviour.
   */
  final static int DEFAULT  =      -1 ;

  /**
   * Clean up if not holding any EntityObjects or ViewObjects
   */
  public void closeTransaction();

  /**
   * Set postThreshold to a new value.
   *
   * @param threshold an int specifying the transaction posting threshold
   */
  public void setPostThreshold(int threshold);

  /**
   * Retrieve transaction posting threshold. 
   */
  public int getPostThreshold();
                                                                                                                                        
  /**
   * Set transaction validation threshold.
   * (see getPostThreshold())
   *
   * @param threshold an int specifying the transaction validation threshold
   */
  public void setValidationThreshold(int threshold);
                                                                                                                                        
  /**
   * Retrieve transaction validation threshold.
   * (see setValidationThreshold(int))
   *
   */
  public int getValidationThreshold();

  /**
   * Add a listener for transaction events. Multicast delegate pattern.
   *
   * @param listener an instance of class implementing <CODE>TransactionListener</CODE>
   */
  public void addTransactionListener(TransactionListener listener);

  /**
   * Add a listener for transaction events. Multicast delegate pattern.
   * @param listener an instance of class implementing <CODE>TransactionListener</CODE>
   */
  public void addTransactionListenerNoCheck(TransactionListener listener);

  /**
   * Remove the listener for transaction events. Multicast delegate pattern.
   *
   * @param listener an instance of class implementing <CODE>TransactionListener</CODE>
   */
  public void removeTransactionListener(TransactionListener listener);

  /**
   * Add a listener for transaction post contribution events. Multicast delegate pattern.
   * @param listener an instance of class implementing <CODE>TransactionPostListener</CODE>
   */
  public void addTransactionPostListener(TransactionPostListener listener);

  /**
   * Add a listener for transaction post contribution events. Multicast delegate pattern.
   * @param listener an instance of class implementing <CODE>TransactionPostListener</CODE>
   */
  public void addTransactionPostListenerNoCheck(TransactionPostListener listener);

  /**
   * Remove the listener for transaction post events. Multicast delegate pattern.
   * @param listener an instance of class implementing <CODE>TransactionPostListener</CODE>
   */
  public void removeTransactionPostListener(TransactionPostListener listener);

   /**
   * Creates a <code>Statement</code> object for sending
   * SQL statements to the database.
   *
   * @param scrollType one of the ResultSet type constants defined in the ResultSet interface
   */
  public java.sql.Statement createStatement(int scrollType);

  /**
   * Creates a <code>CallableStatement</code> object for calling database stored procedures.
   *
   * @param sql the SQL statement to be sent to the database
   * @param scrollType one of the ResultSet type constants defined in the ResultSet interface
   */
  public java.sql.CallableStatement createCallableStatement(String sql, int scrollType);
  
  /**
   * Creates a <code>PreparedStatement</code> object for sending parameterized
   * SQL statements to the database.
   *
   * @param sql the SQL statement to be sent to the database
   * @param scrollType one of the ResultSet type constants defined in the ResultSet interface
   */ 
  public java.sql.PreparedStatement createPreparedStatement(String sql, int scrollType);
 /**
   * Returns an instance of the DBTransaction's TransactionHandler
   */
  public TransactionHandler getTransactionHandler();

  /**
   * Sets a custom TransactionHandler for the DBTransaction
   */
  public void setTransactionHandler(TransactionHandler th);

  /**
   * Connects a DBTransactionImpl to a database using a JDBC connection.
   *
   * @param conn An open JDBC connection to the database
   */
 
  public void connect(Connection conn);

  /**
   * Connects a DBTransactionImpl to the database contained in the DataSource object passed as a
   * parameter.
   * 
   * @param ds a DataSource object
   * @param useJTAConn whether this DBTransaction should create JTA compliant connections
   */
  public void connectToDataSource(javax.sql.DataSource ds, 
                                  boolean useJTAConn);

  /**
   * Connects a DBTransactionImpl to the database contained in the DataSource object passed as a
   * parameter.  Same functionality as connectToDataSource(DataSource, boolean) except user
   * and password are specified here as parameters.
   * @see #connectToDataSource(javax.sql.DataSource, boolean)
   */
  public void connectToDataSource(javax.sql.DataSource ds, 
                                 String jdbcUser, 
                                 String jdbcPassw, 
                                 boolean useJTAConn);
                                
  /**
   * Reconnects a transaction that is currently disconnected.
   */

  public void reconnect();

  /**
   * Disconnects a DBTransactionImpl from the database.
   *
   * @param disconnectInvalidateUnchangedEO if true, an active transaction will become invalid when 
   * disconnected.
   */

  public void disconnect( boolean disconnectInvalidateUnchangedEO);


  /**
   * Create an EntityImpl instance for the given entity definition.
   * @param edef the EntityDefImpl instance for this EO (use EntityDefImpl.findDefObject).
   * @param keys attributes that represent the key portion of this entity
   * @return the entity instance
   */
  public EntityImpl createEntityInstance(EntityDefImpl edef, AttributeList keys);

  /**
   * Create an EntityImpl instance. if there is no such instance already created
   * a new instance is created. Only supports single key entities
   * @param entityName name of the entity object instance (entityObjectName)
   * @param keys attributes that represent the key portion of this entity
   */
  public EntityImpl createEntityInstance(String entityName, AttributeList keys);
  
  /**
   * Return the original EntityImpl if one exists in the entity cache.
   * Otherwise returns null. Only supports single key entities
   * @param edef the EntityDefImpl instance for this EO (use EntityDefImpl.findDefObject).
   * @param key the Key instance from which to search for an EntityObject
   * @return the reference of the original entity with this key
   */
  public EntityImpl findByPrimaryKey(EntityDefImpl edef, Key key);

  /**
   * Return the EntityImpl from the named project EO with the key provided.
   * @param key the Key for the entity to search for the same representation in memory
   * @param entityName name of the entity object instance (entityObjectName)
   */
  public EntityImpl findByPrimaryKey(String entityName, Key key);

  /**
    * Create a ViewObject instance from query clauses. 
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
                                                         String orderBy);

  /**
    * Create a ViewObject instance from a query statement.
    * @param query the SQL statement representing the voDef
    */
  public ViewObject createViewObjectFromQueryStmt(String query);

  /**
   * associate an existing or new instance of an ApplicationModule tied to this transaction
   * with the persisted set info to be restored later.
   * @param amdef the AM definition object
   * @param config name of configuration to run
   */
  public ApplicationModule createApplicationModule(String amdef, String config);

  /**
   * Find an ApplicationModule tied to this transaction.
   * @param amdef the AM definition object
   */
  public ApplicationModule findApplicationModule(String amdef);

  /**
   * Creates a new instance of the named VO. The scope of the VO will be
   * the root ApplicationModule of the transaction.
   * @param viewobject the name of the project VO to be re-instantiated for this Xaction
   * @return a new instance of the VO already associated with the transaction
   */
  public ViewObject createViewObject(String viewobject);

  /**
   * Creates a new instance of the named ApplicationModule
   * @param amname the name of the project AM to be instantiated for this Xaction
   * @return managed ApplicationModule instance for this Xaction
   */
  public ApplicationModule createApplicationModule(String amname);

   /**
   * Find existing viewlink by given name, create if not found
   * @param vlName name of view link viewlinkName...
   * @param srcVO the source ViewObject
   * @param dstVO the destination ViewObject
   * @return the ViewLink found
   */
  public ViewLink createViewLink(String vlName, ViewObject srcVO, ViewObject dstVO);

  /**
   * Find existing viewlink by given name, create if not found
   * @param aName name of view link entityAssoc...
   * @param srcVO the source ViewObject
   * @param dstVO the destination ViewObject
   * @return the ViewLink found
   */
  public ViewLink createViewLinkFromEntityAssocName(String aName, ViewObject srcVO, ViewObject dstVO);

  /**
   * Create a named view link between two view objects on the given attributes.
   * @param vlName declared name of the viewLink to use (if exists)
   * @param srcVO source view object
   * @param srcAttrs source attributes
   * @param dstVO destination view object
   * @param dstAttrs destination attributes
   * @param assocType logical view link type (composition, shared, reference...)
   */
  public ViewLink createViewLinkBetweenViewObjects(String vlName,
                                                   ViewObject srcVO,
                                                   AttributeDef srcAttrs[],
                                                   ViewObject dstVO,
                                                   AttributeDef dstAttrs[],
                                                   String assocType);

  /*
   * Set trackNewAndModifiedRowsOnly to a new value. 
   */
  public void setTrackNewAndModifiedRowsOnly(boolean valueToSet);

  /**
   * Registers a warning in the current transaction.
   * @param jboWarning registration of an already constructed warning in
   * the transaction warnings collection.
   */
  public void addWarning(JboWarning jboWarning);

  /**
   * @return a reference to the Session object
   */
  public Session getSession();
  
  /**
   * @return a reference to the SQLBuilder to be used for objects in 
   * this transaction.
   */
  public SQLBuilder getSQLBuilder();

  /* Get threshold
   */
  public int getBatchPostExceptionThreshold();

  /* Set threshold
   */
  public void setBatchPostExceptionThreshold(int threshold);

  /**
   * True when only new and modified rows are tracked, per setTrackNewAndModifiedRowsOnly.
   */
  public boolean isTrackNewAndModifiedRowsOnly();
  
  /**
   * includeCredentials selects whether stored credentials count toward being connected.
   */
  public boolean isConnected(boolean includeCredentials);

  /**
   * @return the root ApplicationModule of this transaction
   */
  public ApplicationModule getRootApplicationModule();
  
  /**
   * @return indicates whether the Transaction uses optimistic locking
   */
  public boolean isLockOptimistic();
  }
