package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;
import com.sun.java.util.collections.Iterator;

import oracle.jbo.ApplicationModule;
import oracle.jbo.AttributeDef;
import oracle.jbo.InvalidObjAccessException;
import oracle.jbo.ViewCriteria;
import oracle.jbo.ViewLink;
import oracle.jbo.ViewObject;
import oracle.jbo.common.JboNameUtil;
import oracle.jbo.common.ViewObjectDynAttr;
import oracle.jbo.common.WeakHashtable;
import oracle.jbo.common.WeakVector;
import oracle.jbo.common.ws.WSRowSetIteratorMarshaller;
import oracle.jbo.common.ws.WSRowSetMarshaller;

public class ViewObjectImpl extends ComponentObjectImpl implements ViewObject, EntityListener, TransactionListener, TransactionPostListener, WSRowSetMarshaller, WSRowSetIteratorMarshaller, ViewObjectDynAttr {
    public static final byte FETCH_AS_NEEDED = 0;
    public static final byte FETCH_ALL       = 1;
    public static final byte FETCH_DEFAULT   = 2;

    public static final int FULLSQL_MODE_NO_AUGMENTATION = 0;
    public static final int FULLSQL_MODE_AUGMENTATION    = 1;

    private byte mFetchMode   = FETCH_AS_NEEDED;
    short        mFetchSize   = 1;
    private int  mRowSetId;
    private long mSignature;

    private boolean     mIsNameGenerated;
    private boolean     mIsInternal;
    protected ViewDefImpl mViewDef;

    protected ArrayList mAssocRefs = new ArrayList(4);
    protected String    mOptimizerHint;
    protected String    mAssocFromClause;
    protected String    mAssocClause;
    protected String    mUserDefinedQuery;
    protected String    mOrderBy;
    protected String    mWhere;

    private boolean mNestedSelectForFullSql = true;
    private int     mViewLinkAccessorRetained = -1;

    protected ViewRowSetImpl        mViewRowSet;
    protected ViewAttributeDefImpl[] mAttrDefs;
    protected int                   mChgAttrIndUseCount;
    protected int[]                 mChangedAttrIndices;
    protected HashMap               mAttrDefsTab;
    protected ViewAttributeDefImpl[] mKeyAttrRefs;
    protected HashMap               mAttrDefsForExtendedVOs;
    protected boolean               mAutoPostChanges;

    boolean mKeyModified;
    boolean bPassivate    = true;
    int     mMaxFetchSize = -1;

    /**
     * mSrcAttributes and mSrcViewLinks are parallel lists: entry i of mSrcViewLinks is the view
     * link that contributed attribute i, or null when it came from an entity association. Any add
     * or remove must touch both at the same index.
     */
    private ArrayList mSrcAttributes;
    private ArrayList mSrcViewLinks;
    private ArrayList mDstAttributes;
    private int       mDynAttrCount;
    private int       mDynAttrOffset = -1;

    private WeakHashtable       mQCs = new WeakHashtable(4);
    private ViewCriteria        mCriteria;
    private ViewCriteriaAdapter mCriteriaAdapter;
    private boolean             mQueryChanged;
    private WeakVector          mRowSets     = new WeakVector(4);
    private WeakHashtable       mRowSetMap   = new WeakHashtable(4);
    private ArrayList           mUserRowSets = new ArrayList(4);

    private int       mRowHandleCtr = 1;
    private HashMap   mProxyClassNames    = new HashMap(3);
    private HashMap   mRowProxyClassNames = new HashMap(3);
    private ArrayList mFreedStmts = new ArrayList();
    private boolean   mPrepareRollback;
    private boolean   mListenToEntityEvents = true;
    private int       mEventPropagation;
    private HashMap   mDirtyQCs = new HashMap(4);
    private int       mBindingStyle = -1;
    private int       mFullSqlMode = FULLSQL_MODE_NO_AUGMENTATION;
    private int       mInitSQLStmtBufLen = -1;

    private ViewLinkAccessorInfo mViewLinkAccessorInfo;
    private int[]                mFKeyMap;
    private ViewRowSetImpl       mByKeyFinderRS;
    private boolean              mManageRowsByKey;
    private boolean              mAllWhereFragments = true;
    private boolean              mDefaultAssocConsistent = true;
    private int                  mNonEquiJoinVLCount;

    final static     int ATTR_TAB_CREATE_THRESHOLD = 15;

