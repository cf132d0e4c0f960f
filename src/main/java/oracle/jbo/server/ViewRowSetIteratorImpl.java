package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import oracle.jbo.AttributeList;
import oracle.jbo.DeleteEvent;
import oracle.jbo.InsertEvent;
import oracle.jbo.InvalidOperException;
import oracle.jbo.InvalidParamException;
import oracle.jbo.JboEvent;
import oracle.jbo.JboException;
import oracle.jbo.Key;
import oracle.jbo.NavigationEvent;
import oracle.jbo.NoObjException;
import oracle.jbo.RangeRefreshEvent;
import oracle.jbo.Row;
import oracle.jbo.RowNotFoundException;
import oracle.jbo.RowSet;
import oracle.jbo.RowSetIterator;
import oracle.jbo.RowSetManagementEvent;
import oracle.jbo.ScrollEvent;
import oracle.jbo.UpdateEvent;
import oracle.jbo.ViewLink;
import oracle.jbo.ViewObject;
import oracle.jbo.common.RowSetIteratorHelper;
import oracle.jbo.common.SvcMsgIteratorState;
import oracle.jbo.common.ws.WSRowSetIteratorMarshaller;

import org.w3c.dom.Element;

/**
 * *********************************************************************
 * RowSetIterator implements the row iteration method navigation methods, such as findKey, setCurrentRow.
 * It also implements the range handling for paging range RowSets record collections.
 * ---------------------------------------------------------------------
 */

public class ViewRowSetIteratorImpl extends oracle.jbo.common.RowSetIteratorHelper implements RowSetIterator, WSRowSetIteratorMarshaller {


    static Class deleteEventClass, insertEventClass, csMessageBundleClass;
    /**
     * Wraps a missing class into an error, since the lazily loaded classes are required for the
     * code to run.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }


    // Our parent
    protected ViewRowSetImpl mViewRowSet; // parent ViewRowSetImpl hold this iterator

    // Name and the default RSI flag
    private boolean mIsNameGenerated; // name is generated internally or not
    private boolean mIsDefaultRSI; // this RSI is the default RSI associated with the main ViewRowSetImpl.

    /**
     * 1 to N rows, or -1 for all rows in the range.
     */
    protected int mViewSize = 1; //Defines the size of the View-view on the Row-set 1, N, -1 for ALL     
    private boolean mRowValidation = true;

    // Iterator previous event tracking
    private HashMap mRowEvents = new HashMap(4);

    // To track detail RowSet objects (expensive on memory if never used)
    private ArrayList mDetailRowSets;

    // Refresh state and event suppression
    private boolean mRefreshNeeded;
    /**
     * Events fire only while this is 0; callers increment and decrement it in pairs.
     */
    private int mSuppressEvents; // counter to control suppression of events
    
    // Internally we use zero based offsets
    int mTopRowIndex; //Index into rowset collection of 1st row in View-view 0, 1, .....
    int mSize; //Number of records in view, 0, 1.... mViewSize /mRowSet.Size() whichever less
    private int mCurrentRowIndex; //Index into rowset collection of current row -1, 0, 1, .....
    private int mBeyondAbsIndex = -1;
    /**
     * Starts at 2, before the first row.
     */
    private int mCurrentRowSlot = 2;

    // The previous current row is useful for receiving a navigation event
    private Row mPreviousCurrentRow;
    private int mPreviousCurrentRowIndex;

    private int mIterMode; // Copied from ViewDef    

    static final String MTH_scrollRangeTo = "ViewRowSetIteratorImpl.scrollRangeTo";
    static final String MTH_insertRowAtRangeIndex = "ViewRowSetIteratorImpl.insertRowAtRangeIndex";
    static final String MTH_ensureInRange = "ViewRowSetIteratorImpl.ensureInRange";
    static final String MTH_createDetailRowSet = "ViewRowSetIteratorImpl.createDetailRowSet";

    public final Object getSyncLock() {
        return ((ApplicationModuleImpl)getViewObject().getApplicationModule()).getSyncLock();
    }

    public final boolean isNameGenerated() {
        return mIsNameGenerated;
    }

    final void setNameGenerated(boolean flag) {
        mIsNameGenerated = flag;
    }

    private void initViewRowSetIteratorImpl(ViewRowSetImpl pViewRowSet) {
        mViewRowSet = pViewRowSet;

        // Make sure iterator knows about row-set, so it can get notified.
        mDetailRowSets = new ArrayList(2);
        mRefreshNeeded = true;
        mCurrentRowSlot = 2;
        mTopRowIndex = -1;
        mCurrentRow = null;
        mCurrentRowIndex = -1;
        mPreviousCurrentRow = null;
        mPreviousCurrentRowIndex = -1;

        pViewRowSet.addViewRowSetIteratorImpl(this);
        mRowValidation =
                !((DBTransactionImpl)pViewRowSet.mQRef.getApplicationModule().getTransaction()).isBundledExceptionMode();
        mIterMode = (pViewRowSet.getViewObjectImpl()).getViewDef().getIterMode();
    }
    
    public ViewRowSetIteratorImpl(ViewRowSetImpl pViewRowSetImpl) {
        initViewRowSetIteratorImpl(pViewRowSetImpl);
    }

    public ViewRowSetIteratorImpl(ViewRowSetImpl pViewRowSetImpl, String pName, boolean pIsDefaultRSI) {
        this.mIsDefaultRSI = pIsDefaultRSI;
        setName(pName);
        initViewRowSetIteratorImpl(pViewRowSetImpl);
    }

    public ViewObject getViewObject() {
        return mViewRowSet.getViewObjectImpl();
    }

    public ViewRowSetImpl getRowSetImpl() {
        return mViewRowSet;
    }

    public RowSet getRowSet() {
        return mViewRowSet.getRowSet();
    }

    public boolean isDefaultRSI() {
        return mIsDefaultRSI;
    }

    public RowSetIterator getRowSetIterator() {
        return mIsDefaultRSI ? mViewRowSet.getRowSetIterator() : this;
    }
    
    void close() {
        if (mViewRowSet != null) {
            if (mDetailRowSets != null) {
                // Walks the list from the end so that indexes stay valid if closing a detail row
                // set removes it from this list.
                for (int i = mDetailRowSets.size() - 1; i >= 0; i--) {
                    RowSet rs = (RowSet)mDetailRowSets.get(i);
                    //In case of nested view-links the detail entry can be a 'ViewObjectImpl'.
                    //Hence we need to get its default rowset.
                    if (rs instanceof ViewObjectImpl)
                        rs = ((ViewObjectImpl)rs).getDefaultRowSet();
                    ((ViewRowSetImpl)rs).close();
                }
            }
            //Fire the management event only if allowed
            if (mSuppressEvents == 0 && hasManagementListeners()) {
                this.fireMgmtIteratorClosed(new RowSetManagementEvent(getExposedObject(), 1));
            }
            // Detaches from the parent before the reset below; ensureRefreshed returns at once
            // while mViewRowSet is null, so refresh(true, false) here only clears state and
            // fetches nothing.
            mViewRowSet.removeViewRowSetIteratorImpl(this);
            mViewRowSet = null;
            // Clears the range, current row, pending row events and any lazy activation state so
            // that a closed iterator holds no rows.
            refresh(true, false);
            if (listeners != null) {
                // clear all the listeners
                listeners.clear();
                listeners = null;
            }
        }
    }

    public void closeRowSetIterator() {
        if (mViewRowSet != null) {
            ViewObject vo = getViewObject();
            //it may happen that the AM was already released and hence the viewobject is null.
            if (vo != null) {
                synchronized (getSyncLock()) {
                    close();
                }
            }
        }
    }

    public SvcMsgIteratorState getCliIteratorState() {
        return null;
    }

    public Object[] getRowFilterValues() {
        if (getQueryCollection() != null) {
            RowFilter rf = getQueryCollection().getRowFilter();
            return rf != null ? rf.getParamValues() : null;
        }
        return null;
    }

    public void prepareForBatchMode(SvcMsgIteratorState iterState, boolean retainCurrentRow) {
        if (iterState != null)
            prepareRangeForBatchMode(iterState.isExecuted(), iterState.getCurrentRowIndex(), iterState.getRangeStart(),
                                     iterState.getRangeSize(), retainCurrentRow);
    }

    public void prepareRangeForBatchMode(boolean pExecuted, int pCurrentRowIndex, int pRangeStart, int pRangeSize,
                                         boolean pRetainCurrentRow) {
        if (pExecuted)
            ensureRefreshed(false);
        // This flag is used to make sure no event is propagated to the UI during this update.
        mSuppressEvents++;
        try {
            if (mCurrentRowIndex != pCurrentRowIndex) {
                if (!pRetainCurrentRow) {
                    mCurrentRowIndex = -1;
                    mCurrentRow = null;
                } else
                    internalSetCurrentRow(pCurrentRowIndex, true);
            }
            if (getRangeSize() != pRangeSize)
                setRangeSize(pRangeSize);
            // If the range demarcation is changed then re-establish the range start
            if (getRangeStart() != pRangeStart) {
                int im = getIterMode();
                try {
                    // Iter mode 1 would scroll row by row and could land elsewhere, so mode 0 is
                    // used to reach pRangeStart exactly.
                    setIterMode(0); // reset the iterMode just to be safe
                    setRangeStart(pRangeStart);
                } finally {
                    // We reset the IterMode to whatever was set before because of the state
                    // refresh performed subsequently could be in a different IterMode.
                    setIterMode(im);
                }
            }
        } finally {
            mSuppressEvents--;
        }
    }

