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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import oracle.jbo.AttributeList;
import oracle.jbo.CSMessageBundle;
import oracle.jbo.DMLException;
import oracle.jbo.InvalidOperException;
import oracle.jbo.Row;
import oracle.jbo.SQLStmtException;
import oracle.jbo.ViewCriteriaRow;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.EventGroup;
import oracle.jbo.common.InstrumentedEvent;
import oracle.jbo.InvalidDefNameException;
import oracle.jbo.JboException;
import oracle.jbo.NameClashException;
import oracle.jbo.NoDefException;
import oracle.jbo.ValidationException;
import java.util.Enumeration;
import java.util.Hashtable;
import oracle.jbo.Key;
import oracle.jbo.RowSet;
import oracle.jbo.RowSetIterator;
import oracle.jbo.RowSetManagementListener;
import oracle.jbo.common.JBOClass;
import oracle.jbo.common.PropertyMetadata;
import oracle.jbo.common.SvcMsgIteratorState;
import java.sql.Statement;
import oracle.jbo.InvalidObjNameException;
import oracle.jbo.common.RowSetIteratorHelper;
import java.io.PrintWriter;
import java.io.Writer;
import oracle.jbo.DeadEntityAccessException;
import oracle.jbo.RowIterator;
import java.io.StringWriter;
import oracle.jbo.InvalidParamException;
import oracle.jbo.ReadXMLException;
import oracle.jbo.common.JboXMLUtil;
import oracle.jbo.domain.NullValue;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XSLStylesheet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;
import oracle.jbo.RowReadXMLException;
import oracle.jbo.TooManyObjectsException;
import oracle.xml.parser.v2.XMLElement;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import oracle.jbo.domain.DomainAttributeDef;
import oracle.jbo.StructureDef;
import oracle.jbo.common.ViewObjectSubclassDef;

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
public class ViewObjectImpl extends ComponentObjectImpl implements ViewObject, EntityListener, TransactionListener, TransactionPostListener, WSRowSetMarshaller, WSRowSetIteratorMarshaller, ViewObjectDynAttr {
    public static final byte FETCH_AS_NEEDED = 0;
    public static final byte FETCH_ALL       = 1;
    public static final byte FETCH_DEFAULT   = 2;

    public static final int FULLSQL_MODE_NO_AUGMENTATION = 0;
    public static final int FULLSQL_MODE_AUGMENTATION    = 1;

  // fetchMode tells at what point should iterator queries be executed.
    // fetch mode and fetch size
    private byte mFetchMode   = FETCH_AS_NEEDED;
  // client fetch size
  short mFetchSize=1; 
  /**
   * Only ever incremented, so generated names are never reused within this view object.
   */
  private int           mRowSetId; // next RowSetId
    // for dynamic attrs
    private long mSignature;

    private boolean     mIsNameGenerated;
    private boolean     mIsInternal;
    protected ViewDefImpl mViewDef;

    // references to associations
    protected ArrayList mAssocRefs = new ArrayList(4); // List<ViewLinkImpl>
    // Optimizer hint as defined by the OPTIMIZER Poperty
    protected String    mOptimizerHint;
    // The appended from clause defined with respect by associations
    protected String mAssocFromClause;
  // Pre-computed fields
  protected String mAssocClause;
    // A user defined query
  // user defined query, when passed 
  protected String mUserDefinedQuery;    
    protected String    mOrderBy;
    protected String    mWhere;

    // If true, full statement subselect is re-worked with
    // nest-select to provide ROWNUM compatibility. This
    // caters for queries such as "UNION" queries and such...
    private boolean mNestedSelectForFullSql = true;
    /**
     * used only for view accessor attributes
     */
    private int mViewLinkAccessorRetained = -1; // -1 == unset, 0 == false, 1 == true

  // the default row set of this ViewObject
  // The default RowSetImpl for this ViewObjectImpl
  protected ViewRowSetImpl mViewRowSet;
  // This set of AttributesDefImpls should resemble the attributes in a SELECTION_LIST
  protected ViewAttributeDefImpl[] mAttrDefs;
    protected int                   mChgAttrIndUseCount;
  /**
   * One slot per attribute in mAttrDefs.
   */
  protected int[] mChangedAttrIndices;
  /**
   * Null unless the view def has more than 15 attributes.
   */
  protected HashMap mAttrDefsTab;
    // Key attributes of this view object
    protected ViewAttributeDefImpl[] mKeyAttrRefs;  
    protected HashMap               mAttrDefsForExtendedVOs;
    protected boolean               mAutoPostChanges;

  boolean mKeyModified; // set when the keyAttrDef definition changes
  /**
   * Whether or not the state of this view object is passivated.
   */
  boolean bPassivate = true;
  /**
   * A value of 0 stops setQueryChanged and setQueryAsChanged from clearing the changed flag.
   */
  int                 mMaxFetchSize = -1;

    /**
     * mSrcAttributes and mSrcViewLinks are parallel lists: entry i of mSrcViewLinks is the view
     * link that contributed attribute i, or null when it came from an entity association. Any add
     * or remove must touch both at the same index.
     */
    private ArrayList mSrcAttributes;
    private ArrayList mSrcViewLinks;
    private ArrayList mDstAttributes;
  /**
   * Number of dynamically added view link accessor attributes.
   */
  private int mDynAttrCount;
    private int       mDynAttrOffset = -1;

    /**
     * List of QueryCollections associated with this ViewObject
     */
  /**
   * The weak collections can yield null entries, which is why every loop over mRowSets checks for
   * null.
   */
  private WeakHashtable mQCs            = new WeakHashtable(4); // QueryCollection objects
  //the criteria which is currently applied to this ViewObject. 
  private ViewCriteria mCriteria;
    private ViewCriteriaAdapter mCriteriaAdapter;
    private boolean             mQueryChanged;
  //rowsets associated with this ViewObject
  /**
   * Row sets are held weakly, so entries can come back null.
   */
    /**
     * Weak vector of ViewRowSet's associated with this ViewObject
     */    
    private WeakVector            mRowSets = new WeakVector(4);
    private WeakHashtable       mRowSetMap   = new WeakHashtable(4);
    private ArrayList           mUserRowSets = new ArrayList(4);

    private int       mRowHandleCtr = 1;
    private HashMap   mProxyClassNames    = new HashMap(3);
    private HashMap   mRowProxyClassNames = new HashMap(3);
  // Pool of prepared statements that were freed for reuse
    /*
     * LIST of prepared statements the view obj created that are not in use anymore.
     * The view obj is still alive, but it has closed the statements for these rsets.
     */
    private ArrayList             mFreedStmts = new ArrayList();
    /*
     * Flag set when we begin prepare rollback
     */
    private boolean               mPrepareRollback;
    private boolean   mListenToEntityEvents = true;
    private int       mEventPropagation;
  // collections marked as dirty, keyed by their RowFilter
  private HashMap mDirtyQCs=new HashMap(4);
  // Binding style of this view instance; -1 means the ViewDef's binding style is used
  private int mBindingStyle = -1;
    // Full SQL mode, 0 means off
  // Full SQL mode; while it is 0, applying a view criteria drops the user defined query
    private int       mFullSqlMode = FULLSQL_MODE_NO_AUGMENTATION;
  /**
   * Set back to -1 whenever the query is marked changed.
   */
    // Initial estimate on SQL_STMT BUFFER len to avoid reallocation during
    // stringBuffer.append() operations while constructing the full sql
    // statement
    private int mInitSQLStmtBufLen = -1;

  // View link accessor information of this VO, if any
    // Holds implicit view link defintion ------------------------------
    private ViewLinkAccessorInfo mViewLinkAccessorInfo;
    private int[]                mFKeyMap;
  /**
   * Gets the same key attribute array as this view object whenever the key is set.
   */
  private ViewRowSetImpl mByKeyFinderRS;
    // manage rows by Key
    private boolean mManageRowsByKey;
    // -----------------------------------------------------------------
    private boolean mAllWhereFragments = true; // include view-def, view criteria and association where fragments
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

    private RowQualifier mRowQualifier;

  static Class class$oracle$jbo$CSMessageBundle;

    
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

    /**
     * For attributes of kind 2 or 6, a passivatable transient result attribute of type
     * RetainAccessorDomain is added if none exists yet. The lookup keeps repeat calls from adding
     * it twice.
     */
    void processViewLinkAccessors()
    {
        ViewAttributeDefImpl[] viewAttributeDefs = getViewAttributeDefImpls();
        for (int index = 0; index < viewAttributeDefs.length; index++)
        {
            ViewAttributeDefImpl lViewAttributeDefImpl = viewAttributeDefs[index];
            byte vlAcNature = lViewAttributeDefImpl.getAttributeKind();
            if (vlAcNature == 2 || vlAcNature == 6)
            {
                String resultAttrName = vlAccResultAttrName(lViewAttributeDefImpl);
                ViewAttributeDefImpl viewLinkAttrDef = (ViewAttributeDefImpl)lookupAttributeDef(resultAttrName);
                if (viewLinkAttrDef == null)
                {
                    viewLinkAttrDef = (ViewAttributeDefImpl)addDynamicAttribute(resultAttrName);
                    viewLinkAttrDef.mJavaType = RetainAccessorDomain.class;
                    setPassivatableTransientAttribute(viewLinkAttrDef, true);
                }
            }
        }
    }

    /**
     * Three-state flag: -1 defers to the view definition, 1 means retained, 0 means not retained.
     */
    public boolean isViewLinkAccessorRetained()
    {
        return (mViewLinkAccessorRetained == -1) ? getViewDef().isViewLinkAccessorRetained() :
               (mViewLinkAccessorRetained == 1);
    }

    public void setViewLinkAccessorRetained(boolean pRetain)
    {
        mViewLinkAccessorRetained = pRetain ? 1 : 0;
        if (pRetain)
            processViewLinkAccessors();
    }


    public String getQuery()
    {
        // The default row set's where-clause parameter count sets where bind numbering starts.
        return buildQuery(getDefaultRowSet().getWhereClauseParams().length, false);
    }

    /**
     * @return number of bytes to use as initial SQL Statement buffer length
     */
    private int computeInitSQLStmtBufLen(int noBindVars, String selectClause, String fromClause, StmtWithBindVars qry)
    {
        ViewDefImpl viewDef = getViewDef();
        int len = (qry != null) ? qry.mStmt.length() : selectClause.length() + fromClause.length();
        len += 40; // add slop
        if (mOptimizerHint != null)
            len += mOptimizerHint.length();
        //whereClause
        StmtWithBindVars whereProperty = viewDef.getWhereClause(noBindVars);
        String whereClauseStr;
        int whereClauseLen;
        if ((whereClauseStr = whereProperty.mStmt) != null && (whereClauseLen = whereClauseStr.length()) > 0)
        {
            len += 10 + whereClauseLen;
        }
        whereClauseStr = getWhereClause();
        // This is the where clause that the user may have changed for the VO by hand.
        if (whereClauseStr != null && (whereClauseLen = whereClauseStr.length()) > 0)
        {
            len += 10 + whereClauseLen;
        }

        //viewcriteria
        if (mCriteria != null && addViewCriteriaToWhereClause())
        {
            for (int i = 0; i < mCriteria.size(); i++)
            {
                ViewCriteriaRow vcr = (ViewCriteriaRow)mCriteria.elementAt(i);
                if (vcr != null)
                {
                    int attrCount = vcr.getAttributeCount();
                    for (int j = 0; j < attrCount; j++)
                    {
                        if (vcr.getAttribute(j) != null)
                            len += 60;
                    }
                }
            }
        }

        //associations per view link
        if (mAssocRefs != null)
            len += mAssocRefs.size() * 60;


        // attributes of the implicit view link's destination end
        if (!MetaObjectManager.getSingleton().is903Compatible() && mViewLinkAccessorInfo != null && !mIsForScan)
        {
            AssociationEnd ae;
            if (mViewLinkAccessorInfo.mViewLinkDef != null)
                ae = mViewLinkAccessorInfo.mViewLinkDef.getDestinationEnd();
            else
                ae = mViewLinkAccessorInfo.mAccessorDef.getOtherAssociationEnd();

            AttributeDefImpl[] aAttributeDefs;
            if (ae != null && (aAttributeDefs = ae.getAttributeDefImpls()) != null)
                len += aAttributeDefs.length * 60;
        }

        // orderByClause...
        String orderByClauseStr = getOrderByClause(); // user OrderByClause();
        int orderByClauseLen;
        // Only one ORDER BY source is counted: the one set on this object wins over the view
        // definition's.
        if (orderByClauseStr != null && (orderByClauseLen = orderByClauseStr.length()) > 0)
        {
            len += 10 + orderByClauseLen;
        } else
        {
            orderByClauseStr = viewDef.getOrderByClause();
            if (orderByClauseStr != null && (orderByClauseLen = orderByClauseStr.length()) > 0)
            {
                len += 10 + orderByClauseLen;
            }
        }
        return len;
    }

    /**
     * @param noBindVars - the number of bind vars (if applicable)
     * @param forCount   - do we build the query for a count(*) select or not
     */
    protected String buildQuery(int noBindVars, boolean forCount)
    {
        StringBuffer str;
        // IF we have a user defined query then use that instead, unless
        // the full SQL mode is on.
        if ((mUserDefinedQuery != null) && (mFullSqlMode == 0))
        {
            if (Diagnostic.isOn())
                Diagnostic.println(new StringBuffer("ViewObject: ").append(mObjName).append(" UserDefined Query: ").append(mUserDefinedQuery).toString());

            return mUserDefinedQuery;
        }
        ViewDefImpl viewDef = getViewDef();

        String selectClause = viewDef.getSelectClause();
        String fromClause = buildFromClause();
        boolean isFullQuery = false;
        StmtWithBindVars fullQuery = null;
        // The full statement is used when full SQL mode is on, or when the definition lacks a
        // select or from clause. If that statement is empty too, null is returned.
        if (isFullSql() ||
            (selectClause == null || selectClause.length() == 0 || fromClause == null || fromClause.length() == 0))
        {
            fullQuery = getQueryStmt(noBindVars);
            isFullQuery = true;
            if (fullQuery.mStmt == null || fullQuery.mStmt.length() == 0)
                return null;
        }

        // 1. Estimate strbuffer size...
        boolean stmtBufLenWasComputed = false;
        int estimatedStmtBufLen = mInitSQLStmtBufLen;
        if (estimatedStmtBufLen <= 0)
        {
            estimatedStmtBufLen = computeInitSQLStmtBufLen(noBindVars, selectClause, fromClause, fullQuery);
            stmtBufLenWasComputed = true;
        }

        str = new StringBuffer(estimatedStmtBufLen);

        // 2. build the query, based on locallized things
        boolean nested = false;
        if (isFullSql()) // fullSQL statement in the VO
        {
            if (mNestedSelectForFullSql)
            {
                if (mOptimizerHint != null && forCount == false)
                {
                    nested = true;
                    str.append("SELECT ");
                    str.append("/*+ ").append(mOptimizerHint).append(" */ * FROM (");
                } else
                {
                    str.append("SELECT * FROM ("); // nested sub-select
                }
            }
            str.append(fullQuery.mStmt);
            if (mNestedSelectForFullSql)
            {
                str.append(") QRSLT "); // nested sub-select
            }
            // Later where-clause binds are numbered after the binds that the full statement
            // already holds.
            noBindVars = fullQuery.mNoBindVars;
        } else if (isFullQuery) // no select or from clause: use the full query statement
        {
            str.append(fullQuery.mStmt);
            noBindVars = fullQuery.mNoBindVars;
        } else // not fullSQL Statement
        {
            str.append("SELECT ");
            if (mOptimizerHint != null)
            {
                str.append("/*+ ").append(mOptimizerHint).append(" */ ");
            }
            str.append(selectClause); // select ..., ..., ...
            str.append(" FROM "); // from ..., ..., ...
            str.append(fromClause);
        }
        // a hinted nested select also needs the built statement
        boolean hasWhereClause = nested | buildWhereClause(str, noBindVars);

        if (!forCount)
        {
            // The view definition's ORDER BY is passed only when no ORDER BY was set on this
            // object. In that case buildOrderByClause finds nothing local to add, so exactly one
            // source is used.
            hasWhereClause |= buildOrderByClause(str, (getOrderByClause() == null) ? viewDef.getOrderByClause() :
                                                      null);
        }

        String strStr;
        // Full SQL with nothing appended is returned as the raw statement, without the SELECT *
        // FROM (...) QRSLT wrapper. Every other case uses the built buffer.
        if (hasWhereClause || !isFullSql())
            strStr = str.toString();
        else
            strStr = fullQuery.mStmt;

        int strLen = strStr.length();
        // Caches the real length plus 30 as the buffer size for the next build, so the estimate is
        // computed only on the first build. For example, a 200-character statement stores 230. A
        // count query also adds the hint length, plus 30 more in full SQL mode.
        mInitSQLStmtBufLen = strLen + 30; // add 30 to handle late adjustments...
        if (forCount)
        {
            if (mOptimizerHint != null)
                mInitSQLStmtBufLen += mOptimizerHint.length();
            if (isFullSql())
                mInitSQLStmtBufLen += 30;
        }

        if (Diagnostic.isOn())
        {
            Diagnostic.println(new StringBuffer(String.valueOf(getName())).append(">#q ").append((stmtBufLenWasComputed ? "computed" :
                                                                                  "old")).append(" SQLStmtBufLen: ").append(estimatedStmtBufLen).append(", actual=").append(strLen).append(", storing=").append(mInitSQLStmtBufLen).append((strLen > estimatedStmtBufLen ?
                    " ACT > COMP (QRY)!!!" : "")).toString());
        }

        if (!forCount && getDefaultRowSet().isRangePaging())
        {
            strStr = buildRangePagingQuery(strStr, noBindVars);
        }

        if (Diagnostic.isOn())
            Diagnostic.println(strStr);

        return strStr;
    }

    /**
     * Wraps the query so that only one page of rows comes back. The inner SELECT caps ROWNUM below
     * the first bind and tags each row as Z_R_N. The outer SELECT keeps rows whose Z_R_N is above
     * the second bind. The placeholders take the numbers noBindVars and noBindVars+1, after every
     * bind the query already uses. The upper bound is written first, and bindRangePagingParams
     * binds in that same order. When the SQL builder has no ROWNUM support, the query is returned
     * as it is.
     */
    protected String buildRangePagingQuery(String query, int noBindVars)
    {
        if (getSQLBuilder().supportsRowNumQuery())
        {
            StringBuffer rowNumQuery = new StringBuffer(100 + query.length());
            rowNumQuery.append("SELECT * FROM (SELECT /*+ FIRST_ROWS */ IQ.*, ROWNUM AS Z_R_N FROM (");
            rowNumQuery.append(query).append(") IQ ");
            rowNumQuery.append(" WHERE ROWNUM < :").append(Integer.toString(noBindVars++)).append(") ");
            rowNumQuery.append("WHERE Z_R_N > :").append(Integer.toString(noBindVars));
            return rowNumQuery.toString();
        } else
        {
            return query;
        }
    }

    /**
     * @param stmt         - the PreparedStatement
     * @param indexToStart - start binding anonymous parameters...
     * @param startRange   - start range
     * @param numParams    - added to the start range for the upper bound
     */
    protected void bindRangePagingParams(PreparedStatement stmt, int indexToStart, int startRange, int numParams)
    {
        if (getSQLBuilder().supportsRowNumQuery())
        {
            if (Diagnostic.isOn())
                Diagnostic.println(new StringBuffer("setting rownum query between (").append(startRange).append(", ").append(startRange + numParams + 3).append(")").toString());

            try
            {
                // Upper bound first, then the start, matching the placeholder order in
                // buildRangePagingQuery. With startRange 20 and numParams 10, ROWNUM < 33 and
                // Z_R_N > 20 give rows 21 to 32. The +3 lets a few rows past the range come back.
                stmt.setInt(indexToStart++, startRange + numParams + 3);
                stmt.setInt(indexToStart, startRange); // (R_START)
            } catch (SQLException sqx)
            {
                // Remember to properly close Statement-object
                try
                {
                    if (stmt != null)
                        stmt.close();

                    stmt = null;
                } catch (SQLException e)
                {
                    // Ignore secondary problems, since we are about to
                    // throw a SQL-Exception...
                }
                if (Diagnostic.isOn())
                {
                    Diagnostic.println("ViewUsageHelper.createViewAttributeDefImpls failed...");
                    Diagnostic.printStackTrace(sqx);
                }
                throw new SQLStmtException(CSMessageBundle.class, "27122", getQuery(), sqx);
            }
        }
    }