    private int[] mDiscrColLoadIndices;         // indices for discriminator attributes

    private boolean mIsForScan;

    private AttributeDef[] mScanRowFilterAttributeDefs;

    private HashMap mSubclassDefs;

    boolean mCreatingEntities;

    // XML tags
    protected static final String QC_TAG             = "QC";
    protected static final String NEW_ROW_TRACKER    = "NR";
    protected static final String NEW_ROW_INDEX      = "Idx";
    protected static final String TRANSIENT_DATA_ROWTAG = "Tr";
    protected static final String DATA_ROWKEYTAG     = "Ke";
    protected static final String NEW_ROW_HANDLE     = "Hdl";


    public static boolean mUsePersColl    = true;
    public static int     mDefaultMaxRowsPerNode    = 70;
    public static int     mDefaultMaxActiveNodes    = 30;
    public static final int MIN_ROWS_PER_NODE              = 5;
    public static final int MIN_ACTIVE_NODES               = 2;

    static int EVENT_PROPAGATION_UPDATE = 1;
    static int EVENT_PROPAGATION_REMOVE = 2;

    ArrayList mTransActivatedNewRows;

    // Names of XML nodes/attrs
    public static final String XML_ELEM_PASSIVATE_TRANSIENT = "PASSIVATE_TRANSIENT_VALUE";

    
    public ViewObjectImpl() {
        this(null, null);
    }

    public ViewObjectImpl(String name, ViewDefImpl viewDef) {
        mSignature = System.currentTimeMillis();
        if (name != null)
            setName(name);
    }


    /**
     * Error 111 is thrown when no application module owns this object, so callers cannot lock on
     * null.
     */
    public final Object getSyncLock() {
        ApplicationModule rm = getApplicationModule();
        if (rm == null)
            throw new InvalidObjAccessException(111, getName());
        return rm.getSyncLock();
    }

    public final boolean isNameGenerated() { return mIsNameGenerated; }
    final void setNameGenerated(boolean generated) { mIsNameGenerated = generated; }

    public final boolean isInternal() { return mIsInternal; }
    final void setInternal(boolean internal) { mIsInternal = internal; }

    /**
     * A value set on this object wins. A null value falls through to the definition, so a
     * definition property cannot be hidden by storing null.
     */
    public Object getProperty(String key) {
        Object val = null;
        if (mProperties != null)
            val = mProperties.get(key);                           //look for overriding property
        if (val == null)
            val = getViewDef().getProperty(key);
        return val;
    }

    /**
     * The definition's map is cloned before merging so overriding values never change the
     * definition's own map. Example: definition {A=1, B=2} and object {B=3} give {A=1, B=3}. If
     * either map is null, the other is returned as is.
     */
    public HashMap getPropertiesMap() {
        HashMap moProps =super.getPropertiesMap();
        HashMap defProps =  getViewDef().getPropertiesMap();
        if (defProps != null) {
            defProps = (HashMap)defProps.clone();    // copy before merging with overriding props
        }

        if (moProps == null) return defProps;
        if (defProps == null) return moProps;

        Iterator it = moProps.keySet().iterator();

        //look for overriding property
        while (it.hasNext()) {
           Object attrName = it.next();
           defProps.put(attrName, moProps.get(attrName));
        }
        return defProps;

    }

    /**
     * Returns null when the parent is anything other than an ApplicationModuleImpl.
     */
    public final ApplicationModule getApplicationModule() {
        oracle.jbo.common.NamedObjectImpl o = getParent();
        if (o instanceof ApplicationModuleImpl)
            return (ApplicationModuleImpl)o;
        return null;
    }

    /**
     * Without a definition, the last part of the ViewDefImpl class name stands in as the
     * definition name.
     */
    public String getDefName() {
        ViewDefImpl viewDef = (ViewDefImpl)getDef();

        if (viewDef == null)  {
            return JboNameUtil.getLastPartOfName(ViewDefImpl.class.getName());
        }
        else
            return viewDef.getName();
    }

    /**
     * Without a definition, the full ViewDefImpl class name is returned.
     */
    public String getDefFullName() {
        ViewDefImpl viewDef = (ViewDefImpl)getDef();
        if (viewDef == null) {
            return ViewDefImpl.class.getName();
        }
        else {
            return viewDef.getFullName();
        }
    }

