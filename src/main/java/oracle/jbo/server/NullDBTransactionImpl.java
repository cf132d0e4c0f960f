/*
 * Stands in for a database transaction while the application module has no connection. Nearly
 * every transaction, statement, entity, listener and setting operation throws
 * NotConnectedException, and both isConnected forms return false. The connect, reconnect and
 * connectToDataSource methods do real work. Each builds a transaction handler for the owning
 * module mCallback and a DBTransactionImpl from DatabaseTransactionFactory, then passes both with
 * the module to DBTransactionImpl.initTxn. The module comes from setTxnApplicationModuleImpl, and
 * the two reconnect methods replay whatever mConnectionCredentials holds.
 */
package oracle.jbo.server;

import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import oracle.jbo.ApplicationModule;
import oracle.jbo.AttributeDef;
import oracle.jbo.AttributeList;
import oracle.jbo.CSMessageBundle;
import oracle.jbo.ConnectionMetadata;
import oracle.jbo.JboException;
import oracle.jbo.JboWarning;
import oracle.jbo.Key;
import oracle.jbo.NotConnectedException;
import oracle.jbo.Session;
import oracle.jbo.TransactionStateListener;
import oracle.jbo.ViewClearCacheListener;
import oracle.jbo.ViewLink;
import oracle.jbo.ViewObject;
import oracle.jbo.common.StringManager;

/**
 * Its only state is the owning module and the stored credentials, and neither changes once a
 * connect method has run.
 */
public class NullDBTransactionImpl implements DBTransaction
{

  /**
   * Closing, like the other operations here that need a live transaction, has nothing to act on,
   * so the caller gets NotConnectedException rather than a silent no-op.
   */
  public void closeTransaction()
  {
    throw new NotConnectedException();
  }




  public void commit()
  {
    throw new NotConnectedException();
  }

  public int commitAndSaveChangeSet ()
  {
    throw new NotConnectedException();
  }
  
  public void applyChangeSet (int changeSetId)
  {
    throw new NotConnectedException();
  }

  public void removeChangeSet (int changeSetId)
  {
    throw new NotConnectedException();
  }
  
  public void rollback()
  {
    throw new NotConnectedException();
  }

  public void postChanges()
  {
    throw new NotConnectedException();
  }

  public boolean isDirty()
  {
    throw new NotConnectedException();
  }

  public void setPostThreshold(int i)
  {
    throw new NotConnectedException();
  }

  public int getPostThreshold()
  {
    throw new NotConnectedException();
  }

  public void setValidationThreshold(int i)
  {
    throw new NotConnectedException();
  }

  public int getValidationThreshold()
  {
    throw new NotConnectedException();
  }

  public void addTransactionListener(TransactionListener transactionListener)
  {
    throw new NotConnectedException();
  }

  public void addTransactionListenerNoCheck(TransactionListener transactionListener)
  {
    throw new NotConnectedException();
  }

  public void removeTransactionListener(TransactionListener transactionListener)
  {
    throw new NotConnectedException();
  }

  public void addTransactionPostListener(TransactionPostListener transactionPostListener)
  {
    throw new NotConnectedException();
  }

  public void addTransactionPostListenerNoCheck(TransactionPostListener transactionPostListener)
  {
    throw new NotConnectedException();
  }

  public void removeTransactionPostListener(TransactionPostListener transactionPostListener)
  {
    throw new NotConnectedException();
  }

  public java.sql.Statement createStatement(int i)
  {
    throw new NotConnectedException();
  }

  public java.sql.CallableStatement createCallableStatement(String string,int i)
  {
    throw new NotConnectedException();
  }

  public java.sql.PreparedStatement createPreparedStatement(String string,int i)
  {
    throw new NotConnectedException();
  }

  public int executeCommand(String string)
  {
    throw new NotConnectedException();
  }

  public String dumpQueryResult(String string1,String string2,String[] string3)
  {
    throw new NotConnectedException();
  }

  public void validate()
  {
    throw new NotConnectedException();
  }

  public void addToValidationListeners(ValidationListener validationListener)
  {
    throw new NotConnectedException();
  }

  /**
   * Creates the handler first, then wraps the given JDBC connection in a new DBTransactionImpl and
   * wires both to the module. The module is the one set by setTxnApplicationModuleImpl, or null if
   * that was never called.
   */
  public void connect(java.sql.Connection connection)
  {
    TransactionHandler txnHandler = createTransactionHandler(mCallback);
    DBTransactionImpl trax = DatabaseTransactionFactory.getFactory().create(connection);
    initTxn(mCallback, trax, txnHandler);
  }

