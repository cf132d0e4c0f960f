/*
 * Manages one row set of a view object: it picks or creates a QueryCollection for a row filter
 * built from where-clause parameters and master key values, runs the query, and keeps the
 * iterators that read its rows. Most navigation, range and current-row calls go to a default
 * iterator that is created on first use. Master iterators, whose current rows supply view link
 * bind values, are linked both ways: this set lists them and each of them lists this set as a
 * detail. execute builds the filter, chooses the collection through initQueryCollection, queries,
 * then refreshes every registered iterator. Access mode, view link mode and passivation flags are
 * copied into the collection, and several entry points hold the application module's sync lock.
 */
package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;

import java.io.PrintWriter;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.jbo.ApplicationModule;
import oracle.jbo.AttributeList;
import oracle.jbo.DeleteEvent;
import oracle.jbo.InvalidObjNameException;
import oracle.jbo.InvalidOperException;
import oracle.jbo.JboEvent;
import oracle.jbo.Key;
import oracle.jbo.NameClashException;
import oracle.jbo.NavigationEvent;
import oracle.jbo.NoObjException;
import oracle.jbo.RangeRefreshEvent;
import oracle.jbo.ReadOnlyViewObjectException;
import oracle.jbo.Row;
import oracle.jbo.RowEvent;
import oracle.jbo.RowNotFoundException;
import oracle.jbo.RowSet;
import oracle.jbo.RowSetIterator;
import oracle.jbo.RowSetManagementEvent;
import oracle.jbo.RowSetManagementListener;
import oracle.jbo.SQLStmtException;
import oracle.jbo.UpdateEvent;
import oracle.jbo.ViewLink;
import oracle.jbo.ViewObject;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JboEnvUtil;
import oracle.jbo.common.JboNameUtil;
import oracle.jbo.common.PropertyMetadata;
import oracle.jbo.common.SvcMsgIteratorState;
import oracle.jbo.common.ws.WSRowSetIteratorMarshaller;
import oracle.jbo.common.ws.WSRowSetMarshaller;
import oracle.jbo.domain.NullValue;

import org.w3c.dom.Element;

/**
 * مجموعة صفوف لكائن عرض، تحتفظ بمجموعة الاستعلام وتفوّض عمليات التنقل إلى المكرر الافتراضي.
 */
public class ViewRowSetImpl extends RowSetImpl implements RowSet, WSRowSetMarshaller, WSRowSetIteratorMarshaller {

    /**
     * Message bundle class, loaded by loadClass the first time an exception with a message code is
     * raised and cached here afterwards; it stays null until then.
     */
    static Class csMessageBundleClass;

    /**
     * The view object this set belongs to. close sets it to null, and its first check makes any
     * later close call do nothing.
     */
    protected ViewObjectImpl mQRef;

    /**
     * Every iterator registered on this set, the default one included. The add and remove methods
     * keep it in step with mViewMap.
     */
    protected ArrayList mViews;

    /**
     * Iterators keyed by name. findRowSetIterator reads it to look names up, and
     * createViewRowSetIterator relies on that lookup to avoid giving out a name twice.
     */
    protected HashMap mViewMap; 

    /**
     * Suffix counter for generated iterator names. It grows on every generated attempt, including
     * attempts that clash, so a number is never handed out twice.
     */
    private int mRowSetIteratorId=0;

    /**
     * Default iterator, built lazily by getDefaultRowSetIterator. Read-only accessors check it for
     * null so they don't create an iterator just to answer a query.
     */
    protected ViewRowSetIteratorImpl mDefaultView;

