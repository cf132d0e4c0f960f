package oracle.jbo.pcoll;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.StringTokenizer;

import oracle.jbo.CSMessageBundle;
import oracle.jbo.PCollException;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JBOClass;

/**
 * Creates the persistent collections of one owner (a transaction, or the passivation store) and
 * gives them ids, a persist manager and the connection it works on. Without a persist manager
 * ("None") the collections simply stay in memory.
 */
public class PCollManager
{
  /**
   * The number of PS_NAME_n suffixes tried before resolveName raises error 28004.
   */
  private static final int MAX_NAME_TRIES = 1000;

  private PCollManagerHelper mHelper;
  private String mName;
  private String mPMgrClasses;
  private PersistManager mPersistMgr;
  private boolean mPersistent;
  private boolean mTableCreated;
  private boolean mOpen;
  private boolean mNameResolved;
  private boolean mTableDropped;
  private String mTableName;
  private String mSeqName;
  /**
   * -1 means unset; configure passes the increment on only when it is above 1.
   */
  private long mSeqIncrement = -1;
  private Connection mConnection;
  private Hashtable mColls = new Hashtable();
  private Hashtable mObjIds = new Hashtable();
  private Hashtable mNodeIds = new Hashtable();
  private int mLastCollId;
  private long mLastObjId;

  public PCollManager(PCollManagerHelper helper, String name, String pmgrClasses)
  {
    this(helper, name, pmgrClasses, false, false);
  }

  /**
   * @param pmgrClasses persist manager class names, the first that loads is used; "None" for none
   * @param persistent  whether the store outlives the manager (passivation) or is a scratch table
   * @param tableCreated whether the store's tables are known to exist already
   */
  public PCollManager(PCollManagerHelper helper, String name, String pmgrClasses,
                      boolean persistent, boolean tableCreated)
  {
    mHelper = helper;
    mName = name;
    mPMgrClasses = pmgrClasses;
    mPersistent = persistent;
    mTableCreated = tableCreated;
    mPersistMgr = createPersistManager();
    mOpen = true;
  }

  private PersistManager createPersistManager()
  {
    // A null list means "None". Names may be separated by commas, semicolons or spaces, and "None"
    // ends the search even if names follow it.
    StringTokenizer st = new StringTokenizer(mPMgrClasses == null ? "None" : mPMgrClasses, ",; ");
    while (st.hasMoreTokens())
    {
      String cls = st.nextToken();
      if ("None".equalsIgnoreCase(cls))
        return null;
      try
      {
        PersistManager pm = (PersistManager) JBOClass.forName(cls).newInstance();
        pm.setPCollManager(this);
        pm.setPersistent(mPersistent);
        configure(pm);
        return pm;
      }
      catch (Exception e)
      {
        // A class that fails to load, instantiate or cast is only logged, and the next name is
        // tried. If none works, the manager has no persist manager.
        if (Diagnostic.isOn())
          Diagnostic.println("PCollManager: persist manager " + cls + " not usable: " + e);
      }
    }
    return null;
  }

  // hands the overridden sequence settings to a persist manager that takes them
  private void configure(PersistManager pm)
  {
    // With no persist manager the instanceof test fails and nothing happens. Only
    // OraclePersistManager takes the overrides.
    if (pm instanceof OraclePersistManager)
    {
      if (mSeqName != null)
        ((OraclePersistManager) pm).setTxnSeqName(mSeqName);
      if (mSeqIncrement > 1)
        ((OraclePersistManager) pm).setSequenceIncrementSize(mSeqIncrement);
    }
  }

  public void setName(String name)
  {
    mName = name;
  }

  /** Replaces the store's table and sequence names; null keeps the default. */
  public synchronized void overrideObjectNames(String tableName, String seqName)
  {
    // A table name set after resolveName has run is not used, since the name is resolved only
    // once.
    if (tableName != null)
      mTableName = tableName;
    if (seqName != null)
      mSeqName = seqName;
    configure(mPersistMgr);
  }

