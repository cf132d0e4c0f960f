/*
 * Holds the rows that a view object query yields for one row filter, keeping their row storages in
 * a paged persistent collection behind a list interface. executeQuery runs the JDBC statement
 * through buildResultSet. After that, get and fetch pull rows on demand through populateRow, which
 * hands out unposted new rows first and then result-set rows that pass rowQualifies; addRowToColl
 * stores each one and indexes it in the view row cache. The access mode picks one of three
 * behaviours: normal fetching, forward-only (a single held row replaced on each fetch), or range
 * paging (only the page starting at mPageStart is held, and it is requeried when an index falls
 * outside it). Change counters track inserts and deletes so row-count estimates stay close between
 * queries. disconnect closes the result set but remembers its position, so getResultSet can rerun
 * the query and resynchronise later.
 */
package oracle.jbo.server;

import com.sun.java.util.collections.AbstractList;
import com.sun.java.util.collections.ArrayList;

import java.io.PrintWriter;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jbo.AttributeDef;
import oracle.jbo.AttributeList;
import oracle.jbo.DeadEntityAccessException;
import oracle.jbo.InvalidOperException;
import oracle.jbo.JboException;
import oracle.jbo.Key;
import oracle.jbo.Row;
import oracle.jbo.RowNotFoundException;
import oracle.jbo.SQLStmtException;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.EventGroup;
import oracle.jbo.common.InstrumentedEvent;
import oracle.jbo.domain.NullValue;
import oracle.jbo.pcoll.PCollListener;
import oracle.jbo.pcoll.PCollManager;
import oracle.jbo.pcoll.PCollPersistable;
import oracle.jbo.pcoll.PCollection;

/**
 * Elements are view rows, but the backing collections hold their row storages, and get converts
 * back with getRowImpl. The listener callbacks keep the view row cache in step when storages are
 * read back into memory.
 */
