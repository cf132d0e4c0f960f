/*
 * Keeps an ordered collection of persistable objects in a tree of PCollNode nodes rooted at mRoot,
 * and delegates access by index to the root. Active leaf nodes form a doubly linked recently-used
 * chain from mLRUNode to mMRUNode. When a persist manager exists and the active-leaf count exceeds
 * mMaxActiveLeafNodes, the least recently used unlocked leaves are passivated, and parents whose
 * elements are all passivated follow. An optional table maps persistent ids to in-memory objects
 * for lookup by id and indexOf, and the check and print methods assert the chain and table
 * invariants.
 */
package oracle.jbo.pcoll;

import java.io.PrintWriter;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.jbo.CSMessageBundle;
import oracle.jbo.PCollException;
import oracle.jbo.common.Diagnostic;

public class PCollection implements PCollListener
{
  /**
   * Bit flags for printColl, combined with bitwise OR, e.g. PRINT_NODE_INFO | PRINT_NODE_POS_INFO
   * gives 0x05.
   */
  public final static int PRINT_NODE_INFO = 0x01;
  public final static int PRINT_NODE_PERS_INFO = 0x02;
  public final static int PRINT_NODE_POS_INFO = 0x04;
  public final static int PRINT_NODE_CHECK_LOCK_COUNT = 0x08;

  public final static boolean mDebugOn = true;
  /**
   * Always false, because the right operand of the AND is the constant false.
   */
  public static boolean mEventTrace = mDebugOn && false;
  
  private static final int DEFAULT_NODE_CAPACITY = 100;
  private static final int MINIMUM_NODE_CAPACITY = 4;
  private static final int DEFAULT_MAX_ELEMS_ACTIVE = 1000;
  private static final int ACTIVE_OBJ_TAB_CAPACITY = 10;
  
  private PCollManager mManager;
  private PCollListener mListener;
  private String mName;
  /**
   * Holds the id the manager returns on registration; -1 until the constructor registers.
   */
  private int mCollId;
  private int mNodeCapacity;
  
  private boolean mPassivationEnabled;

  private PCollNode mRoot;
  /**
   * When set, activate reuses the current root instead of loading a root by persistent id.
   */
  private boolean mIsCollectionOfOne;
  /**
   * Source of node ids when the manager is not persistent; it counts down from -1, so those ids
   * are negative.
   */
  private long mNodeId;

  /**
   * Null until enableIdAccess; maps boxed persistent ids to the objects currently in memory.
   */
  private Hashtable mActiveObjsTab;
  /**
   * A negative value means active leaves are unlimited.
   */
  private int mMaxActiveLeafNodes;
  private int mNumActiveLeafNodes;
  /**
   * Ends of the chain of active leaf nodes, linked through mPrevRUNode and mNextRUNode;
   * passivation starts at the LRU end.
   */
  private PCollNode mLRUNode;
  private PCollNode mMRUNode;
  
  /**
   * Raised only around PersistManager.deleteAll so that reentry can be detected.
   */
  int count_persMgrCalls;
  int count_passivateElemCalls;

  public PCollection(PCollManager collMgr, String collName, 
                     int nodeCapacity) 
  {
    this(collMgr, collName, nodeCapacity, -1, -1);
  }

  public PCollection(PCollManager collMgr, String collName, 
                     int nodeCapacity, int maxActiveLeafNodes) 
  {
    this(collMgr, collName, nodeCapacity, maxActiveLeafNodes, -1);
  }

