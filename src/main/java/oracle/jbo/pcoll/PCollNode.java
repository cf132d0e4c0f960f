/*
 * Stores a persistent, index-addressed collection as a tree. Leaf nodes hold the elements and
 * branch nodes hold child nodes, and every node keeps the object count of its subtree, so lookups
 * by index walk down by subtracting child counts. An entry that is not in memory is a
 * PersistentMarker holding its persistent id. getElemAt and activateObjWithId load such entries
 * through the collection's PersistManager, and passivate/passivateElem serialize entries and put
 * markers back in their place. Inserts end in checkForSplit and removals in checkForMerge, which
 * move entries between sibling nodes while mLockCount keeps those nodes from being passivated. The
 * owning PCollection is shared state: it holds the active-object table, the recently-used chain,
 * the active-leaf count and reentrancy counters around PersistManager calls.
 */
package oracle.jbo.pcoll;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Vector;

import oracle.jbo.PCollException;
import oracle.jbo.common.Diagnostic;

/*********************************************************************
 *
 *    A node of a persistent collection tree
 *
 *********************************************************************/

public class PCollNode implements PCollPersistable, Serializable {

  /**
   * Fixed so stored bytes stay readable; what is actually in the stream is set by writeObject and
   * readObject below.
   */
  static final long serialVersionUID = -1725543709925887570L;
  /**
   * One indentation step per tree level, used by indent() for dump output.
   */
  static final String mIndent = "   ";

  // Unique within PCollection
  long           mNodeId;
  /**
   * Cached reference to the previous child of the same parent. It may be null while mLeftSibId is
   * non-zero, which means the sibling is passivated or not yet resolved. Sibling links never cross
   * parent boundaries: printNode requires the first child of each parent to have no left sibling.
   */
  PCollNode      mLeftSib;
  /**
   * Zero means there is no left sibling. This id is written by writeObject, so the link survives
   * passivation when the reference does not.
   */
  long           mLeftSibId;
  PCollNode      mRightSib;
  /**
   * Zero means this node is the last child of its parent, or the root.
   */
  long           mRightSibId;
  PCollNode      mParent;
  /**
   * Zero for the root. It is not serialized with the node; passivateElem passes it to
   * PersistManager separately, and activateElemWithId restores it.
   */
  long           mParentId;

  // Not saved persistent attributes
  PCollection   mColl;
  /**
   * Links for the collection's recently-used chain. nodeRecentlyUsed and dropFromRUChain maintain
   * them, and writeObject never writes them.
   */
  PCollNode     mPrevRUNode;  // Doubly linked list for LRU
  PCollNode     mNextRUNode;
  /**
   * Set by every mutation and by the constructor. passivateElem serializes and stores the object
   * only while this is true. After readObject it stays false, so a node that is activated and not
   * modified is skipped at its next passivation.
   */
  boolean       mPCollChanged;  // If nothing changed in an active obj, skip reserialization at passivation
  /**
   * Chooses between PersistManager.insert and update in passivateElem, and decides whether
   * removals must delete a stored copy.
   */
  boolean       mHasBeenPersisted;
  /**
   * Number of PersistentMarker entries in mElems. passivateElem increments it,
   * replacePersistentMarker decrements it, and printNode checks it against a count of the actual
   * markers.
   */
  int           mNumPassivatedElems;

  // Persistent attributes
  boolean       mIsLeaf;     // Branch node or leaf node
  /**
   * For a leaf this equals mElems.size(), as printNode asserts. For a branch it is the sum of the
   * children's counts, including the counts of passivated children.
   */
  long          mNumOfObjs;  // Total for all children
  /**
   * In collection order. A leaf holds PCollPersistable elements or markers; a branch holds
   * PCollNode children or markers.
   */
  Vector        mElems;

  // Message bundle class, looked up on first use
  static Class csMessageBundleClass;

  // mHasBeenPersisted means that it has been inserted into DB.  The
  // only time an object cannot be considered to be persisted is when
  // it has just been created, or if it has just been deleted

  // A non-zero mLockCount will stop passivation efforts.
  // We use it:
  //      1. Act as a lock to not passivate this node out while it is being stabilized
  //      2. Act as a counter to prevent we modifiy active pcoll indiscretely
  int         mLockCount;

