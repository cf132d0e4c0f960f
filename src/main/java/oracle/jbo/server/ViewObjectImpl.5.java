package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Enumeration;
import oracle.jbo.AttributeList;
import oracle.jbo.InvalidObjNameException;
import oracle.jbo.InvalidOperException;
import oracle.jbo.Key;
import oracle.jbo.NameClashException;
import oracle.jbo.Row;
import oracle.jbo.RowSet;
import oracle.jbo.RowSetIterator;
import oracle.jbo.RowSetManagementListener;
import oracle.jbo.ViewCriteria;
import oracle.jbo.ViewObject;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.EventGroup;
import oracle.jbo.common.InstrumentedEvent;
import oracle.jbo.common.JboNameUtil;
import oracle.jbo.common.RowSetIteratorHelper;
import oracle.jbo.common.ViewObjectDynAttr;
import oracle.jbo.common.WeakHashtable;
import oracle.jbo.common.WeakVector;
import oracle.jbo.common.ws.WSRowSetIteratorMarshaller;
import oracle.jbo.common.ws.WSRowSetMarshaller;

public class ViewObjectImpl extends ComponentObjectImpl implements ViewObject, EntityListener,
  TransactionListener, TransactionPostListener, WSRowSetMarshaller, WSRowSetIteratorMarshaller,ViewObjectDynAttr {



  public void removeManagementListener(RowSetManagementListener rsml) {
    // Skipped when there is no default rowset, so getDefaultRowSet is not called in that case.
    if (mViewRowSet != null) getDefaultRowSet().removeManagementListener(rsml);
  }
  
  /**
   * Creates a new RowSet for this ViewObject definition with the specified name. The RowSet is kept in the list of
   * user-created RowSets of this ViewObject.
   *
   * @param name  RowSet's name
   */
  public RowSet createRowSet(String name) {
    ViewRowSetImpl rowSetImpl = createViewRowSet(name, false);
    // Kept in an ArrayList, which holds a strong reference, while mRowSets and mRowSetMap are
    // weak. canOverride is false, so a name already in use throws instead of being replaced.
    mUserRowSets.add(rowSetImpl);
    return rowSetImpl;
  }

  /**
   * Creates an iterator over the ViewObject's default RowSet.
   *
   * @param name  RowSetIterator's name
   */
  public RowSetIterator createRowSetIterator(String name) {
    // Get the rowset iterator from the current active rowset.
    return getDefaultRowSet().createRowSetIterator(name);
  }

  /**
   * Gets the RowSetIterators of the default RowSet of this ViewObject.
   *
   * @see #getDefaultRowSet()
   */
  public RowSetIterator[] getRowSetIterators() {
    return getDefaultRowSet().getRowSetIterators();
  }

  /**
   * Finds a RowSetIterator of the default RowSet with the specified name.
   */
  public RowSetIterator findRowSetIterator(String name) {
    return getDefaultRowSet().findRowSetIterator(name);
  }

  /**
   * Gets the number of Rows in the iteration range of this RowSet.
   */
  public int  getRowCountInRange() {
    return getDefaultRowSet().getRowCountInRange();
  }
  
  public Row[] findByKey(Key key, int maxRows) {
    return getDefaultRowSet().findByKey(key, maxRows);
  }

  /**
   * Finds the row with the specified key in the default RowSet and makes it the current row.
   *
   * @param key     key value to find
   * @param maxRows max rows to find
   * @see #getDefaultRowSet()
   */
  public void findAndSetCurrentRowByKey(Key key, int maxRows) {
    getDefaultRowSet().findAndSetCurrentRowByKey(key, maxRows);
  }

  public Row[] findByKey(Key key, int maxRows, boolean onDatabase) {
    return getDefaultRowSet().findByKey(key, maxRows, onDatabase);
  }

  public oracle.jbo.Key createKey(AttributeList attrsInKey) {
    return RowSetIteratorHelper.createKey(attrsInKey, getKeyAttributeDefs());
  }

  
  public Row[] findByEntity(int defIndex, int usageIndex) {
    return getDefaultRowSet().findByEntity(defIndex, usageIndex);
  }
 
  
  protected void setQueryChanged(boolean flag) {
    // Don't mark the query as changed if maxFetchSize == 0
    if ((mMaxFetchSize != 0) || flag)
      mQueryChanged = flag;
    
    if (flag) {
      for (int i = 0; i < mRowSets.size(); i++) {
        ViewRowSetImpl rs = (ViewRowSetImpl)mRowSets.elementAt(i);
        if (rs != null) {
          rs.resetExecuted();
          rs.refresh(true, false); 
        }
      }
      mInitSQLStmtBufLen = -1;
    }
  }

  protected void setQueryAsChanged(boolean flag) {
    // Same rule as setQueryChanged for a max fetch size of 0, but no rowset is reset or refreshed.
    if (mMaxFetchSize == 0 && !flag)
      return;
    
    mQueryChanged = flag;
    if (flag)
      mInitSQLStmtBufLen = -1;
  }
  
  protected boolean isQueryChanged() {
    return mQueryChanged;
  }
  
  boolean isRowSetDirty() {
    for (int i = 0; i < mRowSets.size(); i++) {
      ViewRowSetImpl rs = (ViewRowSetImpl)mRowSets.elementAt(i);
      if (rs != null && rs.isDirty()) {
        return true;
      }
    }
    return false;
  }
  
  protected void notifyRowInserted(ViewRowSetImpl rs, Row row, int pos) {
    rs.notifyRowInserted(row, pos, false);
  }
  
  /**
   * Pairs a new row with its index. Integer.MIN_VALUE marks an entry without a real index.
   */
  class NewRowTracker {
    NewRowTracker(int index, ViewRowImpl rowImpl) {
      mIndex = index;
      mRow = rowImpl;
    }
    int mIndex;
    ViewRowImpl mRow;
  }
  
  void addNewRowTracker(QueryCollection qc,
                        ViewRowImpl rowImpl,
                        int index,
                        boolean checkForDups) {
    ArrayList rowTracker = qc.mNewRowTracker;
    
    if (checkForDups && rowTracker != null && rowTracker.size() != 0) {
      int rowTrackerSize = rowTracker.size();
      int i = rowTrackerSize - 1;
      for (; i >= 0; i--) {
        NewRowTracker nr = (NewRowTracker)rowTracker.get(i);
        // Scans from the newest entry back. The same row is matched by identity or by an equal
        // handle. If an existing entry has a real index, the row is already tracked and nothing is
        // added. An entry whose index is Integer.MIN_VALUE is handed to
        // NewRowTracker_removeAndAdjust, and the row is then appended below with the given index.
        boolean isSame = (nr.mRow == rowImpl || nr.mRow.getHandle().equals(rowImpl.getHandle()));
        if (isSame) {
          // an entry with a real index already tracks this row
          if (nr.mIndex != Integer.MIN_VALUE) {
            return;
          }
          NewRowTracker_removeAndAdjust(qc, rowImpl, Integer.MIN_VALUE);
          // Re-read from qc, because the call above receives qc and can change qc.mNewRowTracker.
          rowTracker = qc.mNewRowTracker;
        }
      }
    }
    if (rowTracker == null) {
      /* create new in tracker with minimum capacity represented
       * by the range size
       */
      int capacity = this.getRangeSize();
      // A range size below 4 gives a capacity of 4; for example 1, 0 or a negative value all give
      // 4, while 10 gives 10.
      capacity = (capacity < 4 ? 4 : capacity);
      qc.mNewRowTracker = rowTracker = new ArrayList(capacity);
    }
    rowTracker.add(new NewRowTracker(index, rowImpl));
  }
  
  void notifyRowInserted(QueryCollection qc, Row row, int pos) {
    markQueryCollectionDirty(qc, true);
    
    // Internal view objects never record new rows in the tracker.
    if (!isInternal()) {
      addNewRowTracker(qc, (ViewRowImpl)row, pos, true);
    }
    
    // Two passes are made. Every interested rowset gets the direct notification before any rowset
    // goes through the overridable hook below. Rowsets that receive all insert events are notified
    // even when they belong to another QueryCollection.
    for (int i = 0; i < mRowSets.size(); i++) {
      ViewRowSetImpl rs = (ViewRowSetImpl)mRowSets.elementAt(i);
      if (rs != null && (rs.isReceiveAllInsertEvents() || rs.getQueryCollection() == qc)) {
        rs.notifyRowInserted(row, pos, true);
      }
    }
    
    for (int i = 0; i < mRowSets.size(); i++) {
      ViewRowSetImpl rs = (ViewRowSetImpl)mRowSets.elementAt(i);
      if (rs!=null && (rs.isReceiveAllInsertEvents() || rs.getQueryCollection()==qc))
        notifyRowInserted(rs, row, pos);
    }
  }
  
  protected void notifyRowDeleted(ViewRowSetImpl rs, Row row, int pos) {
    rs.notifyRowDeleted(row, pos, false, true);
  }
  
  void notifyRowDeleted(QueryCollection qc, Row row, int pos, boolean clearCache) {    
    // set the query collection to dirty since the underlying rows
    // may change.
    markQueryCollectionDirty(qc, true);
    
    if (qc.mNewRowTracker != null) {
      NewRowTracker_removeAndAdjust(qc, (ViewRowImpl)row, pos);
    }
    
    for (int i = 0; i < mRowSets.size(); i++) {
      ViewRowSetImpl rs = (ViewRowSetImpl)mRowSets.elementAt(i);
      // Unlike inserts, deletes reach only rowsets of the same QueryCollection.
      if (rs != null && rs.getQueryCollection() == qc) {
        rs.notifyRowDeleted(row, pos, true, clearCache);
      }
    }
    for (int i = 0; i < mRowSets.size(); i++) {
      ViewRowSetImpl rs = (ViewRowSetImpl)mRowSets.elementAt(i);
      if (rs != null && rs.getQueryCollection() == qc)
        notifyRowDeleted(rs, row, pos);
    }
  }
  
  protected void notifyRowUpdated(ViewRowSetImpl rs, Row[] rows, int[] viewAttrs) {
    rs.notifyRowUpdated(rows, viewAttrs);
  }
  
  void notifyRowUpdated(QueryCollection qc, Row row, EntityImpl entity, boolean markQueryCollectionDirty) {
    if (markQueryCollectionDirty)
      markQueryCollectionDirty(qc, true);
    int[] viewAttrs = mViewDef.viewAttrsForEntityDef(entity.mEbi);
      
    // Nothing is sent when the entity's definition maps to no attribute of this view.
    if (viewAttrs != null && viewAttrs.length > 0) {
      notifyRowUpdated(qc, row, viewAttrs, markQueryCollectionDirty);
    }
  }
  
  void notifyRowUpdated(QueryCollection qc, Row row, int[] viewAttrs, boolean markQueryCollectionDirty) {
    Row[] rows = null;
    if (markQueryCollectionDirty)
      markQueryCollectionDirty(qc, true);
    // For a non-entity row, one single-element array is shared by all rowsets. For an entity row,
    // each rowset supplies its own view rows, and rowsets with none are skipped.
    boolean isEntityRow = (row instanceof EntityImpl);
    if (!isEntityRow) {
      rows = new Row[1];
      rows[0] = row;
    }
    for (int i = 0; i < mRowSets.size(); i++) {
      ViewRowSetImpl rs = (ViewRowSetImpl)mRowSets.elementAt(i);
      if (rs != null && rs.mQC == qc) {
        // for entity rows, notify the view rows of this rowset that use the entity
        if (isEntityRow) {
          rows = rs.getRows((EntityImpl)row);
          if (rows == null || rows.length == 0) continue;
        }
        notifyRowUpdated(rs, rows, viewAttrs);
      }
    }
  }
  
  
  public RowSet[] getRowSets() {
    ArrayList list = new ArrayList();
    for (int i = 0; i < mRowSets.size(); i++) {
      ViewRowSetImpl rs = (ViewRowSetImpl)mRowSets.elementAt(i);
      if (rs != null)
        list.add(rs.getRowSet());
    }
    // Rowsets that read back as null are left out, so the array holds live rowsets only.
    return (RowSet[])list.toArray(new RowSet[list.size()]);
  }


  int getNumRowSets() {
    return mRowSets.size();
  }

  /**
   * Find a RowSet instance of this ViewObject with the specified name.
   *
   * @param name lookup name, return the default RowSet if the input value is null
   * @return RowSet which has the specified name within this ViewObject
   * @throws oracle.jbo.InvalidObjNameException
   */
  public RowSet findRowSet(String name) {
    // A null or empty name returns the default rowset. A non-empty invalid name throws
    // InvalidObjNameException. A valid name that is not found returns null.
    if (name == null || name.length() == 0) // returns the default rowset for a null or empty name
      return getRowSet();
    if (!JboNameUtil.isNameValid(name))
      throw new InvalidObjNameException(112, name);
    ViewRowSetImpl rs = getRowSetImpl(name);
    return rs == null ? null : rs.getRowSet();
  }

  ViewRowSetImpl getRowSetImpl(String name) {
    return (ViewRowSetImpl)mRowSetMap.get(name);
  }

  public ViewRowSetImpl getRowSetImpl(String name, Object context) {
    return getRowSetImpl(name);
  }

  String getRowSetName(String proposedName, boolean canOverride, boolean[] isGeneratedName) {
    // Null or empty asks for a generated name such as "Emp_3" for view object "Emp" when mRowSetId
    // is 3. A clash with a proposed name switches to generated names if canOverride is set and
    // throws NameClashException otherwise. Generated names loop until an unused one is found, and
    // each try consumes an id.
    boolean isGeneratedNameInternal = proposedName == null || proposedName.equals("");
    do {
      String name;
      if (isGeneratedNameInternal) {
        // Don't generate names the same as other names
        String voName = getName();
        StringBuffer buf = new StringBuffer(voName.length() + 4);
        buf.append(voName).append('_').append(mRowSetId++);
        name = buf.toString();
      } else {
        name = proposedName;
        boolean is323Compatible = MetaObjectManager.getSingleton().is323Compatible();
        // In 3.2.3-compatible mode a proposed name is accepted without the validity check.
        if (!is323Compatible && !JboNameUtil.isNameValid(name))
          throw new InvalidObjNameException(112, name);
      }
      if (getRowSetImpl(name) == null) {
        // Tells the caller whether the returned name was generated.
        isGeneratedName[0] = isGeneratedNameInternal;
        return name;
      } else if (isGeneratedNameInternal || canOverride) {
        isGeneratedNameInternal = true; // repeat until an unused name is generated
      } else
        throw new NameClashException(112, name);
    } while (true);
  }

  ViewRowSetImpl createViewRowSet(String proposedName, boolean canOverride) {
    boolean[] isGeneratedName = new boolean[1];
    ViewRowSetImpl rs = new ViewRowSetImpl(this, getRowSetName(proposedName, canOverride, isGeneratedName), null,
                                           canOverride);
    rs.setNameGenerated(isGeneratedName[0]);
    return rs;
  }

  // Add the rs to the list of RowSets for this ViewObject
  protected void addRowSet(ViewRowSetImpl rs) {
    // The size check must come before addElement, so transaction and entity listeners are
    // registered only when the first rowset arrives.
    if (mRowSets.size() == 0)
      // Add the transaction and entity listeners only once the
      // viewobject gets its first rowset
      addTxnAndEntityListeners(getDBTransaction());
    mRowSets.addElement(rs);
    mRowSetMap.put(rs.getName(), rs);
    refreshEventPropagation();
  }

  // Remove rs from the list of RowSets for this ViewObject
  protected void removeRowSet(ViewRowSetImpl rs) {
    // Removing the default rowset also clears mViewRowSet and its default flag.
    if (rs == mViewRowSet) {
      rs.setDefaultRS(false);
      mViewRowSet = null;
    }
    mRowSets.removeElement(rs);
    mRowSetMap.remove(rs.getName());
    mUserRowSets.remove(rs);
  }

  ArrayList getViewLinkSourceAttributes() {
    return mSrcAttributes;
  }

  ArrayList getViewLinksForSourceAttributes() {
    return mSrcViewLinks;
  }

  protected ArrayList getViewLinkDestinationAttributes() {
    return mDstAttributes;
  }

  int[] getFKeyMap() {
    // Built on the first call and kept. With no destination attributes it returns null and caches
    // nothing.
    if (mFKeyMap == null) {
      if (mDstAttributes == null || mDstAttributes.size() == 0)
        return null;
      int count = mDstAttributes.size();
      mFKeyMap = new int[count];
      for (int i = 0; i < count; i++) {
        mFKeyMap[i] = ((ViewAttributeDefImpl)mDstAttributes.get(i)).getIndex();
      }
    }
    return mFKeyMap;
  }

  protected boolean isForeignKey(ViewAttributeDefImpl attr) {
    return mDstAttributes != null && mDstAttributes.contains(attr);
  }

  public long getSignature() {
    return mSignature;
  }

  public String getProxyClassName() {
    return getViewDef().getEffectiveClientProxyClassName();
  }

  /**
   * Gets the Java interface name for this ViewObject definition which defines the extended client interface for this
   * VO. 
   *
   * @return interface name for this VO's component instance methods interface
   * @see #getProxyClassName
   */
  public String getProxyInterfaceName() {
    return getViewDef().getComponentInterfaceName();
  }

  protected void setProxyClassName(String name, String className) {
    mProxyClassNames.put(name, className);
  }

  public String getRowProxyClassName() {
    return getViewDef().getEffectiveRowClientProxyClassName();
  }

  String getRowProxyClassName(String name) {
    if (name != null)
      return (String)mRowProxyClassNames.get(name);
    else
      return null;
  }

  void setRowProxyClassName(String name, String className) {
    mRowProxyClassNames.put(name, className);
  }

  /**
   * Removes this view object from the application module and closes all rowsets (the default
   * rowset and any rowsets created by the developer using createRowSet()).
   *
   * @see #createRowSet
   * @see #createViewRowSet
   */
  public void remove() {
    // The finder rowset is removed before the view link check, so it is gone even when the check
    // throws. Then the default rowset is closed, then every live rowset, and statements are closed
    // only when there is a parent and the root application module has a transaction.
    removeFinderRowSet();
    // 25008: Disallow ViewObject.remove() call if a view link instance is bound to the VO.
    if (mAssocRefs.size() != 0) {
      String vlName = ((ViewLinkImpl)mAssocRefs.get(0)).getName();
      // The message bundle class is looked up once and cached in the static field.
      throw new InvalidOperException(class$oracle$jbo$CSMessageBundle == null
                                       ? (class$oracle$jbo$CSMessageBundle = class$("oracle.jbo.CSMessageBundle"))
                                       : class$oracle$jbo$CSMessageBundle, "25008",
                                     new Object[] { getName(), vlName });
    }
    closeRowSet();
    RowSet[] userRowSets = getRowSets();
    for (int i = 0; i < userRowSets.length; i++) {
      userRowSets[i].closeRowSet();
    }
    if (getParent() != null)
      if (getRootApplicationModule().hasTransaction())
        closeStatements();
    super.remove();
  }

  public void closeRowSet() {
    if (mViewRowSet != null) mViewRowSet.closeRowSet();
  }

  public void closeRowSetIterator() {
    if (mViewRowSet != null) mViewRowSet.closeRowSetIterator();
  }
  
  /**
   * Returns the access mode for the default RowSet for this ViewObject definition.
   *
   * @return access mode
   * @see ViewObject#setAccessMode
   */
  public byte getAccessMode() {
    return getDefaultRowSet().getAccessMode();
  }

  /**
   * Sets the access mode for the default RowSet for this ViewObject definition.
   *
   * @param mode the access mode
   * @see ViewObject#getAccessMode
   */
  public void setAccessMode(byte mode) {
    getDefaultRowSet().setAccessMode(mode);
  }

  /**
   * Indicates if the default RowSet for this ViewObject definition should be forward only, otherwise it will be
   * scrollable.
   *
   * @param forwardOnly indication whether read only fetching is forward only.
   */
  public void setForwardOnly(boolean forwardOnly) {
    getDefaultRowSet().setForwardOnly(forwardOnly);
  }

  /**
   * Checks whether the read only fetching for the viewobject is forward only
   *
   * @return indication whether read only fetching is forward only.
   */
  public boolean isForwardOnly() {
    return getDefaultRowSet().isForwardOnly();
  }

  /**
   * Sets whether the default RowSet is association consistent.
   *
   * @param flag   association consistent flag for the default RowSet
   */
  public void setAssociationConsistent(boolean flag) {
    getDefaultRowSet().setAssociationConsistent(flag);
  }

  private void resetDefaultAssocConsistent() {
    // The flag is left untouched when there are non-equi-join view links, a where clause, or query
    // criteria. It is also left untouched when mViewDef is null.
    if (mNonEquiJoinVLCount > 0 || (mWhere != null && mWhere.length() > 0) ||
        (mCriteria != null && mCriteria.size() > 0 && mCriteria.isCriteriaForQuery()))
      return;
      
    if (getEntityDefCount() == 0)
      mDefaultAssocConsistent = false;
    else if (ViewRowSetImpl.getDefaultViewLinkMode() != 2)
      mDefaultAssocConsistent = false;
    else if (mViewDef != null) {
      mDefaultAssocConsistent = hasSingleUpdateParticipant();
    }
  }

  // package protected
  void setDefaultAssocConsistent(boolean flag) {
    // A view with no entity definitions is never association consistent, whatever the flag.
    if (getEntityDefCount() == 0) {
      mDefaultAssocConsistent = false;
    } else {
      mDefaultAssocConsistent = flag;
    }
  }

  boolean isDefaultAssocConsistent() {
    return mDefaultAssocConsistent;
  }

  /**
   * Returns true if all results have been fetched for the default RowSet.
   */

  public boolean isFetchComplete() {
    return getDefaultRowSet().isFetchComplete();
  }

  public final boolean isMaxFetchSizeExceeded() {
    return getDefaultRowSet().isMaxFetchSizeExceeded();
  }

  public boolean isAssociationConsistent() {
    return getDefaultRowSet().isAssociationConsistent();
  }

  /**
   * A pooled statement plus the flag handed back as needsDefines when it is reused.
   */
  class CacheStatement {
    PreparedStatement mStmt;
    boolean           mNeedsDefines;
    CacheStatement(PreparedStatement stmt, boolean needsDefines) {
      mStmt = stmt;
      mNeedsDefines = needsDefines;
    }
  }

  protected PreparedStatement getPreparedStatement(int selectFlavor, boolean[] needsDefines) {
    int key = 0;
    StringBuffer eventData = null;
    if (InstrumentedEvent.isActive) {
      eventData = new StringBuffer(100);
      key =
          InstrumentedEvent.startEvent(EventGroup.VIEWOBJECT_GETSTATEMENT,
                                       new StringBuffer("Viewobject: ").append(getName()).append(" getting prepared statement").toString());
    }
    PreparedStatement stmt = null;
    boolean needsDefinesReturn = true;
    CacheStatement cstmt = null;
    // A changed query closes all statements, including pooled ones, so a new statement is built
    // from the current SQL. Otherwise the oldest pooled statement is reused.
    if (isQueryChanged()) closeStatements();
    else cstmt = (mFreedStmts.size() > 0) ? (CacheStatement)mFreedStmts.get(0) : null;
    if (cstmt != null) {
      mFreedStmts.remove(0);
      stmt = cstmt.mStmt;
      needsDefinesReturn = cstmt.mNeedsDefines;
      if (needsDefinesReturn) {
        if (Diagnostic.isOn())
          Diagnostic.println(new StringBuffer("ViewObject: ").append(getName()).append(" Redefining and reusing prepared Statement").toString());
            if (InstrumentedEvent.isActive)
              eventData.append("ViewObject: Re-defining and reusing prepared Statement");

      } else {
        if (Diagnostic.isOn())
          Diagnostic.println(new StringBuffer("ViewObject: ").append(getName()).append(" Reusing defined prepared Statement").toString());
            if (InstrumentedEvent.isActive)
              eventData.append("ViewObject: Reusing defined prepared Statement");
      }
    }
    // Get a prepared statement to work with
    if (stmt == null) {
      if (Diagnostic.isOn())
        Diagnostic.println(new StringBuffer("ViewObject: ").append(getName()).append(" Created new QUERY statement").toString());
      if (InstrumentedEvent.isActive)
        eventData.append("ViewObject: Creating new QUERY statement");
      DBTransactionImpl dbti = getDBTransactionImpl();
      String sqlstatement = buildQuery(selectFlavor, false);
      stmt = dbti.createReUsePreparedStatement(sqlstatement, getFetchSize());
      // createReUsePreparedStatement may return null. The binding style is set only on a real
      // statement, and null is returned to the caller.
      if (stmt != null)
        getSQLBuilder().doStatementSetBindingStyle(stmt, getBindingStyle());
      if (InstrumentedEvent.isActive)
        eventData.append(sqlstatement);
    }
    // A new statement always needs defines. A pooled one reports the flag it was stored with.
    needsDefines[0] = needsDefinesReturn;
    if (InstrumentedEvent.isActive) {
      InstrumentedEvent.endEvent(key, eventData.toString());
    }
    return stmt;
  }

  void setBindingStyle(Statement stmt) {
    getSQLBuilder().doStatementSetBindingStyle(stmt, getBindingStyle());
  }

  // Return the statement back to the pool, or close it if it can't be reused
  void freeStatement(PreparedStatement stmt, boolean isDefinesDone, boolean freeImmediately) {

    Object syncObject = getSyncLock();
    // Runs under the view object's sync lock. A null statement is a no-op.
    synchronized (syncObject) {
      if (stmt == null)
        return;

      DBTransactionImpl dbti = getDBTransactionImpl();
      // Nullify this Prepared Statement in the QC
      Enumeration enumQCs = mQCs.elements();
      while (enumQCs.hasMoreElements()) {
        QueryCollection queryCollection = (QueryCollection)enumQCs.nextElement();
        // Only the first QueryCollection holding this statement is detached.
        if (queryCollection.mStatement == stmt) {
          queryCollection.mStatement = null;
          break;
        }
      }
      // Put it back to the pool only if it need not be freed immediately AND the statement is reuseable!
      if (!freeImmediately && !dbti.isSingleUseStatement(stmt))
        mFreedStmts.add(new CacheStatement(stmt, isDefinesDone));
      else {
        if (Diagnostic.isOn())
          Diagnostic.println(new StringBuffer("ViewObject: ").append(getName()).append(" close single-use prepared statements").toString());
            // Close the statement instead of pooling it
            try {
              dbti.closeStatement(stmt, true);
            } catch (Exception t) {
            }
      }
    }
  }

  void closeStatements() {
    if (Diagnostic.isOn())
      Diagnostic.println(new StringBuffer("ViewObject: ").append(getName()).append(" close prepared statements...").toString());

    DBTransactionImpl dbti = getDBTransactionImpl();
    Enumeration enumQCs = mQCs.elements();
    while (enumQCs.hasMoreElements()) {
      // Failures are swallowed per QueryCollection, so one bad statement does not stop the rest
      // from closing.
      try {
        QueryCollection queryCollection = (QueryCollection)enumQCs.nextElement();
        if (queryCollection.mStatement != null) {
          dbti.closeStatement(queryCollection.mStatement, true);
          queryCollection.mStatement = null;
        }
      } catch (Exception exception) {
      }
    }
    // Close unused statements in the pool for this ViewObject
    closeFreedStatements();
  }

  public void closeFreedStatements() {
    if (mFreedStmts.size() == 0)
      return;
    DBTransactionImpl dbti = getDBTransactionImpl();
    while (mFreedStmts.size() > 0) {
      // The entry is removed only after a successful close. If closeStatement throws, that entry
      // and those after it stay in the pool.
      dbti.closeStatement(((CacheStatement)mFreedStmts.get(0)).mStmt, true);
      mFreedStmts.remove(0);
    }
  }

  static Class class$oracle$jbo$CSMessageBundle;
  protected ViewDefImpl mViewDef;
  
  protected ArrayList mAssocRefs  = new ArrayList(4);
  protected String    mWhere;
  // The default RowSetImpl for this ViewObjectImpl
  protected ViewRowSetImpl mViewRowSet;
  /**
   * A value of 0 stops setQueryChanged and setQueryAsChanged from clearing the changed flag.
   */
  int                 mMaxFetchSize = -1;
  private ArrayList   mSrcAttributes;
  private ArrayList   mSrcViewLinks;
  private ArrayList   mDstAttributes;
  /**
   * The weak collections can yield null entries, which is why every loop over mRowSets checks for
   * null.
   */
  private WeakHashtable mQCs            = new WeakHashtable(4); // QueryCollection objects
  private ViewCriteria mCriteria;
  private boolean       mQueryChanged;
  private WeakVector    mRowSets             = new WeakVector(4); // ViewRowSetImpl
                                                                // objects
                                                                // of this
                                                                // ViewObjectImpl
  private WeakHashtable mRowSetMap           = new WeakHashtable(4);
  private ArrayList     mUserRowSets         = new ArrayList(4);
  /**
   * Only ever incremented, so generated names are never reused within this view object.
   */
  private int           mRowSetId; // next RowSetId

  private long          mSignature;
  private HashMap mProxyClassNames = new HashMap(3);
  private HashMap mRowProxyClassNames = new HashMap(3);
  // Pool of prepared statements that were freed for reuse
  private ArrayList     mFreedStmts          = new ArrayList();
  /**
   * Set back to -1 whenever the query is marked changed.
   */
  private int           mInitSQLStmtBufLen   = -1;
  private int[]       mFKeyMap;
  private boolean     mDefaultAssocConsistent = true;
  private int         mNonEquiJoinVLCount;

}