    /**
     * Master iterators whose current rows supply bind values for this set. setMasterRSI keeps at
     * most one entry per master view object.
     */
    protected ArrayList mMasterViews;

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError so the bundle lookups
     * can be written inline inside conditional expressions.
     */
    static Class loadClass(String r) {
        try {
            return Class.forName(r);
        }
        catch (ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * User where-clause values. getParameters puts them first in the bind array, ahead of master
     * key or explicit values.
     */
    protected ArrayList mUserParams=new ArrayList(2);

    /**
     * Explicit bind values. When not null, getParameters uses them in place of master key values;
     * for scan views getRowFilter appends them after the other values.
     */
    protected Object [] mParamValues;

    /**
     * Copy of the user parameters taken at the last execute that used current parameters. A
     * forExecute filter reads this copy, so later setWhereClauseParam calls do not change it.
     */
    ArrayList mExecuteUserParams;

    /**
     * Copy of mParamValues taken together with mExecuteUserParams, read when a filter is built
     * with forExecute true.
     */
    Object [] mExecuteParamValues;

    boolean mPassivate;

    /**
     * Collection holding the rows. It may be shared with other row sets through the view object's
     * cache, and it is null before first use, after close, after resetQC and after a failed query.
     */
    QueryCollection mQC;

    private boolean mExecuted;

    /**
     * Makes notifyRefresh run once; it is cleared when the query changes, the collection is
     * replaced or resetExecuted runs.
     */
    private boolean mNotifiedRefresh;

    private boolean mIsDefaultRS;

    private boolean mIsNameGenerated;

    /**
     * 0 means scrollable, 1 forward only, and 2 or 3 range paging, as tested by isScrollable,
     * isForwardOnly and isRangePaging.
     */
    private byte mAccessMode=0;

    /**
     * True while an execute is building its bind values. It lets getMasterKeyValues execute a
     * master that has not run yet, to get a current row from it. setExecuted clears it.
     */
    private boolean mExecuteMaster;

    /**
     * When true, getRowInitValues reads foreign key values from the collection's row filter rather
     * than from master iterators' current rows.
     */
    private boolean mIsOwnedByQC;

    /**
     * One of the VIEWLINK_MODE constants. isAssociationConsistent resolves it to a boolean, except
     * that forward-only access always gives false.
     */
    private byte mViewLinkMode;

    /**
     * When true, refreshRowSet re-executes this set with the updated master row as soon as a view
     * link source attribute changes.
     */
    private boolean mReceiveAllInsertEvents;
    
    /**
     * Set by execute, inserts and every parameter or mode setter, and read back through
     * hasStateToPassivate.
     */
    private boolean mHasStateToPassivate;

    boolean mParamsChanged;

    /**
     * Saved state waiting to be restored. activateRowSetState uses it once and sets it back to
     * null.
     */
    private RowSetStateHolder mRowSetState;

    /**
     * يشير إلى أن وضع رابط العرض الافتراضي لم يُحدَّد بعد.
     */
    public static final byte VIEWLINK_MODE_UNINITIALIZED=-1;

    /**
     * وضع رابط عرض غير متسق مع الارتباطات.
     */
    public static final byte VIEWLINK_MODE_INCONSISTENT=0;

    /**
     * وضع رابط عرض متسق مع الارتباطات.
     */
    public static final byte VIEWLINK_MODE_CONSISTENT=1;

    /**
     * يستخدم الاتساق الافتراضي لكائن العرض.
     */
    public static final byte VIEWLINK_MODE_DEFAULT=2;

    /**
     * Process-wide cache of the default mode read from the environment; -1 means it has not been
     * read yet.
     */
    public static byte mDefaultViewLinkMode=-1;

    public ViewRowSetImpl(ViewObjectImpl r,String st,ViewRowSetIteratorImpl viewRowSetIterator) {
        this(r,st,viewRowSetIterator,false);
    }

    /**
     * The view link mode starts from the environment default only when the view object has entity
     * definitions; with none it is always VIEWLINK_MODE_INCONSISTENT. The name is fixed before
     * masters are attached, and the set registers with its view object last.
     */
    ViewRowSetImpl(ViewObjectImpl r,String st,ViewRowSetIteratorImpl viewRowSetIterator,boolean defaultRS) {
        setDefaultRS(defaultRS);
        mViewLinkMode=r.getEntityDefCount() != 0?getDefaultViewLinkMode():VIEWLINK_MODE_INCONSISTENT;
        mQRef=r;
        mViews=new ArrayList(4);
        mViewMap=new HashMap(04);
        mMasterViews=new ArrayList(2);
        mDefaultView=null;
        if (st == null) {
            // getRowSetName reports through this one-element array whether it had to generate the
            // name.
            boolean [] gen=new boolean[1];
            st=mQRef.getRowSetName(null,defaultRS,gen);
            setNameGenerated(gen[0]);
        }
        
        this.setName(st);
        initMasterViews(viewRowSetIterator);
        r.addRowSet(this);
    }

    /**
     * All row sets of one application module lock the same object, so their synchronized sections
     * exclude one another.
     */
    public final Object getSyncLock() {
        ApplicationModuleImpl amImpl=(ApplicationModuleImpl)getApplicationModule();
        return amImpl.getSyncLock();
    }

    public final boolean isNameGenerated() {
        return mIsNameGenerated;
    }

    final void setNameGenerated(boolean b) {
        mIsNameGenerated=b;
    }

    /**
     * The property is read once per process. Unset or "DEFAULT" gives VIEWLINK_MODE_DEFAULT,
     * "false" gives INCONSISTENT and "true" gives CONSISTENT. Matching is exact and
     * case-sensitive, so "TRUE" falls into the unrecognized branch and also gives DEFAULT.
     */
    static byte getDefaultViewLinkMode() {
        if (mDefaultViewLinkMode == -1) {
            String str=PropertyMetadata.ENV_VIEWLINK_MODE.getProperty();
            String msg= "???";
            if (str == null) {
                mDefaultViewLinkMode= VIEWLINK_MODE_DEFAULT;
                msg= "default";
            }
            else if (str.equals("DEFAULT")) {
                mDefaultViewLinkMode=VIEWLINK_MODE_DEFAULT;
                msg= "default";
            }
            else if (str.equals("false")) {
                mDefaultViewLinkMode=VIEWLINK_MODE_INCONSISTENT;
                msg= "false";
            }
            else if (str.equals("true")) {
                mDefaultViewLinkMode=VIEWLINK_MODE_CONSISTENT;
                msg= "true";
            }
            else {
                if (Diagnostic.isOn())
                    Diagnostic.println("jbo.viewlink.consistent env value ["+str+"] not recognized");
                mDefaultViewLinkMode=VIEWLINK_MODE_DEFAULT;
                msg=str+"default";
            }
            if (Diagnostic.isOn())
                Diagnostic.println("ViewRowSetImpl's jbo.viewlink.consistent = "+msg+" ("+mDefaultViewLinkMode+")");
        }
        return mDefaultViewLinkMode;
    }

    public boolean isDefaultRS() {
        return mIsDefaultRS;
    }

    void setDefaultRS(boolean b) {
        mIsDefaultRS=b;
    }

    /**
     * Marks parameters as changed so hasParamsChanged reports it until the next execute with
     * current parameters.
     */
    void setParamValues(Object [] a) {
        mParamsChanged=true;
        mParamValues=a;
    }

    /**
     * Filter from the current parameters, with nulls allowed for missing master values, and not
     * from the execute copies.
     */
    RowFilter getRowFilter(Row [] r) {
        return getRowFilter(true,r,false,false);
    }

    /**
     * For scan views the explicit values are appended after the ordinary ones, because
     * getParameters leaves them out for such views. With ordinary values [u1,u2] and explicit [p1]
     * the filter gets [u1,u2,p1]; with no ordinary values it gets [p1].
     */
    private RowFilter getRowFilter(boolean useNulls,Row [] master,boolean forExecute,boolean setNulls) {
        Object [] a=getParameters(useNulls,master,forExecute,setNulls);
        ViewObjectImpl voImpl=getViewObjectImpl();
        if (voImpl.isForScan()) {
            Object [] b=forExecute?mExecuteParamValues:mParamValues;
            if (b != null) {
                int c=a != null?a.length:0;
                Object [] d=new Object[c+b.length];
                if (c > 0) System.arraycopy(a,0,d,0,c);
                System.arraycopy(b,0,d,c,b.length);
                a=d;
            }
        }
        return voImpl.buildRowFilter(a);
    }

    /**
     * Only a newly created collection is added to the view object's cache. A reused one came from
     * that cache or was already this set's collection.
     */
    boolean initAndRegisterQC(boolean forceClose,boolean withRollback,RowFilter rowFilter) {
        boolean isNew=initQueryCollection(forceClose,rowFilter);
        if (isNew)
            mQRef.updateQueryCollectionCache(mQC,rowFilter,withRollback);
        return isNew;
    }

    /**
     * A max fetch size of zero disables fetching and ignores forceClose. When fetching is
     * possible, or masters exist, the current collection is let go and a cached one for the filter
     * may be taken. An unexecuted old collection with an equal filter is kept when nothing else
     * was found; otherwise it is removed from the cache. If no collection remains, a new one is
     * made. The return value says whether the collection is new.
     */
    protected boolean initQueryCollection(boolean forceClose,RowFilter rowFilter) {
        boolean isNew=false;
        synchronized (getSyncLock()) {
            boolean canFetch=true;
            boolean hasMasters=mMasterViews != null && (mMasterViews.size() > 0);
            if (getViewObjectImpl().getMaxFetchSize() == 0) {
                forceClose=false;
                canFetch=false;
            }
            
            // Pending changes of the current collection are posted through the transaction before
            // it can be replaced, but only when the view object auto-posts.
            if (canFetch && mQC != null && isDirty() && mQRef.isAutoPostChanges()) {
                ApplicationModuleImpl amImpl=(ApplicationModuleImpl) mQRef.getApplicationModule();
                amImpl.getDBTransaction().postChanges();
            }
            
            if (canFetch || hasMasters) {
                QueryCollection qcOld=mQC;
                mQC=null;
                // Read as (!canFetch && hasMasters) || (!forceClose && !queryChanged &&
                // !forwardOnly). A non-fetching detail always looks in the cache. Otherwise the
                // cache is skipped when closing is forced, the query changed or access is forward
                // only.
                if (!canFetch && hasMasters || !forceClose && !mQRef.isQueryChanged() && !isForwardOnly())
                    mQC=mQRef.getCachedQueryCollection(rowFilter);
                if (qcOld != null && qcOld != mQC) {
                    if (!forceClose && mQC == null && !qcOld.isExecuted() && rowFilter.equals(qcOld.getRowFilter()))
                        mQC=qcOld;
                    else if (canFetch || !hasMasters)
                        mQRef.clearQueryCollectionCache(qcOld,forceClose);
                }
            }
            if (mQC == null) {
                mQC=new QueryCollection(this);
                mQC.setAssociationConsistent(isAssociationConsistent());
                mQC.setRowFilter(rowFilter,mUserParams.size());
                // For scan views the default row set's collection is the scan base. Any other
                // set's collection is marked executed straight away and fed from that base, which
                // is reset to its first row.
                if (getViewObjectImpl().isForScan()) {
                    if (mIsDefaultRS)
                        mQC.setScanBase(true);
                    else {
                        mQC.setExecuted(true);
                        mQC.prepForQuery(false);
                        // the base hands out its rows from the first again to the new collection
                        getViewObjectImpl().getDefaultRowSet().reset();
                    }
                }
                isNew=true;
            }
            // A detail that cannot fetch keeps its collection pinned so the cache holds on to it.
            if (!canFetch && hasMasters && mQC != null)
                mQC.setPinned(true);
        }
        return isNew;
    }

    /**
     * Teardown order: iterators are closed and unregistered, links to masters are removed from
     * both sides, the collection leaves the cache, management listeners hear event type 1, and the
     * view object drops this set. Clearing mQRef last marks the set as closed.
     */
    protected void close() {
        if (mQRef != null) {
            mAccessMode=0;
            int i;
            if (mViews != null) {
                for (i=0; i < mViews.size(); i++) {
                    // The iterator is also removed as a listener of the default iterator before it
                    // is closed.
                    removeListener(mViews.get(i));
                    ((ViewRowSetIteratorImpl) mViews.get(i)).close();
                }
                mViews.clear();
                mViewMap.clear();
            }
            mDefaultView=null;
            if (mMasterViews != null) {
                for (i=0; i < mMasterViews.size(); i++)
                    ((ViewRowSetIteratorImpl) mMasterViews.get(i)).removeDetailViewRowSet(this.getRowSet());
                mMasterViews.clear();
            }
            if (mQC != null) {
                QueryCollection qc=mQC;
                mQC=null;
                mQRef.clearQueryCollectionCache(qc,false);
            }
            if (hasManagementListeners())
                fireMgmtIteratorClosed(new RowSetManagementEvent(this,1));
            mQRef.removeRowSet(this);
            mQRef=null;
        }
    }

    public void closeRowSet() {
        close();
    }

    public void closeRowSetIterator() {
        if (mDefaultView != null) mDefaultView.closeRowSetIterator();
    }

    void setExecuteMaster(boolean executeMaster) {
        mExecuteMaster=executeMaster;
    }

    /**
     * Returns -1 when there is no collection yet; otherwise the collection's query timestamp.
     */
    int getQueryTS() {
        if (getQueryCollection() == null) return -1;
        return getQueryCollection().getQueryTS();
    }

    /**
     * forceClose is passed as both the collection-close flag and the refresh-all flag.
     */
    public void execute(boolean forceClose,boolean resetRefresh) {
        execute(forceClose,forceClose,resetRefresh,true,false,null);
    }

    public void execute(boolean forceClose,boolean resetRefresh,Row [] master) {
        execute(forceClose,forceClose,resetRefresh,true,false,master);
    }

    /**
     * With useCurrentParams the filter comes from live parameters, which are copied as the execute
     * snapshot. Without it the previous snapshot is reused, as activateRowSetState does. If the
     * query fails the collection is dropped, the set still counts as executed, iterators are reset
     * and the exception is passed on. On success the set is marked executed, a new collection is
     * cached, and iterators are refreshed.
     */
    void execute(boolean doCollClose,boolean refreshAll,boolean resetRefresh,boolean useCurrentParams,boolean emptyRS,Row [] master) {
        synchronized (getSyncLock()) {
            mExecuteMaster=true;
            RowFilter rf;
            if (useCurrentParams) {
                rf=getRowFilter(true,master,false,emptyRS);
                mExecuteParamValues=mParamValues;
                // The list is cloned so later setWhereClauseParam calls do not change this
                // snapshot.
                mExecuteUserParams=(ArrayList)mUserParams.clone();
                mParamsChanged=false;
            }
            else
                rf=getRowFilter(true,null,true,emptyRS);
            boolean isNew=initQueryCollection(doCollClose,rf);
            // An empty row set keeps its collection but never sends the query; its master values
            // were already bound as nulls.
            if (emptyRS)
                mQC.setSkipQuery(true);
            // Ensures a collection and its column list exist even when initQueryCollection fell
            // back to an existing one.
            ensureStorage();
            try {
                // Bind values are converted to storage types; the user parameter count lets the
                // collection tell user values apart from master values.
                getViewObjectImpl().executeQueryForCollection(mQC,getParametersAsStorageTypes(master,!useCurrentParams,emptyRS),mExecuteUserParams.size());
            }
            catch (SQLStmtException e){
                mQC=null;
                setExecuted();
                resetIterators();
                throw e;
            }
            // Clearing mNotifiedRefresh lets the notifyRefresh below reach the iterators even if
            // an earlier refresh already ran.
            if (resetRefresh || mQRef.isQueryChanged()) {
                mNotifiedRefresh=false;
                mQRef.setQueryChanged(false);
            }
            setExecuted();
            if (isNew)
                mQRef.updateQueryCollectionCache(mQC,rf,true);
            notifyRefresh(refreshAll,true,true,true);
            // Passivation now has work to do for this set.
            mHasStateToPassivate=true;
        }
    }

    public void executeQuery() {
        executeQueryForMasters(null);
    }

    /**
     * Pins the collection so the cache keeps it and returns the filter values that identify it, or
     * null when the collection has no filter.
     */
    public Object [] executeDetailQuery(Row [] masters) {
        executeQueryForMasters(masters);
        getQueryCollection().setPinned(true);
        RowFilter rowFilter=getQueryCollection().getRowFilter();
        return rowFilter == null?null:rowFilter.getParamValues();
    }

    /**
     * True when the filter from the given masters equals one built from the supplied values, which
     * tells the caller whether the current collection still fits.
     */
    public boolean doesRowFilterMatch(Row [] master,Object [] newParamValues) {
        RowFilter rfClient=getRowFilter(master);
        RowFilter rfColl=getViewObjectImpl().buildRowFilter(newParamValues);
        return rfClient.equals(rfColl);
    }

    /**
     * If the cache already holds an executed collection for these masters, it is attached without
     * querying and the iterators are refreshed with the caller's flags. Otherwise a full execute
     * runs without forcing the collection closed. Either way the collection is pinned and the
     * filter values are returned.
     */
    public Object [] refreshCollection(Row [] master,boolean collectionChanged,boolean detailsChanged) {
        RowFilter rowFilter=getRowFilter(master);
        QueryCollection qc=mQRef.getCachedQueryCollection(rowFilter);
        if (qc != null)
            mExecuted=qc.isExecuted();
        else
            mExecuted=false;
        if (!mExecuted)
            execute(false,true,true,true,false,master);
        else {
            initAndRegisterQC(false,false,rowFilter);
            mNotifiedRefresh=false;
            notifyRefresh(collectionChanged,detailsChanged,detailsChanged,false);
        }
        mQC.setPinned(true);
        return rowFilter == null?null:rowFilter.getParamValues();
    }

    void executeQueryForMasters(Row [] master) {
        execute(true,true,true,true,false,master);
    }

    public void executeEmptyRowSet() {
        execute(true,true,true,true,true,null);
    }

    public RowSetIterator createRowSetIterator(String iteratorName) {
        return createViewRowSetIterator(iteratorName,false);
    }

    ViewRowSetIteratorImpl createNewRowSetIterator(String n, boolean isDefault) {
        return new ViewRowSetIteratorImpl(this,n,isDefault) ;
    }

    /**
     * Once the set is not scrollable, only one iterator is allowed; with mAccessMode 1 and one
     * iterator, a second request throws. A null or empty name gives generated names such as
     * "Orders_Iterator0", then "Orders_Iterator1", tried until one is free. A taken given name
     * throws NameClashException, except for the default iterator, which then switches to generated
     * names.
     */
    ViewRowSetIteratorImpl createViewRowSetIterator(String iteratorName,boolean def) {
        if (mAccessMode != 0 && mViews.size() > 0) {
            Class bundle=null;
            bundle=(csMessageBundleClass == null?ViewRowSetImpl.csMessageBundleClass=loadClass("oracle.jbo.CSMessageBundle"):csMessageBundleClass);
            throw new InvalidOperException(bundle,"25011",new Object [] {getName()});
        }
        boolean iteratorNameChanged = iteratorName == null || iteratorName.equals("");
        while (true) {
            if (iteratorNameChanged) iteratorName=getName()+"_Iterator"+(mRowSetIteratorId++);
            // The name check is skipped when the meta object manager reports is323Compatible.
            if (!(MetaObjectManager.getSingleton().is323Compatible() || JboNameUtil.isNameValid(iteratorName)))
                throw new InvalidObjNameException(113,iteratorName);
            if (findRowSetIterator(iteratorName) == null) {
                ViewRowSetIteratorImpl impl=createNewRowSetIterator(iteratorName,def);
                impl.setNameGenerated(iteratorNameChanged);
                return impl;
            }
            if (iteratorNameChanged || def) {
                if (def)
                    iteratorNameChanged=true;
            }
            else
                throw new NameClashException(113,iteratorName);
        }
    }

    /**
     * When the view object has no view link destination attributes, the previous row set is
     * returned as is. Otherwise it is reused if its filter equals the new one. Failing that, the
     * collection is looked up in the cache, built and looked up again if missing, and asked for a
     * new row set.
     */
    public ViewRowSetImpl getRowSetForFilter(Object [] newParamValues,ViewRowSetImpl prevColl) {
        ViewObjectImpl voImpl=getViewObjectImpl();
        boolean forcePrev=voImpl.getViewLinkDestinationAttributes() == null;
        if (forcePrev)
          return prevColl;
        RowFilter rowFilter=voImpl.buildRowFilter(newParamValues);
        if (prevColl != null && rowFilter.equals(prevColl.getQueryCollection().getRowFilter()))
          return prevColl;
        QueryCollection qc=voImpl.getCachedQueryCollection(rowFilter);
        if (qc == null) {
          voImpl.buildNewCollection(newParamValues);
          qc=voImpl.getCachedQueryCollection(rowFilter);
        }
        ViewRowSetImpl newRS=qc.createViewRowSet();
        return newRS;
    }

    public RowSetIterator [] getRowSetIterators() {
        RowSetIterator [] allIters=new RowSetIterator[mViews.size()];
        return (RowSetIterator [])mViews.toArray(allIters);
    }

    /**
     * A null or empty name returns this set's own iterator (the view object's for a default set).
     * An invalid name throws; an unknown name returns null.
     */
    public RowSetIterator findRowSetIterator(String name) {
        if (name == null || (name.length() == 0)) return getRowSetIterator();
        if (!(MetaObjectManager.getSingleton().is323Compatible() || JboNameUtil.isNameValid(name)))
            throw new InvalidObjNameException(113,name);
        ViewRowSetIteratorImpl iterator=(ViewRowSetIteratorImpl) mViewMap.get(name);
        if (iterator != null)
            return iterator.getRowSetIterator();
        return null;
    }

    /**
     * Pending passivated state is restored first, which may run the query before the flag is read.
     */
    public boolean isExecuted() {
        activateIteratorState(null,true);
        return mExecuted;
    }

    /**
     * Also ends the master-execute window opened by execute.
     */
    void setExecuted() {
        mExecuted=true;
        mExecuteMaster=false;
    }

    void resetExecuted() {
        mExecuted=false;
        mNotifiedRefresh=false;
    }

    public final QueryCollection getQueryCollection() {
        return mQC;
    }

    void setQueryCollection(QueryCollection qc) {
        mQC=qc;
    }

    void setOwnedByQC(boolean b) {
        mIsOwnedByQC=b;
    }

    public boolean hasDefaultRowSetIterator() {
        return mDefaultView != null;
    }

    /**
     * Checked twice so only one default iterator is built under contention. It is named after the
     * row set with def true, so a name clash falls back to a generated name rather than throwing.
     */
    public ViewRowSetIteratorImpl getDefaultRowSetIterator() {
        if (mDefaultView == null) {
            synchronized (getSyncLock()) {
                if (mDefaultView == null) mDefaultView=createViewRowSetIterator(getName(),true);
            }
        }
        return mDefaultView;
    }

    ViewObjectImpl getViewObjectImpl() {
        return mQRef;
    }

    /**
     * An unnamed iterator is named by its position after being added. The third iterator added
     * becomes "<rowset>_Iterator3", which differs from the counter used by
     * createViewRowSetIterator.
     */
    void addViewRowSetIteratorImpl(ViewRowSetIteratorImpl viewRowSetIteratorImpl) {
        if (!mViews.contains(viewRowSetIteratorImpl)) {
        	mViews.add(viewRowSetIteratorImpl);
            if (viewRowSetIteratorImpl.getName() == null) {
                Integer key=new Integer(mViews.size());
                viewRowSetIteratorImpl.setName(getName()+"_Iterator"+(key.toString()));
            }
            mViewMap.put(viewRowSetIteratorImpl.getName(),viewRowSetIteratorImpl);
        }
    }

    /**
     * Plain and management listeners go to the default iterator and create it if needed.
     */
    public void addListener(Object listener) {
        getDefaultRowSetIterator().addListener(listener);
    }

    public void addManagementListener(RowSetManagementListener listener) {
        getDefaultRowSetIterator().addManagementListener(listener);
    }

    /**
     * Adds the listener to the row set itself, which is where close sends its iterator-closed
     * event.
     */
    public void addRowSetManagementListener(RowSetManagementListener listener) {
        super.addManagementListener(listener);
    }

    /**
     * Removal does nothing when no default iterator was ever made, so it never creates one.
     */
    public void removeListener(Object listener) {
        if (mDefaultView != null) getDefaultRowSetIterator().removeListener(listener);
    }

    public void removeManagementListener(RowSetManagementListener listener) {
        if (mDefaultView != null) getDefaultRowSetIterator().removeManagementListener(listener);
    }

    public void removeRowSetManagementListener(RowSetManagementListener listener) {
        super.removeManagementListener(listener);
    }

    /**
     * If the default iterator is removed, the field is cleared so the next request builds a new
     * one.
     */
    void removeViewRowSetIteratorImpl(ViewRowSetIteratorImpl viewRowSetIteratorImpl) {
        if (mViews.contains(viewRowSetIteratorImpl)) {
            if (mDefaultView == viewRowSetIteratorImpl) mDefaultView=null;
        	mViews.remove(viewRowSetIteratorImpl);
            mViewMap.remove(viewRowSetIteratorImpl.getName());
            removeListener(viewRowSetIteratorImpl);
        }
    }

    public ArrayList getMasterViewRowSetIteratorsList() {
        return mMasterViews;
    }

    public Vector getMasterViewRowSetIterators() {
        return JboEnvUtil.convertArrayListToVector(mMasterViews);
    }

    /**
     * Takes the view link for source attribute i and returns the master iterator whose row set's
     * view object is that link's source. Throws NoObjException naming this set, the link and its
     * source when no registered master matches.
     */
    private ViewRowSetIteratorImpl findMasterViewRowSetIteratorImpl(int i,ViewDefImpl targetView) {
        ViewLinkImpl link=(ViewLinkImpl)mQRef.getViewLinksForSourceAttributes().get(i);
        int k;
        for (k=0; k < mMasterViews.size(); k++) {
            ViewRowSetIteratorImpl viewRowSetIteratorImpl=(ViewRowSetIteratorImpl) mMasterViews.get(k);
            if (viewRowSetIteratorImpl.getRowSet().getViewObject() == link.getSource()) break;
        }
        if (k == mMasterViews.size()) {
            Class bundle=null;
            bundle=(csMessageBundleClass == null?csMessageBundleClass=loadClass("oracle.jbo.CSMessageBundle"):csMessageBundleClass);
            throw new NoObjException(bundle,"25037",new Object [] {getName(),link.getName(),link.getSource().getName()});
        }
        return (ViewRowSetIteratorImpl) mMasterViews.get(k);
    }

    public boolean setMasterRowSetIterator(RowSetIterator masterRowSetIterator) {
        return setMasterRSI(masterRowSetIterator,true);
    }

    /**
     * Fails with false unless the master's view object is the source of one of its own view links.
     * A master already listed changes nothing. A different iterator over a view object already
     * linked replaces the old one only when replaceRowSet is true, and then the iterators are
     * refreshed. Otherwise it is added and told about this detail.
     */
    boolean setMasterRSI(RowSetIterator masterRowSetIterator,boolean replaceRowSet) {
        RowSetIterator masterRowSetIteratorImpl=ViewObjectImpl.getImplObject(masterRowSetIterator);
        if (findViewLinkForMasterViewRowSet(masterRowSetIteratorImpl) == null) {
            return false;
        }
        if (!mMasterViews.contains(masterRowSetIteratorImpl)) {
            int i;
            boolean setDetail=true;
            for (i=0; i < mMasterViews.size(); i++) {
                RowSetIterator rs=(RowSetIterator)mMasterViews.get(i);
                if (rs.getRowSet().getViewObject() == masterRowSetIteratorImpl.getRowSet().getViewObject()) {
                    setDetail=false;
                    break;
                }
            }
            if (!setDetail) {
                if (replaceRowSet) {
                    ((ViewRowSetIteratorImpl)mMasterViews.get(i)).removeDetailViewRowSet(this.getRowSet());
                    mMasterViews.set(i,masterRowSetIteratorImpl);
                    ((ViewRowSetIteratorImpl)masterRowSetIteratorImpl).addDetailViewRowSet(this.getRowSet());
                }
            }
            else {
                mMasterViews.add(masterRowSetIteratorImpl);
                ((ViewRowSetIteratorImpl)masterRowSetIteratorImpl).addDetailViewRowSet(this.getRowSet());
            }
            if (!setDetail && replaceRowSet) notifyRefresh(true,true,true,true);
        }
        return true;
    }

    /**
     * Unlinks both sides when the master is registered. It returns true even when the iterator was
     * never a master.
     */
    public boolean removeMasterRowSetIterator(RowSetIterator masterRowSetIterator) {
        ViewRowSetIteratorImpl masterRowSetIteratorImpl=ViewObjectImpl.getImplObject(masterRowSetIterator);
        if (mMasterViews.contains(masterRowSetIteratorImpl)) {
            masterRowSetIteratorImpl.removeDetailViewRowSet(this.getRowSet());
            mMasterViews.remove(masterRowSetIteratorImpl);
        }
        return true;
    }

    /**
     * A master is kept only if some view link other than vl has the master's view object as its
     * source. The index advances only when nothing was removed, because removal shifts the
     * following entries down.
     */
    void removeUnusedMasterRowSetIterators(ViewLink vl) {
        ViewLink [] allLinks=getViewObjectImpl().getViewLinks();
        int i=0;
        while (i < mMasterViews.size()) {
            ViewRowSetIteratorImpl rsi=(ViewRowSetIteratorImpl) mMasterViews.get(i);
            int k=0;
            while (k < allLinks.length && (allLinks[k] == vl || rsi.getRowSet().getViewObject() != allLinks[k].getSource()))
                k++;
            if (k >= allLinks.length) {
                mMasterViews.remove(i);
                rsi.removeDetailViewRowSet(this.getRowSet());
            }
            else
                i++;
        }
    }

    /**
     * Each row change is passed on to every registered iterator in registration order.
     */
    void notifyRowDeleted(Row r,int i,boolean recoverCurrentRow,boolean requery) {
        for (int k=0; k < mViews.size(); k++) {
            ((ViewRowSetIteratorImpl) mViews.get(k)).notifyRowDeleted(r,i,recoverCurrentRow,requery);
        }
    }

    void notifyRowInserted(Row from, int i, boolean requery) {
        for (int k=0; k < mViews.size(); k++) {
            ((ViewRowSetIteratorImpl) mViews.get(k)).notifyRowInserted(from,i,requery);
        }
    }

    void notifyRowUpdated(Row [] master,int [] indices) {
        for (int k=0; k < mViews.size(); k++) {
            ((ViewRowSetIteratorImpl) mViews.get(k)).notifyRowUpdated(master,indices);
        }
    }

    /**
     * Switches to the new collection and forces a full refresh of all iterators.
     */
    void notifyQueryCollectionChanged(QueryCollection newQc) {
        mQC=newQc;
        mNotifiedRefresh=false;
        notifyRefresh(true,true,true,true);
    }

    /**
     * Requires a collection; it is called only after mQC has been checked.
     */
    public boolean isDirty() {
        return mQC.isDirty();
    }

    /**
     * A changed query on the view object voids any earlier notification.
     */
    protected boolean isNotifiedRefresh() {
        if (mQRef.isQueryChanged()) {
            mNotifiedRefresh=false;
        }
        return mNotifiedRefresh;
    }

    /**
     * A row of this same view object is recreated over the same entities. A row of another view
     * object with the same definition shares its entity array. Otherwise each source entity goes
     * into the first empty slot whose entity definition is a base definition of it. Calculated
     * attributes are copied only when the definitions match.
     */
    public ViewRowImpl makeRowCopy(ViewRowImpl r) {
        Row newRow=null;
        ViewObjectImpl fromVOImpl=(ViewObjectImpl)r.getViewObject();
        EntityImpl [] fromEntities=r.getEntities();
        EntityImpl [] toEntities=null;
        if (fromVOImpl != null && fromVOImpl == mQRef) {
            newRow=createRowWithEntities(null,fromEntities,getRowInitValues(null));
        }
        else {
            int num=mQRef.getEntityDefCount();
            boolean canSwap=false;
            if (fromVOImpl.getViewDef() == mQRef.getViewDef()) {
                canSwap=true;
                toEntities=fromEntities;
            }
            else {
                toEntities=new EntityImpl[num];
                for (int i=0; fromEntities != null && i < fromEntities.length; i++) {
                    for (int k=0;fromEntities[i] != null && k < num; k++) {
                        if (toEntities[k] == null && mQRef.getEntityDef(k).isBaseDefFor(fromEntities[i].getEntityDef())) {
                            toEntities[k]=fromEntities[i];
                            canSwap=true;
                            break;
                        }
                    }
                    // Each examined slot of the array from getEntities is set to null, whether or
                    // not it was placed.
                    fromEntities[i]=null;
                }
            }
            // If this view object has entities and none could be matched, the copy is refused.
            if (num > 0 && !canSwap) {
                Class bundle=null;
                bundle=(ViewRowSetImpl.csMessageBundleClass == null?ViewRowSetImpl.csMessageBundleClass=loadClass("oracle.jbo.CSMessageBundle"):ViewRowSetImpl.csMessageBundleClass);
                throw new InvalidOperException(bundle,"26020",null);
            }
            // The arrays are the same only in the same-definition case; the blank instance is then
            // built straight from the shared entities.
            if (toEntities == fromEntities)
                newRow=mQRef.getViewDef().createBlankInstance(null,toEntities,mQRef,getQueryCollection(),null,null,false);
            else
                newRow=createRowWithEntities(null,toEntities,getRowInitValues(null));
        }
        if (fromVOImpl != null && mQRef != null &&
            fromVOImpl.getViewDef() == mQRef.getViewDef()) {
          Object [] calcValues = r.getCalcAttrs();
          if (calcValues != null && calcValues.length > 0) {
            // Values are copied into a new array so the two rows do not share one array.
            Object [] usedCalcValues = new Object[calcValues.length];
            System.arraycopy(calcValues,0,usedCalcValues,0,calcValues.length) ;
            ((ViewRowImpl)newRow).setCalcAttrs(usedCalcValues);
          }
        }
        return (ViewRowImpl) newRow;
    }

    /**
     * With association consistency, a row of this collection that is not in post state 3 is first
     * taken off the new-row list. If it sat before the target, the target moves down one: removed
     * at 2 with target 5 inserts at 4. Under range paging the returned index is absolute: page
     * start 20 and index 4 give 24.
     */
    int insertViewRowAt(int index,ViewRowImpl vr) {
        if (isAssociationConsistent() && vr.getQueryCollection() == mQC && (vr.getPostState() != 3)) {
            int idx=mQC.removeNewViewRow(vr);
            if (idx > -1 && index > idx) index--;
        }
        insertRowAtInternal(index,vr,true,true);
        if (isRangePaging())
            index=(mQC.mPageStart + index);
        return index;
    }

    /**
     * A row from another collection is copied in first. The query runs first when the set is
     * unexecuted and the index is past the fetched rows, or fetching is disabled. Forward-only
     * sets store the row only when addOnly is true. For internal view objects with passivation on,
     * a row whose participating entities are in post state -1 or 0 is registered with the view
     * object's new-row tracker.
     */
    Row insertRowAtInternal(int index,Row newRow,boolean status,boolean addOnly) {
        mHasStateToPassivate=true;
        ViewRowImpl vr=(ViewRowImpl)newRow;
        ensureStorage();
        if (vr.getQueryCollection() != mQC)
            newRow=makeRowCopy(vr);
        if (!isExecuted() && (index > mQC.getFetchedRowCount() || mQRef.getMaxFetchSize() == 0)) {
            execute(false,false);
        }
        if (!isForwardOnly() || addOnly)
            mQC.add(index,newRow,status,addOnly);
        if (isPassivationEnabled() && mQRef.isInternal()) {
            ViewRowImpl vRow=(ViewRowImpl)newRow;
            int [] pIndex=mQRef.getInsertParticipants();
            EntityImpl [] eArr=vRow.getEntities();
            boolean postNew=false;
            boolean newToPost=false;
            if (pIndex != null && eArr != null)
                for (int i=0; i < pIndex.length; i++)
                    if (eArr.length > pIndex[i] && eArr[pIndex[i]] != null)
                        switch (eArr[pIndex[i]].getPostState()) {
                            case -1:
                                postNew=true;
                                break;
                            case 0:
                                newToPost=true;
                        }
            if (postNew || newToPost)
                mQRef.addNewRowTracker(mQC,vRow,index,postNew);
        }
        return newRow;
    }

    public void insertRowAt(int index,Row newRow) {
        insertViewRowAt(index,(ViewRowImpl) newRow);
    }

    /**
     * JDBC positions are 1-based. A plain null is bound as VARCHAR, and a NullValue uses its own
     * SQL type, with REF bound as VARCHAR. Range paging parameters follow the regular ones: three
     * values put them at position 4. The return value says whether any null was bound.
     */
    static boolean bindParameters(QueryCollection qc,Object [] paramValues,PreparedStatement st) throws SQLException {
        boolean nullWasBound=false;
        if (Diagnostic.isOn()) {
            if (qc != null && qc.getViewObjectImpl() != null) {
                Diagnostic.println("Bind params for ViewObject: "+qc.getViewObjectImpl().getName());
                if (!qc.getRowSetImpl().isDefaultRS()) Diagnostic.println("For RowSet : "+qc.getRowSetImpl().getName());
            }
        }
        if (paramValues != null) {
            for (int i=0; i < paramValues.length; i++) {
                if (!(paramValues[i] instanceof NullValue)) {
                    if (paramValues[i] != null) {
                        if (Diagnostic.isOn())
                            Diagnostic.println("Binding param "+(i+1)+": "+paramValues[i]);
                        st.setObject(i+1,paramValues[i]);
                    }
                    else {
                        if (Diagnostic.isOn())
                            Diagnostic.println("Binding null for "+(i+1));
                        st.setNull(i+1,Types.VARCHAR);
                        nullWasBound=true;
                    }
                }
                else {
                    NullValue nv=(NullValue)paramValues[i];
                    if (Diagnostic.isOn())
                        Diagnostic.println("Binding null of type "+nv.getSQLTypeId()+" for "+(i+1));
                    int bindType=nv.getSQLTypeId();
                    if (bindType == Types.REF) bindType=Types.VARCHAR;
                    st.setNull(i+1,bindType);
                    nullWasBound=true;
                }
            }
        }
        if (qc != null && qc.isRangePaging()) {
            int startIndex=(paramValues != null?paramValues.length:0) + 1;
            qc.getViewObjectImpl().bindRangePagingParams(st,startIndex,qc.mPageStart,qc.mPageSize);
        }
        return nullWasBound;
    }

    public void removeRowAt(int index) {
        mQC.remove(index);
    }

    public void removeRowFromCollectionAt(int index) {
        mQC.removeFromCollection(index);
    }

    public void removeRowAndRetainAt(int index) {
        mQC.removeAndRetain(index);
    }

    /**
     * Storage is ensured first so the collection exists to create the row.
     */
    Row createRowWithEntities(int [] et,EntityImpl [] newEntities,AttributeList l) {
        ensureStorage();
        return mQC.createRowWithEntities(et,newEntities,this,l);
    }

    public Row createAndInitRow(AttributeList l) {
        return doCreateAndInitRow(l);
    }

    public Row createRow() {
        return doCreateAndInitRow(null);
    }

    /**
     * Restores pending state and storage before the read-only check, then fills initial values
     * from masters or the row filter.
     */
    Row doCreateAndInitRow(AttributeList attrList) {
        synchronized (getSyncLock()) {
            activateIteratorState(null,true);
            ensureStorage();
            if (mQRef.isReadOnly()) {
              throw new ReadOnlyViewObjectException(mQRef.getName());
            }
            return createRowWithEntities(null,null, getRowInitValues(attrList));
        }
    }

    /**
     * Runs the query when needed; with no collection the count is 0.
     */
    public int getRowCount() {
        synchronized (getSyncLock()) {
            if (!isExecuted()) execute(false,false);
            return mQC == null?0:mQC.getRowCount();
        }
    }

    public int getEstimatedRangePageCount() {
        return getDefaultRowSetIterator().getEstimatedRangePageCount();
    }

    /**
     * Without a collection, one is built from the current parameters and cached, but not executed,
     * before the estimate is asked for.
     */
    public long getEstimatedRowCount() {
        if (mQC == null) {
            RowFilter rf=getRowFilter(null);
            initQueryCollection(false,rf);
            mQRef.updateQueryCollectionCache(mQC,rf,true);
        }
        return mQC.getEstimatedRowCount(this,null);
    }

    /**
     * Estimates for a given master without touching mQC. A collection made for this purpose is
     * cached without the rollback flag and never becomes this set's collection.
     */
    public long getDetailEstimatedRowCount(Row [] master) {
        synchronized (getSyncLock()) {
            RowFilter rf;
            QueryCollection qc;
            rf=getRowFilter(master);
            qc=mQRef.getCachedQueryCollection(rf);
            if (qc == null) {
                qc=new QueryCollection(this);
                qc.setAssociationConsistent(isAssociationConsistent());
                qc.setRowFilter(rf,mUserParams.size());
                mQRef.updateQueryCollectionCache(qc,rf,false);
            }
            return qc.getEstimatedRowCount(this,master);
        }
    }

    /**
     * A given iterator becomes the only master attached here. Otherwise, for each view link whose
     * destination is this view object, the default iterator of the source's default row set is
     * attached.
     */
    private void initMasterViews(RowSetIterator ri) {
        if (ri != null) {
            setMasterRowSetIterator(ri);
            return;
        }
        ViewLink [] vlArr=mQRef.getViewLinks();
        for (int i=0; i < vlArr.length; i++) {
            if (vlArr[i].getDestination() == mQRef) {
                try {
                    setMasterRowSetIterator(((ViewObjectImpl) vlArr[i].getSource()).getDefaultRowSet().getDefaultRowSetIterator());
                } catch (Exception e) {
                    // a master that cannot be attached is skipped
                    e.printStackTrace();
                }

            }
        }
    }

    void refresh(boolean refreshRowSet,boolean refreshRangeSet) {
        getDefaultRowSetIterator().refresh(refreshRowSet,refreshRangeSet);
    }

    /**
     * Runs once until mNotifiedRefresh is cleared, in three passes over all iterators: whole row
     * set, rows in range, then masters. force only affects the master pass.
     */
    void notifyRefresh(boolean refreshAll,boolean refreshRowsInRange,boolean refreshMasters,boolean force) {
        if (mNotifiedRefresh) return;
        mNotifiedRefresh=true;
        if (refreshAll)
            for (int k=0; k < mViews.size(); k++) {
                ((ViewRowSetIteratorImpl) mViews.get(k)).refresh(true,false,false,false);
            }
        if (refreshRowsInRange)
            for (int k=0; k < mViews.size(); k++) {
                ((ViewRowSetIteratorImpl) mViews.get(k)).refresh(false,true,false,false);
            }
        if (refreshMasters)
            for (int k=0; k < mViews.size(); k++) {
                ((ViewRowSetIteratorImpl) mViews.get(k)).refresh(false,false,true,force);
            }
    }

    /**
     * Returns the public iterator of each master, in registration order.
     */
    public RowSetIterator [] getMasterRowSetIterators() {
        ArrayList masters=getMasterViewRowSetIteratorsList();
        RowSetIterator [] temp=new RowSetIterator[masters.size()];
        for (int i=0; i < temp.length; i++)
            temp[i]=((ViewRowSetIteratorImpl)masters.get(i)).getRowSetIterator();
        return temp;
    }

    public ApplicationModule getApplicationModule() {
        return getViewObjectImpl().getApplicationModule();
    }

    public ViewObject getViewObject() {
        return (ViewObject) getViewObjectImpl();
    }

    /**
     * A default row set presents its view object as the row set and iterator, so callers see the
     * view object rather than this object.
     */
    public RowSet getRowSet() {
        return mIsDefaultRS?this.getViewObjectImpl().getRowSet():this;
    }

    public RowSetIterator getRowSetIterator() {
        return mIsDefaultRS?this.getViewObjectImpl().getRowSetIterator():this;
    }

    /**
     * Without a default iterator these getters return fixed values rather than creating one: null
     * here, 1 for range size and -1 for range start.
     */
    public Object [] getRowFilterValues() {
        if (mDefaultView == null)
            return null;
        else
            return getDefaultRowSetIterator().getRowFilterValues();
    }

    public void setRowFilterValues(Object [] paramValues) {
        if (mDefaultView != null) 
            getDefaultRowSetIterator().setRowFilterValues(paramValues);
    }

    public SvcMsgIteratorState getCliIteratorState() {
        return null;
    }

    public void prepareForBatchMode(SvcMsgIteratorState svcMsgIteratorState,boolean batchEnabled) {
        if (mDefaultView != null) 
            getDefaultRowSetIterator().prepareForBatchMode(svcMsgIteratorState,batchEnabled);
    }

    public int setRangeSize(int range) {
        return getDefaultRowSetIterator().setRangeSize(range);
    }

    public int getRangeSize() {
        if (mDefaultView == null)
          return 1;
        return getDefaultRowSetIterator().getRangeSize();
    }

    public int getRangeStart() {
        if (mDefaultView == null)
          return -1;
        return getDefaultRowSetIterator().getRangeStart();
    }

    public int setRangeStart(int rangeStart) {
        return getDefaultRowSetIterator().setRangeStart(rangeStart);
    }

    public int scrollRange(int rows) {
        return getDefaultRowSetIterator().scrollRange(rows);
    }

    public int scrollToRangePage(int newPageNum) {
        return getDefaultRowSetIterator().scrollToRangePage(newPageNum);
    }

    public int scrollRangeTo(Row row, int insertPosition) {
        return getDefaultRowSetIterator().scrollRangeTo(row,insertPosition);
    }

    public Row [] getAllRowsInRange() {
        return getDefaultRowSetIterator().getAllRowsInRange();
    }

    public Row [] getNextRangeSet() {
        return getDefaultRowSetIterator().getNextRangeSet();
    }

    public Row [] getPreviousRangeSet() {
        return getDefaultRowSetIterator().getPreviousRangeSet();
    }

    public Enumeration enumerateRowsInRange() {
        synchronized (getSyncLock()) {
            return getDefaultRowSetIterator().enumerateRowsInRange();
        }
    }

    public int getFetchedRowCount() {
        return getDefaultRowSetIterator().getFetchedRowCount();
    }

    public boolean isRangeAtBottom() {
        return getDefaultRowSetIterator().isRangeAtBottom();
    }

    public boolean isRangeAtTop() {
        return getDefaultRowSetIterator().isRangeAtTop();
    }

    public void insertRow(Row row) {
        getDefaultRowSetIterator().insertRow(row);
    }

    public void insertRowAtRangeIndex(int index,Row row) {
        getDefaultRowSetIterator().insertRowAtRangeIndex(index,row);
    }

    /**
     * The handle must be an Integer row id. Without a collection this throws RowNotFoundException;
     * an id with no stored row gives null.
     */
    public Row getRowFromHandle(Object handle) {
        ViewRowImpl viewRow=null;
        synchronized (getSyncLock()) {
            QueryCollection qc=getQueryCollection();
            if (qc == null) throw new RowNotFoundException(this,handle);
            ViewRowStorage vrs=qc.getRowStorageFromId(((Integer)handle).intValue());
            if (vrs == null) return null;
            viewRow=vrs.getRowImpl();
        }
        return viewRow;
    }

    public void removeRowHandle(Object handle) {
    }

    /**
     * Tries three ways: the row handle, when the key's signature matches the view object; a scan
     * of rows already fetched; then, after executing if needed, a full scan through getRow(int).
     */
    public Row getRow(Key key) {
        if (key != null) {
            Object rowHandle=key.getRowHandle();
            if (rowHandle != null && mQRef.getSignature() == key.getSignature()) {
                Row viewRow=getRowFromHandle(rowHandle);
                if (viewRow != null)
                    return viewRow;
            }
        }
        if (getFetchedRowCount() > 0) {
            Row rTemp;
            // getRow(int) returns null past the last row, which ends the loop.
            for (int i=0; (rTemp=getRow(i)) != null; i++) {
                if (rTemp.getKey().equals(key))
                    return rTemp;
            }
        }
        if (!isExecuted())
            synchronized (getSyncLock()) {
                execute(false,false);
            }
        Row rTemp;
        for (int i=0; (rTemp=getRow(i)) != null; i++) {
            if (rTemp.getKey().equals(key))
                return rTemp;
        }
        return null;
    }

    public int getRangeIndexOf(Row row) {
        return getDefaultRowSetIterator().getRangeIndexOf(row);
    }

    public void removeCurrentRow() {
        getDefaultRowSetIterator().removeCurrentRow();
    }

    public void removeCurrentRowFromCollection() {
        getDefaultRowSetIterator().removeCurrentRowFromCollection();
    }

    public Row removeCurrentRowAndRetain() {
        return getDefaultRowSetIterator().removeCurrentRowAndRetain();
    }

    public void setRowValidation(boolean disableValidation) {
        getDefaultRowSetIterator().setRowValidation(disableValidation);
    }

    public boolean isRowValidation() {
        return getDefaultRowSetIterator().isRowValidation();
    }

    public boolean setCurrentRow(Row row) {
        return getDefaultRowSetIterator().setCurrentRow(row);
    }

    public boolean setCurrentRowAtRangeIndex(int rangeIndex) {
        return getDefaultRowSetIterator().setCurrentRowAtRangeIndex(rangeIndex);
    }

    public Row getCurrentRow() {
        return getDefaultRowSetIterator().getCurrentRow();
    }

    public int getCurrentRowIndex() {
        return getDefaultRowSetIterator().getCurrentRowIndex();
    }

    public int getCurrentRowSlot() {
        return getDefaultRowSetIterator().getCurrentRowSlot();
    }

    public int getIterMode() {
        return getDefaultRowSetIterator().getIterMode();
    }

    public void setIterMode(int iterMode) {
        getDefaultRowSetIterator().setIterMode(iterMode);
    }

    public boolean hasNext() {
        return getDefaultRowSetIterator().hasNext();
    }

    public boolean hasPrevious() {
        return getDefaultRowSetIterator().hasPrevious();
    }

    public Row first() {
        return getDefaultRowSetIterator().first();
    }

    public Row last() {
        return getDefaultRowSetIterator().last();
    }

    public Row next() {
        return getDefaultRowSetIterator().next();
    }

    public Row previous() {
        return getDefaultRowSetIterator().previous();
    }

    public void reset() {
        getDefaultRowSetIterator().reset();
    }

    public RowSet [] getDetailRowSets() {
        return mDefaultView != null?getDefaultRowSetIterator().getDetailRowSets():new RowSet[0];
    }

    public RowSet createDetailRowSet(String accessorName,String rowSetName) {
        return getDefaultRowSetIterator().createDetailRowSet(accessorName,rowSetName);
    }

    /**
     * Allowed only while at most one iterator exists. Forward-only access sets the range size to
     * 1. An unpinned collection takes the new mode; a pinned one is shared through the cache and
     * keeps its own. The set then counts as unexecuted and the iterators are refreshed.
     */
    public void setForwardOnly(boolean forward) {
        if (isForwardOnly() != forward) {
            if (mViews.size() > 1) {
                Class bundle=null;
                bundle=(csMessageBundleClass == null?csMessageBundleClass=loadClass("oracle.jbo.CSMessageBundle"):csMessageBundleClass);
                throw new InvalidOperException(bundle,"25011",new Object [] {getName()});
            }
            if (forward) {
                setRangeSize(1);
            }
            mAccessMode=forward?(byte)1:(byte)0;
            // a pinned collection stays cached for other row sets, so it keeps its own mode
            if (mQC != null && !mQC.isPinned()) {
                mQC.setAccessMode(mAccessMode);
            }
            resetExecuted();
            mHasStateToPassivate=true;
            notifyRefresh(true,false,false,true);
        }
    }

    public final boolean isForwardOnly() {
        return mAccessMode == 1;
    }

    final boolean isRangePaging() {
        return mAccessMode == 2 || mAccessMode == 3;
    }

    final boolean isScrollable() {
        return mAccessMode == 0;
    }

    public final byte getAccessMode() {
        return mAccessMode;
    }

    /**
     * Switching into or out of range paging changes how queries are built. The whole collection
     * cache is cleared, statements are closed and a new collection is forced. Other mode changes
     * are copied into the current collection.
     */
    public void setAccessMode(byte accessMode) {
        if (mAccessMode != accessMode) {
            boolean prevRangePaging=isRangePaging();
            if (mViews.size() > 1) {
                Class bundle=null;
                bundle=(csMessageBundleClass == null?csMessageBundleClass=loadClass("oracle.jbo.CSMessageBundle"):csMessageBundleClass);
                throw new InvalidOperException(bundle,"25011",new Object [] {getName()});
            }
            mAccessMode=accessMode;
            if (mQC != null) {
                if (prevRangePaging != isRangePaging()) {
                    mQRef.clearQueryCollectionCache();
                    mQRef.closeStatements();
                    initQueryCollection(true,mQC.getRowFilter());
                }
                else {
                    mQC.setAccessMode(accessMode);
                }
            }
            resetExecuted();
            mHasStateToPassivate=true;
            notifyRefresh(true,false,false,true);
        }
    }

    public byte getViewLinkMode() {
        return mViewLinkMode;
    }

    /**
     * Consistent mode is refused, with a diagnostic, for a view object without entity definitions.
     * Other modes are stored and the collection gets the resolved consistency.
     */
    public void setViewLinkMode(byte accMode) {
        if (accMode == VIEWLINK_MODE_CONSISTENT && mQRef.getEntityDefCount() == 0) {
            Diagnostic.println("Warning! Ignore setting ViewLink mode on non-entity collection.");
            return;
        }
        mHasStateToPassivate=true;
        mViewLinkMode=accMode;
        if (getQueryCollection() != null) getQueryCollection().setAssociationConsistent(isAssociationConsistent());
    }

    /**
     * The boolean maps onto CONSISTENT or INCONSISTENT and replaces any DEFAULT mode.
     */
    public void setAssociationConsistent(boolean m) {
        if (m && mQRef.getEntityDefCount() == 0) {
            Diagnostic.println("Warning! Ignore setting Association Consistent on non-entity collection.");
            return;
        }
        mHasStateToPassivate=true;
        mViewLinkMode=m?VIEWLINK_MODE_CONSISTENT:VIEWLINK_MODE_INCONSISTENT;
        if (getQueryCollection() != null) getQueryCollection().setAssociationConsistent(m);
    }

    /**
     * Without a collection both this and isFetchComplete report false.
     */
    public final boolean isMaxFetchSizeExceeded() {
        boolean qc=false;
        if (getQueryCollection() != null) {
            qc=getQueryCollection().isMaxFetchSizeExceeded();
        }
        return qc;
    }

    public boolean isFetchComplete() {
        boolean qc=false;
        if (getQueryCollection() != null) {
            qc=getQueryCollection().isFetchComplete();
        }
        return qc;
    }

    /**
     * Forward-only access is never association consistent. DEFAULT uses the view object's setting;
     * other modes are consistent only when CONSISTENT.
     */
    public boolean isAssociationConsistent() {
        return mAccessMode != 1?(mViewLinkMode == VIEWLINK_MODE_DEFAULT?mQRef.isDefaultAssocConsistent():mViewLinkMode == VIEWLINK_MODE_CONSISTENT):false;
    }

    /**
     * Drops the collection reference only; the cache is not changed here.
     */
    void resetQC() {
        resetExecuted();
        mQC=null;
    }

    /**
     * Each iterator is refreshed over the whole row set and then told it was reset.
     */
    void resetIterators() {
        for (int i=0; i < mViews.size(); i++) {
            ViewRowSetIteratorImpl iterator=(ViewRowSetIteratorImpl) mViews.get(i);
            iterator.refresh(true,false);
            iterator.notifyIteratorReset();
        }
    }

    public int getRowCountInRange() {
        return getDefaultRowSetIterator().getRowCountInRange();
    }

    /**
     * Replaces all user parameters; null leaves the list empty.
     */
    public void setWhereClauseParams(Object [] params) {
        mHasStateToPassivate = true;
        mParamsChanged=true;
        mUserParams.clear();
        if (params != null) {
            for (int i=0; i < params.length; i++)
                mUserParams.add(params[i]);
        }
    }

    /**
     * Sets the execute copies directly. When executeNow is false they also become the current
     * values, so the next execute with current parameters uses them as well.
     */
    public void setExecuteParameters(Object [] params,Object [] executeParams,boolean executeNow) {
        if (mExecuteUserParams != null)
            mExecuteUserParams.clear();
        else
            mExecuteUserParams=new ArrayList(2);
        if (params != null) {
            for (int i=0; i < params.length; i++)
                mExecuteUserParams.add(params[i]);
        }
        mExecuteParamValues=executeParams;
        if (!executeNow) {
            mParamValues=executeParams;
            mUserParams=(ArrayList)mExecuteUserParams.clone();
        }
    }

    /**
     * The list grows as needed: setting index 3 on a list of size 1 first grows it to size 4, then
     * sets the last slot.
     */
    public void setWhereClauseParam(int idx,Object value) {
        mHasStateToPassivate = true;
        mParamsChanged=true;
        if (idx >= mUserParams.size()) JboEnvUtil.setSizeInArrayList(mUserParams,idx+1);
        mUserParams.set(idx,value);
    }

    public Object [] getWhereClauseParams() {
        return mUserParams.toArray();
    }

    public Object [] getParametersAsStorageTypes() {
        return getParametersAsStorageTypes(null);
    }

    public Object [] getParametersAsStorageTypes(Row [] master) {
        return getParametersAsStorageTypes(master,false,false);
    }

    /**
     * The array from getParameters is newly built, so values are converted in place; null means no
     * parameters.
     */
    private Object [] getParametersAsStorageTypes(Row [] master,boolean forExecute,boolean isEmptyRS) {
        Object [] paramValues=getParameters(true,master,forExecute,isEmptyRS);
        if (paramValues != null) {
            SQLBuilder sb=mQRef.getSQLBuilder();
            for (int i=0; i < paramValues.length; i++) {
                paramValues[i]=sb.convertValueToStorageType(paramValues[i]);
            }
            return paramValues;
        }
        else
            return paramValues;
    }

    public Row getRow(int index) {
        QueryCollection qc=getQueryCollection();
        if (qc != null)
            return (Row)qc.get(index);
        else
            return null;
    }

    public Row getRowAtRangeIndex(int rangeIndex) {
        return getDefaultRowSetIterator().getRowAtRangeIndex(rangeIndex);
    }

    /**
     * Accepts an iterator, a row set or a view object and dumps the matching collection; other
     * types are ignored.
     */
    public static void dumpViewRowCache(RowSetIterator veRc,Writer out) {
        ViewRowSetImpl view=null;
        if (veRc instanceof ViewRowSetIteratorImpl)
            view=((ViewRowSetIteratorImpl) veRc).getRowSetImpl();
        else if (veRc instanceof ViewRowSetImpl)
            view=(ViewRowSetImpl)veRc;
        else if (veRc instanceof ViewObjectImpl)
            view=((ViewObjectImpl)veRc).getDefaultRowSet();
        if (view != null)
            view.getQueryCollection().dumpViewRowCache(out);
    }

    protected Row [] getRows(EntityImpl r) {
        return getQueryCollection().getRows(r);
    }

    public Row [] findByKey(Key key,int rowsReqd) {
        return findByKey(key,rowsReqd,false);
    }

    public void findAndSetCurrentRowByKey(Key key,int findMode) {
        getDefaultRowSetIterator().findAndSetCurrentRowByKey(key,findMode);
    }

    public Row [] findByKey(Key key,int rowsReqd,boolean amIRefresh) {
        return findByKey(key,rowsReqd,amIRefresh,false);
    }

    /**
     * rowsReqd 0 returns nothing, and -1 means no limit. A row found by handle counts only if the
     * key is null or the row is in post state -1. Otherwise the collection is searched. If too few
     * rows were found and more may exist, rows are read from the database. Unless access is
     * forward only, each one is added to the collection in post state 1, and the count is raised
     * early.
     */
    Row [] findByKey(Key key,int rowsReqd,boolean amIRefresh,boolean doNotFetchNewRows) {
        ArrayList keyResultList=new ArrayList();
        ViewRowImpl viewRowImpl=null;
        boolean isForwardOnly=isForwardOnly();
        if (rowsReqd == 0) return new Row[0];
        synchronized (getSyncLock()) {
            if (getQueryCollection() != null) {
                Object rowHandle=key.getRowHandle();
                if (rowHandle != null && mQRef.getSignature() == key.getSignature()) {
                    viewRowImpl=(ViewRowImpl)getRowFromHandle(rowHandle);
                    if (viewRowImpl != null && (key.isNull() || (viewRowImpl.getPostState() == -1)))
                        keyResultList.add(viewRowImpl);
                }
            }
            if (keyResultList.size() == 0) {
                activateIteratorState(null,true);
                ensureStorage();
                QueryCollection qc=getQueryCollection();
                qc.prepForQuery(true);
                keyResultList=qc.findByKey(key,rowsReqd);
                int keyResultListSize=keyResultList.size();
                // More rows are needed when the limit is -1 or fewer were found. The database may
                // hold more when fetching is incomplete, a max fetch size is set or access is
                // forward only, and doNotFetchNewRows must be false.
                if ((rowsReqd == -1 || rowsReqd != -1 && keyResultListSize < rowsReqd) &&
                    ((!qc.isFetchComplete() || (getViewObjectImpl().getMaxFetchSize() != -1) || isForwardOnly)) &&
                    !doNotFetchNewRows) {
                    // A single collection match whose key equals the search key is returned
                    // without going to the database.
                    if (keyResultListSize == 1) {
                        Row row=(Row)keyResultList.get(0);
                        Key key1=row.getKey();
                        if (key1 != null && key1.equals(key)) return new Row[] {row};
                    }
                    Row [] rows2 =
                        !amIRefresh?getViewObjectImpl().retrieveByKey(this,key,rowsReqd):
                        getViewObjectImpl().retrieveByKey(this,key,rowsReqd,amIRefresh);
                    int len=rows2.length;
                    ArrayList rowsToBeAdded=new ArrayList();
                    for (int i=0; i < len; i++) {
                        ViewRowImpl row=(ViewRowImpl)rows2[i];
                        // Rows already in the result are skipped by key. With a limit of 2 and 1
                        // found, the loop stops after one new row.
                        if (!isAlreadyFound(keyResultList,row)) {
                            if (!isForwardOnly) {
                                Row newRow=insertRowAtInternal(-1,row,false,false);
                                ((ViewRowImpl)newRow).setPostState((byte)1);
                                row=(ViewRowImpl)newRow;
                            }
                            rowsToBeAdded.add(row);
                            if (rowsReqd != -1) {
                                keyResultListSize++;
                                if (keyResultListSize >= rowsReqd) break;
                            }
                        }
                    }
                    int rowsToBeAddedSize=rowsToBeAdded.size();
                    if (rowsToBeAddedSize > 0) {
                        for (int i=0; i < rowsToBeAddedSize; i++) {
                            keyResultList.add(rowsToBeAdded.get(i));
                        }
                        qc.earlyRowCount(rowsToBeAddedSize);
                    }
                }
            }
            return (Row[]) keyResultList.toArray(new Row[keyResultList.size()]);
        }
    }

    public Key createKey(AttributeList attrs) {
        return mQRef.createKey(attrs);
    }

    public Row [] findByEntity(int entityNum,int findMode) {
        return getDefaultRowSetIterator().findByEntity(entityNum,findMode);
    }

    /**
     * Returns the first view link of the iterator's own view object whose source is that view
     * object, or null.
     */
    private ViewLink findViewLinkForMasterViewRowSet(RowSetIterator ri) {
        ViewObject vo=ri.getRowSet().getViewObject();
        ViewLink [] vlArr=((ViewObjectImpl)vo).getViewLinks();
        for (int i=0; i < vlArr.length; i++) {
            if (vlArr[i].getSource() == vo) {
                return vlArr[i];
            }
        }
        return null;
    }

    public Object [] getParameters(boolean setNull) {
        return getParameters(setNull,null);
    }

    public Object [] getParameters(boolean setNullIfMasterValueNull,Row [] master) {
        return getParameters(setNullIfMasterValueNull,master,false,false);
    }

    /**
     * User values come first, then explicit or master key values: user [a] with masters [k1,k2]
     * gives [a,k1,k2]. Explicit values replace master keys except for scan views, whose second
     * list is then empty. Null is returned when both lists are empty.
     */
    private Object [] getParameters(boolean setNullIfMasterValueNull,Row [] master,boolean forExecute,boolean emptyRS) {
        Object [] bindvals=forExecute?mExecuteParamValues:mParamValues;
        ArrayList masterKeyValues;
        if (bindvals != null) {
            masterKeyValues=new ArrayList();
            if (!getViewObjectImpl().isForScan())
                for (int i=0; i < bindvals.length; i++) {
                    masterKeyValues.add(bindvals[i]);
                }
        }
        else {
            masterKeyValues=getMasterKeyValues(setNullIfMasterValueNull,master,emptyRS);
        }
        ArrayList userParams=forExecute?mExecuteUserParams:mUserParams;
        if (masterKeyValues.size() == 0 && userParams.size() == 0) return null;
        Object [] arrValues=new Object[masterKeyValues.size()+userParams.size()];
        int index=0;
        for (int i=0; i < userParams.size(); i++) {
            arrValues[index++]=userParams.get(i);
        }
        for (int i=0; i < masterKeyValues.size(); i++) {
            arrValues[index++]=masterKeyValues.get(i);
        }
        return arrValues;
    }

    /**
     * One value per view link source attribute, in order. An empty row set gets nulls. Otherwise
     * the master row is taken from the given array when one matches the link source. Failing that
     * it comes from the master iterator, which may be executed first and its first row used. The
     * value is converted to Java and added even when null.
     */
    ArrayList getMasterKeyValues(boolean setNullIfMasterValueNull,Row [] master,boolean emptyRS) {
        ArrayList paramList=new ArrayList();
        if (mMasterViews.size() > 0) {
            ArrayList viewLinkSourceAttrs=mQRef.getViewLinkSourceAttributes();
            ArrayList viewLinkFkAttributes=mQRef.getViewLinksForSourceAttributes();
            ArrayList viewLinkDestAttribute=mQRef.getViewLinkDestinationAttributes();
            if (viewLinkSourceAttrs != null) {
                for (int i=0; i < viewLinkSourceAttrs.size(); i++) {
                    if (emptyRS) {
                        paramList.add(null);
                    }
                    else {
                        ViewAttributeDefImpl fkAttr=(ViewAttributeDefImpl)viewLinkSourceAttrs.get(i);
                        ViewLinkImpl link=(ViewLinkImpl)viewLinkFkAttributes.get(i);
                        Row viewRow=null;
                        if (master != null && link != null) {
                            ViewRowImpl masterViewRow=null;
                            // After the loop, masterViewRow holds the last master tried. It is used
                            // only when its view object matches the link source.
                            for (int k=0; k < master.length; k++) {
                                masterViewRow=(ViewRowImpl)master[k];
                                if (masterViewRow.getViewObject() == link.getSource()) break;
                            }
                            if (masterViewRow != null && masterViewRow.getViewObject() == link.getSource()) viewRow=masterViewRow;
                        }
                        if (viewRow == null) {
                            ViewRowSetIteratorImpl masterViewRowSetImpl=findMasterViewRowSetIteratorImpl(i,fkAttr.getViewDef());
                            viewRow=masterViewRowSetImpl.getCurrentRow();
                            if ((viewRow == null) && (mExecuteMaster) && (!masterViewRowSetImpl.getRowSetImpl().isExecuted())) {
                                masterViewRowSetImpl.getRowSetImpl().execute(false,false);
                                viewRow=masterViewRowSetImpl.first();
                            }
                        }
                        Object value=null;
                        // Index -1 means the attribute is not on the master view object, so the
                        // value is read from the master row's entity; a RuntimeException leaves it
                        // null.
                        if (fkAttr.getIndex() == -1 && viewRow != null) {
                            if (Diagnostic.isOn())
                                Diagnostic.println(
                                    "ViewRowSetImpl: WARNING - Foreign key \"" +
                                    fkAttr.getName() + "\" not found on ViewObject \""
                                    + ((ViewRowImpl)viewRow).getViewObject().getName() + "\"");
                            try {
                                EntityImpl entity = fkAttr.getEntityInstance(viewRow);
                                value = entity.getAttribute(fkAttr.getAttributeDefImpl().getIndex());
                            } catch (RuntimeException runtimeException) {}
                        }
                        else
                            value=viewRow == null?null:viewRow.getAttribute(fkAttr.getIndex());
                        // A null value is converted only when setNullIfMasterValueNull asks for
                        // it.
                        if (value != null || setNullIfMasterValueNull) {
                            if (link != null) {
                                // Links over a source end without a database object name convert
                                // through the destination attribute. Others use the intersection
                                // attribute at the same position, from the destination end when
                                // the link's usage is reversed.
                                if (link.qoAssoc.getSourceEnd().mDBObjectName == null) {
                                    value=((ViewAttributeDefImpl)viewLinkDestAttribute.get(i)).convertToJava(value);
                                }
                                else {
                                    AttributeDefImpl ad=link.mReversedUsage
                                        ? link.qoAssoc.getDestinationEnd().getIntersectAttrs()[i]
                                        : link.qoAssoc.getSourceEnd().getIntersectAttrs()[i];
                                    value=ad.convertToJava(value);
                                }
                            }
                        }
                        paramList.add(value);
                    }
                }
                return paramList;
            }
        }
        return paramList;
    }

    /**
     * Without a collection or destination attributes an empty list is returned. Otherwise the
     * values come from getRowInitValues.
     */
    AttributeList initForeignKeyValues(Row nr) {
        ArrayList viewLinkDestAttribute=mQRef.getViewLinkDestinationAttributes();
        if (mQC == null || viewLinkDestAttribute == null || viewLinkDestAttribute.size() == 0) return new AttributeListImpl();
        AttributeList newAttrList = getRowInitValues( null );
        return initForeignKeyValues(nr,viewLinkDestAttribute,newAttrList);
    }

    /**
     * Value i of the list is taken to belong to destination attribute i. It is set as changed on
     * the attribute's entity, or on the view row itself when there is no entity and the attribute
     * kind is not 0. Reference entities are updated afterwards; a RowNotFoundException from that
     * step is ignored.
     */
    AttributeList initForeignKeyValues(Row nr,ArrayList viewLinkDestAttribute,AttributeList newAttrList) {
        if (newAttrList != null) {
            int cnt=newAttrList.getAttributeCount();
            ViewAttributeDefImpl [] map=new ViewAttributeDefImpl[mQRef.getAttributeCount()];
            for (int i=0; i < cnt; i++) {
                Object val=newAttrList.getAttribute(i);
                ViewAttributeDefImpl vadi=(ViewAttributeDefImpl)viewLinkDestAttribute.get(i);
                EntityImpl e=vadi.getEntityInstance(nr);
                if (e != null)
                    e.populateAttributeAsChanged(vadi.mAttrDesc.mIndex,vadi.convertToJava(val));
                else if (vadi.mKind != 0)
                    ((ViewRowImpl)nr).populateAttributeAsChanged(vadi.mIndex,vadi.convertToJava(val));
                map[i]=vadi;
            }
            try {
                mQRef.updateReferenceEntities(null,null,cnt,null,map,new Row[] {nr},true);
            }
            catch (RowNotFoundException ret){
            }
            return newAttrList;
        }
        else
            return newAttrList;
    }

    AttributeList getRowInitValues(AttributeList newRowAttrList) {
        // finder views over an association reference get no initial values
        if (mQRef.getViewDef().isFinderView()){
           ViewLink[] link = mQRef.getViewLinks();
           if ((link.length > 0) 
               && (((ViewLinkImpl)link[0]).getViewLinkDef().getEntityAssociationReference() != null))  {
                   return new AttributeListImpl();
           }
        }

        // rows reached through an association accessor take the row filter's init values
        if ((getViewObjectImpl().getAssocAccessorDef() != null)){
            // Only names still missing are filled. The last cnt entries of the filter's values are
            // used: 3 values and 2 destination attributes use entries 1 and 2.
            ArrayList viewLinkDestAttribute=mQRef.getViewLinkDestinationAttributes();
            Object [] keys=null;
            RowFilter rf=getQueryCollection().getRowFilter();
            if (rf != null) {
              keys=rf.getRowInitValues();
              if (keys != null && viewLinkDestAttribute != null)
              {
                  int cnt = viewLinkDestAttribute.size();
                  int attrIndex = keys.length - cnt;
                  if (newRowAttrList == null) 
                      newRowAttrList = new AttributeListImpl(cnt);

                  for (int i=0; i < cnt; i++)
                  {
                      String s=((AttributeDefImpl)viewLinkDestAttribute.get(i)).getName();
                      if (newRowAttrList.getAttribute(s) == null)
                        newRowAttrList.setAttribute(s, keys[attrIndex]);
                      attrIndex++;
                  }
              }
            }
        }

        if (newRowAttrList == null)
            newRowAttrList = new AttributeListImpl();

        // For each destination attribute still unset, the value comes from the row filter when the
        // set is owned by a collection. Otherwise it is the master iterator's current row value,
        // read through the entity when the attribute's index is -1, or null when there is no
        // current row.
        if (mMasterViews.size() > 0) {
            ArrayList viewLinkSourceAttrs=mQRef.getViewLinkSourceAttributes();
            ArrayList viewLinkDestAttribute=mQRef.getViewLinkDestinationAttributes();
            if (viewLinkSourceAttrs != null) {
                for (int i=0; i < viewLinkSourceAttrs.size(); i++) {
                    String s=((ViewAttributeDefImpl)viewLinkDestAttribute.get(i)).getName();
                    if (newRowAttrList.getAttribute(s) == null) {
                        ViewAttributeDefImpl fkAttr=(ViewAttributeDefImpl)viewLinkSourceAttrs.get(i);
                        Object value=null;
                        if (mIsOwnedByQC) {
                            value = getQueryCollection().getRowFilter().getRowInitValues()[i];
                        } else {
                            ViewRowSetIteratorImpl masterViewRowSetImpl=findMasterViewRowSetIteratorImpl(i,fkAttr.getViewDef());
                            Row currentRow= masterViewRowSetImpl.getCurrentRow();
                            if (fkAttr.getIndex() == -1 && currentRow != null) {
                                if (Diagnostic.isOn())
                                    Diagnostic.println(
                                        "ViewRowSetImpl: WARNING - Foreign key \"" +
                                        fkAttr.getName() + "\" not found on ViewObject \""
                                        + masterViewRowSetImpl.getRowSetImpl().getViewObjectImpl().getName() + "\"");
                                try {
                                    EntityImpl entity = fkAttr.getEntityInstance(currentRow);
                                    value = entity.getAttribute(fkAttr.getAttributeDefImpl().getIndex());
                                } catch (RuntimeException runtimeException) {}
                            }
                            else
                                value=(currentRow == null?null:currentRow.getAttribute(fkAttr.getIndex()));
                        }
                        newRowAttrList.setAttribute(s,value);
                    }
                }
                return newRowAttrList;
            }
        }
        return newRowAttrList;
    }

    /**
     * A missing collection is made from the current parameters and cached with the rollback flag;
     * the column list is prepared on every call.
     */
    void ensureStorage() {
        synchronized (getSyncLock()) {
            getViewObjectImpl().getAttributeCount();
            if (mQC == null) {
                RowFilter rowFilter= getRowFilter(null);
                initAndRegisterQC(false,true,rowFilter);
            }
            mQC.createColumnList();
        }
    }

    public Hashtable getProperties() {
        return getViewObjectImpl().getProperties();
    }

    /**
     * Removes propagation on the view object, then returns true as soon as one iterator reports
     * true.
     */
    boolean refreshEventPropagation() {
        getViewObjectImpl().propagateEvent(ViewObjectImpl.EVENT_PROPAGATION_REMOVE);
        for (int i=0; i < mViews.size(); i++) {
            ViewRowSetIteratorImpl rsi=(ViewRowSetIteratorImpl) mViews.get(i);
            if (rsi != null && rsi.refreshEventPropagation()) return true;
        }
        return false;
    }

    /**
     * A range refresh or a remove-all management event drops an executed collection from the
     * cache. Remove-all, or a master with no current row, yields a fresh empty collection and
     * reset iterators. Updates, navigation and deletes of the master's current row mark the set
     * unexecuted and refresh the iterators.
     */
    void refreshRowSet(JboEvent event) {
        boolean refresh=false;
        boolean isRemoveAll=false;
        if ((event instanceof RowSetManagementEvent) && ((RowSetManagementEvent)event).getEventType() == 0)
            isRemoveAll=true;
        if ((event instanceof RangeRefreshEvent) || isRemoveAll) {
            if (isExecuted()) {
                mQRef.clearQueryCollectionCache(this);
                mQC=null;
                refresh=true;
                if (isRemoveAll || ((RowSetIterator)event.getSource()).getCurrentRow() == null) {
                    initAndRegisterQC(false,true,getRowFilter(null));
                    resetIterators();
                    return;
                }
            }
        }
        else if (event instanceof UpdateEvent) {
            UpdateEvent vue=(UpdateEvent)event;
            Row vr=vue.getRow();
            // When all insert events are wanted, a change to a view link source attribute
            // re-executes at once, with the updated row as the master for each link whose source
            // is its view object.
            if (mReceiveAllInsertEvents) {
                if (mQRef.isSourceAttribute(vue.getChangedAttrIndices())) {
                    if (mMasterViews.size() > 0) {
                        ArrayList viewLinksForSourceAttrs=mQRef.getViewLinksForSourceAttributes();
                        Row [] master=new Row[viewLinksForSourceAttrs.size()];
                        for (int i=0; i < viewLinksForSourceAttrs.size(); i++) {
                            ViewLinkImpl link=(ViewLinkImpl)viewLinksForSourceAttrs.get(i);
                            if (((ViewRowImpl)vr).getViewObject() == link.getSource()) {
                                master[i]=vr;
                            }
                        }
                        resetExecuted();
                        execute(false,true,false,true,false,master);
                        return;
                    }
                }
            }
            // Otherwise an update refreshes only if it hit the master's current row and a view
            // link source attribute.
            refresh=vr == ViewObjectImpl.getImplObject(event.getSource()).getCurrentRow() &&
                mQRef.isSourceAttribute(vue.getChangedAttrIndices());
        }
        else if (event instanceof NavigationEvent)
            refresh=true;
        else if (event instanceof DeleteEvent) {
            ViewRowSetIteratorImpl rsi=ViewObjectImpl.getImplObject(event.getSource());
            // A delete refreshes only when the deleted index equals the master's current row
            // index.
            if (((RowEvent)event).getRowIndex() == rsi.getCurrentRowIndex()) refresh=true;
        }
        if (!refresh) return;
        resetExecuted();
        notifyRefresh(true,true,true,true);
    }

    /**
     * Linear key comparison, so a check costs one equals call per row already in the list.
     */
    private boolean isAlreadyFound(ArrayList v,ViewRowImpl row) {
        Key key=row.getKey();
        for (int i=0; i < v.size(); i++) {
            ViewRowImpl row2=(ViewRowImpl)v.get(i);
            if (row2.getKey().equals(key))
                return true;
        }
        return false;
    }

    public void printActiveObjsTab(PrintWriter s) {
        getQueryCollection().printActiveObjsTab(s);
    }

    public void printRUChain(PrintWriter s) {
        getQueryCollection().printRUChain(s);
    }

    public void printColl(PrintWriter s,int mode) {
        getQueryCollection().printColl(s,mode);
    }

    public int [] getCollMgmtInfo() {
        if (mQC != null) return mQC.getCollMgmtInfo();
        return null;
    }

    void setRowSetActivationRequired(RowSetStateHolder rss) {
        mRowSetState=rss;
    }

    /**
     * The saved state is cleared before executing, so a nested activation during execute finds
     * nothing to restore. A set that was executed is re-executed from its execute snapshot, then
     * fetched through index unposted-1; five unposted rows fetch through index 4.
     */
    final void activateRowSetState() {
        if (mRowSetState == null) return;
        synchronized (getSyncLock()) {
            RowSetStateHolder rss=mRowSetState;
            mRowSetState=null;
            if (rss.mExecuted && !mExecuted) {
                execute(true,true,true,false,false,null);
                QueryCollection qc=getQueryCollection();
                if (qc != null && qc.getUnpostedRowCount() > 0)
                    qc.fetch(qc.getUnpostedRowCount()-1);
            }
        }
    }

    /**
     * Row set state is activated when no element is given, or when the element holds "cd" children
     * or has cli="1". If the default iterator did not exist yet, the saved state is passed on to it.
     */
    final void activateIteratorState(Element rssElem,boolean alsoRowCollection) {
        if (mRowSetState != null &&
            (rssElem == null || rssElem.getElementsByTagName("cd").getLength() > 0 ||
                                "1".equals(rssElem.getAttribute("cli")))) {
            RowSetStateHolder rss=mRowSetState;
            activateRowSetState();
            if (rssElem != null && mDefaultView == null)
                getDefaultRowSetIterator().setIteratorActivationRequired(rss);
        }
        // The default iterator is always asked to restore its own state, whether or not row set
        // state was restored above.
        if (mDefaultView != null) {
            getDefaultRowSetIterator().activateIteratorState(rssElem,alsoRowCollection);
        }
    }

    /**
     * Null when no default iterator exists.
     */
    final IteratorStateHolder getIteratorState() {
        IteratorStateHolder detailStates=null;
        if (mDefaultView != null) {
            detailStates=getDefaultRowSetIterator().getIteratorState();
        }
        return detailStates;
    }

    public Row [] getFilteredRows(RowQualifier rq) {
        return getDefaultRowSetIterator().getFilteredRows(rq);
    }

    public Row [] getFilteredRowsInRange(RowQualifier rq) {
        return getDefaultRowSetIterator().getFilteredRowsInRange(rq);
    }

    public Row [] getFilteredRows(String attrNames,Object value) {
        return getDefaultRowSetIterator().getFilteredRows(attrNames,value);
    }

    public Row [] getFilteredRowsInRange(String attrNames,Object value) {
        return getDefaultRowSetIterator().getFilteredRowsInRange(attrNames,value);
    }

    /**
     * Internal view objects reject this call with an InvalidOperException;
     * setPassivationEnabledInternal skips that check.
     */
    public void setPassivationEnabled(boolean passivate) {
        if (getViewObjectImpl().isInternal()) {
            Class bundle=null;
            bundle=(ViewRowSetImpl.csMessageBundleClass == null?ViewRowSetImpl.csMessageBundleClass=loadClass("oracle.jbo.CSMessageBundle"):ViewRowSetImpl.csMessageBundleClass);
            throw new InvalidOperException(bundle,"25061",new Object [] {getName()});
        }
        mPassivate=passivate;
    }

    public boolean isPassivationEnabled() {
        return mPassivate;
    }

    public void setPassivationEnabledInternal(boolean passivate) {
        mPassivate=passivate;
    }

    boolean isReceiveAllInsertEvents() {
        return mReceiveAllInsertEvents;
    }

    public void setReceiveAllInsertEvents(boolean m) {
        mReceiveAllInsertEvents=m;
    }

    final boolean hasStateToPassivate() {
        return mHasStateToPassivate;
    }

    void setStateToPassivate(boolean m) {
        mHasStateToPassivate = m;
    }

    final boolean hasParamsChanged() {
        return mParamsChanged;
    }

}