  /**
   * Turns the checked ClassNotFoundException into an error, so the lookup can be used inline
   * inside the throwException argument lists.
   */
  static Class loadClass(String s) {
    try {
      return Class.forName(s);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * A new node takes a fresh id from the collection and registers itself in the recently-used
   * chain and the active table. It is marked changed so that its first passivation inserts it into
   * storage.
   */
  public PCollNode(PCollection coll, PCollNode parent, boolean isLeaf) {
    mNodeId = coll.getNextNodeId();
    mColl   = coll;
    setParent(parent);
    mElems = new Vector();
    // Assignment inside the condition: it stores the leaf flag and counts the node as an active
    // leaf in a single step.
    if (mIsLeaf = isLeaf)
      mColl.incrNumActiveLeafNodes();

    mColl.notifyPCollEvent(4, this, "nodeRecentlyUsed/cons");
    mColl.nodeRecentlyUsed(this);
    mColl.addToActiveTab(this);
    setPCollChanged(true);
  }

  /**
   * Adds this node's structural and persistence details to the message before handing it to
   * Diagnostic.ASSERT.
   */
  void ASSERT(boolean b, String t) {
    Diagnostic.ASSERT(b,
      t+
      "\n---Node "+getNodeInfo()+
      "\n---Pers "+getNodePersInfo()
    );
  }

  /**
   * Nodes can always be stored, so the canBePersisted check in passivateElem never stops a node.
   */
  public boolean canBePersisted() {
    return true;
  }
  public boolean getHasBeenPersisted() {
    return mHasBeenPersisted;
  }
  public void setHasBeenPersisted(boolean b) {
    mHasBeenPersisted = b;
  }
  public boolean getPCollChanged() {
    return mPCollChanged;
  }
  public void setPCollChanged(boolean b) {
    mPCollChanged = b;
  }
  public long getPersistentId() {
    return mNodeId;
  }
  /**
   * Deliberately empty: a node's id comes only from the constructor or from readObject.
   * passivateElem calls this only when the id is 0.
   */
  public void setPersistentId(long id) {
  }
  public long getPCollParentId() {
    return mParentId;
  }
  public void setPCollParentId(long id) {
    mParentId = id;
  }
  /**
   * Nodes carry no keys.
   */
  public Object[] getPCollKeys() {
    return null;
  }

  /**
   * The changed flag is raised only when the parent id really differs. Re-attaching a node to the
   * same parent, as replacePersistentMarker does after activation, forces no re-serialization.
   */
  void setParent(PCollNode p) {
    mParent = p;
    long parentId = (mParent != null ? mParent.mNodeId : 0);
    if (mParentId != parentId) {
      mParentId = parentId;
      setPCollChanged(true);
    }
  }

  /**
   * Resolves the cached reference on demand by looking up this node's position in the parent. With
   * activate true, getElemAt may load a passivated sibling from storage. With false, only a
   * sibling that is already in memory is picked up, and mLeftSib stays null if the parent holds a
   * marker there. A non-zero id assumes mParent is set.
   */
  PCollNode getLeftSib(boolean activate) {
    int i;

    if (mLeftSibId == 0)
      return null;
    if (mLeftSib == null) {
      i = mParent.mElems.indexOf(this);
      if (i < 0)
        Diagnostic.ASSERT(false, "Node not in parent: "+getNodeInfo());

      // Example: this node is at index 3 of its parent, so the sibling is entry 2, and
      // getElemAt(2) activates it if it is a marker.
      if (activate)
        mLeftSib = (PCollNode) mParent.getElemAt(i-1);
      else {
        Object o = mParent.mElems.elementAt(i-1);
        if (o instanceof PCollNode)
          mLeftSib = (PCollNode) o;
      }
    }
    return mLeftSib;
  }

  /**
   * Keeps the reference and the id in step; passing null clears the id to 0.
   */
  void setLeftSib(PCollNode p) {
    mLeftSib = p;
    long leftSibNodeId = (mLeftSib != null ? mLeftSib.mNodeId : 0);
    if (mLeftSibId != leftSibNodeId) {
      mLeftSibId = leftSibNodeId;
      setPCollChanged(true);
    }
  }

  /**
   * Mirror of getLeftSib, using the parent entry at index + 1.
   */
  PCollNode getRightSib(boolean activate) {
    int i;

    if (mRightSibId == 0)
      return null;
    if (mRightSib == null) {
      i = mParent.mElems.indexOf(this);
      if (i < 0)
        Diagnostic.ASSERT(false, "Node not in parent: "+getNodeInfo());

      if (activate)
        mRightSib = (PCollNode) mParent.getElemAt(i+1);
      else {
        Object o = mParent.mElems.elementAt(i+1);
        if (o instanceof PCollNode)
          mRightSib = (PCollNode) o;
      }
    }
    return mRightSib;
  }

  /**
   * Same bookkeeping as setLeftSib, for the right side.
   */
  void setRightSib(PCollNode p) {
    mRightSib = p;
    long rightSibNodeId = (mRightSib != null ? mRightSib.mNodeId : 0);
    if (mRightSibId != rightSibNodeId) {
      mRightSibId = rightSibNodeId;
      setPCollChanged(true);
    }
  }

  /**
   * A marker first gets a lookup in the active table, because the object may already be in memory.
   * Only if it is not found is it read from storage, and activateElemAt then also swaps the marker
   * for the object. The result can be null when nothing could be activated.
   */
  PCollPersistable getElemAt(int i) {
    Object o = mElems.elementAt(i);
    if (o instanceof PersistentMarker) {
      PCollPersistable c = mColl.activeObjWithId(((PersistentMarker) o).mPersistentId);
      if (c == null)
        o = activateElemAt(i, (PersistentMarker) o);
      else
        o = c;
    }
    return (PCollPersistable) o;
  }

  /**
   * Null-tolerant and silent on IOException, so it can be called unconditionally from finally
   * blocks.
   */
  public static void closeInputStream(InputStream is) {
    try { if (is != null) is.close(); } catch (IOException e) {}
  }

  public static void closeOutputStream(OutputStream os) {
    try { if (os != null) os.close(); } catch (IOException e) {}
  }

  /**
   * PersistManager.retrieve returns the key array in slot 0 and the serialized stream in slot 1,
   * and fills the parent id through the one-element array. Returns null when there is no
   * PersistManager or nothing was found. Transient links such as mColl and the parent reference
   * are not set here.
   */
  static PCollPersistable activateElemWithId(PCollection coll, long id) {
    PersistManager pm = coll.getPersistManager();
    if (pm == null)
      return null;

    long [] parentNodeIdArr = new long[1];
    // parentNodeIdArr is an out parameter; retrieve writes the parent id into slot 0.
    Object  [] objs = pm.retrieve(id, coll.getId(), false, parentNodeIdArr);
    if (objs == null || objs[1] == null)
      return null;

    PCollKeyInfo[]      keyArr = (PCollKeyInfo []) objs[0];
    InputStream         is     = (InputStream) objs[1];
    ObjectInputStream   ois    = null;
    PCollPersistable    obj    = null;

    try {
      ois = new PCollInputStream(coll, coll.getListener(), keyArr, is);
      obj = (PCollPersistable) ois.readObject();
      // An object read back from storage already exists there, so later writes must be updates and
      // not inserts.
      obj.setHasBeenPersisted(true);
      obj.setPCollParentId(parentNodeIdArr[0]);
      // Only positive ids reach the listener, matching the beforePassivateElement check in
      // passivateElem.
      if (id > 0)
        coll.getListener().afterActivateElement(coll, obj);
    }
    catch (Exception e) {
      Diagnostic.printStackTrace(e);
      // Any read failure is wrapped as message 28021 with the collection name, collection id and
      // element id. Both streams are still closed in the finally block.
      PCollException.throwException(csMessageBundleClass == null ? (csMessageBundleClass = loadClass("oracle.jbo.CSMessageBundle")) : csMessageBundleClass, "28021", new Object [] {coll.getName(), new Integer(coll.getId()), new Long(id)}, e);
    }
    finally {
      closeInputStream(ois); ois = null;
      closeInputStream(is);  is = null;
    }

    return obj;
  }

  /**
   * Puts the activated object in the marker's slot and lowers the passivated count. For a node it
   * also restores the transient state that readObject leaves unset: the collection, the parent
   * reference, the leaf count and its place in the recently-used chain. The parent id is already
   * set by activateElemWithId, so setParent does not mark the node changed.
   */
  void replacePersistentMarker(int elemPos, PCollPersistable pObj) {
    mElems.setElementAt(pObj, elemPos);
    mNumPassivatedElems--;

    if (pObj instanceof PCollNode) {
      PCollNode pNode = (PCollNode) pObj;
      pNode.mColl = mColl;
      pNode.setParent(this);

      if (pNode.mIsLeaf)
        mColl.incrNumActiveLeafNodes();
      mColl.notifyPCollEvent(4, pNode, "nodeRecentlyUsed/elemReplaced");
      mColl.nodeRecentlyUsed(pNode);
    }
    mColl.addToActiveTab(pObj);
  }

  PCollPersistable activateElemAt(int elemPos, PersistentMarker marker) {
    // A null result leaves the marker in place and is passed back to the caller.
    PCollPersistable pObj = activateElemWithId(mColl, marker.mPersistentId);
    if (pObj == null)
      return null;

    replacePersistentMarker(elemPos, pObj);
    return pObj;
  }

  /**
   * Activates an object by id even when its ancestors are passivated. It loads the object, then
   * climbs the tree: it finds or loads the parent, replaces the child's marker in that parent, and
   * stops at the first parent that was already active. Example: element 57 sits in passivated leaf
   * 12 under active branch 3. It loads 57, loads 12 and puts 57 into it, then finds 3 cached, puts
   * 12 into it, and returns 57.
   */
  public static PCollPersistable activateObjWithId(PCollection coll, long id) {
    PCollPersistable pObj = activateElemWithId(coll, id);
    if (pObj == null)
      return null;

    PCollPersistable firstObj = pObj;

    long parentId;
    PCollNode parentNode;
    boolean parentNodeWasCached;

    while (true) {
      parentId  = pObj.getPCollParentId();
      // Parent ids always refer to nodes, so the active-table hit is cast directly.
      parentNode = (PCollNode) coll.activeObjWithId(parentId);

      if (parentNode == null) {
        parentNodeWasCached = false;
        parentNode = (PCollNode) activateElemWithId(coll, parentId);

        // A parent loaded here has not gone through replacePersistentMarker yet. Its mColl must be
        // set now, because replacePersistentMarker is called on it a few lines below and uses
        // mColl.
        coll.notifyPCollEvent(4, parentNode, "nodeRecentlyUsed/activateParent");
        coll.nodeRecentlyUsed(parentNode);

        // Need to set for parent node which does not go through
        // normal activation process
        parentNode.mColl = coll;
      }
      else
        parentNodeWasCached = true;

      int i;
      for (i = 0; i < parentNode.mElems.size(); i++) {
        Object o = parentNode.mElems.elementAt(i);
        // Only a marker with the matching id is replaced. Finding an active object with that id
        // instead is reported as error 28036, because the object was just loaded as if it were not
        // in memory.
        if (o instanceof PersistentMarker) {
          if (((PersistentMarker) o).mPersistentId == id)
          {
            parentNode.replacePersistentMarker(i, pObj);
            break;
          }
        }
        else {
          if (o instanceof PCollPersistable) {
            if (((PCollPersistable) o).getPersistentId() == id) {
              PCollException.throwException(csMessageBundleClass == null ? (csMessageBundleClass = loadClass("oracle.jbo.CSMessageBundle")) : csMessageBundleClass, "28036", new Object [] {coll.getName(), new Integer(coll.getId()), new Long(id), new Long(parentId)}, null);
            }
          }
        }
      }

      // The loop finished without a break, so the parent held no entry for this id (error 28037).
      if (i >= parentNode.mElems.size()) {
        // Did not find the element
        PCollException.throwException(csMessageBundleClass == null ? (csMessageBundleClass = loadClass("oracle.jbo.CSMessageBundle")) : csMessageBundleClass, "28037", new Object [] {coll.getName(), new Integer(coll.getId()), new Long(id), new Long(parentId)}, null);
      }

      // An active parent means every ancestor above it is already in memory, so the climb can
      // stop.
      if (parentNodeWasCached)
        return firstObj;

      // Climb one level: the parent just activated becomes the child whose marker must be replaced
      // next.
      id = parentId;
      pObj = parentNode;
    }
  }

  /**
   * Writes one child to storage and, when a parent is given, puts a marker in the child's slot.
   * Only changed children are serialized, with insert for new ones and update otherwise. The child
   * always leaves the active table, and a node also leaves the recently-used chain. The last
   * argument becomes the marker's count: passivate passes -1 for leaf elements and the node's
   * object count for a node.
   */
  static boolean passivateElem(PCollPersistable child, PCollNode parent, PCollection coll, long indexOfFirstInside) {
    // Make sure we don't end up in a recursion/reentrancy into passivateElem
    if (coll.count_passivateElemCalls > 0)
      Diagnostic.ASSERT(false, "Recursion/Reentrancy into passivateElem");
    // Guard counter against nested calls. It is also undone on the early return below.
    coll.count_passivateElemCalls++;

    if (!child.canBePersisted()) {
      coll.count_passivateElemCalls--;
      coll.notifyPCollEvent(3, child, "passivateElem/cantPersist");
      return false;
    }

    ByteArrayOutputStream os     = null;
    PCollOutputStream     pos    = null;
    long                  id     = child.getPersistentId();
    long                  parentNodeId = child.getPCollParentId();

    // The first passivation of an element assigns its id from the listener. For nodes
    // setPersistentId does nothing, and their id is set at construction.
    if (id == 0) {
      // Assign an id the first time you see this child
      id = coll.getListener().getNextObjId();
      child.setPersistentId(id);
    }

    try {
      if (child.getPCollChanged()) {
        if (id > 0) {
          coll.getListener().beforePassivateElement(coll, child);
        }

        os  = new ByteArrayOutputStream();
        pos = new PCollOutputStream(os);
        // PCollOutputStream collects key information while it writes, so getKeyArr must be called
        // after writeObject.
        pos.writeObject(child);
        PCollKeyInfo[] keyArr = pos.getKeyArr();
        os.flush();
        byte [] ba = os.toByteArray();

        PersistManager persistManager = coll.getPersistManager();
        // Each PersistManager call is bracketed by count_persMgrCalls so that any nested call into
        // it trips the assertion.
        if (!child.getHasBeenPersisted()) {
          // Make sure we don't end up in a recursion/reentrancy into PersistManager methods
          if (coll.count_persMgrCalls > 0)
            Diagnostic.ASSERT(false, "Recursion/Reentrancy into PersistManager.insert");
          coll.count_persMgrCalls++;

          persistManager.insert(id, parentNodeId, coll.getId(), keyArr, ba);

          coll.count_persMgrCalls--;
        }
        else {
          // Make sure we don't end up in a recursion/reentrancy into PersistManager methods
          if (coll.count_persMgrCalls > 0)
            Diagnostic.ASSERT(false, "Recursion/Reentrancy into PersistManager.update");
          coll.count_persMgrCalls++;

          persistManager.update(id, parentNodeId, coll.getId(), keyArr, ba);

          coll.count_persMgrCalls--;
        }

        // From now on this object counts as stored, so later writes use update and removals issue
        // delete.
        child.setHasBeenPersisted(true);
      }
      else {
        Diagnostic.println("$$skip for no change$$ id="+id);
      }
      // Runs even when serialization was skipped: an unchanged child is still dropped from memory,
      // because its stored copy is current.
      coll.removeFromActiveTab(id);

      if (parent != null) {
        int idx = parent.mElems.indexOf(child);
        if (idx < 0)
          Diagnostic.ASSERT(false, "Persistable obj not in parent, id: "+id+", obj: "+child);

        // Replaces the live object with a marker in the same slot, so positions and the parent's
        // object counts do not change.
        parent.mElems.setElementAt(new PersistentMarker(id, indexOfFirstInside), idx);
        parent.mNumPassivatedElems++;
      }
    }
    catch (Exception e) {
      // Failures are reported as message 28020 with the collection name, collection id and element
      // id; the streams are closed in the finally block.
      PCollException.throwException(csMessageBundleClass == null ? (csMessageBundleClass = loadClass("oracle.jbo.CSMessageBundle")) : csMessageBundleClass, "28020", new Object [] {coll.getName(), new Integer(coll.getId()), new Long(id)}, e);
    }
    finally {
      closeOutputStream(pos); pos = null;
      closeOutputStream(os);  os  = null;
    }

    // Remove it from the MRU chain
    if (child instanceof PCollNode)
      coll.dropFromRUChain((PCollNode) child);

    coll.count_passivateElemCalls--;
    return true;
  }

  // Passivate all the elements in this branch.
  // Note that mLockCount should be zero so we can passivate out all
  // the elements in the branch.
  // This function doesn't check for lock count
  boolean passivateBranch() {

    // A leaf is passivated as a whole. A branch recurses only into children that are still in
    // memory and stops at the first failure. Each leaf passivated this way is replaced by a marker
    // in the same slot, so the loop indexes stay valid. The branch nodes themselves stay in
    // memory.
    if (mIsLeaf)
      return passivate();

    for (int i = 0; i < mElems.size(); i++) {
      Object o = mElems.elementAt(i);
      if (!(o instanceof PersistentMarker)) {
        // Every non-marker entry of a branch is a child node.
        if (!((PCollNode) o).passivateBranch())
          return false;
      }
    }
    return true;
  }

  /**
   * Fails at once if the node is locked, and locks itself while it works. For a leaf, every
   * element still in memory is passivated first, and if any of them refuses, the node stays in
   * memory. The node is then stored into its parent unless the collection has just one root.
   */
  boolean passivate() {

    // Check for non-zero lock count
    if (mLockCount > 0) {
      mColl.notifyPCollEvent(1, this, "passivate/nonZeroLock");
      return false;
    }

    try {
      // The lock taken here is released in the finally block on every path.
      mLockCount++;
      boolean allSuccess = true;
      int i;

      if (mIsLeaf) {
        // First passivate all children
        for (i = 0; i < mElems.size(); i++) {
          Object child = mElems.elementAt(i);
          if (!(child instanceof PersistentMarker)) {
            if (!passivateElem((PCollPersistable) child, this, mColl, -1))
              allSuccess = false;
          }
        }
      }

      // No point trying to passivate unless all children passivated
      if (!allSuccess) {
        mColl.notifyPCollEvent(2, this, "passivate/notAllPers");
        return false;
      }

      // Special case if collection has only one root
      if (!mColl.isCollectionOfOne()) {
        // Called with false, so no sibling is loaded; the cached references are filled only for
        // siblings that are already in memory. Those are exactly the siblings that may hold a
        // direct reference to this node, which is cleared below.
        getLeftSib(false);
        getRightSib(false);
        passivateElem(this, mParent, mColl, mNumOfObjs);

        // Siblings keep this node's id, so they can resolve it later through the parent's marker,
        // but they must not keep a reference to the passivated object.
        if (mLeftSib != null)
          mLeftSib.mRightSib = null;
        if (mRightSib != null)
          mRightSib.mLeftSib = null;
      }
      if (mIsLeaf) {
        mColl.decrNumActiveLeafNodes();
      }
    }
    finally {
      mLockCount--;
    }

    return true;
  }

  /**
   * Reads the fields in exactly the order writeObject writes them. Every stored entry is taken to
   * be a marker, since a leaf passivates all its elements before itself. Fields that are not read
   * keep their defaults: the lock count is 0, the changed flag is false, and the collection,
   * parent and sibling references are null until activation sets them.
   */
  private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
    mNodeId      = s.readLong();
    mLeftSibId   = s.readLong();
    mRightSibId   = s.readLong();
    mIsLeaf      = s.readBoolean();
    mNumOfObjs    = s.readLong();
    mElems      = (Vector) s.readObject();
    mHasBeenPersisted = true;
    mNumPassivatedElems = mElems.size();
  }

  /**
   * Only the structural state is written. The parent id travels separately through PersistManager,
   * and the in-memory links and counters are rebuilt after activation.
   */
  private void writeObject(ObjectOutputStream s) throws IOException {
    s.writeLong(mNodeId);
    s.writeLong(mLeftSibId);
    s.writeLong(mRightSibId);
    s.writeBoolean(mIsLeaf);
    s.writeLong(mNumOfObjs);
    s.writeObject(mElems);
  }

  // Dump methods
  String indent(int d) {
    // Example: d = 2 gives two copies of mIndent, six spaces.
    String s = "";
    for (int i = 0; i < d; i++)
      s += mIndent;
    return s;
  }

  // Check for pointer (==) to child
  boolean isInTree(PCollPersistable child) {
    // Compares references only and walks only subtrees that are in memory, so an object under a
    // passivated child is not found.
    if (child == this)
      return true;

    for (int i = 0; i < mElems.size(); i++) {
      Object o = mElems.elementAt(i);
      if (o instanceof PCollPersistable) {
        if (o == child)
          return true;
        if (o instanceof PCollNode) {
          if (((PCollNode) o).isInTree(child))
            return true;
        }
      }
    }

    return false;
  }

  String getNodeInfo() {
    String parentId = mParent == null ? "null" : ""+mParent.mNodeId;
    // Example output: "id=5, Leaf #Objs=3,#Elems=3,Par=2".
    String s =
      "id="+mNodeId+
        (mIsLeaf ? ", Leaf " : ", Branch ")+
        "#Objs="+mNumOfObjs+
        ",#Elems="+mElems.size()+
        ",Par="+parentId;
    return s;
  }

  String getNodePersInfo() {
    // Each sibling is shown both by stored id and by the id of the in-memory reference (0 when
    // null), so a mismatch between the two can be seen.
    String s =
      "#PsvElems="+mNumPassivatedElems+
      ",Pers?="+mHasBeenPersisted+
        ",LSib="+mLeftSibId+"("+(mLeftSib != null ? mLeftSib.mNodeId : 0)+")"+
        ",RSib="+mRightSibId+"("+(mRightSib != null ? mRightSib.mNodeId : 0)+")";
    return s;
  }

  /**
   * Walks up to the root, recording this node's index in each ancestor, deepest level first.
   * Example: a node at index 2 of a parent that is itself at index 0 of the root gives "lev=2
   * index(rev)=2,0". It also asserts that the top it reaches is the collection's root.
   */
  String getNodePosInfo() {
    PCollNode node  = this;
    PCollNode node1;
    int  nodeIdx;

    String s = "";
    int lev = 0;
    while (node.mParent != null) {
      lev++;

      node1 = node.mParent;
      nodeIdx = node1.mElems.indexOf(node);
      ASSERT(nodeIdx >= 0, "Node not in parent");

      if (s.length() > 0)
        s += ",";
      s += ""+nodeIdx;

      node = node1;
    }

    if (s.length() == 0)
      s = "root";

    ASSERT(node == mColl.getRoot(), "Different root found");
    s = "lev="+lev+" index(rev)="+s;

    return s;
  }

  // flags: 1 = node info, 2 = persistence info, 4 = position info, 8 = check locks
  void printNode(PrintWriter w, int flags, int nodeLev) {

    // No flags means node info only.
    if (flags == 0)
      flags = 1;

    int i;
    int childObjsCount;
    int childPassivatedElems;

    // Print this node's info
    if (w != null) {
      // The first line printed for a node has no dash; later lines for the same node start with
      // "-".
      boolean firstLineToPrint = true;
      if ((flags & 1) != 0) {
        w.println(
            indent(nodeLev)+
          "Node "+getNodeInfo());
        firstLineToPrint = false;
      }
      if ((flags & 2) != 0) {
        w.println(
            indent(nodeLev)+
          (firstLineToPrint ? "Pers " : "-Pers ")+
            getNodePersInfo());
        firstLineToPrint = false;
      }
      if ((flags & 4) != 0) {
        w.println(
            indent(nodeLev)+
          (firstLineToPrint ? "Pos " : "-Pos ")+
            getNodePosInfo());
        firstLineToPrint = false;
      }
    }

    // The checks below run even when w is null, so printNode(null, flags) validates the tree
    // without printing anything.
    if (mColl.activeObjsTab() != null) {
      ASSERT(mColl.activeObjWithId(getPersistentId()) == this, "Object found in active tab "+mColl.activeObjWithId(getPersistentId())+" not the same as this node "+this);
    }

    ASSERT(mLockCount >= 0, "Lock count is negative");
    // Capacity is the largest allowed size; checkForSplit splits a node once it holds one entry
    // more.
    ASSERT(mElems.size() <= mColl.getNodeCapacity(), "Elem size "+mElems.size()+" greater than capacity "+mColl.getNodeCapacity());
    // Flag 8 additionally requires that no node in the subtree holds a lock.
    if ((flags & 8) != 0) {
      ASSERT(mLockCount == 0, "Lock count is not zero");
    }
    ASSERT(mNumPassivatedElems >= 0, "Num of passivated elems is negative");

    // Check for consistency of left and right sib pointers
    if (mParent == null) {
      ASSERT(mLeftSib == null,    "Root left sib is not null");
      ASSERT(mLeftSibId == 0,     "Root left sib id is not 0");
      ASSERT(mRightSib == null,   "Root right sib is not null");
      ASSERT(mRightSibId == 0,    "Root right sib id is not 0");
    }
    else {
      // Check my position within the parent's children vector
      int myIndex = mParent.mElems.indexOf(this);
      ASSERT(myIndex >= 0, "Node not in parent");

      // The first child has no left sibling. Otherwise the entry before this node must be either a
      // node with the stored id, and the same object as the cached reference if one is set, or a
      // marker with that id while no reference is cached.
      if (myIndex == 0) {
        ASSERT(mLeftSib == null,  "Index in parent 0, but left sib not null");
        ASSERT(mLeftSibId == 0,   "Index in parent 0, but left sib id not 0");
      }
      else {
        Object leftSibObj = mParent.mElems.elementAt(myIndex - 1);
        if (leftSibObj instanceof PCollNode) {
          if (mLeftSib != null)
          // Check Pointer
            ASSERT(leftSibObj == mLeftSib, "Left sib not same as elem with index - 1");
          // Check NodeId
          ASSERT(((PCollNode) leftSibObj).mNodeId == mLeftSibId, "Left sib not same as elem with index - 1");
        }
        else {
          ASSERT(mLeftSib == null,  "Left sib is persistent, but mLeftSib is not null");
          ASSERT(((PersistentMarker) leftSibObj).mPersistentId == mLeftSibId, "Persistent left sib's id does not match mLeftSibId");
        }
      }
      // Same rule on the right: the last child has no right sibling.
      if (myIndex == mParent.mElems.size() - 1) {
        ASSERT(mRightSib == null,  "Index in parent (size - 1), but right sib not null");
        ASSERT(mRightSibId == 0,   "Index in parent (size - 1), but right sib id not 0");
      }
      else {
        Object rightSibObj = mParent.mElems.elementAt(myIndex + 1);
        if (rightSibObj instanceof PCollNode) {
          if (mRightSib != null)
          // Check Pointer
            ASSERT(rightSibObj == mRightSib, "Right sib not same as elem with index + 1");
          // Check NodeId
          ASSERT(((PCollNode) rightSibObj).mNodeId == mRightSibId, "Right sib not same as elem with index + 1");
        }
        else {
          ASSERT(mRightSib == null,  "Right sib is persistent, but mRightSib is not null");
          ASSERT(((PersistentMarker) rightSibObj).mPersistentId == mRightSibId, "Persistent right sib's id does not match mRightSibId");
        }
      }
    }

    // Links must be mutual: a cached sibling's opposite id must equal this node's id, and its
    // opposite reference, when cached, must point back to this node.
    if (mLeftSib != null) {
      if (mLeftSib.mRightSib != null) {
        ASSERT(mLeftSib.mRightSib == this,          "Left sib''s right sib is not this");
      }
      ASSERT(mLeftSib.mRightSibId == mNodeId,  "Left sib''s right sib id is not this node''s id");
    }

    if (mRightSib != null) {
      if (mRightSib.mLeftSib != null) {
        ASSERT(mRightSib.mLeftSib == this,          "Right sib''s left sib is not this");
      }
      ASSERT(mRightSib.mLeftSibId == mNodeId,  "Right sib''s left sib id is not this node''s id");
    }

    // This is a branch node
    if (mIsLeaf == false) {
      // For a branch, the counts of the children in memory plus the counts stored in markers must
      // add up to mNumOfObjs, and the markers counted must equal mNumPassivatedElems. Only
      // children in memory are checked recursively.
      childObjsCount      = 0;
      childPassivatedElems  = 0;

      for (i = 0; i < mElems.size(); i++) {
        Object o = mElems.elementAt(i);
        if (o instanceof PCollNode) {
          PCollNode child = (PCollNode) o;

          if (mColl.activeObjsTab() != null) {
            ASSERT(mColl.activeObjWithId(child.getPersistentId()) == child, "Child found in active tab "+mColl.activeObjWithId(child.getPersistentId())+" not the same as child "+child);
          }

          ASSERT(child.mParent == this, "Child node at index "+i+" has bad parent");
          // Sibling chains end at parent boundaries, so the first and last children must have
          // empty outer links.
          if (i == 0) {
            ASSERT(child.mLeftSib == null,  "Youngest child''s left sib is not null");
            ASSERT(child.mLeftSibId == 0,   "Youngest child''s left sib id is not 0");
          }
          if (i == mElems.size() - 1) {
            ASSERT(child.mRightSib == null,  "Oldest child''s right sib is not null");
            ASSERT(child.mRightSibId == 0,   "Oldest child''s right sib id is not 0");
          }

          child.printNode(w, flags, nodeLev + 1);
          childObjsCount += child.mNumOfObjs;
        }
        else {
          ASSERT(o instanceof PersistentMarker, "Found a child which is not a node nor marker: "+o.getClass().getName());
          PersistentMarker marker = (PersistentMarker) o;

          if (w != null)
            w.println(indent(nodeLev + 1) + "PersistentMarker " + marker);

          childObjsCount += marker.mNumOfObjs;
          childPassivatedElems++;
        }
      }
      ASSERT(childObjsCount == mNumOfObjs, "Count from children ("+childObjsCount+") different from mNumOfObjs ("+mNumOfObjs+")");
      ASSERT(childPassivatedElems == mNumPassivatedElems,
        "Count of passivated elems from children ("+childPassivatedElems+") different from "+
        "mNumPassivatedElems ("+mNumPassivatedElems+")");
    }

    // This is a leaf node
    else {
      // For a leaf, every entry is one object. Null entries are printed and tolerated, and markers
      // are counted against mNumPassivatedElems.
      ASSERT(mElems.size() == mNumOfObjs,
        "Elem vec size ("+mElems.size()+") different from mNumOfObjs ("+mNumOfObjs+")");

      childPassivatedElems = 0;
      for (i = 0; i < mElems.size(); i++) {
        Object o = mElems.elementAt(i);
        if (o == null) {
          if (w != null)
            w.println("Elem null");
        }
        else {
          if (o instanceof PersistentMarker) {
            if (w != null)
              w.println(indent(nodeLev + 1) + "PersistentMarker " + o);
            childPassivatedElems++;
          }
          else {
            ASSERT(o instanceof PCollPersistable, "Element "+o+" is not a PCollPersistable");

            // Each element in memory must be the very object the active table holds for its id.
            if (mColl.activeObjsTab() != null) {
              long childId = ((PCollPersistable) o).getPersistentId();
              ASSERT(mColl.activeObjWithId(childId) == o, "Elem found in active tab "+mColl.activeObjWithId(childId)+" not the same as elem "+o);
            }

            if (w != null)
              w.println(indent(nodeLev + 1) + "Elem id=" + ((PCollPersistable) o).getPersistentId() + " (" + o.getClass().getName() + ") " + o);
          }
        }
      }
      ASSERT(childPassivatedElems == mNumPassivatedElems,
        "Count of passivated elems from children ("+childPassivatedElems+") different from "+
          "mNumPassivatedElems ("+mNumPassivatedElems+")");
    }
  }

  void printNode(PrintWriter w, int flags) {
    // Starts the recursive dump at depth 0.
    printNode(w, flags, 0);
  }

  // Move elements to left
  // fromIndex is inclusive, toIndex is exclusive
  void moveElemsToLeft(PCollNode left, int fromIndex, int toIndex) {
    int i;
    Object child;
    PCollNode lastNode = null;
    PCollNode leftNode = null;
    // Moves entries [fromIndex, toIndex) of this node to the end of left, keeping their order.
    // Entries are always taken from fromIndex, since each removal shifts the rest down: fromIndex
    // 0 and toIndex 3 removes entry 0 three times.
    try {
      this.mLockCount++;
      // For a branch, left's current last child becomes the left neighbour of the first moved
      // node, and it is locked so it cannot be passivated while others are activated. The entry at
      // toIndex will be this node's first remaining child, so its left link is cleared, because
      // links never cross parents.
      if (mIsLeaf == false) {
        if (left.mElems.size() > 0) {
          lastNode = (PCollNode) left.getElemAt(left.mElems.size() - 1);
          lastNode.mLockCount++;
        }
        if (toIndex < mElems.size()) {
          // That guy will have to rely on this guy to bail him out, then set the leftsib
          (((PCollNode) getElemAt(toIndex))).setLeftSib(null);
        }
      }

      for (i = fromIndex; i < toIndex; i++) {
        child = mElems.elementAt(fromIndex);

        if (mIsLeaf == false) {
          // A moved child node is activated, because its parent and sibling links must be
          // rewritten. Each new node is locked before it is linked. The previous last node is
          // unlocked after linking, and the newest stays locked until the finally block.
          leftNode = (PCollNode) getElemAt(fromIndex);
          leftNode.mLockCount++;

          left.mElems.addElement(leftNode);
          left.setPCollChanged(true);
          leftNode.setParent(left);
          if (lastNode != null) {
            lastNode.setRightSib(leftNode);
          }
          leftNode.setLeftSib(lastNode);
          if (lastNode != null) {
            lastNode.mLockCount--;
          }
          lastNode = leftNode;

          // Object counts move together with the subtree; the shared parent's total does not
          // change.
          left.mNumOfObjs += leftNode.mNumOfObjs;
          mNumOfObjs -= leftNode.mNumOfObjs;
        }
        else {
          // A marker stays passivated: its stored parent is changed in storage, and left's
          // passivated count grows. An element in memory instead gets the new parent id and is
          // marked changed, so its next passivation writes it again.
          left.mElems.addElement(child);
          left.setPCollChanged(true);
          if (child instanceof PersistentMarker) {
            // Make sure we don't end up in a recursion/reentrancy into PersistManager methods
            if (mColl.count_persMgrCalls > 0)
              Diagnostic.ASSERT(false, "Recursion/Reentrancy into PersistManager.changeParent");
            mColl.count_persMgrCalls++;

            mColl.getPersistManager().changeParent(
              ((PersistentMarker) child).mPersistentId, left.mNodeId, mColl.getId());

            mColl.count_persMgrCalls--;
            left.mNumPassivatedElems++;
          }
          else {
            ((PCollPersistable) child).setPCollParentId(left.mNodeId);
            ((PCollPersistable) child).setPCollChanged(true);
          }
          left.mNumOfObjs += 1;
          mNumOfObjs -= 1;
        }

        setPCollChanged(true);
        // Checks the current entry, not the variable child. For a branch, getElemAt may already
        // have swapped the marker for the node, and replacePersistentMarker then already lowered
        // the count.
        if (mElems.elementAt(fromIndex) instanceof PersistentMarker) {
          mNumPassivatedElems--;
        }
        mElems.removeElementAt(fromIndex);
      }
      // The last moved node is now left's last child, so it has no right sibling.
      if (leftNode != null) {
        leftNode.setRightSib(null);
      }
      mColl.notifyPCollEvent(4, left, "nodeRecentlyUsed/moveElemsToLeft.left");
      mColl.nodeRecentlyUsed(left);
      // A source that has been emptied is not marked recently used; checkForMerge removes it from
      // its parent afterwards.
      if (mElems.size() > 0) {
        mColl.notifyPCollEvent(4, this, "nodeRecentlyUsed/moveElemsToLeft.right");
        mColl.nodeRecentlyUsed(this);
      }
    }
    finally {
      // When lastNode and leftNode are the same node it holds only one lock, so it is released
      // once. If an exception stopped the loop between the two, both are released.
      if (lastNode != null) {
        lastNode.mLockCount--;
      }
      if (lastNode != leftNode) {
        if (leftNode != null) {
          leftNode.mLockCount--;
        }
      }
      this.mLockCount--;
    }
  }

  // Move elements to right
  // fromIndex is inclusive, toIndex is exclusive
  void moveElemsToRight(PCollNode right, int fromIndex, int toIndex) {
    int i;
    Object child;

    PCollNode firstNode = null;
    PCollNode rightNode = null;
    try {
      // Mirror of moveElemsToLeft. It walks backwards and inserts at position 0, which keeps the
      // order: moving [3, 5) moves entry 4 first and then entry 3 in front of it, both ahead of
      // right's old entries.
      this.mLockCount++;
      if (mIsLeaf == false) {
        if (right.mElems.size() > 0) {
          firstNode = (PCollNode) right.getElemAt(0);
          firstNode.mLockCount++;
        }
        // The entry at fromIndex - 1 will be this node's last remaining child, so its right link
        // is cleared.
        if (fromIndex > 0) {
          // That guy will have to rely on this guy to bail him out, then set the rightsib
          (((PCollNode) getElemAt(fromIndex - 1))).setRightSib(null);
        }
      }

      // Careful that we go backwards, and insert at zero
      for (i = toIndex - 1; i >= fromIndex; i--) {
        child = mElems.elementAt(i);

        if (mIsLeaf == false) {
          // Activated and locked for the same reasons as in moveElemsToLeft; firstNode takes the
          // role lastNode has there.
          rightNode = (PCollNode) getElemAt(i);
          rightNode.mLockCount++;
          right.mElems.insertElementAt(rightNode, 0);
          right.setPCollChanged(true);
          rightNode.setParent(right);
          if (firstNode != null) {
            firstNode.setLeftSib(rightNode);
          }
          rightNode.setRightSib(firstNode);
          if (firstNode != null) {
            firstNode.mLockCount--;
          }
          firstNode = rightNode;

          right.mNumOfObjs += rightNode.mNumOfObjs;
          mNumOfObjs -= rightNode.mNumOfObjs;
        }
        else {
          right.mElems.insertElementAt(child, 0);
          right.setPCollChanged(true);
          // Markers are moved in storage with changeParent, and elements in memory are given the
          // new parent id, as in moveElemsToLeft.
          if (child instanceof PersistentMarker) {
            // Make sure we don't end up in a recursion/reentrancy into PersistManager methods
            if (mColl.count_persMgrCalls > 0)
              Diagnostic.ASSERT(false, "Recursion/Reentrancy into PersistManager.changeParent");
            mColl.count_persMgrCalls++;

            mColl.getPersistManager().changeParent(
              ((PersistentMarker) child).mPersistentId, right.mNodeId, mColl.getId());

            mColl.count_persMgrCalls--;
            right.mNumPassivatedElems++;
          }
          else {
            ((PCollPersistable) child).setPCollParentId(right.mNodeId);
            ((PCollPersistable) child).setPCollChanged(true);
          }
          right.mNumOfObjs += 1;
          mNumOfObjs -= 1;
        }

        setPCollChanged(true);
        // Indexed by i and not by fromIndex, because this loop takes entries from the back end of
        // the range.
        if (mElems.elementAt(i) instanceof PersistentMarker) {
          mNumPassivatedElems--;
        }
        mElems.removeElementAt(i);
      }

      // right's first child must have no left sibling. After the loop this is the first moved
      // node, or right's old first child if nothing moved.
      if (right.mIsLeaf == false) {
        (((PCollNode) right.getElemAt(0))).setLeftSib(null);
      }
      mColl.notifyPCollEvent(4, right, "nodeRecentlyUsed/moveElemsToRight.right");
      mColl.nodeRecentlyUsed(right);
      if (mElems.size() > 0) {
        mColl.notifyPCollEvent(4, this, "nodeRecentlyUsed/moveElemsToRight.left");
        mColl.nodeRecentlyUsed(this);
      }
    }
    finally {
      // Lock release follows the same pairing rule as the finally block in moveElemsToLeft.
      if (firstNode != null) {
        firstNode.mLockCount--;
      }
      if (firstNode != rightNode) {
        if (rightNode != null) {
          rightNode.mLockCount--;
        }
      }
      this.mLockCount--;
    }
  }

  // Remove node from parent, recursively taking the node up the chain if
  // necessary
  void removeFromParent() {
    // Detaches this node: its siblings are activated and linked to each other, each locked while
    // it is changed. The entry is then removed from the parent and from the recently-used chain,
    // the stored copy is deleted if one exists, and the id leaves the active table. In the shown
    // callers the node is already empty, so the parent's object count needs no change.
    if (getLeftSib(true) != null) {
      try {
        mLeftSib.mLockCount++;
        mLeftSib.setRightSib(getRightSib(true));
      }
      finally {
        mLeftSib.mLockCount--;
      }
    }
    if (getRightSib(true) != null) {
      try {
        mRightSib.mLockCount++;
        mRightSib.setLeftSib(getLeftSib(true));
      }
      finally {
        mRightSib.mLockCount--;
      }
    }

    // The root has no parent and is left in place.
    if (mParent != null) {
      mColl.dropFromRUChain(this);
      if (mIsLeaf) {
        mColl.decrNumActiveLeafNodes();
      }

      int pos = mParent.mElems.indexOf(this);
      mParent.mElems.removeElementAt(pos);

      // Delete from persistent storage facility
      if (mColl.getPersistManager() != null) {
        if (getHasBeenPersisted()) {
          // Make sure we don't end up in a recursion/reentrancy into PersistManager methods
          if (mColl.count_persMgrCalls > 0)
            Diagnostic.ASSERT(false, "Recursion/Reentrancy into PersistManager.delete");
          mColl.count_persMgrCalls++;

          mColl.getPersistManager().delete(getPersistentId(), mColl.getId());

          mColl.count_persMgrCalls--;
        }
      }
      mColl.removeFromActiveTab(getPersistentId());

      // An emptied parent is removed in turn, which can cascade up the tree. Otherwise the parent,
      // which is now one entry smaller, is checked for a merge.
      if (mParent.mElems.size() == 0) {
        mParent.removeFromParent();
      }
      else {
        mParent.checkForMerge();
      }
    }
  }

  /**
   * Acts when the node has no entries or fewer than a quarter of capacity. Example with capacity
   * 16: the quarter is 4. A node with 3 entries merges into a right sibling holding 10, since 13 <
   * 16, and the now-empty node is removed. Returns the sibling that absorbed the entries, or null
   * when nothing merged.
   */
  PCollNode checkForMerge() {
    PCollNode otherNode = null;
    int nodeCapacity  = mColl.getNodeCapacity();
    int quarterCapacity = nodeCapacity / 4;
    int size      = 0;

    try {
      this.mLockCount++;
      // An empty node is removed right away, which may cascade up through removeFromParent.
      if ((size = mElems.size()) == 0) {
        // No children, so remove the node
        removeFromParent();
        return null;
      }
      else if (size < quarterCapacity) {
        // Try merging with right sib
        if (getRightSib(true) != null && (mRightSib.mElems.size() + size < nodeCapacity)) {
          otherNode = mRightSib;
          Diagnostic.println("$$merge-to-right$$ this node="+this.mNodeId+", sib="+otherNode.mNodeId);
          otherNode.mLockCount++;
          moveElemsToRight(otherNode, 0, size);
        }

        // Try merging with left sib
        else if (getLeftSib(true) != null && (mLeftSib.mElems.size() + size < nodeCapacity)) {
          otherNode = mLeftSib;
          Diagnostic.println("$$merge-to-left$$ this node="+this.mNodeId+", sib="+otherNode.mNodeId);
          otherNode.mLockCount++;
          moveElemsToLeft(otherNode, 0, size);
        }
        else
          otherNode = null;

        // Try balancing with right sib
        if (otherNode == null && size != 0) {
          // No merge was possible, so it borrows from a full sibling instead. With capacity 16, a
          // right sibling holding at least 12 (3*16/4) gives its first 8 entries: 3 + 8 = 11 here
          // and 14 - 8 = 6 there. From the left, it takes that sibling's entries from index 8 to
          // the end.
          if (getRightSib(true) != null && (mRightSib.mElems.size() >= 3 * nodeCapacity / 4)) {
            otherNode = mRightSib;
            Diagnostic.println("$$balance-right-to-this$$ this node="+this.mNodeId+", sib="+otherNode.mNodeId);
            otherNode.mLockCount++;
            otherNode.moveElemsToLeft(this, 0, nodeCapacity / 2);
          }

          // Try balancing with left sib
          else if (getLeftSib(true) != null && (mLeftSib.mElems.size() >= 3 * nodeCapacity / 4)) {
            otherNode = mLeftSib;
            Diagnostic.println("$$balance-left-to-this$$ this node="+this.mNodeId+", sib="+otherNode.mNodeId);
            otherNode.mLockCount++;
            otherNode.moveElemsToRight(this, nodeCapacity / 2, otherNode.mElems.size());
          }
          return null;
        }
        else
          removeFromParent();
      }
      return otherNode;
    }
    finally {
      // Releases the lock on whichever sibling took part, then this node's own lock.
      if (otherNode != null) {
        otherNode.mLockCount--;
      }
      this.mLockCount--;
    }
  }

  /**
   * Splits a node that has grown past capacity, which after one insert means capacity + 1 entries.
   * A new node is linked in as the right sibling, the upper entries move to it, and it is inserted
   * after this node in the parent, which is then checked in turn. Returns the new node, or null if
   * no split was needed.
   */
  PCollNode checkForSplit() {
    PCollNode newNode = null;
    PCollNode rightSib = null;
    int mid;
    int myIndex;
    int nodeCapacity = mColl.getNodeCapacity();

    try {
      this.mLockCount++;
      if (mElems.size() > nodeCapacity) {
        // Split current node
        mid = nodeCapacity / 2;
        int mid2 = nodeCapacity - mid;

        // Splitting the root first creates a new branch root above it. That root takes over this
        // node's object count, and the collection's root is updated.
        if (mParent == null) {
          setParent(new PCollNode(mColl, null, false));
          mParent.mElems.addElement(this);
          myIndex = 0;
          mParent.mNumOfObjs = mNumOfObjs;
          Diagnostic.println("$$added root$$ id="+mParent.mNodeId);
          mColl.setRoot(mParent);
        }
        else {
          myIndex = mParent.mElems.indexOf(this);
        }

        // The new node gets its parent here, but it enters the parent's entries only after the
        // move below. The objects stay under the same parent, so the parent's count is unchanged.
        newNode = new PCollNode(mColl, mParent, mIsLeaf);
        newNode.mLockCount++;
        rightSib = getRightSib(true);
        if (rightSib != null) {
          rightSib.mLockCount++;
        }
        // The new node is placed between this node and the old right sibling before any entries
        // move.
        setRightSib(newNode);
        newNode.setLeftSib(this);
        newNode.setRightSib(rightSib);
        if (rightSib != null) {
          rightSib.setLeftSib(newNode);
        }
        moveElemsToRight(newNode, mid, nodeCapacity + 1);

        mParent.mElems.insertElementAt(newNode, myIndex + 1);

        // Adding the new node may make the parent overflow, so splits can cascade up to the root.
        mParent.checkForSplit();
      }
      return newNode;
    }
    finally {
      this.mLockCount--;
      if (rightSib != null) {
        rightSib.mLockCount--;
      }
      if (newNode != null) {
        newNode.mLockCount--;
      }
    }
  }

  // Add object to end of collection
  void addObject(PCollPersistable pobj) {
    // A branch counts the object on the way down and always descends into its last child,
    // activating it if needed. A leaf appends the object, adopts it, registers it as active, and
    // may split.
    if (mIsLeaf == false) {
      mNumOfObjs += 1;
      setPCollChanged(true);
      ((PCollNode) getElemAt(mElems.size() - 1)).addObject(pobj);
    }
    else {
      mColl.notifyPCollEvent(4, this, "nodeRecentlyUsed/addObject.leaf");
      mColl.nodeRecentlyUsed(this);
      mNumOfObjs += 1;
      pobj.setPCollParentId(mNodeId);
      setPCollChanged(true);
      mElems.addElement(pobj);
      mColl.addToActiveTab(pobj);
      checkForSplit();
    }
  }

  /**
   * Appends a passivated entry and counts one object. Neither the passivated count nor the changed
   * flag is touched here.
   */
  void addPersistentMarker(long id, long numOfObjs) {
    mNumOfObjs += 1;
    mElems.addElement(new PersistentMarker(id, numOfObjs));
  }

  // Get object at given index
  PCollPersistable objectAt(long index) {
    // Walks down by subtracting child counts. Example: children with 5, 7 and 4 objects and index
    // 9: the first check 5 > 9 fails, so the index becomes 4; then 7 > 4 holds, so position 4 of
    // the second child is read. Counts are taken from markers too, so only the chosen child is
    // activated.
    long safeIndex = index;
    if (mIsLeaf == false) {
      int total = mElems.size();
      int i;
      for (i = 0; i < total; i++) {
        Object child = mElems.elementAt(i);
        long numOfObjs;
        if (child instanceof PCollNode) {
          numOfObjs = ((PCollNode) child).mNumOfObjs;
        }
        else {
          numOfObjs = ((PersistentMarker) child).mNumOfObjs;
        }
        if (numOfObjs > index) {
          PCollNode pnode = (PCollNode) getElemAt(i);

          return pnode.objectAt(index);
        }
        index -= numOfObjs;
      }
      // Past the end of this subtree; the message reports the index the caller passed in.
      throw new ArrayIndexOutOfBoundsException("PCollNode.objectAt index=" + safeIndex);
    }
    else {
      mColl.notifyPCollEvent(4, this, "nodeRecentlyUsed/objectAt.leaf");
      mColl.nodeRecentlyUsed(this);
      // At a leaf the remaining index is a position within mElems, and getElemAt activates the
      // element if needed.
      return (getElemAt((int) index));
    }
  }

  // Get persistent id of object at given index
  long idAt(long index) {
    // Same walk as objectAt but nothing is activated. If the path leads through a passivated
    // child, the result is -1. A leaf returns the id of its element whether it is in memory or a
    // marker.
    long safeIndex = index;
    if (mIsLeaf == false) {
      int total = mElems.size();
      int i;
      for (i = 0; i < total; i++) {
        Object child = mElems.elementAt(i);
        long numOfObjs;
        if (child instanceof PCollNode) {
          numOfObjs = ((PCollNode) child).mNumOfObjs;
        }
        else {
          numOfObjs = ((PersistentMarker) child).mNumOfObjs;
        }
        if (numOfObjs > index) {
          if (child instanceof PCollNode) {
            return ((PCollNode) child).idAt(index);
          }
          else {
            return -1;
          }
        }
        index -= numOfObjs;
      }
      throw new ArrayIndexOutOfBoundsException("PCollNode.idAt index=" + safeIndex);
    }
    else {
      Object child = mElems.elementAt((int) index);
      if (child instanceof PCollPersistable) {
        PCollPersistable pobj = (PCollPersistable) child;
        return pobj.getPersistentId();
      }
      else {
        return ((PersistentMarker) child).mPersistentId;
      }
    }
  }

  // Insert object at given index
  void insertObjectAt(PCollPersistable pobj, long index) {
    long safeIndex = index;
    // Inserting at the very end of this subtree becomes an append. Below that, an index equal to a
    // child's count does not match that child: with counts 5 and 7, index 5 moves on and becomes
    // index 0 of the second child.
    if (index == mNumOfObjs) {
      addObject(pobj);
      return;
    }

    if (mIsLeaf == false) {
      int total = mElems.size();
      int i;
      for (i = 0; i < total; i++) {
        Object child = mElems.elementAt(i);
        long numOfObjs;
        if (child instanceof PCollNode) {
          numOfObjs = ((PCollNode) child).mNumOfObjs;
        }
        else {
          numOfObjs = ((PersistentMarker) child).mNumOfObjs;
        }
        if (numOfObjs > index) {
          // Counts grow on the way down, before the leaf inserts, so every ancestor's total
          // includes the new object.
          mNumOfObjs += 1;
          setPCollChanged(true);
          ((PCollNode) getElemAt(i)).insertObjectAt(pobj, index);
          return;
        }
        index -= numOfObjs;
      }
      throw new ArrayIndexOutOfBoundsException("PCollNode.insertObjectAt index=" + safeIndex);
    }
    else {
      // The leaf inserts at the position, adopts and registers the object, then may split.
      mColl.notifyPCollEvent(4, this, "nodeRecentlyUsed/insertObjectAt.leaf");
      mColl.nodeRecentlyUsed(this);
      mNumOfObjs += 1;
      pobj.setPCollParentId(mNodeId);        // To be consistent
      setPCollChanged(true);
      mElems.insertElementAt(pobj, (int) index);
      mColl.addToActiveTab(pobj);
      checkForSplit();
    }
  }

  /**
   * Replaces the object at an index without changing any counts. At the leaf, the old object's
   * stored copy is deleted when it has one (markers always do), its id leaves the active table,
   * and the new object takes its slot. No split or merge follows.
   */
  void setObjectAt(PCollPersistable pobj, long index) {
    long safeIndex = index;
    if (mIsLeaf == false) {
      int total = mElems.size();
      int i;
      for (i = 0; i < total; i++) {
        Object child = mElems.elementAt(i);
        long numOfObjs;
        if (child instanceof PCollNode) {
          numOfObjs = ((PCollNode) child).mNumOfObjs;
        }
        else {
          numOfObjs = ((PersistentMarker) child).mNumOfObjs;
        }
        if (numOfObjs > index) {
          ((PCollNode) getElemAt(i)).setObjectAt(pobj, index);
          return;
        }
        index -= numOfObjs;
      }
      throw new ArrayIndexOutOfBoundsException("PCollNode.setObjectAt index=" + safeIndex);
    }
    else {
      mColl.notifyPCollEvent(4, this, "nodeRecentlyUsed/setObjectAt.leaf");
      mColl.nodeRecentlyUsed(this);
      pobj.setPCollParentId(mNodeId);        // To be consistent
      setPCollChanged(true);

      Object oldObj = mElems.elementAt((int) index);
      long id;
      boolean hasBeenPersisted;

      if (oldObj instanceof PCollPersistable) {
        id = ((PCollPersistable) oldObj).getPersistentId();
        hasBeenPersisted = ((PCollPersistable) oldObj).getHasBeenPersisted();
      }
      else {
        id = ((PersistentMarker) oldObj).mPersistentId;
        hasBeenPersisted = true;
        // The old entry was a marker, so the passivated count shrinks once the slot is
        // overwritten.
        mNumPassivatedElems--;
      }

      if (oldObj != null) {
        if (mColl.getPersistManager() != null) {
          if (hasBeenPersisted) {
            // Make sure we don't end up in a recursion/reentrancy into PersistManager methods
            if (mColl.count_persMgrCalls > 0)
              Diagnostic.ASSERT(false, "Recursion/Reentrancy into PersistManager.delete");
            mColl.count_persMgrCalls++;

            mColl.getPersistManager().delete(id, mColl.getId());

            mColl.count_persMgrCalls--;
          }
        }
      }
      mColl.removeFromActiveTab(id);

      mElems.setElementAt(pobj, (int) index);
      mColl.addToActiveTab(pobj);
    }
  }

  // Delete everything
  void removeAllObjects() {
    // A branch activates each child in turn and clears it recursively, locking it while it works
    // and taking it out of the recently-used chain and the leaf count. A leaf deletes the stored
    // copy of every persisted element (markers always count as persisted), removes every id from
    // the active table, and empties itself.
    if (mIsLeaf == false) {
      int total = mElems.size();
      int i;
      for (i = 0; i < total; i++) {
        // Should activate all children
        PCollNode node = (PCollNode) getElemAt(i);
        try {
          node.mLockCount++;

          // This will delete the object from the persistent storage
          node.removeAllObjects();
          mColl.dropFromRUChain(node);
          if (node.mIsLeaf) {
            mColl.decrNumActiveLeafNodes();
          }
        }
        finally {
          node.mLockCount--;
        }
      }

      // Each child has been cleared, so this subtree now holds no objects.
      mNumOfObjs = 0;
      setPCollChanged(true);
    }
    else {
      Object o;
      long id;
      boolean hasBeenPersisted;
      for (int i = 0; i < mElems.size(); i++) {
        o = mElems.elementAt(i);

        if (o instanceof PCollPersistable) {
          id = ((PCollPersistable) o).getPersistentId();
          hasBeenPersisted = ((PCollPersistable) o).getHasBeenPersisted();
        }
        else {
          id = ((PersistentMarker) o).mPersistentId;
          hasBeenPersisted = true;
        }
        // If object is persisted, remove it from persistent storage
        if (o != null) {
          if (mColl.getPersistManager() != null) {
            if (hasBeenPersisted) {
              // Make sure we don't end up in a recursion/reentrancy into PersistManager methods
              if (mColl.count_persMgrCalls > 0)
                Diagnostic.ASSERT(false, "Recursion/Reentrancy into PersistManager.delete");
              mColl.count_persMgrCalls++;

              mColl.getPersistManager().delete(id, mColl.getId());

              mColl.count_persMgrCalls--;
            }
          }
        }
        mColl.removeFromActiveTab(id);
      }
      mElems.removeAllElements();
      setPCollChanged(true);
      mNumOfObjs = 0;
      // Every entry is gone, markers included, so both counters return to zero.
      mNumPassivatedElems = 0;
    }
  }

  // Delete object at index
  void removeObjectAt(long index) {
    // Same descent as objectAt, lowering each ancestor's count on the way down. The leaf deletes
    // the stored copy when one exists, removes the entry and its active-table registration, then
    // runs checkForMerge, which may merge this leaf away or remove it.
    long safeIndex = index;
    if (mIsLeaf == false) {
      int total = mElems.size();
      int i;
      for (i = 0; i < total; i++) {
        Object child = mElems.elementAt(i);
        long numOfObjs;
        if (child instanceof PCollNode) {
          numOfObjs = ((PCollNode) child).mNumOfObjs;
        }
        else {
          numOfObjs = ((PersistentMarker) child).mNumOfObjs;
        }
        if (numOfObjs > index) {
          mNumOfObjs -= 1;
          setPCollChanged(true);
          ((PCollNode) getElemAt(i)).removeObjectAt(index);
          return;
        }
        index -= numOfObjs;
      }
      // No child covers the index, so it is past the end of this subtree.
      throw new ArrayIndexOutOfBoundsException("PCollNode.removeObjectAt index=" + safeIndex);
    }
    else {
      mColl.notifyPCollEvent(4, this, "nodeRecentlyUsed/removeObjectAt.leaf");
      mColl.nodeRecentlyUsed(this);
      mNumOfObjs -= 1;
      setPCollChanged(true);

      Object oldObj = mElems.elementAt((int) index);
      long id;
      boolean hasBeenPersisted;

      if (oldObj instanceof PCollPersistable) {
        id = ((PCollPersistable) oldObj).getPersistentId();
        hasBeenPersisted = ((PCollPersistable) oldObj).getHasBeenPersisted();
      }
      else {
        id = ((PersistentMarker) oldObj).mPersistentId;
        hasBeenPersisted = true;
        mNumPassivatedElems--;
      }

      if (oldObj != null) {
        if (mColl.getPersistManager() != null) {
          if (hasBeenPersisted) {
            // Make sure we don't end up in a recursion/reentrancy into PersistManager methods
            if (mColl.count_persMgrCalls > 0)
              Diagnostic.ASSERT(false, "Recursion/Reentrancy into PersistManager.delete");
            mColl.count_persMgrCalls++;

            mColl.getPersistManager().delete(id, mColl.getId());

            mColl.count_persMgrCalls--;
          }
        }
      }
      mElems.removeElementAt((int) index);

      mColl.removeFromActiveTab(id);

      checkForMerge();
    }
  }

  // Get the index of first element of this node in the collection
  long indexOfFirstObj() {
    // Adds the object counts of all earlier siblings to the parent's own start, working
    // recursively and activating left siblings. Example: the third child of a parent that starts
    // at 20, after siblings with 5 and 7 objects, starts at 32.
    if (mParent == null)
      return 0;

    PCollNode leftSib = getLeftSib(true);
    if (leftSib != null) {
      return leftSib.indexOfFirstObj() + leftSib.mNumOfObjs;
    }
    return mParent.indexOfFirstObj();
  }

  /**
   * Searches only this node's own entries, so it is meaningful on a leaf. Returns a negative value
   * when the object is not found, and otherwise the node's start plus the position.
   */
  long indexOf(PCollPersistable pobj) {
    long currIndex = mElems.indexOf(pobj);

    if (currIndex < 0)
      return currIndex;

    return indexOfFirstObj() + currIndex;
  }

  // Add this node and all the active objects below it to the active table
  void addToActiveTabRecurse() {
    // Registers this node and every descendant that is in memory. Entries that are neither nodes
    // nor PCollPersistable objects are skipped.
    mColl.addToActiveTab(this);

    for (int i = 0; i < mElems.size(); i++) {
      Object elem = mElems.elementAt(i);
      if (elem instanceof PCollNode) {
        ((PCollNode) elem).addToActiveTabRecurse();
      }
      else if (elem instanceof PCollPersistable) {
        mColl.addToActiveTab((PCollPersistable) elem);
      }
    }
  }
}