    public long getQueryHitCount(ViewRowSetImpl rowSetImpl)
    {
        return getQueryHitCount(rowSetImpl, null);
    }

    public long getQueryHitCount(ViewRowSetImpl rowSetImpl, Row[] entries)
    {
        long count = 0;
        int instEvtId = 0;
        // A null SQL means no count can be built, and 0 is returned.
        String sqlResult = getSQLBuilder().getQueryHitCountSQL(rowSetImpl);
        if (sqlResult == null)
        {
            return 0; // Cannot get row count for this ViewObject
        }
        if (InstrumentedEvent.isActive)
        {
            instEvtId = InstrumentedEvent.startEvent(EventGroup.JDBC_SELECT,
                                                     new StringBuffer("getQueryHitCount for ").append(rowSetImpl.getName()).toString());
        }
        DBTransactionImpl trans = (DBTransactionImpl)((ApplicationModuleImpl)getApplicationModule()).getDBTransaction();
        PreparedStatement sqlStmt = null;
        try
        {

            if (Diagnostic.isOn())
            {
                Diagnostic.println(new StringBuffer("ViewObject: ").append(mObjName).append(" Estimated Row Count Query Statement:").toString());
                Diagnostic.println(new StringBuffer("\"").append(sqlResult).append("\"").toString());
            }
            sqlStmt = getDBTransaction().createPreparedStatement(sqlResult, 1);
            setBindingStyle(sqlStmt);

            // The single count column is defined as BIGINT and read as a long.
            getSQLBuilder().doPreparedStatementDefineColumnType(sqlStmt, 1, Types.BIGINT);
            ViewRowSetImpl.bindParameters(null, rowSetImpl.getParametersAsStorageTypes(entries), sqlStmt);

            ResultSet results = sqlStmt.executeQuery();

            results.next();
            count = results.getLong(1);
        } catch (SQLException e)
        {
            // failed
            if (Diagnostic.isOn())
            {
                Diagnostic.println("ViewObjectImpl.getQueryHitCount failed...");
                Diagnostic.printStackTrace(e);
            }
            throw new DMLException(CSMessageBundle.class, "26044", new Object[] {getName(), sqlResult}, e);
        } finally
        {
            // Always closed. A close failure is ignored so the DMLException, or the count, still
            // goes through.
            if (sqlStmt != null)
            {
                try
                {
                    sqlStmt.close();
                } catch (SQLException e1)
                {
                    // ignore
                }
            }
        }
        if (Diagnostic.isOn())
        {
            Diagnostic.println(new StringBuffer("ViewObject: ").append(getName()).append(" Estimated Row Count: ").append(count).toString());
        }
        if (InstrumentedEvent.isActive)
        {
            InstrumentedEvent.endEvent(instEvtId,
                                       new StringBuffer("ViewObject: ").append(getName()).append(" Estimated Row Count: ").append(count).toString());
        }
        return count;
    }

    // build AssocFromClause
    void buildFromClause(AssociationEnd pAssociationEnd)
    {
        if (mAssocFromClause == null)
        {
            // This call fills mAssocFromClause with a non-null string before it is copied below. A
            // source alias is added only if it is absent from the full FROM clause.
            String fromClause = buildFromClause();
            String otherBase = pAssociationEnd.getDBObjectName();
            String otherAlias = pAssociationEnd.getAliasName();
            if (otherAlias != null && fromClause.indexOf(otherAlias) < 0)
            {
                StringBuffer afc = new StringBuffer(mAssocFromClause);
                if (afc.length() > 0)
                    afc.append(", ");
                afc.append(otherBase).append(" ").append(otherAlias);
                mAssocFromClause = afc.toString();
            }
        }
    }

    /**
     * The association part of the FROM clause is cached in mAssocFromClause. Once it is non-empty,
     * it is reused without walking mAssocRefs again.
     */
    protected String buildFromClause()
    {
        String viewClause = mViewDef.getFromClause();
        // check whetehr we already have our clause string.
        if (mAssocRefs == null)
        {
            // Reset mAssocFromClause if assoc refs haven't been set.
            mAssocFromClause = "";
        }
        if (mAssocFromClause != null && mAssocFromClause.length() > 0)
        {
            return new StringBuffer(String.valueOf(viewClause)).append(", ").append(mAssocFromClause).toString();
        }
        StringBuffer afc = new StringBuffer("");
        for (int i = 0; i < mAssocRefs.size(); i++)
        {
            ViewLinkImpl vl = (ViewLinkImpl)mAssocRefs.get(i);
            // Only links where this object is the destination add the source end's table. Its
            // alias is skipped if it already occurs, as a substring, in the view's FROM clause or
            // in what has been built so far.
            if (vl.getDestination() == this)
            {
                AssociationEnd other = vl.getViewLinkDef().getSourceEnd();
                String otherBase = other.getDBObjectName();
                String otherAlias = other.getAliasName();
                if (otherAlias != null && viewClause.indexOf(otherAlias) < 0 &&
                    afc.toString().indexOf(otherAlias) < 0)
                {
                    if (afc.length() > 0)
                        afc.append(", ");
                    afc.append(otherBase).append(" ").append(otherAlias);
                }
            }
        }
        mAssocFromClause = afc.toString();
        if (mAssocFromClause.length() > 0)
        {
            viewClause = new StringBuffer(String.valueOf(viewClause)).append(", ").append(mAssocFromClause).toString();
        }
        return viewClause;
    }

    /**
     * @return true if a WHERE clause has actually been appended
     */
    protected boolean buildWhereClause(StringBuffer str, int noBindVars)
    {
        // The flag stays true until the first fragment is written. It chooses " WHERE " for the
        // first fragment and " AND " after that. The return value is its negation.
        boolean whereAppended = true;

        String vcClause = null;
        StmtWithBindVars viewDefWhereClause = null;
        if (mAllWhereFragments)
        {

            // 1. BaseClause from Properties
            viewDefWhereClause = mViewDef.getWhereClause(noBindVars);
            String whereStr = viewDefWhereClause.mStmt;
            // The association clause below numbers its binds after those used by the view
            // definition's where clause.
            noBindVars = viewDefWhereClause.mNoBindVars;
            if (whereStr != null && whereStr.length() > 0)
            {
                str.append(((whereAppended) ? " WHERE " : " AND ")).append(whereStr);
                whereAppended = false;
            }
        }
        // 2. use where-clause this is allready prepared or "computed" from
        // other infamation kept in this class...
        String useWhereClause = getWhereClause();
        if (useWhereClause != null && useWhereClause.length() > 0)
        {
            // The user clause and the criteria clause are parenthesized so an OR inside them
            // cannot bind across the ANDs that join the fragments.
            str.append(((whereAppended) ? " WHERE (" : " AND (")).append(useWhereClause).append(")");
            whereAppended = false;
        }
        if (mAllWhereFragments)
        {
            // 2.a - Check if there is any VIEW CRITERIA to apply:
            if ((vcClause = getViewCriteriaClause()) != null && vcClause.length() > 0)
            {
                // When criteria are not added to the SQL, the same clause becomes a RowQualifier
                // that filters rows. With no criteria, any earlier qualifier is cleared.
                if (addViewCriteriaToWhereClause())
                {
                    str.append(((whereAppended) ? " WHERE (" : " AND (")).append(vcClause).append(")");
                    whereAppended = false;
                } else
                {
                    if (Diagnostic.isOn())
                        Diagnostic.println(new StringBuffer("VC converted to RowQualifier: ").append(vcClause).toString());

                    // Got where clause, lets do a row qualifier instead
                    setRowQualifier(new RowQualifier(vcClause));
                }
            } else
            {
                // no viewcriteria
                if (!addViewCriteriaToWhereClause())
                {
                    setRowQualifier(null); // Remove row qualifier if not doing where clause...
                }
            }

            // 3. include the association where clause
            String assocWhereClause = getAssociationClause(noBindVars);
            if (assocWhereClause != null && assocWhereClause.length() > 0)
            {
                str.append(((whereAppended) ? " WHERE " : " AND ")).append(assocWhereClause);
                whereAppended = false;
            }
        }
        return !whereAppended;
    }


    protected boolean buildOrderByClause(StringBuffer str, String attrSQL)
    {
        boolean appended = true;
        if (attrSQL != null && attrSQL.length() > 0)
        {
            str.append(" ORDER BY ");
            str.append(attrSQL);
            appended = false;
        }
        String lclOrderBy = getOrderByClause();
        if (lclOrderBy != null && lclOrderBy.length() > 0)
        {
            str.append((appended ? " ORDER BY " : ", ")).append(lclOrderBy);
            appended = false;
        }
        return !appended;
    }


    /**
     * Rejected when this object is the destination of a view link, because a user query is used as
     * it is and would drop the link's FROM and WHERE fragments. An empty string is treated as
     * null, which goes back to the built query.
     */
    public void setQuery(String queryString)
    {
        int sz = mAssocRefs.size();
        for (int i = 0; i < sz; i++)
        {
            ViewLinkImpl refer = (ViewLinkImpl)mAssocRefs.get(i);
            if (refer.getDestination() == this)
            {
                throw new InvalidOperException(CSMessageBundle.class, "26016", new Object[] { getName() });
            }
        }
        if (queryString != null && queryString.length() == 0)
        {
            queryString = null;
        }
        mUserDefinedQuery = queryString;
        setQueryAsChanged(true);
    }

    public Object[] getParametersAsStorageTypes()
    {
        ViewRowSetImpl rs = getDefaultRowSet();
        return rs.getParametersAsStorageTypes();
    }

    public Class getRowClass()
    {
        if (getViewDef() == null)
            return ViewRowImpl.class;
        else
            return getViewDef().getRowClass();
    }

    /**
     * Picks the view definition whose discriminator values match the fetched row or the given
     * attributes. The main definition is used when there are no discriminators, no input, or no
     * extended definitions.
     */
    private ViewDefImpl findViewDefFromDiscrVals(ResultSet rs, AttributeList attribList)
    {
        ViewDefImpl mainViewDef = getViewDef();
        AttributeDefImpl[] discrAttrs = mainViewDef.getDiscrColumns();
        if (discrAttrs == null || (rs == null && attribList == null) || !mainViewDef.hasExtendedDefObjects())
        {
            return mainViewDef;
        } else
        {
            Object[] discrVals = new Object[discrAttrs.length];
            DBTransactionImpl tx = getDBTransactionImpl();
            int[] idxArray = getDiscrColLoadIndices();
            ViewDefImpl thisViewDef;
            boolean all_null = true;
            for (int i = 0; i < discrAttrs.length; i++)
            {
                ViewAttributeDefImpl attrDef = (ViewAttributeDefImpl)discrAttrs[i];
                if (rs != null)
                {
                    // The load index is 0-based and the JDBC column is 1-based. A negative index
                    // means the column is not loaded, so that value stays null.
                    int dbColIndex = idxArray[i];
                    if (dbColIndex >= 0)
                    {
                        discrVals[i] = attrDef.loadFromResultSet(rs, dbColIndex + 1, tx);
                    }
                } else
                {
                    Object val = attribList.getAttribute(attrDef.getName());
                    if (val != null)
                    {
                        discrVals[i] = val;
                    }
                }
                if (discrVals[i] != null)
                {
                    all_null = false;
                }
            }
            // find the view_def having the right discriminator values
            thisViewDef = (ViewDefImpl)mainViewDef.findDefForDiscrValues(discrVals, true);
            // With no match, null is returned for a fetched row or for any non-null given value.
            // Given values that are all null fall back to the main definition.
            if (thisViewDef == null)
            {
                // no match: fail for fetched rows or given values, otherwise
                // fall back on the main view-def
                if (rs != null || !all_null)
                {
                    String discrStr = null;
                    if (Diagnostic.isOn())
                    {
                        // compose discrVal string for debugging
                        discrStr = "Discr values: ";
                        for (int i = 0; i < discrVals.length; i++)
                        {
                            if (i > 0)
                            {
                                discrStr = new StringBuffer(discrStr).append(",").toString();
                            }
                            discrStr = new StringBuffer(discrStr).append(discrVals[i]).toString();
                        }
                        Diagnostic.println(new StringBuffer("ViewObjectImpl.findViewDefFromDiscrVals: returning null, no matching discrVals for ").append(getName()).toString());
                        Diagnostic.println(new StringBuffer("  ").append(discrStr).toString());
                    }
                    return null;
                }
                thisViewDef = mainViewDef;
            }
            return thisViewDef;
        }
    }

    public ViewRowImpl createInstance(ViewRowSetImpl rowSet, AttributeList rowParams)
    {
        ViewDefImpl thisViewDef = findViewDefFromDiscrVals(null, rowParams);
        String entityRowTypeStr = null;
        // A null result from the discriminator lookup falls back to this object's definition.
        if (thisViewDef == null)
            thisViewDef = getViewDef();
        ViewRowImpl instance = thisViewDef.newInstance(null, null, this, rowSet, rowParams);
        // Finder views skip taking foreign-key values from the row set.
        if (!thisViewDef.isFinderView())
        {
            rowSet.initForeignKeyValues(instance);
        }
        instance.callCreate(rowParams);
        return instance;
    }

    ViewRowImpl createInstanceWithEntities(int[] rowMap, EntityImpl[] reUsableEntities, ViewRowSetImpl rowSet,
                                           AttributeList rowParams)
    {
        ViewDefImpl thisViewDef = findViewDefFromDiscrVals(null, rowParams);
        String entityRowTypeStr = null;
        if (thisViewDef == null)
            thisViewDef = getViewDef();
        ViewRowImpl instance;
        instance = thisViewDef.newInstance(rowMap, reUsableEntities, this, rowSet, rowParams);
        instance.callCreate(rowParams);
        return instance;
    }

    public ViewRowImpl createInstanceFromResultSet(QueryCollection queryCollection, ResultSet rs)
    {
        return createRowFromResultSet(queryCollection, rs);
    }

    protected ViewRowImpl createNewRowForCollection(Object queryCollection)
    {
        ViewDefImpl viewDef = getViewDef();
        return viewDef.createBlankInstance(null, null, this, (QueryCollection)queryCollection, null, null, false);
    }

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
        if (drs != null && drs != vrs)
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

    //replace the existing Criteria for this ViewObject, and the row qualifier made from it
    if (!addViewCriteriaToWhereClause())
      setRowQualifier(null);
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

  
    void afterRowUpdate(EntityImpl entity,int updateCount, int[] changedIndices, EntityEvent event, 
                            boolean joinKeyChanged, boolean fkAttrsChanged) {
      // With no mapped attribute changed, nothing is notified and no new row is created.
      if (updateCount == 0) {
        return;
      }
      QueryCollection qc;
      Enumeration en = mQCs.elements();
      byte postState = entity.getPostState();      

      int changedCount         = updateCount;
      
      boolean refreshCollRef = true;
      
      while (en.hasMoreElements())  {
        qc = (QueryCollection)en.nextElement();
        
        // Refresh the referenced entities only once, using the rows of the
        // first collection.
        if (refreshCollRef && joinKeyChanged) {
          // updateReferenceEntities may append indices of the referenced entity's view attributes
          // to changedIndices and return the larger count. The notifications below use that count.
          // It runs once, against the first collection only.
          changedCount = updateReferenceEntities(qc, entity,changedCount, changedIndices, null, qc.getRows(entity), refreshCollRef);
          refreshCollRef = false;
        }
        
        boolean bMoved = false;
        if (fkAttrsChanged) {
          // but first, try just moving rows to the right query collection
          bMoved = moveRows(qc, entity, event);
        }
        // if the rows were not moved and update propagation is on,
        // notify the row update
        if (!bMoved &&
            ((mEventPropagation & EVENT_PROPAGATION_UPDATE)!=0)) {
          // changedIndices may be the shared buffer, which is reused by the next event, and only
          // its first changedCount entries are valid. Each collection therefore gets its own array
          // trimmed to that length.
          int[] copy = new int[changedCount];
          System.arraycopy(changedIndices, 0, copy, 0, changedCount);
          notifyRowUpdated(qc, entity, copy, event.isMarkQCDirty());        
        }
      }
      // a new or initialized entity may now need a row in the collections
      if (postState != 0 && postState != -1)  {
          return;
      }
    
        if (!entity.isInRowList()) {
          return;
        }
        Enumeration en1 = mQCs.elements();
        while (en1.hasMoreElements())  {
            qc = (QueryCollection) en1.nextElement();
            
          // skip collections whose association is not consistent, or not yet run (their query finds the entity)
          if (!qc.isAssociationConsistent() || !qc.isExecuted()) {
            continue;
          }
          createNewRowInQC(qc, entity, event);
        } // one trip through all my query collections for this VO
    }


