package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;
import java.sql.ResultSet;
import oracle.jbo.AttributeDef;
import oracle.jbo.CSMessageBundle;
import oracle.jbo.InvalidDefNameException;
import oracle.jbo.JboException;
import oracle.jbo.NameClashException;
import oracle.jbo.NoDefException;
import oracle.jbo.Row;
import oracle.jbo.ValidationException;
import oracle.jbo.ViewObject;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.EventGroup;
import oracle.jbo.common.InstrumentedEvent;
import oracle.jbo.common.JboNameUtil;
import oracle.jbo.common.ViewObjectDynAttr;
import oracle.jbo.common.WeakHashtable;
import oracle.jbo.common.WeakVector;
import oracle.jbo.common.ws.WSRowSetIteratorMarshaller;
import oracle.jbo.common.ws.WSRowSetMarshaller;

public class ViewObjectImpl extends ComponentObjectImpl implements ViewObject, EntityListener, TransactionListener, TransactionPostListener, WSRowSetMarshaller, WSRowSetIteratorMarshaller, ViewObjectDynAttr
{
  protected ArrayList       mAssocRefs = new ArrayList( 4 );

  // Pre-computed fields
  protected String mAssocClause;

  protected ViewRowSetImpl mViewRowSet;
  protected ViewAttributeDefImpl[]   mAttrDefs;
  protected int[] mChangedAttrIndices;
  protected HashMap mAttrDefsTab;
  protected ViewAttributeDefImpl[]   mKeyAttrRefs;
  protected boolean mAutoPostChanges;
  private ArrayList mSrcAttributes;
  private int mDynAttrCount;
  private int mDynAttrOffset = -1;
  private WeakHashtable mQCs = new WeakHashtable( 4 );
  private WeakVector mRowSets = new WeakVector( 4 );
  private ViewLinkAccessorInfo mViewLinkAccessorInfo;
  private int[] mDiscrColLoadIndices;
  private boolean mIsForScan;

  protected void populateAttributeForRow( ViewRowImpl r, int attrIndex, Object value )
  {
    r.populateAttribute(attrIndex, value);
  }

  /**
   * Returns null when the view def has no discriminator columns. Otherwise the indices are
   * computed on the first call and kept; addAttrDef and removeAttrDef do not reset them.
   */
  protected int[] getDiscrColLoadIndices()
  {
    AttributeDefImpl[] dcol = getViewDef().getDiscrColumns();

    if (dcol != null) {
      if (mDiscrColLoadIndices == null) {
        mDiscrColLoadIndices = calcDiscrColLoadIndices(dcol, getAttributeDefs());
      }
    }
    return mDiscrColLoadIndices;
  }

  /**
   * Load indices count only attributes of kind 0 or 1, so other kinds do not shift the positions.
   * For kinds [0, 4, 1, 0], the def at array position 3 gets load index 2. A discriminator not in
   * the list keeps -1 and triggers the assertion.
   */
  static int[] calcDiscrColLoadIndices(AttributeDefImpl[] dcolDefs, AttributeDef[] attrDefs)
  {
    int[] dcolIndices = new int[dcolDefs.length];

    // get populate index for each discriminator column
    for (int j=0; j<dcolDefs.length; j++) {
      int loadIndex = 0;
      boolean bfound = false;

      dcolIndices[j] = -1;
      for (int i=0; i<attrDefs.length; i++) {
        AttributeDef def = attrDefs[i];
        byte kind = def.getAttributeKind();

        // only attribute kinds 0 and 1 take a load index
        if (kind == 0 || kind == 1)
        {
          if (def == dcolDefs[j]) {
            bfound = true;
            dcolIndices[j] = loadIndex;
            break;
          }
          loadIndex++;
        }
      }
      if (bfound == false) {
        Diagnostic.ASSERT(false,"Discr attr "+dcolDefs[j].getName()+ " not found in the attr list");
      }
    }

    return dcolIndices;
  }

  protected ViewRowImpl createRowFromResultSet(Object qc, ResultSet rs)
  {
    if (rs == null)
      return null;

    ViewDefImpl def = findViewDefFromDiscrVals(rs, null);
    Object inst = null;
    
    // Falls back to this view's own def when the discriminator values select no other def.
    if (def == null)
      def = getViewDef();
    
    return (def.createInstanceFromResultSet(this, (QueryCollection)qc, rs));
  }