  public PCollection(PCollManager collMgr, String collName, 
                     int nodeCapacity, int maxActiveLeafNodes,
                     int collId) 
  {
    mPassivationEnabled = true;
    mCollId = -1;
    mNodeId = -1;
    mManager = collMgr;
    mName = collName;

    // A negative capacity selects 100, and 0 to 3 are raised to 4: e.g. 2 becomes 4, while 250
    // stays 250.
    if (nodeCapacity < 0)
      mNodeCapacity = DEFAULT_NODE_CAPACITY;
    else if (nodeCapacity < MINIMUM_NODE_CAPACITY)
      mNodeCapacity = MINIMUM_NODE_CAPACITY;
    else      
      mNodeCapacity = nodeCapacity;

    // Without a persist manager the limit becomes -1; setMaxActiveLeafNodes stores nothing in that
    // case anyway.
    if (!getManager().hasPersistMgr())
      maxActiveLeafNodes = -1;
    setMaxActiveLeafNodes(maxActiveLeafNodes);

    // The id the manager returns, not the collId argument, is what gets stored.
    mCollId = mManager.register(this, collId);
    mRoot = new PCollNode(this, null, true);
  }

  public synchronized void close()
  {
    mManager.unregister(this);
  }

  /**
   * Falls back to the collection itself, whose element hooks do nothing and whose getNextObjId
   * asks the manager.
   */
  PCollListener getListener()
  {
    return (mListener != null) ? mListener : this;
  }

  public void setListener(PCollListener listener)
  {
    mListener = listener;
  }

  public final int getId()
  {
    return mCollId;
  }

  public String getName()
  {
    return mName;
  }

  /**
   * Each call replaces the table with an empty one and refills it by a recursive walk from the
   * current root.
   */
  public synchronized void enableIdAccess()
  {
    mActiveObjsTab = new Hashtable(ACTIVE_OBJ_TAB_CAPACITY);
    getRoot().addToActiveTabRecurse();
  }

  void addToActiveTab(PCollPersistable obj)
  {
    // Does nothing while id access is off.
    if (mActiveObjsTab != null)
    {
      long id = obj.getPersistentId();
      // An id of 0 means the object has none yet; a new id is drawn from the listener and written
      // back before it becomes the key.
      if (id == 0)
      {
        id = getListener().getNextObjId();
        obj.setPersistentId(id);
      }
      mActiveObjsTab.put(new Long(id), obj);
    }
  }
  
  void removeFromActiveTab(long id)
  {
    if (mActiveObjsTab != null)
      mActiveObjsTab.remove(new Long(id));
  }

  PCollPersistable activeObjWithId(long id)
  {
    return (mActiveObjsTab != null) ? (PCollPersistable) mActiveObjsTab.get(new Long(id)) 
                                    : null;
  }

  public Hashtable activeObjsTab()
  {
    return mActiveObjsTab;
  }
  
  /**
   * Unlinks a leaf from the chain and moves the LRU or MRU end inward if the node sat there;
   * non-leaf nodes are ignored, and the node's own links are left as they were.
   */
  void dropFromRUChain(PCollNode node)
  {
    if (node.mIsLeaf)
    {
      if (node == mLRUNode)
        mLRUNode = node.mNextRUNode;
      if (node == mMRUNode)
        mMRUNode = node.mPrevRUNode;

      if (node.mPrevRUNode != null)
        node.mPrevRUNode.mNextRUNode = node.mNextRUNode;
      if (node.mNextRUNode != null)
        node.mNextRUNode.mPrevRUNode = node.mPrevRUNode;
    }
  }

  //DEBUG
  boolean checkForDupInRUChain(PCollNode node)
  {
    boolean retval = true;
    PCollNode currNode = mLRUNode;
    while (currNode != null)
    {
      if (currNode.getPersistentId() == node.getPersistentId())
      {
        retval = false;
        break;
      }
      currNode = currNode.mNextRUNode;
    }
    return retval;
  }

  // returns true if node was moved to the most recently used end
  boolean markAsRecentlyUsed(PCollNode node)
  {
    // Non-leaves never join the chain, and a node already at the MRU end needs no move.
    if (!node.mIsLeaf || node == mMRUNode)
      return false;

    dropFromRUChain(node);
    if (mLRUNode == node)
      mLRUNode = node.mNextRUNode;
    // If the node was the only entry, the chain is now empty and the node becomes both ends.
    if (mLRUNode == null)
      mLRUNode = node;
    if (mMRUNode == null)
      mMRUNode = node;
    else
    {
      // Appends after the current MRU end: with chain A, B, C, marking A unlinks it and yields B,
      // C, A.
      mMRUNode.mNextRUNode = node;
      node.mPrevRUNode = mMRUNode;
      node.mNextRUNode = null;
      mMRUNode = node;
    }

    return true;
  }