     /**
     * Handles the events of the entities used by this view object.
     * Events are ignored while a rollback is being prepared.
     */
  public void sourceChanged(final EntityEvent event)  {
      // Set by beforeRollback and cleared in afterRollback. Every entity event in between is
      // dropped, and the cache is cleared afterwards anyway.
      if (mPrepareRollback) {
          // ignore events
          return;
      }
      
      synchronized (getSyncLock())  {
          // the shared changed-index buffer may be taken below;
          // restore its use count afterwards
          final int backCount = mChgAttrIndUseCount;
          try  {
              EntityImpl entity = event.getEntity();
              int        i;
          QueryCollection qc;
              int        eventType = event.getEventType();
            final byte postState = entity.getPostState();

            switch (eventType)  {
              case 0:  {
                  // attribute values changed
                  if (postState != 2 &&
                      postState != 1 &&
                      postState != 0 && 
                      postState != -1) {                    
                  break;
                  }
                  
                  int[]          changeIndices     = null;
                  int[]          columnIndices;
                  ViewAttributeDefImpl vadimpl        = null;
                  int            j;
                  int            changeCount       = 0;
                  boolean        changeJoinFK      = false;
                  
                  columnIndices = event.getChangedColumns();
                  
                  getAttributeCount();
                  
                  AttributeDefImpl adimpl  = null;
                  
                  Object value           = null;
                  Object[] oldValues     = event.getOldValues();
                boolean bJoinedEntities = false;
                boolean bFkAttrsChanged  = false;
                if (mViewDef.mEOInfoRefs.size() > 1) {
                  bJoinedEntities = true; 
                }else {
                  bJoinedEntities = false;
                }
                
                  
                // stuff the changes into a bucket for later broadcast          
                for (i = 0; i < columnIndices.length; i++)  {
                  adimpl = entity.mEbi.getAttributeDefImpl(columnIndices[i]);
                  int[] indices = mViewDef.viewAttrsForEntityAttr(adimpl);
                  if (indices == null) {
                    continue;
                  }
                  for (j = 0; j < indices.length; j++) {
                    vadimpl = mAttrDefs[indices[j]];
                    // a foreign key attribute only counts if its value
                    // differs from the old one
                    if (mDstAttributes != null && isForeignKey(vadimpl)) {
                      boolean changeUpdate = false;
                      value    = entity.getAttribute(adimpl.mIndex);
                      // oldValues[i] belongs to columnIndices[i]. Both null counts as unchanged,
                      // and exactly one null counts as changed.
                      Object o = oldValues[i];
                      if (o != null && value != null) {
                        if (!value.equals(o)) {
                          changeUpdate = true;
                        }
                      }else if (!(o == null && value == null)) {
                        changeUpdate = true;
                      }
                      // An unchanged foreign key attribute is neither recorded as changed nor
                      // counted as a foreign key move.
                      if (!changeUpdate) {
                        continue;
                      }
                      bFkAttrsChanged = true;
                      if (Diagnostic.isOn()) {
                        
                      }
                    }

                    // with more than one entity usage, note whether a join key changed
                    if (bJoinedEntities) {
                      changeJoinFK = vadimpl.isJoinFK();
                      if (Diagnostic.isOn() && changeJoinFK) {
                        Diagnostic.println("VO: " + getName()+
                          "Join key '" + vadimpl.mName +"' value changed");
                      }                                                                       
                    }
                    // Only the first taker gets the shared buffer. A nested event that arrives
                    // while it is taken gets a fresh array sized to the attribute count, so the
                    // outer event's indices are never overwritten.
                    if (changeIndices == null) {
                      if (mChgAttrIndUseCount == 0) {
                        mChgAttrIndUseCount++;
                        changeIndices = mChangedAttrIndices;
                      }else {
                        changeIndices = new int[getAttributeCount()];
                      }
                    }
                    changeIndices[changeCount++] = indices[j];
                  }//loop thru this entity attrs, if any
                }//loop through changed entity indices
                  
                // afterRowUpdate also runs without update propagation when a join or foreign key
                // changed, or when the entity is new, so rows can be moved, re-referenced or
                // created.
                if (((mEventPropagation & EVENT_PROPAGATION_UPDATE)!=0) 
                  || changeJoinFK 
                  || bFkAttrsChanged
                  || (postState == 0 
                  || postState == -1)) {
                    
                  afterRowUpdate(entity, changeCount, changeIndices,event, changeJoinFK, bFkAttrsChanged);
                }
                break;
              }
                  
              case 1:  {
                // entity removed
                if (postState == 3 ||
                    postState == 4) {
                  Enumeration  en;
                  en = mQCs.elements();
                  while (en.hasMoreElements())  {
                    qc = (QueryCollection)en.nextElement();
                    qc.afterRemove(entity);
                  }          
                  afterEntityRemove(entity);
                }
                break;
              }
                  
              case 2:  {
                // entity about to be removed
                beforeEntityRemove(entity);
                break;
              }
                  
              case 3:  {
                // primary key changed
                Enumeration en  = mQCs.elements();
                Key newKey = event.getNewKey();
                while (en.hasMoreElements())  {
                  // find all rows that contain the entity and set their new primary key
                  qc = (QueryCollection)en.nextElement();
                  Row[] rows = qc.getRows(entity);
                  if (rows != null) {
                    for (int r = 0; r < rows.length; r++) {
                        ((ViewRowImpl)rows[r]).getRowStorage().setChangedPK(entity,newKey);
                    }
                  }
                }
                break;
              }
            }
          }finally  {
              mChgAttrIndUseCount = backCount;
          }
      }
  }

  public void showCursorUsage(final Writer w)  {
    final PrintWriter pout = new PrintWriter(w, true);
    pout.println("ViewObject " + getName());    
    Enumeration       en = mQCs.elements();
    int               count = 0;
    while (en.hasMoreElements())  {
      QueryCollection qc = (QueryCollection)en.nextElement();
      // A collection counts as in use while it holds a statement.
      if (qc.mStatement != null) {
        count++;
      }
    }
    pout.println("\tNumber of prepared statements in-use: " + count);
    pout.println("\tNumber of prepared statements freed: " + mFreedStmts.size());    
  }

    
  //--------------------------------------------------------------------------------------------------------------
  // Entity event override function for subclasses
  // Invoked when an entity is about to be removed
  //--------------------------------------------------------------------------------------------------------------
  protected void beforeEntityRemove(Entity entity) {
    
  }
  //--------------------------------------------------------------------------------------------------------------
  // Entity event override function for subclasses
  // Invoked when the Entity has been removed
  //--------------------------------------------------------------------------------------------------------------
  protected void afterEntityRemove(Entity entity) {
    
  }

    
    
  public void afterCommit(TransactionEvent e) {
    ApplicationModuleImpl am = (ApplicationModuleImpl)getParent();
    if (Diagnostic.isOn()) {
      Diagnostic.println(mObjName +" notify COMMIT ... ");
    }
            
    // A requery after commit happens only when the owning application module's definition asks for
    // it.
    if (((ApplicationModuleDefImpl)am.getDef()).isRequeryOnCommit()) {
      notifyRefresh();
    }
  }

  public void clearCache() {
    synchronized (getSyncLock()) {
      doClearCache();
      notifyViewClearCache();
    }
  }
  
  void doClearCache() {
    if (Diagnostic.isOn()) {
      Diagnostic.println("Clearing VO cache for " + mObjName);
    }
      // Collections are cleared first, then the dirty map, and only then are the row sets
      // refreshed.
      clearQueryCollectionCache();
      mDirtyQCs.clear();
    notifyRefresh();
  }

  
  public void afterRollback(TransactionEvent e) {
    if (Diagnostic.isOn()) {
      Diagnostic.println(mObjName +" notify ROLLBACK ... ");
    }        
    // The flag is cleared before the cache is cleared, so entity events are handled again from
    // this point.
    mPrepareRollback = false;
    doClearCache();
    
  }

  public void afterRemove(TransactionEvent e) {
  }

  public void beforeCommit(TransactionEvent e) {
  }

  public void beforeRollback(TransactionEvent e)  {
    // entity events are ignored until the rollback has completed
    mPrepareRollback = true;
  }

  public boolean isTransientTransactionListener()  {
      return false;
  }

  public boolean isPostedToDB() {
    return false;
  }

  public void setPostedToDB(boolean newVal) {
  }

  public int getTransPostHandle() {
    return -1;
  }

  public void setTransPostHandle(int transPostHandle) {
  }

  void beforePost(TransactionEvent e) {
  }

  public void postChanges(TransactionEvent e) {
  }

  public boolean isTransientTransactionPostListener()   {
    return false;
  }

  void afterPost(TransactionEvent e) {
    Enumeration  en;
    en = mQCs.elements();
    
    while (en.hasMoreElements())  {
      QueryCollection qc = (QueryCollection)en.nextElement();
        // Every collection is marked for reset and its cache cleared after a post. The
        // dirty-collection map is kept only when mMaxFetchSize is 0.
        qc.markForReset();
        clearQueryCollectionCache(qc, false);
    } 
    
    if (mMaxFetchSize != 0) {
      mDirtyQCs.clear();
    }
  }

  void resetIterators(QueryCollection qc)  {
    ViewRowSetImpl rsi;
    for (int i = 0; i < mRowSets.size(); i++)  {
      rsi = (ViewRowSetImpl)mRowSets.elementAt(i);
      if (rsi != null) {
        if (qc == rsi.getQueryCollection()) {
          rsi.resetIterators();
        }
      } 

    }
  }

  private void notifyViewClearCache() {
    getDBTransactionImpl().fireViewClearCacheEvent(new ViewObject[]{this});
  }
  
  /**
   * Every row set's collection is reset before any row set is notified. mRowSets is weak, so its
   * entries may be null.
   */
  private void notifyRefresh() {
    ViewRowSetImpl rsi = null;
    int i=0;
    for (i = 0; i < mRowSets.size(); i++)  {
      rsi = (ViewRowSetImpl)mRowSets.elementAt(i);
      if (rsi != null) {
        rsi.resetQC();
      } 
    } 
    // then notify each row set of the refresh
    for (i = 0; i < mRowSets.size(); i++)  {
      rsi = (ViewRowSetImpl)mRowSets.elementAt(i);
      if (rsi != null) {
        rsi.notifyRefresh(true, false, false, false);
      } 
    } 
  }


  
  public void setListenToEntityEvents(boolean listenToEntityEvents) {
    if (mListenToEntityEvents == listenToEntityEvents) {
      return;
    }
    mListenToEntityEvents = listenToEntityEvents;
    if (listenToEntityEvents) {
      // Listeners are re-added here only when row sets exist; otherwise addRowSet adds them.
      if (mRowSets.size() > 0) {
        addEntityListeners();
      }    
    }else {
      removeEntityListeners();
    }
  }
    
  void addEntityListeners() {
    // Nothing is registered while listening is off, or without a real transaction.
    if (!mListenToEntityEvents) {
      return;
    }      
    DBTransaction txn = getDBTransaction();
    
    if (txn == null || (txn instanceof NullDBTransactionImpl)) {
      return;
    }
    
    EntityDefImpl[] entitydefs = getEntityDefs();
    if (entitydefs == null) {
      return;
    }
    EntityCache eCache;
    
    for (int i = 0; i < entitydefs.length; i++) {
      eCache =((DBTransactionImpl)txn).findEntityCache(entitydefs[i]);
      eCache.addEntityListener(this);
    }
  }
  
  void removeEntityListeners() {
    DBTransaction txn = getDBTransaction();
    if (txn == null || (txn instanceof NullDBTransactionImpl)) {
      return;
    }

    EntityDefImpl[] entitydefs = getEntityDefs();
    if (entitydefs == null) {
      return;
    }
    EntityCache eCache;
    
    for (int i = 0; i < entitydefs.length; i++) {
      eCache =((DBTransactionImpl)txn).getEntityCache(entitydefs[i]);
      // The cache lookup may return null, and then there is no listener to remove.
      if (eCache != null) {
        eCache.removeEntityListener(this);
      }
    }
  }
  
  void addTxnAndEntityListeners(DBTransaction txn) {
    if (txn == null) {
      // Error 111 is raised for a missing transaction before any listener is registered.
      throw new InvalidObjAccessException(111,getName());
    }
    txn.addTransactionListener(this);
    txn.addTransactionPostListener(this);
    addEntityListeners();
  }

    
  /**
   * Adds the given event propagation flags to this view object.
   */
  void propagateEvent(int refresh)  {
    // Flags are only ever added with OR here, never cleared.
    mEventPropagation |= refresh;
  }
  
  /**
   * Returns true if any row set of this view object asks for its
   * event propagation to be refreshed.
   */
  boolean refreshEventPropagation() {
    ViewRowSetImpl rsi = null;
    
    for (int i = 0; i < mRowSets.size(); i++)  {
      rsi = (ViewRowSetImpl)mRowSets.elementAt(i);
      if ((rsi != null) && rsi.refreshEventPropagation()) {
        return true;
      }
    }
    return false;
  }
  
  int updateReferenceEntities(QueryCollection collection, EntityImpl changedEntity, int changeCount, int[] ndx, ViewAttributeDefImpl[] vadas, Row[] vrows, boolean dochange) {
    int i, index, j;
    int ei;
    int changedCount = changeCount;
    EntityImpl orgRef = null;
    EntityImpl value = null;
    boolean bchange = false;
    // Only the first row is read for entities and keys. Every row in vrows receives the updated
    // reference.
    if (vrows == null || !(vrows[0] instanceof ViewRowImpl)) {
      return changedCount;
    }
    ViewRowImpl vr = (ViewRowImpl)vrows[0];
    ViewAttributeDefImpl vad = null;
    Object obj = null;
    Key fkey = null;
    EntityAssociationReference ear = null;
    ViewAttributeDefImpl[] vads = null;
    ViewAttributeDefImpl vada = null;
    
    for (i = 0; i < changedCount; i++) {
      obj = null;
      // Either vadas or ndx carries the changed attributes. New entries are appended to the same
      // array past changeCount, so the caller's array needs spare room. Negative indices in ndx
      // are skipped.
      if (vadas != null) {
        vad = vadas[i];
      }else {
        index = ndx[i];
        if (index < 0) {
          continue;
        }
        vad = mAttrDefs[index];        
      }
      if (!vad.isJoinFK()) {
        continue;
      }
      ArrayList refs = vad.getEntityAssociationReferences();
      for (j = 0; refs != null && j < refs.size(); j++) {
        value = null;
        ear = (EntityAssociationReference)refs.get(j);
        if (!ear.getOtherEntityReference().isReference()) {
          continue;
        }
        fkey = getForeignKeys((EntityImpl)vr.getEntity(ear.getEntityReference()), ear);
        if (fkey == null) {
          continue;
        }
        EntityReference entref = ear.getOtherEntityReference();
                    //  check the current referenced entities values against the new entity set
                    //  and if not equal update the current referenced entities
        ei = mViewDef.getEntityIndex(entref);
        orgRef = vr.getEntity(ei);
        // When the other end is the primary key, the entity is looked up by the key, unless every
        // key value is null. Otherwise the accessor result is used: an entity, or the first row of
        // an iterator.
        if (ear.getEntityAssociation().findEndByName(ear.getOtherEndName()).isPrimaryKeys()) {
          if (!fkey.isNull()) {
            value = entref.getEntityDef().findByPrimaryKey(getDBTransactionImpl(), fkey);
          }
        }else {
          obj = ear.getAccessor().get(vr.getEntity(ear.getEntityReference()));
            if (obj instanceof EntityImpl) {
              value = (EntityImpl)obj;
            }else if (obj instanceof RowIterator) {
              value = (EntityImpl)((RowIterator)obj).first();
            }            
        }    
        if (value == null) {
          // No referenced entity was found. For a new entity whose reference takes part in inserts
          // and has a key, an entity is initialised from the key and added to its cache in place
          // of the lookup.
          if (changedEntity != null && 
              (changedEntity.getPostState() == 0 || 
               changedEntity.getPostState() == -1) &&
              entref.isInsertParticipant() && !fkey.isNull()) {
            value = (EntityImpl)vr.getEntity(entref);
            initReferenceEntity(value, fkey, ear);
            value.getEntityCache().add(value);
            vads = entref.getViewAttributeDefImpls();
            if (dochange) {
              // record the changed view attributes of the new reference entity
              for (int k = 0; k < vads.length; k++) {
                if (value.isAttributeChanged(vads[k].getAttributeDefImpl().getIndex())) {
                  if (vadas == null) {
                    ndx[changedCount++] = vads[k].getIndex();
                  }else {
                    vadas[changedCount++] = vads[k];
                  }
                }
              }
            }
          }else {
            if (Diagnostic.isOn()) {
              Diagnostic.println("Referenced row not found in VO: " + getName() +
                ", EO base: " + entref.getName() +
                ", key: " + fkey);
            }
          }
        }else {
          // A referenced entity in post state 3 or 4 cannot be attached to a row.
          if (value.getPostState() == 3) {
            throw new DeadEntityAccessException(value.getEntityDef().getName(), value.getPrimaryKey());
          }else if (value.getPostState() == 4){
            throw new DeadEntityAccessException(value.getEntityDef().getName(),value.getPrimaryKey());
          }
        }
        if (collection != null) {
          for (Row qrows: vrows) {
            collection.updateReference((ViewRowImpl)qrows, value, ei);
          } 
        }else {
          vr.updateReference(value, ei);
        }
        // When the referenced entity was replaced, each of its view attributes is compared value
        // by value. If either entity is null, all of them count as changed. They are recorded only
        // when dochange is set.
        if (orgRef != value) {
          vads = entref.getViewAttributeDefImpls();
          for (int k = 0; k < vads.length; k++) {
            vada = vads[k];
            AttributeDefImpl entAttrDefImpl = vada.getAttributeDefImpl();
            bchange = false;
            if (orgRef != null && value != null) {
              Object orgVal = orgRef.getAttribute(entAttrDefImpl.mIndex);
              Object newVal = value.getAttribute(entAttrDefImpl.mIndex);
              if (orgVal != null && newVal != null) {
                if (!newVal.equals(orgVal)) {
                  bchange = true;
                }
              }else if (!(orgVal == null && newVal == null)) {
                bchange = true;
              }
            }else {
              bchange = true;
            }
            if (bchange && dochange) {            
              if (vadas == null) {
                ndx[changedCount++] = vada.mIndex;
              }else {
                vadas[changedCount++] = vada;
              }
            }
          }//loop thru vads in the EntityReference
        }
      }//loop thru refs on the VO level A/T 
    }//loop thru changed indices on the VO level A/T
    
    return changedCount;
  }
    
  /**
   * Returns null for a null row, for an end without attributes, or when a key value is null and
   * was never changed. For keys (A,B) with A=10: if B is null and unchanged, the result is null;
   * if B was set to null, the result is Key{10,null}.
   */
  Key getForeignKeys(EntityImpl row, EntityAssociationReference eaf) {
    Key fkey = null;
    if (row == null) {
      return fkey;
    }
    
    AttributeDefImpl[] keys = eaf.getEntityAssociation().getAttributeDefImplsByEndName(eaf.getEndName());
    if (keys == null) {
      return fkey;
    }
    
    Object[] vals = new Object[keys.length];
    for (int i = 0; i < keys.length; i++) {
      vals[i] = row.getAttribute(keys[i].getIndex());
      if (vals[i] == null && !row.isAttributeChanged(keys[i].getIndex())) {
        return fkey;
      }
    }
    
    return new Key(vals);
  }

  private boolean createRowWithEntity(int ndx, EntityImpl entity, QueryCollection collection) {
    // No row is created while entities are being created by this view object, or for entities that
    // are not in the row list.
    if (!entity.isInRowList()|| mCreatingEntities) {
      return false;
    }
    boolean doCreate = false;
    if (ndx >= 0) {
      Row[] rows = collection.getRows(entity);
      // A row is created only when no row in the collection holds the entity, and it is added at
      // -1 only if it qualifies.
      if (rows == null || rows.length == 0) {
        doCreate = true;
      }
    }
    if (doCreate) {
      ViewRowImpl row = (ViewRowImpl)collection.getRowSetImpl().createRowWithEntities(new int[]{ndx}, new EntityImpl[] {entity}, collection.getRowInitValues());
      if (rowQualifies(row)) {
        collection.add(-1, row);
        return true;
      }
    }
    return false;
  }

  /*
   * Fills keyvals with the row filter's parameter values followed by the
   * foreign key values of the entity; oldkeyvals, if given, gets the values
   * from before the event. Returns the index of the entity usage whose
   * definition matches the entity, or -1.
   */
  private int bldKeysForMovingRows(QueryCollection qc, EntityImpl entity, EntityEvent event,
                                   Object[] keyvals, Object[] oldkeyvals) {
    int[] fKeyMap = getFKeyMap();
    if (fKeyMap == null) {
      return -1;
    }

    Object[] querykeys =  qc.getRowFilter().getParamValues();
    if (querykeys == null)  {
        return -1;
    }
    
    // keyvals must be at least as long as the filter's parameter values. The user parameters come
    // first and are kept as they are.
    System.arraycopy(querykeys, 0, keyvals, 0, querykeys.length);
    if (oldkeyvals != null) {
      System.arraycopy(querykeys, 0, oldkeyvals, 0, querykeys.length);
    }
  
    Object[] oldEntityVals = event.getOldValues();
    int[] changedColumns = event.getChangedColumns();

    int k = qc.getNumUserParams();
    int srcIndex = -1;
    int srcPos;
    int valSize = keyvals.length;
    getMapInfo();
    int index;
    // k advances for every entry, including skipped negative ones, so each entry keeps its own
    // slot. With 1 user parameter and fKeyMap {2,-1}, keyvals[1] gets the entity value and slot 2
    // keeps the parameter value.
    for (int i=0; i < fKeyMap.length;i++, k++) {

      if (fKeyMap[i] < 0) {
        continue;
      }
        
      srcPos = getMapInfo()[fKeyMap[i]].getSourceIndex();
      // A mapping without a source entity usage makes the whole key unusable.
      if (srcPos < 0) {
        return -1;
      }
     
      index = getMapInfo()[fKeyMap[i]].getIndex();

      // Positions at or past keyvals.length are not written, but the source index is still
      // searched.
      if (k < valSize) {
        keyvals[k] = entity.getAttribute(index);
        if (oldkeyvals != null) {
          oldkeyvals[k] = keyvals[k];

          // The old key keeps the current value unless the event changed that column, in which
          // case the event's old value is used.
          for (int j=0; j < changedColumns.length; j++) {
            if (changedColumns[j] == index) {
              oldkeyvals[k] = oldEntityVals[j];
              break;
            }
          }
        }
      }
      if ((srcIndex < 0) && srcPos >= 0 && (getEntityDef(srcPos) == entity.getEntityDef())) {
        srcIndex = srcPos;
      }
    }
    return srcIndex;
  }

