/*
 * Defines the framework's known properties as shared constants, each of which registers itself by
 * name in a static table when it is built. Because this happens during class initialization,
 * findProperty and getAllProperties see every constant once either of them is first called.
 * Reading an instance checks the map passed in first. If the map has no value, it hands the
 * property's name and default to JboEnvUtil.getProperty.
 */
package oracle.jbo.common;

import java.util.Hashtable;
import java.util.Map;

/**
 * A framework property: its name and default value. Lookups read, in order, the environment
 * passed in (if any), the system properties, the global MOMProperties and then the default.
 */
public final class PropertyMetadata
{
  /**
   * Must stay above the constants: static initializers run in textual order, and each constructor
   * puts into this table, so declaring it later would leave it null while they are built.
   */
  private static final Hashtable csByName = new Hashtable();

  /**
   * A null default here is passed on unchanged to JboEnvUtil.getProperty when no other value is
   * found.
   */
  public static final PropertyMetadata PN_SQLBUILDERIMPL = new PropertyMetadata("jbo.SQLBuilder", "Oracle");
  public static final PropertyMetadata PN_SQLTYPEMAP = new PropertyMetadata("jbo.TypeMapEntries", null);
  public static final PropertyMetadata PN_VIEWCRITERIA_ADAPTER = new PropertyMetadata("jbo.ViewCriteriaAdapter", null);
  public static final PropertyMetadata PN_SIMULATE_REMOTE = new PropertyMetadata("jbo.simulate.remote", "false");
  public static final PropertyMetadata USE_DEFINE_COLUMN_LENGTH = new PropertyMetadata("jbo.use.defineColumnLength", "as_chars");
  public static final PropertyMetadata ENV_LOAD_COMP_LAZILY = new PropertyMetadata("jbo.load.components.lazily", "false");
  public static final PropertyMetadata ENV_FETCH_MODE = new PropertyMetadata("jbo.fetch.mode", "AS.NEEDED");
  public static final PropertyMetadata ENV_VIEWLINK_MODE = new PropertyMetadata("jbo.viewlink.consistent", "DEFAULT");
  public static final PropertyMetadata ENV_PASSIVATION_STORE = new PropertyMetadata("jbo.passivationstore", null);
  public static final PropertyMetadata ENV_MAX_PASSIVATION_STACK_SIZE = new PropertyMetadata("jbo.maxpassivationstacksize", "10");
  public static final PropertyMetadata ENV_SNAPSHOT_STORE_UNDO = new PropertyMetadata("jbo.snapshotstore.undo", "persistent");
  public static final PropertyMetadata ENV_PASSIVATION_SAVE_FOR_LATER = new PropertyMetadata("jbo.passivation.saveforlater", "false");
  public static final PropertyMetadata ENV_DISCONNECT_LEVEL = new PropertyMetadata("jbo.disconnect.level", "0");
  public static final PropertyMetadata ENV_AMPOOL_RESET_NON_TRANSACTIONAL_STATE = new PropertyMetadata("jbo.ampool.resetnontransactionalstate", "true");
  public static final PropertyMetadata ENV_BC4J_CONNECT_FAILOVER = new PropertyMetadata("jbo.connectfailover", "true");
  public static final PropertyMetadata ENV_TXN_TABLE_NAME = new PropertyMetadata("jbo.txn.tablename", "PS_TXN");
  public static final PropertyMetadata ENV_TXN_SEQ_NAME = new PropertyMetadata("jbo.txn.seqname", "PS_TXN_SEQ");
  public static final PropertyMetadata ENV_TXN_SEQ_INC = new PropertyMetadata("jbo.txn.seqinc", "1");
  public static final PropertyMetadata ENV_TXN_HANDLE_AFTER_POST_EXC = new PropertyMetadata("jbo.txn.handleafterpostexc", "false");
  public static final PropertyMetadata ENV_CONTROL_TABLE_NAME = new PropertyMetadata("jbo.control.tablename", "PCOLL_CONTROL");
  public static final PropertyMetadata ENV_PCOLL_MGR = new PropertyMetadata("jbo.pcoll.mgr", null);
  public static final PropertyMetadata ENV_USE_PERS_COLL = new PropertyMetadata("jbo.use.pers.coll", "true");
  public static final PropertyMetadata ENV_PERS_MAX_ROWS_PER_NODE = new PropertyMetadata("jbo.pers.max.rows.per.node", null);
  public static final PropertyMetadata ENV_PERS_MAX_ACTIVE_NODES = new PropertyMetadata("jbo.pers.max.active.nodes", null);
  public static final PropertyMetadata ENV_EJB_TXN_TYPE = new PropertyMetadata("jbo.ejb.txntype", "global");
  public static final PropertyMetadata ENV_EJB_TRANSACTION_TIMEOUT = new PropertyMetadata("jbo.ejb.txntimeout", "30");
  public static final PropertyMetadata EJB_DISCONNECT_ON_TXN_COMPLETION = new PropertyMetadata("jbo.ejb.disconnectontxncompletion", "false");
  public static final PropertyMetadata GLOBAL_SUBSTITUTION = new PropertyMetadata("jbo.global.substitution", null);
  public static final PropertyMetadata SHARED_DATA_HANDLE = new PropertyMetadata("jbo.shared.datahandle", "false");
  public static final PropertyMetadata HANDLE_NAME = new PropertyMetadata("jbo.shared.handlename", null);
  public static final PropertyMetadata INTERNAL_CONNECTION_PARAMS = new PropertyMetadata("jbo.server.internal_connection", null);
  public static final PropertyMetadata JBO_SERVER_USE_NULLDBTRANSACTION = new PropertyMetadata("jbo.server.use_null_dbtransaction", "false");
  public static final PropertyMetadata TEMPORARY_FILES_HOME = new PropertyMetadata("jbo.tmpdir", null);
  public static final PropertyMetadata USER_PRINCIPAL = new PropertyMetadata("jbo.user.principal", null);
  public static final PropertyMetadata PN_POLICY_MANAGER = new PropertyMetadata("jbo.security.policymanager", null);
  public static final PropertyMetadata PN_CONNECTION_POOL_MANAGER = new PropertyMetadata("jbo.ConnectionPoolManager", null);
  public static final PropertyMetadata ENV_MAX_POOL_SIZE = new PropertyMetadata("jbo.maxpoolsize", "0");
  public static final PropertyMetadata PN_JDBC_TRACE = new PropertyMetadata("jbo.jdbc.trace", null);