  /**
   * Same sequence as the other connect overloads; only the factory call differs, here taking a
   * single connect string.
   */
  public void connect(String string)
  {
    TransactionHandler txnHandler = createTransactionHandler(mCallback);
    DBTransactionImpl trax = DatabaseTransactionFactory.getFactory().create(string);
    initTxn(mCallback, trax, txnHandler);
  }

  public void connect(String string,java.util.Properties properties)
  {
    TransactionHandler txnHandler = createTransactionHandler(mCallback);
    DBTransactionImpl trax = DatabaseTransactionFactory.getFactory().create(string, properties);
    initTxn(mCallback, trax, txnHandler);
  }

  /**
   * The three strings go to the factory in the order received.
   */
  public void connect(String string1,String string2,String string3)
  {
    TransactionHandler txnHandler = createTransactionHandler(mCallback);
    DBTransactionImpl trax = DatabaseTransactionFactory.getFactory().create(string1, string2, string3);
    initTxn(mCallback, trax, txnHandler);
  }

  public void disconnect()
  {
    throw new NotConnectedException();
  }

  /**
   * Always false, whatever state the credentials are in.
   */
  public boolean isConnected()
  {
    return false;
  }

  /**
   * The isJTA argument is not read; reconnection goes through a stored data source as in
   * reconnect(), otherwise through the stored JDBC URL, user, password and info.
   */
  public void reconnect(boolean isJTA)
  {

    // Reconnection is only possible once the stored credentials have been marked valid; otherwise
    // it fails as a disconnected call would.
    if ( mConnectionCredentials.mCredentialsOK )
    {
        // The module's state is reset before either path. The no-argument reconnect does not do
        // this itself, so reaching it through here adds the reset.
        mCallback.resetState(true);
        if (mConnectionCredentials.mDataSource != null)
        {
            // The return keeps the URL path below from building a second transaction once the data
            // source path has connected.
            reconnect();
            return;
        }
        
        // This path always uses a plain handler, never a JTA one, because the stored JTA flag is
        // only read on the data source path.
        TransactionHandler txnHandler = createTransactionHandler(mCallback);
        DBTransactionImpl txn = DatabaseTransactionFactory.getFactory().create(mConnectionCredentials.mjdbcURL,
                                                              mConnectionCredentials.mjdbcUser,
                                                              mConnectionCredentials.mjdbcPassword,
                                                              mConnectionCredentials.mjdbcInfo);
        initTxn(mCallback, txn, txnHandler);
    }
    else
    {
        throw new NotConnectedException();
    }
  }

  public void setLockingMode(int i)
  {
    throw new NotConnectedException();
  }

  public int getLockingMode()
  {
    throw new NotConnectedException();
  }

  public boolean isLockOptimistic()
  {
    throw new NotConnectedException();
  }

  public TransactionHandler getTransactionHandler()
  {
    throw new NotConnectedException();
  }

  public void setTransactionHandler(TransactionHandler transactionHandler)
  {
    throw new NotConnectedException();
  }

  /**
   * These static helpers let every connect path share the same handler creation and wiring in
   * DBTransactionImpl.
   */
  static void initTxn(ApplicationModuleImpl mCallback,
        DBTransactionImpl trax, TransactionHandler txnHandler)
  {
    DBTransactionImpl.initTxn(mCallback, trax, txnHandler );
  }

  static TransactionHandler createTransactionHandler(ApplicationModuleImpl mCallback)
  {
    return (DBTransactionImpl.createTransactionHandler(mCallback));
  }

  /**
   * Used only when connectToDataSource is told the data source is JTA based.
   */
  static JTATransactionHandler createJTATransactionHandler(ApplicationModuleImpl mCallback)
  {
    return(DBTransactionImpl.createJTATransactionHandler(mCallback));
  }

  public EntityImpl createEntityInstance(EntityDefImpl entityDefImpl,AttributeList attributeList)
  {
    throw new NotConnectedException();
  }

  public EntityImpl createEntityInstance(String string,AttributeList attributeList)
  {
    throw new NotConnectedException();
  }

  public EntityImpl findByPrimaryKey(EntityDefImpl entityDefImpl,Key key)
  {
    throw new NotConnectedException();
  }

  public EntityImpl findByPrimaryKey(String string,Key key)
  {
    throw new NotConnectedException();
  }

  public ApplicationModule createApplicationModule(String string1,String string2)
  {
    throw new NotConnectedException();
  }

  public ApplicationModule findApplicationModule(String string)
  {
    throw new NotConnectedException();
  }

  public ViewObject createViewObject(String string)
  {
    throw new NotConnectedException();
  }

  public ViewObject createViewObjectFromQueryClauses(String string1,String string2,String string3,String string4, String string5)
  {
    throw new NotConnectedException();
  }