  void nodeRecentlyUsed(PCollNode node) 
  {
    if (markAsRecentlyUsed(node))
    {
      // pin the node from moving
      try
      {
        // The raised lock count makes findLRULeafNode skip this node, so the leaf just touched is
        // not passivated by its own access; the finally block restores the count even if
        // passivation throws.
        node.mLockCount++;
        checkActiveLeafLimit();
      }
      finally
      {
        node.mLockCount--;
      }
    }
  }

  PCollNode findLRULeafNode()
  {
    PCollNode leastRUNode = mLRUNode;
    // A root at the LRU end means the tree is a single leaf, and the root is not offered for
    // passivation.
    if (leastRUNode == mRoot)  // check for empty case
      return null;
    // Skips pinned leaves and returns null when every leaf left on the chain is locked.
    while (leastRUNode != null && leastRUNode.mLockCount > 0)
      leastRUNode = leastRUNode.mNextRUNode;
    return leastRUNode;
  }

  void incrNumActiveLeafNodes()
  {
    mNumActiveLeafNodes++;
  }

  void decrNumActiveLeafNodes()
  {
    mNumActiveLeafNodes--;
  }

  /**
   * Returns false when no unlocked leaf exists or when every candidate refuses passivation.
   */
  boolean passivateLRULeafNode()
  {
    PCollNode prevLeastRUNode = null;
    while (true)
    {
      PCollNode leastRUNode = findLRULeafNode();
      if (leastRUNode == null)
      {
        notifyPCollEvent(4, leastRUNode, "passivateLRULeafNode/noNode");
        return false;
      }
      // Only the first candidate is remembered, and each refusal moves the candidate to the MRU
      // end, so seeing it again means all unlocked leaves were tried: with A and B both refusing,
      // the order A, B, A ends the loop.
      if (prevLeastRUNode == null)
        prevLeastRUNode = leastRUNode;
      else if (prevLeastRUNode == leastRUNode)
      {
        notifyPCollEvent(4, leastRUNode, "passivateLRULeafNode/loopComp");
        return false;
      }

      if (!leastRUNode.passivate())
        markAsRecentlyUsed(leastRUNode);
      else
      {
        // walk up passivating nodes that have no residue in memory
        PCollNode tempNode = leastRUNode.mParent;
        // Parents are passivated upward while all of their elements are passivated, stopping below
        // the root, which stays in memory.
        while (tempNode != mRoot &&
               tempNode.mNumPassivatedElems == tempNode.mElems.size())
        {
          tempNode.passivate();      // all non leaf nodes are passivated, none in RU chain
          tempNode = tempNode.mParent;
        }
        break;
      }
    }
    return true;
  }

  /**
   * @return long   id for the collection's new objects
   */
  public synchronized long getNextObjId()
  {
    return getManager().getNextObjId(getId());
  }

  public void beforePassivateElement(PCollection coll, PCollPersistable elem)
  {
  }

  public void afterActivateElement(PCollection coll, PCollPersistable elem)
  {
  }

  long getNextNodeId()
  {
    long ret;
    // A persistent manager supplies ids; otherwise the local counter yields -1, -2, -3 on
    // successive calls.
    if (getManager().isPersistent())
    {
      ret = getManager().getPersistentNextNodeId(getId());
    }
    else
    {
      ret = mNodeId;
      mNodeId--;
    }
    return ret;
  }