  protected int getEntityDefCount()
  {
    return getViewDef() == null ? 0 : getViewDef().getEntityDefCount();
  }

  protected EntityDefImpl getEntityDef(int findex)
  {
    return getViewDef() == null ? null : getViewDef().getEntityDef(findex);
  }

  protected EntityDefImpl[] getEntityDefs()
  {
    return getViewDef() == null ? null : getViewDef().getEntityDefs();
  }

  /**
   * Counts first, then fills the array from the end backward, so the indices come out in
   * descending order: participants at references 0 and 2 give [2, 0]. With no references the count
   * stays 0 and the second loop never reads refs.
   */
  protected int[] getLockParticipants()
  {

    int mCount = 0;
    EntityReference[] refs = getViewDef().getEntityReferences();

    if (refs != null) {
      for (int i=0; i<refs.length; i++) {
        if (refs[i].isLockParticipant()) {
          mCount++;
        }
      }
    }

    int mLockParticipants[] = new int[mCount];

    // The mCount > 0 test is checked first, so a null refs array is never dereferenced here.
    for (int i=0; (mCount > 0) && (i<refs.length); i++) {
      if (refs[i].isLockParticipant()) {
        mCount--;
        mLockParticipants[mCount] = i;
      }
    }


    return mLockParticipants;
  }

  protected int[] getDeleteParticipants()
  {
    int mCount = 0;
    EntityReference[] refs = getViewDef().getEntityReferences();

    if (refs != null) {
      for (int i=0; i<refs.length; i++) {
        if (refs[i].isDeleteParticipant()) {
          mCount++;
        }
      }
    }

    int mDeleteList[] = new int[mCount];

    for (int i=0; (mCount > 0) && (i<refs.length); i++) {
      if (refs[i].isDeleteParticipant()) {
        mDeleteList[--mCount] = i;
      }
    }

    return mDeleteList;
  }

  protected int[] getInsertParticipants()
  {
    int mCount = 0;
    EntityReference[] refs = getViewDef().getEntityReferences();

    if (refs != null) {
      for (int i=0; i<refs.length; i++) {
        if (refs[i].isInsertParticipant()) {
          mCount++;
        }
      }
    }

    int mInsertList[] = new int[mCount];

    for (int i=0; (mCount > 0) && (i<refs.length); i++) {
      if (refs[i].isInsertParticipant()) {
        mInsertList[--mCount] = i;
      }
    }

    return mInsertList;
  }

  /**
   * Grows the array by exactly one slot per call. The name table is built only once the count
   * exceeds 15, and after that it is kept in step. mChangedAttrIndices is reallocated at the new
   * length, so its earlier contents are dropped.
   */
  private void addAttrDef(ViewAttributeDefImpl attr)
  {
    synchronized (getSyncLock()) {
      int len = mAttrDefs.length;
      ViewAttributeDefImpl[] newDefs = new ViewAttributeDefImpl[len+1];
      System.arraycopy(mAttrDefs, 0, newDefs, 0, len);
      mAttrDefs = newDefs;
      mAttrDefs[len++] = attr;
      // update the Attribute Def Table
      if (mAttrDefsTab != null) {
        mAttrDefsTab.put(attr.getName(), attr);
      } else if (len > 15) {
        mAttrDefsTab = new HashMap(len * 2);
        for (int i = 0; i < len; i++)
          mAttrDefsTab.put(mAttrDefs[i].getName(), mAttrDefs[i]);
      }
      mChangedAttrIndices = new int[len];
    }
  }

  /**
   * Positions after the removed def shift left, and their mIndex values are decremented to match.
   * The dynamic block is assumed to be contiguous at the end: removing inside it lowers the count,
   * and removing before it lowers the offset.
   */
  private void removeAttrDef(AttributeDef attrDef)
  {
    synchronized (getSyncLock()) {

      for (int i=0; i < mAttrDefs.length; i++) {
        if (attrDef == mAttrDefs[i]) {
          ViewAttributeDefImpl[] newDefs = new ViewAttributeDefImpl[mAttrDefs.length-1];
          for (int j=0, k=0; j < mAttrDefs.length; j++) {
            if (j != i) {
              if (j > i) {
                mAttrDefs[j].mIndex--;
              }
              newDefs[k] = mAttrDefs[j];
              k++;
            }
          }
          mAttrDefs = newDefs;
          // attrDef's own mIndex was not decremented above, so this compares its original
          // position.
          if (mDynAttrOffset >= 0 && attrDef.getIndex() >= mDynAttrOffset) {
            mDynAttrCount--;
          }
          else if (mDynAttrOffset > 0) {
            mDynAttrOffset--;
          }
          break;
        }
      }
      if (mAttrDefsTab != null) {
        mAttrDefsTab.remove(attrDef.getName());
      }
    }
  }