	/**
		 * Returns the view definition for this view object.
	 */
    protected ViewDefImpl getViewDef() {
        return mViewDef;
    }

    DefObject getDef() {
        return getViewDef();
    }

    /**
     * Replacing the definition closes every row set and drops per-definition caches. resetState
     * runs before mViewDef takes the new value, because it tests mViewDef to decide whether to
     * unregister the transaction and entity listeners. Setting the same definition again returns
     * early and keeps all state.
     */
    void setDef(DefObject o) {
        if (mViewDef == o) return;
        super.setDef(o);
        if (mViewDef != o)
            resetState();
        if (o == null) {
            mAssocRefs.clear();
            mAttrDefs               = null;
            mChangedAttrIndices     = null;
            mAttrDefsTab            = null;              // clear attribute table
            mSrcAttributes          = null;
            mSrcViewLinks           = null;
            mDstAttributes          = null;
            mQCs                    = null;
            mCriteria               = null;
        }
        mViewDef = (ViewDefImpl)o;
        if (o != null)
            initFromDef();
        else
            resetDefaultAssocConsistent();
    }
    
    /**
     * Fetch, hint, key and passivation settings are reloaded from the definition. Any where
     * clause, order-by or criteria set on the object is discarded, and the query is marked changed
     * only if one of them was actually set.
     */
    void initFromDef() {
        mFetchMode       = mViewDef.getFetchMode();
        mFetchSize       = mViewDef.getFetchSize();
        mMaxFetchSize    = mViewDef.getMaxFetchSize();
        mOptimizerHint   = mViewDef.getQueryHint();
        mManageRowsByKey = mViewDef.isManageRowsByKey();
        bPassivate       = mViewDef.isPassivationEnabled();
        boolean hasUpdatedQueries = false;
        if (mWhere != null) {
            mWhere            = null;
            hasUpdatedQueries = true;
        }
        if (mOrderBy != null) {
            mOrderBy          = null;
            hasUpdatedQueries = true;
        }
        if (mCriteria != null) {
            mCriteria         = null;
            hasUpdatedQueries = true;
        }
        mCriteriaAdapter = null;
        if (hasUpdatedQueries)
            setQueryAsChanged(true);

        resetDefaultAssocConsistent();
    }

    void resetState() {
        if (mRowSets.size() > 0) {
            for (int ai = 0; ai < mRowSets.size(); ai++) {
                ViewRowSetImpl rs = (ViewRowSetImpl)mRowSets.elementAt(ai);
                if (rs != null)
                    rs.close();
            }
            // The default row set is unmarked before being dropped, so getDefaultRowSet builds a
            // fresh one on next use.
            if (mViewRowSet != null){
              mViewRowSet.setDefaultRS(false);
              mViewRowSet = null;
            }
            mDirtyQCs.clear();
            mRowSets.removeAllElements();
            mRowSetMap.clear();
            mUserRowSets.clear();
            // also reset the QueryCollection cache
            clearQueryCollectionCache();
            closeStatements();
        }
        // unregister for transactional events
        if ((mViewDef != null) && (mRowSets.size() == 0)) {
            DBTransaction tx = getDBTransaction();
            if ((tx != null) && !(tx instanceof NullDBTransactionImpl)) {
                tx.removeTransactionListener(this);
                tx.removeTransactionPostListener(this);
                removeEntityListeners();
            }
        }
        mCriteriaAdapter = null;
    }

    public ViewAttributeDefImpl[] getViewAttributeDefImpls() {
        initViewAttributeDefImpls();
        return mAttrDefs;
    }

    /**
     * Returns a new array in the order the links were added.
     */
    public ViewLink[] getViewLinks() {
        return (ViewLink[])mAssocRefs.toArray(new ViewLink[mAssocRefs.size()]);
    }

    public String[] getViewLinkNames() {
        ViewLink[] links = getViewLinks();
        String[] names   = new String[links.length];
        for  (int i = 0; i < links.length; i++)
            names[i] = links[i].getName();
        return names;
    }