  // Read by name through JboEnvUtil.getProperty(String); these carry only a default.
  static
  {
    // The table holds the only reference to these instances, which keeps them reachable for
    // findProperty and getAllProperties.
    new PropertyMetadata("jbo.locking.mode", "pessimistic");
    new PropertyMetadata("jbo.max.cursors", "50");
    new PropertyMetadata("jbo.security.enforce", "None");
  }

  public final String pName;
  public final String pDefault;

  private PropertyMetadata(String name, String dflt)
  {
    pName = name;
    pDefault = dflt;
    // Registering a name twice replaces the earlier entry, so findProperty returns whichever
    // instance was built last.
    csByName.put(name, this);
  }

  /** The property of this name, or null if none is defined. */
  static PropertyMetadata findProperty(String name)
  {
    // Unknown names give null; a null name makes Hashtable.get throw NullPointerException.
    return (PropertyMetadata) csByName.get(name);
  }

  /** Every property defined. */
  public static java.util.Collection getAllProperties()
  {
    // Returns the table's live values view rather than a copy, so removing through it removes the
    // property from the lookup table as well.
    return csByName.values();
  }

  public String getProperty()
  {
    // Same as passing no map, so only JboEnvUtil.getProperty decides the value.
    return getProperty(null);
  }

  /** Looks the property up in env (a Hashtable or Properties; may be null) first. */
  public String getProperty(Map env)
  {
    // Any non-null value in env wins, even an empty string, and non-strings are converted with
    // toString; for example, env mapping "jbo.maxpoolsize" to Integer 5 gives "5".
    Object val = (env != null) ? env.get(pName) : null;
    return (val != null) ? val.toString() : JboEnvUtil.getProperty(pName, pDefault);
  }

  public boolean getPropertyAsBoolean()
  {
    // Uses no env map, and Boolean.valueOf is true only for "true" in any letter case, so "TRUE"
    // gives true while "yes", "1" or null give false.
    return Boolean.valueOf(getProperty()).booleanValue();
  }
}