  public AttributeDef[] getAttributeDefs()
  {
    initViewAttributeDefImpls();
    return mAttrDefs;
  }

  public AttributeDef[] getKeyAttributeDefs()
  {
    initViewAttributeDefImpls();
    return mKeyAttrRefs;
  }

  public AttributeDef[] getAttrDefsForEntityAttr(String ename, String ainst)
  {
    int[] indices = getAttrIndicesForEntityAttr(ename, ainst);
    AttributeDef[] retArray = new AttributeDef[indices.length];
    for (int i = 0; i < indices.length; i++) {
      retArray[i] = getAttributeDef(indices[i]);
    }
    return retArray;
  }

  public int[] getAttrIndicesForEntityAttr(String ename, String ainst)
  {
    EntityDefImpl entDef = EntityDefImpl.findDefObject(ename);
    EntityDefImpl[] entityDefs = getEntityDefs();
    if (entityDefs == null || entityDefs.length == 0) {
      return new int[0];
    }
    HashMap map = null;

    for(int i=0; i < entityDefs.length; i++) {
      if (entDef.isBaseDefFor(entityDefs[i])) {
        AttributeDefImpl attImpl = entityDefs[i].getAttributeDefImpl(ainst);
        int[] attrIndices = getViewDef().viewAttrsForEntityAttr(attImpl);
        // With a single entity def, its indices are returned directly and the merge below is
        // skipped.
        if (entityDefs.length == 1) {
          if (attrIndices == null)
            attrIndices = new int[0];
          return attrIndices;
        }
        else if (attrIndices != null) {
          if (map == null)
            map = new HashMap(4);
          for (int j = 0; j < attrIndices.length; j++)
            map.put(new Integer(attrIndices[j]), attImpl);
        }
      }
    }
    // Keys are merged across entity defs, and the scan runs over attribute positions, so the
    // result is ascending with no duplicates. For example, {5, 2} and {2} give [2, 5].
    if (map != null) {
      int[] indices = new int[map.size()];
      int numAttrs = getAttributeCount();
      for (int j = 0, i = 0; j < numAttrs; j++) {
        if (map.get(new Integer(j)) != null) {
          indices[i++] = j;
        }
      }
      return indices;
    }
    else
      return new int[0];
  }


  public int getCalculatedAttributeCount()
  {
    return getViewDef().getCalculatedAttributeCount();
  }

  public AttributeDefImpl[] getPrimaryKeys()
  {
    // Key attribute refs, when set, take precedence over the view def's primary keys.
    return getViewDef() == null ? null :
      mKeyAttrRefs == null ? mViewDef.getPrimaryKeys() : mKeyAttrRefs;
  }

  private final MapInfo[] getMapInfo()
  {
    return getViewDef() == null ? null : mViewDef.getMapInfo();
  }

  // Initialize the Association Clause string based on the view link
  // instances used by this view object
  protected String getAssociationClause(int index)
  {
    if (mAssocRefs == null)
      mAssocClause = "";
    
    if (mAssocClause != null && mAssocClause.length() > 0)
      return mAssocClause;

    // if association refs exist and not for a finder
    if ( mAssocRefs.size() > 0 && !getViewDef().isFinderView()) {
      // build an SQL Fragment to represent the association, if any
      StringBuffer astr = new StringBuffer();

      // go thru Association Refs to build the Association Clause
      for (int i=0; i<mAssocRefs.size(); i++)
      {
        ViewLinkImpl viewLink = (ViewLinkImpl)mAssocRefs.get(i);
        // skip if this is the other view object of the view link
        if (viewLink.getDestination() != this)
          continue;

        StmtWithBindVars stmt = (viewLink.getViewLinkDef()).
          getAssociationClause(index, viewLink.mReversedUsage);
        String linkStmt = stmt.mStmt;
        index = stmt.mNoBindVars;
        if (linkStmt != null) {
          if (astr.length() > 0) {
            astr.append(" AND ");
          }
          astr.append(linkStmt);
        }
      }
      mAssocClause = astr.toString();
    }

    if (!MetaObjectManager.getSingleton().is903Compatible()) {
      if (mViewLinkAccessorInfo != null && !mIsForScan) {
        String avc = mViewLinkAccessorInfo.mAccessorDef.getAssociationClause(
          mViewLinkAccessorInfo.mViewLinkDef,
          mViewLinkAccessorInfo.mIsReverseAccessor,index);
        if (mAssocClause != null && mAssocClause.length()>0) {
          mAssocClause = new StringBuffer(mAssocClause).append(" AND ").append(avc).toString();
        }
        else mAssocClause = avc;
      }
    }

    return mAssocClause;
  }