    // add the attributes that participate in entity assoc
    void  addEntityAssocAttrs(AssociationDefImpl entityAssocDef, boolean fromRole) {
        ViewAttributeDefImpl[]  attrDefs = getViewAttributeDefImpls();
        AttributeDefImpl[]       srcAttrDefs = null;

        srcAttrDefs =
            fromRole ? entityAssocDef.getOtherAttributeDefImpls()
                     : entityAssocDef.getAttributeDefImpls();
        // Attributes match by identity of the underlying entity attribute, not by name. fromRole
        // swaps which side of the association counts as source and which as destination. Repeated
        // calls add the matches again.
        if (srcAttrDefs != null)
            for (int i = 0; i < srcAttrDefs.length; i++)
                for (int j = 0; j < attrDefs.length; j++)
                    if (attrDefs[j].getAttributeDefImpl() == srcAttrDefs[i]) {
                        if (mSrcAttributes == null) {
                            mSrcAttributes = new ArrayList(3);
                            mSrcViewLinks  = new ArrayList(3);
                        }
                        mSrcAttributes.add(attrDefs[j]);
                        // A null link keeps mSrcViewLinks the same length as mSrcAttributes for
                        // attributes that came from an entity association.
                        mSrcViewLinks.add(null);
                    }
        srcAttrDefs =
            fromRole ? entityAssocDef.getAttributeDefImpls()
                     : entityAssocDef.getOtherAttributeDefImpls();

        if (srcAttrDefs != null) {
            for (int i = 0; i < srcAttrDefs.length; i++)
                for (int j = 0; j < attrDefs.length; j++)
                    if (attrDefs[j].getAttributeDefImpl() == srcAttrDefs[i]) {
                        if (mDstAttributes == null)
                            mDstAttributes = new ArrayList(3);
                        mDstAttributes.add(attrDefs[j]);
                    }
        }
    }

    void  addViewLinkAttrs(ViewLinkImpl link, ViewLinkDefImpl viewLinkDef, boolean fromRole) {
        AttributeDefImpl[] srcAttrDefs = fromRole ? viewLinkDef.getOtherAttributeDefImpls()
                                                   : viewLinkDef.getAttributeDefImpls();
        if (srcAttrDefs != null)
            for (int i = 0; i < srcAttrDefs.length; i++) {
                if (mSrcAttributes == null) {
                    mSrcAttributes = new ArrayList(3);
                    mSrcViewLinks  = new ArrayList(3);
                }
                mSrcAttributes.add(srcAttrDefs[i]);
                mSrcViewLinks.add(link);
            }
        srcAttrDefs = fromRole ? viewLinkDef.getAttributeDefImpls()
                               : viewLinkDef.getOtherAttributeDefImpls();
        if (srcAttrDefs != null)
            for (int i = 0; i < srcAttrDefs.length; i++) {
                if (mDstAttributes == null) {
                    mDstAttributes = new ArrayList(3);
                }
                mDstAttributes.add(srcAttrDefs[i]);
            }
    }

    /**
     * A link already in mAssocRefs is ignored. Only when this object is the link's destination are
     * its attributes recorded, the query marked changed, the cached association clause cleared and
     * the default row set tied to the source's default iterator.
     */
    protected void addViewLink(ViewLinkImpl viewLink, boolean isMasterSide) {
        if (!mAssocRefs.contains(viewLink))  {
            mAssocRefs.add(viewLink);
            if (viewLink.getDestination() == this) {
                ViewObjectImpl srcVO = (ViewObjectImpl)viewLink.getSource();
                addViewLinkAttrs(viewLink, viewLink.getViewLinkDef(), isMasterSide);
                // signal change in query.
                setQueryChanged(true);
                mAssocClause = null;

                if ((srcVO != null) && (mViewRowSet != null))
                    mViewRowSet.setMasterRSI(srcVO.getDefaultRowSet().getDefaultRowSetIterator(), false);
                boolean linkEquiJoin = viewLink.getViewLinkDef().isEquiJoin();
                if (!linkEquiJoin)
                    mNonEquiJoinVLCount++;
                // Default association consistency survives only while every link added is an
                // equi-join. One non-equi-join link turns it off until resetDefaultAssocConsistent
                // runs.
                setDefaultAssocConsistent(mDefaultAssocConsistent && linkEquiJoin);
            }
        }
    }