    public void setRowFilterValues(Object[] paramValues) {
        // check if we have any param values to be set up
        if (paramValues == null || paramValues.length == 0)
            return;

        // get the rowFilter for this view-object.
        RowFilter rf = ((ViewObjectImpl)getViewObject()).buildRowFilter(paramValues);
        // note beforehand QC
        QueryCollection oldQC = getQueryCollection();
        getRowSetImpl().initAndRegisterQC(false, false, rf);
        // now get the new Q-collection to reconcile to see if it is the same.
        QueryCollection newQC = getQueryCollection();
        // A different query collection means the rows and indexes held by this iterator no longer
        // apply, so all position state is reset and the range fetched again.
        if (oldQC != newQC) {
            // the Q-collection is switched to a new Q-collection, so reset the
            // executed state of the ViewRowSetImpl if needed and refresh this iterator.
            if (!newQC.isExecuted()) {
                getRowSetImpl().resetExecuted();
            }

            // Reset public fields
            mSize = 0;
            mTopRowIndex = -1;
            mCurrentRow = null;
            mCurrentRowIndex = -1;
            mPreviousCurrentRow = null;
            mPreviousCurrentRowIndex = -1;
            mCurrentRowSlot = 2;

            //The reset state cannot be activated through the lazy activation protocol.
            //Hence we reset the variable here.
            mIteratorState = null;
            // Clear row events
            mRowEvents.clear();
            // Set before the call so ensureRefreshed fetches the range again and fires a range
            // refresh event for this reset.
            mRefreshNeeded = true;
            ensureRefreshed(true);
        }
    }

    public int setRangeSize(int s) {
        //Runtime check
        if (mViewRowSet.isForwardOnly() && s != 1) {
            // The message bundle class is loaded on first use and cached in the static field.
            throw new InvalidOperException(csMessageBundleClass == null
                    ? csMessageBundleClass = loadClass("oracle.jbo.CSMessageBundle")
                    : csMessageBundleClass, "25011",
                                           new Object[]{mViewRowSet.getName()});
        }
        // Size 0 is treated as 1 and anything below -1 as -1 (all rows); range paging needs a
        // positive size, so -1 is rejected afterwards.
        if (s == 0) {
            s = 1;
        }
        if (s < -1) {
            s = -1;
        }
        if (mViewRowSet.isRangePaging() && s < 1) {
            throw new InvalidOperException(csMessageBundleClass == null
                    ? csMessageBundleClass = loadClass("oracle.jbo.CSMessageBundle")
                    : csMessageBundleClass, "25011",
                                           new Object[]{mViewRowSet.getName()});
        }
        synchronized (getSyncLock()) {
            activateIteratorState(null, true);
            if (s != mViewSize) {
                int oldViewSize = mViewSize;
                mViewSize = s;
                if (mViewRowSet.isRangePaging()) {
                    QueryCollection qc = getQueryCollection();
                    if (qc != null) {
                        // With range paging the query collection holds only one block, so it gets
                        // the new size and an executed row set is re-queried to fill it.
                        qc.setRangeSize(mViewSize);
                        // re-fetch the block with the new range size to make sure
                        // we get all records
                        if (mViewRowSet.isExecuted()) {
                            mViewRowSet.executeQuery();
                        }
                    }
                }
                // If the rangestart or topindex is valid, then start refetching.
                if (mTopRowIndex != -1) {
                    // Showing all rows means the range must start at the first row.
                    if (mViewSize == -1) {
                        mTopRowIndex = 0;
                    }
                    // reset the size and fetch again within the new range size
                    mSize = 0;
                    ensureRefreshed(true);
                    // move the top-row index back in iter mode 1 to fill the enlarged range
                    if (mIterMode == 1 && mViewSize != -1 && mTopRowIndex > 0 &&
                        mViewSize > oldViewSize && mSize < mViewSize) {
                        mTopRowIndex -= (mViewSize - mSize);
                        // move top-row back to beginning if below index 0
                        if (mTopRowIndex < 0) {
                            mTopRowIndex = 0;
                        }
                        mSize = 0;
                        ensureRefreshed(true);
                    }
                }
                // Range size is part of the iterator state that gets passivated.
                mViewRowSet.setStateToPassivate(true);
            }
            return mViewSize;
        }
    }

    public int getRangeSize() {
        synchronized (getSyncLock()) {
            activateIteratorState(null, true);
            return mViewSize;
        }
    }
    
    public int getFetchedRowCount() {
        synchronized (getSyncLock()) {
            activateIteratorState(null, true);
            QueryCollection qc = getQueryCollection();
            return qc != null ? qc.getFetchedRowCount() : 0;
        }
    }

    int getUnpostedRowCount() {
        QueryCollection qc = getQueryCollection();
        return qc != null ? qc.getUnpostedRowCount() : 0;
    }

    /**
     * Returns the row count of the underlying row set.
     */
    public int getRowCount() {
        activateIteratorState(null, true);
        return getRowSetImpl().getRowCount();
    }


    public int getRowCountInRange() {
        synchronized (getSyncLock()) {
            ensureRefreshed(true);
            return mSize;
        }
    }

    /**
     * @param pIndex
     * @return may be null if the row does not exist in the range.
     */
    public Row getRowAtRangeIndex(int pIndex) {
        synchronized (getSyncLock()) {
            ensureRefreshed(true);
            return getRowAtRangeIndexInternal(pIndex);
        }
    }

    public Row getRowAtRangeIndexInternal(int pIndex) {
        synchronized (getSyncLock()) {
            activateIteratorState(null, true);
            if (pIndex >= mSize) {
                return null;
            } else {
                return getRowInternal(pIndex + mTopRowIndex);
            }
        }
    }

    public Row getRow(Key pKeys) {
        activateIteratorState(null, true);
        // Can only access the rows by key through the ViewRowSetImpl and its storage structure
        // This may or (most likely) may not match the current iterator or its specified collection
        return getRowSetImpl().getRow(pKeys);
    }

    public Row getRowFromHandle(Object pHandle) {
        activateIteratorState(null, true);
        return getRowSetImpl().getRowFromHandle(pHandle);
    }

    public void removeRowHandle(Object pHandle) {
        activateIteratorState(null, true);
        getRowSetImpl().removeRowHandle(pHandle);
    }

    public Key createKey(AttributeList pKeys) {
        // Key creation is available for all rows in the row-set, so use rowset impl
        return getRowSetImpl().createKey(pKeys);
    }

    public Row[] findByKey(Key pKey, int pMaxRows) {
        // Find row by key through the row set and may not necessary match this iterator/collection
        return getRowSetImpl().findByKey(pKey, pMaxRows);
    }

    /**
     * This method finds the row by the passed key and sets the current row to it and make it current. This method differs
     * from scrollToRangeTo method in the sense that it first finds out the row for the key passed in as viewlink computation
     * would  cause the overlay to be lost. This method finds out whether the row is already in the range and if not finds the
     * row with the provided rangeindex.
     *
     * @param key the key to find the row with
     * @param rangeIndex the index of the rangeCollection to set the row at.
     * @see scrollRangeTo
     */
    public void findAndSetCurrentRowByKey(Key key, int rangeIndex) {
        Row[] fullRows = findByKey(key, 1); // find the row.
        if (fullRows != null && fullRows.length == 1) {
            // we have the row and only one such row,
            // next: move this row to be at the rangeIndex
            scrollRangeTo(fullRows[0], rangeIndex);
            // set the current row.
            setCurrentRowAtRangeIndex(getRangeIndexOf(fullRows[0]));
        }
    }

    public Row[] findByKey(Key pKey, int pMaxRows, boolean pFindAllNewRows) {
        // Find row by key through the row set and may not necessary match this iterator/collection
        return getRowSetImpl().findByKey(pKey, pMaxRows, pFindAllNewRows);
    }

    /**
     * @return may be null when no rows in collection.
     */
    public Row getCurrentRow() {
        synchronized (getSyncLock()) {
            activateIteratorState(null, true);
            return mCurrentRow;
        }
    }

    Row getTheRow(Row pRow) {
        return pRow;
    }

    /** Returns the slot state of the current row. */
    public int getCurrentRowSlot() {
        activateIteratorState(null, true);
        return mCurrentRowSlot;
    }

    public int getIterMode() {
        synchronized (getSyncLock()) {
            activateIteratorState(null, true);
            return mIterMode;
        }
    }

    public void setIterMode(int pIterMode) {
        mIterMode = pIterMode;
        mViewRowSet.setStateToPassivate(true);
    }

    public void setRowValidation(boolean pRowValidation) {
        mRowValidation = pRowValidation;
        mViewRowSet.setStateToPassivate(true);
    }

    public boolean isRowValidation() {
        return mRowValidation;
    }

    public boolean setCurrentRow(Row pRow) {
        synchronized (getSyncLock()) {
            activateIteratorState(null, true);
            // Already matching, ignore, no event sent.
            if (pRow == mCurrentRow) {
                // Caller may need to know that set did succeed
                return true;
            }
            // Make sure that if we get passed rows not contained in row-set
            // we return with setting the current row to null
            int i = getQueryCollection().indexOf(pRow);
            if (i >= 0) {
                // A non-null current row may need to be validated
                validateCurrentRow(i);
            }
            return internalSetCurrentRow(i, true);
        }
    }

    /**
     * @param pIndex the index into the range the set the current row at.
     * @return true if the creation of the current row succeded.
     */
    public boolean setCurrentRowAtRangeIndex(int pIndex) {
        // Note that as first time point of reference "pIndex" will be between 0 and range - 1
        synchronized (getSyncLock()) {
            activateIteratorState(null, true);
            // Out of range
            if (pIndex < 0 || mViewSize != -1 && pIndex >= mViewSize) {
                return false;
            }
            ensureRefreshed(true);
            pIndex = mTopRowIndex < 0 ? pIndex : pIndex + mTopRowIndex; // If within collection, index absolute
            // An index equal to the current one is accepted without change unless the current row
            // was removed (slot 1).
            if (pIndex == mCurrentRowIndex && mCurrentRowSlot != 1) {
                // If already the current set, return true.. 
                return true;
            }
            // A non-null current row may need to be validated
            if (pIndex >= 0) {
                validateCurrentRow(pIndex);
            }
            return internalSetCurrentRow(pIndex, true);
        }
    }

    QueryCollection getQueryCollection() {
        return getRowSetImpl().getQueryCollection();
    }

    /**
     * Returns current row index. If index is valid, value will be >= 0 and <= mViewSize
     */
    public int getCurrentRowIndex() {
        synchronized (getSyncLock()) {
            activateIteratorState(null, true);
            return mCurrentRowIndex;
        }
    }