  /**
   * Executes the query for this view object instance.
   */
  public void executeQuery()
  {
    int etHandle=0;
    getDefaultRowSet().executeQuery();
  }


  public void executeEmptyRowSet()
  {
    getDefaultRowSet().executeEmptyRowSet();
  }

  /**
   * Executes the detail query of this view object instance for the
   * given master rows.
   */
  public Object[] executeDetailQuery(Row[] masterRows)
  {
    // Execute the query
    int etHandle=0;
    if(InstrumentedEvent.isActive)
      etHandle = InstrumentedEvent.startEvent(EventGroup.EXECUTE_QUERY,
                                              "ViewObject executeQuery " + getName());
    Object[] result = getDefaultRowSet().executeDetailQuery(masterRows);
    if(InstrumentedEvent.isActive)
      InstrumentedEvent.endEvent(etHandle);

    return result;

  }


  protected void executeQueryForCollection(Object qc, Object[] bindVars,
                                           int numUserParams)
  {
    synchronized ( getSyncLock() )
    {

      int etHandle=0;
      if(InstrumentedEvent.isActive)
        etHandle = InstrumentedEvent.startEvent(EventGroup.EXECUTE_QUERY,
                                                "ViewObject executeQueryForCollection " + getName());
      try {
        ((QueryCollection)qc).executeQuery(bindVars, numUserParams);
      }
      finally {
        // Ended in finally so the instrumentation event is closed even when the query fails.
        if(InstrumentedEvent.isActive)
          InstrumentedEvent.endEvent(etHandle);
      }
    }
  }


  protected void setResultSetForCollection(Object qc, ResultSet rs)
  {
    ((QueryCollection)qc).setResultSet(rs);
  }

  protected boolean hasNextForCollection(Object qc)
  {
    return ((QueryCollection)qc).hasNextInResultSet();
  }

  protected void setFetchCompleteForCollection(Object qc, boolean isComplete)
  {
    ((QueryCollection)qc).setFetchComplete(isComplete);
  }

  protected Object getUserDataForCollection(Object qc)
  {
    return ((QueryCollection)qc).getUserData();
  }

  protected void setUserDataForCollection(Object qc, Object data)
  {
    ((QueryCollection)qc).setUserData(data);
  }

  protected void releaseUserDataForCollection(Object qc, Object data)
  {
  }


  /**
   * Provides public access to number of attributes in this view object
   * instance.
   *
   */
  public int getAttributeCount()
  {
    initViewAttributeDefImpls();
    if (mAttrDefs == null)
      return 0;
    return mAttrDefs.length;
  }

  /**
   * Provides public access to the metadata for the view object instance.
   *
   * This method calls lookupAttributeDef() internally, but throws a
   * NoDefException if the attribute is not found.
   */
  public AttributeDef findAttributeDef(String attrName)
  {
    AttributeDef def = lookupAttributeDef(attrName);
    if (def != null)
      return def;
    throw new NoDefException(131, attrName, getName());
  }

  /**
   * Without the name table, matching compares references against the interned name. It succeeds
   * only when the stored name is that same interned instance.
   */
  public AttributeDef lookupAttributeDef(String attrName)
  {
    // check arg
    if (attrName == null) {
      throw new InvalidDefNameException(131,  attrName);
    }

    initViewAttributeDefImpls();
    if (mAttrDefsTab != null) {
      AttributeDef def = (AttributeDef)mAttrDefsTab.get(attrName);
      if (def != null)
        return def;
    } else {
      String attrInternName = attrName.intern();
      if (mAttrDefs != null) {
        for (int i = 0; i < mAttrDefs.length; i++) {
          if (mAttrDefs[i].getName() == attrInternName)
            return mAttrDefs[i];
        }
      }
    }
    return null;
  }

