/*
 * Manages one database transaction for an application module: it opens and tracks a JDBC
 * connection, keeps per-entity caches, and coordinates the listeners that validate, post, commit
 * and roll back pending changes. Connections come from a DataSource or a JDBC URL, optionally
 * through a pool manager, and can be dropped and re-established by disconnect and reconnect. A
 * commit validates registered listeners, posts changes in bounded passes under a temporary
 * savepoint, notifies listeners before and after the handler commits, and then clears caches and
 * fires state events. The transaction state moves through transitionToState, which also creates
 * the TransactionHandler on first use and starts a database transaction when the state becomes "in
 * transaction". When the transaction is shared, per-session data is kept in a map keyed by session
 * context, and events raised in one session are queued for the others and delivered later by
 * processPendingEvents.
 */
package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;
import com.sun.java.util.collections.Iterator;

import java.io.PrintWriter;
import java.io.Writer;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import oracle.jbo.AfterCommitException;
import oracle.jbo.AfterPostException;
import oracle.jbo.AfterRollbackException;
import oracle.jbo.AlreadyConnectedException;
import oracle.jbo.ApplicationModule;
import oracle.jbo.AttributeDef;
import oracle.jbo.AttributeList;
import oracle.jbo.BatchDMLException;
import oracle.jbo.CSMessageBundle;
import oracle.jbo.ConnectionMetadata;
import oracle.jbo.DMLException;
import oracle.jbo.InvalidObjAccessException;
import oracle.jbo.InvalidObjNameException;
import oracle.jbo.InvalidOperException;
import oracle.jbo.InvalidParamException;
import oracle.jbo.JboException;
import oracle.jbo.JboWarning;
import oracle.jbo.Key;
import oracle.jbo.NotConnectedException;
import oracle.jbo.Row;
import oracle.jbo.SQLStmtException;
import oracle.jbo.Session;
import oracle.jbo.TransactionStateEvent;
import oracle.jbo.TransactionStateListener;
import oracle.jbo.TxnValException;
import oracle.jbo.ValidationException;
import oracle.jbo.ViewClearCacheEvent;
import oracle.jbo.ViewClearCacheListener;
import oracle.jbo.ViewLink;
import oracle.jbo.ViewObject;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.EventGroup;
import oracle.jbo.common.InstrumentedEvent;
import oracle.jbo.common.JBOClass;
import oracle.jbo.common.JboEnvUtil;
import oracle.jbo.common.MOMProperties;
import oracle.jbo.common.PropertyMetadata;
import oracle.jbo.common.StringManager;
import oracle.jbo.domain.DataCreationException;
import oracle.jbo.pcoll.PCollManager;
import oracle.jbo.pcoll.PCollManagerHelper;
import oracle.sql.REF;
import oracle.sql.StructDescriptor;
import oracle.xml.parser.v2.XMLDocument;

/**
 * The PCollManager built in initPCollManager gets this object as its helper, and
 * getPersistManagerConnection supplies its connection. Public methods that change listener or
 * connection state first lock the application module's sync lock and then this object, always in
 * that order.
 */