  public ViewObject createViewObjectFromQueryStmt(String string)
  {
    throw new NotConnectedException();
  }

  public ApplicationModule createApplicationModule(String string)
  {
    throw new NotConnectedException();
  }

  public ViewLink createViewLink(String string,ViewObject viewObject1,ViewObject viewObject2)
  {
    throw new NotConnectedException();
  }

  public ViewLink createViewLinkFromEntityAssocName(String string,ViewObject viewObject1,ViewObject viewObject2)
  {
    throw new NotConnectedException();
  }

  public ViewLink createViewLinkBetweenViewObjects(String string, ViewObject masterViewObject, AttributeDef[] masterAttrArray, ViewObject detailViewObject, AttributeDef[] detailAttrArray, String usageName)
  {
    throw new NotConnectedException();
  }

  public void addWarning(JboWarning jboWarning)
  {
    throw new NotConnectedException();
  }

  public Session getSession()
  {
    throw new NotConnectedException();
  }


  public SQLBuilder getSQLBuilder()
  {
    throw new NotConnectedException();
  }

  public ConnectionMetadata getConnectionMetadata()
  {
    throw new NotConnectedException();
  }

  public boolean isClearCacheOnCommit()
  {
    throw new NotConnectedException();
  }

  public void setClearCacheOnCommit(boolean b)
  {
    throw new NotConnectedException();
  }

  public boolean isClearCacheOnRollback()
  {
    throw new NotConnectedException();
  }

  public void setClearCacheOnRollback(boolean b)
  {
    throw new NotConnectedException();
  }

  public Object createRef(String string, byte[] bytes)
  {
    throw new NotConnectedException();
  }

  public void clearEntityCache(String string)
  {
    throw new NotConnectedException();
  }

  /**
   * A stored data source takes precedence over the JDBC URL, and the stored JTA flag chooses its
   * transaction handler.
   */
  public void reconnect()
  {
    // Unlike reconnect(boolean), this method does not reset the module's state before
    // reconnecting.
    if ( mConnectionCredentials.mCredentialsOK )
    {

        // These stay null on the data source branch, which builds its own handler and transaction
        // inside connectToDataSource.
        TransactionHandler txnHandler = null;
        DBTransactionImpl txn = null;

        if (mConnectionCredentials.mDataSource != null)
        {
            // The stored user and password become the database user and password. If the stored
            // user is null, the data source is opened without explicit credentials.
            connectToDataSource(mConnectionCredentials.mDataSource,
                                        mConnectionCredentials.mjdbcUser,
                                        mConnectionCredentials.mjdbcPassword,
                                        mConnectionCredentials.mIsJTABased);
        }
        else
        {
            // With no data source stored, the transaction is rebuilt from the JDBC URL, user,
            // password and info properties.
            txnHandler = createTransactionHandler(mCallback);
            txn = DatabaseTransactionFactory.getFactory().create(mConnectionCredentials.mjdbcURL,
                                                 mConnectionCredentials.mjdbcUser,
                                                 mConnectionCredentials.mjdbcPassword,
                                                 mConnectionCredentials.mjdbcInfo);
            initTxn(mCallback, txn, txnHandler);                      
        }
        
    }
    else
    {
        throw new NotConnectedException();
    }
  }

  public void disconnect(boolean clearCredentials)
  {
    throw new NotConnectedException();
  }

  /**
   * Passing null database credentials makes the later overload open the data source without a user
   * or password.
   */
  public void connectToDataSource(String jndiName, String user, String password,
                                  String environation)
  {
    connectToDataSource(jndiName, user, password, environation, null, null);
  }


  public void connectToDataSource(String jndiName, String user, String password,
                                  String environation, String dbUser, String dbPassword)
  {
    // The builder both looks up the data source and decides whether it is JTA based, so the caller
    // supplies no JTA flag on this path.
    SQLBuilder sqlBuilder = SQLBuilderFactory.create();
    DataSource ds = sqlBuilder.lookupDataSource(jndiName, user, password, environation);
    
    connectToDataSource(ds, dbUser, dbPassword, sqlBuilder.isDataSourceJTABased(ds));
  }