  /** Return the AttributeDef for the attrIndex'th attribute
   */
  public AttributeDef getAttributeDef(int attrIndex)
  {
    initViewAttributeDefImpls();
    if (attrIndex < 0 || mAttrDefs == null || attrIndex >= mAttrDefs.length)
      return null;
    return mAttrDefs[attrIndex];
  }

  public int getDynamicAttributeCount()
  {
    return mDynAttrCount;
  }

  public int getDynamicAttributeOffset()
  {
    return mDynAttrOffset;
  }

  public AttributeDef addDynamicAttribute(String name)
  {
    // An empty name is turned into null, so lookupAttributeDef rejects it with
    // InvalidDefNameException before the clash and validity checks run.
    if (name != null && name.length() == 0)
      name = null;
    initViewAttributeDefImpls();
    if (mAttrDefs == null)
      return null;

    if (lookupAttributeDef(name) != null) {
      throw new NameClashException(131, name);
    }

    if (!JboNameUtil.isNameValid(name)) {
      throw new InvalidDefNameException(131, name);
    }

    // attribute kind 4 marks a dynamic attribute
    ViewAttributeDefImpl def = new ViewAttributeDefImpl(name, null, null,
      mAttrDefs.length, (byte) 4,
      false, null, null, null, null, this);
    def.mUpdateable = 2;
    addAttrDef(def);
    // The offset is set only by the first dynamic attribute. Later ones are appended after it,
    // which keeps all dynamic attributes contiguous at the end.
    if (mDynAttrOffset == -1) {
      mDynAttrOffset = mAttrDefs.length -1;
    }
    mDynAttrCount++;
    return def;
  }


  // get attribute index, return -1 if the attribute not exist.
  public int getAttributeIndexOf(String name)
  {
    // The initializer is called only when the array is still null. An unknown name returns -1
    // instead of throwing.
    if (mAttrDefs == null)
      initViewAttributeDefImpls();
    if (mAttrDefsTab != null) {
      AttributeDef def = (AttributeDef)mAttrDefsTab.get(name);
      if (def != null)
        return def.getIndex();
    } else {
      String iname = name.intern();
      if (mAttrDefs != null) {
        for (int i=0; i < mAttrDefs.length; i++) {
          if (mAttrDefs[i].mName == iname)
            return i;
        }
      }
    }
    return -1;
  }

  /**
   * True as soon as any one of the indices belongs to a source attribute. Null or empty input
   * gives false.
   */
  boolean isSourceAttribute(int[] indices)
  {
    if (indices == null || indices.length == 0)
      return false;
    if (mSrcAttributes == null)
      return false;
    for (int i = 0; i < indices.length; i++) {
      for (int j = 0; j < mSrcAttributes.size(); j++) {
        ViewAttributeDefImpl vd = (ViewAttributeDefImpl)mSrcAttributes.get(j);
        if (vd.getIndex() == indices[i])
          return true;
      }
    }
    return false;
  }

  // find the view link between an entity reference and an entity association.
  ViewLinkImpl findViewLink(EntityReference er, EntityAssociation ei)
  {
    // Matches the association when er is at either end of the view link's association reference.
    ArrayList assocRefs = mAssocRefs;
    for (int i=0; i < assocRefs.size(); i++) {
      ViewLinkImpl vl = (ViewLinkImpl)assocRefs.get(i);
      ViewLinkDefImpl vlDef = vl.getViewLinkDef();
      if (vlDef.getEntityAssociation() == ei &&
          ((vlDef.getEntityAssociationReference().getEntityReference() == er)||
           (vlDef.getEntityAssociationReference().getOtherEntityReference() == er)))
        return (ViewLinkImpl)assocRefs.get(i);
    }
    return null;
  }


  ViewLinkImpl findViewLink(ViewAttributeDefImpl sattr)
  {
    if (sattr.getAttributeDefImpl () == null)
      return null;

    ViewLinkDefImpl vlDef = null;
    Association assoc = ((AssociationDefImpl)sattr.getAttributeDefImpl()).getAssociation();
    if (assoc instanceof ViewLinkDefImpl)
      vlDef = (ViewLinkDefImpl)assoc;

    if (vlDef == null)
      return null;

    return findViewLink(vlDef);
  }

  ViewLinkImpl findViewLink(ViewLinkDefImpl vldef)
  {
    ArrayList assocRefs = mAssocRefs;
    for (int i=0; i < assocRefs.size(); i++) {
      ViewLinkImpl vl = (ViewLinkImpl)assocRefs.get(i);
      if (vl.getViewLinkDef() == vldef)
        return (ViewLinkImpl)assocRefs.get(i);
    }
    return null;
  }