  // Create a new row for this QC if this is a new Entity object.
  private void createNewRowInQC(QueryCollection queryCollection,
                                EntityImpl entity, EntityEvent event)
  {
    RowFilter rf = queryCollection.getRowFilter();
    ViewDefImpl vdi = getViewDef();

    // Check if this QC has RowFilter on this EO.
    // if so, check if the new EO qualifies for this QC
    // Otherwise, add the appropriate VOROW to the QC.
    if (rf != null && getFKeyMap() != null)
    {
      // Get the parameter values for this new entity
      Object[] params = new Object[rf.getParamLength()];
      // oldParams is null because a new entity has no previous reference key.
      int entIndex = bldKeysForMovingRows(queryCollection, entity, event, params, null);
      // this row is new so we can forget about the oldParams
      // check if it's a participating entity
      if (entIndex >= 0 && vdi.getEntityReference(entIndex).isInsertParticipant())
      {
        // check if the reference key is in the queryCollection
        if (rf.paramQualifies(params))
        {
          // the reference data is in the QC
          // add the new VO row to the QC
          createRowWithEntity(entIndex, entity, queryCollection);
        }
      }
    }
    else if (getEntityDefCount() > 0)
    {
      // For root Entity object
      // check if it's a participating entity
      int entIndex = 0;
      // Without a row filter, only a new instance of the first (root) entity reference creates a
      // row.
      if (getEntityDef(entIndex) == entity.getEntityDef()
          && vdi.getEntityReference(entIndex).isInsertParticipant())
      {
        // add a new row for this QC
        createRowWithEntity(entIndex, entity, queryCollection);
      }
    }
  }

  /**
   * Returns false if the entity is the one being added to the QC's entity
   * cache (the same instance or the same original primary key).
   */
  private boolean performMove(QueryCollection qc, EntityImpl entity)
  {
    EntityImpl qcAddingEnt = qc.getEntityCacheAdd();        // get QC's entCacheAdd entity
    if (qcAddingEnt == null)
    {
      return true;    // Move row in is okay
    }
    // The entity itself is being added to this QC
    else if (qcAddingEnt == entity)
    {
      return false;  // We don't move row out of existing qc if adding
    }
    else
    {        // compare PKs of entCacheAdd and entity
      // A null original key on the entity being added permits the move.
      Key qcAddEntKey = qcAddingEnt.getOrigPrimaryKey();
      Key entKey = entity.getOrigPrimaryKey();
      if (qcAddEntKey != null && qcAddEntKey.equals(entKey))
      {
        return false;
      }
      else
      {
        return true; // Else the move is all right
      }
    }
  }

  /**
   * Returns false only when this QC has no row filter or foreign key map. In every other case it
   * returns true, even when no row moved.
   */
  private boolean moveRows(QueryCollection queryCollection,
                           EntityImpl entity,
                           EntityEvent event)
  {
    RowFilter rf = queryCollection.getRowFilter();
    Object[] params;

    //see if a master/detail link exists
    if (rf == null || getFKeyMap() == null)
    {
      // we can't re-filter if we can't see the link
      return false;
    }

    // check if any of the collections need re-filter
    int paramlen = rf.getParamLength();
    params = new Object[paramlen];
    Object[] oldParams = new Object[paramlen];
    int entIndex = bldKeysForMovingRows(queryCollection, entity, event,
                                        params, oldParams);
    Row[] foundRows;

    // The old key qualified this QC, so the entity's rows leave it and go to every cached QC that
    // qualifies for the new key. A filter is built when none is cached for the new key.
    if (entIndex >= 0 &&
        rf.paramQualifies(oldParams))
    {
      if (Diagnostic.isOn())
        Diagnostic.println(new StringBuffer(mObjName).append(": Move rows from this QC").toString());
      // the old reference key satisfies this QC
      // move all the rows to the QCs qualifying for the new key
      foundRows = queryCollection.getRows(entity);
      if (foundRows != null)
      {
        RowFilter[] rfs = getQualifyingRowFilters(params);
        if (rfs == null)
        {
          // didn't find filters in the cache
          // build a new one
          rfs = buildQualifyingRowFilters(params);
        }
        // The entity is removed from this QC before its rows are added elsewhere.
        queryCollection.afterRemove(entity);
        for (int i = 0; i < foundRows.length; i++)
        {
          if (rfs != null)
          {
            for (int j = 0; j < rfs.length; j++)
            {
              QueryCollection qc = getCachedQueryCollection(rfs[j]);
              // A QC that is in the middle of adding this same entity, or an entity with the same
              // original primary key, does not receive the row.
              if (qc != null && performMove(qc, entity))
              {
                  qc.add(-1, foundRows[i]);
              }
            }
          }
        }
        return true;
      }
    }
    else if (entIndex >= 0 &&
             rf.paramQualifies(params))
    {
      if (Diagnostic.isOn())
         Diagnostic.println(new StringBuffer(mObjName).append(": Move rows into this QC").toString());
      // the new reference key satisfies this QC
      // get filters that might hold the rows for the old key
      RowFilter[] rfs = getQualifyingRowFilters(oldParams);
      // proceed only if there are qualifying rowfilters, i.e. rows can be moved
      if (rfs != null)
      {
        for (int i = 0; i < rfs.length; i++)
        {
          QueryCollection qc = getCachedQueryCollection(rfs[i]);
          if (qc != null)
          {
            foundRows = qc.getRows(entity);
            if (foundRows != null)
            {
              qc.afterRemove(entity);
              for (int j = 0; j < foundRows.length; j++)
              {
                if (performMove(qc, entity))  // see if the row should be moved
                {
                  queryCollection.add(-1, foundRows[j]);
                }
              }
            }
          }
        }
        return true;
      }
    }
    return true;
  }

  /**
   * This method is used to move the view row based on the new data values of
   * the row.
   * @param row row to be moved - within the transaction, the attribute may
   * have data different from the QC
   * @param params bind variable values set to qualify the QC
   */
  void moveRow(ViewRowImpl row, Object[] params)
  {
    RowFilter[] rfs = getQualifyingRowFilters(params);
    boolean foundExistingWC = true;

    // check if any of the collections need re-filter
    if (rfs == null)
    {
      // it might be a new row
      rfs = buildQualifyingRowFilters(params);
      foundExistingWC = false;
    }
    if (rfs != null)
    {

      for (int j = 0; j < rfs.length; j++)
      {
        QueryCollection qc = getCachedQueryCollection(rfs[j]);
        if (qc != null)
        {
          boolean qualRow = true;
          // Cached filters may already hold this row, so a QC that finds the key is skipped. Newly
          // built filters get the row without this check.
          if (foundExistingWC)
          {
            // check to see if the QC has that row already
            qualRow = (qc.findByKey(row.getKey(), 1).size() > 0) ? false : true;
          }
          if (qualRow)
          {
            qc.add(-1, row);
          }
        }
      }
    }
  }

  private void initReferenceEntity(EntityImpl ent,
                                   Key entKey,
                                   EntityAssociationReference entAssocRef)
  {
    AttributeDefImpl[] otherAttrImpls =
      entAssocRef.getAccessor().getOtherAttributeDefImpls();
    Object[] rfRows = entKey.getKeyValues();
    // Key values are matched by position to the other end's attributes. The key must hold at least
    // as many values as there are attributes.
    for (int i = otherAttrImpls.length - 1; i >= 0; i--)
    {
      ent.populateAttributeAsChanged(otherAttrImpls[i].getIndex(), rfRows[i]);
    }
  }

  /**
   * Looks up the destination view object of a view link accessor by its
   * instance name in the root application module.
   * @return the destination view object, or null if none exists
   */
  protected ViewObjectImpl findViewLinkAccessorVO(AssociationDefImpl assocDef,
                                                  String dstName,
                                                  ViewDefImpl dstViewDef,
                                                  ViewLinkDefImpl viewLinkDef)
  {
    // check if it's already defined
    return (ViewObjectImpl)getRootApplicationModule().findViewObject(dstName);
  }

  /**
   * Creates the destination view object of a view link accessor in the
   * root application module.
   * @return the new destination view object
   */
  protected ViewObjectImpl createViewLinkAccessorVO(
    AssociationDefImpl assocDef,
    String dstName,
    ViewDefImpl dstViewDef,
    ViewLinkDefImpl viewLinkDef)
  {
    return (ViewObjectImpl)getRootApplicationModule().createViewObject (dstName, dstViewDef);
  }

  /**
   * Creates the view link accessor row set on the destination view object,
   * bound to the link parameter values of the given row.
   * @return view link accessor row set implementation
   */
  static ViewRowSetImpl doCreateViewLinkAccessorRS(AssociationDefImpl assocDef,
                                                   ViewObjectImpl dstVORef, 
                                                   Row row, Object[] params)
  {
    // create link master
    ViewRowSetImpl linkDstVORS =
      dstVORef.createViewRowSet(null, false);
    // A range size of -1 puts all accessor rows in the range.
    linkDstVORS.setRangeSize(-1);

    // always set the link accessor params to the meta attrs of link
    linkDstVORS.setParamValues(assocDef.getParamValues(row, params));
    // do not passivate the state
    linkDstVORS.setStateToPassivate(false);
    return linkDstVORS;
  }

  /**
   * Override this method to change the standard behaviour,
   * should return for instance computed view link accessor implementations
   * @return optional view link accessor row set implementation
   */
  protected ViewRowSetImpl createViewLinkAccessorRS(AssociationDefImpl assocDef,
                                                   ViewObjectImpl dstVORef, 
                                                   Row row, Object[] params)
  {
    return doCreateViewLinkAccessorRS (assocDef, dstVORef, row, params);
  }

  /**
   * Adds a dynamic view link accessor attribute to this view object and
   * registers it as the source accessor of the given view link.
   */
  void createViewLinkAccessor(String viewLinkAccName, String viewDefName,
                              ViewLink viewLink, ViewObject releaseVO,
                              ViewObject savedRS)
  {
    // The attribute defs must exist before an accessor attribute can be appended. With none,
    // nothing is added.
    initViewAttributeDefImpls();
    // ensure the def objects
    if (mAttrDefs == null)
      return;
    ViewLinkImpl viewLinkImpl = (ViewLinkImpl)viewLink;
    ViewLinkDefImpl viewLinkDef = viewLinkImpl.getViewLinkDef();

    AssociationDefImpl assocDef = new AssociationDefImpl(viewLinkAccName, null, RowIterator.class);

    assocDef.setAssociation(viewLinkDef);
    assocDef.setEndName(((ViewObjectImpl)releaseVO).getViewDef().getName());
    assocDef.setOtherEndName(
            ((ViewObjectImpl)savedRS).getViewDef().getName());
    assocDef.setAssociationVOName(viewDefName);

    // create the accessor attribute
    ViewAttributeDefImpl viewAttrDefImpl = new ViewAttributeDefImpl(viewLinkAccName,
                                                                    null, assocDef,
                                                                    releaseVO.getAttributeCount(),
                                                                    assocDef
                                                                    .getAttributeKind(), false, null,
                                                                    null, null, null, this);

    viewLinkImpl.setSourceAccessor (viewAttrDefImpl);
    // Add the attribute to this voi
    addAttrDef(viewAttrDefImpl);

    // The position of the first dynamic attribute is recorded only once. Each later one only
    // raises the count.
    if (mDynAttrOffset == -1)  // first dynamic attribute
      mDynAttrOffset = mAttrDefs.length-1;
    mDynAttrCount++;
  }

  /**
   * @return the accessor attribute of this view object for the given view link,
   * or null if none is found
   */
  public AttributeDef findViewLinkAccessor(ViewLink viewLink)
  {
    initViewAttributeDefImpls();
    // ensure the def objects
    if (mAttrDefs == null)
      return null;
    ViewLinkImpl viewLinkImpl = (ViewLinkImpl)viewLink;
    ViewLinkDefImpl viewLinkDef = viewLinkImpl.getViewLinkDef();

    if (viewLinkDef == null)
    {
      Diagnostic.ASSERT(false, "View link definition is null for view link: " + viewLinkImpl.getName ());
    }

    int vlAttrDefsC = mAttrDefs.length;
    for (int i =0; i < vlAttrDefsC; i++)
    {
      ViewAttributeDefImpl attrDef = mAttrDefs[i];
      // The accessor direction must match this object's end of the link. As source, it must be a
      // forward accessor, and as destination a reverse one. Both are inverted when the link usage
      // is reversed.
      boolean flipped = viewLinkImpl.isReversedUsage();
      boolean isRevAcc = attrDef.isReverseAccessor();
       // test if the view link definition is the same
       // and if the link accessor points in the proper direction for this view object
      if (attrDef.findViewLinkDefImpl() == viewLinkDef)
      {
        // When this object is both source and destination, only the source rule is tried.
        if (viewLinkImpl.getSource() == this)
        {
          if ((!flipped && !isRevAcc) || (flipped && isRevAcc)) // proper accessor
            return attrDef;
        }
        else if (viewLinkImpl.getDestination() == this)
        {
          if ((!flipped && isRevAcc) || (flipped && !isRevAcc)) // proper accessor
            return attrDef;
        }
      }
    }
    return null;
  }

  /*
   * Returns true if the view definition or the user defines a query.
   */
  boolean hasQuery()
  {
    if (!mViewDef.hasQuery() && mUserDefinedQuery == null)
      return false;
    return true;
  }

  /**
   * return the finder implementation's rowset.
   */
  public ViewRowSetImpl getByKeyFinderRS()
  {
    return mByKeyFinderRS;
  }

  private void setUseOnlyUsageWhere(boolean bAllUsage)
  {
    // Nothing changes when the requested mode is already in effect. Only a real change marks the
    // query to be rebuilt.
    if (bAllUsage == mAllWhereFragments)
    {
      mAllWhereFragments = !bAllUsage;
      setQueryAsChanged(true);    // must re-build the query the filter state changed
    }
  }

  void removeFinderRowSet()
  {
    if (mByKeyFinderRS != null)
    {
      ViewObject finderVO = mByKeyFinderRS.getViewObject();
      // The finder view object is removed along with the reference, so the next retrieveByKey
      // recreates both.
      if (finderVO != null)
        finderVO.remove();
      mByKeyFinderRS = null;
    }
  }

  /**
   * Retrieves the rows matching the given key, using all where fragments.
   */
  protected Row[] retrieveByKey(
    ViewRowSetImpl rs, Key key, int rowCount)
  {
    return retrieveByKey(rs, key, rowCount, false);
  }

  /**
   * Retrieves the rows matching the given key through an internal finder
   * view object.
   */
  protected Row[] retrieveByKey(
    ViewRowSetImpl rs, Key key, int rowCount, boolean bUseOnlyUsage)
  {
    ViewObjectImpl finderVoi;
    if (mByKeyFinderRS == null)
    {
      String viewName =
        JboNameUtil.getInstNameFromDefName(getViewDef().getName())
        + "_findByKey_";

      finderVoi = (ViewObjectImpl)
        ((ApplicationModuleImpl)getApplicationModule()).createViewObject
        (viewName, getViewDef());

      // mark it as internal and exclude it from passivation
      finderVoi.setInternal(true);
      // The internal finder is never passivated.
      finderVoi.bPassivate = false;
      initViewAttributeDefImpls();
      // Ensure that our attridx is initialized before we copy the keyattrrefs!
      finderVoi.getAttributeCount();
      // The finder shares this object's key attribute array rather than building its own.
      // getAttributeCount must run first so the finder's attribute indexes are set up before the
      // array is handed over.
      finderVoi.mKeyAttrRefs = mKeyAttrRefs;
    }
    else
    {
      finderVoi = (ViewObjectImpl)mByKeyFinderRS.getViewObject();
    }

    // The finder's where-fragment mode is set on every call, because the same finder serves both
    // modes.
    finderVoi.setUseOnlyUsageWhere(bUseOnlyUsage);
    EntityReference[] entRefs = getViewDef().getEntityReferences();

    StringBuffer sbWhere = new StringBuffer(100);

    int bindingStyle = getBindingStyle();

    boolean bMasterAdded = false;
    Object[] originalVOParams = null;

    int bindIdx=0;

    // if only using for coordination,
    // no need to combine static where clause&View criteria
    rs.setExecuteMaster(true);
    // The static where clause, view criteria and association clause are combined only when all
    // where fragments are wanted or the query is full SQL. Otherwise only the key predicates
    // filter the finder.
    if (!bUseOnlyUsage || isFullSql())
    {
      originalVOParams = rs.getParameters(false);
      String sStaticVOWhereClause = getWhereClause();
      if (sStaticVOWhereClause != null &&
          sStaticVOWhereClause.length() > 0)
      {
        sbWhere.append(sStaticVOWhereClause);
        bMasterAdded = true;
      }

      String viewCritClause = getViewCriteriaClause();
      if (viewCritClause != null &&
          viewCritClause.length() > 0)
      {
        sbWhere.append(bMasterAdded ? " AND " : "");
        sbWhere.append(viewCritClause);
        bMasterAdded = true;
      }

      // The association clause is given the number of where-clause parameters the row set already
      // holds.
      String assocClause = getAssociationClause(rs.getWhereClauseParams().length);
      if (assocClause != null &&
          assocClause.length() > 0)
      {
        sbWhere.append(bMasterAdded ? " AND " : "");
        sbWhere.append(assocClause);
        bMasterAdded = true;
      }
    }

    // Build the key predicates and collect their bind values
    Object[] keyVals = key.getKeyValues();
    int keyFrom=0;
    AttributeDefImpl[] usedKeyAttrRefs = (AttributeDefImpl[]) getKeyAttributeDefs();

    ArrayList binds = new ArrayList(keyVals.length);
    boolean containsNullKeyVal = false;
    int bndIdx;
    if (originalVOParams != null)
    {
      // The numbered binds continue after the view object's own parameters, because those
      // parameters are bound first at positions 0..n-1. For example, two original parameters and
      // one key value give the predicate ":3".
      bndIdx = originalVOParams.length;
    }
    else
    {
      bndIdx = 0;
    }

    for (int i = 0; i < keyVals.length; i++)
    {
      // A null key value adds no predicate, but it marks the key as partial. That mark stops the
      // exact findByKey pass at the end from running.
      if (keyVals[i] != null)
      {
        // Allow Key to have NULL values and ignore them in the WHERE clause
        if (i >= usedKeyAttrRefs.length)
        {
          throw new InvalidParamException(CSMessageBundle.class,
                                          "25043",
                                          new Object[] {keyVals[i], new Integer(i), getName()});
        }
        String columnName = ((ViewAttributeDefImpl)usedKeyAttrRefs[i]).getColumnNameForQuery();
        // A column name with a dot after its first character, or the alias in a full-SQL query, is
        // used unquoted. Every other column name is wrapped in double quotes.
        if (columnName.indexOf('.') > 0 || isFullSql() && columnName.equals(((ViewAttributeDefImpl)usedKeyAttrRefs[i]).getAliasName()))
        {
          // Qualified column name.
          // Or if we're in "Use SQL Query", we want to always use the alias (even if quotes in use inside the SQL).
          sbWhere.append(bMasterAdded ? " AND " : "")
                 .append(columnName);
        }
        else
        {
          sbWhere.append(bMasterAdded ? " AND " : "")
                 .append("\"")
                 .append(columnName)
                 .append("\"");
        }
        bMasterAdded = true;
        // NullValue becomes "IS NULL" with no bind value. It also counts as a null key value, so
        // the final findByKey pass is skipped.
        if (keyVals[i] instanceof NullValue)
        {
          sbWhere.append(" IS NULL");
          containsNullKeyVal = true;
        }
        else
        {
          // Binding style 1 uses numbered ":n" placeholders. Any other style uses positional "?"
          // placeholders, and their order must match the order of the binds list.
          if (bindingStyle == 1)
          {
            // numbered bind variables
            sbWhere.append(" = :" + (++bndIdx));
          }
          else
          {
            sbWhere.append(" = ?");
          }
          binds.add(keyVals[i]);
        }
      }
      else
      {
        containsNullKeyVal = true;
      }
    }

    finderVoi.setWhereClause(sbWhere.toString());

    // On the first call the finder's default row set is used. Later calls create a fresh row set
    // on the same finder view object and replace the reference to the previous one.
    if (mByKeyFinderRS == null)
    {
      mByKeyFinderRS = finderVoi.getDefaultRowSet();
    }
    else
    {
      mByKeyFinderRS = finderVoi.createViewRowSet(null, false);
    }
    mByKeyFinderRS.setAssociationConsistent(false);
    // Stale parameters from an earlier lookup are cleared before the new binds are set.
    mByKeyFinderRS.setWhereClauseParams(null);

    // bind the original view object params first, then the key values

    if (originalVOParams != null || binds.size() > 0)
    {
      bindIdx=0;
      for (int i2 = 0; originalVOParams != null && i2 < originalVOParams.length; i2++)
      {
        mByKeyFinderRS.setWhereClauseParam(bindIdx++ , originalVOParams[i2]);
      }
      for (int i2 = 0; i2 < binds.size(); i2++)
      {
        mByKeyFinderRS.setWhereClauseParam(bindIdx++ , binds.get(i2));
      }
    }
    finderVoi.setOrderByClause(getOrderByClause());
    // The range size is the requested row count. The fetch size is unlimited, so the range alone
    // bounds the result.
    mByKeyFinderRS.setRangeSize(rowCount);
    finderVoi.setMaxFetchSize(-1);

    mByKeyFinderRS.executeQuery();
    Row[] resultRow = mByKeyFinderRS.getAllRowsInRange();

    // When every key value was supplied and the view has entity references, the range rows are
    // replaced by an exact findByKey on the finder row set.
    if (!containsNullKeyVal && entRefs != null)
    {
      resultRow = mByKeyFinderRS.findByKey(key, rowCount, bUseOnlyUsage, true);
    }

    return resultRow;
  }