  /**
   * Passivates LRU leaves one at a time until the count is within the limit, e.g. a limit of 10
   * with 12 active leaves takes two successful passivations; a failure logs the counts and stops
   * instead of looping.
   */
  void checkActiveLeafLimit()
  {
    // check activated nodes and passiv when necessary
    if (isPassivationEnabled() && getManager().hasPersistMgr())
    {
      while (true)
      {
        if (mMaxActiveLeafNodes < 0  ||
            mNumActiveLeafNodes <= mMaxActiveLeafNodes)
          break;
        if (!passivateLRULeafNode())
        {
          Diagnostic.println("passivateLRULeafNode ret false, "+
                             "#activeLeaves: "+mNumActiveLeafNodes+
                             ", #maxActiveLeaves: "+mMaxActiveLeafNodes);
          break;
        }
      }
    }
  }

  public boolean isPassivationEnabled()
  {
    return mPassivationEnabled;
  }

  public void setPassivationEnabled(boolean passivateEnabled)
  {
    mPassivationEnabled = passivateEnabled;
  }

  /**
   * Returns the root's node id when the whole branch passivated, else 0.
   */
  public synchronized long passivate()
  {
    long retId = 0;
    if (getRoot().passivateBranch())
      retId = mRoot.mNodeId;
    return retId;
  }

  public synchronized void activate(long persistentId)
  {
    PCollNode newRoot;
    if (mIsCollectionOfOne)
    {
      // NOTES
      // In this case we can shorten things, one node will do
      // for all the elements.
      newRoot = getRoot();
      // The current root is kept and given a marker for one object with id -1, instead of a root
      // being loaded from persistentId.
      newRoot.addPersistentMarker(1, -1L);
    }
    else
      newRoot = (PCollNode) PCollNode.activateElemWithId(this, persistentId);
    PCollNode node = newRoot;
    // The loaded node must be a tree root, with no sibling on either side and parent id 0;
    // otherwise message 28039 is raised with the name, the collection id and the requested id.
    if (node == null     ||
        node.getLeftSib(true) != null ||
        node.getRightSib(true) != null ||
        node.getPCollParentId() != 0)
    {
      Object[] msgTokens = new Object[] {getName(), 
                                         new Integer(getId()), 
                                         new Long(persistentId)};
      PCollException.throwException(CSMessageBundle.class, "28039", msgTokens, null);
    }
    // CLEAR away leftovers from before
    mLRUNode = null;
    mMRUNode = null;
    mNumActiveLeafNodes = 0;
    newRoot.mColl = this;
    mRoot = newRoot;
    // mRoot is set first because enableIdAccess rebuilds the table by walking from it.
    if (mActiveObjsTab != null)
      enableIdAccess();

    notifyPCollEvent(4, newRoot, "nodeRecentlyUsed/activateNode");
    // Puts the root on the chain only if it is a leaf, and counts it only then, after the limit
    // check.
    nodeRecentlyUsed(newRoot);
    if (newRoot.mIsLeaf)
      incrNumActiveLeafNodes();
  }
  
  public void setCommitThreshhold(int commitcount)
  {
      PersistManager pm = getPersistManager();
      if (pm != null)
          pm.setCommitThreshhold(commitcount);
  }

  public synchronized int getNumActiveLeafNodes()
  {
    return mNumActiveLeafNodes;
  }

  public synchronized int getMaxActiveLeafNodes()
  {
    return mMaxActiveLeafNodes;
  }

  /**
   * Without a persist manager nothing changes. A value of 0 picks 1000 divided by the node
   * capacity, at least 1: capacity 100 gives 10, and capacity 2000 gives 0, which becomes 1.
   * Negative values are stored and mean no limit.
   */
  public synchronized void setMaxActiveLeafNodes(int maxActiveLeafNodes)
  {
    if (getManager().hasPersistMgr())
    {
      if (maxActiveLeafNodes == 0)
      {
        maxActiveLeafNodes = DEFAULT_MAX_ELEMS_ACTIVE/mNodeCapacity;
        if (maxActiveLeafNodes <= 0)
          maxActiveLeafNodes = 1;
      }
      mMaxActiveLeafNodes = maxActiveLeafNodes;
    }
  }

  public PCollManager getManager()
  {
    return mManager;
  }