  public boolean isDynamicAttribute(int index)
  {
    initViewAttributeDefImpls();
    // No bounds check: an out-of-range index throws ArrayIndexOutOfBoundsException.
    if ((mAttrDefs != null) && (mAttrDefs[index].getAttributeKind() == 4))
      return true;
    else
      return false;
  }

  public boolean isDynamicAttribute(String name)
  {
    int attrIndex = getAttributeIndexOf(name);
    if (attrIndex < 0) {
      throw new NoDefException(131,  name, getName());
    }
    return isDynamicAttribute(attrIndex);
  }

  /** Validate all unposted change in this view object
   */
  public void validate()
  {
    if (!hasDefaultRowSet())
      return;
    activateIteratorState( null, true );
    QueryCollection iter = getQueryCollection();
    ViewRowImpl row;
    ArrayList errors = new ArrayList(5);
    if (iter == null)
      return;
    // Walks backward so that removeRowAt(idx) shifts only rows already visited. Rows in post state
    // 0 or 2 are validated, rows in state 3 are removed, and other states are left alone.
    for (int idx=iter.size()-1; idx>=0; idx--) {
      try {
        row = (ViewRowImpl)iter.get(idx);
        switch (row.getPostState())
          {
          case 0:
          case 2:
            row.validate();
            break;
          case 3:
            mViewRowSet.removeRowAt( idx );
            break;
          }
      }
      catch(JboException ex) {
        // Errors are collected rather than thrown, so every row is checked before one
        // ValidationException is raised for all of them.
        errors.add(ex);
      }
    }

    if (errors.size() > 0)
      ValidationException.raise(CSMessageBundle.class,
                                "27003", new Object[] {getName()},
                                errors, getDBTransactionImpl().isBundledExceptionMode(), false);
  }


  void saveBuffer()
  {
  }

  public boolean isAutoPostChanges()
  {
    return mAutoPostChanges;
  }

  public void setAutoPostChanges(boolean post)
  {
    mAutoPostChanges = post;
  }


  /**
   * Forward-only collections are cached under their own filter, and no earlier collection is
   * closed. Otherwise the previous collection's user-parameter count is carried over (-1 when
   * there was none). The old collection is then closed, and with forceRefresh, row sets still
   * bound to it are moved to the new one.
   */
  void updateQueryCollectionCache(QueryCollection qc, RowFilter rowFilter, boolean forceRefresh)
  {
    // the cache key falls back to a default key; the collection keeps the filter as given
    RowFilter filterKey = rowFilter == null ? new RowFilterKey(this) : rowFilter;
    if (qc.isForwardOnly()) {
      RowFilter rf = qc.getRowFilter();
      if (rf == null)
        rf = filterKey;
      mQCs.put(rf, qc);
      return;
    }
    QueryCollection currentQC = getCachedQueryCollection(filterKey);
    int numParams = currentQC == null ? -1 : currentQC.getNumUserParams();
    mQCs.put(filterKey, qc);
    qc.setRowFilter(rowFilter, numParams);
    if (currentQC != null && currentQC != qc) {
      currentQC.closeCollection();
      if (forceRefresh) {
        // mRowSets holds weak references, so entries can be null.
        for (int i = 0; i < mRowSets.size(); i++) {
          ViewRowSetImpl rowSet = (ViewRowSetImpl)mRowSets.elementAt(i);
          if (rowSet != null && rowSet.getQueryCollection() == currentQC) {
            rowSet.notifyQueryCollectionChanged(qc);
          }
        }
      }
    }
  }

  /**
   * Returns the first row set bound to qc. EntityRowSetImpl instances are skipped only when
   * excludeEntityRowSets is set.
   */
  ViewRowSetImpl findRowSetForQueryCollection(QueryCollection qc, boolean excludeEntityRowSets)
  {
    for (int i = 0; i < mRowSets.size(); i++) {
      ViewRowSetImpl rowSet = (ViewRowSetImpl)mRowSets.elementAt(i);
      if (rowSet != null && rowSet.getQueryCollection() == qc) {
        if (excludeEntityRowSets && (rowSet instanceof EntityRowSetImpl))
          continue;
        else
          return rowSet;
      }
    }
    return null;
  }

  protected ViewDefImpl mViewDef;

}