    /**
     * Attribute bookkeeping and master iterators are undone only when this object is the
     * destination and the call comes from the master side. The source accessor attribute is
     * removed only if this object owns it.
     */
    void removeViewLink(ViewLinkImpl viewLink, boolean isMasterSide) {
        if (viewLink.getDestination() == this && isMasterSide) {
            AttributeDefImpl[] srcAttrDefs = viewLink.getViewLinkDef().getAttributeDefImpls();
            int index;
            if (srcAttrDefs != null) {
                for (int i = 0; i < srcAttrDefs.length; i++) {
                    if (mSrcAttributes != null) {
                        if (mSrcAttributes.contains(srcAttrDefs[i])) {
                            index = mSrcAttributes.indexOf(srcAttrDefs[i]);
                            if (index >= 0) {
                                // Both parallel lists lose the same index, so later entries stay
                                // paired with their links.
                                mSrcAttributes.remove(index);
                                mSrcViewLinks.remove(index);
                            }
                        }
                    }
                }
            }
            srcAttrDefs =
                    viewLink.getViewLinkDef().getOtherAttributeDefImpls();
            if (srcAttrDefs != null) {
                for (int i = 0; i < srcAttrDefs.length; i++) {
                    if (mDstAttributes != null) {
                        if (mDstAttributes.contains(srcAttrDefs[i])) {
                            mDstAttributes.remove(srcAttrDefs[i]);
                        }
                    }
                }
            }
            setQueryChanged(true);
            mAssocClause = null;

            // update masterRSIs in all rowsets
            for (int i = 0; i < mRowSets.size(); i++) {
                ViewRowSetImpl rs = (ViewRowSetImpl)mRowSets.elementAt(i);
                if (rs != null)
                    rs.removeUnusedMasterRowSetIterators(viewLink);
            }
        }
        if (isMasterSide) {
            ViewAttributeDefImpl va = (ViewAttributeDefImpl)viewLink.getSourceAccessor();
            if ((va != null) && (va.getParent() == this))
                removeAttrDef(va);
        }
        if (mAssocRefs != null) {
            mAssocRefs.remove(viewLink);
            // Mirrors the increment in addViewLink so mNonEquiJoinVLCount counts the non-equi-join
            // links still attached.
            if (!viewLink.getViewLinkDef().isEquiJoin())
                mNonEquiJoinVLCount--;
            resetDefaultAssocConsistent();
        }
    }

    /**
     * Dynamic attributes make the object writable even when the definition is read-only.
     */
    public boolean isReadOnly() {
        return mViewDef.isReadOnly() && (getDynamicAttributeCount() == 0);
    }

    public QueryCollection getQueryCollection() {
        return getDefaultRowSet().getQueryCollection();
    }

    public boolean hasDefaultRowSet() {
        return mViewRowSet != null;
    }

    /**
     * Created on first use while holding the application module's lock. getSyncLock throws when
     * this object's parent is not an ApplicationModuleImpl.
     */
    public ViewRowSetImpl getDefaultRowSet() {
        if (mViewRowSet == null)
            synchronized (getSyncLock()) {
                if (mViewRowSet == null)
                    mViewRowSet = createViewRowSet(getName(), true);
        }
        return mViewRowSet;
    }

    //-----------------------------------------------------------------------
    // Query info
    //-----------------------------------------------------------------------

    public String getWhereClause()               { return mWhere; }

    /**
     * Fragments are joined with a single space and no connector, so the caller supplies any AND or
     * OR. Example: "A = 1" then "AND B = 2" gives "A = 1 AND B = 2". A null or blank fragment is
     * ignored.
     */
    public void addWhereClause(String where) {
        String newWhere = JboNameUtil.fastTrim(where);
        if ((newWhere == null) || (newWhere.length() == 0)) return;

        if (mWhere != null)
            setWhereClause(mWhere + " " + newWhere);
        else
            setWhereClause(newWhere);
    }

    /**
     * Clearing an already empty clause, or setting the same trimmed text, does nothing and does
     * not mark the query changed. A non-empty clause turns off default association consistency,
     * while clearing recomputes it.
     */
    public void setWhereClause(String where) {

        String s = JboNameUtil.fastTrim(where);

        if (((mWhere == null) || (mWhere.length() == 0)) &&
            ((s == null) || (s.length() == 0))) return;
        if (s != null && s.equals(mWhere)) return;

        mWhere = s;
        if ((s != null) && (s.length() != 0))
            setDefaultAssocConsistent(false);
        else
            resetDefaultAssocConsistent();

        // Without augmentation, any change drops the user-defined query. In augmentation mode it
        // is kept and only the clause changes.
        if (mFullSqlMode == FULLSQL_MODE_NO_AUGMENTATION)
            mUserDefinedQuery = null;
        setQueryAsChanged(true);
    }

    private RowQualifier mRowQualifier;

