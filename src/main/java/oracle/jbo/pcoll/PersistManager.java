package oracle.jbo.pcoll;

/**
 * Stores the passivated elements of the collections of one PCollManager in a database table,
 * each element under (collection id, element id) with its parent node id, its keys and its
 * serialized bytes.
 */
public interface PersistManager
{
  /**
   * Called first after creation, before setPersistent and the sequence settings.
   */
  public void setPCollManager(PCollManager pcollMgr);

  /**
   * May be called once per candidate while resolveName looks for a free name; the last call holds.
   */
  public void setTableName(String tabName);

  public int getMaxTabNameLength();

  /** A persistent table outlives the manager; any other is dropped on close. */
  public void setPersistent(boolean persistent);

  /** Bit 1 of flags: the tables are known to exist already. */
  public void init(int flags);

  /**
   * Claims the table name through its control row.
   * @return false when the name is in use by someone else
   */
  public boolean holdTableName(String tabName, boolean waitForUnlock);

  /** Rolls back pending work and, unless bit 1 of flags is set, drops a non persistent table. */
  public void close(int flags);

  public void setCommitThreshhold(int commitThreshhold);

  public long queryNextCollectionId();

  /**
   * The first id for a collection; PCollManager counts on from it in memory.
   */
  public long queryNextObjId(int collId);

  public long queryNextNodeId(int collId);

  public void insert(long id, long parId, int collId, PCollKeyInfo[] keys, byte[] contentBytes);

  public void update(long id, long parId, int collId, PCollKeyInfo[] keys, byte[] contentBytes);

  /** Moves a stored element under another parent node. */
  public void changeParent(long id, long parId, int collId);

  public void delete(long id, int collId);

  /**
   * Used when a scratch collection is unregistered.
   */
  public void deleteAll(int collId);

  /**
   * @return the element's keys (PCollKeyInfo[]) and an InputStream on its bytes, or null; the
   *         parent id goes into parIdHolder[0]
   */
  public Object[] retrieve(long id, int collId, boolean contentLenOnly, long[] parIdHolder);

  public long[] retrieveIdsWithKey(int keyId, Object keyVal, int collId);

  public void notifyPCollEvent(int eventKind, Object data, Object source);
}