  public static ViewRowSetIteratorImpl getImplObject(Object o)
  {
    ViewRowSetIteratorImpl vrsi;

    // Any other argument is cast to an iterator, so a non-iterator object throws
    // ClassCastException and null comes back as null.
    if(o instanceof ViewObjectImpl) 
    {
      vrsi = ((ViewObjectImpl)o).getDefaultRowSet().getDefaultRowSetIterator();
    }
    else if(o instanceof ViewRowSetImpl)
    {
      vrsi = ((ViewRowSetImpl)o).getDefaultRowSetIterator();
    }
    else
    {
      vrsi = ((ViewRowSetIteratorImpl)o);
    }
    return vrsi;
  }

  public final String createXMLDefinition(int recurseDepth)
  {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    // This emits a DTD element declaring one or more row elements. The table records view
    // definitions already printed, and is sized to the attribute count plus two.
    pw.println("<!ELEMENT "+ getXMLElementTag()+" ("+
               printXMLDefinition(
                 createViewRowSet(null, false),
                 new Hashtable(getAttributeDefs().length+2),
                 pw, recurseDepth)+
                 "+)>");

    sw.flush();
    String sXMLDef = sw.toString();
    return sXMLDef;
  }

 /**
  * Builds a new secondary row set holding the rows of the given row set,
  * inserting the rows themselves if the secondary row set got its own QC,
  * otherwise copies of them.
  * @param primary The source ViewRowSetImpl
  * @return ViewRowSetImpl
  */
  ViewRowSetImpl createSecondaryRowSetForWriteXML(ViewRowSetImpl primary)
  {
      ViewRowSetImpl secondary = createViewRowSet (null, false);

      QueryCollection priQC = primary.mQC;
      // The primary QC's rows are collected before the secondary row set executes its query.
      ArrayList rowKeyList = new ArrayList(5);
      if (priQC != null)
      {
          if (priQC.getRowCount() > 0)
          {
              for (int i = 0; i < priQC.getRowCount(); i++)
              {
                  rowKeyList.add (priQC.get(i));
              }
          }
      }
      secondary.executeQuery();               
      // If the secondary row set shares the primary's QC, copies are inserted rather than the same
      // row instances.
      boolean addRow = (secondary.mQC != primary.mQC); // if different QC
      
      //Insert the collected rows into this secondary rowset
      for (int i = 0; i < rowKeyList.size(); i++)
      {
          secondary.insertRow( 
                  addRow ? (Row)rowKeyList.get(i) :
                          secondary.makeRowCopy((ViewRowImpl)rowKeyList.get(i)));
      }
      // The secondary row set is made forward-only once filled.
      secondary.setForwardOnly(true);

      return secondary;
  }

  public Node writeXML(long options, HashMap attrMap)
  {
    XMLDocument doc = new XMLDocument();

    // The caller's attribute map is replaced by the validated map.
    attrMap = ViewRowImpl.validateVOAttrXMLRules(getViewDef().getFullName(), attrMap);

    ViewRowSetImpl primary = getDefaultRowSet();

    Element docElem = doc.createElement(getXMLElementTag());
    doc.appendChild(docElem);
    appendXMLElementNodes(primary, doc, docElem, -2, options, attrMap);
    Node finalResult = doc.getDocumentElement();
    // The root element is detached from its document, so the returned node has no parent.
    finalResult.getParentNode().removeChild(finalResult);
    return (finalResult);
  }

  public Node writeXML(int depth, long options, XSLStylesheet stylesheet)
  {
      return JboXMLUtil.writeAndProcessXML(this, depth, options, stylesheet);
  }

  public Node writeXML(long options, HashMap attrMap, XSLStylesheet stylesheet)
  {
      return JboXMLUtil.writeAndProcessXML(this, options, attrMap, stylesheet);
  }

  public final Node writeXML(int viewRowDepth, long options)
  {
    XMLDocument doc = new XMLDocument();
    ViewRowSetImpl rs = getDefaultRowSet();

    Element docElem = doc.createElement(getXMLElementTag());
    doc.appendChild(docElem);
    appendXMLElementNodes(rs, doc, docElem, viewRowDepth, options);
    Node finalResult = doc.getDocumentElement();
    finalResult.getParentNode().removeChild(finalResult);
    return(finalResult);
  }

  protected String printXMLDefinition(RowSetImpl drs, Hashtable seenVODefs,
                                      PrintWriter pw, int recurseDepth)
  {
    return drs.printXMLDefinition(seenVODefs, pw, recurseDepth);
  }

  protected void appendXMLElementNodes(RowSetImpl drs, Document doc, Node parentNode, int viewRowXMLDepth,
                                       long options, HashMap attrMap)
  {
    drs.getXMLElementNode(doc, parentNode, viewRowXMLDepth, options, attrMap);
  }

  protected void appendXMLElementNodes(RowSetImpl drs, Document doc, Node parentNode, int viewRowXMLDepth,
                                       long options)
  {
      drs.getXMLElementNode(doc, parentNode, viewRowXMLDepth, options, null);
  }

  public final void readXML(Element viewTagNode, int depth, XSLStylesheet stylesheet) 
  {
      JboXMLUtil.processAndReadXML(this,viewTagNode, depth, stylesheet);
  }
 
  public final void readXML(Element vdi, int viewRowXMLDepth)
  {
    // always use the default rowset for restore
    ViewRowSetImpl rs = getDefaultRowSet();

    // The default row set is executed first, so XML rows can be matched against rows already in
    // it.
    if (!rs.isExecuted())
    {
      rs.executeQuery();
    }
    updateRowSetFromXML(vdi, viewRowXMLDepth, rs);
  }
      

  /**
   * Reads the rows of the given XML element into the default row set, then
   * applies the deleted rows. All row errors are collected and thrown
   * together as a ReadXMLException.
   */
  public void readFromXml(XmlDocumentReader docReaderCtx, Element viewTagNode)
  {
    ViewRowSetImpl rs = getDefaultRowSet();

    if (!rs.isExecuted())
    {
      rs.executeQuery();
    }
    // Errors are gathered rather than thrown, so every row is processed before one
    // ReadXMLException reports them all.
    ArrayList errors = updateRowSetFromXML(viewTagNode, -2, rs,
                                           docReaderCtx,
                                           docReaderCtx.createRowNodeIterator(this, viewTagNode));
    NodeIterator rowNodeIterator = docReaderCtx.createDeletedRowNodeIterator(this, viewTagNode);
    Element viewRowNode;
    while ((viewRowNode = (Element)rowNodeIterator.nextNode()) != null)
    {
      // Deleted rows are tagged for removal so the second update pass deletes them.
      viewRowNode.setAttribute("bc4j-action", "remove");
    }

    // Reset the iterator!
    while (rowNodeIterator.previousNode() != null);

    ArrayList errors_2 = updateRowSetFromXML(viewTagNode, -2, rs, docReaderCtx, rowNodeIterator);
    if (errors_2.size() > 0)
    {
        errors.addAll(errors_2);
    }
    if (errors.size() > 0)
    {
        throw new ReadXMLException(viewTagNode.getTagName(), errors);
    }
  }
  

  
  
  public String getXMLElementTag() 
  {
      String xmlT = (String ) getProperty("XML_ELEMENT");
      // The XML_ELEMENT property, when set, overrides the tag from the view definition.
      return ((xmlT != null) ? xmlT : mViewDef.getXMLElementTag());
  }

  public String getXMLRowElementTag() 
  {
      return mViewDef.getXMLRowElementTag();
  }


/**
 * Updates the rows of the given row set from the row elements directly
 * under the view object element.
 * @param _xmlViewObject element of this view object
 * @throws ReadXMLException if any row could not be read
 */
 protected void updateRowSetFromXML(Element _xmlViewObject, int fetchMode,
                                    RowSetImpl rs)
 {
    DocumentTraversal creator =
        (DocumentTraversal) _xmlViewObject.getOwnerDocument();
    // This filter only accepts the row elements directly under the
    // view object element.
    NodeFilter filter = new RowNodeFilter(_xmlViewObject, getViewDef().getXMLRowElementTag());
    NodeIterator nodes =
        creator.createNodeIterator(_xmlViewObject, NodeFilter.SHOW_ELEMENT,
                                   filter, false);
    ArrayList c = updateRowSetFromXML(_xmlViewObject, fetchMode, rs, null, nodes);
    // Row errors are gathered across all row elements first, so every readable row is still
    // applied before one ReadXMLException reports the rest.
    if (c.size() > 0)
      throw new ReadXMLException(_xmlViewObject.getTagName(), c);
  }

    /*
     * Accepts the row elements directly under the view object node
     */
  class RowNodeFilter implements org.w3c.dom.traversal.NodeFilter 
  {
    private Node mVoNode;
    private String mRowNodeName;

    RowNodeFilter(Node voNode, String rowNodeName) 
    {
      mVoNode = voNode;
      mRowNodeName = rowNodeName;
    }

    public short acceptNode(Node n) 
    {
      int retVal = NodeFilter.FILTER_SKIP;
      String nnodeName = n.getNodeName();
      // The parent check keeps row-named elements nested deeper in the document from being taken
      // as rows of this view object.
      if (n.getNodeType() == Node.ELEMENT_NODE
          && mVoNode.equals(n.getParentNode())
          && nnodeName.equals(mRowNodeName))
        retVal = NodeFilter.FILTER_ACCEPT;
      return (short) retVal;
    }
  }


 /**
  * Updates the rows of the row set, looked up by key, from the row
  * elements returned by the iterator.
  * @param xmlViewObject - Element that represents this ViewObject
  * @return arrayList of Xml Errors.
  */
  ArrayList updateRowSetFromXML(Element _xmlViewObject, int fetchMode,
                                 RowSetImpl rowContext, XmlDocumentReader rdr, 
                                 NodeIterator rowNodes)
  {
    AttributeDefImpl[] keyAttrRefs = (AttributeDefImpl[]) getKeyAttributeDefs();
    Object[] keyValues = getDefaultKeyValues(rowContext);
    
    Element _xmlRowElement = (Element) rowNodes.nextNode();
    // Copies the key definitions into a fresh array, so readKeyAttributes never works on the array
    // returned by getKeyAttributeDefs.
    AttributeDefImpl[] keys = new AttributeDefImpl[keyAttrRefs.length];
    System.arraycopy(keyAttrRefs, 0, keys, 0, keys.length);
    ViewAttributeDefImpl[] defs = getViewAttributeDefImpls();
    Object[] vals = new Object[keyValues.length];
    ArrayList errors = new ArrayList(1);
    Key key = null;
    RowReadXMLException rdre = null;
    while (_xmlRowElement != null) {
      // vals is reset from the default key values for every row element, so key values read from
      // an earlier row never carry over into the next lookup.
      System.arraycopy(keyValues, 0, vals, 0, keyValues.length);
      boolean useFullKey =
              readKeyAttributes(rdr, _xmlRowElement, keys, vals);
      key = new Key(vals);
      Row[] rowArr =
          rowContext.findByKey(key, 2);
      Row r = ((rowArr != null && rowArr.length > 0) ? rowArr[0] : null);
       // Error if will return more than 1 row with specified key
       if (rowArr != null && rowArr.length > 1)
         {
          ArrayList al = new ArrayList(1);
          al.add(new TooManyObjectsException(this.getViewDef().getFullName(), key));
          errors.add(new RowReadXMLException(key, _xmlRowElement.getTagName(), 
                                             al));
          
         }
      else
        {
          
          rdre = (RowReadXMLException) ViewRowImpl.updateRowFromXML(rowContext, fetchMode,
                                              _xmlRowElement, defs, useFullKey,
                                              (ViewRowImpl) r, true, rdr);
          if (rdre != null)
          {
            // The error gets its own Key built from the key's values, so it does not share the
            // vals array that the next row overwrites.
            rdre.setRowKey(new Key(key.getKeyValues()));
            errors.add(rdre);
          }
        }
      _xmlRowElement = (Element) rowNodes.nextNode();
    } 
    // The iterator is detached only after the loop, so an exception thrown while reading a row
    // leaves it attached.
    rowNodes.detach();
    return errors;
  }

   protected boolean checkPassivateViewAttributes() {
        return getViewDef().isPassivateTransients();
    }

  /**     
         * Returns whether the given attribute is a transient attribute that is
         * passivated and activated with the view object.
         *  @param attrDef attribute to be passivated
         */
        protected final boolean isPassivatableTransientAttribute(ViewAttributeDefImpl attrDef)
        {
                return attrDef.isPassivatableTransientAttribute(this);
        }

  /**     
         * Set Attribute with passivatable transients.  These transients attributes will be
         * programatically passivated and programmatically activated. 
         *  @param attrDef attribute to be passivated
         *  @param passivate flag indicating whether to passivate or not
         */
        protected final void setPassivatableTransientAttribute(ViewAttributeDefImpl attrDef, boolean passivate)
        {
                // The flag is changed only when attrDef is the same instance this view object
                // finds under that name; null or foreign definitions are ignored.
                if (attrDef != null && findAttributeDef(attrDef.getName()) == attrDef)
                        attrDef.mPassivate = passivate;
        }

  /**
     * Passivates the state of this view object. Does nothing by default.
     */
    protected void passivateState(Document document, Element rootElement)
    {
       //nothing to passivate
    }

  protected void passivateState(ViewRowImpl passivateRow, Document document, 
                                Element rootElement)
  {
        if (mViewRowSet != null)
        {
                passivateState(getDefaultRowSet(), passivateRow, document, rootElement);
        }
  }

   protected void passivateState(ViewRowSetImpl vrs, ViewRowImpl passivateRow, 
                                 Document document, Element rootElement) 
  {
        if (getCalculatedAttributeCount() > 0 || isViewLinkAccessorRetained () )
        {
                if(mAttrDefs==null)
                        return;
                int attrDefLen = mAttrDefs.length;
                ArrayList passivateAttrDefs = new ArrayList(attrDefLen);
                for(int i=0; i < attrDefLen ; i++) 
                {
             // Only attribute kinds 1, 3 and 4 are candidates, the same set getVOManagedAttributes
             // collects; other kinds are never passivated here.
             switch(mAttrDefs[i].getAttributeKind()) {
             case 1 :
             case 3 :
             case 4 : {
                   if(isPassivatableTransientAttribute(mAttrDefs[i])) 
                         {
                            passivateAttrDefs.add(mAttrDefs[i]);
                                 }       
                       }
                 }
             }
                int passivateCount = passivateAttrDefs.size();
                 if(passivateCount>0)
                {
                        // This is only a diagnostic; passivation still goes ahead without key
                        // attributes.
                        if ((mKeyAttrRefs != null) && (mKeyAttrRefs.length == 0) && Diagnostic.isOn())
                                Diagnostic.println("*** ViewObject:" + getName() + " with no Key Attribute will fail on activation! ***");
                                
                        // The default row set goes through the overload that looks the default row
                        // set up again; any other row set is passed on explicitly.
                        if(vrs.isDefaultRS()) 
                        {
                   passivateTransients(null, (AttributeDefImpl[])
                                       passivateAttrDefs.toArray(new ViewAttributeDefImpl[passivateCount]), 
                                       document, rootElement);
                        } 
                        else 
                        {
                               passivateTransients(vrs, null, (AttributeDefImpl[])
                                                   passivateAttrDefs.toArray(new ViewAttributeDefImpl[passivateCount]),
                                                   document, rootElement);
                        }
                }
        }        
    }

  AttributeDefImpl[] getVOManagedAttributes() 
    {
         ViewAttributeDefImpl[] adiArr = getViewAttributeDefImpls();
         ArrayList nodepAttrs = new ArrayList();
         for (int i=0; i<adiArr.length; i++)
         {
           switch(adiArr[i].getAttributeKind()) {
             case 1 :
             case 3 :
             case 4 : {
                     nodepAttrs.add(adiArr[i]);
             }
           }
         }
         return (AttributeDefImpl[])
                 nodepAttrs.toArray(new AttributeDefImpl[nodepAttrs.size()]);
    }   

  /**
   * Passivate a QueryCollection with new row tracker
   * @param qc - the query collection
   * @param key - must match with the qc
   * @param document - The document
   * @param rowSetElement - the rowSetElement where passivated QC should be appended to
   */
  protected void passivateNewRowTracker(QueryCollection qc, RowFilterKey key, 
                                        Document document, Element rowSetElement) 
             