public class QueryCollection extends AbstractList // lists ViewRowImpl objects only!
  implements PCollListener
{
  /**
   * Filled on first use by the inline ternaries before each message-bundle exception is thrown,
   * then reused.
   */
  static Class csMessageBundleClass;
  /**
   * View rows built from unposted entities by findUnpostedRows; populateRow hands them out from
   * the front before reading the result set. Null means not yet searched, and an empty list means
   * searched with nothing found.
   */
  ArrayList mUnpostedRows;
  /**
   * mPCollRows holds the storages of fetched and inserted rows in list order. mPCollNewRows is
   * created on the first addNewRow and holds storages of new rows not yet placed in the list.
   */
  private PCollection mPCollRows, mPCollNewRows;
  /**
   * Set when the result set drains, when fetching is skipped because the max fetch size is 0, or
   * after a fetch error; fetch(-1) loops until it is set.
   */
  private boolean mFetchComplete;
  /**
   * Kept open while the result set is live and reused by buildResultSet after clearParameters. It
   * goes back to the view object when the result set drains, on disconnect and on close.
   */
  PreparedStatement mStatement;
  /**
   * Whether null bind values were bound when the statement was prepared; reused for statement
   * reuse and passed back when freeing it.
   */
  boolean mBoundNullParams;

  /**
   * Null before execution and after draining, and also after disconnect, when
   * mResultSetStateHolder remembers where to resume.
   */
  private ResultSet mResultSet;
  /**
   * True once the query has run or was deliberately skipped. executeQuery returns early while it
   * is set, and a page requery in get clears it first.
   */
  private boolean mExecuted;

  /**
   * Maps each attribute index to column information. createMap builds it lazily from the view
   * definition, or as identity entries with no column.
   */
  private MapInfo[] mMap;

  /**
   * Turns a missing class into NoClassDefFoundError so the inline message-bundle lookups need no
   * checked-exception handling.
   */
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * -1 means the column list and map are not built yet; createColumnList sets it from the view
   * definition's attribute count.
   */
  private int mColumnCount = -1;
  /**
   * Cached query hit count, -1 until getEstimatedRowCount asks the view object; markForReset sets
   * it back to -1.
   */
  private long mEstimatedRowCount = -1;
  /**
   * Number of already-cached rows that rowQualifies still has to reject; each duplicate found by
   * key lowers it by one. emptyCollection zeroes it.
   */
  private long mEarlyRowCount;
  /**
   * Net change added to the hit count in getEstimatedRowCount. Example: a hit count of 10 with two
   * inserts and one delete estimates 11 before unposted rows are added. populateRow and rejected
   * rows in rowQualifies adjust it too.
   */
  private long mChangedRowCount;     // +/- count of changes to collection

  private ViewRowCache mViewRowCache;
  private ViewObjectImpl mVO;
  private RowFilter mRowFilter;
  /**
   * How many leading filter values are user bind parameters; getRowInitValues passes only the
   * values after them to view link destination attributes.
   */
  private int mNumUserParams;
  /**
   * Rows seen so far in forward-only mode, where only one row is held; getFetchedRowCount reports
   * this instead of the collection size.
   */
  private int mRowsFetched;
  /**
   * 0 fetches normally, 1 is forward only, 2 and 3 are range paging; only mode 3 lets get post
   * pending changes before requerying a page.
   */
  private byte mAccessMode = 0;

  private String mName;
  private boolean mIsDirty;
  private boolean mIsPinned;
  private boolean mIsSkipQuery;
  private boolean mIsScanBase;
  /**
   * -1 until set, 1 when association consistent (unposted new rows join the collection), 0
   * otherwise.
   */
  private byte mViewLinkMode = (byte) -1;
  /**
   * Stamp taken from the shared counter each time a fresh execution succeeds, -1 before the first.
   */
  private int mQueryTS = -1;
  private Object mUserData;
  /**
   * Static counter shared by every collection; getNewQueryTS returns the current value and
   * advances it.
   */
  private static int mQueryTSCounter;
  /**
   * Cleared by emptyCollection, and by executeQuery when an older tracker is still in place; get
   * saves it around a page requery so the reset does not lose it.
   */
  ArrayList mNewRowTracker;
  private boolean mMaxRowExceeded;

  /**
   * Set by markForReset on an unexecuted collection, so the next prepForQuery empties the
   * collection before querying.
   */
  private boolean mResetCollection;
  private EntityImpl mEntityCacheAdd;
  /**
   * Range page size and the absolute index of the first held row; get compares requested indexes
   * with mPageStart to decide whether a requery is needed.
   */
  int mPageSize;
  int mPageStart;
  boolean mPageRowCountDirty;  // true iff inserts/deletes since page query
  private ResultSetStateHolder mResultSetStateHolder;
  /**
   * True after a result set restore, so populateRow skips rows whose key is already cached.
   */
  private boolean mSkipDuplicateRows;
  private Object[] mParams; // remember the parameters for the query so we can execute it
  private int mNoUserParams = -1; // remember the number of parameters for the query so we can execute it
  /**
   * Flag bit for buildResultSet that reruns the statement and resynchronises to the remembered row
   * instead of starting a fresh fetch.
   */
  private static final int BUILD_RESULT_SET_RESTORE_STATE = 1;

  /**
   * Takes its name, access mode, range size and association consistency from the row set.
   */
  QueryCollection(ViewRowSetImpl rowset)
  {
    initQC(rowset.getViewObjectImpl(), rowset, rowset.getName());
  }

  // constructs a collection based on the default rowset
  QueryCollection(ViewObjectImpl vo)
  {
    initQC(vo, vo.getDefaultRowSet(), vo.getName());
  }

  /**
   * fetch and getEstimatedRowCount synchronise on the application module's lock, so fetches from
   * one module do not interleave.
   */
  final Object getSyncLock()
  {
    return ((ApplicationModuleImpl)mVO.getApplicationModule()).getSyncLock();
  }

  final boolean isRangePaging()
  {
    return mAccessMode == 2 ||
           mAccessMode == 3;
  }

  final boolean isForwardOnly()
  {
    return mAccessMode == 1;
  }

  // Access
  void setAccessMode(byte accessMode)
  {
    mAccessMode = accessMode;
  }

  void setRangeSize(int rangeSize)
  {
    mPageSize = rangeSize;
  }

  /**
   * Scan view objects pin their collections. The persistent collection is sized from the view
   * definition's rows-per-node and active-node limits, with id access so storages can be found by
   * id, and it reports activation back to this listener.
   */
  private void initQC(ViewObjectImpl vo, ViewRowSetImpl rowset, String name)
  {
    mVO = vo;
    mName = name;
    if (mVO.isForScan())
      setPinned(true);

    mAccessMode = rowset.getAccessMode();
    mPageSize = rowset.getRangeSize();

    mViewLinkMode = rowset.isAssociationConsistent() ? (byte) 1 : (byte) 0;
    mPageStart = 0;

    int limit = mVO.getViewDef().getMaxRowsPerNode(),
        activenodes = mVO.getViewDef().getMaxActiveNodes();

    mPCollRows = getPCollManager().createCollection(mName, limit, activenodes);
    mPCollRows.setCommitThreshhold(50);
    mPCollRows.enableIdAccess();
    mPCollRows.setListener(this);
  }

  Object getUserData()
  {
    return mUserData;
  }

  void setUserData(Object userData)
  {
    mUserData = userData;
  }


  byte getViewLinkMode()
  {
    return mViewLinkMode;
  }

  void setViewLinkMode(byte mode)
  {
    mViewLinkMode = mode;
  }

  boolean isAssociationConsistent()
  {
    return mViewLinkMode == 1;
  }

  void setAssociationConsistent(boolean consistent)
  {
    mViewLinkMode = consistent ? (byte) 1 : (byte) 0;
  }

  public void beforePassivateElement(PCollection pColl,PCollPersistable persistable)
  {
  }

  /**
   * When a storage of the main collection is read back into memory, it is registered in the view
   * row cache again so key lookups find it; storages of new rows are not indexed here.
   */
  public void afterActivateElement(PCollection pColl,PCollPersistable persistable)
  {
    if ((pColl == mPCollRows) && (persistable instanceof ViewRowStorage))
    {
      mViewRowCache.addWithCheck( (ViewRowStorage)persistable, true);
    }
  }

  /**
   * Asks the main collection for storage ids matching the entity definition id (0 when given
   * something other than an entity) and the key, then records each id in the cache list. A null
   * list is first created and registered for the row or entity. Nothing happens when no ids match
   * or the collection is closed.
   */
  void restoreViewRowCache(Object rowORentity, Key pkey, ArrayList list, boolean add)
  {
    int edefid = 0;

    if (rowORentity instanceof EntityImpl)
      edefid = ((EntityImpl)rowORentity).getEntityDef().getEntityDefId();

    long[] ids = null;
    int size = 0;

    if (mPCollRows != null)
    {
      ids = mPCollRows.idsWithKey(edefid, pkey);
      size = ids.length;
    }

    if (size > 0)
    {
      if (list == null)
      {
        list = new ArrayList();
        mViewRowCache.putRowsIntoRowCache(rowORentity, list);
      }
      if (size > 0)
      {
        for (int i = 0; i < size; i++)
          mViewRowCache.addToRowIds(list, ids[i], add);
        return;
      }
    }
  }

  public long getNextObjId()
  {
    return getPCollManager().getNextObjId();
  }

  PCollManager getPCollManager()
  {
    return mVO.getDBTransactionImpl().getPCollManager();
  }

  /**
   * Returns the active and the maximum active leaf node counts, in that order.
   */
  int[] getCollMgmtInfo()
  {
    return new int[] { mPCollRows.getNumActiveLeafNodes(), mPCollRows.getMaxActiveLeafNodes() };
  }

  /**
   * Releases user data while mVO is still set, empties and closes both persistent collections, and
   * resets every counter and flag so a closed collection reads as never executed. Errors while
   * closing the result set are ignored, and the statement goes back to the view object before mVO
   * is cleared.
   */
  void closeCollection()
  {
    if (mVO != null)
    {
      mVO.releaseUserDataForCollection(this, mUserData);
      mUserData = null;
    }
    emptyCollection();

    if (mPCollRows != null)
    {
      mPCollRows.close();
      mPCollRows = null;
    }
    if (mPCollNewRows != null)
    {
      mPCollNewRows.close();
      mPCollNewRows = null;
    }
    mNewRowTracker = null;

    mColumnCount  = -1;
    mRowsFetched  = 0;
    mFetchComplete = false;
    if (mResultSet != null)
    {
      try
      {
        mResultSet.close();
      }
      catch (SQLException e)
      {
      }
    }
    mResultSet = null;
    mResultSetStateHolder = null;
    mSkipDuplicateRows = false;
    mExecuted = false;
    mMap = null;
    mViewRowCache = null;
    mEstimatedRowCount = -1;
    mEarlyRowCount    = 0;
    mChangedRowCount  = 0;
    mIsDirty = false;
    mIsPinned = false;
    mIsSkipQuery = false;
    mPageRowCountDirty = false;
    mMaxRowExceeded = false;
    if (mVO != null)
      mVO.freeStatement(mStatement, mBoundNullParams, false);

    mVO = null;
    mRowFilter = null;
    mNumUserParams = 0;
    mStatement = null;
    mUnpostedRows = null;
  }

  final ViewObjectImpl getViewObjectImpl()
  {
    return mVO;
  }

  final SQLBuilder getSQLBuilder()
  {
    if (mVO != null)
      return mVO.getSQLBuilder();

    return null;
  }

  /**
   * Post-increment, so the first call returns 0.
   */
  static int getNewQueryTS()
  {
    return mQueryTSCounter++;
  }

  int getQueryTS()
  {
    return mQueryTS;
  }

  /**
   * A new result set replaces any remembered disconnect position and turns off duplicate skipping.
   */
  void setResultSet(ResultSet resultSet)
  {
    mResultSet = resultSet;
    mResultSetStateHolder = null;
    mSkipDuplicateRows = false;
  }

  /**
   * Rebuilds a result set dropped by disconnect by rerunning the query with the restore flag, so
   * reading resumes after the rows already held. Returns null when no result set was ever open or
   * it has drained.
   */
  private ResultSet getResultSet()
  {
    if (mResultSet == null)
    {
      if (mResultSetStateHolder != null)
        buildResultSet(mVO, BUILD_RESULT_SET_RESTORE_STATE);
    }

    return mResultSet;
  }

  /**
   * Runs before each query. It performs any pending reset, and for association-consistent
   * collections it collects unposted new rows once. With bInitialQuery it pulls them all in at
   * once; for example, three unposted rows call fetch(2).
   */
  void prepForQuery(boolean bInitialQuery)
  {
    if (mResetCollection)
    {
      resetCollection(true);
    }

    if ((mUnpostedRows == null) && isAssociationConsistent())
    {
      // Before the first execution the tracker is dropped, so findUnpostedRows rebuilds it.
      if (!mExecuted)
        mNewRowTracker = null;

      findUnpostedRows(false);

      if (bInitialQuery)
      {
        fetch(mUnpostedRows.size() - 1);
      }
    }
  }

  void setExecuted(boolean executed)
  {
    mExecuted = executed;
  }

  /**
   * Does nothing once executed. The tracker is saved before prepForQuery; if that same non-null
   * tracker is still in place afterwards it is cleared, while a tracker built during prepForQuery
   * is kept.
   */
  void executeQuery(Object[] params, int noUserParams)
  {
    ArrayList tracker = mNewRowTracker; // save off the original rowtracker

    prepForQuery(false);

    if (mExecuted)
      return;

    // remember the original params so that the result set can be rebuilt later
    mParams = params;
    mNoUserParams = noUserParams;
    ViewObjectImpl vo = mVO;
    if (vo == null)
    {
      // The collection has been closed, so there is no view object to query.
      throw new InvalidOperException
          (csMessageBundleClass == null ?
           csMessageBundleClass = loadClass("oracle.jbo.CSMessageBundle") :
           csMessageBundleClass, "25015", new Object[] {getName()} );
    }

    // Any previous result set is closed quietly so that a close failure cannot block the new
    // query.
    try
    {
      if (mResultSet != null)
        mResultSet.close();
    }
    catch (Exception e)
    {
    }

    if (tracker == mNewRowTracker && tracker != null)
      mNewRowTracker = null;

    buildResultSet(vo, 0);
  }

  /**
   * Prepares or reuses the statement, binds the saved parameters, runs it and hands the result set
   * to the view object. A skipped query, a view object without a query, or a max fetch size of 0
   * only marks the collection executed, and 0 also marks fetching complete. Without the restore
   * flag the collection gets a fresh timestamp and starts fetching; with it, restoreResultSetState
   * resynchronises.
   */
  private void buildResultSet(ViewObjectImpl vo, int flags)
  {
    // The holder is taken and cleared first, so a failure below cannot leave a stale position
    // behind.
    ResultSetStateHolder resultSetStateHolder = mResultSetStateHolder;
    mResultSetStateHolder = null;
    int iMax = vo.getMaxFetchSize();

    if (!mIsSkipQuery && vo.hasQuery() && iMax != 0)
    {
      try
      {
        boolean boundNullParams;
        // The view object reports through the one-element array whether null parameters were
        // bound.
        if (mStatement == null)
        {
          boolean[] boundParams = new boolean[]{false};
          mStatement = vo.getPreparedStatement(mNoUserParams, boundParams);
          boundNullParams = boundParams[0];
          mBoundNullParams = boundNullParams;
        }
        else
        {
          mStatement.clearParameters();
          getSQLBuilder().doStatementSetRowPrefetch(mStatement, vo.getFetchSize());
          boundNullParams = mBoundNullParams;
        }
        // A negative max fetch size means no limit.
        if (iMax > 0)
        {
          mStatement.setMaxRows(iMax);
        }
        else
        {
          // set it explicitly to 0 so it's no rows limit to JDBC
          mStatement.setMaxRows(0);
        }

        //restore bind values
        ViewRowSetImpl.bindParameters(this, mParams, mStatement);

        // On reuse, the saved flag decides whether column defines are set from the attribute types
        // again.
        if (boundNullParams)
        {
          // define the select list by attribute type when null parameters were bound
          ViewAttributeDefImpl[] attrDefs = vo.getViewAttributeDefImpls();
          if (attrDefs != null)
          {
            getSQLBuilder().doPreparedStatementDefines(mStatement, attrDefs);
          }
        }
      }
      catch (SQLException e)
      {
        // A statement that failed to prepare or bind is freed and dropped, so the next attempt
        // prepares a new one.
        mVO.freeStatement(mStatement, true, true);
        mStatement = null;


        if (Diagnostic.isOn())
        {
          Diagnostic.println("QueryCollection.executeQuery failed...");
          Diagnostic.printStackTrace(e);
        }
        throw new SQLStmtException(csMessageBundleClass == null ? csMessageBundleClass = loadClass("oracle.jbo.CSMessageBundle") :
                                   csMessageBundleClass,
                                   "27122", vo.buildQuery(mNoUserParams, false), e);
      }

      // In restore mode the fetch state, timestamp and first-page fetch are left alone, because
      // the rows already held stay valid.
      boolean restoreState = (flags & BUILD_RESULT_SET_RESTORE_STATE) > 0;
      try
      {
        int eventToken = 0;
        if (InstrumentedEvent.isActive)
        {
         eventToken = InstrumentedEvent.startEvent(EventGroup.JDBC_EXECUTE, "QueryCollection jdbc executeQuery " + mVO.getName());
        }
        try
        {
          // The view object receives the new result set for this collection; later reads go
          // through getResultSet.
          mVO.setResultSetForCollection(this,mStatement.executeQuery());
        }
        finally
        {
          if (InstrumentedEvent.isActive)
          {
            InstrumentedEvent.endEvent(eventToken);
          }
        }

        if (restoreState)
        {
          restoreResultSetState(resultSetStateHolder);
        }
        else
        {
          mExecuted = true;
          mMaxRowExceeded = false;
          mQueryTS = getNewQueryTS();
          // The column map is built only on the first execution.
          if (mColumnCount < 0)
          {
            createColumnList();
          }
          // With fetch-ahead the cursor is advanced now, so end-of-data is known before each row
          // is built.
          if (mVO.getViewDef().isFetchAhead())
          {
            hasNext();
          }


          // Fetch mode 1 in the normal access mode reads every row at once. Range paging instead
          // reads past the first page: a page size of 10 calls fetch(11), which reads until 12
          // rows are held, and success means more rows exist, so fetching stays incomplete.
          if (vo.getFetchMode() == 1 && mAccessMode == 0)
            fetch(-1);
          else
          { // execute first page
            if ((isRangePaging()) && fetch(mPageSize + 1))  // start fetching first page
            {
              // more than a page/range, may give cached estimate
              mFetchComplete = false;
            }

            // Bind values are cleared once fetching has started; the statement stays open
            // alongside the result set.
            if (mStatement != null)
              mStatement.clearParameters();
          }
        }
      }
      catch (SQLException e)
      {
        // After an execution failure the result set and statement are both released, ignoring
        // close errors, before the wrapped error is thrown.
        try
        {
          if (mResultSet != null)
          {
            mResultSet.close();
            mResultSet = null;
          }
          if (mStatement != null)
          {
            mVO.freeStatement(mStatement, true, true);
            mStatement = null;
          }
        }
        catch (SQLException ne)
        {
        }
        if (Diagnostic.isOn())
        {
          Diagnostic.println("QueryCollection.executeQuery failed...");
          Diagnostic.printStackTrace(e);
        }
        throw new SQLStmtException(csMessageBundleClass == null ? csMessageBundleClass = loadClass("oracle.jbo.CSMessageBundle") :
                                   csMessageBundleClass,
                                   "27122", vo.buildQuery(mNoUserParams, false), e);
      }
    }
    else
    {
      mExecuted = true;
      if (iMax == 0)
        mFetchComplete = true; // skipped on purpose
    }
  }

  /**
   * Marks duplicates to be skipped, then looks for where the rows already held end in the rerun
   * result set; rowStorage is the last storage held. A scrollable result set first moves near the
   * remembered row and stops if that row's cached match is the last storage. Otherwise the result
   * set is rescanned from the start, collecting uncached rows and noting where a held row
   * reappears, and the qualifying rows collected after that point are added.
   */
  private void restoreResultSetState(ResultSetStateHolder resultSetStateHolder) throws SQLException
  {
    mSkipDuplicateRows = true;
    PCollPersistable rowStorage = mPCollRows == null ? null : mPCollRows.size() > 0 ?
                                mPCollRows.elementAt(
        mPCollRows.size() - 1) : null;
    ArrayList matches;
    int removeIdx = -1;
    ViewRowImpl vr = null;

    // find rowStorage in buffer
    ViewObjectImpl vo = mVO;
    if (mResultSet.getType() != ResultSet.TYPE_FORWARD_ONLY)
    {
      ViewRowImpl checkVR;
      // Row numbers start at 1; with a remembered row of 5 the cursor moves to row 4, and that row
      // is compared against the cache.
      if (resultSetStateHolder.mRow > 1)
        mResultSet.absolute(resultSetStateHolder.mRow - 1);

      checkVR = vo.createInstanceFromResultSet(this, mResultSet);
      if (checkVR == null)
        return;

      matches = findByKey(checkVR.getKey(), 1);

      if (matches.size() > 0)
      {
        // A match on the last held storage, or any match in forward-only mode, means the
        // collection is already current.
        if (isForwardOnly() ||
            ((ViewRowImpl) matches.get(0)).getRowStorage().equals(rowStorage))
          return;
      }

      // Otherwise fall back to a full rescan from the start.
      mResultSet.beforeFirst();
    }

    ArrayList rowList = new ArrayList(resultSetStateHolder.mRow);
    while (hasNext())
    {
      vr = vo.createInstanceFromResultSet(this, mResultSet);
      if (vr == null)
        break;

      matches = findByKey(vr.getKey(), 1);

      if (matches.size() > 0)
      {
        // Reaching the last held row means everything after it is unread; the cursor advances once
        // more and stays there.
        if (((ViewRowImpl) matches.get(0)).getRowStorage().equals(rowStorage))
        {
          hasNext();
          return; // we're up to date
        }
        else if (mPCollRows.indexOf(((ViewRowImpl) matches.get(0)).getRowStorage()) >= 0)
        {
          // A row held elsewhere in the collection means every uncached row collected so far comes
          // before it, so only rows collected later count as new.
          removeIdx = rowList.size();
        }
      }
      else
        rowList.add(vr);
    }

    if (rowList.size() == 0)
      return;

    if (removeIdx <= 0) // no row already in the collection was found after new rows
    {
      int size = rowList.size();
      for (int i = 0; i < size; i++)
      {
        vr = (ViewRowImpl) rowList.get(i);
        if (rowQualifies(vr))
          addRowToColl(vr);
      }
    }
    else
    {
      // Example: three uncached rows, then a held row, then two uncached rows give removeIdx 3, so
      // only the last two are added.
      int size = rowList.size() - removeIdx;
      for (int i = 0; i < size; i++)
      {
        vr = (ViewRowImpl) rowList.get(i + removeIdx);
        if (rowQualifies(vr))
          addRowToColl(vr);
      }
    }
  }

  /**
   * Reports 0 until the column list is built.
   */
  int getAttributeCount()
  {
    if (mColumnCount < 0)
      return 0;

    return mColumnCount;
  }

  int getCalculatedAttributeCount()
  {
    return mVO.getCalculatedAttributeCount();
  }

  /**
   * Builds the column list on first use, so findUnpostedRows can map foreign keys before any
   * execution.
   */
  private MapInfo[] getMapInfo()
  {
    if (mColumnCount < 0)
      createColumnList();

    return mMap;
  }


  // Creates a rowset tied to this collection. While the result set is tied
  // to this collection, it does not participate in the collection's datasets.
  ViewRowSetImpl createViewRowSet()
  {
    // A range size of -1 exposes all rows. The filter's values become the row set's parameters,
    // and the row set is marked as owned by this collection.
    ViewRowSetImpl rset = mVO.createViewRowSet(null, false);
    rset.setRangeSize( -1);

    RowFilter rfilter = getRowFilter();
    if (rfilter != null)
    {
      rset.setParamValues(rfilter.getParamValues());
    }

    rset.setQueryCollection(this);
    rset.setOwnedByQC(true);

    return rset;
  }

  /**
   * Returns null without a filter. Otherwise the filter's init values past the user parameters go,
   * in order, to the view link destination attributes. Example: with 1 user parameter and values
   * [a, b, c], b and c go to the first and second destination attributes. Missing values or
   * destinations give an empty list.
   */
  AttributeList getRowInitValues()
  {
    ArrayList aDest = mVO.getViewLinkDestinationAttributes();
    RowFilter rfilter = getRowFilter();

    if (rfilter == null)
      return null;

    Object[] params = rfilter.getRowInitValues();
    AttributeListImpl attrList;

    if ((params == null) || (aDest == null))
    {
      attrList = new AttributeListImpl(0);
    }
    else
    {
      attrList = new AttributeListImpl(params.length);

      // supply the values past the user parameters to the view link destination attributes
      int iKey = 0;
      for (int i = mNumUserParams; i < params.length; i++)
      {
        String attrName = ((AttributeDefImpl) aDest.get(iKey)).getName();
        attrList.setAttribute(attrName, params[i]);
        iKey++;
      }
    }

    return attrList;
  }

  /**
   * New rows are tracked apart from the list until they are placed. Before the first one, an
   * unexecuted collection with a max fetch size of 0 is executed through its own row set, which
   * only marks it executed and fetch-complete.
   */
  void addNewRow(ViewRowImpl row)
  {
    if (mPCollNewRows == null)
    {
      // make sure we have fetched before adding to the collection
      if (!isExecuted() && (mVO.getMaxFetchSize() == 0))
      {
        // use the rowset associated with this query collection which is
        // not in the viewrowsets collection
        ViewRowSetImpl rowset = mVO.findRowSetForQueryCollection(this,true);
        rowset.executeQuery();
      }
      // The new-row collection uses the same node limits and id access as the main one, so
      // getRowStorageFromId can search both.
      mPCollNewRows = getPCollManager().createCollection(mName,
                                                        mVO.getViewDef()
                                                        .getMaxRowsPerNode(),
                                                        mVO.getViewDef()
                                                        .getMaxActiveNodes());
      mPCollNewRows.setCommitThreshhold(50);
      mPCollNewRows.enableIdAccess();
      mPCollNewRows.setListener(this);
    }
    mPCollNewRows.addElement(row.getRowStorage());
  }

  /**
   * Builds a view row, from the given entities when there are any, registers it as a new row of
   * this collection and returns it. When the transaction is dirty and rows are managed by key,
   * reference attributes changed on the row's entities are refreshed first.
   */
  RowImpl createRowWithEntities(int[] aPartition, EntityImpl[] aEntityRow,
                                ViewRowSetImpl rset, AttributeList initValues)
  {
    ViewRowImpl viewRow;

    if (aEntityRow == null || aEntityRow.length == 0)
    {
      viewRow = mVO.createInstance(rset, initValues);
    }
    else
    {
      viewRow = mVO.createInstanceWithEntities(aPartition,
                                               aEntityRow,
                                               rset, initValues);

      if ((aEntityRow != null) &&
          (mVO.getDBTransactionImpl()).isDirty() &&
          (mVO.getViewDef().isManageRowsByKey()))
        updateReferencedEntities(viewRow, true);
    }

    // A row the view object tied to another collection is copied through this collection's row
    // set, so the new row belongs here.
    if (viewRow.getQueryCollection() != this)
    {
      viewRow = getRowSetImpl().makeRowCopy(viewRow);
    }

    addNewRow(viewRow);
    return viewRow;
  }

  /**
   * Handles are integer strings; any text that does not parse yields null.
   */
  Object convertStringToHandle(String key)
  {
    try
    {
      return Integer.valueOf(key);
    }
    catch (NumberFormatException e)
    {
      return null;
    }
  }

  /**
   * Reports the rows fetched so far, not the query's total; getRowCount fetches everything first.
   */
  public int size()
  {
    return getFetchedRowCount();
  }

  /**
   * Outside range paging the index is a position, and rows are fetched up to it. In range paging
   * an index inside the held page maps to an offset from mPageStart, while an index outside it
   * requeries with that index as the new page start. Forward-only mode returns its single held
   * row.
   */
  public Object get(int index)
  {
    // If a negative index is passed in, return null

    if (index < 0)
      return null;

    boolean fetchNeeded = true;
    ArrayList hold = null;

    int fetchIdx = index;
    if (isRangePaging() && (index != 0 || mPageStart != 0))
    {
      int offset = index - mPageStart;
      int maxRows = (int) mPCollRows.size();
      // The page window is at least one page wide even when fewer rows are held; page start 20,
      // size 10 and 4 rows held accept indexes 20 to 30.
      if (maxRows < mPageSize)
        maxRows = mPageSize;

      // within the range/page already fetched
      boolean inRange = (offset >= 0) && (offset <= maxRows);

      // A drained result set with the index past the last row counts as out of bounds.
      if (inRange && mFetchComplete && (index >= getFetchedRowCount()))
        return null; // indexOutOfBounds

      if (inRange) // within the range, but need to get more rows
      {
        fetchNeeded = maxRows >= (int) mPCollRows.size();
        // Rows are addressed by their offset within the held page from here on.
        fetchIdx = offset;
      }
      else
      {
        // Pending inserts or deletes change page positions, so mode 2 refuses to move the page and
        // mode 3 posts the changes first.
        if (mPageRowCountDirty)
        {
          // flush any cached changes before requerying the page
          if (mAccessMode != 3)
          {
            throw new InvalidOperException
                (csMessageBundleClass == null ?
                 csMessageBundleClass = loadClass("oracle.jbo.CSMessageBundle") :
                 csMessageBundleClass, "25053", null);
          }
          mVO.getDBTransactionImpl().postChanges();
        }

        // The requested index becomes the first row of the new page, and the query runs again for
        // this collection with the row set's current parameters.
        mPageStart = index;

        // the query collection gets reset, so preserve the new row tracker
        hold = mNewRowTracker;
        ViewRowSetImpl rowset = mVO.findRowSetForQueryCollection(this,true);
        mFetchComplete = false;
        mExecuted = false;
        resetCollection(false);
        mVO.executeQueryForCollection(this, rowset.getParametersAsStorageTypes(),rowset.mUserParams.size());
        rowset.setExecuted();
        // the page should be at zero...
        fetchIdx = 0;
      }
    }

    // fetch takes the absolute index, because getFetchedRowCount adds mPageStart in range paging,
    // while elementAt takes the in-page position fetchIdx.
    boolean fetched = !fetchNeeded || fetch(index);
    if (hold != null)
      mNewRowTracker = hold;
    if (!fetched)
      return null;

    // Forward-only mode holds its current row in slot 0 whatever index was asked for.
    return ( (ViewRowStorage)
            (isForwardOnly() ? mPCollRows.elementAt(0) :
            mPCollRows.elementAt(fetchIdx))
            ).getRowImpl();
  }

  /**
   * Looks up the id among fetched rows first, then among pending new rows; returns null when
   * neither holds it.
   */
  public ViewRowStorage getRowStorageFromId(long id)
  {
    ViewRowStorage rowStorage = null;

    if (mVO == null)
    {
      throw new InvalidOperException
          (csMessageBundleClass == null ?
           csMessageBundleClass = loadClass("oracle.jbo.CSMessageBundle") :
           csMessageBundleClass, "25015", new Object[] {getName()} );
    }

    rowStorage = (ViewRowStorage) mPCollRows.elementWithId(id);

    if (rowStorage == null)
    {
      if (mPCollNewRows != null)
        rowStorage = (ViewRowStorage) mPCollNewRows.elementWithId(id);
    }

    return rowStorage;
  }

  /**
   * Runs as a remove followed by an insert, so the old row goes through the op-0 remove path and
   * its notifications.
   */
  public Object set(int index, Object element)
  {
    Object oldElement = remove(index);
    add(index, element);
    return oldElement;
  }

  /**
   * Forward-only placement: slot 0 is filled or overwritten, and the displaced row's cache entry
   * is dropped.
   */
  private void replaceRow(ViewRowImpl row)
  {
    if (mPCollRows.size() == 0)
    {
      mPCollRows.addElement(row.getRowStorage());
    }
    else
    {
      ViewRowStorage rowStorage = (ViewRowStorage) mPCollRows.elementAt(0);
      if (rowStorage != null)
      {
        mViewRowCache.removeReference( rowStorage.getRowImpl());
      }
      mPCollRows.setElementAt(row.getRowStorage(),0);
    }
  }

  public void add(int index, Object element)
  {
    add(index, element, true, true);
  }

  /**
   * Inserts an existing row at index, or appends when index is negative. An index past the fetched
   * rows first fetches up to it, and fails with an index exception unless it equals the resulting
   * size.
   */
  void add(int index, Object element,
           boolean bNotify, // notify the view object of the inserted row or not
           boolean bUpdateRowCount)
  {
    ViewRowImpl row = (ViewRowImpl) element;
    boolean addToEnd = false;
    QueryCollection vrOrigQueryCollection = row.getQueryCollection();
    row.initQueryCollection(this);

    row.setQueryCollection(this);

    byte postState = row.getPostState();

    if (index < 0)
    {
      addToEnd = true;
    }
    else if (index > getFetchedRowCount() && !fetch(index) && index != size())
    {
      throw new ArrayIndexOutOfBoundsException();
    }

    // Rows in post state 0 are added to the entity cache.
    if (row.getPostState() == 0)
      row.entityCacheAdd();

    // remove the row from the new rows of the collection it came from
    if ( (vrOrigQueryCollection != null) &&
        (vrOrigQueryCollection.mPCollNewRows != null) &&
        ( (postState == 0) ||
         (postState == 3)))
    {
      // A row in post state 0 or 3 is taken out of its previous collection's new-row list, because
      // it now lives in this list.
      long pos = vrOrigQueryCollection.mPCollNewRows.indexOf(row.getRowStorage());

      if (pos >= 0)
      {
        ViewRowStorage rs = row.getRowStorage();
        // The storage is kept in use while it is removed, and its persisted flag is then cleared
        // so it can be written again from here.
        rs.addUse();

        try
        {
          vrOrigQueryCollection.mPCollNewRows.removeElementAt(pos);
        }
        finally
        {
          rs.releaseUse();
        }

        rs.setHasBeenPersisted(false);
      }
    }

    // Post state 3 becomes 1 once the row is placed.
    if (postState == 3)
      row.setPostState((byte) 1);

    // Forward-only mode replaces its single row and counts it rather than inserting at the index.
    if (isForwardOnly())
    {
      // Replace the row in the collection
      replaceRow(row);
      mRowsFetched++;
    }
    else
    {
      if (addToEnd)
      {
        mPCollRows.addElement(row.getRowStorage());
      }
      else
      {
        mPCollRows.insertElementAt(row.getRowStorage(), index);
      }
    }

    mViewRowCache.add(row);

    // Inserts count toward the changed-row delta and mark the collection dirty.
    if (bUpdateRowCount)
    {
      changedRowCount(1, true);
    }

    // An append reports its position as the last fetched index.
    if (bNotify)
      mVO.notifyRowInserted(this, row, (index == -1) ? getFetchedRowCount() - 1 : index);
  }

  // op: 0 remove, 1 removeFromCollection, 2 removeAndRetain
  Object doRemove(int index, int op)
  {
    // The index must be fetchable. In range paging the page holding it is loaded first and the
    // index is turned into an offset within that page.
    if ( (index < 0) || !fetch(index))
    {
      throw new ArrayIndexOutOfBoundsException();
    }
    if (isRangePaging())
    {
      fetchRangeAt(index);
      index = index - mPageStart;
    }
    // The row's own remove, removeFromCollection or removeAndRetain method performs the work,
    // picked by op.
    ViewRowImpl result = ( (ViewRowStorage) mPCollRows.elementAt(index)).
        getRowImpl();
    if (op == 0)
      result.remove();
    else if (op == 1)
      result.removeFromCollection();
    else
      result.removeAndRetain();
    return result;
  }

  public Object remove(int index)
  {
    return doRemove(index, 0);
  }

  public Object removeFromCollection(int index)
  {
    return doRemove(index, 1);
  }

  public Object removeAndRetain(int index)
  {
    return doRemove(index, 2);
  }

  /**
   * Forward-only mode reports rows seen. Range paging adds the page start to the held count, so
   * page start 40 with 12 rows held reports 52. Otherwise it reports the held count.
   */
  int getFetchedRowCount()
  {
    switch (mAccessMode)
    {
    case 1: // forward only
      return mRowsFetched;

    case 2: // range paging
    case 3:
    {
      int size = mPageStart + (int) mPCollRows.size();
      return size;
    }
    }
    return (int) mPCollRows.size();
  }

  int getCollectionSize()
  {
    return (int) mPCollRows.size();
  }

  // Low-level primitive. Use with care!
  boolean hasMoreRow()
  {
    // Pulls one more row and appends it without forward-only replacement, so forward-only
    // collections are rejected.
    if (isForwardOnly())
      throw new InvalidOperException
          (csMessageBundleClass == null ?
           csMessageBundleClass = loadClass("oracle.jbo.CSMessageBundle") :
           csMessageBundleClass, "25011", new Object[] {getName()} );

    ViewRowImpl row = populateRow();
    boolean bRet = row != null;
    if (row != null)
    {
      mPCollRows.addElement(row.getRowStorage());
      mViewRowCache.add(row);
    }
    return bRet;
  }

  /**
   * Fetches everything before counting, so the result is the full number of qualifying rows.
   */
  int getRowCount()
  {
    if (!mFetchComplete)
      fetch(-1);
    return size();
  }

  boolean isFetchComplete()
  {
    return mFetchComplete;
  }

  protected int[] getIndexes(EntityImpl vr)
  {
    return mViewRowCache.getViewRowIndexes(vr);
  }

  /**
   * Reuses the row set bound to this collection, or builds an owned one that is not registered
   * with the view object.
   */
  ViewRowSetImpl getRowSetImpl()
  {
    ViewRowSetImpl result = mVO.findRowSetForQueryCollection(this,false); // don't create
    if (result == null)
      result = createViewRowSet();

    return result;
  }

  int getUnpostedRowCount()
  {
    return (mUnpostedRows == null) ? 0 : mUnpostedRows.size();
  }

  /**
   * Searches new entities of the first entity definition whose foreign keys match the filter.
   * Entities not yet in any view row become new rows, kept when the view object accepts them.
   * Entities that already back rows have those rows recorded in the new-row tracker instead.
   */
  void findUnpostedRows(boolean reload)
  {
    int idx = 0;

    if ((mUnpostedRows == null))
    {
      ArrayList olist = new ArrayList();
      // The list is installed before searching, so an early return below leaves it empty and later
      // calls do not search again.
      mUnpostedRows = olist;
      RowFilter rfilter = getRowFilter();

      DBTransactionImpl td = (DBTransactionImpl) mVO.getDBTransaction();

      ViewDefImpl vdef = mVO.mViewDef;

      if (vdef.getEntityDefCount() > 0)
      {
        EntityCache entityCache = td.findEntityCache(
            vdef.getEntityDef(0));

        EntityImpl ventity;
        int[] fkeymap = mVO.getFKeyMap();
        int[] foreignKeyFieldIndices = null;
        if (fkeymap != null)
        {
          foreignKeyFieldIndices = new int[fkeymap.length];
          int fidx;

          for (int i = 0; i < fkeymap.length; i++)
          {
            fidx = fkeymap[i];
            // An unmapped foreign key, or one without a column, ends the search with no unposted
            // rows.
            if (fidx < 0)
              return;
            foreignKeyFieldIndices[i] = getMapInfo()[fidx].getIndex();
            if (foreignKeyFieldIndices[i] < 0)
              return;
          }
        }

        // The entity cache matches new entities against the foreign-key column positions and the
        // filter.
        ArrayList oresult = entityCache.findUnpostedRows(foreignKeyFieldIndices,
                                                         rfilter);

        Row[] rows;
        int trackPos = 0;

        ViewRowSetImpl rset = getRowSetImpl();
        int cnt = oresult.size();
        for (int i = 0; i < cnt; i++)
        {
          ventity = (EntityImpl) oresult.get(i);
          // Existing view rows for the entity come from this collection's view row cache.
          rows = getRows(ventity);
          if (rows == null || rows.length == 0)
          {
            // not yet part of the collection, so create a view row for it
            ViewRowImpl row = (ViewRowImpl)rset.createRowWithEntities(null,new EntityImpl[]{ventity}, getRowInitValues());
            if (mVO.rowQualifies(row))
            {
              olist.add(row);
            }
          }
          else
          {
            for (idx = 0; idx < rows.length; idx++)
            { // one entity spread across multiple rows...
              // One entity can back several view rows, and each gets the next tracker position.
              mVO.addNewRowTracker(this, (ViewRowImpl) rows[idx],
                                   trackPos++, true);
            }
          }
        }
      }
    }
  }

  /**
   * Forward-only mode keeps only the latest row and counts it, while other modes append; either
   * way the row is indexed in the view row cache.
   */
  void addRowToColl(ViewRowImpl viewRow)
  {
    if (isForwardOnly())
    {
      // Replace the row in the collection
      replaceRow(viewRow);
      mRowsFetched++;
    }
    else
    {
      mPCollRows.addElement(viewRow.getRowStorage());
    }
    mViewRowCache.add(viewRow);
  }

  /**
   * Fetches until index is held, or with a negative index until fetching completes. Returns true
   * when the index is reached and false when rows run out first; a negative index returns true
   * once exhausted. Example: holding 5 rows, fetch(7) pulls rows until 8 are held.
   */
  boolean fetch(int index)
  {
    synchronized (getSyncLock())
    {
      ViewRowImpl row;
      // Each row pulled changes getFetchedRowCount, so the condition is rechecked after every add.
      while ( (index >= getFetchedRowCount()) || ( (index < 0) && !mFetchComplete))
      {
        if ( (row = populateRow()) == null)
        {
          return (index < 0); // a negative index fetches all rows, which is now done
        }

        addRowToColl(row);
      }

      return true;
    }
  }

  /**
   * Returns the next row to add, or null. Unposted new rows come first; each is counted as a
   * change and taken off the new-row list without a qualification check. Result-set rows are read
   * until one qualifies: rows that build as null while fetching continues are skipped, and after a
   * restore rows already cached are skipped too.
   */
  private ViewRowImpl populateRow()
  {
    ViewRowImpl row = null;
    ViewObjectImpl vo = mVO;
    ViewDefImpl vdef = vo.getViewDef();

    if ( (mUnpostedRows != null) && (mUnpostedRows.size() > 0))
    {
      row = (ViewRowImpl) mUnpostedRows.get(0);
      mUnpostedRows.remove(0);
      mChangedRowCount++;

      // prep storage for refresh if it was new
      long pos = mPCollNewRows.indexOf(row.getRowStorage());
      // An unposted row that was pending as new leaves the new-row list and has its persisted flag
      // cleared, as in add.
      if (pos >= 0)
      {
        ViewRowStorage rs = row.getRowStorage();
        rs.addUse();

        try
        {
          mPCollNewRows.removeElementAt(pos);
        }
        finally
        {
          rs.releaseUse();
        }

        rs.setHasBeenPersisted(false);

      }

      return row;
    }

    while ( (mExecuted && !mFetchComplete) && mVO.getMaxFetchSize() != 0)
    {
      // Without fetch-ahead the cursor is advanced here; with it, hasNext already ran after the
      // previous row, so the current row is read directly.
      if (!vdef.isFetchAhead() &&
          !hasNext())
      {
        row = null;
        break;
      }

      // A scan collection that is not the scan base takes the next row of the view object's
      // default row set instead of reading a result set.
      if ( (mVO.isForScan()) && (!mIsScanBase))
      {
        row = (ViewRowImpl) mVO.getDefaultRowSet().next();
      }
      else
      {
        row = vo.createInstanceFromResultSet(this, getResultSet());

        if (vdef.isFetchAhead())
          hasNext();

        // A null row while fetching continues is skipped and taken back out of the changed-row
        // delta.
        if ( (row == null) && !mFetchComplete)
        {
          mChangedRowCount--;
          continue;
        }
        // skip rows already in the collection after a result set restore
        else if ( (row != null) && mSkipDuplicateRows)
        {
          ArrayList rows = findByKey(row.getKey(), 1);

          if (rows.size() > 0)
            continue;
        }
      }

      if (row == null || rowQualifies(row))
        break;
      else
        row = null;   // reset for check outside
    }
    return row;
  }

  /**
   * Decides whether a result-set row belongs here; every rejection except the early-count one also
   * lowers the changed-row delta. A row whose foreign-key attributes changed so that the filter no
   * longer matches is handed to the view object to move.
   */
  private boolean rowQualifies(ViewRowImpl row)
  {
    ViewObjectImpl vo = mVO;
    ViewDefImpl vdef = vo.getViewDef();

    if (!vo.rowQualifies(row))
    {
      changedRowCount( -1, false);
      return false;
    }

    if ( (vo.getDBTransactionImpl()).isDirty() &&
        (vdef.isManageRowsByKey()))
      updateReferencedEntities(row, false);
    if (vo.getFKeyMap() != null)
    {
      if (isForeignKeyChanged(row))
      {
        Object[] rawParamValues = null;
        // No raw values are passed, so the filter values are rebuilt from the row's current
        // attributes.
        Object[] newParamValues = getFilterParamValues(row, rawParamValues, null);
        if (!mRowFilter.paramQualifies(newParamValues))
        {
          vo.moveRow(row, newParamValues);
          changedRowCount( -1, false);
          return false;
        }
      }

    }
    // While early-counted rows remain, a row already cached by key is rejected and uses up one of
    // them.
    if (mEarlyRowCount > 0)
    {
      // if purely for early row count purposes, don't cache the row
      ArrayList rows = findByKey(row.getKey(), 1);
      if (rows.size() > 0)
      {
        mEarlyRowCount--;
        return false;
      }
    }

    // A scan view object sends rows whose anchor values match a different filter into that
    // filter's collection, creating and caching the collection if needed. The values are compared,
    // since a forward-only collection's filter is a key of its own; a row the scan base hands out
    // again is not added twice.
    if ( (mVO.isForScan()) && (!mIsScanBase))
    {
      AttributeDef[] scanVOAnchorAttributes = mVO.
          getScanRowFilterAttributeDefs();
      int count;
      if ( (scanVOAnchorAttributes != null) &&
          ( (count = scanVOAnchorAttributes.length) > 0))
      {
        Object[] paramValues = new Object[count];
        for (int i = 0; i < count; i++)
        {
          paramValues[i] =
              row.getAttribute(scanVOAnchorAttributes[i].getIndex());
        }

        // The filter built from the row's anchor values identifies the collection cached for them.
        RowFilter rowFilter = vo.buildRowFilter(paramValues);
        if (!mRowFilter.paramQualifies(paramValues))
        {
          QueryCollection queryCollection =
              vo.getCachedQueryCollection(rowFilter);
          if (queryCollection == null)
          {
            queryCollection = new QueryCollection(vo);
            // make sure we have per collection structure created
            // before we fall into next().
            queryCollection.createColumnList();
            queryCollection.
                setAssociationConsistent(vo.isAssociationConsistent());
            queryCollection.
                setRowFilter(rowFilter, mNumUserParams); // pass current mNumUserParams
            vo.updateQueryCollectionCache(queryCollection, rowFilter,
                                          false);
            queryCollection.setExecuted(true);
            queryCollection.prepForQuery(false);
          }
          // Only the first of the key lookups needs to succeed for the row to count as present, so
          // a row is added at most once.
          if (queryCollection.findByKey(row.getKey(), 1).size() == 0)
            queryCollection.addRowToColl(row);
          return false;
        }
      }
    }
    return true;

  }

  /**
   * Acts only when some entity of the row is in post state 2 (or 0 when includeNewEntities is set)
   * and its entity reference takes part in inserts. Reference attributes whose source entity
   * attribute changed are then collected, and the view object refreshes those references on this
   * row.
   */
  void updateReferencedEntities(ViewRowImpl row, boolean includeNewEntities)
  {
    boolean bUse = false;
    EntityImpl ventity;
    byte state;

    EntityImpl[] ventities = row.getEntities();
    ViewDefImpl vdef = mVO.getViewDef();

    for (int i = 0; i < ventities.length; i++)
    {
      if (ventities[i] != null)
      {
        state = ventities[i].getPostState();

        if ( (state == 2) ||
            (includeNewEntities && (state == 0) ))
        {
          EntityReference assoc = vdef.getEntityReference(i);
          if (assoc != null)
          {
            if (assoc.isInsertParticipant())
            {
              bUse = true;
              break;
            }

          }
        }
      }
    }
    if (!bUse)
    {
      return;
    }

    ViewAttributeDefImpl[] vattributes = vdef.getEntityReferenceAttributes();
    EntityReference assoc;

    ViewAttributeDefImpl[] changedAttributes = null;
    int numAttrs = 0;

    if (vattributes != null)
    {
      for (int i = 0; i < vattributes.length; i++)
      {
        assoc = vattributes[i].getEntityReference();
        if (assoc != null)
        {
          ventity = (EntityImpl) row.getEntity(assoc);
          if (ventity != null && (ventity.isAttributeChanged(vattributes[i].getAttributeDefImpl().getIndex())))
          {
            if (changedAttributes == null)
            {
              // Sized to the attribute count as an upper bound; only the first numAttrs entries
              // are filled.
              changedAttributes = new ViewAttributeDefImpl[mVO.getAttributeCount()];
            }
            changedAttributes[numAttrs++] = vattributes[i];
          }
        }

      }
      if (numAttrs > 0)
      {
        mVO.updateReferenceEntities(this, null, numAttrs,null,
                                      changedAttributes, new Row[]{row}, true);
      }
    }
  }



  /**
   * Runs once: a column count of 0 or more means the map already exists. createMap also starts a
   * fresh view row cache.
   */
  void createColumnList()
  {
    if (mColumnCount >= 0)
    {
      return;
    }
    mColumnCount = mVO.getViewDef().getAttributeCount();

    if (Diagnostic.isOn())
    {
      Diagnostic.println("Column count: " + mColumnCount);
    }
    createMap();
  }

  boolean isExecuted()
  {
    return mExecuted;
  }

  /**
   * Before fetching is complete, the estimate is the cached hit count plus the changed-row delta
   * plus pending unposted rows; for example, 100 hits, 2 net inserts and 3 unposted rows give 105.
   * After completion it is the exact row count.
   */
  long getEstimatedRowCount(ViewRowSetImpl viewRowSet, Row[] rowsToSkip)
  {
    synchronized (getSyncLock())
    {
      if (!isExecuted() || !isFetchComplete())
      {
        int unpostedRows = 0;
        if (mEstimatedRowCount == -1)
        {
          if (rowsToSkip == null)
            mEstimatedRowCount = mVO.getQueryHitCount(viewRowSet);
          else
            mEstimatedRowCount = mVO.getQueryHitCount(viewRowSet, rowsToSkip);
        }

        if (isAssociationConsistent())
        {
          if (mUnpostedRows == null)
            findUnpostedRows(false);
          unpostedRows = mUnpostedRows.size();
        }

        return mEstimatedRowCount + mChangedRowCount + unpostedRows;
      }
      return getRowCount();
    }
  }

  EntityImpl getEntityCacheAdd()
  {
    return mEntityCacheAdd;
  }

  void setEntityCacheAdd(EntityImpl ventity)
  {
    mEntityCacheAdd = ventity;
  }

  /**
   * The persistent collections are cleared only while their manager is still open.
   */
  private void emptyCollection()
  {
    if (mPCollRows != null && (mPCollRows.getManager().isOpen()))
    {
      mPCollRows.removeAllElements();
      if (mPCollNewRows != null)
      {
        mPCollNewRows.removeAllElements();
      }
    }
    mNewRowTracker = null;
    mEarlyRowCount = 0;
  }

  /**
   * Invalidates counts and dirtiness; only an unexecuted collection is queued to be emptied at its
   * next prepForQuery.
   */
  void markForReset()
  {
    if (!isExecuted())
    {
      mResetCollection = true;
    }
    mEstimatedRowCount = -1;
    mChangedRowCount   = 0;
    mIsDirty = false;
    mPageRowCountDirty = false;
  }

  /**
   * Empties the rows and starts a fresh view row cache. With resetPaging the page start returns to
   * 0, and iterators are reset only when rows had been held.
   */
  void resetCollection(boolean resetPaging)
  {
    int rowsPrevFetched = (int) mPCollRows.size();

    emptyCollection();

    mViewRowCache = new ViewRowCache(this);


    if (resetPaging)
    {
      mPageStart = 0;

      if (rowsPrevFetched > 0)
      {
        mVO.resetIterators(this);
      }
    }

    mResetCollection = false;
  }

  /**
   * Uses the view definition's shared map when it has one, otherwise identity entries with no
   * column; a fresh view row cache is created as well.
   */
  private void createMap()
  {
    int count;
    mMap = mVO.getViewDef().getMapInfo();
    if (mMap == null)
    {
      count = getAttributeCount();
      mMap = new MapInfo[count];
      for (int i = 0; i < count; i++)
      {
        mMap[i] = new MapInfo(i, -1);
      }
    }

    mViewRowCache = new ViewRowCache(this);
  }

  // Dump function for tabular data
  void dumpViewRowCache(Writer writer)
  {
    mViewRowCache.dump(writer);
  }

  // Various list interface implementations...
  public int indexOf(Object row)
  {
    if (row == null)
      return -1;

    // Returns the storage's position in the held rows, -1 when it is not held.
    return (int) mPCollRows.indexOf(( (ViewRowImpl) row).getRowStorage());
  }

  /**
   * Runs after an entity is removed. For each view row referencing it, a held row is removed from
   * the list when the cache reports it removed; otherwise only the reference to the entity is
   * dropped and an update notification is sent.
   */
  protected void afterRemove(EntityImpl entity)
  {
    Row[] rows = getRows(entity);
    if (rows == null)
    {
      return;
    }

    for (int i = 0; i < rows.length; i++)
    {
      ViewRowImpl ventity = (ViewRowImpl) rows[i];

      int index = indexOf(ventity);
      if (index != -1)
      {
        if (Diagnostic.isOn())
        {
          Diagnostic.println("QueryCollection: afterRemove(" + index + ")");
        }

        if (mViewRowCache.remove(ventity, entity))
        {
          removeRow(ventity, index, false, 0);
        }
        else
        {
          removeReference(ventity, entity);
        }
      }
      else
      {
        removeReference(ventity, entity);
      }
    }
  }

  // mode: 0 remove, 1 removeFromCollection, 2 removeAndRetain
  void removeRow(ViewRowImpl row, int index, boolean bRemoveFromViewRowCache,
                 int mode)
  {
    // Removes the storage at index, updates the counts and notifies the view object, with a real
    // delete only for mode 0. The row is then detached, or in mode 2 kept as a new row of this
    // collection.
    if (bRemoveFromViewRowCache)
    {
      mViewRowCache.removeReference(row);
    }

    mPCollRows.removeElementAt(index);
    row.getRowStorage().setHasBeenPersisted(false);

    if (isForwardOnly())
    {
      --mRowsFetched;
    }
    changedRowCount( -1, true);
    mVO.notifyRowDeleted(this, row, index,
                          mode == 0);

    if (row != null && (row.getQueryCollection() == this))
    {
      if (mode != 2)
        row.setQueryCollection(null);
      else
        addNewRow(row);
    }
  }

  // Only the cached rows of the row's first entity are searched.
  int removeNewViewRow(ViewRowImpl row)
  {
    // A cached row matches when it holds the same entity instances, in the same order, for every
    // entity of the given row. The first match found in the held list is removed, and its former
    // index is returned; -1 means none.
    EntityImpl[] entities = row.getEntities();

    if (entities != null && entities.length > 0)
    {
      ArrayList list = mViewRowCache.getRows(entities[0]);
      if (list != null)
      {
        int listSize = list.size();
        int entitiesCount = entities.length;
        int entityIdx = 0;
        for (int i = 0; i < listSize; i++)
        {
          ViewRowImpl curRow = (ViewRowImpl) list.get(i);
          EntityImpl[] curEntities = curRow.getEntities();
          int entCount = 0;
          for (entityIdx = 0; entityIdx < entitiesCount; entityIdx++)
          {
            if (curEntities[entityIdx] == entities[entityIdx])
              entCount++;
            else
              break;
          }
          if (entCount == entitiesCount)
          {
            // Find the rowstorage's index

            int idx = -1;
            if (mPCollRows != null)
            {
              idx = (int) mPCollRows.indexOf(curRow.getRowStorage());
            }
            if (idx > -1)
            {
              // remove the row from the cache
              removeRow(curRow, idx, true, 0);
              return idx;
            }
          }
        }
      }
    }
    return -1;
  }

  protected Row[] getRows(EntityImpl entity)
  {
    return doGetRows(entity);
  }

  protected Row[] getRows(Key pkey)
  {
    return doGetRows(pkey);
  }

  /**
   * Copies the cached list for an entity or key into an array; returns null when nothing is cached
   * or the cache is gone.
   */
  Row[] doGetRows(Object pk)
  {
    ArrayList list = null;

    if ( (mViewRowCache != null) && ( (list = mViewRowCache.getRows(pk)) != null))
    {
      return (Row[]) list.toArray(new Row[list.size()]);
    }
    return null;
  }

  protected void removeReference(ViewRowImpl row, EntityImpl entity)
  {
    row.removeReference(entity);
    mViewRowCache.removeReference(row, entity);
    mVO.notifyRowUpdated(this, row, entity, false);
  }

  /**
   * The row's current entity at refIndex becomes the replacement in the cache before the row
   * itself swaps references.
   */
  protected void updateReference(ViewRowImpl row, EntityImpl entityToRemove,
                                 int refIndex)
  {
    EntityImpl newEntity = row.getEntity(refIndex);

    mViewRowCache.updateReference(row, entityToRemove, newEntity);
    row.updateReference(entityToRemove, refIndex);
  }

  boolean isDirty()
  {
    return mIsDirty;
  }

  boolean isPinned()
  {
    return mIsPinned;
  }

  void setPinned(boolean isPinned)
  {
    mIsPinned = isPinned;
  }

  boolean isSkipQuery()
  {
    return mIsSkipQuery;
  }

  void setSkipQuery(boolean isSkipQuery)
  {
    mIsSkipQuery = isSkipQuery;
  }


  void setScanBase(boolean isBase)
  {
    mIsScanBase = isBase;

  }

  /**
   * Forward-only collections wrap the filter values in a forward-only key filter. A negative
   * numParams keeps the current user parameter count.
   */
  void setRowFilter(RowFilter rowFilter, int numParams)
  {
    if (isForwardOnly())
    {
      rowFilter = new RowFilterKeyForwardOnly(mVO,
                                              rowFilter.getParamValues());
    }
    mRowFilter = rowFilter;
    if (numParams >= 0)
    {
      mNumUserParams = numParams;
    }
  }

  public RowFilter getRowFilter()
  {
    return mRowFilter;
  }

  public int getNumUserParams()
  {
    return mNumUserParams;
  }

  private boolean hasNext()
  {
    return mVO.hasNextForCollection(this);
  }

  void setFetchComplete(boolean fetchComplete)
  {
    mFetchComplete = fetchComplete;
  }

  /**
   * An open result set counts as not exceeded; after draining, the flag reports whether the max
   * fetch size was reached.
   */
  final boolean isMaxFetchSizeExceeded()
  {
    if (getResultSet() != null)
      return false; // assume we have more since the resultset is open

    return mMaxRowExceeded;
  }

  /**
   * Advances the result set. At the end it marks fetching complete, records whether the max fetch
   * size was reached, closes the result set and frees the statement. Errors release both and throw
   * a row-not-found error with the cause attached.
   */
  boolean hasNextInResultSet()
  {
    try
    {
      if ( (getResultSet() != null) && mResultSet.next())
      {
        return true;
      }
      else
      {
        // Avoid needless repeated fetching
        mFetchComplete = true;

        int max;

        // close them as soon as we are done
        if (mResultSet != null)
        {
          try
          {
            max = mVO.getMaxFetchSize();
            if (max > 0)
            {
              // With fetch-ahead the row just read is not yet counted, so the limit is reached one
              // row earlier: a max of 50 triggers at 49 fetched.
              if (mVO.getViewDef().isFetchAhead())
              {
                if (getFetchedRowCount() >= max - 1)
                  mMaxRowExceeded = true;
              }
              else
              {
                if (getFetchedRowCount() >= max)
                  mMaxRowExceeded = true;
              }

            }

          }
          catch (Exception e)
          {
          }
          mResultSet.close();
          mResultSet = null;
        }

        if (mStatement != null)
        {
          mVO.freeStatement(mStatement, mBoundNullParams, false);
          mStatement = null;
        }

        return false;
      }
    }
    catch (Exception e)
    {
      if (mResultSet != null)
      {
        try
        {
          mResultSet.close();
        }
        catch (SQLException ne)
        {
        }
        mResultSet = null;
      }
      if (mStatement != null)
      {
        mVO.freeStatement(mStatement, mBoundNullParams, true);
        mStatement = null;
        mFetchComplete = true;
      }
      RowNotFoundException ex = new RowNotFoundException
                                (csMessageBundleClass == null ?
                                 csMessageBundleClass = loadClass("oracle.jbo.CSMessageBundle") :
                                 csMessageBundleClass, "25060", new Object[] {getName()} );
      ex.addToDetails(e);
      if (Diagnostic.isOn())
        Diagnostic.printStackTrace(ex);
      throw ex;
    }
  }

  String getName()
  {
    return mName;
  }

  // implementation of PCollListener method
  public String getName(Object oCtx)
  {
    return getName();
  }


  /**
   * Accumulates the number of already-cached rows that rowQualifies must reject.
   */
  void earlyRowCount(int value)
  {
    mEarlyRowCount += value;
  }

  /**
   * bLock marks a real insert or delete, which dirties the collection and, in range paging, the
   * page count; rejected rows pass false and only adjust the delta.
   */
  void changedRowCount(int value, boolean bLock)
  {
    if (bLock)
    {
      mIsDirty = true;
      if (isRangePaging())
      {
        mPageRowCountDirty = true;
      }
    }
    mChangedRowCount += value;
  }

  /**
   * Forward-only collections keep their dirty flag unchanged.
   */
  void setDirty(boolean isDirty)
  {
    if (!isForwardOnly())
      mIsDirty = isDirty;
  }

  boolean isPageRowCountDirty()
  {
    return mPageRowCountDirty;
  }

  /**
   * Returns a copy of the filter values with each mapped foreign-key position replaced, from the
   * row or from rawValues converted to Java types. With keyIdx, rawValues are indexed by key
   * position and attributes missing from keyIdx come from the row; without it, rawValues are
   * indexed by attribute. Converted values are written back into rawValues, and the result is null
   * without a foreign-key map.
   */
  public Object[] getFilterParamValues(ViewRowImpl row, Object[] rawValues, int[] keyIdx)
  {
    int[] fKeyMap = mVO.getFKeyMap();
    if (fKeyMap == null)
      return null;
    Object[] filterValues = mRowFilter.getParamValues();
    Object[] result = new Object[filterValues.length];
    System.arraycopy(filterValues, 0, result, 0, filterValues.length);
    int fidx;
    for (int i = 0; i < fKeyMap.length; i++)
    {
      fidx = fKeyMap[i];
      if (fidx == -1) // skip unmapped entries
        continue;

      if (rawValues != null)
      {
        ViewAttributeDefImpl[] vattrs =  mVO.getViewAttributeDefImpls();
        if (keyIdx != null)
        {
          int j;
          for (j = 0; j < keyIdx.length; j++)
          {
            if (keyIdx[j] == fidx)
            {
              rawValues[j] = vattrs[fidx].convertToJava(rawValues[j]);
              result[i] = rawValues[j];
              break;
            }
          }
          if (j >= keyIdx.length)
            result[i] = row.getAttributeInternal(fidx);
        }
        else
        {
          rawValues[fidx] = vattrs[fidx].convertToJava(rawValues[fidx]);
          result[i] = rawValues[fidx];
        }
      }
      else
      {
        result[i] = row.getAttributeInternal(fidx);
      }
    }

    return result;
  }

  /**
   * True as soon as any mapped foreign-key attribute has changed on its source entity.
   */
  boolean isForeignKeyChanged(ViewRowImpl row)
  {
    ViewAttributeDefImpl[] attributes =  mVO.getViewAttributeDefImpls();
    int[] fKeyMap = mVO.getFKeyMap();

    for (int i = 0; i < fKeyMap.length; i++)
    {
      if (fKeyMap[i] != -1)
      {
        ViewAttributeDefImpl viewAttr = attributes[fKeyMap[i]];
        EntityReference assoc = viewAttr.getEntityReference();
        if (assoc != null)
        {
          EntityImpl ventity = (EntityImpl)row.getEntity(assoc);
          int attrIdx = viewAttr.getAttributeDefImpl().getIndex();
          if (ventity.isAttributeChanged(attrIdx))
          {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Finds up to returnCount rows with the given key, or all of them for -1. The result is empty
   * when returnCount is 0 or rows are not managed by key. Views without entities look the key up
   * in the cache directly.
   */
  ArrayList findByKey(Key primarykey, int returnCount)
  {
    int count;
    ArrayList list = new ArrayList(returnCount > -1 ? returnCount : 2);

    if (returnCount == 0 || !mVO.isManageRowsByKey() )
    {
      return list;
    }

    // Optimization for forward_only mode.  We know that QC contains
    // a single row, so only check that row.
    if (isForwardOnly())
    {
      // Only the single held row can match, so a lookup for more rows returns the empty list.
      if (returnCount == 1)
      {
          Row row = (Row) get(0);
          if (row != null)
          {
            Key key1 = row.getKey();
            if (key1.equals(primarykey))
            {
              list.add(row);
            }
          }
      }
      return list;
    }

    EntityReference[] assocs = mVO.getViewDef().
                             getEntityReferences();
    EntityImpl ventity2;

    Row[] rows;

    // The first entity reference whose key part finds a live entity drives the search; its cached
    // rows are then checked and the result returned.
    if (assocs != null && (count = assocs.length) > 0)
    {
      for (int i = 0; i < count; i++)
      {
        Key pk = ViewRowImpl.getEntityKeyFromViewRowKey(primarykey, i, mVO);

        EntityImpl entityRow = null;

        try
        {
          entityRow = (pk == null) ? null :
                      assocs[i].getEntityDef().findByPrimaryKey(
              mVO.getDBTransactionImpl(), pk);
        }
        catch (DeadEntityAccessException e)
        {
          if (Diagnostic.isOn())
          {
            Diagnostic.println("findByKey: WARNING - ignoring PK-modified and removed row.");
          }
          // treat as null, discard exception
          entityRow = null;
        }


        // An entity whose key was changed is accepted only if its current key still equals the
        // looked-up part.
        if ( (entityRow != null) &&
            (!entityRow.isPKChanged() ||
             pk.equals(entityRow.getPrimaryKey())))
        {
          rows = getRows(entityRow);

          if (rows == null || rows.length <= 0)
          {
            return list;
          }
            boolean found;
            for (int rowIdx = 0; rowIdx < rows.length; rowIdx++)
            {
              found = true;
              ViewRowImpl viewRow = (ViewRowImpl) rows[rowIdx];
              // A row matches when it holds that entity at the same position and its later
              // entities match the remaining key parts; a missing entity matches only a part whose
              // values are all NullValue.
              if ( (ventity2 = viewRow.getEntity(i)) ==
                  entityRow)
              {
                for (int j = i + 1; j < count; j++)
                {
                  // the remaining entities of the row must match the rest of the key

                  pk = ViewRowImpl.getEntityKeyFromViewRowKey(primarykey,
                      j, mVO);
                  ventity2 = viewRow.getEntity(j);
                  Key rowkey = ventity2 == null ? null :
                               ventity2.getKey();

                  if ( (pk != null) && (rowkey == null))
                  {
                    Object[] newVals = pk.getKeyValues();
                    boolean allNull = true;
                    for (int nullcnt = 0; nullcnt < newVals.length; nullcnt++)
                    {
                      if (!(newVals[nullcnt] instanceof NullValue))
                      { // a missing entity only matches an all-null key
                        allNull = false;
                        break;
                      }
                    }

                    if (!allNull)
                    {
                      found = false;
                      break;
                    }
                  }
                  else if ( (pk != null) && (!pk.equals(rowkey)))
                  {
                    found = false;
                    break;
                  }

                }
                if (found)
                {
                  list.add(viewRow);
                }
                // Stops once returnCount matches are found; -1 collects all of them.
                if ( (returnCount != -1) && (list.size() == returnCount))
                {
                  return list;
                }
              }
            }
            return list;
          }
        }
      }
      else
      { // ViewObjects with no entities
        rows = getRows(primarykey);
        if (rows != null)
        {
          int size = rows.length;
          for (int i = 0; i < size; i++)
            list.add(rows[i]);
          return list;
        }
      }
      return list;
    }

    public void printActiveObjsTab ( PrintWriter pw)
    {
      mPCollRows.printActiveObjsTab(pw);
    }

    public void printRUChain ( PrintWriter pw)
    {
      mPCollRows.printRUChain(pw);
    }

    public void printColl ( PrintWriter pw, int loglevel)
    {
      mPCollRows.printColl(pw, loglevel);
    }

    /**
     * Closing clears mVO and mRowFilter, so both are captured first to remove this collection from
     * the view object's cache.
     */
    protected void finalize()
    {
      ViewObjectImpl vo = mVO;
      RowFilter rowFilter = mRowFilter;

      closeCollection();

      if (vo != null)
        vo.removeQueryCollectionFromCache(this, rowFilter);
    }

    /**
     * Hashes by name while equals compares identity, so distinct collections sharing a name share
     * a bucket.
     */
    public int hashCode()
    {
      return mName.hashCode();
    }

    void viewRowPassivated(ViewRowStorage storage, EntityImpl entity,Key key)
    {
      mViewRowCache.viewRowPassivated(storage, entity,key);
    }

    void viewRowActivated(ViewRowStorage storage, PCollection pColl,EntityImpl entity,Key key)
    {
      if (pColl == mPCollRows)
        mViewRowCache.viewRowActivated(storage, entity,key);
    }

    public boolean equals(Object obj)
    {
      return obj == this;
    }


    /**
     * In range paging, reads a page of rows starting at index through get.
     */
    void fetchRangeAt(int index)
    {
      if (isRangePaging())
      {
        int stop = 0;
        // Example: page start 0, size 10 and index 5 move the page start to 15.
        if ( (mPageStart < index) &&
            ( (stop = mPageStart + mPageSize) >= index))
          mPageStart = index + mPageSize;

        for (int i = 0; i < mPageSize; i++)
        {
          get(index + i);
        }

      }
    }

    /**
     * Drops the JDBC resources but records the cursor's row number, so getResultSet can reopen and
     * resynchronise later; a failure to read the row number is rethrown wrapped.
     */
    void disconnect()
    {
      if (mResultSet != null)
      {
        try
        {
          mResultSetStateHolder = new ResultSetStateHolder(mResultSet.getRow());
        }
        catch (SQLException ns)
        {
          throw new JboException(ns);
        }

        try
        {
          mResultSet.close();
        }
        catch (SQLException ne)
        {
        }
        mResultSet = null;
      }
      if (mStatement != null)
      {
        if (mVO != null)
          mVO.freeStatement(mStatement, mBoundNullParams, false);
        mStatement = null;
      }
    }

    /**
     * Carries only the row number, counted from 1, that the cursor was on at disconnect.
     */
    class ResultSetStateHolder
    {
      final int mRow;

      ResultSetStateHolder(int row)
      {
        mRow = row;
      }
    }

  }