  public void connectToDataSource(DataSource ds, boolean txIsJTABased)
  {
    connectToDataSource(ds, null, null, txIsJTABased);
  }

  
  /**
   * The handler type depends only on txIsJTABased. The factory call depends only on whether dbUser
   * is null. For example, (ds, null, "pw", false) gives a plain handler and create(ds), and the
   * password is never read.
   */
  public void connectToDataSource(DataSource ds, String dbUser, String dbPassword, boolean txIsJTABased)
  {
    DBTransactionImpl trax = null;
    TransactionHandler txnHandler = null;
    if (txIsJTABased)
    {
        txnHandler = createJTATransactionHandler(mCallback);        
    }
    else
    {
        txnHandler = createTransactionHandler(mCallback);
    }

    if (dbUser == null)
    {

        trax = DatabaseTransactionFactory.getFactory().create(ds);

    }
    else
    {

        trax = DatabaseTransactionFactory.getFactory().create(ds, dbUser, dbPassword);
        
    }

    // Records the flag in the new transaction's credentials, in the same field that reconnect()
    // reads to choose between a JTA and a plain handler.
    trax.mConnectionCredentials.mIsJTABased = txIsJTABased;
    initTxn(mCallback, trax, txnHandler);

  }
  
  
  /**
   * A null ctx_env gives a default InitialContext. The user and password become the database
   * credentials of the looked-up data source. Only NamingException is wrapped; a bound object that
   * is not a DataSource fails the cast with ClassCastException.
   */
  public void connectToDataSource(Hashtable ctx_env, String jndiName, String user, 
                                  String password, boolean txIsJTABased)
  {
    try
    {
        InitialContext ctx = null;
        if (ctx_env != null)
        {
          ctx = new InitialContext(ctx_env);
        }
        else
        {
          ctx = new InitialContext();
        }

        DataSource ds = (DataSource) ctx.lookup(jndiName);
        connectToDataSource(ds, user, password, txIsJTABased);
    }
    catch (NamingException e)
    {
        // The localized environment text fills the first message argument and the JNDI name the
        // second. The naming exception travels along as the detail.
        String enviromentMsg = StringManager.getString(CSMessageBundle.class.getName(),
                                                       "01309", null, null);
        throw new JboException(CSMessageBundle.class, "27200",
                               new String[] {enviromentMsg, jndiName}, new Exception[] {e});
    }
  }

  /**
   * The null user and password lead to the data source being opened without explicit credentials.
   */
  public void connectToDataSource(Hashtable ctx_env, String jndiName, boolean txIsJTABased)
  {
     connectToDataSource(ctx_env, jndiName, null, null, txIsJTABased);
  }
  

  public void setBundledExceptionMode(boolean b)
  {
    throw new NotConnectedException();
  }

  public final boolean isBundledExceptionMode()
  {
    throw new NotConnectedException();
  }



  /**
   * Returns null until setTxnApplicationModuleImpl has been called.
   */
  protected  ApplicationModuleImpl getTxnApplicationModuleImpl ()
  {
    return mCallback; 
  }
  
  /**
   * Returns the same module as getTxnApplicationModuleImpl, with no walk up to a parent module.
   */
  public ApplicationModule getRootApplicationModule ()
  {
    return mCallback;
  }

  /**
   * Read by both reconnect methods. Code in this class never writes it, so mCredentialsOK must be
   * set elsewhere before reconnecting can work.
   */
  protected ConnectionCredentials mConnectionCredentials = new ConnectionCredentials();
  /**
   * The module every handler and transaction is created for. It is set only through the
   * package-private setter below.
   */
  private ApplicationModuleImpl mCallback;

  void setTxnApplicationModuleImpl(ApplicationModuleImpl mCallback)
  {
    this.mCallback = mCallback;
  }

  /**
   * The argument is ignored; the answer is false as in the no-argument form.
   */
  public boolean isConnected(boolean b)
  {
    return false;
  }

  /**
   * Listener registration needs a live transaction to attach to, so it is rejected here as well.
   */
  public void addTransactionStateListener(TransactionStateListener transactionStateListener)
  {
    throw new NotConnectedException();
  }

  public void removeTransactionStateListener(TransactionStateListener transactionStateListener)
  {
    throw new NotConnectedException();
  }

  public void addViewClearCacheListener(ViewClearCacheListener viewClearCacheListener)
  {
    throw new NotConnectedException();
  }

  public void removeViewClearCacheListener(ViewClearCacheListener viewClearCacheListener)
  {
    throw new NotConnectedException();
  }

  /**
   * Row tracking is a setting of a live transaction, so both the setter and the getter throw.
   */
  public void setTrackNewAndModifiedRowsOnly(boolean isTrackNewAndModifiedRowsOnly)
  {
    throw new NotConnectedException();
  }

  public boolean isTrackNewAndModifiedRowsOnly()
  {
    throw new NotConnectedException();
  }
  
  /**
   * The batch post exception threshold is likewise unavailable until a connect method has run.
   */
  public int getBatchPostExceptionThreshold()
  {
    throw new NotConnectedException();
  }

  public void setBatchPostExceptionThreshold(int batchPostExceptionThreshold)
  {
    throw new NotConnectedException();
  }
}