    /**
     * Returns the range index of the given row, or -1 if it is not in the range.
     */
    public int getRangeIndexOf(Row r) {
        synchronized (getSyncLock()) {
            activateIteratorState(null, true);
            if (r != null) {
                ViewRowSetImpl vrs = getRowSetImpl();
                int c = 0;
                while (c < mSize) {
                    if (r.equals(vrs.getRow(mTopRowIndex + c))) {
                        // return the index with respect the view-range.
                        return c;
                    }
                    c++;
                }
            }
            return -1;
        }
    }

    public int getEstimatedRangePageCount() {
        int range = getRangeSize();
        // this is an approximation as the estimated row count may not
        // find the exact number of records.
        return range > 0 ? (int)Math.ceil((double)getRowSetImpl().getEstimatedRowCount() / range) : 1;

    }

    public int scrollToRangePage(int pageNumber) {
        // First activate the RSI state if any, otherwise we will be picking up some
        // stale state
        synchronized (getSyncLock()) {
            activateIteratorState(null, true);
        }
        int range = getRangeSize();
        if (pageNumber > 0 && range >= 1) {
            // Converts a one-based page number into an offset from the current top. Example: range
            // 10, page 3, top 5: scrollRange(20 - 5) = 15.
            return scrollRange(range * (pageNumber - 1) - (mTopRowIndex < 0 ? 0 : mTopRowIndex));
        } else {
            return 0;
        }
    }

    /**
     * A request to adjust the record cursor of the current rowset-iterator.
     * Positive np means move forward n-places from the top of the view, zero based
     * Negative n means move back n-places from the top of the view
     * @param pNp Offset in rows to inc/dec from the current position
     * @return the actual adjustment that takes placing
     */
    public int scrollRange(int pNp) {
        //MAX_VALUE is used to refer to scrollRangeToEnd API
        if (pNp == 0) {
            return 0;
        } else if (pNp == Integer.MAX_VALUE) {
            //Calculate the scroll range to end and return to callee similar to desktop
            int startPos = mTopRowIndex < 0 ? 0 : mTopRowIndex;
            last();
            //Return the actual nos of records skipped
            return mTopRowIndex - startPos;
        }
        // If the rowset in forwardOnly mode, the cursor cannot be moved back
        if (mViewRowSet.isForwardOnly() && pNp < 0) {
            throw new InvalidOperException(csMessageBundleClass == null
                    ? csMessageBundleClass = loadClass("oracle.jbo.CSMessageBundle")
                    : csMessageBundleClass, "25011",
                                           new Object[]{mViewRowSet.getName()});
        }
        synchronized (getSyncLock()) {
            activateIteratorState(null, true);
            ViewRowSetImpl currentRowset = getRowSetImpl();         
            // if range paging is defined just scroll the range in the backend
            boolean rp = currentRowset.isRangePaging();
            if (!rp) {
                // Even if the rowset is not range paged we should do a ensureRefreshed
                // so that the rowset can be filled up till the range size
                ensureRefreshed(true);
            }
            // Get the top-row-index in terms of the entire collection 
            int oldTRI = mTopRowIndex;
            //TODO : revisit the case of scrolling to a range page where the viewsize < 0. we simply return now as there
            //       is nothing to be fetched.
            QueryCollection qc = getQueryCollection();
            // If no query collection then create one
            if (qc == null && rp) {
                currentRowset.ensureStorage();
                qc = getQueryCollection();
            }
            // Scrolling is skipped when every row is already in range (mViewSize -1), and also
            // when the fetch is complete and the range already holds all fetched and unposted
            // rows.
            if ((mViewSize != -1) &&
                (mTopRowIndex < 0 || mSize != 0 || pNp <= 0) &&
                !(qc.isFetchComplete() && mSize >= (getFetchedRowCount() + getUnpostedRowCount()))) {
                int delta = 0;
                if (pNp < 0) {
                    if ((mTopRowIndex > 0)) {
                        //If the Scroll requested would move the cursor before the first row,
                        //then we just move to the first row.
                        if ((mTopRowIndex + pNp) < 0) {
                            delta = -mTopRowIndex;
                            mTopRowIndex = 0;
                        } else {
                            mTopRowIndex += pNp;
                            delta = pNp;
                        }
                        // Recomputed from the old top so the returned delta is the real movement
                        // even when clamped. Example: top 3, pNp -10: top becomes 0 and delta is
                        // -3.
                        delta = mTopRowIndex - oldTRI;
                    } else {
                        return 0;
                    }
                } else {
                    // forward navigation
                    // if in range paging then use the paging logic
                    if (rp) {
                        // fetch the row from the selected index
                        if (qc.isExecuted() && isRangeAtBottom()) {
                            return 0;
                        } else if (mTopRowIndex >= 0)
                            pNp = mTopRowIndex + pNp;
                        // else the fetch starts from the passed index.
                        delta = pNp - oldTRI;
                        qc.fetchRangeAt(pNp);
                        mTopRowIndex = pNp;
                        mSize = qc.getCollectionSize();
                        // for the range case this condition can occur when new rows are added
                        if (mSize > mViewSize) {
                            mSize = mViewSize;
                        }
                    } else {
                        //If the Scroll requested would move the cursor past the last row
                        //already fetched, then we just move to the the last row.
                        if (isRangeAtBottom()) {
                            return 0;
                        }
                        // Starts from the last row now in range and probes backward from the
                        // requested position until a row exists, so scrolling past the fetched end
                        // lands on the last available row.
                        int firstEmpty = mTopRowIndex + mSize - 1; // index of the last row in the range
                        int nextTopIndex = firstEmpty + pNp; // lets fetch from this index.
                        int i = nextTopIndex;
                        while (true) {
                            if (currentRowset.getRow(i) == null) {
                                i--;
                            } else if ((mIterMode & 1) == 0) {
                                delta = pNp;
                                break;
                            } else {
                                delta++;
                                if (delta == pNp) {
                                    break;
                                } else // check if the previous one is there or not
                                {
                                    i--;
                                }
                            }
                            if (i <= firstEmpty) {
                                break;
                            }
                        }
                        if (delta > 0) {
                            mTopRowIndex += delta; // increment the top row.
                            // reset the size as the delta.
                            if ((mIterMode & 1) == 0) {
                                // Example: top 0, size 10, pNp 10, last existing row 14: top
                                // becomes 10 and mSize becomes 14 - 10 + 1 = 5.
                                mSize =
                                        i - mTopRowIndex
                                        + 1; // update to the new size, the difference plus 1(for index starting from 0!
                            }
                        }
                    }
                }
                if (delta != 0) {
                    notifyRangeScrolled(oldTRI);
                }
                return delta;
            } else {
                return 0;
            }
        }
    }

    /**
     * Scroll the RangeSet so that at pMrIndex Row can be found.
     * @param pRow The row to be used for this adjusted range set.
     * @param pMrIndex the index to set in the range for pRow
     * @return the actual adjustment that takes placing
     */
    public int scrollRangeTo(Row pRow, int pMrIndex) {
        // ensure the lazy activation to occur.
        activateIteratorState(null, true);
        if (mViewSize == -1)
            // all rows in range.
            return 0;
        if (pMrIndex < 0) {
            throw new InvalidParamException("ViewRowSetIteratorImpl.scrollRangeTo", "rangeIndex",
                                            new Integer(pMrIndex), "index invalid");
        }
        if (pMrIndex >= mViewSize) {
            throw new InvalidParamException("ViewRowSetIteratorImpl.scrollRangeTo", "rangeIndex",
                                            new Integer(pMrIndex), "index outside range");
        }
        if (mViewRowSet.isForwardOnly()) {
            throw new InvalidOperException(csMessageBundleClass == null
                    ? csMessageBundleClass = loadClass("oracle.jbo.CSMessageBundle")
                    : csMessageBundleClass, "25011",
                                           new Object[]{mViewRowSet.getName()});
        }
        synchronized (getSyncLock()) {
            // Check to make sure that the MR is in the row-set collection.
            int mrtr = mTopRowIndex;
            int mr = getQueryCollection().indexOf(pRow);
            if (mr < 0) {
                throw new InvalidParamException("ViewRowSetIteratorImpl.scrollRangeTo", "row",
                                                pRow.getClass().getName(), "not in the row set");
            }
            // So if the top row index is 30 and mr index is 31. Then the offset the mr relative to top row index is 31-30=1
            int actualMoveRequired =
                mr -
                this.mTopRowIndex - //find the relative offset of the mr from the top row index, eg. is 1
                pMrIndex; // we need the relative offset to be at pMrIndex
            return scrollRange(actualMoveRequired);
        }
    }

    public void reset() {
        synchronized (getSyncLock()) {
            activateIteratorState(null, true);
            // Only notify when the iterator was not already at its start
            boolean notify = !(mTopRowIndex <= 0 && mCurrentRowSlot == 2);
            reset(true);
            if (notify) {
                notifyIteratorReset();
            }
        }
    }

    private void reset(boolean pResetCurrentRow) {
        if (mTopRowIndex > 0) {
            scrollRange(-mTopRowIndex);
        }
        if (pResetCurrentRow) {
            mCurrentRow = null;
            mCurrentRowIndex = -1;
            mCurrentRowSlot = 2;
        }
        // After scrolling back, an empty range has top -1 so the next fetch starts fresh.
        mTopRowIndex = mSize == 0 ? -1 : 0;
        mPreviousCurrentRow = null;
        mPreviousCurrentRowIndex = -1;
    }

    public Row first() {
        // If the rowset in forwardOnly mode, the cursor cannot be reset
        if (mViewRowSet.isForwardOnly() && mTopRowIndex > 0) {
            throw new InvalidOperException(csMessageBundleClass == null
                    ? csMessageBundleClass = loadClass("oracle.jbo.CSMessageBundle")
                    : csMessageBundleClass, "25011",
                                           new Object[]{mViewRowSet.getName()});
        }
        synchronized (getSyncLock()) {
            activateIteratorState(null, true);
            try {
                // Reset to the first row 
                if (mTopRowIndex > 0) {
                    // The current row slot is kept so internalSetCurrentRow below can compare
                    // against it.
                    reset(false); // reset but do not reset the current row slot
                }

                // Make sure we do this, because the first occurs before setting current row
                ensureRefreshed(true);

                // Top still -1 means the fetch found no rows; next() sets the slot to after-last
                // in that case.
                if (mTopRowIndex < 0) {
                    // Not reset, so it was not refreshed, let's do it now
                    next();
                }
                internalSetCurrentRow(0, false);
            } catch (JboException ex) {
                // Prevent double wrapping of jbo errors
                throw ex;
            } catch (Exception ex) {
                // Wrap our diagnoses in business errors
                throw new JboException(ex);
            }
            return getCurrentRow();
        }
    }