  /**
   * Returns null when the limit is negative, which turns off event forwarding, key lookups, the
   * commit threshold and deleteAll through this collection.
   */
  PersistManager getPersistManager()
  {
    return (mMaxActiveLeafNodes < 0) ?
      null : getManager().getPersistManager();
  }

  public Connection getConnection()
  {
    return mManager.getConnection();
  }
  
  public int getNodeCapacity()
  {
    return mNodeCapacity;
  }

  PCollNode getRoot()
  {
    return mRoot;
  }

  void setRoot(PCollNode newRoot)
  {
    // Marks the node recently used before it becomes the root, and clears its parent link so the
    // new root has no parent.
    notifyPCollEvent(4, newRoot, "nodeRecentlyUsed/setRoot");
    nodeRecentlyUsed(newRoot);
    mRoot = newRoot;
    mRoot.mParent = null;      //extra insurance
  }

  /**
   * Returns true after replacing a non-leaf root that has one child with that child, dropping the
   * old root's id from the table; removeElementAt repeats this until it returns false, collapsing
   * one single-child level per call.
   */
  boolean checkTrimFromTop()
  {
    // trim tree from the top when only one child, not including when mRoot is
    // used as a leaf
    if (!mRoot.mIsLeaf && mRoot.mElems.size() == 1)
    {
      Diagnostic.print("$$removed root$$ id="+mRoot.mNodeId);
      removeFromActiveTab(mRoot.mNodeId);
      setRoot((PCollNode)mRoot.mElems.elementAt(0));
      Diagnostic.println(", new root="+mRoot.mNodeId);
      return true;
    }
    return false;
  }

  /**
   * Counts leaves in memory: PersistentMarker entries are skipped, child nodes are recursed into,
   * and a leaf counts 1, so a root holding three leaves gives 3.
   */
  long countActiveLeafNodes(PCollNode node)
  {
    long count = 0;
    if (node.mIsLeaf)
      count++;
    else
    {
      for (int i = 0, sz = node.mElems.size(); i < sz; i++)
      {
        Object elem = node.mElems.elementAt(i);
        if (elem instanceof PersistentMarker)
          continue;
        if (elem instanceof PCollNode)
          count += countActiveLeafNodes((PCollNode)elem);
      }
    }
    return count;
  }

  /**
   * Asserts that each key equals its object's id and that the object is reachable from the root;
   * the writer is not used.
   */
  void checkActiveObjsTab(PrintWriter out)
  {
    if (mActiveObjsTab != null)
    {
      Enumeration keys = mActiveObjsTab.keys();
      while (keys.hasMoreElements())
      {
        Long id = (Long) keys.nextElement();
        PCollPersistable obj = (PCollPersistable) mActiveObjsTab.get(id);
        Diagnostic.ASSERT(id.longValue() == obj.getPersistentId(),
                          "Key in active tab ("+id+
                          ") does not match object id ("+
                          obj.getPersistentId()+")");
        Diagnostic.ASSERT( mRoot.isInTree(obj),
                          "Object "+obj+" of id ("+obj.getPersistentId()+") not found in tree");
      }
    }
  }