  public synchronized void setSequenceIncrementSize(long increment)
  {
    mSeqIncrement = increment;
    configure(mPersistMgr);
  }

  /**
   * Picks the table the persist manager works on: the named store ("PS_" + name unless overridden)
   * for a persistent manager, otherwise the first free name of the form PS_NAME_n, claimed through
   * the control table. Runs once; the persist manager calls it before it first uses its tables.
   */
  public synchronized void resolveName()
  {
    // Without a persist manager there is no table to name.
    if (mNameResolved || mPersistMgr == null)
      return;
    // set first: claiming the name below comes back here through the persist manager
    mNameResolved = true;
    String name = mTableName;
    if (name == null)
    {
      StringBuffer sb = new StringBuffer("PS_");
      // The name is upper-cased, and every character other than A-Z and 0-9 becomes '_'. For
      // example, "my-txn" gives "PS_MY_TXN".
      String src = (mName == null) ? "PCOLL" : mName.toUpperCase();
      for (int i = 0; i < src.length(); i++)
      {
        char c = src.charAt(i);
        sb.append((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') ? c : '_');
      }
      name = sb.toString();
    }
    // A persistent store keeps its name as is, with no suffix and no claim. init(1) runs only when
    // its tables are known to exist.
    if (mPersistent)
    {
      mPersistMgr.setTableName(name);
      if (mTableCreated)
        mPersistMgr.init(1);
      return;
    }
    int max = mPersistMgr.getMaxTabNameLength();
    for (int i = 1; i <= MAX_NAME_TRIES; i++)
    {
      String suffix = "_" + i;
      // The base name is cut so that the suffix fits. For example, with a maximum of 30, a
      // 30-character name and suffix "_12" keep 27 characters plus "_12".
      String tab = (name.length() + suffix.length() > max)
        ? name.substring(0, max - suffix.length()) + suffix : name + suffix;
      // The persist manager is pointed at each candidate before the claim, so on success it
      // already works on the claimed name.
      mPersistMgr.setTableName(tab);
      if (mPersistMgr.holdTableName(tab, true))
        return;
    }
    // The flag is reset so that a later call tries again.
    mNameResolved = false;
    PCollException.throwException(CSMessageBundle.class, "28004", new Object[] { name }, null);
  }

  public boolean isOpen()
  {
    return mOpen;
  }

  /** True for a persistent store (one that outlives the manager). */
  public boolean isPersistent()
  {
    // A manager built persistent but left without a persist manager counts as not persistent, so
    // its ids come from this manager's counters.
    return mPersistent && mPersistMgr != null;
  }

  public boolean hasPersistMgr()
  {
    return mPersistMgr != null;
  }

  public PersistManager getPersistManager()
  {
    return mPersistMgr;
  }

  /** The connection in use, or null when none has been taken yet. */
  public Connection getConnection()
  {
    return mConnection;
  }

  /** The connection in use, taking one from the owner first if needed. */
  public synchronized Connection ensureConnection()
  {
    if (mConnection == null)
    {
      mConnection = getInternalConnection(true);
      if (mConnection == null)
        PCollException.throwException(CSMessageBundle.class, "28006", new Object[] { mName }, null);
    }
    return mConnection;
  }

  /**
   * Asks the owner for a connection; owners that make internal connections their own way
   * override this.
   */
  public Connection getInternalConnection(boolean mustBeAvailable)
  {
    // Without a helper there is never a connection, and ensureConnection then raises error 28006.
    return (mHelper == null) ? null : mHelper.getPersistManagerConnection();
  }

  /** Forgets the connection; the caller has released it. */
  public synchronized void releaseConnection()
  {
    mConnection = null;
  }

  public synchronized void resetConnection(Connection conn)
  {
    mConnection = conn;
  }

  /**
   * Closes the persist manager (bit 1 of flags keeps its table for a later reopen) and forgets
   * the collections and the connection, which the caller releases.
   */
  public synchronized void close(int flags)
  {
    if (mPersistMgr != null)
      mPersistMgr.close(flags);
    mColls.clear();
    mConnection = null;
    // A clear bit 1 means the table was dropped. reopen checks this flag.
    mTableDropped = (flags & 1) == 0;
    mOpen = false;
  }

  public synchronized void reopen(String name)
  {
    mName = name;
    // When the table was kept, the persist manager and its resolved name stay; only mName changes.
    if (mTableDropped && mPersistMgr != null)
    {
      // the old table is gone: start over with a new persist manager and table name
      mPersistMgr = createPersistManager();
      mNameResolved = false;
    }
    mOpen = true;
  }

  public PCollection createCollection(String name, int nodeCapacity, int maxActiveLeafNodes)
  {
    return new PCollection(this, name, nodeCapacity, maxActiveLeafNodes);
  }

  /** @param collId id of a stored collection to open again, or -1 for a new one */
  public PCollection createCollection(String name, int nodeCapacity, int maxActiveLeafNodes,
                                      int collId)
  {
    return new PCollection(this, name, nodeCapacity, maxActiveLeafNodes, collId);
  }

  /**
   * Gives a collection its id: the requested one, else the next of the persistent store's
   * sequence, else the next of this manager.
   */
  synchronized int register(PCollection coll, int collId)
  {
    // A requested id raises the counter so new ids never repeat it. For example, with last 3,
    // registering id 7 makes the next new id 8 when the manager is not persistent.
    if (collId < 0)
      collId = isPersistent() ? (int) mPersistMgr.queryNextCollectionId() : ++mLastCollId;
    else if (collId > mLastCollId)
      mLastCollId = collId;
    Integer key = new Integer(collId);
    mColls.put(key, coll);
    // ids of a reopened collection are counted again from what its store holds
    mObjIds.remove(key);
    mNodeIds.remove(key);
    return collId;
  }

  /** Drops a closed collection; a scratch collection's stored elements are deleted too. */
  synchronized void unregister(PCollection coll)
  {
    Integer key = new Integer(coll.getId());
    mColls.remove(key);
    mObjIds.remove(key);
    mNodeIds.remove(key);
    // Deleting runs only for a scratch store that already holds a connection; none is taken just
    // to delete.
    if (!mPersistent && mConnection != null && coll.getPersistManager() != null)
      mPersistMgr.deleteAll(coll.getId());
  }

  /** Next element id, unique within this manager. */
  public synchronized long getNextObjId()
  {
    // One counter is shared by every collection of the manager.
    return ++mLastObjId;
  }

  /** Makes sure ids up to this one, taken by a reactivated element, are not handed out again. */
  public synchronized void useObjIdUpto(long id)
  {
    // The counter is never lowered.
    if (id > mLastObjId)
      mLastObjId = id;
  }

  /** Next element id for a collection; in a persistent store it follows the stored ones. */
  public synchronized long getNextObjId(int collId)
  {
    if (!isPersistent())
      return getNextObjId();
    Integer key = new Integer(collId);
    Long last = (Long) mObjIds.get(key);
    // The first call for a collection asks the store, and later calls count on in memory. If the
    // store gives 41, the next calls give 42 and 43.
    long id = (last == null) ? mPersistMgr.queryNextObjId(collId) : last.longValue() + 1;
    mObjIds.put(key, new Long(id));
    return id;
  }

  /** Next node id (negative, counting down) for a collection in a persistent store. */
  synchronized long getPersistentNextNodeId(int collId)
  {
    Integer key = new Integer(collId);
    Long last = (Long) mNodeIds.get(key);
    // If the store gives -5, later calls give -6 and -7.
    long id = (last == null) ? mPersistMgr.queryNextNodeId(collId) : last.longValue() - 1;
    mNodeIds.put(key, new Long(id));
    return id;
  }
}