    public Row last() {
        synchronized (getSyncLock()) {
            try {
                ensureRefreshed(true);
                int len = getRowSetImpl().getRowCount();
                if (len == 0) {
                    internalSetCurrentRow(-1, false);
                } else {
                    validateCurrentRow(len - 1);
                    // range paging check if the view range does not
                    // contain the the last record in the rowset collection
                    if (mViewSize != -1) {
                        int top = mTopRowIndex >= 0 ? mTopRowIndex : 0;
                        // Only when the last row lies beyond the current range does the range
                        // move.
                        if (len > top + mViewSize) {
                            // Either scroll to top of range, set to last index
                            // or adjust the topRow so that the range has
                            // viewSize rows, and make that adjustment
                            int orgTopRowIndex = mTopRowIndex;
                            if ((mIterMode & 1) == 1) {
                                // Iter mode 1 fills a full range ending at the last row. Example:
                                // 25 rows, size 10: top 15.
                                mTopRowIndex = len - mViewSize;
                            } else {
                                // the last range may be partial
                                int missingRangeRows = len % mViewSize;
                                if (missingRangeRows == 0) {
                                    missingRangeRows = mViewSize;
                                }
                                mTopRowIndex = len - missingRangeRows;
                                mSize = missingRangeRows;
                            }
                            if (orgTopRowIndex != mTopRowIndex) {
                                notifyRangeScrolled(orgTopRowIndex);
                            }
                        } else if (mSize == 0) {
                            // The case when empty but topIndex = -1
                            scrollRange(-mViewSize);
                        }
                    }
                    internalSetCurrentRow(len - 1, false);
                }
            } catch (JboException ex) {
                // Prevent double wrapping of jbo errors
                throw ex;
            } catch (Exception ex) {
                // Wrap our diagnoses in business errors
                throw new JboException(ex);
            }
            return getCurrentRow();
        }
    }

    public Row previous() {
        if (mViewRowSet.isForwardOnly()) {
            throw new InvalidOperException(csMessageBundleClass == null
                    ? csMessageBundleClass = loadClass("oracle.jbo.CSMessageBundle")
                    : csMessageBundleClass, "25011",
                                           new Object[]{mViewRowSet.getName()});
        }
        synchronized (getSyncLock()) {
            try {
                ensureRefreshed(true);

                int lastSlot = mCurrentRowSlot;
                int i = -1;
                // At the top of the collection we can only move before the first row
                if (mCurrentRowSlot != 2 &&
                    (mCurrentRowSlot == 1 || mSize != 0) &&
                    (mCurrentRowIndex != mTopRowIndex || mTopRowIndex != 0)) {
                    i = previousIndex();
                    validateCurrentRow(i);
                } else {
                    if (mCurrentRowSlot != 2) {
                        validateCurrentRow(i);
                    }
                    mCurrentRowSlot = 2;
                }

                // Adjust the range when the current row moves out of it
                if (mViewSize > 0 && mCurrentRowSlot != 1) // only when you are in range
                {
                    if (mCurrentRowIndex > 0) {
                        if (mCurrentRowIndex == mTopRowIndex && mTopRowIndex > 0) {
                            // The current row is at the range top, so the range shifts back one
                            // row to keep the previous row visible.
                            scrollRange(-1);
                        } else if (mCurrentRowIndex < mTopRowIndex || mCurrentRowIndex >= mTopRowIndex + mViewSize) {
                            // Center it if seen from top
                            scrollRange((mCurrentRowIndex - 1 - mTopRowIndex) - mViewSize / 2);
                        }
                    }
                }
                internalSetCurrentRow(i, false);
                // internalSetCurrentRow fires nothing when the row stays null, so the move to
                // before-first is announced here, but not from an uninitialised slot 0 without a
                // row.
                if (mCurrentRowSlot == 2 && (lastSlot != 2 && lastSlot != 0)) {
                    notifyNavigation();
                }
            } catch (JboException ex) {
                // Prevent double wrapping of jbo errors
                throw ex;
            } catch (Exception ex) {
                // Wrap our diagnoses in business errors
                throw new JboException(ex);
            }
            return getCurrentRow();
        }
    }

    public Row next() {
        synchronized (getSyncLock()) {
            try {
                activateIteratorState(null, true);
                // Already after the last row: nothing further, and no refresh.
                if (mCurrentRowSlot == 3)
                    return null;
                ensureRefreshed(true);
                int i = nextIndex();
                int lastSlot = mCurrentRowSlot;
                validateCurrentRow(i);
                // Adjust the range when the current row moves out of it
                if (mViewSize > 0 && mCurrentRowSlot != 1 && mCurrentRowIndex >= 0) // only when you are in range
                {
                    // The current row is on the last range line, so the range moves forward one
                    // row.
                    if ((mCurrentRowIndex == mTopRowIndex + mViewSize - 1)) {
                        scrollRange(1);
                    } else if ((mCurrentRowIndex < mTopRowIndex) || (mCurrentRowIndex >= (mTopRowIndex + mViewSize))) {
                        // Center it if seen from top
                        scrollRange((1 + mCurrentRowIndex - mTopRowIndex) - mViewSize / 2);
                    }
                }
                Row nextRow = getRowInternal(i);
                // No next row: the slot becomes after-last and internalSetCurrentRow clears the
                // current row.
                if (nextRow == null)
                    mCurrentRowSlot = 3;
                internalSetCurrentRow(i, false);
                if ((mCurrentRowSlot == 3) && (lastSlot != 3 && lastSlot != 0))
                    notifyNavigation();

                return getCurrentRow();
            } catch (JboException ex) {
                //  Prevent double wrapping of jbo errors
                throw ex;
            } catch (Exception ex) {
                //  Wrap our diagnoses in business errors
                throw new JboException(ex);
            }
        }
    }

    public boolean hasNext() {
        synchronized (getSyncLock()) {
            ensureRefreshed(true);

            // Top -1 means the range holds no rows.
            if (mTopRowIndex == -1)
                return false;
            if (mCurrentRowSlot == 3)
                return false;
            return (getRowInternal(nextIndex()) != null);
        }
    }

    /**
     * Returns true if there is a row to bring into view.
     */
    public boolean hasPrevious() {
        // If forward only mode for UI we can only return false
        boolean result = !getViewObject().isForwardOnly();
        if (result) {
            synchronized (getSyncLock()) {
                try {
                    ensureRefreshed(true);
                    result = (mCurrentRowSlot != 2);
                    if (!result) {
                        return false;
                    }
                    ViewRowSetImpl vrs = getRowSetImpl();
                    // With range paging rows before the page are not in the collection, so a page
                    // start above 0 is enough to report a previous row.
                    if (vrs.isRangePaging() && vrs.getQueryCollection().mPageStart > 0) {
                        return true;
                    }
                    // test current row and see if it has a prev row
                    result = (vrs.getRow(previousIndex()) != null);

                } catch (JboException ex) {
                    return false;
                }
                return result;
            }

        } else {
            return result;
        } // else
    }