  {
    // <QC>
    XMLElement qcElement = (XMLElement) document.createElement("QC");
    // Serialize key value
    Element keyElement = document.createElement("Ke");
    // The key element must be the first child of QC, because activation reads the QC key as the
    // first child's text.
    keyElement.appendChild(document.createTextNode(key.streamToString()));
    qcElement.appendChild(keyElement);

    ArrayList tracker = qc.mNewRowTracker;    
    int trackerCnt = (tracker != null) ? tracker.size() : 0;
    AttributeDefImpl[] modelAttrs = getVOManagedAttributes();
        
    // 1: Loop through tracker
    for(int i = 0; i < trackerCnt; i++) {
      NewRowTracker nrt = (NewRowTracker) tracker.get(i);
      // <NR/>
      XMLElement nrtElement = (XMLElement) document.createElement("NR");
      // Ke must also be the first child of NR; activation builds the row key from it by position.
      Element keyElementNrt = document.createElement("Ke");
      keyElementNrt.appendChild(document.createTextNode(nrt.mRow.getKey().
                                                        toStringFormat(false)));
      nrtElement.appendChild(keyElementNrt);

      //Initialized rows also carry their entity and attribute values
      //and are marked with the new flag
      ViewRowImpl nrtRow = nrt.mRow;
      // Only rows with post state -1 carry a Row child and the New flag; other tracked rows keep
      // just key, handle and index.
      if (nrtRow.getPostState() == -1)
      {
        // <Row>
        XMLElement row_des = (XMLElement) document.createElement("Row");          
        int[] ktp = getInsertParticipants();
        //EOBEGIN
        EntityImpl[] l = nrtRow.getEntities();
        // EO elements come first and the Attrs element follows them at position ktp.length;
        // activation reads the children by these positions.
        for (int j=0; j<ktp.length; j++)
        {            
          // <EO>
          XMLElement eo_des = (XMLElement) document.createElement("EO");
          eo_des.setAttribute("Name", (new Integer(j)).toString());
          l[j].appendXMLElementNodes(document, eo_des, 0, 
                                     268435456L, 
                                     l[j].getAttributeDefImpls());
          row_des.appendChild(eo_des);
        }
        //EOEND
        // <Attrs>
        if (modelAttrs.length>0)
        {
          XMLElement trans_attrs = (XMLElement) document.createElement("Attrs");
          nrtRow.appendXMLElementNodes(document, trans_attrs, 0, 0L, modelAttrs);
          // An empty Attrs element is left out; activation checks the child count before reading
          // it.
          if (trans_attrs.getChildNodes().getLength()>0)
            row_des.appendChild(trans_attrs);
        }

        nrtElement.appendChild(row_des);
        nrtElement.setAttribute("New", "1");
      }
      // Hdl and Idx are written for every tracked row and are parsed back as a long and an int on
      // activation.
      nrtElement.setAttribute("Hdl", nrtRow.getHandle().toString());
      nrtElement.setAttribute("Idx", (new Integer(nrt.mIndex)).toString());
      qcElement.appendChild(nrtElement);
    }
    // </NR>
    if (trackerCnt>0)
      rowSetElement.appendChild(qcElement);
    // </QC>
  }

  /**
   * Passivates the given attributes of the rows of the default row set.
   * @param activateRow the only row to passivate, or null for all fetched rows
   * @param activateAttrs must be initialized with list non-null, non-zero.
   * @param document
   * @param rootPassivate element the passivated rows are appended to
   */
  protected void passivateTransients(ViewRowImpl activateRow, 
                                       AttributeDefImpl[] activateAttrs, 
                                       Document document,
                                       Element rootPassivate) 
  {    
        if(mViewRowSet!=null) 
        {
      passivateTransients(getDefaultRowSet(), activateRow, activateAttrs, 
                          document, rootPassivate);               
        }     
  }

protected void passivateTransients(ViewRowSetImpl rowset, 
                                ViewRowImpl activateRow, 
                                AttributeDefImpl[] activateAttrs,
                                Document document, Element passivateRoot)
{
  ViewRowImpl currentRow;
  Element trElement = null;
  Element keyElement = null;

  int nonFetchedRowCnt = 0;
  int fetchCnt = rowset.getFetchedRowCount();

  // With no fetched rows nothing is written, even when a single activateRow is given.
  if(fetchCnt > 0 )
  { //nothing to be done if no rows are fetched

    int k = 0;
    // nonFetchedRowCnt acts as a flag: 1 means walk all fetched rows, 0 means write activateRow
    // once. With 3 fetched rows and no activateRow, rows 0, 1 and 2 are written and the loop stops
    // when k reaches 3.
    if(activateRow==null)
    {
      nonFetchedRowCnt=1;                                                                        
      currentRow = (ViewRowImpl) rowset.getRow(k++);
    }
    else
      currentRow = activateRow;

    int activateAttrsLength = activateAttrs.length;        
    while (currentRow != null)
    {
      trElement = document.createElement("Tr"); 
      keyElement = document.createElement("Ke");
      keyElement.appendChild(document.createTextNode(currentRow.getKey().
                                                     toStringFormat(false)));
      trElement.appendChild(keyElement);

      for(int j=0; j<activateAttrsLength; j++)  
      {                                      
        Object modelObject = currentRow.renderAttributeInXMLElement(document, 
                                                                    activateAttrs[j], 
                                                                    false);

        if(modelObject!=null)
           trElement.appendChild((Node)modelObject);           
      }
      //check if children nodes beside key has been be added to passivate
      if (!trElement.getFirstChild().equals(trElement.getLastChild()))
        passivateRoot.appendChild(trElement);
      
      if(nonFetchedRowCnt!=0 && k<fetchCnt)
        currentRow=(ViewRowImpl)rowset.getRow(k++); //next fetched row
      else
        break;
    }
  }        
}        
  
  protected void activateNewRowTracker(Element rootActivate) 
  { 
    activateNewRowTracker(getDefaultRowSet(), rootActivate);
  }

    /**
     * activate the view row set
     *
     * @param ViewRowSetImpl vrs the ViewRowSetImpl
     * @param rootActivate DOM element
     */
    protected void activateNewRowTracker(ViewRowSetImpl vrs, 
                                      Element rootActivate) 
    {              
      try 
      {
        ArrayList insertEntityList = null;
        NodeList qcList = rootActivate.getElementsByTagName("QC");
        int qcListLen = qcList.getLength();
        // Without QC elements the method returns before the row set is executed or touched.
        if (qcListLen == 0)
          return;

        AttributeDef[] keys = getKeyAttributeDefs();    
        int keyCnt = keys.length;
        ViewDefImpl vdi = getViewDef();
        EntityReference[] entRefs = vdi.getEntityReferences();
        int entCnt = (entRefs != null) ? entRefs.length : 0;
        int[] index=new int[entCnt];
        EntityImpl[] entity=new EntityImpl[entCnt];
        boolean[] replaceSeq = null;
        // Key attributes with a null mAttrDesc are marked here; for every activated new row their
        // passivated key values are set back directly.
        for (int i = 0; i < keyCnt; i++)
        {
          if (((ViewAttributeDefImpl) keys[i]).mAttrDesc == null)
          {
            if (replaceSeq == null)
              replaceSeq = new boolean[keyCnt];
            replaceSeq[i] = true;
          }
        }
        int whcParams = vrs.getWhereClauseParams().length;
          // A nonempty Ex attribute, or a row set that was already executed, forces re-execution;
          // otherwise only storage is made ready.
          if (rootActivate.getAttribute("Ex").length() > 0
              || vrs.isExecuted())
          {
            // Execute with view link mode 0, then restore the mode.
            byte oldMode = vrs.getViewLinkMode();
            try
            {
              vrs.setViewLinkMode((byte) 0);
              vrs.execute(true, true, true, false, false, null);
            }
            finally
            {
              // The old view link mode is put back even when execute throws.
              vrs.setViewLinkMode(oldMode);
            }
          }
          else
            vrs.ensureStorage(); // make sure the VR is initialized.
        Object[] defParams = vrs.mParamValues;
        QueryCollection defQC = vrs.getQueryCollection();
        ArrayList[] entityChanges = new ArrayList[entCnt];
        DBTransactionImpl dbti = getDBTransactionImpl();

        for (int i = 0; i < entCnt; i++)
        {
          // Each entity's modified rows are cloned so that consuming them while matching new rows
          // leaves the cache's own list unchanged.
          ArrayList modifiedRows = dbti.getEntityCache(
            entRefs[i].getEntityDef()).getModifiedRows();
          if (modifiedRows != null)
            entityChanges[i] = (ArrayList) modifiedRows.clone();
          index[i]=i;
        }
 
        ArrayList viewLinkAttrs = null;
        // Only the default row set switches to each QC's own parameters and query collection;
        // other row sets reuse their current ones.
        boolean sameParams = vrs.isDefaultRS();
        for (int qc_idx = 0; qc_idx < qcListLen; qc_idx++)
        {
          QueryCollection qc;
          Object[] paramValues;
          Element qc_node = (Element) qcList.item(qc_idx);
          if (sameParams)
          {
            String rowkey = qc_node.getFirstChild().getFirstChild().
              getNodeValue();
            // The QC key text is turned back into the parameter values that select or create the
            // matching query collection.
            paramValues = RowFilterKey.streamStringToValues(rowkey);

            RowFilter filter = buildRowFilter(paramValues);
            if (filter.isNull())
              qc = defQC;
            else
              qc = getCachedQueryCollection(filter);

            if (qc == null)
            {
              // Create another NONE filter
              qc = getCachedQueryCollection(buildNewCollection(paramValues));
            }
            vrs.setParamValues(paramValues);
            vrs.setQueryCollection(qc);
            byte oldMode = qc.getViewLinkMode();
            try
            {
              qc.setViewLinkMode((byte) 0);
              qc.executeQuery(paramValues, whcParams);
            }
            finally
            {
              // The query collection's view link mode is restored even when the query fails.
              qc.setViewLinkMode(oldMode);
            }
          }
          else
          {
            qc = vrs.getQueryCollection();
            paramValues = defParams;
          }
          
          // activate row tracker for sequence.
          NodeList newRowList = qc_node.getElementsByTagName("NR");
          int newRowListLen = newRowList.getLength();

          for (int iln=0;iln<newRowListLen;iln++)
             {
                 ViewRowImpl vrow;
                 
                 Element newrowelm = (Element) newRowList.item(iln);
                 
                 Key ke = new Key(newrowelm.getFirstChild().getFirstChild().getNodeValue(),keys);
                 
                 boolean alleoNull = true;
                 
                 for( int ie=0;ie<entCnt ;ie++)
                 {
                     // We prefer Key to the TrackerList if they are available.
                     Key keyEnt = ViewRowImpl.getEntityKeyFromViewRowKey(ke, ie, this);
                     try
                     {
                         // Without an entity key, the next modified entity that has a null key and
                         // was not yet claimed is taken; entities passed over are dropped from the
                         // copy too.
                         if( keyEnt == null )
                         {
                             // No Key, replay the changes.
                             ArrayList list = entityChanges[ie];
                             entity[ie]= null;
                             if( list != null )
                             {
                                 while (list != null && list.size() > 0)
                                 {
                                     EntityImpl ei = (EntityImpl) list.get(0);
                                     list.remove(0);
                                     // insertEntityList keeps one entity from being assigned to
                                     // two activated rows, across all QC elements of this call.
                                     if (ei.getKey() == null &&
                                         (insertEntityList == null ||
                                          !insertEntityList.contains(ei)))
                                     {
                                         entity[ie] = ei;
                                         if (insertEntityList == null)
                                             insertEntityList = new ArrayList();
                                         insertEntityList.add(ei);
                                         break;
                                     }
                                 }
                                 if( list.size() == 0 )
                                 {
                                     entityChanges[ie] = null;
                                 }
                             }
                         }
                         else
                         {
                             // Retrieve designated entity.
                             entity[ie] = entRefs[ie].getEntityDef(). 
                                 findByPrimaryKey(dbti, keyEnt );
                         }
                     }
                     catch( Exception e )
                     {
                         // A failed lookup is logged and treated like a missing entity.
                         if (Diagnostic.isOn())
                             Diagnostic.printStackTrace( e );
                         entity[ie] = null;
                     }
                     // alleoNull stays true only when every insert-participant entity is null;
                     // other entity usages do not affect it.
                     if (alleoNull && entRefs[ie].isInsertParticipant())
                     {
                         alleoNull = (entity[ie] == null);
                     }
                 }
                 vrow = vdi.newInstance(index, entity, this, vrs, null /* key */ );
                 // A Hdl that is not a decimal number throws, and the outer catch wraps it in a
                 // JboException.
                 Long hdl = new Long(newrowelm.getAttribute("Hdl"));
                
                 vrow.usePersistentId(hdl);
                 
                 
                 int[] ktp = getInsertParticipants();
                 if( vrow != null )
                 {
                     // Restoring marked key attributes takes priority over the new-row branch,
                     // even when all insert-participant entities are null.
                     if (replaceSeq != null)
                     {
                         Object[] oldis = ke.getKeyValues();
                         for (int k = 0; k < keys.length; k++)
                         {
                             if (replaceSeq[k])
                             {
                                 vrow.setAttribute(keys[k].getIndex(), oldis[k]);
                             }
                         }
                     }
                     //no insert participant entity was found: a new row
                     else
                     if (alleoNull)
                     { 
                         Object[] oldis = ke.getKeyValues();
                         MapInfo[] map_Info = getMapInfo();
                         for (int k = 0; k < keys.length; k++)
                         {
                           boolean populateAsChanged = true;
                              // Get info of the key attribute
                           MapInfo mi = map_Info[keys[k].getIndex()];
                           // If it does not belong to entityrow 0, check if your row has entity mi.getSourceIndex()
                           if (mi.getSourceIndex() >0)
                           {
                             EntityImpl eo1 = vrow.getEntity(mi.getSourceIndex());
                             populateAsChanged = (eo1 != null);
                           }
                           if(populateAsChanged)
                             vrow.populateAttributeAsChanged(keys[k].getIndex(), oldis[k]);
                         }
                        
                         EntityImpl[] l = vrow.getEntities();
                         for(int iee=0;iee<ktp.length;iee++)
                           {
                             l[iee].addInitializedEntityToCache();
                             l[iee].setInvalid();
                           }
                         //Initialize view link foreign keys from the parameter values
                         AttributeListImpl al = new AttributeListImpl();
                         // Parameter values are named by position, "0", "1" and so on, for
                         // initForeignKeyValues.
                         for( int k=0; k<paramValues.length;k++)
                         {
                             al.setAttribute(new Integer(k).toString(), paramValues[k] );
                         }
                         // View link destination attributes are looked up once per call and reused
                         // for later rows.
                         if (viewLinkAttrs == null)
                           viewLinkAttrs=getViewLinkDestinationAttributes();
                         if (viewLinkAttrs != null)
                             vrs.initForeignKeyValues(vrow, viewLinkAttrs, al);
                     }
                     else
                     {// existing row: set the entities that were found.
                         EntityImpl[] l = vrow.getEntities();
                         for(int iee=0;iee<l.length;iee++)
                         {
                             if(l[iee]==null &&
                                 entity[iee]!=null)
                             {
                                 vrow.setEntity(iee,entity[iee]);
                             }
                         }
                         if(getViewDef().isManageRowsByKey())
                           {//update the reference entities
                             QueryCollection qcol=vrow.getQueryCollection();
                             qcol.updateReferencedEntities(vrow,true);
                           }
                     }
                     
                     int nrowIndex = new Integer(newrowelm.getAttribute("Idx")).intValue();
                     
                     // Integer.MIN_VALUE as Idx means the row is appended with addNewRow instead
                     // of inserted at a position.
                     if (nrowIndex == Integer.MIN_VALUE)
                       qc.addNewRow(vrow);
                     else
                     {
                       int fc = qc.getFetchedRowCount();
                       // An index past the fetched rows is counted up while the collection reports
                       // more rows and is then clamped. With Idx 10, 4 rows fetched and three more
                       // available, the row goes in at 7.
                       if (nrowIndex > fc)
                       {
                         while (fc < nrowIndex && qc.hasMoreRow())
                           fc++;
                         nrowIndex = fc;
                       }
                       qc.add(nrowIndex,vrow,true,true);
                     }
                     //read the passivated values of a new row
                     if(newrowelm.getAttribute("New")!=null &&
                        newrowelm.getAttribute("New").length()>0 )
                     {
                       XMLElement k = (XMLElement) newrowelm;
                       NodeList newrowrows = k.getChildrenByTagName("Row");
                       AttributeDefImpl[] modelAttrs = getVOManagedAttributes();

                       // We do have a new row.
                       EntityImpl[] l = vrow.getEntities();
                       //start here
                       NodeList newrowchildrows = newrowrows.item(0).getChildNodes();
                       for (int j=0; j<ktp.length; j++)
                       {
                          int kptp = ktp[j];
                          l[kptp].readAttrsFromXML((Element)newrowchildrows.item(kptp),
                                                  l[kptp].getAttributeDefImpls(), 
                                                  1);
                       }
                       if (modelAttrs.length>0)
                       { //must be everything from attrs node except the EO rows
                         // The Attrs element is read only when it was written, as the child right
                         // after the EO elements.
                         if (newrowchildrows.getLength() > ktp.length)
                           {
                             vrow.readAttrsFromXML((Element)newrowchildrows.item(ktp.length),
                                                 modelAttrs, 0, null);
                         }
                       }
                       // Containership is adjusted only after all entity and view attributes of
                       // the row have been read.
                       for (int j=0; j<ktp.length; j++)
                         {
                           int kptp = ktp[j];
                           l[kptp].adjustContainershipForActivate();
                         }
                       
                       // The row is only queued; its new-row state is set later by
                       // initializeActivatedNewRows.
                       this.addActivatedRowToInitialize(vrow);
                   }
                 }
             }
            // After the NR elements of a QC are handled, the default row set gets its original
            // parameters and query collection back.
            if (sameParams)
            {
              vrs.setParamValues(defParams);              
              vrs.setQueryCollection(defQC);              
            }        
         }
        }
        
        catch (JboException vj)
        {
            // JboExceptions pass through unchanged; any other exception is wrapped.
            throw vj;
        }
        catch (Exception e)
        {
        throw new JboException(e);
        }
        
    }   
    void addActivatedRowToInitialize(Row row) 
    {
        if (mTransActivatedNewRows == null)
          mTransActivatedNewRows = new ArrayList(5);
        mTransActivatedNewRows.add(row);
    }
    void initializeActivatedNewRows() 
    {
      if(mTransActivatedNewRows!=null) 
      {
        for(int p=0; p<mTransActivatedNewRows.size(); p++)
        {
          ((Row)mTransActivatedNewRows.get(p)).setNewRowState((byte) -1);
        }
      }
      // The queue is cleared after each call, so a row is set to the new state only once.
      mTransActivatedNewRows=null;
    }

  protected ViewRowImpl handleActivatedRowNotFound(Key key) 
  {
      if(Diagnostic.isOn()) 
      {
              Diagnostic.println("Row "+key+" - could not activated");        
      }
      // Always returns null; the missing row is only reported through Diagnostic.
      return null;
  } 

  // reads the attribute value from the XML node into the row
  protected void activateTransientAttribute(ViewRowImpl vr, Node attrnode,  
                                            AttributeDefImpl attrdef)
  {
      vr.readAttributeFromXMLElement(attrnode, attrdef, true);
  }


  protected void activateTransients(AttributeDefImpl[] passivateAttrs, 
                                    Element rootActivate) 
  {
    activateTransients(getDefaultRowSet(), passivateAttrs, rootActivate);
  }

  protected void activateTransients(ViewRowSetImpl rowSetImpl, AttributeDefImpl[] aDefs, Element transientsState)
  {
    if (transientsState == null) {
      return;
    }
    try
    {
      NodeList transientNodes = transientsState.getElementsByTagName("Tr");

      int attCount = aDefs.length;
      int[] updatedIndex = new int[attCount];
      for (int i = 0; i < attCount; i++)
      {
        updatedIndex[i] = aDefs[i].getIndex();
      }

      AttributeDef[] keyDefs = getKeyAttributeDefs();
      for (int nodeIdx = 0; nodeIdx < transientNodes.getLength(); nodeIdx++)
      {
        Node node = transientNodes.item(nodeIdx);
        String keyCSV = node.getFirstChild().getFirstChild().getNodeValue();
        Key k = new Key(keyCSV, keyDefs);

        ViewRowImpl row = (ViewRowImpl)rowSetImpl.getRow(k);

        // Rows not yet loaded in the row set get one more chance through
        // handleActivatedRowNotFound; rows still missing are skipped and keep no restored values.
        if (row == null) {
          row = handleActivatedRowNotFound(k);
        }

        if (row == null) {
          continue;
        }
        for (int j = 0; j < attCount; j++) {
          activateTransientAttribute(row, node, aDefs[j]);
        }

        // Reports every restored attribute index as updated, so listeners see the activated
        // values.
        notifyRowUpdated(row.getQueryCollection(), row, updatedIndex, false);
      }
    }
    catch (JboException e) {
      throw e;
    }
    catch (Exception ex) {
      throw new JboException(ex);
    }
  }