public class DBTransactionImpl
  implements DBTransaction, PCollManagerHelper
{

  // cache method name string
  static final String MTH_executeCommand = "DBTransactionImpl.executeCommand";
  /**
   * These method-name strings are passed as the method argument of InvalidParamException when
   * executeCommand or dumpQueryResult is called with a null or empty SQL string.
   */
  static final String MTH_dumpQueryResult = "DBTransactionImpl.dumpQueryResult";

  /**
   * Only closeStatement reads this SQL state and the error code below; a close failure carrying
   * either one is ignored rather than rethrown as DMLException.
   */
  static final String SQLSTATE_72000 = "72000";
  static final int ERRORCODE_17002 = 17002;

  private static final String JDBC_URL_PREFIX = "jdbc:";
  
  /**
   * Static, so all transactions in the JVM share it. It starts at MAX_CURSORS_UNINITIALIZED, so
   * only the first processProperties call reads jbo.max.cursors (50 when unset); later
   * transactions copy the cached value into mMaxCursors.
   */
  private static int mDefaultMaxCursors = -1;

  /**
   * transitional transaction state
   */
  static final int STATE_CLOSING = 0;
  /**
   * state for active transactions, not in the middle of a commit or
   * rollback operation.
   */
  static final int STATE_ACTIVE = 1;

  /**
   * closed (basically a dead zone:
   * no jdbcConn, rollback already issued, changes lost.
   */
  static final int STATE_CLOSED	= 2;


  /**
   * supports rollback
   */
  static final int STATE_INTRANSACTION = 4;


  /**
   * Set by doCommit and doRollback.
   */
  static final int STATE_ENDTRANSACTION = 5;


  /**
   * sql builder used by the txn
   */
  protected SQLBuilder mSQLBuilder = SQLBuilderFactory.create();

  /**
   * JDBC connection and connection meta data
   */
  private Connection mjdbcConnection;
  /**
   * Rebuilt by refreshConnectionMetadata each time the main connection is set or cleared; it is
   * null while there is no connection.
   */
  private ConnectionMetadata mjdbcConnectionMetadata;
  /**
   * Filled from the StringBuffer that establishNewConnection appends the pool key to.
   * closeConnectionInternal needs it to return or remove a pooled connection, and closeTransaction
   * sets it back to null.
   */
  private String mConnectionPoolKey;
  /**
   * Pool key of the most recent internal connection. releaseInternalConnection uses it together
   * with mInternalCredentials when returning that connection to the pool.
   */
  private String mInternalConnectionPoolKey;

  /**
   * Filled by the constructors. The combination of fields that are set (DataSource, URL, info,
   * user, password) decides which branch establishNewConnection takes.
   */
  protected ConnectionCredentials mConnectionCredentials = new ConnectionCredentials();
  /**
   * Created lazily by getInternalConnection, either as a clone of the main credentials or from the
   * internal connection parameter, and then reused for every later internal connection.
   */
  protected ConnectionCredentials mInternalCredentials;

  /**
   * caches for entitycaches
   */
  private HashMap mRowCache = new HashMap();

  /**
   * true while transient transaction listeners are registered
   */
  private boolean mIsDirty;


  /**
   * tracks all transaction listeners
   */
  ArrayList mTransListeners = new ArrayList(20);
  /**
   * Count of registered transient TransactionListeners. The add and remove methods keep mIsDirty
   * true exactly while this is above zero; commit and rollback also clear mIsDirty through
   * doCommit and doRollback.
   */
  private int mNumTransientTransListeners;

  /**
   * Next handle handed out by setNextTransactionPostHandle. Only this class changes it, and it
   * only ever increments, so handles stay unique for the life of this object.
   */
  private int mTransPostHdl;

  /**
   * Post listeners in registration order. postChanges posts from a clone, so listeners registered
   * during a post are not visited in that pass.
   */
  ArrayList mTransPostListeners = new ArrayList(20);
  /**
   * Maps an Integer handle to a transient post listener so that getTransPostListener can find an
   * entity from the handle stored in a DMLException.
   */
  private HashMap mTransPostListenerHash = new HashMap(20);
  /**
   * Locking mode: 0 none, 1 pessimistic (the default), 2 optimistic, 3 optupdate. Modes 2 and 3
   * count as optimistic in isLockOptimistic.
   */
  private int mLockingMode = 1;

  /**
   * Each validation listener is stored as both key and value, so adding the same listener twice
   * leaves one entry.
   */
  HashMap mValidationListeners = new HashMap();
  /**
   * True only while commitInternal runs its validation loop; other classes read it through
   * applyValidationThreshold.
   */
  private boolean mApplyValidationThreshold;
  /**
   * Maximum number of validate() calls per post pass in commitInternal. The setter raises any
   * value below 1 to 1.
   */
  private int mValidationThreshold = 10;
  /**
   * Maximum number of post passes per commit. The setter raises any value below 1 to 1.
   */
  private int mPostThreshold = 10;
  /**
   * Number of collected exceptions after which a collecting post pass stops early; 0 means no
   * limit.
   */
  private int mBatchPostThreshold;
  public static final int MAX_CURSORS_UNINITIALIZED = -1;
  /**
   * This transaction's cursor budget, copied from mDefaultMaxCursors in processProperties.
   * createReUsePreparedStatement keeps 10 below it as a reserve.
   */
  private int mMaxCursors;

  /**
   * The two lists track prepared statements for cursor counting; createReUsePreparedStatement
   * picks the list depending on how close the count is to mMaxCursors.
   */
  private ArrayList mSingleUseStmts = new ArrayList(10);
  private ArrayList mMultiUseStmts = new ArrayList(10);

  /**
   * Holds the ApplicationModuleImpl directly when the transaction is not shared. When it is
   * shared, it holds a HashMap from session context to SessionTransInfo. Every access must check
   * isShared() before casting.
   */
  private Object mCallback;
  /**
   * Guards processPendingEvents against re-entry while an event it dispatches causes another
   * processing request.
   */
  private boolean mIsProcPendingEvents;
  /**
   * Copied from the application module in setTxnApplicationModuleImpl. It decides the layout of
   * mCallback and of the listener containers.
   */
  private  boolean mIsShared;
  private TransactionHandler mTxnHandler;
  private PCollManager mPCollMgr;
  /**
   * Tri-state: -1 means the application module definition decides; 1 or 0 is an explicit setting
   * from setClearCacheOnCommit.
   */
  private int mClearCacheOnCommit = -1;   //true(1), false(0), not set(-1)
  /**
   * Same tri-state as above for rollback. Here the fallback without an application module is true
   * rather than false.
   */
  private int mClearCacheOnRollback = -1; //true(1), false(0), not set(-1)
  /**
   * Set to false only when jbo.use.pers.coll resolves to exactly "false"; initPCollManager then
   * creates the manager with "None" as its class list.
   */
  private boolean mPCollUsePMgr = true;     //should PCollManager be used
  /**
   * Starts CLOSED, so the first beginTransaction also initializes the persistent collection
   * manager.
   */
  private int mTransactionState = STATE_CLOSED;

  //
  // only used when some EO is using batch mode. Other wise null.
  //
  private ArrayList mBatchStmtOwners;
  /**
   * Counter behind getNextBindVarNum; it starts at 1 and grows by one per call.
   */
  int mBindVarNum = 1;
  boolean mUseCallableStmt;
  
  /**
   * Bundled exception mode: when true, validate() collects every listener's exception instead of
   * stopping at the first one.
   */
  boolean mDeferValidation;
  /**
   * Cached connection flag. isConnected() may set it to false after a failed liveness check, and
   * reconnect() reads it to decide whether to rebuild the connection.
   */
  private boolean mIsConnected;
  /**
   * Milliseconds to add to the JVM clock to get database time; computed once by getCurrentDbTime.
   */
  private long mDbTimeDelta;
  private boolean mInitDbTime;
  private boolean mTrackNewAndModified;
  
  protected ArrayList mTxnListeners;
  /**
   * Null when there are no listeners. Otherwise it is an ArrayList of listeners, or, when shared,
   * a HashMap from session context to such a list. addListenerInternal and removeListenerInternal
   * build and shrink it.
   */
  private Object mTxnStateListeners;
  /**
   * Same container layout as mTxnStateListeners, holding ViewClearCacheListeners.
   */
  private Object mViewClearCacheListeners;
  
  /**
   * Pre-post state saved by saveTmpPostState, used by restoreTmpPostState and released by
   * clearTmpPostState.
   */
  private ArrayList mTmpTxnPostListeners;
  private XMLDocument mTmpTxnSnapshot;
  /**
   * True while the fixed-name savepoint exists. setSavepoint, rollbackToSavepoint and
   * releaseSavepoint all use it to avoid setting twice or releasing a savepoint that does not
   * exist.
   */
  private boolean mTmpSavepointExists;    // temporary variable for post handling
  /**
   * True once the listener copy and DOM snapshot were taken, so saveTmpPostState does not take
   * them again within one commit.
   */
  private boolean mTmpPostStateSaved;     // temporary variable for post handling


  /**
   * Posting mode: the first listener exception escapes from doPostTransactionListeners at once.
   */
  public static int POST_ABORT_ON_FIRST_EXCEPTION = 0;

  /**
   * Posting mode: every listener in a pass is posted and JboExceptions are collected; a savepoint
   * is still set, so failures roll the posted work back.
   */
  public static int POST_ALL_RESET_ON_EXCEPTION = 1;

  /**
   * Posting mode: like the previous mode, but saveTmpPostState returns false, so no savepoint or
   * snapshot is taken and no rollback or entity reset happens on failure.
   */
  public static int POST_ALL_NO_RESET_ON_EXCEPTION = 2;

  /**
   * Read by doPostTransactionListeners and saveTmpPostState; setPostChangesFlag stores any value
   * without checking it.
   */
  private int mPostAll = POST_ABORT_ON_FIRST_EXCEPTION;

  /**
   * Per-session entry of a shared transaction. It keeps the session context, that session's
   * application module, and a FIFO queue of events raised by other sessions that wait until this
   * session processes them.
   */
  class SessionTransInfo
  {
    Object mSessionContext;
    ApplicationModuleImpl mAppModule;
    ArrayList mPendingEvents;

    /**
     * The pending list starts null and is created on the first addPendingEvent, so sessions that
     * never receive events allocate nothing.
     */
    SessionTransInfo(Object sessionContext, ApplicationModuleImpl appmodule)
    {
      mSessionContext = sessionContext;
      mAppModule = appmodule;
      mPendingEvents = null;
    }

    final ApplicationModuleImpl getTxnApplicationModuleImpl()
    {
      return mAppModule;
    }

    final ArrayList getPendingEvents()
    {
      return mPendingEvents;
    }

    /**
     * Each queued event also increments the application module's mNumPendingEvents.
     * processPendingEvents decrements it once per dispatched event, so the counter equals the
     * number of queued events.
     */
    final void addPendingEvent(EventObject obj)
    {
      if (mPendingEvents == null)
      {
        mPendingEvents = new ArrayList(4);
      }
      mPendingEvents.add(obj);
      mAppModule.mNumPendingEvents++;
    }

    /**
     * Drains the queue from the front. An event is removed only after its dispatch returns, so if
     * a listener throws, that event stays at the head and the counter is not decremented for it.
     */
    final void processPendingEvents()
    {
      if (mPendingEvents != null)
      {
        while (mPendingEvents.size() > 0)
        {
          EventObject event = (EventObject)mPendingEvents.get(0);
          // Entity events are forwarded to the cache of the entity they concern, for this session.
          if (event instanceof EntityEvent)
          {
            EntityEvent entityEvent = (EntityEvent)event;
            EntityImpl entity = entityEvent.getEntity();
            entity.getEntityCache().sendEventForSharedTrans
              (mSessionContext, entityEvent);
          }
          else if (event instanceof TransactionStateEvent)
          {
            // Transaction state events go to this session's list in mTxnStateListeners. The
            // transaction is shared here, so that field holds the per-session HashMap.
            sendEventForSharedTrans((HashMap)mTxnStateListeners,
                                    mSessionContext, event);
          }
          else if (event instanceof EntityClearCacheEvent)
          {
            // clear the view object caches of this session for the
            // entity whose cache was cleared by another session
            ApplicationModuleImpl appModule = mAppModule;
            // Another session cleared an entity cache, so this session clears the view object
            // caches based on that entity. The third argument is false, so no cache list is
            // stored.
            appModule.doClearVOCaches(((EntityClearCacheEvent)event).getEntityName(), 
                                                 true, false);
             
          }
          mPendingEvents.remove(0);
          mAppModule.mNumPendingEvents--;
        }
        // Resetting to null lets the next addPendingEvent start a fresh list.
        mPendingEvents = null;
      }
    }                          
  };

  
  /**
   * Leaves the credentials empty; the caller must supply a connection or credentials some other
   * way before initTransaction.
   */
  DBTransactionImpl()
  {
  }

  /**
   * Only stores the DataSource. initTransaction later calls getConnection() on it without user or
   * password, because mjdbcUser stays null.
   */
  public DBTransactionImpl(DataSource ds)
  {
    mConnectionCredentials.mDataSource = ds;
  }

  /**
   * With a user set, establishNewConnection calls the DataSource's getConnection(user, password)
   * overload.
   */
  public DBTransactionImpl(DataSource ds, String dbUsername, 
                           String dbPassword)
  {
    mConnectionCredentials.mDataSource = ds; 
    mConnectionCredentials.mjdbcUser = dbUsername;
    mConnectionCredentials.mjdbcPassword = dbPassword;
  }

  /**
   * Wraps a connection that is already open: it is marked connected and its metadata is built at
   * once. initTransaction then skips establishNewConnection because mjdbcConnection is not null.
   */
  public DBTransactionImpl(Connection conn)
  {
    mjdbcConnection = conn;
    mIsConnected = true;
    refreshConnectionMetadata();
  }

  /**
   * URL alone selects the first branch of establishNewConnection, which can go through the pool
   * manager.
   */
  public DBTransactionImpl(String url)
  {
    mConnectionCredentials.mjdbcURL = url; 
  }

  /**
   * URL with properties selects the second branch, which runs the client-side security check
   * before pooling.
   */
  public DBTransactionImpl(String url, Properties info)
  {
    mConnectionCredentials.mjdbcURL = url; 
    mConnectionCredentials.mjdbcInfo = info;
  }

  /**
   * URL with user and password selects the third branch.
   */
  public DBTransactionImpl(String url, 
                           String dbUsername, 
                           String dbPassword)
  {
    mConnectionCredentials.mjdbcURL = url; 
    mConnectionCredentials.mjdbcUser = dbUsername;
    mConnectionCredentials.mjdbcPassword = dbPassword;
  }

  public DBTransactionImpl(String url, 
                           String dbUsername, 
                           String dbPassword, 
                           Properties info)
  {
    mConnectionCredentials.mjdbcURL = url; 
    mConnectionCredentials.mjdbcUser = dbUsername;
    mConnectionCredentials.mjdbcPassword = dbPassword;
    mConnectionCredentials.mjdbcInfo = info;
  }


  // this should be called only from other sync methods on this or on the AM.
  // NO external synchronize should be called.
  public final Object getSyncLock()
  {
    // The lock belongs to the application module, so the module and this transaction synchronize
    // on one monitor.
    ApplicationModuleImpl appModule = getTxnApplicationModuleImpl();
    if ( appModule == null )
    {
      // Thrown when no application module is attached, such as before setTxnApplicationModuleImpl
      // or after it was called with null.
      throw new InvalidObjAccessException(172, this.getClass().getName());
    }
    return appModule.getSyncLock();
  }


  /**
   * Returns null instead of throwing when no application module is attached.
   */
  private Hashtable getEnvironment()
  {
    ApplicationModule txnAppModule = getTxnApplicationModuleImpl();
    if (txnAppModule != null)
    {
      Session mSession = txnAppModule.getSession();
      return mSession.getEnvironment();
    }
    else
      return null;
  }



  /**
   * Post-increment: the first call returns 1, the next 2, and so on for the life of this object.
   */
  int getNextBindVarNum()
  {
    return mBindVarNum++;
  }


  /**
   * Looks in three places in order: the JDBC info properties, the session environment, and the
   * system property or default from the metadata. A value found in the info properties is removed
   * from them, so it is not passed to the JDBC connect call and a second lookup of the same name
   * falls through to the session environment.
   */
  String getConnProperty(String propertyName, PropertyMetadata pm)
  {
    String propertyValue = null;
    Properties prop = mConnectionCredentials.mjdbcInfo;
    if (prop != null)
    {
      // look in connection properties
      propertyValue = prop.getProperty(propertyName);
      if ( propertyValue != null )
      {
        // remove from property group so we don't pass it to JDBC.connect()
        prop.remove(propertyName);
      }
    }

    if ( propertyValue == null )
    {
      // look in session properties
      Hashtable env = getSession().getEnvironment();
      propertyValue = (String)env.get(propertyName);
    }
    if ( propertyValue == null )
    {
      // get system property or default
      propertyValue = pm.getProperty();
    }
    return propertyValue;
  }


  private void processConnProperties()
  {
    // Only the exact lower-case string "false" disables the persistent collection manager; any
    // other value leaves it on.
    String usePCollProp = getConnProperty("jbo.use.pers.coll", PropertyMetadata.ENV_USE_PERS_COLL);
    if (usePCollProp != null && usePCollProp.equals("false"))
    {
      mPCollUsePMgr = false;
    }

    //
    // determine max rows per node property from application and system properties
    //
    int defaultMaxRowsPerNode;
    String propName = "jbo.pers.max.rows.per.node";
    String maxRows = getConnProperty(propName,
                                     PropertyMetadata.ENV_PERS_MAX_ROWS_PER_NODE);

    // An empty value is ignored. A non-numeric value makes new Integer throw NumberFormatException
    // out of this method.
    if ( maxRows != null && maxRows.length() > 0 )
    {
      defaultMaxRowsPerNode = new Integer( maxRows ).intValue();
      // Values below 5 are raised to 5; for example "3" becomes 5.
      if ( defaultMaxRowsPerNode < 5)
      {
        if (Diagnostic.isOn())
        {
          Diagnostic.println("Specified "+propName+" "+defaultMaxRowsPerNode
              + " too small.  Defaulting to minimum of " +
                               5);
        }
        defaultMaxRowsPerNode = 5;
      }
      // Writes a static field of ViewObjectImpl, so the setting affects view objects of every
      // transaction in the JVM.
      ViewObjectImpl.mDefaultMaxRowsPerNode = defaultMaxRowsPerNode;
    }

    //
    // determine max active nodes property from application and system properties
    //
    int defaultMaxActiveNodes;
    propName = "jbo.pers.max.active.nodes";
    String maxActiveNodes = getConnProperty(propName,
                                            PropertyMetadata.ENV_PERS_MAX_ACTIVE_NODES);

    if ( maxActiveNodes != null && maxActiveNodes.length() > 0 )
    {
      // -1 passes through unchanged; 0, 1 or any other value below 2 becomes 2. For example "0"
      // gives 2 and "-1" stays -1.
      defaultMaxActiveNodes = new Integer( maxActiveNodes ).intValue();
      // -1 means unlimited active nodes
      if ( defaultMaxActiveNodes != -1 &&
           defaultMaxActiveNodes < 2)
      {
        if (Diagnostic.isOn())
        {
          Diagnostic.println("Specified "+propName+" "+defaultMaxActiveNodes
              + " too small.  Defaulting to minimum of " +
                               2);
        }
        defaultMaxActiveNodes = 2;
      }
      ViewObjectImpl.mDefaultMaxActiveNodes = defaultMaxActiveNodes;
    }

    if (Diagnostic.isOn())
    {
      Diagnostic.println("mPCollUsePMgr is " + mPCollUsePMgr);
      Diagnostic.println("ViewObjectImpl.mDefaultMaxRowsPerNode is " + ViewObjectImpl.mDefaultMaxRowsPerNode);
      Diagnostic.println("ViewObjectImpl.mDefaultMaxActiveNodes is " + ViewObjectImpl.mDefaultMaxActiveNodes);
    }

  }
 
  /**
   * establishes a new connection.
   * Returns the connection since there are originating
   * and internal connection use.
   *
   * must be within synch block
   */
  Connection establishNewConnection(ConnectionCredentials jcc, StringBuffer retPoolKey)
  {
    // Driver registration only matters for URL connections; with a DataSource the driver comes
    // from the DataSource. A registration failure is wrapped in a DMLException.
    if ( jcc.mDataSource == null )
    {
      try
      {
        mSQLBuilder.doRegisterDefaultDriver();
      }
      catch (Exception e)
      {
        if (Diagnostic.isOn())
        {
          Diagnostic.println
            ("Error in DriverManager.registerDriver");
          Diagnostic.printStackTrace(e);
        }
      
        throw new DMLException(CSMessageBundle.class, 
                                "26060", null, e);
      }
    }
    
    // evId stays 0 when instrumentation is off; diagnose and endEvent only use it when
    // InstrumentedEvent.isActive.
    int evId = 0;
    if (InstrumentedEvent.isActive)
      evId = InstrumentedEvent.startEvent(EventGroup.JDBC_CONNECT);

    // Stays null if the credentials match none of the branches below, and the caller receives that
    // null.
    Connection conn = null;
    String poolKey;
    try
    {
      // DataSource connect
      if ( jcc.mDataSource != null )
      {
        // The DataSource path leaves poolKey null; the pool manager is used only for URL
        // credentials.
        diagnose(evId, "Trying connection: DataSource='"+
                        jcc.mDataSource+"'...");
        // Perform lookup and connection.
        if ( jcc.mjdbcUser != null )
          conn = jcc.mDataSource.getConnection(jcc.mjdbcUser,
                                               jcc.mjdbcPassword);
        else
          conn = jcc.mDataSource.getConnection();
      }

      // The three URL branches below have mutually exclusive conditions, so at most one of them
      // runs and sets conn.
      poolKey = null;
      // connection 1
      if (jcc.mDataSource == null &&
          jcc.mjdbcURL != null &&
          jcc.mjdbcInfo == null &&
          jcc.mjdbcUser == null &&
          jcc.mjdbcPassword == null)
      {
        // A maximum pool size of 0 or less means pooling is off, and the connection comes straight
        // from DriverManager.
        ConnectionPoolManager pm =
          ConnectionPoolManagerFactory.getConnectionPoolManager(MOMProperties.getProperties());
        if (pm.getMaxPoolSize() > 0)
        {
          // Get connection through connection pool manager
          poolKey = pm.generatePoolKey(jcc.mjdbcURL, null);
          // Internal credentials (set up by getInternalConnection) draw from the internal-use side
          // of the pool, so they do not take connections meant for the main transaction.
          if (jcc.mDefinesInternalConnection)
            conn =
              pm.getConnectionForInternalUse(poolKey, jcc.mjdbcURL,
                                             null, null, null);
          else
            conn =
              pm.getConnection(poolKey, jcc.mjdbcURL,
                               null, null, null);
        }
        else
        {
          // The URL is written to diagnostics as is; only branch 3 masks the password.
          diagnose(evId, "Trying connection/1: url='"+jcc.mjdbcURL+"'...");
          conn =
            DriverManager.getConnection(jcc.mjdbcURL);
        }
        // With JDBC tracing on, the connect call is recorded with the same arguments.
        if (JDBCInteract.mDoTrace)
        {
          JDBCInteract.connect(jcc.mjdbcURL);
        }
      }

      // connection 2
      if (jcc.mDataSource == null &&
          jcc.mjdbcURL != null &&
          jcc.mjdbcInfo != null &&
          jcc.mjdbcUser == null &&
          jcc.mjdbcPassword == null)
      {
        // The properties take part in generatePoolKey, so different info sets get different pools.
        ConnectionPoolManager pm =
          ConnectionPoolManagerFactory.getConnectionPoolManager(MOMProperties.getProperties());
        if (pm.getMaxPoolSize() > 0)
        {
          // do client-side security check
          getSQLBuilder().jdbcClientSideSecurity(jcc.mjdbcInfo,
                                                 getSession().getEnvironment());

          // Get connection through connection pool manager
          poolKey = pm.generatePoolKey(jcc.mjdbcURL, jcc.mjdbcInfo);
          // Same internal-versus-main pool choice as in the first branch.
          if (jcc.mDefinesInternalConnection)
            conn =
              pm.getConnectionForInternalUse(poolKey,
                                             jcc.mjdbcURL,
                                             jcc.mjdbcInfo, null, null);
          else
            conn =
              pm.getConnection(poolKey,
                               jcc.mjdbcURL, jcc.mjdbcInfo,
                               null, null);
        }
        else
        {
          diagnose(evId, "Trying connection/2: url='"+jcc.mjdbcURL+
                        "' ...");
          conn =
            DriverManager.getConnection(jcc.mjdbcURL, jcc.mjdbcInfo);
        }
        if (JDBCInteract.mDoTrace)
        {
          JDBCInteract.connect(jcc.mjdbcURL, jcc.mjdbcInfo);
        }
      }

      // connection 3
      if (jcc.mDataSource == null &&
          jcc.mjdbcURL != null &&
          jcc.mjdbcInfo == null &&
          jcc.mjdbcUser != null &&
          jcc.mjdbcPassword != null)
      {
        // User and password take part in the pool key, so each user gets its own pool.
        ConnectionPoolManager pm = 
          ConnectionPoolManagerFactory.getConnectionPoolManager(MOMProperties.getProperties());
        if (pm.getMaxPoolSize() > 0)
        {
          // Get connection through connection pool manager
          poolKey =
            pm.generatePoolKey(jcc.mjdbcURL, jcc.mjdbcUser,
                               jcc.mjdbcPassword);
          if (jcc.mDefinesInternalConnection)
            conn =
              pm.getConnectionForInternalUse(poolKey,
                                             jcc.mjdbcURL,
                                             null, jcc.mjdbcUser,
                                             jcc.mjdbcPassword);
          else
            conn =
              pm.getConnection(poolKey, jcc.mjdbcURL,
                               null, jcc.mjdbcUser,
                               jcc.mjdbcPassword);
        }
        else
        {
          // The password is masked as asterisks both here and in the trace call.
          diagnose(evId, "Trying connection/3: url='"+jcc.mjdbcURL+
                        "' user='"+jcc.mjdbcUser+
                        "' password='*****' ...");
          conn = DriverManager.getConnection(jcc.mjdbcURL, jcc.mjdbcUser,
                                             jcc.mjdbcPassword);
        }
        if (JDBCInteract.mDoTrace)
        {
          JDBCInteract.connect(jcc.mjdbcURL, jcc.mjdbcUser, "*****");
        }
      }

      // The key is appended even when it is null; the caller turns the buffer into a String.
      retPoolKey.append(poolKey);
    }
    catch (SQLException e)
    {
      // Any SQLException from DataSource, pool or DriverManager ends up as a DMLException with the
      // original as the cause.
      if (Diagnostic.isOn() || InstrumentedEvent.isActive)
      {
        diagnose(evId, "DBTransactionImpl.initTransaction: Login failed");
      }
      if (Diagnostic.isOn())
      {
        Diagnostic.printStackTrace(e);
      }
      
      throw new DMLException(CSMessageBundle.class, 
                              "26061", null, e);
    }
    
    if (InstrumentedEvent.isActive)
      InstrumentedEvent.endEvent(evId);
    
    return conn;
  }

  /**
   * Sends one message to both the diagnostic log and the current instrumented event, each only
   * when that facility is active.
   */
  private static void diagnose(int evId, String msg)
  {
    if (Diagnostic.isOn())
    {
      Diagnostic.println(msg);
    }
    if (InstrumentedEvent.isActive)
    {
      InstrumentedEvent.addComment(evId, msg);
    }
  }
  
  // get persist manager class name
  String getPersistManagerClassName()
  {
    // Get class name from connection and then session environment.
    // This will choose persist manager to use.
    String pnames = getConnProperty("jbo.pcoll.mgr", PropertyMetadata.ENV_PCOLL_MGR);
    // When no jbo.pcoll.mgr setting is found, the SQL builder chooses a class, and if it has none
    // the OraclePersistManager class from oracle.jbo.pcoll is used.
    if ( pnames == null )
    {
      // nothing specified, select based on builder type
      if (mSQLBuilder != null)
      {
        pnames = mSQLBuilder.getPersistManagerClassName();
      }
      
      // as a final default use the oracle persist manager
      if (pnames == null)
      {
        pnames = "oracle.jbo.pcoll.OraclePersistManager";
      } 
    }
    return pnames;
  }  
  
  void processProperties()
  {
    // Runs from setTxnApplicationModuleImpl: once per new application module when not shared, or
    // only on the first session when shared.
    processConnProperties();
    // The cursor limit is read from the environment once per class load and then cached in the
    // static field.
    if (mDefaultMaxCursors == MAX_CURSORS_UNINITIALIZED)
    {
      String maxCursor =
        JboEnvUtil.getProperty("jbo.max.cursors");
      // With no jbo.max.cursors value the limit is 50; a non-numeric value makes new Integer
      // throw.
      if (maxCursor == null) mDefaultMaxCursors = new Integer("50");
      else mDefaultMaxCursors = new Integer(maxCursor);
      if (Diagnostic.isOn())
      {
        Diagnostic.println
          ("DBTransactionImpl Max Cursors is " + mDefaultMaxCursors);
      }
    }
    // The per-instance copy lets createReUsePreparedStatement use the limit without touching the
    // shared static.
    mMaxCursors = mDefaultMaxCursors;
    
    int mode;
    
    // The string is matched ignoring case, so "Optimistic" and "OPTIMISTIC" both give mode 2.
    String sLockingMode = JboEnvUtil.getProperty("jbo.locking.mode");

    if (sLockingMode.equalsIgnoreCase("pessimistic"))
    {
      mode = 1;
    } 
    else if (sLockingMode.equalsIgnoreCase("optimistic"))
    {
      mode = 2;
    } 
    else if (sLockingMode.equalsIgnoreCase("optupdate"))
    {
      mode = 3;
    } 
    else if (sLockingMode.equalsIgnoreCase("none"))
    {
      mode = 0;
    } 
    else
    {
      // Any unknown string falls back to mode 0 (none) after a warning, rather than failing.
      Diagnostic.println
        ("WARNING: bad lockingmode specified: " + sLockingMode +           
         " (using NONE)");
      mode = 0;
    }

    // setLockingMode runs only on a change; because the field starts at 1, the value "pessimistic"
    // changes nothing and logs nothing.
    if (mode != mLockingMode)
    {
      setLockingMode(mode);
      Diagnostic.println
        ("Default locking mode changed to: " + sLockingMode );
    }

    
  }

  /**
   * returns true if transaction locking mode is set to Optimistic.
   * @return whether lock mode is set to Optimistic
   */
  public boolean isLockOptimistic()
  {
    // Modes 2 (optimistic) and 3 (optupdate) are optimistic. beginTransaction, commit and rollback
    // use this to choose between ACTIVE and INTRANSACTION.
    return (mLockingMode == 2 ||
        mLockingMode == 3);
  }  

  // init pcoll manager

  void initPCollManager()
  {
    // The manager is named after the transaction's application module, or gets a null name when
    // none is attached.
    ApplicationModuleImpl appModule = getTxnApplicationModuleImpl();
    String txnName = 
      (appModule == null ? null : appModule.getName());
    // Created once; later calls only reopen a manager that was closed by closePCollManager.
    if (mPCollMgr == null)
    {
      String pclasses = (!mPCollUsePMgr ? "None" : getPersistManagerClassName());
      mPCollMgr = new PCollManager(this, txnName, pclasses);
    }
    else if (!mPCollMgr.isOpen()) 
    {
      // open persistent collection manager
      mPCollMgr.reopen(txnName);
    }
  }
  
  void initTransaction()
  {
    // A new connection is made only when none exists, so a transaction built around a given
    // Connection keeps it.
    if (mjdbcConnection == null) {
      StringBuffer retPoolKey = new StringBuffer();
      Connection conn = 
        establishNewConnection(mConnectionCredentials, retPoolKey);
      // Holds whatever establishNewConnection appended, and is used later by
      // closeConnectionInternal.
      mConnectionPoolKey = retPoolKey.toString();

      try
      {
        // The handler sees the connection before it is stored. If handleOpen fails, the connection
        // is closed with pooledConnectionFailure true, so a pooled connection is removed from the
        // pool instead of being returned for reuse.
        getTransactionHandler().handleOpen(conn);
      } 
      catch (RuntimeException e)
      {
        // exception will be thrown
        closeConnectionInternal(conn, true);
        throw e;
      }
      // save the connection
      mIsConnected = true;
      // The field is set only after handleOpen succeeds, so a failed open leaves the transaction
      // without a connection.
      mjdbcConnection = conn;
      refreshConnectionMetadata(); 
      if ((mjdbcConnection != null))   {
        
        if (Diagnostic.isOn())
        {
          Diagnostic.println("Successfully logged in");
        }
        // reconnect() refuses to run unless this flag was set by at least one successful login.
        mConnectionCredentials.mCredentialsOK = true;
      }
      else
      {
        Diagnostic.ASSERT(false, "Unexpected error.  Connection should have been established");
      } 
    }

    // Reads metadata only for diagnostics; a failure still aborts initialization with a
    // DMLException.
    if (mjdbcConnection != null) {
      try {
       
        DatabaseMetaData dbmd = mjdbcConnection.getMetaData();
        if (Diagnostic.isOn())
        {
          Diagnostic.println
            ("JDBCDriverVersion: " + dbmd.getDriverVersion());
          Diagnostic.println
            ("DatabaseProductName: " + dbmd.getDatabaseProductName());
        }
        // The product version may contain line breaks, which are turned into spaces for the log
        // line.
        String version = dbmd.getDatabaseProductVersion();
        if (Diagnostic.isOn())
        {
          Diagnostic.println("DatabaseProductVersion: " +
                             version.replace('\n', ' '));
        }
      }
      catch (SQLException e)
      {
        if (Diagnostic.isOn())
        {
          Diagnostic.println
            ("DBTransactionImpl.initTransaction: Initial connection problems");
          Diagnostic.printStackTrace(e);
        }
      
        throw new DMLException(CSMessageBundle.class, 
                                "26061", null, e);
      }
    }
  }

  String getDatabaseProductName()
  {
    String name = null;
    // Requires a connection; without one, IllegalStateException is thrown rather than
    // NotConnectedException.
    if (mjdbcConnection == null)
      throw new IllegalStateException();
    try
    {
      name = mjdbcConnection.getMetaData().getDatabaseProductName();
      // Everything from the first slash on is dropped; for example "ABC/xyz" becomes "ABC". A name
      // without a slash is returned unchanged.
      int srIdx = name.indexOf('/');
      if ( srIdx >= 0 )
      {
        // strip everything from the first '/' on
        name = name.substring(0,srIdx);
      }
    }
    catch(SQLException exc)
    {
      throw new JboException(exc);
    }
    return name;
  }  
  
  /**
   * @return the PersistCollManager for this transaction
   */
  PCollManager getPCollManager()
  {
    return mPCollMgr;
  }

  /**
   * releases an internal connection back to the pool, or closes it
   * when no pool is used.
   * @param conn  connection to return
   *
   * @param force whether the connection should be returned even
   *              if the persist collection manager still holds
   *              a connection.
   **/
  void releaseInternalConnection(Connection conn,
                                 boolean force)
  {
    // Without force, a connection is kept as long as the persistent collection manager still holds
    // one, because the manager may be using it. closePCollManager passes force=true after closing
    // the manager.
    if ( conn != null &&
         ( force ||
           mPCollMgr == null ||
           mPCollMgr.getConnection() == null ) )
    {
      // return conn to pool
      {
        ConnectionPoolManager pm =
          ConnectionPoolManagerFactory.getConnectionPoolManager(MOMProperties.getProperties());
        // Requires mInternalCredentials to be set, as getInternalConnection does. Only URL-based
        // internal connections go back to the pool; DataSource connections are closed, and close
        // errors are ignored.
        if ( mInternalCredentials.mDataSource == null &&
             pm.getMaxPoolSize() > 0 )
        {
          pm.returnConnectionForInternalUse(mInternalConnectionPoolKey, conn,
                                            mInternalCredentials.mjdbcInfo);
        }
        else
        {
          try
          {
            conn.close();
          }
          catch ( SQLException e ) { ; }
        }
      }
    }
  }

  /**
   * returns the persist manager connection if one exists,
   * otherwise will get an internal connection if the
   * database product is Oracle or DB2 or if internal connection
   * parameters have been set in the session properties.
   *
   * @return the internal connection. Null if no internal
   * connections are allowed.
   */
  public Connection getPersistManagerConnection()
  {
    // Passes mustBeAvailable=false, so inside JServer this returns null rather than the main
    // connection.
    return getInternalConnection(false);
  }

  /**
   * @param mustBeAvailable - whether the main connection is returned
   *        when running inside JServer
   * @return the internal connection. Null if no internal
   * connections are allowed.
   */
  Connection getInternalConnection(boolean mustBeAvailable)
  {
    // Returns the persistent collection manager's connection when it has one, and opens no new
    // connection in that case.
    Connection internalConn = null;
    if ( mPCollMgr != null )
    {
      // use persist manager connection if available
      internalConn = mPCollMgr.getConnection();
    }

    // From here on, each call opens a new internal connection, which the caller must hand back
    // through releaseInternalConnection.
    if ( internalConn == null )
    {
      if (Diagnostic.isOn())
      {
        Diagnostic.println
          ("Getting a connection for internal use...");
      }

      // create internal credentials if they do not exist
      if ( mInternalCredentials == null )
      {
        // Internal credentials are derived only once; later calls reuse mInternalCredentials
        // without reading the environment again.
        Hashtable env = getSession().getEnvironment();

        // do we have internal credentials in env?
        String internalConnParams =
          PropertyMetadata.INTERNAL_CONNECTION_PARAMS.getProperty(env);

        // With no internal connection parameter, the choice depends on where the code runs and on
        // the handler type.
        if ( internalConnParams == null )
        {
          if ( JboEnvUtil.inJServer() )
          {
            // Inside JServer the main connection itself becomes the internal connection, but only
            // when the caller requires one; otherwise null tells the caller there is none.
            if (!mustBeAvailable)
            {
              if (Diagnostic.isOn())
              {
                Diagnostic.println
                  ("   No internal conn for running inside JServer, force=" +
                   mustBeAvailable);
              }
              return null;
            }

            // use the main connection as internal connection
            if (Diagnostic.isOn())
            {
              Diagnostic.println
                ("   Using main conn as internal conn for running inside JServer, force=" +
                 mustBeAvailable);
            }
            // The main connection is returned directly, so no internal credentials are created and
            // no pool key is recorded.
            return mjdbcConnection;
          }
          else if ( mTxnHandler instanceof JTATransactionHandler )
          {
            // Cannot create new connection for JTA txn
            throw new JboException(CSMessageBundle.class, 
                                   "27203", null);
          }
          else
          {
            // Only Oracle and DB2 reuse the main connection credentials
            // for an internal connection.
            String dbType = getDatabaseProductName();
            // Only the two product names checked here reuse the main credentials; for any other
            // product the method returns null and the caller must cope without an internal
            // connection.
            if (!dbType.equalsIgnoreCase("Oracle") && !dbType.equalsIgnoreCase("DB2"))
            {
              if (Diagnostic.isOn())
              {
                Diagnostic.println
                  ("   No internal conn for dbtype " +dbType);
              }
              return null; // cannot create internal connection for this DB
            }

            // A clone, so marking it as internal below does not change the main credentials.
            mInternalCredentials =
              (ConnectionCredentials)mConnectionCredentials.clone();
          }
        }
        else
        {
          // use global internal credentials
          mInternalCredentials = new ConnectionCredentials();
          // A parameter starting with "jdbc:" is used as a JDBC URL; anything else is looked up as
          // a JNDI DataSource name with the default naming context. Either way the credentials are
          // then marked internal, which makes establishNewConnection use the internal-use pool
          // methods.
          if ( internalConnParams.startsWith("jdbc:") )
            // JDBC URL
            mInternalCredentials.mjdbcURL = internalConnParams;
          else
            // JNDI Name
            mInternalCredentials.mDataSource = lookupDataSource(null, internalConnParams);
        }

        // specify that this is a internal credentials
        mInternalCredentials.mDefinesInternalConnection = true;
      }

      // create new Internal Connection
      StringBuffer retPoolKey = new StringBuffer();
      if (Diagnostic.isOn())
        {
          Diagnostic.println("   Creating internal connection...");
        }        
      // Each new internal connection overwrites mInternalConnectionPoolKey, so
      // releaseInternalConnection always uses the key of the most recent one.
      internalConn = 
        establishNewConnection(mInternalCredentials, retPoolKey);

      mInternalConnectionPoolKey = retPoolKey.toString();
    }
    return internalConn;
  }

  // Lookup a data source through JNDI
  static DataSource lookupDataSource(Hashtable jndiEnv, String dsName)
  {
    DataSource ds = null;

    try
    {
      Context ctx = null;
      // A null environment makes InitialContext use its default environment.
      if ( jndiEnv != null )
        // Create a naming context with the given environment
        ctx = new InitialContext(jndiEnv);
      else
        // Create a naming context with the default environment
        ctx = new InitialContext();
      // lookup the DataSource
      ds = (DataSource)(ctx.lookup(dsName));
    }
    catch(NamingException ne)
    {
      if (Diagnostic.isOn())
      {
        Diagnostic.println("DBTransactionImpl.lookupDataSource() failed");
        Diagnostic.printStackTrace(ne);
      }

      String errText = StringManager.getString(CSMessageBundle.class.getName(), 
                                               "01309", 
                                               null,
                                               null);

      // The lookup failure becomes a JboException that carries both a localized text and the
      // requested name, with the NamingException attached.
      throw new JboException(CSMessageBundle.class, "27200",
        new String[]{errText, dsName}, new Exception[]{ne});
    }

    return ds;
  }


  private void closeConnectionInternal(Connection conn,
                                       boolean pooledConnectionFailure)
  {
    ConnectionPoolManager pm =
      ConnectionPoolManagerFactory.getConnectionPoolManager(MOMProperties.getProperties());
    // The pool is used only when pooling is on, a pool key was recorded, and the main credentials
    // are not DataSource-based; every other connection is closed through the transaction handler.
    if ( pm.getMaxPoolSize() > 0 &&
         mConnectionPoolKey != null &&
         mConnectionCredentials.mDataSource == null )
    {
      if ( pooledConnectionFailure )
      {
        // A connection that failed is removed from the pool so it is not handed out again; a
        // normal close returns it for reuse.
        pm.removeConnection(mConnectionPoolKey, conn);
      }
      else
      {
        pm.returnConnection(mConnectionPoolKey, conn,
                            mConnectionCredentials.mjdbcInfo);
      }
    }
    else
    {
      try
      {
        // Errors while closing are ignored, so closing always goes on to clear the connection
        // fields.
        mTxnHandler.handleClose(conn);
      }
      catch (Exception e)
      {
        ;
      }
    }
  }

  public void closeTransaction()
  {
    if (Diagnostic.isOn())
    {
      Diagnostic.println("*** closing jdbc connection now **** ("+mjdbcConnection+")");
    }
    // Without a connection only the persistent collection manager is closed.
    if ((mjdbcConnection != null))
    {
      try
      {
        ApplicationModuleImpl amImpl;
        
        // The CLOSING state marks the teardown window; doRollback then moves the state to
        // ENDTRANSACTION.
        transitionToState(STATE_CLOSING);
        // Uncommitted work is rolled back before the connection is released. Any exception here or
        // in callBeforeDisconnect is ignored, and the finally block still runs.
        doRollback();
        
        amImpl = getTxnApplicationModuleImpl();
        if ( (amImpl != null) )
        {
          amImpl.callBeforeDisconnect();    
        }
      }
      catch (Exception e)
      {
        ;
      }      
      finally
      {
        // Statements are closed before the connection is released, while the connection is still
        // open.
        closeStatements();
        closeConnectionInternal(mjdbcConnection, false);
        
        mjdbcConnection = null;
        mIsConnected = false;
        mConnectionPoolKey = null;
        // Once the state is CLOSED, transitionToState ignores the ENDTRANSACTION move that a later
        // doRollback would request.
        transitionToState(STATE_CLOSED);
        refreshConnectionMetadata(); 
      }
    }

    closePCollManager();
  }

  void closePCollManager()
  {
    // Option 0 asks for a normal, non-forced close.
    closePCollManager(0);
  }

  void closePCollManager(int options)
  {
    try
    {
      if (mPCollMgr != null) 
      {
        // The connection is read before close because the manager may drop it while closing; it is
        // then released with force=true. Any exception in this method is ignored.
        Connection conn = mPCollMgr.getConnection();
      
        // close persistent collection manager; bit 1 forces the close
        if ((options&1) > 0)
        {
          mPCollMgr.close(1);
        }
        else
        {
          mPCollMgr.close(0);
        }
        // Release the persist manager connection after closing,
        // forcing its return.
        if ( conn != null )
          releaseInternalConnection(conn, true);
      }
    }
    catch (Exception e)
    {
      ;
    }
  }  

  public void setBundledExceptionMode(boolean state)
  {
    // validate() reads this flag to decide between failing on the first listener exception and
    // collecting all of them.
    mDeferValidation = state;
  }

  public final boolean isBundledExceptionMode()
  {
    return mDeferValidation;
  }

  public SQLBuilder getSQLBuilder()
  {
    return mSQLBuilder;
  }

  /**
   * @return true if teh transaction is configured to clear EO caches
   * on commit
   */
  public boolean isClearCacheOnCommit()
  {
    // An explicit setting wins. Otherwise the application module definition decides, and with no
    // application module attached the answer is false.
    boolean val = false;

    // if the Transaction setting has not been set 
    // look to the AMDefintion else use the local setting
    if ( mClearCacheOnCommit == -1 ) 
    {
      ApplicationModuleImpl appModule = getTxnApplicationModuleImpl();
      if ( appModule != null )
      {
        val = appModule.getApplicationModuleDef().isClearCacheOnCommit();
      }
    }
    else
    {
        val = (mClearCacheOnCommit == 1);
    }
    
    return val;
  }

  public void setClearCacheOnCommit(boolean clearEOCachesOnCommit)
  {
    mClearCacheOnCommit = (clearEOCachesOnCommit ? 1 : 0);
  }

  /**
   * @return true if the transaction is configured to clear EO caches
   * on rollback
   */
  public boolean isClearCacheOnRollback()
  {
    // The fallback here is true, unlike the commit setting, so without an application module
    // rollback clears entity caches.
    boolean val = true;

    // if the Transaction setting has not been set 
    // look to the AMDefintion else use the local setting
    if ( mClearCacheOnRollback == -1 ) 
    {
      ApplicationModuleImpl appModule = getTxnApplicationModuleImpl();
      if ( appModule != null )
      {
        val = appModule.getApplicationModuleDef().isClearCacheOnRollback();
      };
    }
    else
    {
      val = (mClearCacheOnRollback == 1);
    }
    
    return val;
  }

  public void setClearCacheOnRollback(boolean clearEOCachesOnRollback)
  {
    mClearCacheOnRollback = (clearEOCachesOnRollback ? 1 : 0);
  }

  private void clearTmpPostState()
  {
    // Also releases the savepoint, so the database drops it along with the saved state.
    mTmpPostStateSaved = false;
    mTmpTxnPostListeners = null;
    mTmpTxnSnapshot = null;
    releaseSavepoint();
  }

  private boolean saveTmpPostState()
  {
    // In POST_ALL_NO_RESET_ON_EXCEPTION mode no savepoint or snapshot is taken and false is
    // returned, so callers will neither roll back nor clear anything.
    if ( (POST_ALL_NO_RESET_ON_EXCEPTION != mPostAll) )
    {
      // True only if this call created the savepoint; if one already exists (an outer caller set
      // it), false is returned so only the outer caller clears it.
      boolean retVal = setSavepoint();

      // check if we need to save potentially heavy-weight tx info
      boolean bHandleAfterPostExceptions = 
        ("true".equals(
          getTxnApplicationModuleImpl().getSession().getEnvironment().
          get(PropertyMetadata.ENV_TXN_HANDLE_AFTER_POST_EXC.pName)));

      // The costly snapshot is taken only when the session property is exactly "true", and only
      // once per commit; a nested call that took it also returns true and so owns the cleanup.
      if (!mTmpPostStateSaved && bHandleAfterPostExceptions) {
        // save txn listeners/entity state etc.

        // this is shallow cloning, as post-listeners are holding the
        // actual EO reference, so only the array is cloned!
        mTmpTxnPostListeners = 
          (ArrayList)mTransPostListeners.clone();
        // Passivates the root application module to DOM so restoreTmpPostState can re-activate
        // entity state after a failure.
        mTmpTxnSnapshot = 
          new DOMSerializer(getTxnApplicationModuleImpl()).
            passivateRootAMToDOM(null,1);
        mTmpPostStateSaved = true;
        retVal = true;
      }    
      return retVal;
    }
    else
    {
      return false;
    }
  }

  private void restoreTmpPostState()
  {
    // The database is reset to the savepoint first, then the in-memory state is re-activated from
    // the snapshot if one was taken.
    rollbackToSavepoint();
    if (mTmpPostStateSaved == true) {
      new DOMSerializer(getTxnApplicationModuleImpl()).
        activateRootAMFromDOM(mTmpTxnSnapshot,1);
      // The flag is cleared but the snapshot stays referenced until clearTmpPostState.
      mTmpPostStateSaved = false;
    }    
  }


  /**
   * Runs up to getPostThreshold passes; each pass validates up to getValidationThreshold times and
   * then posts. After that, beforeCommit listeners run, the handler commits, afterCommit listeners
   * run, caches may be cleared, and a commit state event is fired. Returns the change-set id when
   * snapshot is true, otherwise -1.
   */
  private int commitInternal(boolean snapshot)
  {
    boolean isPostTxnState = false;
    int changeSetId = -1;
    
    // The same event object goes to every listener throughout this commit.
    TransactionEvent txnEvent = new TransactionEvent(this, this);
    try
    {
      int postCount=0;
      // Posting can register new listeners (for example an entity changed by another entity's
      // post), so the outer loop repeats while anything remains, at most postThreshold times: with
      // 10, an eleventh pass is never run.
      int postThreshold = getPostThreshold();
      
      // post loop is for posting threshold
      while ((postCount < postThreshold) && hasObjectsToPost())
      {
        boolean validated = true;        
        int valCount = 0;
        int valThreshold = getValidationThreshold();
        // Holds only the exceptions of the most recent validate() call, because it is reset at the
        // start of each validation pass.
        ArrayList exceptions = null;
        
        // turn on validation threshold signal
        mApplyValidationThreshold = true;
        
        // validation loop is for validation threshold
        while ((valCount < valThreshold) && 
               (mValidationListeners.size() > 0) && validated)
        {
          exceptions = null;
          try
          {
            // validate() removes listeners that became valid; the loop repeats because validating
            // one listener can dirty another.
            validate();
          }
          catch (JboException je)
          {
            // A ValidationException is a data error: it is recorded and validation goes on. Any
            // other JboException also stops the loop.
            if (exceptions == null) exceptions = new ArrayList();
            // if ValidationException, this is a data validation error:
            // rather than aborting the current loop, we just collect the exception
            // otherwise (all non-data validation errors) we abort validation
            if (!(je instanceof ValidationException)) validated = false;
            exceptions.add(je);
          }
          valCount++;
        }
        
        // turn off validation threshold signal
        mApplyValidationThreshold = false;
        
        // Fails if any listener is still invalid, even without an exception, such as when the
        // validation threshold ran out.
        if ((mValidationListeners.size() > 0) || !validated)
        {
          // A single exception is thrown as it is; several are bundled into one
          // ValidationException. With none recorded, an empty ValidationException is thrown.
          if ((exceptions != null) && (exceptions.size() == 1))
          {
            // only one exception - throw it directly
            throw (JboException)exceptions.get(0);
          }
          else
          {
            JboException je =
              new ValidationException(CSMessageBundle.class, 
                                      "28200", null);
            if (exceptions != null && exceptions.size()>0)
            {
               je.setExceptions((Exception[])(exceptions.toArray(new Exception[exceptions.size()])));    
            }
            throw(je);
          }
        }
        
        // Pre-post state is saved only once per commit; later passes post under the same
        // savepoint.
        if (!isPostTxnState) {
          // start saving pre-post state
          // this saves the following state:
          // -- transaction savepoint
          // -- pre-post txn-listeners
          // -- txn snapshot
         isPostTxnState = saveTmpPostState();
        }
        
        // Only posting that returns normally counts toward the post threshold.
        try {        
          // posting loop: post all changes to db
          postChanges(txnEvent);
          postCount++;
        } catch (RuntimeException re) {
          // Only the database is rolled back here, not the DOM snapshot. The finally block below
          // then releases the savepoint and the saved state.
          if (isPostTxnState) {
            // roll back to the savepoint set before posting
            rollbackToSavepoint();
          }
          throw re;
        }        
      };

      // this could happen if postThreshold was reached and objects remain to post
      if (hasObjectsToPost())
      {
        // Reached when the post threshold is used up while listeners still need posting or
        // validation; the changes stay uncommitted.
        throw new JboException(CSMessageBundle.class, 
                               "28201", null);          
      }

      // exceptions thrown by the commit listeners restore the saved
      // pre-post state
      try {
        // execute commit-listeners
        TransactionListener[] listeners =
          (TransactionListener[])(mTransListeners.toArray(new TransactionListener[mTransListeners.size()]));
        // Transient listeners get beforeCommit first, then persistent ones.
        boolean isTransient = true;
        do
        {
          for (int i=0; i<listeners.length; i++)
          {
            if (listeners[i].isTransientTransactionListener() == isTransient)
              listeners[i].beforeCommit(txnEvent);
          }
          isTransient = !isTransient;
          // With true then false, this check runs after the persistent pass (isTransient has
          // flipped back to true), so it fails the commit if any beforeCommit call left a
          // transient post listener registered.
          if (isTransient &&
              hasTransientTransactionPostListeners())
          {
            // a commit listener has registered a transient post listener
            throw new JboException( CSMessageBundle.class,
                                    "28202", null);
          }
        }
        while (!isTransient);
      } catch (RuntimeException re) {
        // restore all saved pre-post state
        restoreTmpPostState();
        // Before the rethrow, a beforeCommit failure restores the database savepoint and the DOM
        // snapshot, so the commit leaves no half-posted state.
        throw re;
      }

      // commit the transaction
      doCommit();

    }     
    finally
    {
      // Reached on success and on failure; the savepoint is released only when this commit created
      // it.
      if (isPostTxnState)
      {
        clearTmpPostState();  // free transaction-savepoint and saved state
      }
      
      // turn off validation threshold signal
      mApplyValidationThreshold = false;
    }      
            
    // The snapshot is taken after the database commit and before afterCommit listeners run.
    if (snapshot)
    {
      changeSetId =
        getTxnApplicationModuleImpl().getAMSerializer().
                                         snapCommittedEOs();
    }
    {
      // collect exceptions instead of aborting out of loop
      ArrayList exceptions=new ArrayList();
      
      // The list is copied again because beforeCommit callbacks may have changed registrations.
      TransactionListener[] listeners =
        (TransactionListener[])(mTransListeners.toArray(new TransactionListener[mTransListeners.size()]));
      boolean isTransient = true;
      do
      {
        for (int i=0; i<listeners.length; i++)
        {
          if (listeners[i].isTransientTransactionListener() == isTransient)
          {
            try
            {
              // Only JboException is collected; any other RuntimeException from afterCommit
              // escapes at once, after the data is already committed.
              listeners[i].afterCommit(txnEvent);
              // A transient listener is removed after its own successful afterCommit; one that
              // threw stays registered.
              if (isTransient) removeTransactionListener(listeners[i]);              
            }
            catch (JboException je)
            {
              exceptions.add(je);
            }
          }
        }
        isTransient = !isTransient;
      }
      while (!isTransient);
      
      // The data is committed by now. Throwing here skips the cache clearing, lock-statement
      // closing, state event and state change below.
      if (exceptions.size() != 0)
      {
        throw new AfterCommitException((Exception[])(exceptions.toArray(new Exception[exceptions.size()])));
      }
    }

    // Clears every entity cache without checking for pending changes, since everything was just
    // committed.
    boolean clearCacheOnCommit = isClearCacheOnCommit();
    if (clearCacheOnCommit)
    {
      // need to clear all entity caches
      clearECacheWithCheck(null, false, true);
    }
        
    // Lock statements are closed after each commit; the entity caches create them again as needed.
    closeLockStatements();
    // event type 1 is commit
    fireTransactionStateEvent(1, 
                              clearCacheOnCommit);

    // Optimistic modes wait in ACTIVE until the next post; pessimistic and none go straight to
    // INTRANSACTION, which makes the handler begin a new transaction.
    transitionToState(isLockOptimistic() ? STATE_ACTIVE :
      STATE_INTRANSACTION);
    
    return changeSetId;
  }


 /**
  * Validates and posts pending changes, notifies TransactionListeners
  * and commits the current transaction.
  *
  * @see oracle.jbo.server.TransactionListener#beforeCommit
  * @see oracle.jbo.server.TransactionListener#afterCommit
  */
  public void commit()
  {
     // The application module's lock is taken before this object's, as in every public mutator
     // here.
     synchronized (getSyncLock())
    {
      synchronized (this)
      {
        commitInternal(false);
      }
    }
  }

 /**
  * Commits like {@link #commit} and also stores a snapshot of the
  * committed entity changes with the AMSerializer.
  *
  * @return the identifier of the newly committed snapshot.
  * @see oracle.jbo.server.TransactionListener#beforeCommit
  * @see oracle.jbo.server.TransactionListener#afterCommit
  */
  public int commitAndSaveChangeSet()
  { int cid;
      // Same commit, but the committed entities are snapshotted and the snapshot's id is returned
      // for applyChangeSet or removeChangeSet.
      synchronized (getSyncLock())
    {
      synchronized (this)
      {
        cid = commitInternal(true);
      }
    }
    return cid;
  }


  /**
   * Re-applies the committed snapshot identified by the changeSet-id
   * to the caches in the current session.
   */
  public void applyChangeSet(int changeId)
  {
    // Requires an attached application module; the AMSerializer replays the stored snapshot.
    getTxnApplicationModuleImpl().getAMSerializer().
      replayCommittedEOs(changeId);
  }

  /**
   * removes the commit snapshot identified by the changeSet-id.
   */
  public void removeChangeSet(int changeId)
  {
    getTxnApplicationModuleImpl().getAMSerializer().
      removeCommittedEOs(changeId);
  }


  private void rollbackValidationListeners(TransactionEvent txnEvent,
                                           boolean doBeforeRollback)
  {
    // Iterates over a copy, because a callback may add or remove validation listeners.
    if (mValidationListeners.size() > 0 ) {
      Iterator iter = ((HashMap)mValidationListeners.clone()).values().iterator();

      while ( iter.hasNext() )
      {
        Object ifObj = iter.next();
        // Skips listeners already registered as TransactionListeners, so none is notified twice
        // during one rollback.
        if ((ifObj instanceof TransactionListener) &&
            !mTransListeners.contains(ifObj))
        { // directly implemented as TransactionListener
          if (doBeforeRollback)
          {
            ((TransactionListener)ifObj).beforeRollback(txnEvent);
          }
          else
          {
            ((TransactionListener)ifObj).afterRollback(txnEvent);
          }
        }
      }
    }
  }

  
 /**
  * Notifies TransactionListeners and rolls all changes of
  * current transaction back.
  *
  * @see oracle.jbo.server.TransactionListener#beforeRollback
  * @see oracle.jbo.server.TransactionListener#afterRollback
  */
  public void rollback()
  {
    synchronized (getSyncLock())
    {
      synchronized (this)
      {
        // Validation listeners that are also TransactionListeners are notified before the
        // registered ones, both before and after the rollback.
        TransactionEvent txnEvent = new TransactionEvent(this, this);
        
        // notify any validation listener directly implementing
        // TransactionListener in case not added with add...()
        rollbackValidationListeners(txnEvent, true);
        
        // notify TransactionListeners
        TransactionListener[] listeners =
          (TransactionListener[])(mTransListeners.toArray(new TransactionListener[mTransListeners.size()]));
        
        // An exception from any beforeRollback call escapes here, before doRollback, so the
        // database rollback does not happen.
        boolean isTransient = true;
        do
        {
          for (int i=0; i<listeners.length; i++)
          {
            if (listeners[i].isTransientTransactionListener() == isTransient)
              listeners[i].beforeRollback(txnEvent);
          }
          isTransient = !isTransient;
        }
        while (!isTransient);
        
        // do the rollback

        doRollback();
        // The database rollback has been done through the handler; lock statements are then
        // closed, as after a commit.
        closeLockStatements();

        // collect exceptions instead of aborting out of loop
        ArrayList exceptions = new ArrayList();

        // notify any validation listener directly implementing
        // TransactionListener in case not added with add...()
        
        rollbackValidationListeners(txnEvent, false);

        // notify TransactionListeners
        listeners =
          (TransactionListener[])(mTransListeners.toArray(new TransactionListener[mTransListeners.size()]));
        
        // The listener list is copied again, since beforeRollback callbacks may have changed
        // registrations.
        isTransient = true;
        do
        {
          for (int i=0; i<listeners.length; i++)
          {
            if (listeners[i].isTransientTransactionListener() == isTransient)
              try
              {
                listeners[i].afterRollback(txnEvent);
              }
              catch (JboException je)
              {
                exceptions.add(je);
              }
          }
          isTransient = !isTransient;
        }
        while (!isTransient);
        
        // Transient listeners and validation listeners are discarded before any
        // AfterRollbackException is thrown, so that exception does not leave stale registrations
        // behind.
        removeTransientTransactionListeners();
        removeTransientTransactionPostListeners();
        mValidationListeners = new HashMap();

        if (exceptions.size() != 0)
          throw new AfterRollbackException((Exception[])(exceptions.toArray(new Exception[exceptions.size()])));

        // Cache clearing and the rollback state event happen only when no afterRollback listener
        // failed.
        boolean clearCacheOnRollback = isClearCacheOnRollback();
        if (clearCacheOnRollback)
        {
          // need to clear all entity caches
          clearECacheWithCheck(null, false, true);
        }
        
        // event type 0 is rollback
        fireTransactionStateEvent(0, 
                                     clearCacheOnRollback);
        // Same state choice as at the end of a commit.
        transitionToState((isLockOptimistic() ? STATE_ACTIVE :
              STATE_INTRANSACTION));
      }
    }
  }


  /**
   * registers the specified TransactionListener.
   * @param listener The TransactionListener to be added
   */
  public void addTransactionListener(TransactionListener listener)
  {
    synchronized (getSyncLock())
    {
      synchronized (this)
      {
        // A listener already in the list is not added again, and the transient count is not
        // raised.
        if (!mTransListeners.contains(listener))
        {
          mTransListeners.add(listener);
          if (listener.isTransientTransactionListener())
          {
            mIsDirty = true;
            mNumTransientTransListeners++;
          }
        }
      }
    }
  }
  
  
// WARNING: SHOULD ONLY BE USED IN RARE CASES WHERE YOU GUARANTEE
// THAT THE LISTENER IS NOT ALREADY ADDED
  public void addTransactionListenerNoCheck(TransactionListener listener)
  {
    synchronized (getSyncLock())
    {
      synchronized (this)
      {
        // No duplicate check: adding the same transient listener twice counts it twice, and each
        // removeTransactionListener call takes off one entry and one count.
        mTransListeners.add(listener);      
        if (listener.isTransientTransactionListener())
        {
          mIsDirty = true;
          mNumTransientTransListeners++;
        }
      }
    }
  }
  

  /**
   * Removes the specified TransactionListener for current transaction.
   * @param listener The TransactionListener to be removed
   */
  public void removeTransactionListener(TransactionListener listener)
  {
    synchronized (getSyncLock())
    {
      synchronized (this)
      {
        // Nothing happens, not even afterRemove, for a listener that is not registered.
        if (mTransListeners.remove(listener))
        {
          if (listener.isTransientTransactionListener())
          {
            if (mNumTransientTransListeners <= 0)
            {
              Diagnostic.ASSERT(false, "Num transient transaction listeners is about to go negative");
            } 
            // When the last transient listener goes, the transaction is no longer dirty.
            if (--mNumTransientTransListeners == 0)
            {
              mIsDirty = false;
            }
          }
          // call afterRemove callback in Listener
          listener.afterRemove(new TransactionEvent(this, this));
        }
      }
    }
  }

  /**
   * registers persistent TransactionPostListener.
   * @param globalListener The TransactionPostListener to
   *                       be added
   */
  public void addTransactionPostListener(TransactionPostListener globalListener)
  {
    synchronized (getSyncLock())
    {
      synchronized (this)
      {
        if (!mTransPostListeners.contains(globalListener))
        {
          // Transient post listeners start out as not posted and get a handle so that
          // DMLExceptions can refer back to them.
          mTransPostListeners.add(globalListener);
          if (globalListener.isTransientTransactionPostListener())
          {
            globalListener.setPostedToDB(false);
            setNextTransactionPostHandle(globalListener);
          }
        }
      }
    }
  }
  
  // adds without checking whether the listener is already registered
  public void addTransactionPostListenerNoCheck
    (TransactionPostListener globalListener)
  {
    synchronized (getSyncLock())
    {
      synchronized (this)
      {            
        // No duplicate check; a transient listener added twice keeps the handle it got first,
        // because setNextTransactionPostHandle only assigns when the handle is -1.
        mTransPostListeners.add(globalListener);
        if (globalListener.isTransientTransactionPostListener())
        {
          globalListener.setPostedToDB(false);
          setNextTransactionPostHandle(globalListener);
        }
      }
    }
  }    
  
  
  /**
   * generates next handle based on transaction values
   */
  void setNextTransactionPostHandle(TransactionPostListener globalListener)
  {
    synchronized(this)
    {
      // Only listeners without a handle (-1) get one; for example, with the counter at 7 the
      // listener gets handle 7 and the counter moves to 8.
      if (globalListener.getTransPostHandle() == -1)
      {
        globalListener.setTransPostHandle(mTransPostHdl);
        mTransPostListenerHash.put(new Integer(mTransPostHdl), globalListener);
        mTransPostHdl++;
      }
    }
  }

  /**
   * removes persistent TransactionPostListener.
   * @param globalListener The TransactionPostListener to
   *                       be removed
   */
  public void removeTransactionPostListener(TransactionPostListener globalListener)
  {
    synchronized (getSyncLock())
    {
      synchronized (this)
      {
        // The handle entry of a transient listener is dropped whether or not the listener was in
        // the list.
        int index = mTransPostListeners.indexOf(globalListener);
        if (index >= 0)
        {
          if (globalListener.isTransientTransactionPostListener())
          {
            mTransPostListenerHash.remove(new Integer(globalListener.getTransPostHandle()));
          }
          mTransPostListeners.remove(index);
        }
        else
        {
          if (globalListener.isTransientTransactionPostListener())
          {
            mTransPostListenerHash.remove(new Integer(globalListener.getTransPostHandle()));
          }
          else if (globalListener.isTransientTransactionPostListener())
          {
            if (Diagnostic.isOn())
            {
              Diagnostic.println
                ("### removeTransactionPostListener, "+
                globalListener.getClass().getName() +
                " -- not found ###");
            }
          }
        }
        // The handle is always reset to -1, so re-registering the listener gives it a fresh
        // handle.
        globalListener.setTransPostHandle(-1);
      }
    }
  }
  
  
  /**
   * forces post, no commit
   */
  public void postChanges()
  {
    synchronized (getSyncLock())
    {
      synchronized (this)
      {
        // Posts without committing, under the same two locks as commit.
        postChanges(new TransactionEvent(this, this));
      }
    }
  }
  
  
  /**
   * get the post listener associated with the current handle
   */
  Entity getTransPostListener(int postHandle)
  {
    // Returns null when the handle is unknown or maps to a listener that is not an Entity.
    Object obj = mTransPostListenerHash.get(new Integer(postHandle));
    if (obj instanceof Entity)
    {
      return (Entity)obj;
    }
    return null;
  }


  boolean getBatchModeForEntity(EntityDefImpl eDef)
  { 
    boolean retVal = false;
    // No entity is in batch mode until setBatchModeForEntity first turns it on.
    if (mBatchStmtOwners != null) {
      retVal = 
        mBatchStmtOwners.contains(eDef.getFullName());
    } 
    return retVal;
  }
  
  
  /**
   * Set whether new insert/update/delete statements for the specified Entity definition should
   * be created with the batch-flag set.
   */
  public void setBatchModeForEntity(EntityDefImpl eDef, boolean batchMode)
  {
    // given eDef is the main entity definition, use its fullname
    if (mBatchStmtOwners == null && batchMode) {
      // The owner list is created only when batch mode is first turned on; turning it off before
      // that does nothing.
      mBatchStmtOwners = new ArrayList(10);
    }
    
    if (mBatchStmtOwners != null)
    {
      String name = eDef.getFullName();
      // Batch mode is refused when the definition has primary-key attributes retrieved on insert
      // or update.
      if (batchMode && 
          ((eDef.getRetrievedOnInsertPrimaryKeys().length > 0) ||
           (eDef.getRetrievedOnUpdatePrimaryKeys().length > 0)))
      {
        Diagnostic.println("*** WARNING : BatchMode cannot be set as a primary key attribute has Refresh-On-Insert or update property.");
        Diagnostic.println("*** Entity definition name :"+eDef.getName());
        throw new InvalidOperException(CSMessageBundle.class, "25049", 
                                       new Object[]{eDef.getName()});
      }
      // An owner that is already registered already has a cache, created by findEntityCache when
      // it was added, so the cache is read directly from mRowCache.
      if (mBatchStmtOwners.indexOf(name) > -1)
      {
        if (!batchMode)
        {
          mBatchStmtOwners.remove(name);
          ((EntityCache)mRowCache.get(name)).mBatchMode = false;
        }
        else
        {
          ((EntityCache)mRowCache.get(name)).mBatchMode = true;
        }
      }
      else if (batchMode)
      {
        // A new owner gets its cache through findEntityCache, which creates it if needed, and the
        // cache's batch flag is set.
        mBatchStmtOwners.add(name);
        findEntityCache(eDef).mBatchMode = true;
      }
    }
  }


  /**
   * forces all post on transaction level
   */
  protected void postChanges(TransactionEvent event)
  {
    int numObjsToPost = mTransPostListeners.size();

    
    // With no post listeners, no state change and no savepoint happen.
    if (numObjsToPost == 0)
    {
      return;
    }

    // Posting needs a database transaction; moving to INTRANSACTION makes the handler begin one if
    // the state was ACTIVE.
    transitionToState(STATE_INTRANSACTION);
    // True only when this call took the pre-post state; when commitInternal already holds it, this
    // call neither restores nor clears it.
    boolean isPostTxnState = false;
    try
    {
      // clear-on-exception semantics
      isPostTxnState = saveTmpPostState();    
      // work on a copy of the current list so that no
      // surprises occur if events/serialization triggers posts
      ArrayList listenersToPost = (ArrayList)mTransPostListeners.clone();
      
      // Batch caches are collected in the order of mBatchStmtOwners; doPostTransactionListeners
      // treats that order as dependency order and reverses it for deletes.
      ArrayList batchCaches = null;
      int numBatchCaches = mBatchStmtOwners != null ? mBatchStmtOwners.size() : 0;
      if (numBatchCaches > 0) {
        batchCaches = new ArrayList(numBatchCaches);
        for (int i=0; i < numBatchCaches; i++) {
          batchCaches.add
            (mRowCache.get(mBatchStmtOwners.get(i)));
        }
        // Entities whose cache is in batch mode are prepared for batch posting before any listener
        // posts.
        for (int i=0; i < numObjsToPost; i++) {
          Object postListener = listenersToPost.get(i);
          if (postListener instanceof EntityImpl) {
            EntityImpl toPost = (EntityImpl) postListener;
            if (toPost.getEntityCache().mBatchMode) {
              toPost.prepareForBatch(null,
                                     toPost.getTransactionListenersList(),
                                     event);     
            }
          }
        }
      }
      
      // Posts every listener, then runs the after-post step inside doPostTransactionListeners.
      try
      {
        // iterate over persistent list of Listeners
        doPostTransactionListeners(event, listenersToPost, 
                                   mTransPostListenerHash, batchCaches, 
                                   true, true);
        // Each posted entity is told that posting finished, after the whole post succeeded.
        for (int i=0; i < numObjsToPost; i++) {
          Object postListener = listenersToPost.get(i);
          if (postListener instanceof EntityImpl) {
            ((EntityImpl)postListener).donePostingAll(event);
          }
        }
      }
      catch (RuntimeException  e) {
        // On failure the savepoint and the DOM snapshot are restored before the rethrow.
        restoreTmpPostState();
        throw e; 
      }
    }
    finally
    {
      // The savepoint is released only if this call created it.
      if (isPostTxnState)
      {
        clearTmpPostState(); // free transaction-savepoint and saved state
      }
    }

  }

  protected boolean hasRollbackSavePoint()
  {
    // True between a successful setSavepoint and the next rollbackToSavepoint or releaseSavepoint.
    return mTmpSavepointExists;
  }

  private void rollbackToSavepoint()
  {
    // Without a savepoint this does nothing, so calling it twice is harmless.
    if (!mTmpSavepointExists) {
      return;
    }
    try {
      // reset to savepoint ('unpost what you couldn't post')
      getSQLBuilder().rollbackToSavepoint(mjdbcConnection, getSavepointId());
    } catch (SQLException e) {
      if (Diagnostic.isOn())
      {
        Diagnostic.println
          ("DBTransactionImpl.postChanges failed...");
        Diagnostic.printStackTrace(e);
      }
      throw new DMLException(7, null, e);
    } finally {
      // The flag is cleared even when the rollback fails, so the failed savepoint is not used
      // again.
      mTmpSavepointExists = false;
    }
  }
  
  
  private void releaseSavepoint()  {
    if (!mTmpSavepointExists)
    {
      return;
    }
    try
    {
      // release the savepoint
      getSQLBuilder().releaseSavepoint(mjdbcConnection, getSavepointId());
    }
    catch (SQLException e)
    {
      if (Diagnostic.isOn())
      {
        Diagnostic.println
          ("DBTransactionImpl.postChanges failed...");
        Diagnostic.printStackTrace(e);
      }
      throw new DMLException(8, getSavepointId(), e);
    } finally {
      // Cleared even on failure, matching rollbackToSavepoint.
      mTmpSavepointExists = false;
    }
  }    
  
  
  private boolean setSavepoint()
  {
    // Only one savepoint exists at a time, since all three savepoint methods use the same fixed
    // id; without a connection none is set and false is returned.
    if ((!mTmpSavepointExists) && (mjdbcConnection != null))
    {
      // Moving to INTRANSACTION first makes the handler begin a transaction when the state was
      // ACTIVE.
      transitionToState(STATE_INTRANSACTION);

      try
      {
        // set a savepoint if a rollback is desired
        getSQLBuilder().setSavepoint(mjdbcConnection, getSavepointId());
        
        mTmpSavepointExists = true;
      }
      catch (SQLException e)
      {
        if (Diagnostic.isOn())
        {
          Diagnostic.println
            ("DBTransactionImpl.setSavepoint failed...");
          Diagnostic.printStackTrace(e);
        }
        throw new DMLException(6, getSavepointId(), e);
      }

      // True tells saveTmpPostState that this call created the savepoint.
      return true;
    }

    return false;
  }  
  
  
  /**
   * does actual post operation for each transaction listener
   */
  void doPostTransactionListeners(TransactionEvent event,
                                  ArrayList listenersList,
                                  HashMap listenerHash,
                                  ArrayList batchStmtOwners,
                                  boolean bAllListeners,
                                  boolean postAfterPost)
  {
    // Index of the listener being posted. The catch block uses it to notify the listeners before
    // it and to tag the exception with the failing listener.
    int currentIter= 0;
    // Works on an array copy, so listeners that register during posting are not visited in this
    // call.
    TransactionPostListener[] snapshotListener = 
      (TransactionPostListener[])
       (listenersList.toArray( new TransactionPostListener[listenersList.size()]));

    // True only when this call saved the pre-post state; the rollback and the final clearing
    // depend on it.
    boolean bSavedTxnState = false;
    try
    {
      // Only a full post saves state here; nested calls find the savepoint in place and get false
      // back.
      if (bAllListeners)
      {
        bSavedTxnState = saveTmpPostState();
      }
      
      EntityCache[] caches = null;
      boolean postingBatch = false;
      try {
        if (batchStmtOwners != null)
        {
          // The owners passed in are EntityCache objects, as postChanges collects them from
          // mRowCache.
          caches = (EntityCache[])(batchStmtOwners.toArray(new EntityCache[batchStmtOwners.size()]));
          
          // Batch execution below runs only when at least one batch cache is present.
          postingBatch = caches != null && caches.length > 0;
        }
        
        // Two passes: transient post listeners first, then persistent ones.
        boolean isTransient=true;
        // POSTING LOOP
        // first post the transient listeners, then the persistent ones
        do {
          // Exceptions are collected per pass, so errors of the transient pass are thrown before
          // persistent listeners are posted.
          ArrayList batchExceptions = null;
          for (currentIter=0; currentIter<snapshotListener.length; currentIter++) {
            TransactionPostListener lt = 
              snapshotListener[currentIter];
          
            if (lt.isTransientTransactionPostListener() == isTransient) { 
              // In abort mode any exception goes straight to the catch below.
              if (mPostAll == POST_ABORT_ON_FIRST_EXCEPTION) {
                lt.postChanges(event); 
              } else {
                // collect exceptions and continue
                try {
                  // In the collecting modes only JboException is collected; any other exception
                  // still goes to the catch.
                  lt.postChanges(event); 
                } catch (JboException Ex) {
                  if (batchExceptions == null) {
                    batchExceptions = new ArrayList(5);
                  }
                  batchExceptions.add(Ex);
                  // Batch exceptions are tagged with the failing listener's handle and, when it is
                  // a Row, with the row itself.
                  if (Ex instanceof BatchDMLException) {
                    // add the ID to identify which entity caused the exception
                    ((DMLException)Ex).setEntityRowHandle(lt.getTransPostHandle());
                    if (lt instanceof Row) 
                      ((DMLException)Ex).setEntityRow((Row)lt);
                  }
                  // The pass stops once the count equals the threshold; with threshold 3 the third
                  // failure ends the pass. With 0 the count never equals it after an add, so all
                  // listeners are posted.
                  if (batchExceptions.size() == getBatchPostExceptionThreshold()) {
                    // threshold reached
                    break;
                  }
                }
              }
            }
          }   
          // The collected exceptions are thrown together once the pass ends.
          if (batchExceptions!= null) {
            // exit and throw exception when processing for post-scope finished
            throw new BatchDMLException(batchExceptions);
          }
          
          isTransient = !isTransient;
        } while (!isTransient);
        
        // batch execution flow
        if (postingBatch) {
          ArrayList batchExceptionStuff = new ArrayList(); 

          // caches are sorted in dependency order, so
          // revert order for delete stmts so we first delete children
          for (int i = caches.length-1; i >= 0; i--) {
            // Deletes run from the last cache to the first, so dependent rows are deleted before
            // the rows they depend on. Code 3 runs the delete batch.
            if (caches[i].mDeleteStatement != null) {
              ArrayList results = caches[i].doBatch(3,event);
              if (results != null) {
                batchExceptionStuff.addAll(results);
              }
            }
          }
          
          // Inserts (code 1) and then updates (code 2) run in forward dependency order, cache by
          // cache.
          for (int i = 0; i < caches.length; i++) {
            if (caches[i].mInsertStatement != null) {
              ArrayList results = caches[i].doBatch(1,event);
              if (results != null) {
                batchExceptionStuff.addAll(results);
              }
            }
            
            if (caches[i].mUpdateStatement != null) {
              ArrayList results = caches[i].doBatch(2,event);
              if (results != null) {
                batchExceptionStuff.addAll(results);
              }
            }
  
          }          
          // Failures from every batch are reported together only after all delete, insert and
          // update batches have run.
          if (batchExceptionStuff.size() > 0) {
            throw new BatchDMLException(batchExceptionStuff);
          }
          
          // REFRESH IF POSSIBLE
          for (currentIter = 0; currentIter < snapshotListener.length; currentIter++)
          {
            // After a successful batch, entities in batch-mode caches refresh their values from
            // the database.
            TransactionPostListener lt =
              snapshotListener[currentIter];
            if (lt instanceof EntityImpl) {
              if (((EntityImpl)lt).getEntityCache().mBatchMode) {
                ((EntityImpl)lt).doRefreshAfterBatch(event);            
              }
            }
          }
        }
      } catch (Throwable Ex) {
        // Any Throwable, including Errors, is turned into a RuntimeException so the caller sees a
        // single exception type.
        RuntimeException rEx;
        try
        {
          if (Ex instanceof RuntimeException) {
            rEx = (RuntimeException)Ex;
          } else {
            rEx = new JboException(Ex);
          }
          // Except in no-reset mode, entities posted before the failing index get
          // handlePostChangesError; for example, a failure at index 2 notifies indices 0 and 1.
          if (POST_ALL_NO_RESET_ON_EXCEPTION != mPostAll) {
            // notify the listeners before the failing one of the failure
            for (int i = 0 ; i < currentIter; i++) {
              TransactionPostListener lt =
                snapshotListener[i]; 
              if (lt instanceof EntityImpl) {
                ((EntityImpl)lt).handlePostChangesError();
              }          
            }
          }
        }
        finally
        {
          // The database savepoint is rolled back only if this call set it; the in-memory snapshot
          // is left for the caller to restore.
          if (bSavedTxnState) {
            rollbackToSavepoint();
          }
        }
        
        // In abort mode without batching, a DMLException not yet tied to a row gets the failing
        // listener's handle and row.
        if (postingBatch == false && 
            mPostAll == POST_ABORT_ON_FIRST_EXCEPTION) {
          // the entity row may not yet be set so we set it & rethrow the exception
          if ((rEx instanceof DMLException) &&
              ((DMLException)rEx).getEntityRow() == null) {
            ((DMLException)rEx).setEntityRowHandle(snapshotListener[currentIter].getTransPostHandle());
            if (snapshotListener[currentIter] instanceof Row) {
              ((DMLException)rEx).setEntityRow((Row)snapshotListener[currentIter]);
            }
          }
        }
        
        throw rEx;
      } finally {
        // reset batch variables to enable a new post cycle
        if (caches != null) {
          // Batch statement state is reset whether posting succeeded or failed, so the next post
          // cycle starts clean.
          for (int i = 0; i < caches.length; i++) 
          {
            caches[i].resetBatchVariables();
          }
        }
      }

      // After-post failures are collected rather than stopping the loop.
      ArrayList exceptions=new ArrayList();
        
      // execute the after-post part for each listener
      if (postAfterPost)
      {
        for (int i=0; i < snapshotListener.length; i++) 
        {
          try {
          
            TransactionPostListener lt =
              snapshotListener[i];
            // A non-entity listener is dropped after posting only if it is transient.
            boolean bExecutedAfterPost = lt.isTransientTransactionPostListener();
            if (lt instanceof EntityImpl)
            {
              // A valid entity removes itself through removeFromTransactionPostManager, so the
              // generic removal below is skipped for it; the posted flag is reset in every case.
              bExecutedAfterPost= ((EntityImpl)lt).isValid();
              if (bExecutedAfterPost)
              {
                ((EntityImpl)lt).removeFromTransactionPostManager();
                bExecutedAfterPost = false;
              }
              ((EntityImpl)lt).setPostedToDB(false);
            } else if (lt instanceof ViewObjectImpl) {
              ((ViewObjectImpl)lt).afterPost(event);            
            }
            // The listener is removed from the list and hash passed in by the caller.
            if (bExecutedAfterPost)
            {
              // clear hash and list as a complete post cycle finished
              listenerHash.remove
                (new Integer(lt.getTransPostHandle()));
              listenersList.remove(lt);
            }
          }
          catch (JboException je)
          {
            exceptions.add(je);
          }
        }
      }
      // After-post failures restore the saved state and then throw one AfterPostException with all
      // causes.
      if (exceptions.size() != 0)
      {
        restoreTmpPostState();
        throw new AfterPostException((Exception[])(exceptions.toArray(new Exception[exceptions.size()])));
      }
    }
    finally {
      // always release the savepoint here
      if (bSavedTxnState) {
        // Runs whether or not an exception was thrown, releasing the savepoint this call set.
        clearTmpPostState();
      }
    }
  }


  private void removeTransientTransactionPostListeners()
  {  
    synchronized (this)
    {
      // Walks backwards, so removing index i does not shift entries still to be visited.
      for (int i=mTransPostListeners.size() - 1; i >= 0; i--)
      {
        TransactionPostListener lt = 
          ((TransactionPostListener)mTransPostListeners.get(i));
        if (lt.isTransientTransactionPostListener())
        {
          // Entities remove themselves through removeFromTransactionPostManager; other listeners
          // are removed from the hash and the list here.
          if (lt instanceof EntityImpl)
          {
            ((EntityImpl)lt).removeFromTransactionPostManager();
          }
          else
          {
            mTransPostListenerHash.remove
              (new Integer(lt.getTransPostHandle()));
            mTransPostListeners.remove(i);
          }
        }
      }
    }
  }


  /**
   * removes all transient TransactionListeners
   */
  private void removeTransientTransactionListeners()
  {
    synchronized (this)
    {
      TransactionEvent event = new TransactionEvent(this, this);
      TransactionListener lt; 
      // Walks backwards for the same reason as above; each removed listener gets afterRemove with
      // a new event.
      for (int i=mTransListeners.size() - 1; i >= 0; i--)
      {
        lt = (TransactionListener) mTransListeners.get(i);
        if (lt.isTransientTransactionListener())
        {
          mTransListeners.remove(i);
          // Both counting paths (add and remove) keep mIsDirty in step with the transient count.
          if (mNumTransientTransListeners <= 0)
          {
            Diagnostic.ASSERT(false, "Num transient transaction listeners is about to go negative");
          } 
          if (--mNumTransientTransListeners == 0)
          {
            mIsDirty = false;
          }
          lt.afterRemove(event);
        }
      }
    }
  }



  /**
   * Creates a JDBC Statement on the transaction's connection.
   *
   * @param prefetch the row prefetch size, or -1 to keep the default
   * @return the new Statement
   * @see oracle.jbo.server.DBTransactionImpl#createPreparedStatement
   */
  public Statement createStatement(int prefetch)
  {
    int evId = 0;
    if (InstrumentedEvent.isActive)
      evId = InstrumentedEvent.startEvent(EventGroup.JDBC_CREATE_STATEMENT, 
                                          "createStatement - prefetch size: " +
                                          prefetch);

    Statement stmt = null;
    try
    {
      // Uses the main connection directly; calling this before initTransaction fails with
      // NullPointerException.
      stmt = mjdbcConnection.createStatement();
      if (JDBCInteract.mDoTrace) 
      {
        JDBCInteract.createStatement();
      }
      // -1 keeps the driver's default prefetch; any other value is passed to the SQL builder.
      if ( prefetch != -1 )
      {
        mSQLBuilder.doStatementSetRowPrefetch(stmt,prefetch);
      }
    }
    catch (SQLException e)
    {
      if (Diagnostic.isOn())
      {
        Diagnostic.println
          ("DBTransactionImpl.createStatement failed...");
        Diagnostic.printStackTrace(e);
      }
      
      // A creation failure becomes SQLStmtException; the statement is not added to any tracking
      // list.
      throw new SQLStmtException(CSMessageBundle.class, 
                                 "27124", "", e);
    }
    if (InstrumentedEvent.isActive)
      InstrumentedEvent.endEvent(evId);
    return stmt;
  }

  /**
   * Creates a JDBC CallableStatement on the transaction's connection.
   *
   * @param sqlStmt SQL code to be prepared as CallableStatement
   * @param prefetch the row prefetch size, or -1 to keep the default
   * @return the new CallableStatement
   * @see oracle.jbo.server.DBTransactionImpl#createStatement
   */
  public CallableStatement createCallableStatement(String sqlStmt,
                                                   int prefetch)
  {
    int evId = 0;
    if (InstrumentedEvent.isActive)
      evId = InstrumentedEvent.startEvent(EventGroup.JDBC_CREATE_STATEMENT, 
                                          "createCallableStatement - prefetch size: " +
                                          prefetch);

    CallableStatement stmt = null;
    try
    {
      // On failure the half-made statement is closed before the exception is wrapped, and close
      // errors are ignored.
      stmt = mjdbcConnection.prepareCall(sqlStmt);
      if (JDBCInteract.mDoTrace) 
      {
        JDBCInteract.prepareCall(sqlStmt);
      }
      if ( prefetch != -1 )
      {
        mSQLBuilder.doStatementSetRowPrefetch(stmt,prefetch);
      }
    }
    catch (SQLException e)
    {
      // try to close the statement, ignoring any further exception
      try
      {
        if (stmt != null)
        {
          stmt.close();
          if (JDBCInteract.mDoTrace) 
          {
            JDBCInteract.closeStmt(stmt);
          }
          stmt = null;
        }
      }
      catch (SQLException sqle)
      {
        ;
      }
      if (Diagnostic.isOn())
      {
        Diagnostic.println
          ("DBTransactionImpl.createCallableStatement failed...");
        Diagnostic.printStackTrace(e);
      }
      
      throw new SQLStmtException(CSMessageBundle.class, 
                                 "27123", sqlStmt, e);
    }
    if (InstrumentedEvent.isActive)
      InstrumentedEvent.endEvent(evId);
    return stmt;
  }

  /**
   * Creates a JDBC PreparedStatement on the transaction's connection.
   *
   * @param sqlStmt SQL code to be prepared as PreparedStatement
   * @param prefetch the row prefetch size
   * @return the new PreparedStatement
   * @see oracle.jbo.server.DBTransactionImpl#createStatement
   */
  public PreparedStatement createPreparedStatement(String sqlStmt,
                                                   int prefetch)
  {
    int evId = 0;
    if (InstrumentedEvent.isActive)
      evId = InstrumentedEvent.startEvent(EventGroup.JDBC_CREATE_STATEMENT, 
                                          "createPreparedStatement - prefetch size: " +
                                          prefetch);

    PreparedStatement stmt = null;
    try
    {
      stmt = mjdbcConnection.prepareStatement(sqlStmt);
      if (JDBCInteract.mDoTrace) 
      {
        JDBCInteract.prepareStatement(sqlStmt);
      }
      // Unlike the other two factory methods, prefetch is always applied here; there is no -1
      // shortcut.
      mSQLBuilder.doStatementSetRowPrefetch(stmt,prefetch);
    }
    catch (SQLException e)
    {
      // try to close the statement, ignoring any further exception
      try
      {
        if (stmt != null)
        {
          stmt.close();
          if (JDBCInteract.mDoTrace) 
          {
            JDBCInteract.closeStmt(stmt);
          }
          stmt = null;
        }
      }
      catch (SQLException sqle)
      {
        ;
      }
      if (Diagnostic.isOn())
      {
        Diagnostic.println
          ("DBTransactionImpl.createPreparedStatement failed...");
        Diagnostic.printStackTrace(e);
      }
      
      throw new SQLStmtException(CSMessageBundle.class, 
                                 "27122", sqlStmt, e);
    }
    if (InstrumentedEvent.isActive)
      InstrumentedEvent.endEvent(evId);
    return stmt;
  }

  /**
   * executes the specified SQL DML statement.
   * @param sqlStmt the specified SQL DML statement
   * @return the number of rows modified
   */
  public int executeCommand(String sqlStmt)
  {
    int evId = 0;
    if (InstrumentedEvent.isActive)
      evId = InstrumentedEvent.startEvent(EventGroup.JDBC_EXECUTE,
                                          "Raw JDBC execute: '" + sqlStmt + "'");

    // Stays -1 only if the update throws, in which case an exception is thrown instead of
    // returning.
    int cnt = -1;
    // check for invalid parameters
    if (sqlStmt == null || sqlStmt.length() == 0)
      throw new InvalidParamException(MTH_executeCommand, "command", null, "null command not allowed");

    // create a statement
    Statement stmt = createStatement(1);
    // The factory call already recorded createStatement when tracing is on; this records it a
    // second time.
    if (JDBCInteract.mDoTrace) 
    {
      JDBCInteract.createStatement();
    }
    // The statement uses the builder's default binding style before executing.
    getSQLBuilder().doStatementSetBindingStyleDefault(stmt);
    
    try
    {
      cnt = stmt.executeUpdate(sqlStmt);
      if (JDBCInteract.mDoTrace) 
      {
        JDBCInteract.executeUpdate(stmt, sqlStmt);
      }
      // The statement is closed on success as well; this method never keeps a cursor open.
      stmt.close();
      if (JDBCInteract.mDoTrace) 
      {
        JDBCInteract.closeStmt(stmt);
      }
      stmt = null;
    }
    catch (SQLException e)
    {
      // try to close the statement, ignoring any further exception
      try
      {
        if (stmt != null)
        {
          stmt.close();
          if (JDBCInteract.mDoTrace) 
          {
            JDBCInteract.closeStmt(stmt);
          }
          stmt = null;
        }
      }
      catch (SQLException sqle)
      {
        ;
      }
      if (Diagnostic.isOn())
      {
        Diagnostic.println
          ("DBTransactionImpl.executeCommand failed...");
        Diagnostic.printStackTrace(e);
      }

      throw new SQLStmtException(CSMessageBundle.class, 
                                 "27121", sqlStmt, e);
    }
    if (InstrumentedEvent.isActive)
      InstrumentedEvent.endEvent(evId);
    return cnt;
  }

  /**
   * Dumps the specified query result using the specified dump class name and columns.
   * @param sqlQuery The query to dump result for
   * @param dumpClass The name of the class used to dump the resultSet
   * @param cols the columns to be used in the dump
   * @return The result of the query as a string
   */
  public String dumpQueryResult(String sqlQuery,
                                String dumpClass,
                                String[] cols)
  {

    QueryDump dumpObject = null;
    String dumpClassUsed = dumpClass;

    // A null or empty class name selects oracle.jbo.server.QueryDumpTab.
    if (dumpClassUsed == null || dumpClassUsed.length() == 0)
    {
       dumpClassUsed = "oracle.jbo.server.QueryDumpTab";
    }

    try
    {
      dumpObject = (QueryDump)JBOClass.forName(dumpClassUsed).newInstance();
      // A non-null result from initialize is returned at once, and no query is executed.
      String ret = dumpObject.initialize(sqlQuery, cols);
      if (ret != null) return ret;
    }
    catch (Exception e)
    {
      if (Diagnostic.isOn())
      {
        Diagnostic.println
          ("DBTransactionImpl.dumpQueryResult failed...");
        Diagnostic.printStackTrace(e);
      }
      
      throw new SQLStmtException(CSMessageBundle.class, 
                                 "27120", sqlQuery, e);
    }

    ResultSet rset = null;
    // check for invalid parameters
    if (sqlQuery == null || sqlQuery.length() == 0)
      throw new InvalidParamException(MTH_dumpQueryResult, "query", null, "null query not allowed");

    // create a statement
    Statement stmt = createStatement(10);
    getSQLBuilder().doStatementSetBindingStyleDefault(stmt);

    try
    {
      rset = stmt.executeQuery(sqlQuery);
      String result = dumpObject.dumpQueryResult(rset, cols);
      rset.close();
      stmt.close();
      return result;
    }
    catch (Exception ex)
    {
      try
      {
        if (rset != null) rset.close();
        if (stmt != null) stmt.close();
      }
      catch (SQLException sqlex) {}
      if (Diagnostic.isOn())
      {
        Diagnostic.println
          ("DBTransactionImpl.dumpQueryResult failed...");
        Diagnostic.printStackTrace(ex);
      }
      
      throw new SQLStmtException(CSMessageBundle.class, 
                                 "27120", sqlQuery, ex);
    }

  }

  public int getLockingMode()
  {
    return mLockingMode;
  }


  public void setLockingMode(int mode)
  {
    // valid modes: 1 pessimistic, 2 optimistic, 3 optupdate, 0 none
    if (mode == 1 ||
        mode == 2 ||
        mode == 3 ||
        mode == 0)
    {
      // Any value other than 0 to 3 is rejected with IllegalArgumentException, and the current
      // mode is kept.
      mLockingMode = mode;
    }
    else
    {
      throw new IllegalArgumentException();
    }
  }

  public EntityCache findEntityCache(EntityDefImpl entDef)
  {
    // Caches are keyed by the definition's full name; the first request makes one from the
    // definition's collection class and initializes it with this transaction.
    String name = entDef.getFullName();
    EntityCache ec = ((EntityCache)mRowCache.get(name));
    if (ec == null)     {
      ec = (EntityCache)JBOClass.newInstance(entDef.getCollClass());
      ec.init(this, entDef);  
      mRowCache.put(name, ec);
    }
    return ec;
  }

  public EntityCache getEntityCache(EntityDefImpl entDef)
  {
    String name = entDef.getFullName();
    // Unlike findEntityCache, this returns null when no cache exists yet.
    return ((EntityCache)mRowCache.get(name));
  }

  /**
   * Clears out a specified EntityCache, or all caches if no name is given.
   * @param ecName The name of the EntityCache to be cleared
   */
  void clearECacheWithCheck(String ecName, boolean doCheck,
                            boolean storeCacheList)
  {
    // A null or empty name clears every cache, one name at a time, with the same flags.
    if (ecName == null || ecName.length() == 0)
    {
      Iterator iter = mRowCache.keySet().iterator();

      while (iter.hasNext())
      {
        String key = (String) iter.next();
        if (key != null) clearECacheWithCheck(key, doCheck, 
                                              storeCacheList);
      }
      return;
    }

    EntityCache ec =
      (EntityCache)mRowCache.get(ecName);

    // With doCheck set and unposted modified rows in the cache, the pending changes are rolled
    // back in 3.2.3-compatible mode; otherwise clearing is refused with InvalidOperException.
    if (doCheck &&
        ec != null && ec.getModifiedRows() != null &&
        ec.getModifiedRows().size() > 0)
    {
      if (MetaObjectManager.getSingleton().is323Compatible()) {
        // roll back the pending changes
        rollback();
      }
      else
      {
        throw new InvalidOperException(CSMessageBundle.class, "25303",
                                       new Object[]{ecName});
      }
    }

    if (ec != null)
    {
      // Clearing always also clears the view object caches based on the entity.
      clearEntityCacheInternal(ec, true, storeCacheList);
    }
  }

  void clearEntityCachesForResetState()
  {
    // Used when resetting state: caches are cleared without touching view objects and without
    // sending events.
    Iterator iter = mRowCache.values().iterator();
    while (iter.hasNext())
    {
      EntityCache ec = (EntityCache)iter.next();
      clearEntityCacheInternal(ec, false, false);
    }   
  }

  private void clearEntityCacheInternal(EntityCache ec, 
                                        boolean doResetVO, 
                                        boolean storeCacheList)
  {
  
    if (ec != null)
    {
      String ecName = ec.getEntityDef().getFullName();
      if (Diagnostic.isOn())
      {
        Diagnostic.println("Clearing EO cache for " + ecName);
      }
      
      // View object caches of the current application module are cleared first, then the entity
      // cache itself.
      if (doResetVO)
      {
        ApplicationModuleImpl appModule = 
          getTxnApplicationModuleImpl();

        if (appModule != null)
          appModule.doClearVOCaches(ecName, true, 
                                           storeCacheList);
      }
      ec.clearCache();
      // In a shared transaction, other sessions learn of the clear through a queued
      // EntityClearCacheEvent, unless storeCacheList is set.
      if (doResetVO && isShared() && (!storeCacheList))
      {
        sendOrQueueEventForSharedTrans
          ((HashMap)mViewClearCacheListeners,
           new EntityClearCacheEvent(this, ecName));
      }
    }        
  }

  /**
   * Clears out a specified EntityCache.
   * @param ecName The name of the EntityCache to be cleared
   */
  public void clearEntityCache(String ecName)
  {
    // The public entry always checks for pending modifications first.
    clearECacheWithCheck(ecName, true, false);
  }

  private void addDriver(String className)
  {
    if (Diagnostic.isOn())
    {
      Diagnostic.println("addDriver("+className+")");
    }
    try
    {
      Properties jdProps = System.getProperties();
      String drivers = jdProps.getProperty("jdbc.drivers");
      // Existing names are joined with a colon; for example, existing "a.B" plus new "c.D" gives
      // "a.B:c.D". A name already present is not appended again.
      drivers = (drivers == null ? "" : drivers + ":");
      if (drivers.indexOf(className) < 0)
      {
        if (Diagnostic.isOn())
        {
          Diagnostic.println
            ("*** adding JDBC driver: " + className);
        }
      
        // Failures while editing the system properties are ignored; loading the class below still
        // decides success.
        jdProps.put("jdbc.drivers", (drivers + className));
      }
    }
    catch (Exception e)
    {
      ;
    }
    try
    {
      // A class that cannot be found becomes a DMLException.
      JBOClass.forName(className);
      if (Diagnostic.isOn())
      {
        Diagnostic.println
          ("Successfully loaded JDBC driver class " + className);
      }
    }
    catch (ClassNotFoundException e)
    {
      if (Diagnostic.isOn())
      {
        Diagnostic.println
          ("DBTransactionImpl.addDriver failed...");
        Diagnostic.printStackTrace(e);
      }
      
      throw new DMLException(CSMessageBundle.class, 
                             "26060", null, e);
    }
  }

  public void addToValidationListeners(ValidationListener v)
  {
    // The map key is the listener itself, so registering the same listener again has no effect.
    mValidationListeners.put(v, v);
  }

  void removeFromValidationListeners(ValidationListener vl)
  {
    mValidationListeners.remove(vl);
  }

 /**
  * Validates all registered ValidationListeners. Listeners that are
  * valid afterwards are removed.
  * <p>
  * By default the first exception is thrown. In bundled exception mode
  * all exceptions are collected and thrown together as a TxnValException.
  * <p>This method is called by commit.
  *
  * @see oracle.jbo.server.ViewObjectImpl#validate
  * @see oracle.jbo.server.ViewObjectImpl#addToValidationListeners
  */
  public void validate()
  {
    synchronized (getSyncLock())
    {
      synchronized (this)
      {
        // for thread-safety
        // newly added ValidationListeners are not called!
        Iterator iter =
          ((HashMap)mValidationListeners.clone()).values().iterator();
        
        // Without bundled mode the first exception escapes, and later listeners stay unvalidated
        // and registered.
        if (!mDeferValidation)
        {
          while (iter.hasNext())
          {
            // do validation per ValidationListener
            ValidationListener vl = (ValidationListener)iter.next();
            vl.validate();
            if (vl.isValid())
            {
              // A listener that is valid afterwards leaves the map, which is how commitInternal's
              // validation loop gets shorter.
              removeFromValidationListeners(vl);
            }
          }
        }
        else
        {
          // Bundled mode validates every listener; only JboExceptions are collected, and they are
          // thrown together as one TxnValException.
          ArrayList exceptions = null;
          
          while (iter.hasNext())
          {
            // do validation per ValidationListener
            ValidationListener vl = (ValidationListener)iter.next();
            try
            {
              vl.validate();
              if (vl.isValid())
              {
                removeFromValidationListeners(vl);
              }
            }
            catch (JboException je)
            {
              if (exceptions == null) exceptions =  new ArrayList();
              exceptions.add(je);
            }
          }
          
          if (exceptions != null)
          {            
            throw new TxnValException(exceptions);
          }
        }
      }
    }
  }

  
  public void setValidationThreshold(int threshold)
  {
    // Values of 0 or below become 1; for example -5 gives 1.
    mValidationThreshold = (threshold>0 ? threshold :
      1);
  }


  boolean applyValidationThreshold()
  {
    return mApplyValidationThreshold;
  }


  public int getValidationThreshold()
  {
    return mValidationThreshold;
  }

  public void setPostThreshold(int threshold)
  {
    // Same clamping: 0 becomes 1.
    mPostThreshold = (threshold>0 ? threshold :
      1);
  }

  public int getPostThreshold()
  {
    return mPostThreshold;
  }    


  public int getBatchPostExceptionThreshold()
  {
    return mBatchPostThreshold;
  }
  
  public void setBatchPostExceptionThreshold(int threshold)
  {
    // 0 means no threshold
    mBatchPostThreshold = (threshold>0 ? threshold :
      0);
  }

  private boolean hasTransientTransactionPostListeners()
  {
    synchronized (this)
    {
      // Linear scan; returns true at the first transient post listener.
      for (int i=0; i < mTransPostListeners.size(); i++)
      {
        if (((TransactionPostListener)mTransPostListeners.get(i)).
             isTransientTransactionPostListener())
        {
          return true;
        }
      }
      return false;
    }
  }

  boolean hasObjectsToPost()
  {
    // Persistent post listeners alone do not count as something to post; commitInternal loops on
    // this.
    return (hasTransientTransactionPostListeners() ||
            mValidationListeners.size() > 0);
  }

  public boolean isDirty()
  {
    // Reflects registered transient transaction listeners, and is cleared by doCommit and
    // doRollback.
    return mIsDirty;
  }


 /**
  * prints the general state of EntityCaches to the specified Writer.
  *
  * @param out              Writer to write state info to
  */
  public void dumpEntityCaches(Writer out)
  {
    Iterator iter = mRowCache.values().iterator();

    // Each cache writes its own summary to the same Writer.
    while (iter.hasNext())
      ((EntityCache)(iter.next())).dump(out);
  }

  void closeStatement(PreparedStatement stmt, boolean releaseListEntry)
  {
    if (stmt == null) return;
    // A statement counts as single-use unless it is in the multi-use list, so the right list is
    // chosen before removal.
    if (releaseListEntry)
    {    
      boolean isSingleUse = isSingleUseStatement(stmt);
      removeStatement(stmt, isSingleUse);
    }
    try
    {
      stmt.close();
      if (JDBCInteract.mDoTrace) 
      {
        JDBCInteract.closeStmt(stmt);
      }
    }
    catch(SQLException e)
    {
      // if we detect an Oracle exception 72000
      // (auto commit on) we ignore the exception.

      // if we detect that, the connection is closed, 17002
      // we ignore the exception
      
      String sqlState = e.getSQLState();
      
      // For these two error codes the close failure is ignored; any other failure becomes a
      // DMLException.
      if ( SQLSTATE_72000.equals( sqlState ) ) return;
      
      int errorCode = e.getErrorCode();
      
      if (errorCode == ERRORCODE_17002)
        return;
      else
      {
        if (Diagnostic.isOn())
        {
          Diagnostic.println
            ("DBTransactionImpl.closeStatement failed...");
          Diagnostic.printStackTrace(e);
        }
      
        throw new DMLException(CSMessageBundle.class, 
                               "26064", null, e);
      }
    }
  }


  PreparedStatement createReUsePreparedStatement(String sql,
                                                 int prefetch)
  {
    PreparedStatement stmt = createPreparedStatement(sql, prefetch);
    // The number of tracked statements before this one is added.
    int msSize = mMultiUseStmts.size() + mSingleUseStmts.size();

    // check if there is a sufficient number of cursors
    // we set aside 10 cursors just in case ...
    if (msSize + 1 > mMaxCursors - 10)
    {
      if (Diagnostic.isOn())
      {
        Diagnostic.println
          ("Number of cursor available: " + (mMaxCursors - msSize));
      }
      closeFreedStatements();
      if (Diagnostic.isOn())
      {
        Diagnostic.println
          ("Number of cursor available: " + (mMaxCursors - msSize));
      }
    }

    // if open cursor number within certain boundary, make stmt re-usable
    if ((++msSize) > mMaxCursors - 10)
    {
      // more open cursors
      addStatement(stmt, true);
    }
    else
    {
      // sufficient open cursors
      addStatement(stmt, false);
    }
    
    return stmt;
  }

  boolean isSingleUseStatement(PreparedStatement stmt)
  {
    // Any statement not in the multi-use list counts as single-use, including statements never
    // tracked.
    return (!mMultiUseStmts.contains(stmt));
  }


  void removeStatement(PreparedStatement stmt, 
                       boolean isSingleUse)
  {
    // Removes only one occurrence from the chosen list.
    if (isSingleUse)
      mSingleUseStmts.remove(stmt);
    else
      mMultiUseStmts.remove(stmt);
  }

  // DESCR: used for statement management in stress situations
  void addStatement(PreparedStatement stmt,
                    boolean isSingleUse)
  {
    // Callers pick the list; only createReUsePreparedStatement calls this in the code here.
    if (isSingleUse)
      mSingleUseStmts.add(stmt);
    else
      mMultiUseStmts.add(stmt);
  }


  private void closeFreedStatements()
  {
    synchronized (this)
    {
      if (Diagnostic.isOn())
      {
        Diagnostic.println("Closing freed statements...");
      }

      // Every entity cache closes its statements, and then persistent view object listeners close
      // only their freed statements; transient listeners are skipped.
      Iterator iter = mRowCache.values().iterator();
      
      while (iter.hasNext())
      {
        ((EntityCache)iter.next()).closeStatements();
      }

      TransactionListener[] lts =
        (TransactionListener[])(mTransListeners.toArray(new TransactionListener[mTransListeners.size()]));

      for (int i=0; i < lts.length; i++)
      {
        if (lts[i].isTransientTransactionListener())
        {
        }
        else
        {
          if (lts[i] instanceof ViewObjectImpl)
          {
            ((ViewObjectImpl)lts[i]).closeFreedStatements();
          }
        }
      }
    }
  }


  private void closeStatements()
  {
    synchronized (this)
    {
      // Same walk as closeFreedStatements, but view objects close all their statements;
      // closeTransaction calls this before releasing the connection.
      Iterator iter = mRowCache.values().iterator();
      
      while (iter.hasNext())
      {
        ((EntityCache)iter.next()).closeStatements();
      }

      TransactionListener[] lts =
        (TransactionListener[])(mTransListeners.toArray(new TransactionListener[mTransListeners.size()]));

      for (int i=0; i < lts.length; i++)
      {
        if (lts[i].isTransientTransactionListener())
        {
        }
        else
        {
          if (lts[i] instanceof ViewObjectImpl)
          {
            ((ViewObjectImpl)lts[i]).closeStatements();
          }
        }
      }
    }
  }


  /**
   * Writes the maximum and the current number of used cursors and the
   * cursor usage of the entity caches of the view objects to the
   * specified Writer.<br>
   * Mainly intended for debugging usage.
   *
   * @param out              Writer to write dump info to
   */
  public void showCursorUsage(Writer out)
  {
    PrintWriter pout = new PrintWriter(out, true);
    pout.println("Number of max cursors: " + mMaxCursors);

    // The open-cursor count is the number of tracked statements, not what the database reports.
    int nCurrent = mMultiUseStmts.size() + mSingleUseStmts.size();

    pout.println("Number of open cursors: " + nCurrent);

    ViewObject[] vos =
      getTxnApplicationModuleImpl().getViewObjects();

    ArrayList vec = new ArrayList();

    // Entity definitions used by several view objects are listed once, and only those that have a
    // cache are printed.
    for (int i=0; i < vos.length; i++)
    {
      EntityDefImpl[] entDefs =
        ((ViewObjectImpl)vos[i]).getViewDef().getEntityDefs();
      for (int j=0; j < entDefs.length; j++)
      {
        // add if and only if the EntityDef
        // did not appear yet in the chain
        if (!vec.contains(entDefs[j]))
        {
          vec.add(entDefs[j]);
        }
      }  
    }

    for (int i=0; i < vec.size(); i++)
    {
      String name = ((EntityDefImpl)vec.get(i)).getFullName();
      EntityCache ec = ((EntityCache)mRowCache.get(name));
      if (ec != null)
      {
          pout.println("+++++ "+name+" +++++");
          ec.showCursorUsage(out);
      }
    }
  }



  protected void doCommit()
  {
    // Without a handler only the flags change; the database is not committed.
    if ( mTxnHandler != null )
      mTxnHandler.handleCommit(mjdbcConnection, false);
        
    mIsDirty = false;
    // ENDTRANSACTION lasts until the caller moves the state again; on a CLOSED transaction
    // transitionToState ignores it.
    transitionToState(STATE_ENDTRANSACTION);      
  }

  protected void doRollback()
  {
    // Same as doCommit, but the handler rolls back.
    if ( mTxnHandler != null )
      mTxnHandler.handleRollback(mjdbcConnection, false);
    
    mIsDirty = false;
    transitionToState(STATE_ENDTRANSACTION);      
  }

  
  public void connect( Connection conn )
  {
    // Every connect and connectToDataSource overload throws AlreadyConnectedException; connection
    // details are given only through the constructors.
    throw new AlreadyConnectedException();
  }

  public void connect( String url )
  {
    throw new AlreadyConnectedException();
  }

  public void connect( String url, Properties info )
  {
    throw new AlreadyConnectedException();
  }
  
  public void connect( String url, String user, String password )
  {
    throw new AlreadyConnectedException();
  }
  
  public void connectToDataSource( String host, String instance,
                                   String password, String port )
  {
    throw new AlreadyConnectedException();
  }

  public void connectToDataSource( String host, String instance,
                                   String password, String port,
                                   String userName,
                                   String protocol )
  {
    throw new AlreadyConnectedException();
  }

  public void connectToDataSource( DataSource ds, 
                                   boolean connectAutocommitOn ) 
  {
    throw new AlreadyConnectedException();
  }
  
  public void connectToDataSource( DataSource ds,
                                   String dbUsername,
                                   String dbPassword,
                                   boolean connectAutocommitOn ) 
  {
    throw new AlreadyConnectedException();
  }
  
  public void connectToDataSource( Hashtable jndiEnv, String dsName,
                                   String dbUsername,
                                   String dbPassword,
                                   boolean connectAutocommitOn ) 
  {
    throw new AlreadyConnectedException();
  }
  
  public void connectToDataSource( Hashtable jndiEnv, String dsName,
                                   boolean connectAutocommitOn ) 
  {
    throw new AlreadyConnectedException();
  }

  void refreshConnectionMetadata()
  {
    if (mjdbcConnection != null) {
      
      String dsID = null;
      // A DataSource is identified only by its hash code as a string.
      if (mConnectionCredentials.mDataSource != null) {
        // not very exact, but we cannot get a better unique number here
        dsID = String.valueOf(mConnectionCredentials.mDataSource.hashCode());
      }
      
      // determine the name of the connecting user
      String userName = mConnectionCredentials.mjdbcUser;
      // The user name comes from the credentials, or else from the "user" entry of the JDBC info
      // properties.
      if ((userName == null || userName.length() <= 0)
          && mConnectionCredentials.mjdbcInfo != null) {
        userName = (String) mConnectionCredentials.mjdbcInfo.get("user");
      }
      
      mjdbcConnectionMetadata = 
        new ConnectionMetadata(userName, mConnectionCredentials.mjdbcURL,  
                               dsID);
    } else {
      mjdbcConnectionMetadata = null;
    }
  }
  
  public ConnectionMetadata getConnectionMetadata()
  {
    return mjdbcConnectionMetadata;
  }
  
  public boolean isConnected()
  {
    boolean connected = false;
    // if there's no connection by default we can be sure
    // that the transaction is disconnected
    connected = mjdbcConnection != null && mIsConnected;

    // do not do additional checks if automatic connection reestablishment is 
    // switched off
    if ( connected && !("false".equals(
        getTxnApplicationModuleImpl().getSession().getEnvironment().
          get(PropertyMetadata.ENV_BC4J_CONNECT_FAILOVER.pName)))) {
      // perform additional check to be sure
      connected = getSQLBuilder().isConnectionAlive(mjdbcConnection);
      mIsConnected = connected;
    }
    return connected;
  }

  public void disconnect(boolean releasePCollConnection)
  {
    synchronized (getSyncLock())
    {
      synchronized (this)
      {
        // True means a full disconnect: open query collections are released, connection state is
        // passivated, and the persistent collection manager is force-closed before the connection.
        if (releasePCollConnection)
        {
          QueryCollection qcoll;
          // let incomplete query collections release their JDBC resources
          TransactionListener[] lts =
              (TransactionListener[])(mTransListeners.toArray(new TransactionListener[mTransListeners.size()]));

            for (int i=0; i < lts.length; i++)
            {
              if (lts[i].isTransientTransactionListener())
              {
              }
              else
              {
                if (lts[i] instanceof ViewObjectImpl)
                {
                  ViewObjectImpl vo = (ViewObjectImpl)lts[i];
                  Enumeration cachedQueryCollections = vo.getAllCachedQueryCollections();
                  while (cachedQueryCollections.hasMoreElements()) {
                    qcoll = (QueryCollection)cachedQueryCollections.nextElement();
                    // Only collections with rows fetched but not all fetched are affected;
                    // releasing them needs bit 1 of the disconnect level, for example level 1 or
                    // 3, otherwise disconnect fails with JboException.
                    if (!qcoll.isFetchComplete() && qcoll.getFetchedRowCount() > 0) {
                      String disconnectLevel = 
                        JboEnvUtil.getProperty(PropertyMetadata.ENV_DISCONNECT_LEVEL.pName,
                                               PropertyMetadata.ENV_DISCONNECT_LEVEL.pDefault);
                      // The disconnect level is read again for each collection.
                      int iLevel = (new Integer(disconnectLevel)).intValue();
                      // bit 1 allows releasing incomplete query collections
                      if ((iLevel & 1) > 0) {
                        qcoll.disconnect();
                      } else {
                        throw new JboException(CSMessageBundle.class, 
                                               "25224", null);
                      }
                    }
                  }
                }
              }
            }
                    
          ApplicationModuleImpl appModule = 
            getTxnApplicationModuleImpl();
          // Connection state is saved so that reconnect() can rebuild it with
          // activateConnectionState.
          appModule.passivateConnectionState(null);
          closePCollManager(1);
          // close the connection, too
          closeTransaction();

        }
        else
        {
          ApplicationModuleImpl appModule = getTxnApplicationModuleImpl();
          // The state is read before closeTransaction sets STATE_CLOSED.
          int state = getTransactionState();
          // The flag is worked out before closeTransaction switches the state to CLOSED.
          boolean isTxnDirty = (state == STATE_ACTIVE ||
                                state == STATE_INTRANSACTION);
          try
          {
            closeTransaction();
          } 
          finally
          {
            // The application module is told the transaction is gone even if closing failed.
            getTxnApplicationModuleImpl().txnRemoved(this);
          }

          // Bit 0x10 is always set and bit 1 is added for a transaction that was ACTIVE or
          // INTRANSACTION: 0x11 when dirty, 0x10 otherwise.
          appModule.resetState(0x10 | (isTxnDirty ? 1 : 0));
        }
      }
    }
  }

  //----------------------------------------------------------------------------
  // re-initializes connection and re-builds datamodel of AM.
  // should be called only on an AM that is
  // NOT FRESH when currently disconnected.
  //----------------------------------------------------------------------------
  public void reconnect( ) 
  {
    synchronized (getSyncLock())
    {
      synchronized (this)
      {
        // Does nothing while still connected.
        if (!mIsConnected)
        {
          // A connection object that is still present but marked disconnected is fully
          // disconnected first.
          if (mjdbcConnection != null)
          {
            // not disconnected.  do disconnect
            disconnect(true);
          } 
        
          // Only credentials that logged in successfully once may reconnect.
          if (mConnectionCredentials.mCredentialsOK == false)
          {
            throw new NotConnectedException();
          }
        
          ApplicationModuleImpl amImpl = getTxnApplicationModuleImpl();

          if ( amImpl.isLoaded() == false )
          {
            amImpl.resetState(18);
          }
              
          // The handler kind follows the JTA flag of the credentials, and a new handler is created
          // on every reconnect.
          TransactionHandler handler =  
            mConnectionCredentials.mIsJTABased ? 
            createJTATransactionHandler(amImpl) : 
            createTransactionHandler(amImpl);
          setTransactionHandler(handler);
              
          // init the transaction
          beginTransaction();
          initTransaction();
          registerSynchronization();
              
          amImpl.callAfterConnect();
              
          // re-establish datamodel
          amImpl.activateConnectionState();
        }
      }
    }
  }


  //----------------------------------------------------------------------------
  // re-initializes connection
  // but does NOT re-build datamodel of AM.
  //----------------------------------------------------------------------------
  public void reconnect( boolean forceReconnect ) 
  {
    synchronized (getSyncLock())
    {
      synchronized (this)
      {
        // With forceReconnect an open connection is also replaced.
        if (forceReconnect || mIsConnected == false)
        {

          ApplicationModuleImpl amImpl = getTxnApplicationModuleImpl();
          // The application module is reset before its connection is closed.
          amImpl.resetState(18);
          
          closeTransaction();
          
          // DataSource-based transactions reuse this object; URL-based ones get a new transaction
          // object from the factory, set up with the current handler.
          if (reinitFromDataSource(amImpl))
            return;
          DatabaseTransactionFactory txf = 
            DatabaseTransactionFactory.getFactory();
          DBTransactionImpl txn = 
              txf.create(mConnectionCredentials.mjdbcURL, 
                         mConnectionCredentials.mjdbcUser, 
                         mConnectionCredentials.mjdbcPassword, 
                         mConnectionCredentials.mjdbcInfo);
          // Otherwise a new transaction object is created from the same URL credentials and the
          // current handler.
          initTxn(amImpl, txn, getTransactionHandler());
        }
      }
    }
  }

  /**
   * Begins this closed transaction again through its stored DataSource, with a new handler of the
   * kind it had. Returns false for a transaction connected through a JDBC URL.
   */
  boolean reinitFromDataSource(ApplicationModuleImpl amImpl)
  {
    // False means the caller must rebuild from URL credentials itself.
    if (mConnectionCredentials.mDataSource == null)
      return false;
    initTxn(amImpl, this,
      mConnectionCredentials.mIsJTABased ? createJTATransactionHandler(amImpl)
                                         : createTransactionHandler(amImpl));
    return true;
  }

  public void disconnect()
  {
    // A plain disconnect keeps the persistent collection connection and resets the application
    // module.
    disconnect(false);
  }

   public TransactionHandler getTransactionHandler()
   {
     return mTxnHandler;
   }
  
   public void setTransactionHandler(TransactionHandler handler)
   {
    synchronized (getSyncLock())
    {
      synchronized (this)
      {
         
        // A null handler is rejected; setting the same handler again does nothing.
        if ( handler == null )
        {
          throw new IllegalArgumentException();
        }
        
        if ( handler != mTxnHandler )
        {
             mTxnHandler = handler;
          // A new JTA handler gets this transaction registered for synchronization.
          registerSynchronization();
        }
      }
    }
  }

  Object getCurrentSessionContext()
  {
    return SessionImpl.getCurrentSessionContext();
  }

  final boolean isShared()
  {
    return mIsShared;
  }

  final void addPendingEvent(Object sessionContext, EventObject eObj)
  {
    // Shared transactions only; the session context must already be registered by
    // setTxnApplicationModuleImpl, or the map lookup gives null.
    if (mIsShared)
    {
      synchronized(this)
      {
        ((SessionTransInfo)((HashMap)mCallback).get(sessionContext)).
          addPendingEvent(eObj);
      }
    }
    else
    {
      Diagnostic.ASSERT(false, "addPendingEvents called on a non-shared transaction");
    }
  }

  final synchronized void processPendingEvents()
  {
    if (mIsShared)
    {
      synchronized (this)
      {
        // A dispatch that triggers another processing request returns at once, instead of draining
        // the same queue again.
        if (!mIsProcPendingEvents)
        {
          mIsProcPendingEvents = true;
          try
          {
            Object sessionContext = getCurrentSessionContext();
            ((SessionTransInfo)((HashMap)mCallback).get(sessionContext)).
              processPendingEvents();
          }
          finally
          {
            mIsProcPendingEvents = false;
          }
        }
      }
    }
    else
    {
      Diagnostic.ASSERT(false, "processPendingEvents called on a non-shared transaction");
    }
  }

  void setTxnApplicationModuleImpl(ApplicationModuleImpl appModule)
  {
    // Null detaches: a non-shared transaction forgets its module, while a shared one removes only
    // the current session's entry.
    if (appModule == null)
    {
      if (!isShared())
      {
        mCallback = null;
      }
      else
      {
        synchronized(this)
        {
          HashMap sessionMap = (HashMap)mCallback;
          if ( sessionMap != null )
            sessionMap.remove(getCurrentSessionContext());
        }
      }
    }
    else
    {
      mIsShared = appModule.isTransactionShared();
      if (!mIsShared)
      {
        // Properties are processed again only when a different module attaches, and the persistent
        // collection manager takes the new module's name.
        if (appModule != mCallback)
        {
          mCallback = appModule;
      
          processProperties();
          if (mPCollMgr != null)
          {
            mPCollMgr.setName(appModule.getName());
          }
        }
      }
      else
      {
        boolean firstTime = false;
        synchronized (this)
        {
          if (mCallback == null)
          {
            mCallback = new HashMap(4);
            firstTime = true;
          }

          HashMap sessionMap = (HashMap)mCallback;
          Object sessCntxt = getCurrentSessionContext();
          // Each session context gets one SessionTransInfo; later calls from the same session keep
          // the first module.
          if (sessionMap.get(sessCntxt) == null)
          {
            sessionMap.put(sessCntxt, new SessionTransInfo(sessCntxt, appModule));
          }
          // In shared mode the properties are processed only when the first session attaches.
          if (firstTime) processProperties();
        }
      }
    }
  }

  protected ApplicationModuleImpl getTxnApplicationModuleImpl()
  {
    if (!isShared())
    {
      // When not shared, mCallback is the module itself, or null when detached.
      return (ApplicationModuleImpl)mCallback;
    }
    else
    {
      synchronized(this)
      {
        if (mCallback == null)
        {
          return null;
        }

        // In shared mode the current session must have attached first, or the lookup gives null.
        return ((SessionTransInfo)
          ((HashMap)mCallback).get(getCurrentSessionContext())).
          getTxnApplicationModuleImpl();
      }
    }
  }


  /**
   * @return the current application module that is used by the transaction.
   * Use this to get the root application module in nested hierarchies.
   */
  public ApplicationModule getRootApplicationModule()
  {
    // Same object as getTxnApplicationModuleImpl; in a shared transaction it is the current
    // session's module.
    return (ApplicationModule)getTxnApplicationModuleImpl();
  }

  public EntityImpl createEntityInstance(EntityDefImpl def, AttributeList nameValuePairs)
  {
    return def.createInstance(this, nameValuePairs);
  }

  public EntityImpl createEntityInstance(String entityName, AttributeList nameValuePairs)
  {
    // The definition is found by name; creation and lookup are then done by the definition for
    // this transaction.
    EntityDefImpl def = EntityDefImpl.findDefObject(entityName);
    return def.createInstance(this, nameValuePairs);
  }

  public EntityImpl findByPrimaryKey(EntityDefImpl def, Key key)
  {
    return def.findByPrimaryKey(this, key);
  }

  public EntityImpl findByPrimaryKey(String entityName, Key key)
  {
    EntityDefImpl def = EntityDefImpl.findDefObject(entityName);
    return def.findByPrimaryKey(this, key);
  }

  public ApplicationModule createApplicationModule(String name, String amDefName)
  {
    // Null or blank names are rejected. The name is stored with a "TXN_" prefix, so "Orders"
    // becomes "TXN_Orders", and findApplicationModule adds the same prefix.
    if (name == null || name.trim().length() == 0)
    {
      throw new InvalidObjNameException(101, name);
    }

    return getTxnApplicationModuleImpl().
      createApplicationModule(new StringBuffer("TXN_").append(name).toString(), amDefName);
  }

  public ApplicationModule findApplicationModule(String name)
  {
    if (name == null || name.trim().length() == 0)
    {
      throw new InvalidObjNameException(101, name);
    }

    return getTxnApplicationModuleImpl().
      findApplicationModule(new StringBuffer("TXN_").append(name).toString());
  }

  public ViewObject createViewObject(String voName)
  {
    // Passes null as the view object name.
    return getTxnApplicationModuleImpl().createViewObject(null, voName);
  }

  public ViewObject createViewObjectFromQueryClauses(String voName,
                                                     String fromClause,
                                                     String whereClause,
                                                     String orderbyClause,
                                                     String accessMode)
  {
    // An empty string goes in as the first argument.
    return getTxnApplicationModuleImpl().
      createViewObjectFromQueryClauses("",voName, fromClause, whereClause, 
                                       orderbyClause, accessMode);
  }

  public ViewObject createViewObjectFromQueryStmt(String query)
  {
    return getTxnApplicationModuleImpl().
      createViewObjectFromQueryStmt("", query);
    
  }

 /**
  * Creates an ApplicationModule.
  *
  * @param amdefname name of the ApplicationModule definition
  * @return the new ApplicationModule
  */

  public ApplicationModule createApplicationModule(String amdefname)
  {
    int evId = 0;
    if (InstrumentedEvent.isActive)
      evId = InstrumentedEvent.startEvent(EventGroup.BC4J_CREATE_AM, 
                                          "Create Application Module '"+
                                          amdefname +
                                          "'");

    // Passes null as the instance name; the module is created under the transaction's root module.
    ApplicationModule mod = 
      getTxnApplicationModuleImpl().createApplicationModule(null, amdefname);
    if (InstrumentedEvent.isActive)
      InstrumentedEvent.endEvent(evId);
    return mod;
  }

  public ViewLink createViewLink(String name, ViewObject sourceViewObject,
                               ViewObject destViewObject)
     {
       return getTxnApplicationModuleImpl().createViewLink(null, name,
                                                           sourceViewObject,
                                                           destViewObject);
     }
  public ViewLink createViewLinkFromEntityAssocName(String name,
                                                       ViewObject master,
                                                       ViewObject detail)
    {
    
  return getTxnApplicationModuleImpl().
    createViewLinkFromEntityAssocName(null,
                                      name,
                                      master,
                                      detail);
  }

  public ViewLink createViewLinkBetweenViewObjects(String name,
                                      ViewObject master,
                                      AttributeDef[] mdef,
                                      ViewObject detail,
                                      AttributeDef[] ddef,
                                      String operator)
    {
      return getTxnApplicationModuleImpl().
        createViewLinkBetweenViewObjects(null, name, master, mdef, detail, ddef, operator);
     
    }

  
  public void addWarning(JboWarning warning)
  {
    getTxnApplicationModuleImpl().addWarning(warning);
  }

  public Session getSession()
  {
    // Requires an attached application module.
    return getTxnApplicationModuleImpl().getSession();
  }

  
  protected Connection getJdbcConnection() 
  {
    return mjdbcConnection;
  }

  public Object createRef(String oraTypeName, byte[] data)
  { 
    Object ref = null;
    try
    {
      // The REF is built on the main connection, and any failure, including a missing connection,
      // becomes a DataCreationException.
      ref = new REF( new StructDescriptor(oraTypeName,mjdbcConnection), mjdbcConnection, data);
    }
    catch (Exception e)
    {
      throw new DataCreationException(REF.class.getName(), e);
    }
    return ref;
  }

  private void registerSynchronization()
  {
    // Only JTA handlers take part in synchronization; other handlers are left alone.
    if (mTxnHandler instanceof JTATransactionHandler)
    {
      ((JTATransactionHandler)mTxnHandler).
        registerSynchronization(this);
    }
  }

  private String getSavepointId()
  {
    // One fixed name for every savepoint call; mTmpSavepointExists decides whether it currently
    // exists.
    return "BO_SP";
  }

  private Object addListenerInternal(Object listenerObj, Object listenerArg)
  {
    if (listenerObj == null)
    {
      // The container is created on first use: an ArrayList when not shared, a HashMap of
      // per-session lists when shared.
      listenerObj = (!isShared() ?
        new ArrayList(4) : 
        new HashMap(4)); 
    }

    ArrayList listeners;

    if (!isShared())
    {
      listeners = (ArrayList)listenerObj;
    }
    else
    {
      Object context = getCurrentSessionContext();
      listeners = (ArrayList)((HashMap)listenerObj).get(context);

      if (listeners == null)
      {
        listeners = new ArrayList(4);
        ((HashMap)listenerObj).put(context, listeners);
      }
    }

    // Duplicates are ignored; the container is returned because the caller stores it back into its
    // field.
    if (!listeners.contains(listenerArg))
    {
      listeners.add(listenerArg);
    }
    return listenerObj;
  }

  private Object removeListenerInternal(Object listenerObj, Object listenerArg)
  {
    if (listenerObj == null)
    {
      return null;
    }
  
    ArrayList listeners;
    Object sessionContext = null;

    if (!isShared())
    {
      listeners = (ArrayList)listenerObj;
    }
    else
    {
      sessionContext = getCurrentSessionContext();
      listeners = (ArrayList)((HashMap)listenerObj).get(sessionContext);
    }

    if (listeners != null && listeners.contains(listenerArg)) 
    {
      listeners.remove(listenerArg);
  
      // An empty list shrinks the container: it becomes null when not shared, and when shared the
      // session entry goes and the map becomes null once empty.
      if (listeners.size() == 0)
      {
        if (!isShared())
        {
          listenerObj = null; 
        }
        else
        {
          ((HashMap)listenerObj).remove(sessionContext);
          if (((HashMap)listenerObj).isEmpty())
            listenerObj = null;
        }
      }
    }
    return listenerObj;
  }

  public void addTransactionStateListener(TransactionStateListener transStateLst)
  {
    synchronized (getSyncLock())
    {
      synchronized (this)
      {
        // The field is reassigned because the container may be newly created.
        mTxnStateListeners = 
          addListenerInternal(mTxnStateListeners, transStateLst);
      }
    }
  }

  public void removeTransactionStateListener(TransactionStateListener transStateLst)
  {
    synchronized (getSyncLock())
    {
      synchronized (this)
      {
        // The field is reassigned because removal may reduce the container to null.
        mTxnStateListeners = 
          removeListenerInternal(mTxnStateListeners, transStateLst);
      }
    }
  }

  public void addViewClearCacheListener(ViewClearCacheListener vClrLst)
  {
    synchronized (getSyncLock())
    {
      synchronized (this)
      {
        mViewClearCacheListeners = 
          addListenerInternal(mViewClearCacheListeners, vClrLst);
      }
    }
  }

  public void removeViewClearCacheListener(ViewClearCacheListener vClrLst)
  {
    synchronized (getSyncLock())
    {
      synchronized (this)
      {
        mViewClearCacheListeners = 
          removeListenerInternal(mViewClearCacheListeners, vClrLst);
      }
    }
  }


  void sendEvent(ArrayList listeners, EventObject eObj)
  {
    // Event type 1 goes to doneCommit and any other type to doneRollback; event classes other than
    // these two are ignored.
    if (eObj instanceof TransactionStateEvent)
    {
      TransactionStateEvent txnEvent = (TransactionStateEvent)eObj;
      // event type 1 is commit
      if (txnEvent.getEventType() == 1)
      {
        for (int i = 0; i < listeners.size(); i++)
        {
          ((TransactionStateListener)listeners.get(i)).doneCommit(txnEvent);
        }
      }
      else
      {
        for (int i = 0; i < listeners.size(); i++)
        {
          ((TransactionStateListener)listeners.get(i)).doneRollback(txnEvent);
        }
      }
    }
    else if (eObj instanceof ViewClearCacheEvent)
    {
      ViewClearCacheEvent vClrEvent = (ViewClearCacheEvent)eObj;
      for (int i = 0; i < listeners.size(); i++)
      {
        ((ViewClearCacheListener)listeners.get(i)).cacheCleared(vClrEvent);
      }
    }
  }

  void sendEventForSharedTrans(HashMap eArray, Object sessionContext, EventObject eObj)
  {
    // Delivers to the given session's list only.
    ArrayList listeners = (ArrayList)eArray.get(sessionContext);
    sendEvent(listeners, eObj);
  }

  // sends the event to the current session and queues it for the others
  void sendOrQueueEventForSharedTrans(HashMap eArray, EventObject eObj)
  {
    Iterator iter = eArray.keySet().iterator();
    // Session contexts are compared by identity: the current session is notified at once, every
    // other session gets the event queued.
    Object currentSessionContext = getCurrentSessionContext();
    while (iter.hasNext())
    {
      Object sessionContext = iter.next();
      if (sessionContext == currentSessionContext)
      {
        sendEventForSharedTrans(eArray, sessionContext, eObj);
      }
      else
      {
        // queue the event for the other session
        addPendingEvent(sessionContext, eObj);
      }
    }
  }

  
  void fireTransactionStateEvent(int eventType, boolean clearCache)
  {    
    synchronized(this)
    {
      // On a cache clear, other sessions are told through a queued EntityClearCacheEvent, and then
      // the current session's view listeners get a ViewClearCacheEvent.
      if (clearCache)
      {
        // send clearCache Event to all entitycaches
        if (isShared() && mViewClearCacheListeners != null)
        {
          sendOrQueueEventForSharedTrans((HashMap)mViewClearCacheListeners, 
                                         new EntityClearCacheEvent(this, null));
        }

        fireViewClearCacheEvent(null);
      }

      // The state event is sent after any clear-cache events, so listeners see cleared caches when
      // doneCommit or doneRollback runs.
      if (mTxnStateListeners != null)
      {
        EventObject myEvent = new TransactionStateEvent(this, eventType, clearCache);
        if (!isShared())
        {
          sendEvent((ArrayList)mTxnStateListeners, myEvent);
        }
        else
        {
          sendOrQueueEventForSharedTrans((HashMap)mTxnStateListeners, myEvent);
        }
      }
    }
  }

  void fireViewClearCacheEvent(ViewObject[] cleared)
  {    
    synchronized(this)
    {
      if (mViewClearCacheListeners != null)
      {
        ViewClearCacheEvent myEvent = new ViewClearCacheEvent(this, cleared);
        if (!isShared())
        {
          sendEvent((ArrayList)mViewClearCacheListeners, myEvent);
        }
        else
        {
          // Only the current session is notified; other sessions learn of clears through the
          // queued entity events.
          Object sessionContext = getCurrentSessionContext();
          sendEventForSharedTrans((HashMap)mViewClearCacheListeners, sessionContext, myEvent);
        }
      }
    }
  }

  private void closeLockStatements()
  {
    // Each entity cache closes its lock statement; commit and rollback call this.
    Iterator iter = mRowCache.values().iterator();

    while (iter.hasNext())
    {
      ((EntityCache)iter.next()).closeLockStatement();
    }
  }

  public Timestamp getCurrentDbTime()
  {
    long jvmTime = System.currentTimeMillis();
    // compute the delta to the database time only once
    if (!mInitDbTime)
    {
      // The database is asked only once. For example, database 1,000,500 ms and JVM 1,000,000 ms
      // give a delta of 500, and a later JVM time of 2,000,000 yields 2,000,500.
      Timestamp dbTime = mSQLBuilder.getCurrentDbTime(mjdbcConnection);
      // If the builder returns null the delta stays 0, and because mInitDbTime is still set, the
      // database is not asked again.
      if (dbTime != null)
      {
        mDbTimeDelta = dbTime.getTime() - jvmTime;
      }
      if (Diagnostic.isOn())
      {
        if (dbTime != null)
        {
          Diagnostic.println("Db Time is: " + dbTime.toString() + 
            ", " + dbTime.getTime());
        }
        Diagnostic.println("JVM Time is: " + new Timestamp(jvmTime) + ", " + jvmTime);
        Diagnostic.println("DbTime delta: " + mDbTimeDelta);
      }
      mInitDbTime = true;
    }
    return new Timestamp(jvmTime + mDbTimeDelta);
  }

  public void setTrackNewAndModifiedRowsOnly(boolean flag)
  {
    // Only stored here; other classes read it through isTrackNewAndModifiedRowsOnly.
    mTrackNewAndModified = flag;
  }
  
  public boolean isTrackNewAndModifiedRowsOnly()
  {
    return mTrackNewAndModified;
  }

    /**
    * Sets how exceptions during posting are handled.
    *
    * @param value - exception handling requested behaviour, possible values
    *       are <br>
    *       {@link #POST_ABORT_ON_FIRST_EXCEPTION} - default;
    *       posting stops at the first exception.<br>
    *       {@link #POST_ALL_RESET_ON_EXCEPTION} - all listeners are posted
    *       and the exceptions collected; on failure the posted state is
    *       rolled back.<br>
    *       {@link #POST_ALL_NO_RESET_ON_EXCEPTION} - all listeners are posted
    *       and the exceptions collected; no savepoint is set and posted
    *       entities are not reset.<br>
    */
  public final void setPostChangesFlag(int value)
  {
    mPostAll = value;
  }

  /**
    * Gets postChanges handling exception behavior.
    * See {@link #setPostChangesFlag}.
    *
    * @see #setPostChangesFlag 
    */
  public final int getPostChangesFlag()
  {
    return mPostAll;
  }

  protected void checkConnected()
    throws NotConnectedException
  {
    // Checks only that a connection object exists, not that it is still alive.
    if (mjdbcConnection == null)
      throw new NotConnectedException();
  }

  static TransactionHandler createTransactionHandler(ApplicationModuleImpl appModule)
  {
    // Both factories need the session to be a SessionImpl, since the cast fails otherwise.
    return ((SessionImpl)appModule.getSession()).getTransactionHandlerFactory().createTransactionHandler();
  }

  static JTATransactionHandler createJTATransactionHandler(ApplicationModuleImpl appModule)
  {
    return ((SessionImpl)appModule.getSession()).getTransactionHandlerFactory().createJTATransactionHandler();
  }

  // init transaction
  static void initTxn(ApplicationModuleImpl amImpl,
                                   DBTransactionImpl txn,
                                   TransactionHandler txnHandler)
  {
    // An application module that is not loaded is reset first, with the same flags as reconnect
    // uses.
    if (!amImpl.isLoaded())
    {
      amImpl.resetState(18);
    }

    txn.setTxnApplicationModuleImpl(amImpl);
      
    // With a null handler, transitionToState creates one from the credentials when the state first
    // moves.
    if (txnHandler != null) txn.setTransactionHandler(txnHandler);
      
    // init the transaction.  note the proper txn handler type will be created automatically
    txn.beginTransaction();
      
    // The module is told about the transaction only after it has begun and its connection is open.
    txn.initTransaction();
    amImpl.txnCreated(txn);
      
  }

  void beginTransaction()
  {
    // The persistent collection manager is created or reopened only when starting from CLOSED.
    if (getTransactionState() == STATE_CLOSED)
    {
      initPCollManager();
    }
    // Without optimistic locking the transaction begins at once; optimistic locking waits in
    // ACTIVE until a post or savepoint moves it on.
    if (!isLockOptimistic())
    {
      // if no-opt locking, all transaction have similar behavior
      // and do not realize a transient state
      transitionToState(STATE_INTRANSACTION);
    }
    else
    {
      transitionToState(STATE_ACTIVE);
    }
  }

  public boolean isConnected(boolean bCheck) {
    // With bCheck true the liveness check runs; otherwise the cached flag is returned.
    if (bCheck) {
      return isConnected();
    } else {
      return mIsConnected;
    }
  }

  void setJdbcConnection(Connection conn) {
    mjdbcConnection = conn;
    // The connected flag simply follows whether the connection is null.
    mIsConnected = (conn != null);
  }

  void transitionToState(int tState) {
    // Nothing happens for a move to the current state, or from CLOSED to ENDTRANSACTION, so a
    // rollback during close leaves the state CLOSED.
    if (mTransactionState != tState && 
        (mTransactionState != STATE_CLOSED || tState != STATE_ENDTRANSACTION)) 
    {
      if ((tState == STATE_INTRANSACTION || tState == STATE_ACTIVE))
      {
        // the txn handler is created lazily here instead of at
        // constructor time
        if (getTransactionHandler() == null)
        {
          // The handler is created on the first move to ACTIVE or INTRANSACTION, with JTA or not
          // following the credentials.
          ApplicationModuleImpl appModule = getTxnApplicationModuleImpl();
          TransactionHandler txnHandler =  
            mConnectionCredentials.mIsJTABased ? 
            createJTATransactionHandler(appModule) : 
            createTransactionHandler(appModule);        
          setTransactionHandler(txnHandler);
        }

        // Only INTRANSACTION begins a handler transaction; for example, an optimistic commit goes
        // to ACTIVE, and the next post moves to INTRANSACTION and calls begin.
        if (tState == STATE_INTRANSACTION) {
          getTransactionHandler().begin();          
        }
      }

      setTransactionState(tState);
    }
  }

  void setTransactionState(int tState) {
    mTransactionState = tState;
  }

  protected int getTransactionState() {
    return mTransactionState;
  }

  void beginActivation() {
    // These four hooks forward to the handler when there is one, and do nothing otherwise.
    if (mTxnHandler != null) mTxnHandler.beginActivation();
  }
  void endActivation() {
    if (mTxnHandler != null) mTxnHandler.endActivation();
  }
  void beginPassivation() {
    if (mTxnHandler != null) mTxnHandler.beginPassivation();
  }
  void endPassivation() {
    if (mTxnHandler != null) mTxnHandler.endPassivation();
  }

}