    /**
     * Returns true if the cursor is at the end of the fetched rows
     */
    public boolean isRangeAtBottom() {
        synchronized (getSyncLock()) {
            ensureRefreshed(true);
            int ti = mTopRowIndex < 0 ? 0 : mTopRowIndex;
            QueryCollection qc = getQueryCollection();
            if (qc == null || (qc.isFetchComplete() && (ti + mSize) >= getFetchedRowCount())) {
                // If we hit unposted rows they are likely to be at the end, so
                // always return not at bottom if there are unposted rows
                if (getUnpostedRowCount() > 0) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Returns true if range at beginning. 
     */
    public boolean isRangeAtTop() {
        synchronized (getSyncLock()) {
            activateIteratorState(null, true);
            return (mTopRowIndex <= 0);
        }
    }

    // Return the index of the next element.
    public int nextIndex() {
        activateIteratorState(null, true);
        // Slot values as the code uses them: 0 means a valid current row, 1 means the current row
        // was removed, 2 means before the first row and 3 means after the last row.
        int i;
        if (mCurrentRowSlot == 3) {
            i = -1; // Next is not possible
        } else if (mCurrentRowSlot == 2) {
            // A forward-only row set cannot return to rows before the range top, so from the
            // before-first slot the next row is the range top instead of index 0.
            if (mViewRowSet.isForwardOnly() && mTopRowIndex >= 0) {
                i = mTopRowIndex;
            } else {
                i = 0;
            }
        } else if (mCurrentRowSlot == 1) {
            i = mCurrentRowIndex; // current row was removed, next is at the same index
        } else {
            i = mCurrentRowIndex + 1; // Next is real next
        }
        return i;
    }

    // Return the index of the previous element.
    public int previousIndex() {
        activateIteratorState(null, true);
        int i;
        if (mCurrentRowSlot == 2) {
            i = -1; // No previous index is possible
        } else if (mCurrentRowSlot == 3) {
            // From the after-last slot the previous row is the last fetched row; unposted rows are
            // not counted.
            i = getFetchedRowCount() - 1;
        } else {
            i = mCurrentRowIndex - 1;
        }
        return i;
    }

    /**
     * Get the current selected set of rows within the RangeSet.
     * @return all the current rows within the range
     */
    public Row[] getAllRowsInRangeInternal(boolean doRefresh) {
        if (mViewRowSet == null) {
            // RowSet is closed, and this RowSetIterator ignored
            return new Row[0];
        }
        ArrayList async = new ArrayList();
        synchronized (getSyncLock()) {
            if (doRefresh) {
                ensureRefreshed(true);
            }
            QueryCollection qc = getQueryCollection();
            if (qc != null && mTopRowIndex >= 0) {
                int tr = 0; // start at top
                // The top row index is a collection based index
                while (async.size() < mSize) {
                    int actualTopRowIndex = mTopRowIndex + tr;
                    // If not doing a refresh of the range, check to see if we are going
                    // to get row in the range but outside the collection size.
                    if (!doRefresh && actualTopRowIndex >= qc.getCollectionSize())
                        break;
                    async.add(qc.get(actualTopRowIndex));
                    tr++;
                }
            }
            return (Row[])async.toArray(new Row[async.size()]);
        }
    }

    /**
     * Get the current selected set of rows within the RangeSet.
     */
    public Row[] getAllRowsInRange() {
        return getAllRowsInRangeInternal(true);
    }

    public Row[] getNextRangeSet() {
        return getNextRangeSetWithAdjustment(0);
    }

    public Row[] getNextRangeSetWithAdjustment(int adjustment) {
        Row[] rows = new Row[0];
        synchronized (getSyncLock()) {
            if (!isRangeAtBottom()) {
                // From before-first the first range is returned without scrolling; mode 0 makes
                // the scroll a full page.
                if (mCurrentRowSlot != 2) {
                    int saveIterMode = getIterMode();
                    try {
                        setIterMode(0);
                        scrollRange(mViewSize + adjustment);
                    } finally {
                        setIterMode(saveIterMode);
                    }
                }
                rows = getAllRowsInRange();
                // The first row of the new page becomes current.
                setCurrentRowAtRangeIndex(0);
            }
        }
        return rows;
    }

    public Row[] getPreviousRangeSet() {
        Row[] rows = new Row[0];
        synchronized (getSyncLock()) {
            // activate any lazy state
            activateIteratorState(null, true);
            if (!isRangeAtTop()) {
                // From after-last the last range is returned without scrolling.
                if (mCurrentRowSlot != 3) {
                    int saveIterMode = getIterMode();
                    try {
                        setIterMode(0);
                        scrollRange(-mViewSize);
                    } finally {
                        setIterMode(saveIterMode);
                    }
                }
                rows = getAllRowsInRange();
                // The last row of the page becomes current; with an empty page the index -1 is
                // rejected and nothing changes.
                setCurrentRowAtRangeIndex(rows.length - 1);
            }
        }
        return rows;
    }

    public Enumeration enumerateRowsInRange() {
        synchronized (getSyncLock()) {
            return new Enumeration() {
                int count;
                // The rows are captured when the enumeration is created; later scrolling does not
                // change what it returns.
                Row[] rows = getAllRowsInRange();

                public boolean hasMoreElements() {
                    return count < rows.length;
                }

                public Object nextElement() {
                    synchronized (getSyncLock()) {
                        if (count < rows.length) {
                            return rows[count++];
                        } else {
                            throw new NoSuchElementException("Row enumeration");
                        }
                    }
                }
            };
        }
    }

    public Row createAndInitRow(AttributeList pRowProperties) {
        return mViewRowSet.createAndInitRow(pRowProperties);
    }

    public Row createRow() {
        return mViewRowSet.createRow();
    }

    public void insertRow(Row pRow) {
        doInsertRow(pRow, true);
    }

    /**
     * doInsertRow is same as insertRow with an additional parameter
     * @param mayModifyState indicates if the current row may be validated and changed by this method.
     * When false, the row is inserted without validating or resetting the current row of the iterator.
     */
    public void doInsertRow(Row row, boolean mayModifyState) {
        synchronized (getSyncLock()) {
            activateIteratorState(null, true);
            int insertIndex = mCurrentRowIndex;
            // Range-paged row sets always insert at the front of the collection.
            if (mViewRowSet.isRangePaging()) {
                insertIndex = 0;
            } else if (insertIndex < 0 && mCurrentRowSlot == 3) {
                ensureRefreshed(true);
                insertIndex = mTopRowIndex + mSize;
            } else if (mViewRowSet.isForwardOnly()) {
                // If its forwardonly we need to position the new row
                // at the end of the last row fetched to avoid abandoning
                // any row
                insertIndex = mTopRowIndex + mSize;
            }
            if (insertIndex < 0) {
                insertIndex = 0;
            }
            int newRowIndex = mViewRowSet.insertViewRowAt(insertIndex, (ViewRowImpl)row);
            if (mayModifyState) {
                // The old current row is validated before the new row becomes current.
                validateCurrentRow(newRowIndex);
            }
            // If its forwardonly we need to adjust the range based
            // on the new set
            if (mViewRowSet.isForwardOnly()) {
                // moves the range to the new inserted row
                scrollRange(newRowIndex - mTopRowIndex);
            }
            if (mayModifyState) {
                internalSetCurrentRow(newRowIndex, false);
            }
        }
    }

    public void insertRowAtRangeIndex(int pRIndex, Row pRow) {
        synchronized (getSyncLock()) {
            activateIteratorState(null, true);
            // pRIndex may equal the range size or mSize, meaning insertion right after the last
            // row in range.
            if (pRIndex < 0 || (mViewSize > 0 && pRIndex > mViewSize)) {
                throw new InvalidParamException("ViewRowSetIteratorImpl.insertRowAtRangeIndex", "rangeIndex",
                                                new Integer(pRIndex), "index outside range");
            }
            ensureRefreshed(true);
            if (pRIndex > mSize) {
                throw new InvalidParamException("ViewRowSetIteratorImpl.insertRowAtRangeIndex", "rangeIndex",
                                                new Integer(pRIndex), "index beyond end of row set");
            }
            if (mViewRowSet.isScrollable()) {
                // Top index can really only be 0 or above
                int ti = mTopRowIndex > 0 ? mTopRowIndex : 0;
                mViewRowSet.insertRowAt(pRIndex + ti, (ViewRowImpl)pRow);
            } else {
                // Since not scrollable insert the row at the current position
                insertRow(pRow);
            }
        }
    }

    void doRemoveCurrentRow(int pDelType) {
        synchronized (getSyncLock()) {
            activateIteratorState(null, true);
            if (mCurrentRow == null) {
                throw new RowNotFoundException(this);
            }
            int removeIndex = mCurrentRowIndex;
            // need to adjust the index so that its internal collection index
            // rather than index relative to the rangeset.
            if (mViewRowSet.isForwardOnly() && mTopRowIndex > 0) {
                removeIndex = removeIndex - mTopRowIndex;
            }
            // 0 removes the row, 1 removes it only from this collection, anything else removes it
            // and keeps it for later use.
            if (pDelType == 0) {
                mViewRowSet.removeRowAt(removeIndex);
            } else if (pDelType == 1) {
                mViewRowSet.removeRowFromCollectionAt(removeIndex);
            } else {
                mViewRowSet.removeRowAndRetainAt(removeIndex);
            }
        }
    }

    public void removeCurrentRow() {
        doRemoveCurrentRow(0);
    }

    public void removeCurrentRowFromCollection() {
        doRemoveCurrentRow(1);
    }

    public Row removeCurrentRowAndRetain() {
        // Taken before removal, which sets the current row to null.
        Row dr = getCurrentRow(); // save ref to row before setting to null
        doRemoveCurrentRow(2);
        return dr;

    }

    public void removeRowAtRangeIndex(int pRIndex) {
        synchronized (getSyncLock()) {
            activateIteratorState(null, true);
            // Forward-only collections are indexed from the range top, so the range index is used
            // as it stands.
            int i = mViewRowSet.isForwardOnly() ? pRIndex : (pRIndex + mTopRowIndex);
            // This will generate an delete notification to
            // rowSetIterators
            mViewRowSet.removeRowAt(i);
        }
    }

    public RowSet createDetailRowSet(String pName, String pVLDefName) {
        synchronized (getSyncLock()) {
            // Get and verify that view link is valid
            final ViewLinkDefImpl viewLinkDef = ViewLinkDefImpl.findDefObject(pVLDefName);
            // The view link must start at this iterator's view definition.
            if (viewLinkDef == null || viewLinkDef.getSourceOwner() != (((ViewObjectImpl)getRowSetImpl().getViewObject()).getViewDef())) {
                throw new InvalidParamException("ViewRowSetIteratorImpl.createDetailRowSet", "linkDefName", pVLDefName,
                                                "invalid or mismatching view link definition");
            }
            ViewObjectImpl dvo = findDetailViewObject((ViewDefImpl)viewLinkDef.getDestinationOwner(), viewLinkDef);
            if (dvo == null) {
                throw new NoObjException(csMessageBundleClass == null
                        ? csMessageBundleClass = loadClass("oracle.jbo.CSMessageBundle")
                        : csMessageBundleClass, "25062",
                                         new Object[]{pVLDefName, this.getName()});
            }
            ViewRowSetImpl vrs = new ViewRowSetImpl(dvo, pName, this);
            // Creates the default iterator of the new detail row set.
            vrs.getDefaultRowSetIterator();
            return vrs;
        }
    }

    protected void addDetailViewRowSet(RowSet pRowSet) {
        synchronized (getSyncLock()) {
            // Initialize event propagation only when a new detail RowSet is added.
            ViewObjectImpl vo = (ViewObjectImpl)getViewObject();
            // Event propagation at the view object level is enabled once a detail row set needs
            // events.
            vo.propagateEvent(vo.EVENT_PROPAGATION_UPDATE);
            mDetailRowSets.add(pRowSet);
        }
    }

    protected void removeDetailViewRowSet(RowSet pRowSet) {
        if (mViewRowSet != null && getViewObject() != null) {
            synchronized (getSyncLock()) {
                mDetailRowSets.remove(pRowSet);
            }
        }
    }

    public RowSet[] getDetailRowSets() {
        synchronized (getSyncLock()) {
            // Only the default iterator forces the default row sets of all destination view
            // objects, so they appear in the returned array.
            if (mViewRowSet.getDefaultRowSetIterator() == this) {
                // find all the outgoing viewLinks of this view object and make sure
                // the default rowset of each destination view object is created.
                ViewLink[] vlinks = ((ViewObjectImpl)getViewObject()).getViewLinks();
                for (int i = 0; i < vlinks.length; i++) {
                    ViewLink vlink = vlinks[i];
                    if (vlink.getSource() == getViewObject()) {
                        ((ViewObjectImpl)vlink.getDestination()).getDefaultRowSet();
                    }
                }
            }
            return (RowSet[])mDetailRowSets.toArray(new RowSet[mDetailRowSets.size()]);
        }
    }


    public int getRangeStart() {
        synchronized (getSyncLock()) {
            activateIteratorState(null, true);
            return mTopRowIndex;
        }
    }

    public int setRangeStart(int pRangeStart) {
        return setRangeStartWithRefresh(pRangeStart, true);
    }

    int setRangeStartWithRefresh(int pRangeStart, boolean shouldRefresh) {
        synchronized (getSyncLock()) {
            if (shouldRefresh) {
                ensureRefreshed(true);
            }
            scrollRange(pRangeStart - (mTopRowIndex < 0 ? 0 : mTopRowIndex));
            return mTopRowIndex;
        }
    }


    public boolean isRefreshed() {
        return !mRefreshNeeded;
    }

    /**
     * Executes the row set if needed and fetches the rows of the range,
     * firing a range refresh event when a refresh was pending.
     */
    private void ensureRefreshed(boolean pNotifyRefresh) {
        // Sampled before the fetch clears mRefreshNeeded; it decides whether a range refresh event
        // is fired at the end.
        boolean refresh = mRefreshNeeded;
        if (mViewRowSet == null) //ignore execution for closed RSI
            return;
        synchronized (getSyncLock()) {
            // activate any lazy activation state if needed.
            activateIteratorState(null, true);
            if (!mViewRowSet.isExecuted()) {
                // if the query is not marked as executed, then execute it.
                // If the row set was not notified of a refresh, we stop here.
                boolean wasNotifyRefresh = mViewRowSet.isNotifiedRefresh();
                mViewRowSet.execute(false, false);
                if (!wasNotifyRefresh)
                    return;
            }
            // A full fetch from the range top happens on a pending refresh, or when the range is
            // empty and the iterator sits before the first row; otherwise only the rows after the
            // current range end are added, up to the range size.
            if (mRefreshNeeded || (mSize == 0 && mCurrentRowSlot == 2)) {
                // first fetch or a refresh is needed: fetch from the top of the range
                doFetch(-1);
            } else {
                // this RSI has already been refreshed atleast once. SO do a incremental fetch
                doFetch(mTopRowIndex + mSize);
            }
            mRefreshNeeded = false;
            if (refresh) {
                notifyRangeRefreshed(pNotifyRefresh);
            }
        }
    }

    /**
     * @return the detail view object associated to the specified view-link def
     */
    private ViewObjectImpl findDetailViewObject(ViewDefImpl dview, ViewLinkDefImpl linkDef) {
        ViewLink[] vlinks = ((ViewObjectImpl)getViewObject()).getViewLinks();
        for (int i = 0; i < vlinks.length; i++) {
            ViewLink vlink = vlinks[i];
            if (vlink.getSource() == getViewObject() &&
                ((ViewLinkImpl)vlink).getViewLinkDef() == linkDef) {
                return (ViewObjectImpl)vlink.getDestination();
            }
        }
        return null;
    }

    private void ensureInRange(int pRangeIndex) {
        if (pRangeIndex >= mSize) {
            throw new InvalidParamException("ViewRowSetIteratorImpl.ensureInRange", "rangeIndex",
                                            new Integer(pRangeIndex), "index outside range");
        }
    }

    /**
     * This method fetches the new rows if it is available..
     * If -1 passed in, then it forces top to be reset and bottom
     * If mViewSize=-1, setting this top row index should not matter.
     */
    private void doFetch(int pFetchStart) {
        // Nothing is fetched once a bounded range is already full; with mViewSize -1 every
        // reachable row is counted.
        if ((mViewSize == -1 || mSize < mViewSize)) {
            int i = pFetchStart;
            if (pFetchStart == -1) {
                // lets fetch from the mTopRowIndex.
                mSize = 0; // reset size only when fetching from start
                i = mTopRowIndex == -1 ? 0 : mTopRowIndex;
            }
            // getRow on the rowset may fetch further rows; the loop stops at the first null or
            // when mSize reaches mViewSize. Example: range size 10, top 20, 25 rows in all: rows
            // 20..24 are found and mSize ends at 5.
            while (getRowSetImpl().getRow(i++) != null) {
                if (mViewSize == -1 || mSize < mViewSize) {
                    mSize++;
                }
                if (mViewSize != -1 && mSize >= mViewSize) {
                    break;
                }
            }
            // The top index turns from -1 to 0 only when a fresh fetch found at least one row, so
            // an empty row set keeps mTopRowIndex at -1.
            if ((pFetchStart == -1) && (mTopRowIndex == -1) && mSize > 0) {
                mTopRowIndex = 0;
            }
        }
    }

    protected void refresh(boolean pResetRange, boolean pCheckMore) {
        refresh(pResetRange, false, pCheckMore, true);
    }

    void refresh(boolean pResetRange, boolean pForceFetch, boolean pCheckMore, boolean pNotifyRefresh) {
        if (pResetRange) {
            mRefreshNeeded = true;
            mSize = 0;
            mTopRowIndex = -1;
            mCurrentRow = null;
            mCurrentRowIndex = -1;
            mPreviousCurrentRow = null;
            mPreviousCurrentRowIndex = -1;
            mCurrentRowSlot = 2;

            //The reset state cannot be activated through the lazy activation protocol.
            //Hence we reset the variable here.
            mIteratorState = null;
            mRowEvents.clear();
        }
        if (pForceFetch) {
            mRefreshNeeded = true;
            mSize = 0;
        }
        if (pCheckMore)
            ensureRefreshed(pNotifyRefresh);
    }

    // Returns the object exposed as the source of the fired events:
    // the RowSet for the default iterator, otherwise this iterator
    private RowSetIterator getExposedObject() {
        return mIsDefaultRSI ? (RowSetIterator)getRowSet() : (RowSetIterator)this;
    }

    /**
     * Fires a range scrolled event to the listeners unless events are suppressed.
     */
    private void notifyRangeScrolled(int pOldTopRowIndex) {
        if (mSuppressEvents == 0 && hasListeners()) {
            RowSetIterator exposedObject = getExposedObject();
            this.fireRangeScrolled(new ScrollEvent(exposedObject, pOldTopRowIndex));                   
        }
    }

    /**
     * Tracks or delivers a row insert event.
     * 
     * @param pRow          the inserted row
     * @param pTrackerIndex index of the inserted row in the collection
     * @param pUseTracker   if false the tracked event is delivered; if true the indexes are adjusted and the event is recorded
     */
    void notifyRowInserted(Row pRow, int pTrackerIndex, boolean pUseTracker) {
        Row exposedRow = getTheRow(pRow);
        if (!pUseTracker) {
            deliverRowInsertedEvent(exposedRow);
        } else {
            // Pending tracking: indexes at or after the insert point shift by one so they keep
            // naming the same rows.
            if (pTrackerIndex <= mCurrentRowIndex) {
                //recover index of which row is the current
                mCurrentRowIndex++;
            }
            if (pTrackerIndex <= mPreviousCurrentRowIndex) {
                mPreviousCurrentRowIndex++;
            }
            // An insert into an empty range starts the range at 0.
            if (mTopRowIndex < 0) {
                mTopRowIndex = 0;
            }
            // top row index must be shifted if the inserted row is before it
            if (pTrackerIndex < mTopRowIndex) {
                mTopRowIndex++;
            }
            int oldSize = mSize;
            // [top,  top + size]
            if (pTrackerIndex >= mTopRowIndex &&
                (mViewSize == -1 || pTrackerIndex < mTopRowIndex + mViewSize)) {
                // if there is free space in the range..
                if (mViewSize == -1 || mSize < mViewSize) {
                    mSize++;
                }
            }
            // The event is queued per row and fired later by deliverRowInsertedEvent, which drops
            // it if none is queued.
            addRowEvent(exposedRow,
                        new InsertEvent(getExposedObject(), exposedRow, pTrackerIndex, oldSize, mSize));

        }
    }

    private void deliverRowInsertedEvent(Row pRow) {
        InsertEvent insertEvent =
            (InsertEvent)getRowEvent(pRow, insertEventClass == null
                    ? insertEventClass = loadClass("oracle.jbo.InsertEvent")
                    : insertEventClass);
        if (insertEvent == null) {
            return;
        }
        // fire rowinserted event only if hasListeners
        if (mSuppressEvents == 0 && hasListeners()) {
            fireRowInserted(insertEvent);
        }
    }

    void notifyRowDeleted(Row pRow, int pTrackerIndex, boolean pUseTracker, final boolean pPushOld) {
        Row exposedRow = getTheRow(pRow);
        if (mViewRowSet.isForwardOnly() && mTopRowIndex > 0) {
            // adjust the index to the original collection index
            // because the tracker index is in relation to the rowset collection
            pTrackerIndex = pTrackerIndex + mTopRowIndex;
        }
        if (!pUseTracker) {
            // Deleted rows outside the range window only produce the event; inside it the range is
            // refilled first.
            if (mViewSize != -1 && (pTrackerIndex < mTopRowIndex ||
                                    pTrackerIndex > mTopRowIndex + mViewSize)) {
                // the deleted row not in range, just notify:
                deliverRowDeletedEvent(exposedRow);
            } else {
                //If Range is not full then fetch more rows
                if (mViewSize != -1 && mSize < mViewSize) {
                    doFetch(mTopRowIndex + mSize);
                }

                deliverRowDeletedEvent(exposedRow);
                if (!mViewRowSet.isForwardOnly()) {
                    // Iter mode 1: when the slot after the range is empty the range moves back one
                    // row so it stays full.
                    if ((mIterMode & 1) == 1 && mViewSize != -1 &&
                        mTopRowIndex > 0) {
                        // either size == mViewSize or size is less then mViewSize
                        // In the former case firstEmpty pos is top + size - 1
                        // in the latter case first emtpy pos is top + size
                        int firstEmpty =
                            mSize == mViewSize ? (mTopRowIndex + mSize - 1) : (mTopRowIndex + mSize);
                        if (getRowSetImpl().getRow(firstEmpty) == null) {
                            scrollRange(-1);
                        }
                    } else if ((mIterMode & 1) == 0 && mViewSize != -1 &&
                               mSize == 0) {
                        scrollRange(-mViewSize);
                    }
                }
            }
        } else {

            // The deleted current row leaves the slot at removed, so next() continues at the same
            // index.
            if (pRow != null && pRow.equals(mCurrentRow)) {
                mCurrentRow = null;
                mCurrentRowSlot = 1;
            }

            if (pTrackerIndex < mCurrentRowIndex) {
                //recover index of which row is the current
                mCurrentRowIndex--;
            }
            if (pTrackerIndex < mPreviousCurrentRowIndex) {
                mPreviousCurrentRowIndex--;
            }

            int oldSize = mSize;
            // Only a row inside the range shrinks it; a row before the range moves the top up by
            // one.
            if (pTrackerIndex >= mTopRowIndex && pTrackerIndex < mTopRowIndex + mSize) {
                // if the removed row is in this topRowIndex...topRowIndex+size range.
                mSize--;
            }
            if (mTopRowIndex > 0 &&
                pTrackerIndex < mTopRowIndex) {
                // if the index of the removed row is above the top index
                mTopRowIndex--;
            }
            addRowEvent(exposedRow,
                        new DeleteEvent(getExposedObject(), exposedRow, pTrackerIndex, oldSize, mSize, pPushOld));

        }
    }

    private void deliverRowDeletedEvent(Row pRow) {
        if (mSuppressEvents > 0) {
            return;
        }

        DeleteEvent delEvent =
            (DeleteEvent)getRowEvent(pRow, deleteEventClass == null
                    ? deleteEventClass = loadClass("oracle.jbo.DeleteEvent")
                    : deleteEventClass);
        if (delEvent == null) {
            return;
        }
        // Detail timestamps are taken before the listeners run, so a detail re-queried by a
        // listener is not refreshed a second time.
        DetailQueryTS[] queryTS = null;
        if (mDetailRowSets != null) {
            queryTS = getDetailQueryTSs();
        }
        if (hasListeners()) {
            fireRowDeleted(delEvent);
        }
        // here we have queryTS, so we can do refresh only if timestamp has not changed.
        if (queryTS != null) {
            // notify the detail rowsets
            notifyDetailRowSets(delEvent, queryTS);
        }
    }


    // Fires update events for the given rows that are in the range or current
    void notifyRowUpdated(Row[] pRows, int[] pChangedAttrs) {
        if (mSuppressEvents > 0) {
            return;
        }

        if (hasListeners() || mDetailRowSets != null) {
            for (int i = 0; i < pRows.length; i++) {
                int affectedIndex = getRangeIndexOf(pRows[i]);
                // Rows outside the range are still reported when they are the current row, with
                // range index -1.
                if (affectedIndex != -1 || pRows[i] == mCurrentRow)
                    fireRowUpdated(affectedIndex, pRows[i], pChangedAttrs);
            }
        }
    }

    ViewLinkDefImpl findViewLinkDef(ViewObject pSource, ViewObject pDest) {
        ViewLink[] vlinks = ((ViewObjectImpl)getViewObject()).getViewLinks();
        for (int i = 0; i < vlinks.length; i++) {
            ViewLink vlink = vlinks[i];
            if (vlink.getSource() == pSource && vlink.getDestination() == pDest) {
                return ((ViewLinkImpl)vlink).getViewLinkDef();
            }
        }
        return null;
    }

    /**
     * This method validates the current row and we need to verify that index is different or
     * else errors are not fixed until they move from row to another.
     *
     * @param pIndex
     */
    private void validateCurrentRow(int pIndex) {
        // Validates only when the index actually changes, so staying on the same row never
        // triggers validation; in bundled exception mode mRowValidation is false and nothing is
        // validated.
        if (mCurrentRowIndex != pIndex && mCurrentRow != null) {
            if (mRowValidation) {
                mCurrentRow.validate();
            }
        }
    }

    // Sets the current row, but handles null value correctly
    private boolean internalSetCurrentRow(int pIndex, boolean pForce) {
        Row newCurrent = null;
        // Make sure current index always on with current row here
        if (pIndex >= 0) {
            newCurrent = getRowInternal(pIndex);
        } else {
            newCurrent = null;
        }
        // Act like it did not succeed 
        if (newCurrent == null) {
            pIndex = -1;
            if (pForce) {
                return false;
            }
        }
        // Also fires when the same row moved to a different index, keeping mCurrentRowIndex in
        // step with mCurrentRow.
        if (mCurrentRow != newCurrent ||
            (mCurrentRow != null && mCurrentRowIndex != pIndex)) { // only when changed
            mPreviousCurrentRow = mCurrentRow;
            mPreviousCurrentRowIndex = mCurrentRowIndex;
            mCurrentRow = newCurrent;
            mCurrentRowIndex = pIndex;
            // A null current row keeps the slot (before-first, after-last, or removed) chosen by
            // the caller.
            if (newCurrent != null) {
                mCurrentRowSlot = 0;
            }
            notifyNavigation();
        }
        return true;
    }

    private Row getRowInternal(int pIndex) {
        return getRowSetImpl().getRow(pIndex);
    }

    /**
     * Returns the properties of the view object.
     */
    public Hashtable getProperties() {
        return getViewObject().getProperties();
    }

    public void addListener(Object pListener) {
        ViewObjectImpl vo = (ViewObjectImpl)getViewObject();
        vo.propagateEvent(vo.EVENT_PROPAGATION_UPDATE);
        super.addListener(pListener);
    }

    boolean refreshEventPropagation() {
        // if there are listeners still attached to the rowset iterator then that means
        // the propagation of events through the VO level needs to be maintained
        if (this.getListenersList() != null && !this.getListenersList().isEmpty()) {
            ViewObjectImpl vo = (ViewObjectImpl)getViewObject();
            vo.propagateEvent(vo.EVENT_PROPAGATION_UPDATE);
            return true;
        }
        return false;
    }

    class DetailQueryTS {
        ViewRowSetImpl mRS;
        int mQueryTS;

        DetailQueryTS(ViewRowSetImpl rs) {
            mRS = rs;
            mQueryTS = rs.getQueryTS();
        }
    }

    void notifyDetailRowSets(JboEvent pJboEvent, DetailQueryTS[] queryTS) {
        if (mDetailRowSets == null || mDetailRowSets.size() == 0) {
            return;
        }
        int count = mDetailRowSets.size();
        for (int i = 0; i < count; i++) {
            // mDetailRowSets may contain either VO or RS, so we need to adjust as appropriate.
            Object ob = mDetailRowSets.get(i);
            ViewRowSetImpl drs = (ViewRowSetImpl)(ob instanceof ViewObjectImpl
                    ? ((ViewObjectImpl)ob).getDefaultRowSet()
                    : ob);

            // Refresh only if the query timestamp of the detail has not changed
            boolean refresh = true;
            for (int j = 0; j < queryTS.length; j++) {
                // A detail whose query timestamp changed since the snapshot, or whose default
                // iterator still awaits lazy activation, is left alone.
                if (queryTS[j].mRS == drs) {
                    refresh = queryTS[j].mQueryTS == drs.getQueryTS();
                    if (refresh && drs.mDefaultView != null) {
                        // the default iterator must not have a pending lazy activation state
                        refresh = (drs.mDefaultView.mIteratorState == null);
                    }
                    break;
                }
            }
            if (refresh) {
                drs.refreshRowSet(pJboEvent);
            }
        }
    }

    DetailQueryTS[] getDetailQueryTSs() {
        if (mDetailRowSets == null || mDetailRowSets.size() == 0) {
            return null;
        }
        DetailQueryTS[] queryTS = new DetailQueryTS[mDetailRowSets.size()];
        for (int i = 0; i < queryTS.length; i++) {
            Object ob = mDetailRowSets.get(i);
            queryTS[i] = new DetailQueryTS((ViewRowSetImpl)(ob instanceof ViewObjectImpl
                    ? ((ViewObjectImpl)ob).getDefaultRowSet()
                    : ob));
        }
        return queryTS;
    }

    private RangeRefreshEvent buildRangeRefreshEvent(boolean pNotifyRefresh) {
        //TODO : CHeck the range refresh event. Do we really want to do a getAllRowsInRange();
        //       here ? We might end up fetching the whole unpaged range here if that is the
        //       situation at that timme.
        Row[] rows = getAllRowsInRange();
        return new RangeRefreshEvent(getExposedObject(), mTopRowIndex, mSize, rows, pNotifyRefresh);
    }

    // centralized the refresh event firing, since it is sent from a range of points
    void notifyRangeRefreshed(boolean pRefreshUI) {
        if (mSuppressEvents > 0) {
            return;
        }

        DetailQueryTS[] queryTS = null;
        if (mDetailRowSets != null) {
            queryTS = getDetailQueryTSs();
        }
        RangeRefreshEvent e = null;
        if (hasListeners()) {
            if (e == null) {
                e = buildRangeRefreshEvent(pRefreshUI);
            }
            fireRangeRefreshed(e);
        }
        // here we have queryTS, so we can do refresh only if timestamp has not changed.
        if (queryTS != null && pRefreshUI) {
            if (e == null) {
                e = buildRangeRefreshEvent(pRefreshUI);
            }
            // notify the detail rowsets
            notifyDetailRowSets(e, queryTS);
        }
    }


    private NavigationEvent buildNavigationEvent() {
        return new NavigationEvent(getExposedObject(),
                                   this.getTheRow(mPreviousCurrentRow),
                                   this.getCurrentRow());
    }

    // Fires the navigation event to the listeners and the detail row sets
    void notifyNavigation() {
        if (mSuppressEvents > 0) {
            return;
        }

        DetailQueryTS[] queryTS = null;
        if (mDetailRowSets != null) {
            queryTS = getDetailQueryTSs();
        }
        NavigationEvent e = null;
        if (hasListeners()) {
            if (e == null)
                e = buildNavigationEvent();
            fireNavigationEvent(e);
        }
        if (queryTS != null) {
            if (e == null)
                e = buildNavigationEvent();

            notifyDetailRowSets(e, queryTS);
        }
    }

    private UpdateEvent buildUpdateEvent(int pRangeIndex, Row pRow, int[] pAttributeIndices) {
        return new UpdateEvent(getExposedObject(), getTheRow(pRow), pRangeIndex, pAttributeIndices);
    }

    /**
     * Fires a row changed event to modify the UI for the models attached.
     * @param pRangeIndex  Row index in range
     * @param pRow         Row for this event
     * @param pAttributeIndices array of view or entity attribute index
     */
    public void fireRowUpdated(int pRangeIndex, Row pRow, int[] pAttributeIndices) {
        if (mSuppressEvents > 0) {
            return;
        }

        DetailQueryTS[] queryTS = null;
        if (mDetailRowSets != null) {
            queryTS = getDetailQueryTSs();
        }
        UpdateEvent event = null;
        if (hasListeners()) { // only build when it needed
            if (event == null)
                event = buildUpdateEvent(pRangeIndex, pRow, pAttributeIndices);
            fireRowUpdated(event);
        }
        if (queryTS != null) {
            if (event == null)
                event = buildUpdateEvent(pRangeIndex, pRow, pAttributeIndices);
            notifyDetailRowSets(event, queryTS);
        }
    }

    private RowSetManagementEvent buildRowSetManagementEvent() {
        return new RowSetManagementEvent(getExposedObject(), 0);
    }

    void notifyIteratorReset() {
        if (mSuppressEvents > 0) {
            return;
        }

        DetailQueryTS[] queryTS = null;
        if (mDetailRowSets != null) {
            queryTS = getDetailQueryTSs();
        }
        RowSetManagementEvent rs = null;
        if (queryTS != null) {
            if (rs == null) {
                rs = buildRowSetManagementEvent();
            }
            notifyDetailRowSets(rs, queryTS);
        }
        if (hasManagementListeners()) {
            if (rs == null) {
                rs = buildRowSetManagementEvent();
            }
            fireMgmtIteratorReset(rs);
        }
    }


    public static RowSetIterator findRSIForEntity(RowSetIterator[] rowIterators, Row pRows) {
        // pRows must be an entity instance; the first iterator whose view object's first entity
        // usage has the same definition is returned.
        EntityDefImpl edef = ((EntityImpl)pRows).getEntityDef();
        for (int i = 0; i < rowIterators.length; i++) {
            if (((ViewObjectImpl)((ViewRowSetIteratorImpl)rowIterators[i]).getViewObject()).getEntityDef(0) ==
                edef) {
                return rowIterators[i];
            }
        }
        return null;
    }

    /**
     * Finds the rows of this iterator's row set that are based on the entity
     * with the given handle. The entity must be of the first entity usage of the view object.
     */
    public Row[] findByEntity(int entityId, int pMaxRows) {
        synchronized (getSyncLock()) {
            ViewObjectImpl thisViewObject = (ViewObjectImpl)getViewObject();
            EntityImpl entity = (EntityImpl)((ApplicationModuleImpl)thisViewObject.getApplicationModule()).getEntityRowFromHandle(entityId);
            EntityDefImpl findEO = entity.getEntityDef();
            EntityDefImpl thisEO = thisViewObject.getEntityDef(0);
            // The entity must belong to the first entity usage of this view object, otherwise its
            // key would not match the view rows.
            if (thisEO != findEO) {
                throw new InvalidOperException(csMessageBundleClass == null
                        ? csMessageBundleClass =
                          loadClass("oracle.jbo.CSMessageBundle")
                        : csMessageBundleClass,
                                               "25012",
                                               new Object[]{thisViewObject.getName(),
                                                            findEO.getName()});
            }
            return findByKey(entity.getKey(), pMaxRows);
        } // end of sync block

    }

    private Object getRowEvent(Row pRef, Class pType) {
        // Events are kept per row; each lookup takes and removes the first event of the requested
        // type and drops the row's entry once its list is empty.
        ArrayList a = (ArrayList)mRowEvents.get(pRef);
        if (a == null) {
            return null; // when no events
        }
        Object e = null;
        for (int i = 0; i < a.size(); i++) {
            if (pType.isInstance(a.get(i))) {
                e = a.get(i);
                a.remove(i);
                break;
            }
        }
        if (a.size() == 0) {
            mRowEvents.remove(pRef);
        }
        return e;
    }

    private void addRowEvent(Row pRef, Object pRowEvent) {
        ArrayList a = (ArrayList)mRowEvents.get(pRef);
        if (a == null) {
            a = new ArrayList();
            mRowEvents.put(pRef, a);
        }
        a.add(pRowEvent);

    }

    //----------------------lazy activation methods -----------

    IteratorStateHolder mIteratorState;

    void setIteratorActivationRequired(IteratorStateHolder state) {
        mIteratorState = state;
    }

    public final void activateIteratorState(org.w3c.dom.Element context, boolean isFinalAccess) {
        // make sure the parent RowSet is activated first
        if (mViewRowSet == null || mViewRowSet.mQRef == null)
            // iterator has closed.
            return;
        mViewRowSet.activateRowSetState();
        if (mIteratorState != null) {
            synchronized (getSyncLock()) {
                ViewObjectImpl vo = mViewRowSet.mQRef;
                IteratorStateHolder state = mIteratorState;
                // Cleared before anything else runs, because the calls below
                // (setRangeStartWithRefresh, getRangeIndexOf, scrollRangeTo, setCurrentRow) call
                // activateIteratorState again; with the field still set they would re-enter this
                // block without end.
                mIteratorState = null;
                // Restores the passivated mode first, since the range start set further down
                // scrolls according to mIterMode.
                setIterMode(state.mIterMode); // take the passivated iterMode value.
                Key pk = state.getCurrentRowKey(getViewObject().getKeyAttributeDefs());
                if (state.mMasterViewName != null &&
                    state.mMasterViewName.length() > 0) {
                    // If this state is a result of detail VO we need to make sure that the master state
                    // is activated. This is done by using findViewObject on the mMasterViewName.
                    ViewObjectImpl rv = (ViewObjectImpl)((ApplicationModuleImpl)mViewRowSet.mQRef.getApplicationModule()).doFindViewObject(state.mMasterViewName);
                    rv.activateIteratorState(null, isFinalAccess);
                }
                if (context != null) {
                    vo.activateNewRowTracker(mViewRowSet, context);                   
                }
                ViewRowImpl createdRow = null;
                if (state instanceof RowSetStateHolder &&
                    ((RowSetStateHolder)state).mExecuted &&
                    !mViewRowSet.isExecuted()) {
                    // if the rowset state was executed, but the rowset is marked as not executed,
                    // we activate it explicitly through the activation protocol.
                    mViewRowSet.setRowSetActivationRequired((RowSetStateHolder)state);
                    mViewRowSet.activateRowSetState();
                }
                // Temporarily use the execute params of the rowset while activating
                ArrayList userParams = mViewRowSet.mUserParams;
                Object[] paramValues = mViewRowSet.mParamValues;
                boolean paramsChanged = mViewRowSet.mParamsChanged;
                mViewRowSet.mUserParams = mViewRowSet.mExecuteUserParams;
                mViewRowSet.mParamValues = mViewRowSet.mExecuteParamValues;
                if (pk != null) {
                    //activate the current row
                    createdRow = vo.activateCurrentRow(this, mViewRowSet, pk);
                }
                //Set the rangesize and rangeStart according to the state saved.
                mViewSize = state.mRangeSize;
                if (state.mRangeStart > -1) {
                    // do not refresh when activating
                    this.setRangeStartWithRefresh(state.mRangeStart,
                                                  false);
                }
                // activated the state, but then restore the params.
                mViewRowSet.mUserParams = userParams;
                mViewRowSet.mParamValues = paramValues;
                mViewRowSet.mParamsChanged = paramsChanged;


                if (createdRow != null) {

                    // If the current row is outside the current range view, then readjust
                    int rr = this.getRangeIndexOf(createdRow);
                    // Only when no range start was restored is the range moved so the activated
                    // current row sits at range index 0.
                    if (this.getRangeStart() == -1 &&
                        (rr < 0 || rr >= this.getRangeSize())) {
                        this.scrollRangeTo(createdRow, 0); // 0 is the default index.
                    }
                    // first the range refresh and then the navigation event is fired.
                    this.notifyRangeRefreshed(true);
                    this.setCurrentRow(createdRow);
                }
                if (isDefaultRSI())
                {
                   if(mViewRowSet.isDefaultRS()){
                      // the row set is the default so we must not pass in the view-rowSet
                      vo.activateState(createdRow, context);
                   }
                    else {
                       vo.activateState(mViewRowSet, createdRow, context);
                    }
                }
                // if the state is not to be consumed, then keep a reference of the state
                // to be used later
                if(!isFinalAccess) {
                    mIteratorState = state;
                }
            }
        }
    }

    /**
    * will be set from the VO's state restore method.
     */
    void restoreIteratorState(Object state) {
        mIteratorState = (IteratorStateHolder)state;
    }

    final IteratorStateHolder getIteratorState() {
        return mIteratorState;
    }

    private static Row[] findMatchingRows(Row[] rows, RowQualifier rowQualifier) {
        ArrayList fg = new ArrayList(4);
        if (rows == null)
            return new Row[0];
        for (int i = 0; i < rows.length; i++) {
            if (rowQualifier.rowQualifies((ViewRowImpl)rows[i])) {
                fg.add(rows[i]);
            }
        }
        return (Row[])fg.toArray(new Row[fg.size()]);
    }

    /**
     *  The range size is set to -1, and all the rows are collected using the 
     *  getAllRowsInRange method and then the qualifier is used to do the filtering before a
     *  list is returned.
     */
    public Row[] getFilteredRows(RowQualifier rowQualifier) {
        // A separate iterator with range -1 reads every row without moving this iterator's range;
        // it is closed even when filtering throws.
        RowSetIterator rsi = getRowSet().getViewObject().createRowSetIterator(null);
        try {
            rsi.setRangeSize(-1);
            return findMatchingRows(rsi.getAllRowsInRange(), rowQualifier);
        } finally {
            if (rsi != null)
                rsi.closeRowSetIterator();
        }
    }

    /**
     * Returns the rows in the current range that satisfy the qualifier.
     */
    public Row[] getFilteredRowsInRange(RowQualifier rowQualifier) {
        return findMatchingRows(getAllRowsInRange(), rowQualifier);
    }

    public Row[] getFilteredRows(String attrName, Object value) {
        return RowSetIteratorHelper.getFilteredRows(this, attrName, value);
    }

    public Row[] getFilteredRowsInRange(String attrName, Object value) {
        return RowSetIteratorHelper.getFilteredRowsInRange(this, attrName, value);
    }

}