  protected void activateState(Element vcElem)
  {
  }

  protected void activateState(ViewRowImpl currentRow, Element vcElem) {
    activateState(getDefaultRowSet(), currentRow, vcElem);
  }

  protected void activateState(ViewRowSetImpl rowSetImpl, ViewRowImpl currentRow, Element vcElem)
  {
    // Attribute definitions are built on first use.
    if (mAttrDefs == null) {
      initViewAttributeDefImpls();
    }

    // Nothing to restore unless there are calculated attributes or view link accessors are
    // retained.
    if ((vcElem == null) || ((getCalculatedAttributeCount() <= 0) && (!isViewLinkAccessorRetained())))
    {
      return;
    }

    ViewAttributeDefImpl[] attDefs = mAttrDefs;
    int attDefsLen = attDefs.length;

    ArrayList tmpList = new ArrayList(attDefsLen);

    for (int i = 0; i < attDefsLen; i++) {
      int attrKind = attDefs[i].getAttributeKind();
      switch (attrKind) {
      case 1:
      case 3:
      case 4:
        // Only attributes of these kinds that are passivatable transients are restored.
        if (isPassivatableTransientAttribute(attDefs[i])) tmpList.add(attDefs[i]);
        break;
      }
    }
    int tmpListLen = tmpList.size();
    if (tmpListLen > 0) {
      // Transient values are matched back to rows by key, so an empty key set cannot be activated.
      // A null mKeyAttrRefs does not trigger this check.
      if ((mKeyAttrRefs != null) && (mKeyAttrRefs.length == 0))
      {
        if (Diagnostic.isOn()) {
          Diagnostic.println("*** ViewObject:" + getName() + " with no Key Attribute found on activation! ***");
        }
        throw new JboException(CSMessageBundle.class, "25052", 
          new Object[] { getName() });
      }
      // The default row set goes through the two-argument overload; other row sets are searched
      // directly.
      if (rowSetImpl.isDefaultRS()) {
        activateTransients((AttributeDefImpl[])tmpList.toArray(new ViewAttributeDefImpl[tmpListLen]), vcElem);
      }
      else
      {
        activateTransients(rowSetImpl, (AttributeDefImpl[])tmpList.toArray(new ViewAttributeDefImpl[tmpListLen]), vcElem);
      }
    }
  }

  public void readRowXML(org.w3c.dom.Element rowNode, int rowState)
  {
    boolean hasOld = false;

    AttributeDefImpl[] keyAttrDefs = (AttributeDefImpl[])((ViewObjectImpl)getViewObject()).getKeyAttributeDefs();
    Object[] keyObjects = new Object[keyAttrDefs.length];

    for (int i = 0; i < keyAttrDefs.length; i++)
    {
      // A "-Old" element takes precedence over the current value so the row is found by its key
      // from before the change. A key attribute with neither element stays null in the key.
      NodeList nl = ((XMLElement)rowNode).getChildrenByTagName(keyAttrDefs[i].getXMLElementTag() + "-Old");
      if (nl.getLength() > 0)
      {
        hasOld = true;
        keyObjects[i] = keyAttrDefs[i].getXMLContentValue((Element)nl.item(0), false);
      }
      else
      {
        nl = ((XMLElement)rowNode).getChildrenByTagName(keyAttrDefs[i].getXMLElementTag());
        if (nl.getLength() > 0)
        {
          keyObjects[i] = keyAttrDefs[i].getXMLContentValue((Element)nl.item(0), false);
        }
      }
    }

    Row[] keyRows = findByKey(new Key(keyObjects), 1);
    Object result = ViewRowImpl.updateRowFromXML(this.mViewRowSet, rowState, rowNode, this.mAttrDefs, hasOld, (ViewRowImpl)(keyRows.length > 0 ? keyRows[0] : null), false, null);
    // Only a JboException result is raised; any other result is ignored.
    if ((result instanceof JboException))
      throw ((JboException)result);
  }

  public void readRowXML(org.w3c.dom.Element rowNode, int rowState, XSLStylesheet xslSheet)
  {
    if (xslSheet != null)
    {
      XMLDocument spoofedDoc = new XMLDocument();
      // The row node is detached from its own document and made the root of a new one, because the
      // stylesheet is applied to a whole document. The caller's document loses this node.
      rowNode.getParentNode().removeChild(rowNode);
      try
      {
        spoofedDoc.appendChild(rowNode);
      }
      catch (Exception e)
      {
        // Appending a node owned by another document can fail, so the node is adopted into the new
        // document first.
        spoofedDoc.appendChild(spoofedDoc.adoptNode(rowNode));
      }
      rowNode = JboXMLUtil.processXSL(spoofedDoc, xslSheet).getDocumentElement();
    }
    readRowXML(rowNode, rowState);
  }

  public void setQueryOptimizerHint(String hint) {
    this.mOptimizerHint = hint;
  }

  public String getQueryOptimizerHint() {
    return this.mOptimizerHint;
  }

  public void dumpQCs()
  {
    System.out.println("!!! ViewObject " + getName());
    Enumeration e = this.mQCs.elements();
    while (e.hasMoreElements()) {
      QueryCollection qc = (QueryCollection)e.nextElement();
      RowFilter rowFilter = qc.getRowFilter();
      System.out.println("%%%%%%% qc.rowFilter " + rowFilter);
    }
  }

  public Row findRowInQCs(Object[] bindings, Key key, Object queryKey)
  {
    RowFilter rowFilter = buildRowFilter(bindings);
    QueryCollection qc = getCachedQueryCollection(rowFilter);
    ArrayList rows = null;
    Row row = null;

    if (qc != null) {
      // With a null key the row is looked up by queryKey, which must then be an Integer row id.
      if (key.isNull()) {
        ViewRowStorage rowStorage = qc.getRowStorageFromId(((Integer)queryKey).intValue());
        if (rowStorage != null) {
          return rowStorage.getRowImpl();
        }
      } else {
        rows = qc.findByKey(key, 1);
        // Rows created but not found by key in the query collection are searched in its new-row
        // trackers.
        if (((rows == null) || (rows.size() == 0)) && (qc != null)) {
          row = NewRowTracker_findRow(qc, key);
          if (row != null)
            return row;
        }
      }
    }
    if ((rows != null) && (rows.size() != 0))
      row = (Row)rows.get(0);
    else {
      // Without a cached query collection the retrieval runs against the default row set.
      Row[] r = retrieveByKey(qc == null ? getDefaultRowSet() : qc.getRowSetImpl(), key, 1, true);

      if ((r != null) && (r.length > 0)) {
        row = r[0];
      }
    }
    return row;
  }

  ViewAttributeDefImpl[] getViewAttrDefsFromNames(String[] atNames)
  {
    ViewAttributeDefImpl[] allAttrs = getViewAttributeDefImpls();
    // Null names select all attributes. Unknown names are dropped silently, results follow the
    // order of atNames, and a repeated name is returned twice.
    if (atNames == null)
    {
      return allAttrs;
    }

    ArrayList vaDefs = new ArrayList(atNames.length);

    int allAttLen = allAttrs.length;
    for (int i = 0; i < atNames.length; i++)
    {
      String attName = atNames[i].intern();
      for (int atIndx = 0; atIndx < allAttLen; atIndx++)
      {
        if (!allAttrs[atIndx].getName().equals(attName)) {
          continue;
        }
        vaDefs.add(allAttrs[atIndx]);
        break;
      }

    }

    return (ViewAttributeDefImpl[])vaDefs.toArray(new ViewAttributeDefImpl[vaDefs.size()]);
  }

  public void activateIteratorState(org.w3c.dom.Element iteratorElem, boolean isRangePassivation)
  {
    ViewRowSetImpl rowset = getDefaultRowSet();
    rowset.activateIteratorState(iteratorElem, isRangePassivation);
  }

  protected ViewRowImpl activateCurrentRow(ViewRowSetIteratorImpl it, ViewRowSetImpl rs, Key cKey)
  {
    ViewRowImpl currentRow = null;

    currentRow = (ViewRowImpl)rs.getRow(cKey);
    if (currentRow == null)
    {
      Row[] currentRows = rs.findByKey(cKey, 1, true, false);
      // Only an exact single match restores currency; none or several leave the row null.
      if (currentRows.length == 1)
      {
        currentRow = (ViewRowImpl)currentRows[0];
      } else if (Diagnostic.isOn()) {
        Diagnostic.println("Activation Warning: Failed to reset currency to row with key:" + cKey);
      }

    }

    return currentRow;
  }

  private IteratorStateHolder getIteratorState(ViewRowSetImpl rs)
  {
    IteratorStateHolder ish = null;
    if (rs != null) {
      ish = rs.getIteratorState();
    }

    return ish;
  }

  // Drops the tracker of the given row; trackers listed after it whose index
  // is at or past the removed index move down by one.
  void NewRowTracker_removeAndAdjust(QueryCollection qc, ViewRowImpl aRow, int index)
  {
    ArrayList list = qc.mNewRowTracker;
    int n = list.size();
    boolean hasShifted = true;
    for (int i = n - 1; i >= 0; i--) {
      NewRowTracker nrt = (NewRowTracker)list.get(i);
      if (nrt.mRow == aRow) {
        hasShifted = false;
        list.remove(i);
        // An emptied list is set to null so lookups and passivation treat the query collection as
        // having no new-row trackers.
        if (list.size() == 0)
          qc.mNewRowTracker = null;
      }
      else {
        if ((index > nrt.mIndex) || (!hasShifted) || 
          (nrt.mIndex <= 0)) continue;
        nrt.mIndex -= 1;
      }
    }
  }

  ViewRowImpl NewRowTracker_findRow(QueryCollection qc, Key aKey)
  {
    ArrayList list = qc.mNewRowTracker;
    if ((list == null) || (list.size() == 0)) {
      return null;
    }
    int n = list.size();
    // Searches newest tracker first and returns the first row whose key matches.
    for (int i = n - 1; i >= 0; i--) {
      NewRowTracker nrt = (NewRowTracker)list.get(i);
      if (nrt.mRow.getKey().equals(aKey)) {
        return nrt.mRow;
      }
    }

    return null;
  }

  XMLElement passivateDynamicInfo(XMLDocument doc)
  {
    XMLElement vcElem = (XMLElement)doc.createElement("Dyn");
    // In full-SQL mode only the select is stored, preferring a user-defined query over the
    // definition's query.
    if (this.mViewDef.mFullSql) {
      org.w3c.dom.Node n = doc.createElement("Se");
      org.w3c.dom.Node cdataN = doc.createCDATASection("Se");
      String fullSelect = getUserDefinedQuery();
      if (fullSelect == null) {
        fullSelect = this.mViewDef.getQuery();
      }
      cdataN.setNodeValue(fullSelect);
      n.appendChild(cdataN);
      vcElem.appendChild(n);
    } else {
      ViewDefImpl vd = this.mViewDef;
      org.w3c.dom.Node n = doc.createElement("EO");
      org.w3c.dom.Node cdataN = doc.createCDATASection("EO");
      // The entity element stays empty when the first entity reference is null.
      if (vd.mEOInfoRefs.get(0) != null)
      {
        cdataN.setNodeValue(((EntityReference)vd.mEOInfoRefs.get(0)).mEOInfo.getFullName());
      }
      n.appendChild(cdataN);
      vcElem.appendChild(n);

      n = doc.createElement("Se");
      cdataN = doc.createCDATASection("Se");
      cdataN.setNodeValue(vd.mSelect);
      n.appendChild(cdataN);
      vcElem.appendChild(n);

      n = doc.createElement("Fr");
      cdataN = doc.createCDATASection("Fr");
      cdataN.setNodeValue(vd.mFrom);
      n.appendChild(cdataN);
      vcElem.appendChild(n);

      n = doc.createElement("Wh");
      cdataN = doc.createCDATASection("Wh");
      // A missing where or order-by clause is written as "%null%" so it can be told apart from an
      // empty clause.
      cdataN.setNodeValue(vd.mWhere != null ? vd.mWhere : "%null%");
      n.appendChild(cdataN);
      vcElem.appendChild(n);

      n = doc.createElement("Or");
      cdataN = doc.createCDATASection("Or");
      cdataN.setNodeValue(vd.getOrderByClause() != null ? vd.getOrderByClause() : "%null%");
      n.appendChild(cdataN);
      vcElem.appendChild(n);
    }
    return vcElem;
  }

  protected void prepareForActivation(org.w3c.dom.Element vco)
  {
  }

  protected void prepareForPassivation(Document doc, org.w3c.dom.Element vco)
  {
  }

  void doPassivateSettings(XMLDocument doc, XMLElement vcElem)
  {
    prepareForPassivation(doc, vcElem);
    // Key attributes are written, as attribute indices, only when the key was changed from the
    // definition.
    if (this.mKeyModified) {
      XMLElement rElem = (XMLElement)doc.createElement("Attrs");

      ViewAttributeDefImpl[] keyAttrRefs = this.mKeyAttrRefs;
      int len = keyAttrRefs.length;
      for (int i = 0; i < len; i++) {
        XMLElement attrElem = (XMLElement)doc.createElement("a");
        attrElem.appendChild(doc.createTextNode(new Integer(keyAttrRefs[i].mIndex).toString()));
        rElem.appendChild(attrElem);
      }
      vcElem.appendChild(rElem);
    }

    // The signature is always written; the settings below are written only when they differ from
    // the view definition, so activation can fall back to its defaults.
    vcElem.setAttribute("sig", new Long(this.mSignature).toString());

    if (this.mViewDef.isViewLinkAccessorRetained() != isViewLinkAccessorRetained())
    {
      vcElem.setAttribute("acr", new Boolean(isViewLinkAccessorRetained()).toString());
    }

    ViewCriteria vc = getViewCriteria();
    if ((vc != null) && (vc.size() > 0)) {
      org.w3c.dom.Node vcNode = doc.createElement("VC");

      XMLElement rElement = null;
      for (int i = 0; i < vc.size(); i++) {
        rElement = null;

        ViewCriteriaRow vcr = (ViewCriteriaRow)vc.elementAt(i);
        for (int j = 0; j < vcr.getAttributeCount(); j++) {
          // A Row element is created for every criteria row with attributes, even if all values
          // are null, so criteria rows keep their positions. Only null values are left out, and
          // each stored value carries its attribute index in "i".
          if (rElement == null) {
            rElement = (XMLElement)doc.createElement("Row");
          }
          Object val = vcr.getAttribute(j);
          if (val != null) {
            XMLElement aElement = (XMLElement)doc.createElement("a");
            // Values are stored as text from toString.
            aElement.setAttribute("i", new StringBuffer().append(j).append("").toString());
            org.w3c.dom.Node valueNode = doc.createCDATASection("v");
            valueNode.setNodeValue(val.toString());
            aElement.appendChild(valueNode);
            rElement.appendChild(aElement);
          }
        }
        if (rElement != null) {
          vcNode.appendChild(rElement);
        }
      }
      // An empty VC element is not written.
      if (vcNode.getChildNodes().getLength() > 0) {
        vcElem.appendChild(vcNode);
      }
    }
    String where = this.mWhere;
    if ((where != null) && (where.length() > 0)) {
      org.w3c.dom.Node wNode = doc.createElement("Wh");
      org.w3c.dom.Node cdataN = doc.createCDATASection("Wh");
      cdataN.setNodeValue(where);
      wNode.appendChild(cdataN);
      vcElem.appendChild(wNode);
    }

    String orderBy = this.mOrderBy;
    if ((orderBy != null) && (orderBy.length() > 0)) {
      org.w3c.dom.Node wNode = doc.createElement("Or");
      org.w3c.dom.Node cdataN = doc.createCDATASection("Or");
      cdataN.setNodeValue(orderBy);
      wNode.appendChild(cdataN);
      vcElem.appendChild(wNode);
    }

    if (this.mUserDefinedQuery != null) {
      org.w3c.dom.Node fNode = doc.createElement("uq");
      org.w3c.dom.Node cNode = doc.createCDATASection("uq");
      cNode.setNodeValue(this.mUserDefinedQuery);
      fNode.appendChild(cNode);
      vcElem.appendChild(fNode);
    }

    // The default row set's active row is passed on so the current-row state in "cd" is written
    // against it.
    ViewRowImpl activeRow = doPassivateSettings(null, this.mViewRowSet, doc, vcElem, true);

    ViewDefImpl vd = this.mViewDef;
    if (this.mMaxFetchSize != vd.getMaxFetchSize()) {
      vcElem.setAttribute("ms", new Integer(this.mMaxFetchSize).toString());
    }

    if (this.mFetchMode != vd.getFetchMode()) {
      vcElem.setAttribute("fm", new Byte(this.mFetchMode).toString());
    }

    if (this.mFetchSize != vd.getFetchSize()) {
      vcElem.setAttribute("fs", new Short(this.mFetchSize).toString());
    }

    if (this.mManageRowsByKey != vd.isManageRowsByKey()) {
      vcElem.setAttribute("mk", new Boolean(this.mManageRowsByKey).toString());
    }

    int cnt = this.mRowSets.size();
    for (int i = 0; i < cnt; i++) {
      ViewRowSetImpl vrsi = (ViewRowSetImpl)this.mRowSets.elementAt(i);
      // Entries of the weak list may be null once collected; disabled and default row sets are
      // skipped as well.
      if ((vrsi == null) || (!vrsi.isPassivationEnabled()) || 
        (vrsi.isDefaultRS())) continue;
      XMLElement rsElem = (XMLElement)doc.createElement("RS");
      rsElem.setAttribute("Name", vrsi.getName());
      doPassivateSettings(null, vrsi, doc, rsElem, false);
      vcElem.appendChild(rsElem);
    }

    XMLElement cudElem = (XMLElement)doc.createElement("cud");
    passivateState(doc, cudElem);
    // Empty cud and cd elements are not appended.
    if (cudElem.getChildNodes().getLength() > 0) {
      vcElem.appendChild(cudElem);
    }

    XMLElement cdElem = (XMLElement)doc.createElement("cd");
    passivateState(activeRow, doc, cdElem);
    if (this.mQCs != null) {
      Enumeration keys = this.mQCs.keys();
      while (keys.hasMoreElements()) {
        RowFilter rowFilter = (RowFilter)keys.nextElement();
        QueryCollection qc = (QueryCollection)this.mQCs.get(rowFilter);
        // Only query collections keyed by a RowFilterKey and holding new-row trackers are written.
        if ((qc.mNewRowTracker == null) || (!(rowFilter instanceof RowFilterKey)))
        {
          continue;
        }
        passivateNewRowTracker(qc, (RowFilterKey)rowFilter, doc, cdElem);
      }
    }
    if (cdElem.getChildNodes().getLength() > 0)
      vcElem.appendChild(cdElem);
  }

  XMLElement passivateParamArray(XMLDocument doc, XMLElement parentNode, String wrapperTag, Object[] params)
  {
    XMLElement wrapperNode = null;

    // Null or empty params add nothing and return null.
    if ((params != null) && (params.length > 0)) {
      ApplicationModuleImpl am = (ApplicationModuleImpl)getApplicationModule();
      wrapperNode = (XMLElement)doc.createElement(wrapperTag);
      wrapperNode.setAttribute("ct", new StringBuffer().append(params.length).append("").toString());
      parentNode.appendChild(wrapperNode);

      int size = params.length;
      for (int i = 0; i < size; i++)
      {
        XMLElement argNode = (XMLElement)doc.createElement("arg");
        Object obj = params[i];
        org.w3c.dom.Node valueNode = null;

        if (obj == null) {
          // A null parameter is written as "%null%" with no type.
          valueNode = doc.createCDATASection("%null%");
        } else {
          // Strings are written without a "t" type attribute; other values record their class name
          // so they can be rebuilt.
          if (obj.getClass() != "QC".getClass()) {
            argNode.setAttribute("t", obj.getClass().getName());
          }
          valueNode = DomainAttributeDef.getXMLContentNode(doc, obj, true, true);
        }

        argNode.appendChild(valueNode);
        wrapperNode.appendChild(argNode);
      }
    }
    return wrapperNode;
  }