  /**
   * Walks from the LRU end, asserting that back links agree and that every chained node is a leaf,
   * then that the chain length matches both the tree count and mNumActiveLeafNodes; it prints each
   * node when out is given.
   */
  void checkRUChain(PrintWriter out)
  {
    PCollNode node = mLRUNode;
    PCollNode lastNode = null;
    long iBaseTreeCount = countActiveLeafNodes(mRoot);
    long iRUChainCount;

    // An empty chain is reported as an assertion failure.
    Diagnostic.ASSERT(node != null, "LRU node is null");

    // check the reuse chain
    for (iRUChainCount = 0; node != null;
         iRUChainCount++, lastNode = node, node = node.mNextRUNode)
    {
      boolean tmpBool;
      tmpBool = node.mPrevRUNode == lastNode;
      Diagnostic.ASSERT(tmpBool, "mPrevRUNode problem");
      if (node.mNextRUNode != null)
      {
        tmpBool = node.mNextRUNode.mPrevRUNode == node;
        Diagnostic.ASSERT(tmpBool, "mNextRUNode problem");
      }

      String nodeinfo = node.getNodeInfo();
      if (out != null)
        out.println("Node id="+node.mNodeId+", indx="+iRUChainCount+
                    ": "+nodeinfo);

      tmpBool = node.mIsLeaf;
      Diagnostic.ASSERT(tmpBool, "Non leaf found on RU chain");
    }

    Diagnostic.ASSERT(iBaseTreeCount == iRUChainCount, 
                      "Count from countActiveLeafNodes ("+iBaseTreeCount+
                      ") different from count through RU chain ("+iRUChainCount+")");
    Diagnostic.ASSERT(iRUChainCount == mNumActiveLeafNodes,
                      "Count of active leaf nodes ("+mNumActiveLeafNodes+
                      ") different from count through RU chain ("+iRUChainCount+")");
  }

  public synchronized void printActiveObjsTab(PrintWriter out)
  {
    // The flush in finally writes any partial output even if the check throws.
    try 
    {
      checkActiveObjsTab(out);
    } 
    finally
    {
      if (out != null)
        out.flush();
    }
  }

  public synchronized void printRUChain(PrintWriter out)
  {
    try 
    {
      checkRUChain(out);
    } 
    finally
    {
      if (out != null)
        out.flush();
    }
  }

  public synchronized void printColl(PrintWriter out)
  {
    printColl(out, 0);
  }
  
  /**
   * Prints from the root and flushes, then runs the chain and table checks without output.
   */
  public synchronized void printColl(PrintWriter out, int flags)
  {
    try 
    {
      mRoot.printNode(out, flags);
    } 
    finally
    {
      if (out != null)
        out.flush();
    }
    // do some integrity checks
    checkRUChain(null);
    checkActiveObjsTab(null);
  }

  public synchronized void addElement(PCollPersistable elem)
  {
    mRoot.addObject(elem);
  }

  public synchronized PCollPersistable elementAt(long elemNum)
  {
    return mRoot.objectAt(elemNum);
  }

  public synchronized long idAt(long elemNum)
  {
    return mRoot.idAt(elemNum);
  }
  
  public synchronized long[] idsWithKey(int keyNum, Object key)
  {
    // Returns an empty array without a persist manager; otherwise the manager looks up the ids for
    // this collection and key.
    PersistManager persMgr = getPersistManager();
    return (persMgr != null) ? persMgr.retrieveIdsWithKey(keyNum, key, getId()) 
                               : new long[0];
  }
  
  /**
   * Requires id access (message 28034) and a positive id (message 28035); returns the in-memory
   * object when there is one, otherwise activates it from storage.
   */
  public synchronized PCollPersistable elementWithId(long elemId)
  {
    if (mActiveObjsTab == null)
    {
      Object[] msgTokens = new Object[] {getName(),
                                         new Integer(getId())};
      PCollException.throwException(CSMessageBundle.class, "28034", msgTokens, null);
    }
    if (elemId <= 0)
    {
      Object[] msgTokens = new Object[] {getName(),
                                         new Integer(getId()),
                                         new Long(elemId)};
      PCollException.throwException(CSMessageBundle.class, "28035", msgTokens, null);
    }
    PCollPersistable obj = activeObjWithId(elemId);
    if (obj == null)
      obj = PCollNode.activateObjWithId(this, elemId);
    return obj;
  }
  
  public synchronized void insertElementAt(PCollPersistable elem, long elemNum)
  {
    mRoot.insertObjectAt(elem, elemNum); 
  }

  public synchronized void setElementAt(PCollPersistable elem, long elemNum)
  {
    mRoot.setObjectAt(elem, elemNum); 
  }