    public RowQualifier getRowQualifier()                   { return mRowQualifier; }

    public void setRowQualifier(RowQualifier rc) {
        mRowQualifier = rc;
    }

    // a row qualifies when no qualifier is set or the qualifier accepts it
    protected boolean rowQualifies(ViewRowImpl detailRow) {
        RowQualifier rc = getRowQualifier();
        if (rc == null)
            return true;
        else
            return rc.rowQualifies(detailRow);
    }


    public String getOrderByClause()               { return mOrderBy; }

    /**
     * Fragments are joined with ", ". Example: "ENAME" then "SAL DESC" gives "ENAME, SAL DESC".
     */
    public void addOrderByClause(String orderBy) {
        String newOrderBy = JboNameUtil.fastTrim(orderBy);
        if ((newOrderBy == null) || (newOrderBy.length() == 0)) return;
        if (mOrderBy != null)
           setOrderByClause(mOrderBy + ", " + newOrderBy);
        else
        setOrderByClause(newOrderBy);
    }

    public void setOrderByClause(String orderBy) {
        String order = JboNameUtil.fastTrim(orderBy);
        if (((mOrderBy == null) || (mOrderBy.length() == 0)) &&
            ((order == null) || (order.length() == 0))) return;
        // An empty trimmed order-by is stored as null, unlike setWhereClause, which stores the
        // trimmed text as given.
        if ((order != null) && (order.length() == 0)) order = null;
        if ((order != null) && order.equals(mOrderBy)) return;
        mOrderBy = order;
        if (mFullSqlMode == FULLSQL_MODE_NO_AUGMENTATION)
            mUserDefinedQuery = null;
        setQueryAsChanged(true);
    }

    public Object[] getWhereClauseParams() {
        return getDefaultRowSet().getWhereClauseParams();
    }

    public boolean isExecuted() {
        return getDefaultRowSet().isExecuted();
    }

    public void setWhereClauseParams(Object[] values) {
        getDefaultRowSet().setWhereClauseParams(values);
    }

    public void setWhereClauseParam(int index, Object value) {
        getDefaultRowSet().setWhereClauseParam(index, value);
    }

    /* getFullAttributeDefImplName
     * Returns the full attribute name that the view definition gives for the
     * view attribute, or null when there is no view definition.
     */
    String getFullAttributeDefImplName(int attrIndex) {
        return (getViewDef() == null)?null:getViewDef().getFullAttributeDefImplName(attrIndex);
    }
    String getFullAttributeDefImplName(ViewAttributeDefImpl attr) {
        return (getViewDef() == null)?null:getViewDef().getFullAttributeDefImplName(attr);
    }

    public DBTransaction getDBTransaction() {
        return getRootApplicationModule().getDBTransaction();
    }

    DBTransactionImpl getDBTransactionImpl() {
        return getRootApplicationModule().getDBTransactionImpl();
    }

    SQLBuilder getSQLBuilder() {
        return getDBTransactionImpl().getSQLBuilder();
    }

    // -------------------------------------------------------------------
    // implementation specific helper methods
    // -------------------------------------------------------------------
    public int getFullSqlMode() {
        return mFullSqlMode;
    }

    /**
     * Marks the query changed even when the mode is unchanged.
     */
    public void setFullSqlMode(int mode) {
        mFullSqlMode = mode;
        setQueryAsChanged(true);
    }

    /**
     * A user-defined query counts as full SQL only in augmentation mode. Otherwise the definition
     * decides.
     */
    boolean isFullSql() {
        if (mUserDefinedQuery != null && mFullSqlMode == FULLSQL_MODE_AUGMENTATION) return true;
        return mViewDef.isFullSql();
    }

    StmtWithBindVars getQueryStmt(int queryType) {

        // The user-defined query replaces the definition's statement only in augmentation mode,
        // and a new statement object is built on each call.
        if (mUserDefinedQuery != null && mFullSqlMode == FULLSQL_MODE_AUGMENTATION)
            return new StmtWithBindVars(mUserDefinedQuery, queryType);
        return mViewDef.getQueryStmt(queryType);
    }

    public String getUserDefinedQuery() {
        if (mUserDefinedQuery != null)
            return mUserDefinedQuery;
        else
            return null;
    }

    public void setNestedSelectForFullSql(boolean useNestedSelect) {
        mNestedSelectForFullSql = useNestedSelect;
    }

}