    protected void resetSession() {
    }


    public void setPassivationEnabled(boolean bpassivate) {
        bPassivate = bpassivate;
    }

    public boolean isPassivationEnabled() {
        return bPassivate;
    }


    ViewRowImpl doPassivateSettings(RowSetStateHolder rssh, ViewRowSetImpl rowset, XMLDocument doc,
                                    XMLElement top,
                                    boolean dodiffParams) {
        ViewRowImpl curRow = null;

        // With neither a row set nor a saved state there is nothing to write, so no attributes are
        // set on top and null is returned.
        if (rowset == null && rssh == null) {
            return curRow;
        }
        // A supplied state holder takes priority over the live iterator state of the row set.
        IteratorStateHolder ish = (rssh != null) ? rssh : getIteratorState(rowset);
        if (rowset != null) {
            passivateParamArray(doc, top, "exFK", rowset.mExecuteParamValues);
            passivateParamArray(doc, top, "exArgs",
                                ((rowset.mExecuteUserParams != null) ? rowset.mExecuteUserParams.toArray() : null));
            // When the parameters are unchanged, only the executed values are written and "da" is
            // set. On activation, "da" stops mDiffParams from being forced on.
            if (rowset.hasParamsChanged()) { // we have been exec'ed with different params
                passivateParamArray(doc, top, "fk", rowset.mParamValues);
                passivateParamArray(doc, top, "args", rowset.getWhereClauseParams());
            } else
                top.setAttribute("da", "1"); // dont change params on activate
        } else {
            passivateParamArray(doc, top, "exFK", rssh.mExecuteKeyParams);
            passivateParamArray(doc, top, "exArgs", rssh.mExecuteWhereParams);
            passivateParamArray(doc, top, "fk", rssh.mKeyParams);
            passivateParamArray(doc, top, "args", rssh.mWhereParams);
        }
        String keyStr = null;
        if (ish != null) {
            top.setAttribute("It", "1");
            if (ish.mCurrentRowKeyStr != null)
                keyStr = ish.mCurrentRowKeyStr;
            // A value of -1 means unset, so those values are left out and the reader keeps its own
            // defaults.
            if (ish.mRangeSize > -1)
                top.setAttribute("Sz", Integer.toString(ish.mRangeSize));
            if (ish.mRangeStart > -1)
                top.setAttribute("St", Integer.toString(ish.mRangeStart));
            if (ish.mIterMode != 0)
                top.setAttribute("im", Integer.toString(ish.mIterMode));
        } else if (rowset != null && rowset.mDefaultView != null) {
            top.setAttribute("It", "1");
            curRow = (ViewRowImpl) rowset.getCurrentRow();
            if (curRow != null) {
                Key curKey = curRow.getKey();
                if (curKey != null) {
                    keyStr = curKey.toStringFormat(curKey.isNull());
                }
            }
            int size = rowset.getRangeSize();
            // A range size of 1 is not written, and activation then leaves mRangeSize unchanged.
            // The iterator mode is written only when it differs from the definition's mode.
            if (size != 1)
                top.setAttribute("Sz", Integer.toString(size));
            int start = rowset.getRangeStart();
            if (start > -1)
                top.setAttribute("St", Integer.toString(start));
            int iterMode = rowset.getIterMode();
            if (iterMode != mViewDef.getIterMode())
                top.setAttribute("im", Integer.toString(iterMode));
        }
        if (keyStr != null) {
            Node n = doc.createElement("Key");
            // The CDATA section is created with placeholder text, and setNodeValue then replaces
            // it with the key string.
            Node cdata = doc.createCDATASection("Key");
            cdata.setNodeValue(keyStr);
            n.appendChild(cdata);
            top.appendChild(n);
        }
        if (rssh != null) {
            if (rssh.mForwardOnly)
                top.setAttribute("fo", "1");
            // View link mode 2 is not written, so the reader keeps its default when "ac" is
            // absent.
            if (rssh.mViewLinkMode != 2)
                top.setAttribute("ac", new Byte(rssh.mViewLinkMode).toString());
            if (rssh.mExecuted)
                top.setAttribute("Ex", "1");
        } else {
            if (rowset.isForwardOnly())
                top.setAttribute("fo", "1");
            if (rowset.getViewLinkMode() != 2)
                top.setAttribute("ac", new Byte(rowset.getViewLinkMode()).toString());
            RowSetStateHolder rssh2 = ((ish instanceof RowSetStateHolder) ? (RowSetStateHolder) ish : null);
            QueryCollection qc = rowset.getQueryCollection();
            // Live execution state is used only when no iterator state exists; otherwise the
            // holder's mExecuted flag decides "Ex".
            boolean wasAlreadyExecuted =
                ((ish == null) && rowset.isExecuted() && qc != null && qc.isExecuted()) ? true : false;
            if (((rssh2 != null) && (rssh2.mExecuted)) || wasAlreadyExecuted)
                top.setAttribute("Ex", "1");
        }
        // This is non-null only when the current row was read from the row set's default view.
        return curRow;
    }


    void doActivateSettings(XMLElement r /*root*/, NodeList nl, int count, String currentMasterViewName) {
        clearCache();

        prepareForActivation(r);

        // The optional child nodes are read in a fixed order: Attrs, VC, Wh, Or, uq, then row set
        // state, RS and cud. A node appears in the list only when it is present, and count moves
        // forward only past a node that was consumed. A node out of that order is not read, and
        // the checks after it stop matching.
        Node n = nl.item(count);
        //check for new attr list
        if (n != null && n.getNodeName() == "Attrs") {
            count++;
            NodeList attrList = n.getChildNodes();
            int attrCount = attrList.getLength();
            int[] attrs = new int[attrCount];
            try {
                // Each Attrs child holds one key attribute index as text, stored at the same
                // position. For example, children "0" and "2" give {0, 2}.
                while (attrCount > 0) {
                    attrCount--;
                    String val = attrList.item(attrCount).getFirstChild().getNodeValue();
                    attrs[attrCount] = Integer.valueOf(val).intValue();
                }
                innerSetKeyAttributeDefs(attrs);
            } catch (NumberFormatException ex) {
                throw new JboException(ex);
            }
            n = nl.item(count);
        }
        // init the view criteria, after the key attributes have been set
        if (n != null && n.getNodeName() == "VC") {
            count++;

            ViewCriteria vc = createViewCriteria();
            for (Node crtNode = n.getFirstChild(); crtNode != null; crtNode = crtNode.getNextSibling()) { // VCRow
                ViewCriteriaRow vcr = vc.createViewCriteriaRow();

                for (Node attrNode = crtNode.getFirstChild(); attrNode != null; attrNode = attrNode.getNextSibling()) { // VCAR
                    // get the attribute index
                    String val = ((XMLElement) attrNode).getAttribute("i");
                    int attrIndex = Integer.valueOf(val).intValue();
                    // set the attribute
                    String attrVal = attrNode.getFirstChild().getNodeValue();
                    vcr.setAttribute(attrIndex, attrVal);
                }
                vc.addElement(vcr);
            }
            applyViewCriteria(vc);
            n = nl.item(count);
        }
        // init where clause
        if (n != null && n.getNodeName() == "Wh") {
            count++;
            setWhereClause(n.getFirstChild().getNodeValue());
            n = nl.item(count);
        }
        // init order by clause
        if (n != null && n.getNodeName() == "Or") {
            count++;
            setOrderByClause(n.getFirstChild().getNodeValue());
            n = nl.item(count);
        }
        //add any user defined query text
        if (n != null && n.getNodeName() == "uq") {
            count++;
            setQuery(n.getFirstChild().getNodeValue());
            n = nl.item(count);
        }

        // get the max fetch size
        String attrVal = r.getAttribute("ms");
        if (attrVal != null && attrVal.length() > 0)
            setMaxFetchSize(Integer.valueOf(attrVal).intValue());

        // get the forward-only value
        attrVal = r.getAttribute("fo");
        // DOM getAttribute returns an empty string for a missing attribute, so length 0 means "not
        // stored".
        if (attrVal.length() > 0)
            setForwardOnly("1".equals(attrVal));


        // now the ones specific to dynamic
        try {
            // get the signature value
            attrVal = r.getAttribute("sig");
            if (attrVal.length() > 0)
                mSignature = Long.valueOf(attrVal).longValue();

            // if the view links are retained or  transient
            attrVal = r.getAttribute("acr");
            if (attrVal.length() > 0)
                setViewLinkAccessorRetained(Boolean.valueOf(attrVal).booleanValue());

            // get the fetch mode
            attrVal = r.getAttribute("fm");
            if (attrVal.length() > 0)
                mFetchMode = Byte.valueOf(attrVal).byteValue();

            // get the fetch size
            attrVal = r.getAttribute("fs");
            if (attrVal.length() > 0)
                mFetchSize = Short.valueOf(attrVal).shortValue();
            // if row access is managed thru Key
            attrVal = r.getAttribute("mk");
            if (attrVal.length() > 0)
                mManageRowsByKey = Boolean.valueOf(attrVal).booleanValue();
        } catch (NumberFormatException ex) {
            throw new JboException(ex);
        }

        // start the activation of the statement for the default row set with the default row iterator
        count =
        doActivateSettings(new RowSetStateHolder(getDefaultRowSet()), r, nl, n, count, currentMasterViewName);

        // continue after the nodes read for the default row set
        if (count > 0)
            n = nl.item(count);

        // while nodes are still rowsets activate the statements
        while (n != null && n.getNodeName() == "RS") {
            // Each RS element carries its own child list, which is parsed from index 0 with no
            // master view name. Exactly one top-level node is consumed per RS element. A row set
            // that is not found by name is created.
            String rowsetName = ((XMLElement) n).getAttribute("Name");
            ViewRowSetImpl rs = (ViewRowSetImpl) findRowSet(rowsetName);
            if (rs == null)
                rs = (ViewRowSetImpl) createRowSet(rowsetName);
            NodeList cl = n.getChildNodes();
            n = cl.item(0);
            doActivateSettings(new RowSetStateHolder(rs), r, cl, n, 0, null);
            count++;
            n = nl.item(count);
        }
        // activate the passivated row state, if any
        if (n != null && n.getNodeName() == "cud")
            activateState((Element) n);
        else
            activateState(null);
    }

    /**
     * Load the parameters from the supplied <code>el</code> XML element to
     * an array of objects.
     * @param el XML element representing the parameters.
     * @return array of parameter objects representing the passivated params.
     */

    static Object[] activateParams(XMLElement el) {
        // "ct" gives the number of parameter children to read. An empty child gives "", and the
        // text "%null%" gives null. A missing "t" means the value is read as java.lang.String.
        int pcount = new Integer(el.getAttribute("ct"));
        Object[] params = new Object[pcount];
        NodeList pv = el.getChildNodes();
        for (int i = 0; i < pcount; i++) {
            XMLElement n = (XMLElement) pv.item(i);
            if (n.getFirstChild() != null) {
                String xt = n.getAttribute("t");
                if (xt.length() == 0)
                    xt = "java.lang.String";
                params[i] = AttributeDefImpl.getXMLContentValue(xt, n, true);
            } else
                params[i] = "";
            if ("%null%".equals(params[i]))
                params[i] = null;
        }
        return params;
    }

    static int doActivateSettings(
        RowSetStateHolder rssh, XMLElement r /*root*/, NodeList nl, Node n, int count, String currentMasterViewName) {
        // get the forward-only value
        String attrVal = r.getAttribute("fo");
        if (attrVal.length() > 0)
            rssh.mForwardOnly = "1".equals(attrVal);

        // get the view link mode
        attrVal = r.getAttribute("ac");
        if (attrVal.length() > 0)
            rssh.mViewLinkMode = new Byte(attrVal);

        // define rowset as already executed
        if (r.getAttribute("Ex").length() > 0)
            rssh.mExecuted = true;

        // store the executed FK parameters
        if (n != null && n.getNodeName() == "exFK") {
            count++;
            rssh.mExecuteKeyParams = activateParams((XMLElement) n);
            n = nl.item(count);
        }


        // store the executed arguments
        if (n != null && n.getNodeName() == "exArgs") {
            count++;
            rssh.mExecuteWhereParams = activateParams((XMLElement) n);
            n = nl.item(count);
        }

        // store all the FK parameters
        if (n != null && n.getNodeName() == "fk") {
            count++;
            rssh.mKeyParams = activateParams((XMLElement) n);
            rssh.mDiffParams = true;
            n = nl.item(count);
        } else if (r.getAttribute("da").length() == 0 &&
                   (rssh.mExecuteKeyParams != null && rssh.mExecuteKeyParams.length > 0))
            rssh.mDiffParams = true;

        // store all the arguments
        if (n != null && n.getNodeName() == "args") {
            count++;
            rssh.mWhereParams = activateParams((XMLElement) n);
            rssh.mDiffParams = true;
            n = nl.item(count);
        } else if (r.getAttribute("da").length() == 0 &&
                   (rssh.mExecuteKeyParams != null && rssh.mExecuteKeyParams.length > 0))
            rssh.mDiffParams = true;
        // restore the iterator state
        if (r.getAttribute("It").length() > 0) {
            Object key = null;
            Object pendingKey = null;
            // store current row key
            if (n != null && n.getNodeName() == "Key") {
                count++;
                rssh.mCurrentRowKeyStr = n.getFirstChild().getNodeValue();
                n = nl.item(count);
            }
            // get the range size
            String str = r.getAttribute("Sz");
            if (str.length() > 0) {
                rssh.mRangeSize = new Integer(str).intValue();
            }
            // get the range start
            str = r.getAttribute("St");
            if (str.length() > 0) {
                rssh.mRangeStart = new Integer(str).intValue();
            }
            //iterator mode
            str = r.getAttribute("im");
            if (str.length() > 0) {
                rssh.mIterMode = Integer.valueOf(str).intValue();
            }
            // record the master view name
            rssh.mMasterViewName = currentMasterViewName;
        }
        // activate the row set with the restored state
        if (rssh.mRowSet != null) {
            rssh.activateRowSet(rssh.mRowSet);
        }
        return count;
    }


    /**
     * Each view key attribute is matched to an entity primary key position by the identity of its
     * reference attribute. Unmatched positions stay null. For example, view key (A, B) with entity
     * primary key (B) gives (null, e_key[0]).
     */
    Key getKeyFromEntityKey(String entityName, Key e_key) {
        if (e_key == null)
            return null;
        AttributeDef[] vadefs = getKeyAttributeDefs();
        int vcnt = vadefs.length;
        Object[] vk_keys = new Object[vcnt];
        EntityDefImpl e = EntityDefImpl.findDefObject(entityName);
        AttributeDefImpl[] pk_defs = e.getPrimaryKeys();
        int pk_cnt = pk_defs.length;
        for (int i = 0; i < vcnt; i++) {
            vk_keys[i] = null;
            ViewAttributeDefImpl vadef = (ViewAttributeDefImpl) vadefs[i];
            for (int j = 0; j < pk_cnt; j++) {
                if (vadef.getReferenceAttribute() == pk_defs[j])
                    vk_keys[i] = e_key.getAttribute(j);
            }
        }
        return new Key(vk_keys);
    }


    /**
     * Counting stops at two insert participants. With zero or one entity reference the result is
     * always true. With three references, two of which are insert participants, the result is
     * false.
     */
    boolean hasSingleUpdateParticipant() {
        int crtIdx=0, maxIdx=2;

        EntityReference[] ers = mViewDef.getEntityReferences();

        if (ers != null && ers.length > 1) {
            crtIdx = 0;
            for (int i = 0; i < ers.length && crtIdx < maxIdx; i++) {
                if (ers[i].isInsertParticipant())
                    crtIdx++;
            }
        }
        return !(crtIdx >= maxIdx);
    }


    // for filtered rowsets, delegated to the default row set
    public Row[] getFilteredRows(RowQualifier qualifier) {
        return getDefaultRowSet().getFilteredRows(qualifier);
    }

    public Row[] getFilteredRowsInRange(RowQualifier qualifier) {
        return getDefaultRowSet().getFilteredRowsInRange(qualifier);
    }

    public Row[] getFilteredRows(String attrName, Object value) {
        return getDefaultRowSet().getFilteredRows(attrName, value);
    }

    public Row[] getFilteredRowsInRange(String attrName, Object value) {
        return getDefaultRowSet().getFilteredRowsInRange(attrName, value);
    }


    /**
     * A temporary row is created only to read the default key values, and it is removed straight
     * away. If creation fails, the result is an all-null array sized to the key attributes.
     */
    private Object[] getDefaultKeyValues(RowSetImpl rs) {
        AttributeDefImpl[] kdefs = (AttributeDefImpl[]) getKeyAttributeDefs();
        Object[] pks = null;
        try {
            Row temp = rs.createRow();
            pks = temp.getKey().getKeyValues();
            temp.remove();
        } catch (TooManyObjectsException tf) {
            // the temp row is only used for defaulting, so just log the failure
            Diagnostic.println("ViewObject.updateRowSetFromXML - temp. row create failed!");
        }

        // In the odd chance that the temp row could not be created
        // initialize to null
        if (pks == null) {
            pks = new Object[kdefs.length];
        }
        return pks;
    }

    /**
     * Returns true if any key value came from an old value. rpkeys must be at least as long as
     * vattrs.
     */
    private boolean readKeyAttributes(XmlDocumentReader dreader, Element enode, AttributeDefImpl[] vattrs,
                                      Object[] rpkeys) {
        Object val;
        boolean hasOldKeys = false;
        int pks_cnt = vattrs.length;
        for (int j = 0; j < pks_cnt; j++) {
            val = null;
            Object oVal = null;
            if (dreader != null) {
                // Occurrence 0 is the current value and occurrence 1 the old value. The old value
                // is used only when both exist and differ. rpkeys[j] is always overwritten, even
                // with null.
                Element child = dreader.getChildElement(enode, vattrs[j].getXMLElementTag(), 0);
                if (child != null)
                    val = vattrs[j].getXMLContentValue(child, false);
                child = dreader.getChildElement(enode, vattrs[j].getXMLElementTag(), 1);
                if (child != null)
                    oVal = vattrs[j].getXMLContentValue(child, false);
                if (oVal != null && val != null && !val.equals(oVal)) {
                    val = oVal;
                    hasOldKeys = true;
                }
                rpkeys[j] = val;
            } else {
                String key = vattrs[j].getXMLElementTag();
                // A "<tag>-Old" element wins whenever it is present. If neither element exists,
                // rpkeys[j] keeps the value the caller put there.
                NodeList k = ((XMLElement)enode).getChildrenByTagName(key + "-Old");
                if (k.getLength() == 0) {
                    k = ((XMLElement)enode).getChildrenByTagName(vattrs[j].getXMLElementTag());
                    if (k.getLength() > 0)
                        rpkeys[j] = vattrs[j].getXMLContentValue((Element) k.item(0), false);
                }
                else {
                    rpkeys[j] = vattrs[j].getXMLContentValue((Element) k.item(0), false);
                    hasOldKeys = true;
                }
            }
        }
        return hasOldKeys;
    }


    /**
     * A null definition maps to this object. Otherwise one subclass definition is created per
     * ViewDefImpl and reused on later calls.
     */
    StructureDef getSubclassDef(ViewDefImpl vo_def) {
        StructureDef vo_subclass_def;
        if (vo_def == null)
            return this;
        if (mSubclassDefs == null)
            mSubclassDefs = new HashMap(4);
        if ( ( vo_subclass_def = (StructureDef) mSubclassDefs.get(vo_def)) == null) {
            vo_subclass_def = new ViewObjectSubclassDef(this, vo_def);
            mSubclassDefs.put(vo_def, vo_subclass_def);
        }
        return vo_subclass_def;
    }

}
