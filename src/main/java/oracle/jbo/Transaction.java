package oracle.jbo;

import java.util.Hashtable;
import java.util.Properties;

/**
 * The transaction of an application module and its database connection.
 * The LOCK_ values are the locking modes.
 */
public interface Transaction
{
  /**
   * getLockingMode returns one of these three values.
   */
  int LOCK_NONE = 0;
  int LOCK_PESSIMISTIC = 1;
  int LOCK_OPTIMISTIC = 2;

  void connect(String url);

  void connect(String url, Properties info);

  void connect(String url, String user, String password);

  /** Connects through the data source dsName, looked up with the JNDI environment jndiEnv. */
  void connectToDataSource(Hashtable jndiEnv, String dsName, boolean connectAutocommitOn);

  /**
   * Same as above, with the user and password given for the data source connection.
   */
  void connectToDataSource(Hashtable jndiEnv, String dsName, String user, String password,
                           boolean connectAutocommitOn);

  void disconnect();

  /** Disconnects so that reconnect() can connect again; true also releases query cursors. */
  void disconnect(boolean releasePCollConnection);

  void reconnect();

  boolean isConnected();

  ConnectionMetadata getConnectionMetadata();

  void validate();

  void postChanges();

  void commit();

  void rollback();

  int getLockingMode();

  boolean isBundledExceptionMode();

  boolean isClearCacheOnRollback();

  void setClearCacheOnRollback(boolean clear);

  int executeCommand(String command);

  String dumpQueryResult(String sqlQuery, String dumpClass, String[] cols);
}