  /**
   * Resets the chain, the count and the root; if id access was on, the table is replaced and
   * refilled from the new root.
   */
  public synchronized void removeAllElements()
  {
    mLRUNode = null;
    mMRUNode = null;
    mNumActiveLeafNodes = 0;
    if (mActiveObjsTab != null)
      mActiveObjsTab = new Hashtable(ACTIVE_OBJ_TAB_CAPACITY);
    mRoot = new PCollNode(this, null, true);
    if (mActiveObjsTab != null)
      enableIdAccess();

    PersistManager persMgr = getPersistManager();
    if (persMgr != null)
    {
      // Asserts against reentering deleteAll, which would find the counter already raised.
      if (count_persMgrCalls > 0)
        Diagnostic.ASSERT(false, "Recursion/Reentrancy into PersistManager.deleteAll");
      count_persMgrCalls++;
      persMgr.deleteAll(getId());             // get rid of passivated ones too 
      count_persMgrCalls--;
    }      
  }

  public synchronized void removeElementAt(long elemNum)
  {
    mRoot.removeObjectAt(elemNum); 
    while (checkTrimFromTop())
      ;  //eat immediate child nodes
  }

  /**
   * Finds the element's parent node by its parent id, in memory or activated, and asks that node
   * for the position; returns -1 when no parent node is found. Like elementWithId, it requires id
   * access.
   */
  public synchronized long indexOf(PCollPersistable elem)
  {
    if (mActiveObjsTab == null)
    {
      Object[] msgTokens = new Object[] {getName(),
                                         new Integer(getId())};
      PCollException.throwException(CSMessageBundle.class, "28034", msgTokens, null);
    }
    long parentId = elem.getPCollParentId();
    PCollNode node = (PCollNode) activeObjWithId(parentId);
    if (node == null)
      node = (PCollNode) PCollNode.activateObjWithId(this, parentId); 
    if (node != null)
      return node.indexOf(elem);
    else
      return -1; 
  }

  /**
   * The root's object count is returned as the collection size.
   */
  public synchronized long size()
  {
    return mRoot.mNumOfObjs;
  }

  /**
   * E.g. event 4 on a node with id 7 yields "**PCollEvent: 4, obj=[PCollNode 7], otherInfo=...";
   * nodes are tested before other persistables, so they get the shorter tag.
   */
  public static String pcollEventString(int eventCode, Object obj, Object otherInfo)
  {
    String info = null;
    if (obj instanceof PCollNode)
      info = "[PCollNode "+(new Long(((PCollNode)obj).getPersistentId())).toString()+"]";
    else if (obj instanceof PCollPersistable)
      info = "["+obj.getClass().getName()+" "+
        (new Long(((PCollPersistable)obj).getPersistentId())).toString()+"]";
    else if (obj == null)
      info = "null";
    else
      info = obj.toString();
    return "**PCollEvent: "+eventCode+", obj="+info+", otherInfo="+otherInfo;
  }

  public static void printPCollEvent(int eventCode, Object obj, Object otherInfo)
  {
    if (Diagnostic.isOn())
      Diagnostic.println(pcollEventString(eventCode, obj, otherInfo));
  }

  /**
   * Events are forwarded only when getPersistManager returns a manager; otherwise they are
   * dropped.
   */
  public void notifyPCollEvent(int eventCode, Object obj, Object otherInfo)
  {
    PersistManager pm = getPersistManager();
    if (pm != null)
      pm.notifyPCollEvent(eventCode, obj, otherInfo);
  }

  /**
   * Call this method if this PCollection contains exactly one PSet.
   * It enhances to speed the case in which the PSet is passivated and
   * activated several times.
   */
  public void setCollectionOfOne(boolean isCollectionOfOne)
  {
    mIsCollectionOfOne = isCollectionOfOne;
  }

  /**
   * Invoke this method to find out whether this PCollection contains
   * exactly one PSet.
   * @return <CODE> true </CODE> if this PCollection contains exactly
   * one PSet.
   */
  public boolean isCollectionOfOne()
  {
    return mIsCollectionOfOne;
  }
}
