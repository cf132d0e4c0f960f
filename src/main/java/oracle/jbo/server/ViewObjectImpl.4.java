package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;
import com.sun.java.util.collections.Iterator;
import java.util.Enumeration;
import java.util.Hashtable;
import oracle.jbo.AttributeDef;
import oracle.jbo.AttributeList;
import oracle.jbo.InvalidObjAccessException;
import oracle.jbo.JboException;
import oracle.jbo.Key;
import oracle.jbo.Row;
import oracle.jbo.RowSet;
import oracle.jbo.RowSetIterator;
import oracle.jbo.RowSetManagementListener;
import oracle.jbo.ViewCriteria;
import oracle.jbo.ViewObject;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JBOClass;
import oracle.jbo.common.PropertyMetadata;
import oracle.jbo.common.SvcMsgIteratorState;
import oracle.jbo.common.ViewObjectDynAttr;
import oracle.jbo.common.WeakHashtable;
import oracle.jbo.common.WeakVector;
import oracle.jbo.common.ws.WSRowSetIteratorMarshaller;
import oracle.jbo.common.ws.WSRowSetMarshaller;

/***
 * ViewObject provides an object based abstraction of a database query.
 * <p>
 * Query results are managed in instances of QueryCollection, which are cached
 * by this ViewObject keyed by their RowFilter.
 * </p>
 * <p>
 * The RowSet and RowSetIterator methods of this ViewObject delegate to its default row set.
 * </p>
 *
 * @see oracle.jbo.RowSet
 * @see oracle.jbo.ViewCriteria
 * @see oracle.jbo.Row
*/
public class ViewObjectImpl extends ComponentObjectImpl implements ViewObject,EntityListener,TransactionListener,
                                                                   TransactionPostListener,
                                                                   WSRowSetMarshaller, WSRowSetIteratorMarshaller,
                                                                   ViewObjectDynAttr {
  int mMaxFetchSize=-1;             // -1 means no limit
  private WeakHashtable mQCs=new WeakHashtable(4);    // map of RowFilter's to QueryCollection's
  protected ViewDefImpl mViewDef;

  //the criteria which is currently applied to this ViewObject. 
  private ViewCriteria mCriteria;
  private ViewCriteriaAdapter mCriteriaAdapter;

  //rowsets associated with this ViewObject
  private WeakVector mRowSets = new WeakVector(4);
  
  // fetchMode tells at what point should iterator queries be executed.
  private byte mFetchMode=0; 

  // client fetch size
  short mFetchSize=1; 

  // user defined query, when passed 
  protected String mUserDefinedQuery;    

  // the default row set of this ViewObject
  protected ViewRowSetImpl mViewRowSet;

  // collections marked as dirty, keyed by their RowFilter
  private HashMap mDirtyQCs=new HashMap(4);

  // Binding style of this view instance; -1 means the ViewDef's binding style is used
  private int mBindingStyle = -1;

  // Full SQL mode; while it is 0, applying a view criteria drops the user defined query
  private int mFullSqlMode     = 0x00;

  // View link accessor information of this VO, if any
  private ViewLinkAccessorInfo mViewLinkAccessorInfo;
  /**
   * Gets the same key attribute array as this view object whenever the key is set.
   */
  private ViewRowSetImpl mByKeyFinderRS;
  
  private boolean mManageRowsByKey;
  // This set of AttributesDefImpls should resemble the attributes in a SELECTION_LIST
  protected ViewAttributeDefImpl[] mAttrDefs;
  /**
   * One slot per attribute in mAttrDefs.
   */
  protected int[] mChangedAttrIndices;
  /**
   * Null unless the view def has more than 15 attributes.
   */
  protected HashMap mAttrDefsTab;
  protected ViewAttributeDefImpl[] mKeyAttrRefs;
  boolean mKeyModified; // set when the keyAttrDef definition changes
  
  private boolean mIsForScan;
  private AttributeDef[] mScanRowFilterAttributeDefs;

  /**
   * Returns the QueryCollection associated with the RowFilter in the ViewObject cache.
   * @param rf RowFilter - rowfilter to get the associated QueryCollection
   * @return QueryCollection - returns the QueryCollection associated with the passed RowFilter
  */  
  QueryCollection getCachedQueryCollection(RowFilter rf)
  {
    QueryCollection qc = null;
    RowFilter rfi = rf;
    // A null RowFilter is replaced by a RowFilterKey with no values, the same key used by
    // removeQueryCollectionFromCache and getQCRowFilter, so all three agree on one entry for the
    // unfiltered collection.
    if (rfi == null)
      rfi = new RowFilterKey(this);

    qc = (QueryCollection)mQCs.get(rfi);
    // mDirtyQCs is a plain HashMap and keeps its entries until they are removed here, so a dirty
    // collection is still found through it when mQCs has no entry.
    if (qc == null) 
      qc = (QueryCollection)mDirtyQCs.get(rfi);

    return qc;
  }

  /**
   * Returns an enumeration of all QC's appearing in the cache.
   * @return Enumeration - of the QC's appearing in the ViewObject cache.
   */
  Enumeration getAllCachedQueryCollections() {
    return mQCs != null ? mQCs.elements() : null;
  }

  /**
   * Remove from ViewObject cache the rowfilter and releated QueryCollection passed.
   * @param qc QueryCollection - QC to be removed from ViewObject cache
   * @param rf RowFilter - rowfilter to get the associated QueryCollection
   */
  void removeQueryCollectionFromCache(QueryCollection qc, RowFilter rf) {
    RowFilter rfi = rf;
    if (rfi == null)
      rfi = new RowFilterKey(this);

    if (mQCs != null)
      mQCs.remove(rfi);
    if (mDirtyQCs != null)
      mDirtyQCs.remove(rfi);
  }

  /**
   * Returns a RowFilterKey constructed with the given array of currently bound parameters
   * @param rfValues - array of Objects, which are currenly bound parameters.
   * @return RowFilter - Returns the RowFilterKey associated with the given currently bound parameters. 
   */
  protected RowFilter buildRowFilter(Object[] rfValues) {
    return new RowFilterKey(this, rfValues);    
  }

  /**
   * Returns an enumeration of the RowFilters of the cached QueryCollections
   * and of the dirty QueryCollections.
   * @return Enumeration - of RowFilters associated with QueryCollections in cache.
   */
  protected Enumeration getRowFilters()
  {
    Hashtable rfHT = new Hashtable(4);
    Enumeration rfE = mQCs.keys();
    Object key;
     
    while (rfE.hasMoreElements()) {
      key = rfE.nextElement();
      rfHT.put(key, key);
    }

    // Keys are merged through a Hashtable, so a RowFilter present in both maps is returned once.
    for (Iterator rfii = mDirtyQCs.keySet().iterator(); rfii.hasNext();) {
      key = rfii.next();
      rfHT.put(key, key);
    }
    
    return rfHT.keys();
  }
  
  /**
   * Returns boolean value showing if the given RowFilter supplies a cached QueryCollection.
   * @param rf RowFilter
   * @return boolean - whether the given RowFilter supplies a cached QueryCollection.
   */
  protected boolean isCollectionPresent(RowFilter rf)
  {
    return getCachedQueryCollection(rf) != null;
  }

  /**
   * Builds a new QueryCollection for the given key values and returns its RowFilter
   * in a single element array, or null if no RowFilter was built.
   * @return RowFilter[] - array holding the RowFilter of the new QueryCollection.
   */
  protected RowFilter[] buildQualifyingRowFilters(Object[] rfValues)
  {
    // building the new rf for the key values and add to the cache
    RowFilter nrf = buildNewCollection(rfValues);
    // A null RowFilter yields null rather than a one element array holding null.
    if (nrf == null)
        return null;
    // return the new rf
    return new RowFilter[]{nrf};
  }

  /**
   * Returns a single element array holding the RowFilter for the given key values
   * if a cached QueryCollection exists for it, otherwise null.
   * @return RowFilter[] - array of RowFilters associated with QueryCollections.
   */
  protected RowFilter[] getQualifyingRowFilters(Object[] rfValues)
  {
    // return the rf for the key values
    RowFilter rf = buildRowFilter(rfValues);
    if (isCollectionPresent(rf))
        return new RowFilter[]{rf};

    return null;
  }
  
/**
 * Creates an empty QueryCollection for the given bind values and adds it to the cache.
 * @param rfValues Object[] - set of rf key bind values.
 * @return RowFilter - added to the cached QueryCollections and returned.
*/
  protected RowFilter buildNewCollection(Object[] rfValues)
  {
    QueryCollection qc = new QueryCollection(this);
    // The column list is created before the collection is cached, so it is in place once the
    // collection can be found.
    qc.createColumnList();
    RowFilter nrf = buildRowFilter(rfValues);

    // adding qc to cached collections with the copy keys rf
    updateQueryCollectionCache(qc, nrf, false);

    return nrf;
  }
    
/***
 * Closes and clears the QueryCollection cache.
 */
  void clearQueryCollectionCache() {
  if (Diagnostic.isOn())
      Diagnostic.println("Clear QueryCollection in cache for VO "+getName());
    for (Enumeration e=mQCs.elements();e.hasMoreElements();) {
      QueryCollection sci = (QueryCollection)e.nextElement();
      sci.closeCollection();
    }
    // Only mQCs is emptied; entries in mDirtyQCs remain in that map.
    mQCs.clear();
  }
  
  /**
   * Returns the RowFilter of the QC passed.
   * @param qc QueryCollection - QC to be queried or removed from ViewObject cache
   */
  RowFilter getQCRowFilter(QueryCollection qc) {
    RowFilter rf = qc.getRowFilter();
    if (rf == null)
      rf = new RowFilterKey(this);

    return rf;
  }


  /**
   * Updates the QC's dirty flag and also inserts/removes the QC to the mDirtyQCs collection.
   * @param qc QueryCollection - QC to be marked as dirty or as not dirty.
   * @param qcDirty boolean - whether to mark it as dirty or not.
   */
  void markQueryCollectionDirty(QueryCollection qc, boolean qcDirty)
  {
    // Forward-only collections are never tracked as dirty, and their dirty flag is left unchanged.
    if (qc == null || qc.isForwardOnly())
      return;
      
    qc.setDirty(qcDirty);
    if (qcDirty) {
      // The check keeps a collection from being put twice under different keys; it scans every
      // value of the map.
      if (!mDirtyQCs.containsValue(qc))
        mDirtyQCs.put(getQCRowFilter(qc), qc);
    }
    else {
      mDirtyQCs.remove(getQCRowFilter(qc));
    }
  }
  
/***
 * clears the QueryCollection from the cache which is neither associated
 * to any RowSetIterator(s) nor dirty or pinned.
 * If the force flag is set, a dirty QueryCollection which is not associated
 * is cleared too; a pinned one is never cleared.
*/
  boolean clearQueryCollectionCache(QueryCollection qc, boolean force) {

    // Only a collection for which findRowSetForQueryCollection finds no row set may be cleared.
    boolean clear = findRowSetForQueryCollection(qc, false) == null;
    if (!clear)
        return false;
    
    // dirty collections stay unless forced; pinned ones always stay
    if ((!force && qc.isDirty()) || qc.isPinned())
        return false;

    // The collection is closed first, then removed from both maps under the same key; true is
    // returned only on this path.
    RowFilter qcrf = getQCRowFilter(qc);
    qc.closeCollection();
    mQCs.remove(qcrf);
    mDirtyQCs.remove(qcrf);
    return true;
  }
  
/***
 * Closes and removes from the cache every QueryCollection that is not used by
 * a row set other than the given one and is neither dirty nor pinned.
*/
  void clearQueryCollectionCache(ViewRowSetImpl vrs) {
    // Collects the collections in use by every row set other than vrs, so the collection of vrs
    // itself can be cleared.
    ArrayList assocQCs = new ArrayList(5);
    ViewRowSetImpl drs;
    for (int i = 0; i < mRowSets.size(); i++) {
        drs = (ViewRowSetImpl)mRowSets.elementAt(i);
        if (drs != vrs)
            assocQCs.add(drs.getQueryCollection());
    }
    
    QueryCollection tqc;
    RowFilter tqcrf;
    Enumeration e = mQCs.elements();
    if (Diagnostic.isOn())
        Diagnostic.println("Clear QueryCollection in cache for RowSet "+vrs.getName());
    for (;e.hasMoreElements();) {
        tqc = (QueryCollection)e.nextElement();
        if (!assocQCs.contains(tqc)) {
            // dirty or pinned collections stay in the cache
            if (tqc.isDirty() || tqc.isPinned())
                continue;

            tqcrf = getQCRowFilter(tqc);
            tqc.closeCollection();
            mQCs.remove(tqcrf);
        }
    }
  }
  
  
  /**
   * Returns the fetch mode of this ViewObject.
   * @return byte - the fetch mode.
   */
  public byte getFetchMode()
  {
    return mFetchMode;
  }

  /**
   * Sets the fetch mode of this ViewObject.
   * @param mode byte - 0 or 1; 2 is taken as 0.
   * @exception IllegalArgumentException Thrown for any other mode.
   */
  protected void setFetchMode(byte mode)
  {
    switch (mode) {
      case 0:
      case 1:
        // Only 0 and 1 are stored as given; 2 is stored as 0 and any other value throws.
        mFetchMode=mode;
        break;
      // mode 2 falls back to mode 0
      case 2:
        mFetchMode = 0;
        break;
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * Gets the binding style of this ViewObject.
   * Default calls getViewDef().getBindingStyle()
   * @return integer - the binding style.
   * @see oracle.jbo.ViewObject#getBindingStyle
   */
  public int getBindingStyle () {
    // -1 means no binding style of its own; setBindingStyle(-1) makes this fall back to the view
    // def again.
    if (mBindingStyle == -1)
      return getViewDef().getBindingStyle();
    else 
      return mBindingStyle;     
  }

  /**
   * Sets the binding style of the ViewObject.
   * @param b integer - the binding style.
   * @see oracle.jbo.ViewObject#setBindingStyle
   */
  public void setBindingStyle(int b) {
    mBindingStyle = b;
  }
    
      
  /**
   * Returns the accessor association definition of the view link accessor info,
   * or null if this ViewObject has none.
   * @returns AssociationDefImpl - the accessor association definition.
   */
  AssociationDefImpl getAssocAccessorDef() {
    return mViewLinkAccessorInfo==null?null:mViewLinkAccessorInfo.mAccessorDef;
  }
  
  /**
   * Returns the view link accessor info of this ViewObject.
   * @returns ViewLinkAccessorInfo - the view link accessor info, or null.
   */
  ViewLinkAccessorInfo getViewLinkAccessorInfo() {
    return mViewLinkAccessorInfo;
  }

  /**
   * Sets the view link accessor info of this ViewObject.
   */
  void setViewLinkAccessorInfo(ViewLinkAccessorInfo accInfo) {
    mViewLinkAccessorInfo = accInfo;
  }
    
  /**
   * Gets the fetch size to use when querying this ViewObject into its cache.
   * @return short - Size
   */
  public short getFetchSize()
  {
    return mFetchSize;
  }

  public int getMaxFetchSize()
  {
      return mMaxFetchSize;
  }

  /**
   * Sets the fetch size to use when querying this ViewObject into its cache.
   * @param fetchSize short - Size to use
   * @exception IllegalArgumentException Thrown if fetchSize less than one.
  */
  public void setFetchSize(short fetchSize)
  {
    // The fetch size is at least 1; there is no value for no limit, unlike setMaxFetchSize.
    if (fetchSize < 1)
        throw new IllegalArgumentException();
    
    mFetchSize = fetchSize;
  }

    /**
     * Sets the maximum fetch size to use when querying this ViewObject into its cache.
     * @param maxFetchSize Size to use, -1 for no limit
     * @exception IllegalArgumentException Thrown if maxFetchSize less than -1.
    */
    public void setMaxFetchSize(int maxFetchSize)
    {
      // -1 means no limit and 0 is accepted; anything below -1 throws.
      if (maxFetchSize < -1)
          throw new IllegalArgumentException();
      
      mMaxFetchSize = maxFetchSize;
    }
  
  /**
   * Creates a new ViewCriteria object for this ViewObject. The initial criteria set will be empty.
   * @return ViewCriteria - returns the new ViewCriteria object.
   * 
   */
  public ViewCriteria createViewCriteria() {
    return new ViewCriteria(this);
  }

  /**
   * Returns true if no ViewCriteria is applied or the applied ViewCriteria is meant for the query.
   * @return boolean
   * @see oracle.jbo.ViewCriteria
   */
  protected boolean addViewCriteriaToWhereClause()
  {
    // With no criteria applied this is true.
    return (mCriteria == null ? true : mCriteria.isCriteriaForQuery());
  }
  
  /**
   * Applies the given view criteria on the ViewObject to restrict the visible rows.
   * @param vc ViewCriteria - the given view criteria. It can be <code>null</code> to remove
   *                    any previously applied view criteria.
   * @see oracle.jbo.ViewCriteria
   * @see oracle.jbo.ViewObject
   */
  public void applyViewCriteria(ViewCriteria vc) {
    // With no criteria applied and none given nothing changes: the user defined query is kept and
    // the query is not marked as changed.
    if (mCriteria == null && vc == null)
      return;

    //replace the existing Criteria for this ViewObject
    mCriteria = vc;

    //outside full SQL mode the user defined query is dropped
    if (mFullSqlMode == 0)
      mUserDefinedQuery=null;

    // Association consistency is turned off only for a non-empty criteria meant for the query; an
    // empty or non-query criteria, or null, resets it.
    if (vc != null && vc.size() > 0 && vc.isCriteriaForQuery())
      setDefaultAssocConsistent(false);  
    else
      resetDefaultAssocConsistent();    

    // Every call that gets past the first check marks the query as changed, including one that
    // removes the criteria.
    setQueryAsChanged(true);
  }

  /**
   * Returns the view criteria currently applied to this ViewObject.
   * If there is no View Criteria, then this method returns null.
   * @return ViewCriteria - returns the ViewCriteria currently applied to this ViewObject.
   * @see oracle.jbo.ViewCriteria
   * @see oracle.jbo.ViewObject
   */
  public ViewCriteria getViewCriteria() {
    return mCriteria;
  }

  /**
   * Sets the ViewCriteriaAdapter object for this ViewObject. This method can be used to set a
   * custom ViewCriteriaAdapter.
   *
   * @param vca - ViewCriteriaAdapter to be used by this ViewObject
   * @see oracle.jbo.server.ViewCriteriaAdapter
   * @see oracle.jbo.ViewCriteria
   */
  public void setViewCriteriaAdapter(ViewCriteriaAdapter vca) {
    mCriteriaAdapter = vca;
  }

  /**
   * Returns the SQL Where Clause representing the currently applied ViewCriteria object.
   * (Method used during a query preparation)
   *
   */
  public String getViewCriteriaClause() {
    
    if (mAttrDefs == null) 
      initViewAttributeDefImpls();
    
    if (mAttrDefs != null && mCriteria != null) {
      
      // The adapter is resolved once and cached; one set through setViewCriteriaAdapter is used as
      // is.
      if (mCriteriaAdapter == null) {

        String className=PropertyMetadata.PN_VIEWCRITERIA_ADAPTER.getProperty();

        // A missing or blank adapter property falls back to the SQL builder's adapter; otherwise
        // the named class is loaded and instantiated.
        if ((className == null) || (className.trim().length()==0)) {
          mCriteriaAdapter = getSQLBuilder().getViewCriteriaAdapter();
        }
        else {        
          if (Diagnostic.isOn()) 
            Diagnostic.println("Loading ViewCriteriaAdapter "+className);

          mCriteriaAdapter = (ViewCriteriaAdapter)JBOClass.newInstance(
             JBOClass.findCustomClass(className, ViewCriteriaAdapter.class));
        }
      }      
      
      return mCriteriaAdapter.getViewCriteriaClause(this,mCriteria);    
    }

    // Returned when there is no criteria, or when the attribute defs could not be built because
    // there is no view def.
    return null;
  }
    
  // Return a view attribute name associated with the view accessor result
  static String vlAccResultAttrName(AttributeDef attrDef) {
    // The suffix is appended to the attribute name; for example "Dept" becomes
    // "Dept__viewlink_result__".
    return attrDef.getName()+"__viewlink_result__";
  }
  
/***
 * Initialize the ViewAttributeDefImpl array which should resemble the attributes
 * in a SELECTION_LIST.
*/
  private void initViewAttributeDefImpls() {
    if (mViewDef == null || mAttrDefs != null)
      return;
  
    // Checked once without the lock and again inside it, so concurrent callers build the array
    // only once.
    synchronized(getSyncLock()) {
      if (mViewDef == null || mAttrDefs != null)
        return;

      // The array is set to empty before the defs are built, so any call made on this thread while
      // building (the lock is reentrant) finds mAttrDefs non-null and returns at once instead of
      // starting the build again.
      mAttrDefs = new ViewAttributeDefImpl[0];
      if (!mViewDef.isDefResolved())
        ViewUsageHelper.createViewAttributeDefImpls(getDefaultRowSet());
      
      AttributeDefImpl[] curAttrs = mViewDef.getAttributeDefImpls();
      ArrayList keyAttrDefs = new ArrayList(4);
      mAttrDefs = new ViewAttributeDefImpl[curAttrs.length];
      // The name map is built only above 15 attributes and stays null otherwise; with 16
      // attributes its initial capacity is 32.
      if (curAttrs.length > 15)
        mAttrDefsTab = new HashMap(curAttrs.length*2);
      
      for (int i = 0, length = curAttrs.length; i < length; i++) {
          mAttrDefs[i] = (ViewAttributeDefImpl)curAttrs[i];
          if (mAttrDefsTab != null)
            mAttrDefsTab.put(mAttrDefs[i].getName(), mAttrDefs[i]);
          // Key attributes are collected in attribute order from those marked as primary key.
          if (curAttrs[i].isPrimaryKey())
            keyAttrDefs.add(curAttrs[i]);
      }
      // Initialize the changed attribute indices and the array that contains the key attributes
      mChangedAttrIndices = new int[mAttrDefs.length];
      mKeyAttrRefs = (ViewAttributeDefImpl[])keyAttrDefs.toArray(new ViewAttributeDefImpl[keyAttrDefs.size()]);
      // View link accessors are processed last, after mAttrDefs, mChangedAttrIndices and
      // mKeyAttrRefs are all in place.
      if (isViewLinkAccessorRetained())
        processViewLinkAccessors();
    }
  }    

  public boolean isForScan() {
    return mIsForScan;
  }
  
  void setForScan(boolean isForScan) {
    mIsForScan = isForScan;
  }

  public AttributeDef[] getScanRowFilterAttributeDefs () {
    return mScanRowFilterAttributeDefs;
  }

  void setScanRowFilterAttributeDefs(AttributeDef[] scanAttributeDefs) {
    mScanRowFilterAttributeDefs = scanAttributeDefs;
  }
  
  /**
   * Used internally to set which attributes participate in row comparisons
   * @param keyIndices an array of indices which identify the attributes that
   * participate in the key.
   * @exception JboException: key not set when it leaves out a primary key attribute
   * of an entity that participates in deletes
   */
  public void setKeyAttributeDefs(int[] keyIndices) {

    // A null array is taken as an empty key.
    if (keyIndices == null)
      keyIndices = new int[0];
    
    //Don't allow the key to leave out a primary key attribute of a delete participant entity
    int i = 0;
    int numNewKey = keyIndices.length;
    int K = getKeyAttributeDefs().length;
    for (int k = 0; k < K; k++) {
      // Running out of new indices, or a mismatch at position i, means the current key attribute k
      // is not in the new key; i advances only on a match.
      if (i >= numNewKey || mKeyAttrRefs[k].getIndex() != keyIndices[i]) {
        EntityReference eRef = mKeyAttrRefs[k].getEntityReference();
        if (eRef != null && eRef.isDeleteParticipant()) {
          //in this case, attribute is defined through an entity in this select list and is mandatory
          if (mKeyAttrRefs[k].mAttrDesc.mPrimaryKey) {
            throw new JboException("Required attribute '"+mKeyAttrRefs[k].getName()+"' as a key constituent");
          }
        }
      } else {
        i++;
      }
    }
    // Only reached when no required key attribute was dropped; the state is reset after the key
    // changes.
    innerSetKeyAttributeDefs(keyIndices);
    resetState();
  }
  
  void innerSetKeyAttributeDefs(int[] keyIndices) {
 
    int l = keyIndices.length;
    ViewAttributeDefImpl[] keyAttrDefs = new ViewAttributeDefImpl[l];
    if (mAttrDefs == null) 
      initViewAttributeDefImpls();
    
    // Each index must lie within mAttrDefs; an index out of range throws
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < l; i++)
      keyAttrDefs[i] = mAttrDefs[keyIndices[i]];
  
    mKeyAttrRefs = keyAttrDefs;
    mKeyModified = true;

    // The by-key finder row set's view object gets the same array, so both view objects compare
    // rows by the same key attributes.
    if (mByKeyFinderRS != null)
      ((ViewObjectImpl)mByKeyFinderRS.getViewObject()).mKeyAttrRefs = mKeyAttrRefs;
  }

  /**
   * Returns true if this ViewObject manages rows by the primary Key. The default is false.
   * @return boolean - true if this ViewObject manages rows by the primary key.
   * @see oracle.jbo.ViewObject
   */
  public boolean isManageRowsByKey() {
    return mManageRowsByKey;
  }

  /**
   * Sets if this ViewObject manages rows by the primary key.
   * @param manageRowsByKey boolean - If true, the rows are managed by primary key
   * @see oracle.jbo.ViewObject
   */
  public void setManageRowsByKey(boolean manageRowsByKey) {
    mManageRowsByKey = manageRowsByKey;
  }

  
/**
 * The following RowSet and RowSetIterator methods delegate to the default row set:
 * next(), previous(), first(), last(),
 * doesRowFilterMatch(Row[] keyValues, Object[] rfValues), 
 * refreshCollection(Row[] keyValues, boolean reset, boolean insert), reset().
 * @see oracle.jbo.RowSet
 * @see oracle.jbo.RowSetIterator
 * @see oracle.jbo.ViewObject
 */
  public RowSet getRowSet()
  {
    // This view object serves as its own row set and iterator; the calls below are forwarded to
    // the default row set.
    return this;
  }

  public RowSetIterator getRowSetIterator()
  {
    return this;
  }

  public Row next()
  {
    return getDefaultRowSet().next();
  }
  
  public Row previous()
  {
    return getDefaultRowSet().previous();
  }
  
  public Row first()
  {
    return getDefaultRowSet().first();
  }
  
  public Row last()
  {
    return getDefaultRowSet().last();
  }

  public boolean doesRowFilterMatch(Row[] keyValues, Object[] rfValues)
  {
    return getDefaultRowSet().doesRowFilterMatch(keyValues, rfValues);
  }
  
  public Object[] refreshCollection(Row[] keyValues, boolean reset, boolean insert)
  {
    return getDefaultRowSet().refreshCollection(keyValues, reset, insert);
  }
  
  public void reset()
  {
    getDefaultRowSet().reset();  
  }



/**
 * The following RowSet and RowSetIterator methods delegate to the default row set:
 * hasNext(), hasPrevious(), isRangeAtBottom(), isRangeAtTop(),
 * getFetchedRowCount(), getRowCount(), getEstimatedRowCount(), 
 * getRowFilterValues(), setRowFilterValues(Object[] rfValues).
 * getCliIteratorState() returns null.
 * @see oracle.jbo.RowSet
 * @see oracle.jbo.RowSetIterator
 * @see oracle.jbo.ViewObject
 */
  public boolean hasNext()
  {
    return getDefaultRowSet().hasNext();
  }

  public boolean hasPrevious()
  {
    return getDefaultRowSet().hasPrevious();
  }

  public boolean isRangeAtBottom()
  {
    return getDefaultRowSet().isRangeAtBottom();
  }

  public boolean isRangeAtTop()
  {
    return getDefaultRowSet().isRangeAtTop();
  }

 
  public int getFetchedRowCount()
  {
    return getDefaultRowSet().getFetchedRowCount();
}
  
  public int getRowCount()
  {
    return getDefaultRowSet().getRowCount();
  }

  public long getEstimatedRowCount()
  {
    return getDefaultRowSet().getEstimatedRowCount();
  }

  public long getDetailEstimatedRowCount(Row[] masterRows)
  {
    return getDefaultRowSet().getDetailEstimatedRowCount(masterRows);
  }

  public Object[] getRowFilterValues()
  {
    // With no default row set this returns null without calling getDefaultRowSet.
    if (mViewRowSet == null)
      return null;
    
    return getDefaultRowSet().getRowFilterValues();
  }
  
  public void setRowFilterValues(Object[] rfValues)
  {
    // With no default row set the values are ignored.
    if (mViewRowSet != null)
      getDefaultRowSet().setRowFilterValues(rfValues);
  }
  
  
  public SvcMsgIteratorState getCliIteratorState() 
  {
    // Always null for a view object.
    return null;
  }
  
  public void prepareForBatchMode(SvcMsgIteratorState svcMsgIteratorState, boolean urm)
  {
    if (mViewRowSet != null)
      getDefaultRowSet().prepareForBatchMode(svcMsgIteratorState, urm);
  }

  
/**
 * The following RowSet and RowSetIterator methods delegate to the default row set:
 * setRangeSize(int rangeSize), getRangeSize(), getRangeStart(), 
 * setRangeStart(int rangeStart), scrollRange(int offset),  
 * scrollToRangePage(int rangePage), getEstimatedRangePageCount().
 * @see oracle.jbo.RowSet
 * @see oracle.jbo.RowSetIterator
 * @see oracle.jbo.ViewObject
 */
  public int setRangeSize(int rs) 
  {
    return getDefaultRowSet().setRangeSize(rs);
  }
  

  public int getRangeSize()
  {
    // With no default row set the range size is reported as 1 without calling getDefaultRowSet.
    if (mViewRowSet == null)
      return 1;
    
    return getDefaultRowSet().getRangeSize();
  }

  public int getRangeStart()
  {
    // With no default row set the range start is reported as -1.
    if (mViewRowSet == null)
      return -1;
    
    return getDefaultRowSet().getRangeStart();
  }
  
  public int setRangeStart(int rangeStart)
  {
    return getDefaultRowSet().setRangeStart(rangeStart);
  }
  
  public int scrollRange(int rowOffset)
  {
    return getDefaultRowSet().scrollRange(rowOffset);
  }
  
  public int scrollToRangePage(int rangePage)
  {
    return getDefaultRowSet().scrollToRangePage(rangePage);
  }
  
  public int getEstimatedRangePageCount()
  {
    return getDefaultRowSet().getEstimatedRangePageCount();
  }
  
  public int scrollRangeTo(Row r, int pos)
  {
    return getDefaultRowSet().scrollRangeTo(r, pos);
  }
  


  /**
   * The following RowSet and RowSetIterator methods delegate to the default row set:
   * getRow(Key key), getRowAtRangeIndex(int index), getRowFromHandle(Object handle), 
   * removeRowHandle(Object handle), getCurrentRow(), getCurrentRowIndex(), getCurrentRowSlot(),
   * isRowValidation(), setRowValidation(boolean doRowVal), setCurrentRow(Row row), 
   * setCurrentRowAtRangeIndex(int rangeIndex).
   * @see oracle.jbo.RowSet
   * @see oracle.jbo.RowSetIterator
   * @see oracle.jbo.ViewObject
   */
  public Row getRow(Key key)
  {
    return getDefaultRowSet().getRow(key);
  }

  public Row getRowAtRangeIndex(int index)
  {
    return getDefaultRowSet().getRowAtRangeIndex(index);
  }
  
  public Row getRowFromHandle(Object handle)
  {
    return getDefaultRowSet().getRowFromHandle(handle);
  }

  public void removeRowHandle(Object handle)
  {
    getDefaultRowSet().removeRowHandle(handle);  
  }

  public Row getCurrentRow()
  {
    return getDefaultRowSet().getCurrentRow();
  }

  public int getCurrentRowIndex()
  {
    return getDefaultRowSet().getCurrentRowIndex();
  }

  public int getCurrentRowSlot()
  {
    return getDefaultRowSet().getCurrentRowSlot();
  }

  public int getIterMode() 
  {
    return getDefaultRowSet().getIterMode();
  }
  
  public void setIterMode(int mode)
  {
    getDefaultRowSet().setIterMode(mode);
  }

  public boolean isRowValidation()
  {
    return getDefaultRowSet().isRowValidation();
  }

  
  public void setRowValidation(boolean doRowVal)
  {
    getDefaultRowSet().setRowValidation(doRowVal);
  }

  public boolean setCurrentRow(Row r)
  {
    return getDefaultRowSet().setCurrentRow(r);
  }
  
  public boolean setCurrentRowAtRangeIndex(int rangeIndex)
  {
    return getDefaultRowSet().setCurrentRowAtRangeIndex(rangeIndex);
  }


  
/**
 * The following RowSet and RowSetIterator methods delegate to the default row set:
 * createAndInitRow(AttributeList initialAttributeValues), createRow(), 
 * insertRow(Row row), insertRowAtRangeIndex(int index, Row row), removeCurrentRow(),
 * removeCurrentRowFromCollection(), removeCurrentRowAndRetain().
 * @see oracle.jbo.RowSet
 * @see oracle.jbo.RowSetIterator
 * @see oracle.jbo.ViewObject
 */

  public Row createAndInitRow(AttributeList initialAttributeValues)
  {
    return getDefaultRowSet().createAndInitRow(initialAttributeValues);
  }  
  
  public Row createRow()
  {
    return getDefaultRowSet().createRow();
  }
  
  
  public void insertRow(Row r)
  {
    getDefaultRowSet().insertRow(r);
  }

  public void insertRowAtRangeIndex(int index, Row r)
  {
    getDefaultRowSet().insertRowAtRangeIndex(index, r);  
  }
  
  public void removeCurrentRow()
  {
    getDefaultRowSet().removeCurrentRow();
  }
  
  public void removeCurrentRowFromCollection()
  {
    getDefaultRowSet().removeCurrentRowFromCollection();
  }
  
  public Row removeCurrentRowAndRetain()
  {
    return getDefaultRowSet().removeCurrentRowAndRetain();  
  }
  
  
  /**
   * The following RowSet and RowSetIterator methods delegate to the default row set:
   * getRangeIndexOf(Row r), enumerateRowsInRange(), getAllRowsInRange(),
   * getNextRangeSet(), getPreviousRangeSet().
   * @see oracle.jbo.RowSet
   * @see oracle.jbo.RowSetIterator
   * @see oracle.jbo.ViewObject
   */
  public int getRangeIndexOf(Row r)
  {
    return getDefaultRowSet().getRangeIndexOf(r);
  }


  public Enumeration enumerateRowsInRange()
  {
    return getDefaultRowSet().enumerateRowsInRange();
  }

  public Row[] getAllRowsInRange()
  {
    return getDefaultRowSet().getAllRowsInRange();
  }

  public Row[] getNextRangeSet()
  {
    return getDefaultRowSet().getNextRangeSet();
  }
  
  public Row[] getPreviousRangeSet()
  {
    return getDefaultRowSet().getPreviousRangeSet();
  }




  /**
   * The following RowSet methods delegate to the default row set:
   * setMasterRowSetIterator(RowSetIterator masterRowSetIterator), removeMasterRowSetIterator(RowSetIterator masterRowSetIterator),
   * getMasterRowSetIterators(), getDetailRowSets(), createDetailRowSet(String name, String whereClause).
   * @see oracle.jbo.RowSet
   * @see oracle.jbo.RowSetIterator
   * @see oracle.jbo.ViewObject
   */
  
  public ViewObject getViewObject()
  {
    return this;
  }

  
  public boolean setMasterRowSetIterator(RowSetIterator masterRowSetIterator)
  {
    return getDefaultRowSet().setMasterRowSetIterator(masterRowSetIterator);
  }

  public boolean removeMasterRowSetIterator(RowSetIterator masterRowSetIterator)
  {
    return getDefaultRowSet().removeMasterRowSetIterator(masterRowSetIterator);
  }

  public RowSetIterator[] getMasterRowSetIterators()
  {
    return getDefaultRowSet().getMasterRowSetIterators();
  }

  public RowSet[] getDetailRowSets()
  {
    // A view object without a definition throws; one with no default row set returns an empty
    // array.
    if (getDef() ==  null)
        throw new InvalidObjAccessException(111, getName()); 
    return (mViewRowSet != null) ? getDefaultRowSet().getDetailRowSets() : new RowSet[0];
  }
  
  public RowSet createDetailRowSet(String accessor, String whereClause)
  {
    return getDefaultRowSet().createDetailRowSet(accessor, whereClause);
  }



  /**
   * The following listener methods delegate to the default row set:
   * addListener(Object listener), removeListener(Object listener), 
   * addManagementListener(RowSetManagementListener listener).
   * @see oracle.jbo.RowSetIterator
   * @see oracle.jbo.ViewObject
   */
  public void addListener(Object listener)
  {
    // Listeners are added to the default row set's default iterator, while removeListener goes to
    // the row set and does nothing when there is no default row set.
    getDefaultRowSet().getDefaultRowSetIterator().addListener(listener);
  }

  public void removeListener(Object listener)
  {
    if (mViewRowSet != null)
      getDefaultRowSet().removeListener(listener);
  }

 
  public void addManagementListener(RowSetManagementListener listener)
  {
    getDefaultRowSet().getDefaultRowSetIterator().addManagementListener(listener);
  }




}
