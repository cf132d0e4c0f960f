/*
 * Connects one server-side view row set iterator to a remote client: the constructor registers
 * this object as row-set and management listener on the iterator, and each row, range, navigation
 * and lifecycle event then becomes a service-message entry queued through the PiggybackManager.
 * Client requests come in through processChanges, which applies row inserts, updates and removals,
 * and syncIterator, which applies navigation and range moves. While a request is applied, fields
 * such as the batch-mode flag, the surrogate filtered row set, the changed row with its old handle
 * and the operation code are set. The listener callbacks that fire during that request read these
 * fields, and cleanAfterBatchModeOper clears them in finally blocks. A nesting counter silences
 * the callbacks, and each event message is stamped with the next value of a per-instance sequence
 * number.
 */
package oracle.jbo.server.remote;

import com.sun.java.util.collections.HashMap;

import java.io.Serializable;

import oracle.jbo.DeadViewRowAccessException;
import oracle.jbo.DeleteEvent;
import oracle.jbo.InsertEvent;
import oracle.jbo.JboException;
import oracle.jbo.Key;
import oracle.jbo.NavigationEvent;
import oracle.jbo.RangeRefreshEvent;
import oracle.jbo.Row;
import oracle.jbo.RowNotFoundException;
import oracle.jbo.RowSetIterator;
import oracle.jbo.RowSetListener;
import oracle.jbo.RowSetManagementEvent;
import oracle.jbo.RowSetManagementListener;
import oracle.jbo.ScrollEvent;
import oracle.jbo.UpdateEvent;
import oracle.jbo.ViewObject;
import oracle.jbo.common.AccTravDef;
import oracle.jbo.common.DataCollector;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.Marshallable;
import oracle.jbo.common.MasterRowHandles;
import oracle.jbo.common.ObjectMarshaller;
import oracle.jbo.common.SvcMsgDataRow;
import oracle.jbo.common.SvcMsgIteratorState;
import oracle.jbo.common.SvcMsgResponseEvent;
import oracle.jbo.common.SvcMsgResponseException;
import oracle.jbo.common.SvcMsgResponseNavig;
import oracle.jbo.common.SvcMsgResponseRowEvent;
import oracle.jbo.common.SvcMsgResponseValues;
import oracle.jbo.domain.LobInterface;
import oracle.jbo.server.DBTransaction;
import oracle.jbo.server.QueryCollection;
import oracle.jbo.server.RowFilter;
import oracle.jbo.server.ViewDefImpl;
import oracle.jbo.server.ViewObjectImpl;
import oracle.jbo.server.ViewRowImpl;
import oracle.jbo.server.ViewRowSetImpl;
import oracle.jbo.server.ViewRowSetIteratorImpl;
import oracle.svcmsg.Request;
import oracle.svcmsg.RequestParams;
import oracle.svcmsg.Response;
import oracle.svcmsg.ResponseRef;
import oracle.svcmsg.ResponseValues;

/** 
 * This class tracks a server-side view row set iterator
 * for requests that come in from a remote client.
 */
public class RuntimeViewRowSetIteratorInfo
  implements RowSetListener, RowSetManagementListener, Marshallable, DataCollector {

  /**
   * Receives every entry this class produces through addEntry and supplies the request name
   * stamped on each response.
   */
  private PiggybackManager mMgr;
  /**
   * Taken from the manager; builds message rows, answers working-set questions and looks up the
   * info objects of other iterators by id.
   */
  private ObjectMarshallerImpl mMarshaller;
  /**
   * Implementation iterator resolved from the RowSetIterator handed to the constructor; listener
   * registration, range queries and row lookups all go through it.
   */
  private ViewRowSetIteratorImpl rv;
  /**
   * Read only by updateRow, to check whether bundled exception mode is on.
   */
  private DBTransaction    mTrans;
  /**
   * Stays -1 until setIteratorId is called; it is stamped on every message so the client can route
   * it to its iterator.
   */
  private int              mRSIId = -1;
  /**
   * Starts true; setRefreshCache can only raise it and processRangeRefresh lowers it, so navigated
   * sends a pending range refresh before the navigation message.
   */
  private boolean          mRefreshCache = true;      
  /**
   * Nesting counter rather than a flag: every listener callback returns without queuing anything
   * while it is above zero.
   */
  private int              mSuppressPiggyback;
  /**
   * Incremented by each processRangeRefresh; refreshCache reads it before and after gathering the
   * range.
   */
  private int              mRefreshCounter;
  //
  // mPBSeqId - Sequence ID for piggyback messages.
  private int                mPBSeqId;
  /**
   * When true, doRefreshCache puts only the first non-null row of the range into a refresh
   * message.
   */
  private boolean            mIsForOneRow;

  // Batch-mode state of the current change; reset by cleanAfterBatchModeOper().
  private boolean                 mIsBatchModeOper;
  /**
   * Filtered subset row set that this object listens to while one change is applied;
   * rangeRefreshed ignores events while it is set, and cleanAfterBatchModeOper unregisters and
   * closes it.
   */
  private ViewRowSetImpl          mSurrogateVRS;
  /**
   * Filter values of the current change; navigated reports them in place of the filter values of
   * rv's own row set.
   */
  private Object                  mRowFilterValues;
  /**
   * Code of the change being applied, -1 when idle; rowDeleted and processNewRow compare it to
   * tell the echo of a client change from other events.
   */
  private int                     mChangeOper = -1;
  /**
   * Row targeted by the current change; messages about this row carry mChangedRowOldHandle as
   * their old handle.
   */
  private Row                     mChangedRow;
  /**
   * Handle the client sent for the changed row, wrapped as {filterValues, handle} when filter
   * values came with it.
   */
  private Object                  mChangedRowOldHandle;

  /**
   * Leaves every field at its default; no iterator is attached and no listener is registered.
   */
  RuntimeViewRowSetIteratorInfo() {
  }

  //  ***************  RuntimeViewRowSetIteratorInfo  *****************
  //
  public RuntimeViewRowSetIteratorInfo(PiggybackManager mgr, RowSetIterator rsi) {
    // All setup, including listener registration, happens in initRowSetIterator.
    initRowSetIterator(mgr, rsi);
  }

  //  ***************  RuntimeViewRowSetIteratorInfo  *****************
  //
  RuntimeViewRowSetIteratorInfo(PiggybackManager mgr, RowSetIterator rsi, int[] mActualIndex) {
    // Performs the same setup as the public constructor.
    initRowSetIterator(mgr, rsi);
  }

  //  ***************  initRowSetIterator  *****************
  //
  private void initRowSetIterator(PiggybackManager mgr, RowSetIterator rsi) {
    // The manager has to be stored first because the marshaller comes from it.
    mMgr = mgr;
    mMarshaller = mMgr.getMarshaller();
    // rv must be resolved before the transaction, since the transaction is read from rv's view
    // object.
    rv = ViewObjectImpl.getImplObject(rsi);
    mTrans = ((ViewObjectImpl)(rv.getViewObject())).getDBTransaction();
    // Registration comes last, so any event can only reach this object after all of its fields are
    // set.
    rv.addListener(this);
    rv.addManagementListener(this);
  }

  //  ***************  isRefreshCache  *****************
  //
  public boolean isRefreshCache() {
    return mRefreshCache;
  }

  //  ***************  setRefreshCache  *****************
  //
  public void setRefreshCache(boolean refreshCache) {
    // once set to true, we don't want this flag being unset!
    if (refreshCache) {
      // One-way latch: passing false is ignored, and only processRangeRefresh clears the flag.
      mRefreshCache = refreshCache;
    }
  }

  //  ***************  setSuppressPiggyback  *****************
  //
  public void setSuppressPiggyback(boolean suppressPiggyback) {
    // Calls nest. For example two calls with true and then one with false leave the counter at 1,
    // so events stay suppressed; false at zero keeps it at zero.
    if (suppressPiggyback) {
      mSuppressPiggyback++;
    }
    else if (mSuppressPiggyback > 0) {
      mSuppressPiggyback--;
    }
  }

  //  ***************  isSuppressPiggyback  *****************
  //
  public boolean isSuppressPiggyback() {
    return (mSuppressPiggyback > 0);
  }

  //  ***************  setIteratorId  *****************
  //
  public void setIteratorId(int ID) {
    // Every message built afterwards carries this id.
    mRSIId = ID;
  }

  //  ***************  addEntry  *****************
  //
  public void addEntry(Serializable newValue) {
    // Every queued message, event or exception of this class passes through here to the manager.
    mMgr.addEntry(newValue);
  }

  /**
   * Resets all per-change state; callers run it in finally blocks so a failed change does not leak
   * its surrogate row set or changed row into the next one.
   */
  private void cleanAfterBatchModeOper() {
    if (mSurrogateVRS != null) {
      // The listener is removed before the row set is closed, so nothing the close raises on that
      // row set reaches this object.
      mSurrogateVRS.removeListener(this);
      mSurrogateVRS.closeRowSet();
    }
    mIsBatchModeOper = false;
    mSurrogateVRS = null;
    mRowFilterValues = null;
    mChangedRow = null;
    mChangedRowOldHandle = null;
    mChangeOper = -1;
  }

  //  ***************  checkViewDefForRow  *****************
  //
  static int checkViewDefForRow(ObjectMarshaller marshaller, ViewRowImpl row) {
    // Returns -1 when the row is null or has no extended view def. Otherwise it marshals the view
    // def, queues it on the marshaller's service-message manager ahead of the row and returns its
    // ref id.
    int id = -1;
    // Check if we need to send a view def entry.
    if (row != null && row.hasExtendedViewDef()) {
      ViewDefImpl vd = row.getViewDef();
      ObjectMarshallerImpl marshallerImpl = (ObjectMarshallerImpl)marshaller;
      ResponseValues vdef = marshallerImpl.marshalViewDef(vd);
      id = ((ResponseRef)vdef).getRefId();
      marshallerImpl.getSvcMsgManager().addEntry(vdef);
    }
    return id;
  }

  /**
   * Same as sMakeSvcMsgRow, but also passes the accessor traversal definition.
   * @param mOperation  operation code of this msg
   * @param rsiId serialize using the appropriate row set iterator ID
   */
  //  ***************  sMakeSvcMsgRowForAcc  *****************
  //
  static SvcMsgDataRow sMakeSvcMsgRowForAcc(ObjectMarshaller marshaller, 
                                            int mOperation, int rsiId, int rn, ViewRowImpl row, 
                                            Object key, byte state, int[] attrIndices,AccTravDef accTrav,
                                            int status) {
    // Any view def entry is queued before the row message is built, and its ref id is then stored
    // in that row.
    int vdId = checkViewDefForRow(marshaller, row);
    SvcMsgDataRow msgRow = new SvcMsgDataRow(marshaller, mOperation, rsiId, rn, row, key, state, 
                                             attrIndices,accTrav, status);
    // If we have an extended view def, use the ref id instead.
    if (vdId >= 0) {
      msgRow.setViewDefId(vdId);
    }
    return msgRow;
  }

  /**
   * Builds the service message row for an existing Row.
   * @param mOperation  operation code of this msg
   * @param rsiId serialize using the appropriate row set iterator ID
   * @param rn row number
   * @param row the row
   * @param key the handle of the row
   * @param state the state of the row
   * @param attrIndices if this is an update on an existing row, these are the
   *                    attribute indices that were changed.
   * @return the message row
   */
  //  ***************  sMakeSvcMsgRow  *****************
  //
  static SvcMsgDataRow sMakeSvcMsgRow(ObjectMarshaller marshaller, int mOperation, int rsiId, int rn, 
                                      ViewRowImpl row, Object key, byte state, int[] attrIndices) {
    // Same as sMakeSvcMsgRowForAcc but without accessor traversal or status; a returned id of -1
    // leaves the message's own view def untouched.
    int vdId = checkViewDefForRow(marshaller, row);
    SvcMsgDataRow msgRow = new SvcMsgDataRow(marshaller, mOperation, rsiId, rn, row, key, state, 
                                             attrIndices);
    // If we have an extended view def, use the ref id instead.
    if (vdId >= 0) {
      msgRow.setViewDefId(vdId);
    }
    return msgRow;
  }

  //  ***************  makeSvcMsgRow  *****************
  //
  SvcMsgDataRow makeSvcMsgRow(int mOperation, int rn, ViewRowImpl row, int[] attrIndices) {
    // Reads the handle and new-row state from the row itself, so row must not be null.
    return sMakeSvcMsgRow(mMarshaller, mOperation, mRSIId, rn, row, row.getHandle(), 
                          row.getNewRowState(), attrIndices);
  }

  //  ***************  processChanges  *****************
  //
  public boolean processChanges(RequestParams req) {
    // Handles each object parameter as a SvcMsgDataRow; a failing change is reported and the loop
    // moves on, so the result is false if any change failed and true when there are no parameters.
    boolean retVal = true;
    Object[] changes;
    int count = 0;

    if ((changes = req.getObjectParams()) == null) {
        return retVal;
    }
    
    for (; count < changes.length; count++) {
      SvcMsgDataRow smRow = (SvcMsgDataRow)changes[count];
      int operation = smRow.getOperation();
      Row removedRow = null;
      
      try {
        switch (operation) {
        // Codes 1 and 7 both go to insertRow, and only 1 is passed as a new row.
        case 1:
        case 7:
          if (!insertRow(smRow, (operation == 1))) {
            retVal = false;
          }
          break;
        default:
          try {
            // Only code 0 (an update) requires a row looked up by range index to exist.
            boolean val = operation == 0;
            // Set before the lookup and the change, because rowDeleted and processNewRow read it
            // when the events raised by the change arrive.
            mChangeOper = operation;
            Row row = removedRow = getRowForSvcMsg(smRow, val);
            if (row != null) {
              // Batch mode is set by getRowForSvcMsg when the client sent a server key; the range
              // is then positioned on the surrogate subset iterator if one was opened, otherwise
              // on rv.
              if (mIsBatchModeOper) {
                ViewRowSetIteratorImpl iter = 
                  (mSurrogateVRS != null) ? mSurrogateVRS.getDefaultRowSetIterator() : rv;
                iter.prepareRangeForBatchMode(true, smRow.getRowIndex(), smRow.getRangeStart(), 
                                              rv.getRangeSize(), true);
              }

              // Codes 10, 11 and 12 call remove, removeFromCollection and removeAndRetain
              // respectively; any other code other than 0 finds the row and does nothing with it.
              if (operation == 10) {
                row.remove();
              }
              else if (operation == 11) {
                row.removeFromCollection();
              }
              else if (operation == 12) {
                row.removeAndRetain();
              }
              else {
                try {
                  if ((operation == 0)) {
                    if (!updateRow(row, smRow)) {
                      retVal = false;
                    }
                  }
                }
                catch (DeadViewRowAccessException e) {
                  // The row died during this call; the failure is logged and not counted.
                  Diagnostic.println("Ignoring DeadRowException. Row was deleted during this remote call.");
                }
              }
            }
          } finally {
            // Clears the surrogate row set, filter values and changed row after every non-insert
            // change; insertRow does its own cleanup.
            cleanAfterBatchModeOper();
          }
          break;
        }
      }
      catch (Exception e) {
        // Every exception marks the batch as failed and is queued through addException.
        retVal = false;
        // Pass back the failed row for removes
        if (smRow.getOperation() == 10 && 
            !(e instanceof RowNotFoundException)) {
          // For code 10 a null removedRow means the lookup itself threw, and a
          // RowNotFoundException then leaves processChanges and ends the loop; otherwise message
          // 20 returns the row that could not be removed.
          if (removedRow == null) {
            // We need this exception for removes
            throw new RowNotFoundException(rv.getRowSet(), smRow.getRowIndex());
          }
          addEntry(makeSvcMsgRow(20, smRow.getRowIndex(), 
                                 (ViewRowImpl)removedRow, null));
        }
        addException(e);
      }
    }
    return retVal;
  }

  /**
   * @param smRow the Service Messages row object
   * @param mustExist true if a row looked up by range index must exist
   * @return the actual Row object referred to in the SvcMsgDataRow.
   */
  //  ***************  getRowForSvcMsg  *****************
  //
  Row getRowForSvcMsg(SvcMsgDataRow smRow, boolean mustExist) {
     // Finds the row in one of three ways, in this order: by server key (which also starts batch
     // mode), by the server object carried in the message, or by range index or handle.
     Row row;
     Key key = null;
     Object handle;

     handle = smRow.getHandle();
     if ((key = smRow.getServerRowKey()) != null) {
       Object[] rfVals = (Object[])smRow.getRowFilterValues();
       if (rfVals != null) {
         ViewRowSetImpl rowSet = rv.getRowSetImpl();
         ViewRowSetImpl subsetRowSet = rowSet.getRowSetForFilter(rfVals, rowSet);
         // The old handle recorded for messages pairs the filter values with the client handle.
         handle = new Object[] {rfVals, handle};
         // A surrogate is opened only when the filter selects a row set other than rv's; that row
         // set is then watched until cleanAfterBatchModeOper.
         if (rowSet != subsetRowSet) {
           (mSurrogateVRS = subsetRowSet).addListener(this);
         }
         mRowFilterValues = rfVals;
       }

       // The lookup uses the plain client handle, not the wrapped one.
       row = getRowFromKey((Object[])smRow.getRowFilterValues(), key, smRow.getHandle());
       // Batch mode starts whenever a server key is present, with or without filter values.
       mIsBatchModeOper = true;
       mChangedRow = row;
       mChangedRowOldHandle = handle;
     }
     else if (smRow.getServerObject() != null) {
       row = smRow.getServerObject();
     }
     else {
       int index = smRow.getRowIndex();
       // A non-negative index is a range index; with mustExist false a missing row returns null
       // instead of throwing. A negative index falls back to the handle lookup, which throws when
       // nothing is found.
       if (index >= 0) {
         row = rv.getRowAtRangeIndexInternal(index);
         if (mustExist && row == null) {
           throw new RowNotFoundException(rv.getRowSet(), smRow.getRowIndex());
         }
       }
       else {
         row  = getRowFromHandle(smRow.getHandle());        
       }
     }

     return row;
   }

  /**
   * Finds the row for the key in the query collections of the view object.
   * Throws RowNotFoundException if there is none.
   */
  //  ***************  getRowFromKey  *****************
  //
  public Row getRowFromKey(Object[] filterValues, Key keyIn, Object rowHandle) {
    // Searches the view object's query collections with the filter values, key and handle; it
    // throws instead of returning null.
    Row row = ((ViewObjectImpl)rv.getViewObject()).findRowInQCs(filterValues, keyIn, rowHandle);
    if (row == null) {
      throw new RowNotFoundException(false, rv.getViewObject().getName(), keyIn);
    }
    return row;
  }

  //  ***************  getRowAtRangeIndex  *****************
  //
  public Row getRowAtRangeIndex(int rangeIdx) {
    // Throws instead of returning null, so callers always get a row.
    Row row = rv.getRowAtRangeIndexInternal(rangeIdx);
    if (row == null) {
      throw new RowNotFoundException(rv.getRowSet(), rangeIdx);
    }
    return row;
  }

  //  ***************  getRowFromHandle  *****************
  //
  public Row getRowFromHandle(Object handle) {
    // Throws instead of returning null, so callers always get a row.
    Row row = rv.getRowFromHandle(handle);
    if (row == null) {
      throw new RowNotFoundException(rv.getRowSet(), handle);
    }
    return row;
  }

  //  ***************  getRowFromReq  *****************
  //
  private Row getRowFromReq(Request rLoc, HashMap reqRowResultMap) {
    // The result map may hold the row or the exception already produced for this request; a stored
    // JboException is thrown again. Without an entry, the first int parameter is used as the row
    // handle.
    Integer handle;
    Object   row = null;
    
    if (reqRowResultMap != null) {
      row = reqRowResultMap.get(rLoc);
    }
    // Without a recorded result, look the row up by the handle in the request.
    if (row == null) {
      RequestParams params = (RequestParams)rLoc;
      handle = new Integer(params.getIntParams()[0]);
      row = getRowFromHandle(handle);
    }
    else if (row instanceof JboException) {
       throw (JboException)row;
    }
    return (Row) row;
  }

  //  ***************  syncIterator  *****************
  //
  public boolean syncIterator(RequestParams params, HashMap reqRowResultMap) {
    // Applies one navigation or range request to rv, or to the default iterator of a filtered
    // subset row set, then queues a reply whose code is the request code plus 4096 (9 becomes
    // 4105). The reply carries rVal, which stays -1 unless the case sets it.
    int rVal = -1, rSize;
    ViewRowSetImpl rowSet;
    SvcMsgIteratorState iterSt = null;
    boolean didSetAttr = false;

    int operation = params.getOperation();
    ViewRowSetIteratorImpl rvi = rv;
    rowSet = rvi.getRowSetImpl();

    boolean[] boolVals;
    Object[] objVals;
    Object src = params.getSourceId();
    int lIndex = (src instanceof Integer) ? ((Integer)src).intValue() : -1;

    if (((boolVals = params.getBooleanParams()) != null) &&
        (boolVals.length > 0)) {
      // Only a true first boolean parameter has an effect, because setRefreshCache never clears
      // the flag.
      didSetAttr = params.getBooleanParams()[0];
    }

    try {
      // Two or more object parameters put the call in batch mode, even when the filter values are
      // null; the second parameter is the client's iterator state.
      if (((objVals = params.getObjectParams()) != null) && (objVals.length >= 2)) {
        Object[] rowFilterVals = (Object[])objVals[0];
        iterSt = (SvcMsgIteratorState)objVals[1];
        if (rowFilterVals != null) {
          ViewRowSetImpl subsetRowSet = rowSet.getRowSetForFilter(rowFilterVals, rowSet);
          if (subsetRowSet != rowSet) {
            (mSurrogateVRS = subsetRowSet).addListener(this);
            rvi = subsetRowSet.getDefaultRowSetIterator();
          }
          mRowFilterValues = rowFilterVals;
        }
        mIsBatchModeOper = true;
      }

      setRefreshCache(didSetAttr);

      if (mIsBatchModeOper) {
        if (operation == 17 ||
            operation == 18) {
          // Only the two range-set moves (17 and 18) restore the client's iterator state first.
          rvi.prepareForBatchMode(iterSt, false);
        }
      }
      
      switch (operation) {
      case 9:
        // For first, previous, next and last, rVal is the new current index, or -1 when the move
        // found no row.
        if (rvi.first() != null) {
          rVal = rvi.getCurrentRowIndex();
        }
        operation = 4105;
        break;
      case 10:
        if (rvi.previous() != null) {
          rVal = rvi.getCurrentRowIndex();
        }
        operation = 4106;
        break;
      case 11:
        if (rvi.next() != null) {
          rVal = rvi.getCurrentRowIndex();
        }
        operation = 4107;
        break;
      case 12:
        if (rvi.last() != null) {
          rVal = rvi.getCurrentRowIndex();
        }
        operation = 4108;
        break;
      case 13:
        // The int parameter is a range index; on success the reply carries the absolute current
        // index.
        if (rvi.setCurrentRowAtRangeIndex(params.getIntParams()[0])) {
          rVal = processCurrentRow(true, false);
        }
        operation = 4109;
        break;
      case 14:
        // The row comes from the earlier result map or from the handle in the request; nothing is
        // queued except the reply.
        if (rvi.setCurrentRow(getRowFromReq(params, reqRowResultMap))) {
          rVal = processCurrentRow(false, false);
        }
        operation = 4110;
        break;
      case 15:
        // Queues the current row with its absolute index; rVal stays -1.
        processCurrentRow(false, true);
        operation = 4111;
        break;

      case 16:
        // Sends the requested row as message 2 with row number 0.
        Row row = getRowFromReq(params, reqRowResultMap);
        addEntry(makeSvcMsgRow(2, 0, (ViewRowImpl)row, null));
        operation = 4112;
        break;

      case 17:
        // Outside batch mode no rows count as removed, so rowSize is 0 and the next range is
        // fetched unadjusted.
        int rowSize = 0;
        if (mIsBatchModeOper) {
          rowSize = iterSt.getRowsRemoved();
        }
        // Move off the bottom refresh slot (2) unless the client
        // reports that slot too.
        rSize = params.getIntParams()[0];
        if ((rSize >= 0) && (rSize != 2) && (rvi.getCurrentRowSlot() == 2)) {
          rvi.setCurrentRowAtRangeIndex(0);
        }

        Row[] rows;
        // If as many rows were removed as the range holds, the range is refreshed in place;
        // otherwise the next range is shifted back by the removed count, e.g. range size 10 with 3
        // removed calls getNextRangeSetWithAdjustment(-3).
        if (rowSize == rvi.getRangeSize()) {
          refreshCache();
          rows = rvi.getAllRowsInRange();
          rvi.setCurrentRowAtRangeIndex(0);
        }
        else {
          rows = rvi.getNextRangeSetWithAdjustment(-rowSize);
        }
        // The reply carries the number of rows in the new range.
        rVal = rows.length;

        operation = 4113;
        if (mIsBatchModeOper) {
          // Batch-mode range moves also tell the application module wrapper to finish syncing the
          // working set.
          mMarshaller.getAMWrapper().finishSyncWorkingSet(null, false);
        }
        break;

      case 18:
        // Moves off slot 3 unless the client reports that slot too, mirroring the slot-2 check of
        // code 17.
        if ((params.getIntParams()[0] != 3) && 
            (rvi.getCurrentRowSlot() == 3)) {
          rvi.setCurrentRowAtRangeIndex(0);
        }
        rVal = rvi.getPreviousRangeSet().length;
        operation = 4114;
        if (mIsBatchModeOper) {
          mMarshaller.getAMWrapper().finishSyncWorkingSet(null, false);
        }
        break;

      case 19:
        rvi.reset();
        operation = 4115;
        break;

      case 20:
        // Refreshes the range; the current row is sent only outside a working-set marshal.
        refreshCache();
        if (!(mMarshaller.isInWorkingSet())) {
          processCurrentRow(false, true);
        }
        operation = 4116;
        break;

      case 21:
        // rVal stays -1 for a range-start change.
        int newStart = params.getIntParams()[0];
        try {
          // suppress the piggyback messages of the range events
          // raised by setRangeStart.
          mSuppressPiggyback++;
          rvi.setRangeStart(newStart);
        }
        finally {
          mSuppressPiggyback--;
        }
        operation = 4119;
        break;

      default:
        // Returns false without a reply; the finally block still clears any batch state.
        Diagnostic.ASSERT(false, "Unrecognized sync iterator request: " + Integer.toHexString(operation));
        return false;
      }
      // Queued only after a recognized operation completes without throwing.
      addEntry(new SvcMsgResponseValues(operation, mMgr.getRequestName()).
                 setIntValues(new int[] {rVal}));
    }
    finally {
      cleanAfterBatchModeOper();
    }
    return true;
  }

  //  ***************  insertRow  *****************
  //
  //  Inserts a new row (isNew) or a duplicated row
  //  described by smRow.
  private boolean insertRow(SvcMsgDataRow smRow, boolean isNew) {
    // Resolves or creates the row, applies the sent attributes with view link handling disabled,
    // then places the row in the range or only reports it, depending on isNew, the row index and
    // batch mode.
    boolean retVal = true;
    Row row;
    ViewRowSetImpl viewRowSet;
    int rn;
    boolean rowCurrent;
    RuntimeViewRowSetIteratorInfo theSrc;

    ViewRowSetIteratorImpl rvi = this.rv;
    int dupRSIId = smRow.getRowRSIId();
    if (dupRSIId >= 0) {
      // The source row belongs to the iterator with this id.
      Integer keyDupRSIId = new Integer(dupRSIId);
      // Handles of a duplicated row are then resolved against that iterator's info instead of this
      // one.
      theSrc = (RuntimeViewRowSetIteratorInfo) mMarshaller.getObject(keyDupRSIId, 
                                                                     RuntimeViewRowSetIteratorInfo.class);
    }
    else {
      theSrc = this;
    }

    ViewRowSetImpl rowSet = rvi.getRowSetImpl();
    viewRowSet = rowSet;

    Object key = smRow.getHandle();
    // A missing handle counts as 0; only positive handles name an existing row.
    int keyVal = (key != null)?((Integer)key).intValue():0;
    Object rowServerKey = smRow.getRowFilterValues();
    rowCurrent = smRow.isRowCurrent();

    try {
      row = null;
      // processNewRow reads this to skip echoing an insert made through a surrogate row set.
      mChangeOper = 1;
      // A positive handle outside a working-set marshal uses the existing row directly and does
      // not start batch mode.
      if (keyVal > 0 && !mMarshaller.isInWorkingSet()) {
        row = theSrc.getRowFromHandle(key);
      }
      else {
        if (rowServerKey != null && rowServerKey instanceof MasterRowHandles) {
          // Make the given master rows current before the detail row is created.
          int rowHandleIndices[] = ((MasterRowHandles)rowServerKey).getMasterRowHandleValues();
          RowSetIterator masterIters[] = viewRowSet.getMasterRowSetIterators();
          // Master handles line up with master iterators by position, and setting them current is
          // kept out of the piggyback messages.
          for (int i = 0; i < rowHandleIndices.length; i++) {
            ViewRowSetIteratorImpl masterIter = ViewObjectImpl.getImplObject(masterIters[i]);
            Row masterRow = masterIter.getRowFromHandle(new Integer(rowHandleIndices[i]));
            if (masterRow != null && !masterRow.equals(masterIter.getCurrentRow())) {
              try {
                mSuppressPiggyback++;
                masterIter.setCurrentRow(masterRow);
              }
              finally {
                mSuppressPiggyback--;
              }
            }
          }
          // Keep the master handles together with the row handle.
          key = new Object[] {rowServerKey, key};
        }
        else if (rowServerKey != null) {
          // When no row set exists for these filter values, the base row set is used.
          if ((viewRowSet = rowSet.getRowSetForFilter((Object[])rowServerKey, null)) == null) {
             viewRowSet = rowSet;
          }
          key = new Object[] {rowServerKey, key};
          if (rowSet != viewRowSet) {
            (mSurrogateVRS = viewRowSet).addListener(this);
            rvi = viewRowSet.getDefaultRowSetIterator();
          }
          mRowFilterValues = rowServerKey;
        }
        // A handle of zero or less creates a new row in the chosen iterator; a positive one reuses
        // the source iterator's row.
        if (keyVal <= 0) {
          row = rvi.createRow();
        }
        else {
          row = theSrc.getRowFromHandle(smRow.getHandle());
        }
        // Every path through this branch enters batch mode, which the finally block ends.
        mIsBatchModeOper = true;
      }
      mChangedRow = row;
      mChangedRowOldHandle = key;

      // row set the row's filter values point to, if other than viewRowSet
      ViewRowSetImpl filterRowSet = null;
      int rangeStart;

      // Works out which filter values the row would have after its sent attributes; if the row
      // filter does not accept them, filterRowSet is set to a different row set that matches them.
      if (mIsBatchModeOper) {
        QueryCollection qc = viewRowSet.getQueryCollection();
        RowFilter rowFilter = (qc == null)?null:qc.getRowFilter();
        Object[] rowFilterVals = (qc == null)?null:qc.getFilterParamValues((ViewRowImpl)row, smRow.getAttributes(), 
                                                         smRow.getAttributeIndices());
        if (rowFilter != null && !rowFilter.paramQualifies(rowFilterVals)) {
          filterRowSet = viewRowSet.getRowSetForFilter(rowFilterVals, viewRowSet);
          if (filterRowSet == viewRowSet) {
            filterRowSet = null;          
          }
        }
      }

      // disable view link handling while the attributes are applied
      byte savedViewLinkMode = viewRowSet.getViewLinkMode();
      try {
        // View link mode 0 stays in force only while the attributes and state are applied; the
        // finally block restores the saved mode even if updateRow throws.
        viewRowSet.setViewLinkMode((byte) 0);
        // set the attributes sent with the row
        retVal = updateRow(row, smRow);
        // now set the state, which may override the state set by setAttr calls above, but that's OK
        byte state = smRow.getNewRowState();
        // A state of 127 means none was sent, so the row's state is left as set.
        if (state != 127) {
          ViewRowImpl tempRow = (ViewRowImpl)row;
          if (tempRow.getNewRowState() != state) {
            row.setNewRowState(state);
          }
        }
      }
      finally {
        viewRowSet.setViewLinkMode(savedViewLinkMode);
      }

      // In batch mode the row is placed even if some attribute failed.
      if (retVal || mIsBatchModeOper) {
        if (!isNew) {
          // A duplicated row is only reported, not inserted into the range.
          processNewRow(7, -1, (ViewRowImpl)row, rvi);
        }
        else {
          rn = smRow.getRowIndex();
          if (rn >= 0) {
            if (mIsBatchModeOper) {
              // A row whose values match another filter row set is reported as message 10 and not
              // inserted here; the finally block still runs.
              if (filterRowSet != null) {
                processDeleteRow(10, rn, 
                                 (ViewRowImpl)row, null, rvi);
                return retVal;
              }
              
              int rangeSize = rvi.getRangeSize();
              rangeStart = rvi.getRangeStart();
              // A negative range start is treated as 0 for the range check.
              if (rangeStart < 0) {
                rangeStart = 0;
              }
              // If the row is not in the current range, we will move the range to get the row in the range.
              // We will do it by setting range start and setting the index of the row to 0.
              if (rangeSize > 0 && (rn < rangeStart || rn >= rangeStart + rangeSize)) {
                rvi.setRangeStart(rn);
                rn = 0;
              }
              else {
                rn = rn - rangeStart;
              }
            }
            
            rvi.insertRowAtRangeIndex(rn, row);
            if (rowCurrent) {
              rvi.setCurrentRowAtRangeIndex(rn);
            }
          }
          else {
            // Without a row index, filtered or batch inserts use doInsertRow, which also takes the
            // current-row flag; other inserts use insertRow.
            if (rowServerKey != null) {
              rvi.doInsertRow(row, rowCurrent);
            }
            else if (mIsBatchModeOper) {
              rvi.doInsertRow(row, rowCurrent);
            }
            else {
              rvi.insertRow(row);
            }
          }
        }
      }
    }
    finally {
      cleanAfterBatchModeOper();
    }
    return retVal;
  }

  //  ***************  revertUpdate  *****************
  //
  private void revertUpdate(int rn, int[] changedAttrs, Row row) {
    // Queues message 21 with the row and the indices of the attributes whose update failed.
    addEntry(makeSvcMsgRow(21, rn, 
                           (ViewRowImpl)row, changedAttrs));
  }

  //  ***************  updateRow  *****************
  //
  private boolean updateRow(Row row, SvcMsgDataRow smRow) {
    // Sets each sent attribute in turn, reports each failure, and then applies any sent row state;
    // returns false if any attribute failed.
    boolean retVal = true;
    int[] modifiedAttrs = smRow.getAttributeIndices();
    int attrCount, i;  

    if (modifiedAttrs != null) {
      boolean rolledBack = false;
      attrCount = modifiedAttrs.length;
      Object[] data = smRow.getAttributes();

      for (i = 0; i < attrCount; i++) {
        try {
          Object value;
          // Values still in service-message form are unmarshalled before they are set.
          if ((value = data[i]) instanceof Response) {
            value = ((SvcMsgDataRow.unMarshalValue(value, mMarshaller)));
          }
          // A new LOB value is synced with the row's current LOB before it replaces it.
          if (value instanceof LobInterface) {
            LobInterface oldLob = (LobInterface)row.getAttribute(modifiedAttrs[i]);
            if (oldLob != null) {
              ((LobInterface)value).syncServerLob(oldLob);
            }
          }
          row.setAttribute(modifiedAttrs[i], value);
        }
        catch (Exception e) {
          retVal = false;
          if (!rolledBack) {
            revertUpdate(smRow.getRowIndex(), modifiedAttrs, row);
            rolledBack = true;
          }
          addException(e);
        }
      }
      // Bundled exceptions might be queued so rollback the row in this case
      if (!rolledBack && modifiedAttrs.length > 0 && 
          mTrans.isBundledExceptionMode() && ((ViewRowImpl)row).hasDeferredExceptions()) {
        rolledBack = true;
        revertUpdate(smRow.getRowIndex(), modifiedAttrs, row);
      }
    }
    byte state;
    // The state is applied after the attributes even when some of them failed.
    if ((state = smRow.getNewRowState()) != 127) {
      ViewRowImpl tempRow = (ViewRowImpl)row;
      if (tempRow.getNewRowState() != state) {
        row.setNewRowState(state);
      }
    }
    return retVal;
  }

  //  ***************  getRowSetIterator  *****************
  //
  public RowSetIterator getRowSetIterator() {
    return rv;
  }

  //  ***************  addException  *****************
  //
  public void addException(Exception excp) {
    // JboExceptions are first mapped from entity level to this view object, and the queued
    // exception carries this iterator's id.
    excp.printStackTrace();
    if (excp instanceof JboException) {
      ViewObject vo = rv.getViewObject();
      ((JboException)excp).doEntityToVOMapping(vo.getApplicationModule(), new ViewObject[] {vo});
    }
    addEntry(new SvcMsgResponseException(mMgr.getRequestName(), excp, mRSIId));
  }

  //  ***************  refreshCache  *****************
  //
  public void refreshCache() {
    // Captures the range start, row count and rows of rv and sends them as one range refresh.
    int refreshCounter = mRefreshCounter;
    int rangeStart = rv.getRangeStart();
    int rowCountInRange = rv.getRowCountInRange();
    Row[] rows = rv.getAllRowsInRange();

    if (mRefreshCounter == refreshCounter) {
      processRangeRefresh(rv, rangeStart, rowCountInRange, rows, false, false, rv.isRangeAtBottom(), rv.isRangeAtTop());
    }
  }

  //  ***************  processMaxFetchSizeReached  *****************
  //
  void processMaxFetchSizeReached() {
    // Queues message 4176 only while the row set reports its max fetch size exceeded.
    if (mSuppressPiggyback > 0) {
      return;
    }
    
    if (rv.getRowSet().isMaxFetchSizeExceeded()) {
      addEntry(new SvcMsgResponseEvent(4176, mMgr.getRequestName(),
                                       mRSIId, ++mPBSeqId));
    }
  }

  //  ***************  rangeRefreshed  *****************
  //
  public void rangeRefreshed(RangeRefreshEvent event) {
    // Refreshes from the surrogate row set are dropped so a filtered change does not replace the
    // client's range.
    if (mSuppressPiggyback > 0) {
      return;
    }

    // Range refreshes are not reported while a surrogate row set is in use.
    if (mSurrogateVRS != null) {
      return;
    }

    if (Diagnostic.isOn()) {  
      Diagnostic.println(event.toString());
    }

    boolean isReset = event.isReset();
    // The slot-2 flag is true only for a reset that leaves the current row in slot 2.
    boolean isResetAtSlot2 = (isReset && rv.getCurrentRowSlot() == 2);
    processRangeRefresh(event.getSource(), event.getRangeStart(), 
                        event.getRowCountInRange(), event.getAllRowsInRange(), isReset, isResetAtSlot2, rv.isRangeAtBottom(), rv.isRangeAtTop());
    // After a reset the current row is sent separately, with its absolute index.
    if (isReset) {
      processCurrentRow(false, true);
    }
  }

  //  ***************  processCurrentRow  *****************
  //
  int processCurrentRow(boolean byRangeIdx, boolean addRow) {
    // Returns the absolute current index, or -1 with nothing queued when there is no current row.
    // Code 3 sends a range-relative index, e.g. range start 40 and index 43 give 3; code 4 sends
    // the absolute index.
    int rIndex = -1;
    Row cRow = rv.getCurrentRow();
    int msgCode = byRangeIdx?3:4;

    if (cRow != null) {
      rIndex = rv.getCurrentRowIndex();
      // the message carries the range index, the absolute index is returned
      int msgIndex = rIndex;
      if (byRangeIdx) {
        int rangeStart = rv.getRangeStart();
        msgIndex = msgIndex - rangeStart;
      }
      if (addRow) {
        addEntry(makeSvcMsgRow(msgCode, msgIndex, (ViewRowImpl)cRow, null));
      }
    }
    return rIndex;
  }

  //  ***************  processRangeRefresh  *****************
  //
  void processRangeRefresh(Object source, int rangeStart, 
                           int  rowCountInRange, Row[] rows, boolean isReset, boolean isResetAtSlot2, 
                           boolean rangeAtbottom, boolean rangeAtTop) {
    SvcMsgResponseRowEvent responseEvent;

    // Clearing mRefreshCache stops navigated from sending the same refresh again; the counter
    // records that a refresh went out.
    responseEvent = doRefreshCache(source, rangeStart, rowCountInRange, rows, isReset, 
                                   isResetAtSlot2, rangeAtbottom, rangeAtTop, null, -1);
    addEntry(responseEvent);

    mRefreshCache = false;

    mRefreshCounter++;
  }

  //  ***************  getRowFilterValues  *****************
  //
  static Object[] getRowFilterValues(ViewRowSetImpl rowSet) {
    // Returns null when the row set has no query collection or that collection has no row filter.
    Object[] retval = null;
    QueryCollection qc = rowSet.getQueryCollection();
    if (qc != null) {
      RowFilter rf = qc.getRowFilter();
      if (rf != null) {
        retval = rf.getParamValues();
      }
    }
    
    return retval;
  }

  //  ***************  getRowFilterValues  *****************
  //
  private Object[] getRowFilterValues() {
    return getRowFilterValues(rv.getRowSetImpl());
  }
  
  //  ***************  rangeScrolled  *****************
  //
  public void rangeScrolled(ScrollEvent event) {
    if (mSuppressPiggyback > 0) {
      return;
    }

    if (Diagnostic.isOn()) {  
      Diagnostic.println(event.toString());
    }

    // Builds message 4098 with the range start before and after the scroll and adds one row
    // message 6 for each newly scrolled-in slot, e.g. first new index 7 and 3 new rows send slots
    // 7, 8 and 9. Empty slots are skipped but still counted.
    ViewRowSetIteratorImpl srcIter = ViewObjectImpl.getImplObject(event.getSource());
    int mRSIId = this.mRSIId;

    int rangeStart = event.getRangeStart();
    int rangeStartBefore = event.getRangeStartBefore();
    int rowCountInRange = event.getRowCountInRange();
    int newRowCount = event.getNewRowCountInRange();
    int newRowSlotStart = event.getFirstNewRowRangeIndex();

    SvcMsgResponseRowEvent responseEvent;
    responseEvent = new SvcMsgResponseRowEvent(4098, mMgr.getRequestName(), 
                                               mRSIId, rowCountInRange, rangeStartBefore, rangeStart, ++mPBSeqId,
                                               false, false, srcIter.isRangeAtBottom(), srcIter.isRangeAtTop());

    for (int rowIdx = 0 ; rowIdx < newRowCount; rowIdx++) {
      ViewRowImpl row = (ViewRowImpl)srcIter.getRowAtRangeIndexInternal(newRowSlotStart);
      if (row != null) {
        Object key = row.getHandle();
        byte rowState = row.getNewRowState();
        responseEvent.addRow(sMakeSvcMsgRow(mMarshaller, 6, mRSIId, newRowSlotStart,
                                            row, key, rowState, null));
      }
      newRowSlotStart++;
    }

    responseEvent.setRowFilterValues(getRowFilterValues());
    addEntry(responseEvent);
  }

  //  ***************  rowUpdated  *****************
  //
  /**
   *
   *  @param event Object that indicates an update to a row within a RowSet.
   */
  public void rowUpdated(UpdateEvent event) {
    SvcMsgDataRow msgRow;
    ViewRowImpl row;
    Object key;
    byte state;
    if (mSuppressPiggyback > 0) {
      return;
    }
    if (Diagnostic.isOn()) {
      Diagnostic.println(event.toString());
    }

    // During a working-set marshal the handle is paired with the row's filter values when there
    // are any, so the client can place the row in the right filtered set.
    key = (row = (ViewRowImpl)event.getRow()).getHandle();
    state = (row != null)?row.getNewRowState():(byte) 127;
    if (row != null && mMarshaller.isInWorkingSet()) {
      Object[] filterVals = row.getQueryCollection(null).getRowFilter().getParamValues();
      if (filterVals != null && filterVals.length > 0) {
        key = new Object[] {filterVals, key};
      }        
    }
    msgRow = sMakeSvcMsgRow(mMarshaller, 0, mRSIId, event.getRowIndex(), 
                            row, key, state, event.getChangedAttrIndices());
    addEntry(msgRow);
  }

  //  ***************  navigated  *****************
  //
  public void navigated(NavigationEvent event) {
    if (mSuppressPiggyback > 0) {
      return;
    }
    if (Diagnostic.isOn()) {  
      Diagnostic.println(event.toString());
    }

    // Send a pending range refresh first
    if (mRefreshCache && rv.isRefreshed()) {
      refreshCache();
    }

    RowSetIterator srcRowSet = (RowSetIterator)event.getSource();
    // Slots 2 and 3 leave both indexes at -1, so only the slot is reported.
    int currentSlot = srcRowSet.getCurrentRowSlot();
    int currentRangeIndex = -1, currentAbsIndex = -1;
    if (currentSlot != 2 && 
        (currentSlot != 3)) {
      int rangeSize   = srcRowSet.getRangeSize();
      int rangeStart  = srcRowSet.getRangeStart();
      currentAbsIndex = srcRowSet.getCurrentRowIndex();

      // A negative range size makes the range index equal the absolute index. Otherwise, for
      // example, range start 10 and size 5 give range index 2 for absolute index 12 and -1 for 16.
      if (rangeSize < 0) {
        currentRangeIndex = currentAbsIndex;
      }
      else if (rangeStart >= 0) {
        if (currentAbsIndex >= rangeStart && currentAbsIndex < rangeStart + rangeSize) {
          currentRangeIndex = currentAbsIndex - rangeStart;
        }
      }
    }

    // When the current row lies outside the range, the row itself is sent first so the client has
    // it.
    if (currentRangeIndex < 0 && currentAbsIndex >= 0) {
      processCurrentRow(false, true);
    }

    // Filter values of a change in progress take precedence over those of rv's row set.
    Object returnedRowFilterVals = mRowFilterValues;
    if (returnedRowFilterVals == null) {
      returnedRowFilterVals = getRowFilterValues();
    }
    SvcMsgResponseNavig resp = new SvcMsgResponseNavig(mMgr.getRequestName(), 
                                                       mRSIId, currentAbsIndex, currentRangeIndex, 
                                                       currentSlot, (Object[])returnedRowFilterVals);
    addEntry(resp);
  }

  //  ***************  rowDeleted  *****************
  //
  public void rowDeleted(DeleteEvent event)  {
    if (mSuppressPiggyback > 0) {
      return;
    }
    if (Diagnostic.isOn()) {  
      Diagnostic.println("Delete " + event.toString());
    }

    int operation;
    int removeStartIdx = event.getRowCountInRange();

    ViewRowSetIteratorImpl rvi = ViewObjectImpl.getImplObject(event.getSource());
    ViewRowImpl row = (ViewRowImpl)event.getRow();
    ViewRowImpl newCurrentRow = null;
    ViewRowSetImpl viewRowSet;

    // The row at the end of the remaining range
    viewRowSet = mSurrogateVRS != null ? mSurrogateVRS : rvi.getRowSetImpl();
    // For example with range start 20 and 4 rows left in the range, the row at absolute index 24
    // is sent as the new current row, or null if there is none.
    newCurrentRow = (ViewRowImpl)viewRowSet.getRow(rvi.getRangeStart() + removeStartIdx);

    operation = 10;
    // Deleting the row the client itself asked to remove gives 13, or 14 when a sync has happened
    // and this iterator was already marshalled in this message; any other delete gives 10.
    if (mChangeOper == 10 && event.getRow() == mChangedRow) {
      if (mMarshaller.hasSyncROTOccurred() && mMarshaller.isMarshalledInThisMsg(mRSIId)) {
        operation = 14;
      }
      else {
        operation = 13;
      }
    }
    processDeleteRow(operation, event.getRowIndex(), row, newCurrentRow, rvi);
  }

  //  ***************  processDeleteRow  *****************
  //
  private void processDeleteRow(int operation, int rowIndex, ViewRowImpl removedRow, ViewRowImpl newCurrentRow,
                                ViewRowSetIteratorImpl rvi) {
    // The key and state come from the new current row; when there is none during a working-set
    // marshal, the key carries only the removed row's filter values with a null handle.
    Object key = null;
    SvcMsgDataRow msgRow;
    byte currRowState = 127;
    boolean isInWorkingSet;

    isInWorkingSet = mMarshaller.isInWorkingSet();
    if (newCurrentRow != null) {
      key = newCurrentRow.getHandle();
      currRowState = newCurrentRow.getNewRowState();
      if (isInWorkingSet) {
        Object[] rowFilterVals = newCurrentRow.getQueryCollection(null).getRowFilter().getParamValues();
        if (rowFilterVals != null && rowFilterVals.length > 0) {
          key = new Object[] {rowFilterVals, key};
        }        
      }
    }
    else if (isInWorkingSet) {
      Object[] rowFilterVals = removedRow.getQueryCollection(null).getRowFilter().getParamValues();
      if (rowFilterVals != null && rowFilterVals.length > 0) {
        key = new Object[] {rowFilterVals, null};
      }      
    }
    msgRow = sMakeSvcMsgRow(mMarshaller, operation, mRSIId, rowIndex, newCurrentRow, key, 
                            currRowState, null);

    boolean execState = rvi.getRowSetImpl().isExecuted();
    msgRow.setRowSetExecuted(execState);
    // Range edge flags are set only for an executed row set.
    if (execState) {
      msgRow.setRangeAtBottom(rvi.isRangeAtBottom());
      msgRow.setRangeAtTop(rvi.isRangeAtTop());
    }
    // Null unless a change is in progress.
    msgRow.setOldHandle(mChangedRowOldHandle);

    addEntry(msgRow);
  }

  //  ***************  rowInserted  *****************
  //
  public void rowInserted(InsertEvent event) {
    if (mSuppressPiggyback > 0) {
      return;
    }
    if (Diagnostic.isOn()) {  
      Diagnostic.println("Insert " + event.toString());
    }
    ViewRowImpl row = (ViewRowImpl)event.getRow();
    processNewRow(1, event.getRowIndex(), row,
                  ViewObjectImpl.getImplObject(event.getSource()));
  }

  //  ***************  processNewRow  *****************
  //
  private void processNewRow(int operation, int rowIndex, ViewRowImpl row, 
                             ViewRowSetIteratorImpl rvi) {
    SvcMsgDataRow msgRow;
    Object key = row.getHandle();

    if (mMarshaller.isInWorkingSet()) {
      // A row inserted by this client through a surrogate row set into rv itself is not echoed
      // back.
      if (mSurrogateVRS != null && row == mChangedRow) {
        if (mChangeOper == 1 && rv == rvi) {
          return;
        }
      }

      QueryCollection qc = row.getQueryCollection(null);
      RowFilter filter = qc.getRowFilter();
      // The handle is wrapped with filter values only when the row's filter has non-empty values.
      Object[] filterVals = (filter != null)?filter.getParamValues():null;
      if (filterVals != null && filterVals.length > 0) {
        key = new Object[] {filterVals, key};
      }
    }

    msgRow = sMakeSvcMsgRow(mMarshaller, operation, mRSIId, rowIndex, row, key, 
                            row.getNewRowState(), null);
    // Only the row changed by the current request carries its client handle as old handle.
    if (row == mChangedRow) {
      msgRow.setOldHandle(mChangedRowOldHandle);
    }
    addEntry(msgRow);
  }

  //  ***************  iteratorReset  *****************
  //
  public void iteratorReset(RowSetManagementEvent event) {
    if (mSuppressPiggyback > 0) {
      return;
    }

    if (Diagnostic.isOn()) {  
      Diagnostic.println(event.toString());
    }
    
    int mRSIId = this.mRSIId;
    // Message 4100 carries rv's current filter values so the client can find the reset iterator.
    SvcMsgResponseEvent respEvent = new SvcMsgResponseEvent(4100, mMgr.getRequestName(),
                                                            mRSIId, ++mPBSeqId);
    respEvent.setObjectValues(getRowFilterValues());
    addEntry(respEvent);
  }

  //  ***************  iteratorClosed  *****************
  //
  public void iteratorClosed(RowSetManagementEvent event) {
    if (mSuppressPiggyback > 0) {
      return;
    }

    if (Diagnostic.isOn()) {  
      Diagnostic.println(event.toString());
    }
    
    int mRSIId = this.mRSIId;
    // Message 4101 is queued before this object leaves the marshaller's cache.
    SvcMsgResponseEvent responseEvent = new SvcMsgResponseEvent(4101, 
                                                                mMgr.getRequestName(), mRSIId, ++mPBSeqId);

    responseEvent.setObjectValues(getRowFilterValues());
    addEntry(responseEvent);

    // remove ourself from the marshaller's cache
    mMarshaller.removeObject(this);
  }

  //  ***************  close  *****************
  //
  void close() {
    // Stops both kinds of events; nothing is queued afterwards for this iterator.
    rv.removeListener(this);
    rv.removeManagementListener(this);
  }

  //  ***************  unMarshalled  *****************
  //
  public void unMarshalled() {
    // Restores the iterator state only when rv still has a row set.
    if (rv.getRowSetImpl() != null) {
      rv.activateIteratorState(null, true);
    }
  }

  //  ***************  marshalled  *****************
  //
   public void marshalled() {
   }

  //  ***************  collectDataRows  *****************
  //
  public Object collectDataRows(AccTravDef def, int flags) {
    Object retVal;
    // The range is gathered with suppression raised, so any events raised while it is read are not
    // queued, and the finally block lowers it again.
    mSuppressPiggyback++;
    try {
      int rangeStart = rv.getRangeStart();
      int rowCountInRange = rv.getRowCountInRange();
      Row[] rows = rv.getAllRowsInRange();
      retVal = doRefreshCache(rv, rangeStart, rowCountInRange, rows, false, 
                              false, rv.isRangeAtBottom(), rv.isRangeAtTop(),
                              def, flags);
    }
    finally {
      mSuppressPiggyback--;
    }
    return retVal;
  }

  //  ***************  doRefreshCache  *****************
  //
   private SvcMsgResponseRowEvent doRefreshCache(Object source, int rangeStart, 
                                                 int rowCountInRange, Row[] rows, boolean isReset, boolean isResetAtSlot2, 
                                                 boolean atEOR, boolean atBOR,AccTravDef accTrav,int status) {
    SvcMsgResponseRowEvent responseEvent;
    int mRSIId = this.mRSIId;
    // The range-start-before field is 0 for an executed row set and -1 otherwise.
    boolean execState = rv.getRowSetImpl().isExecuted();
    responseEvent = new SvcMsgResponseRowEvent(4097, mMgr.getRequestName(), 
                                               mRSIId, rowCountInRange, (execState)?0:-1,rangeStart, ++mPBSeqId, 
                                               isReset, isResetAtSlot2, atEOR, atBOR);
    // Each row's position in the rows array becomes its row number; null entries are skipped.
    if (rowCountInRange != 0) {
      for (int rowIdx = 0; rowIdx < rows.length; rowIdx++) {
        Object key;
        ViewRowImpl row = (ViewRowImpl)rows[rowIdx];
        if (row != null) {
          byte rowState;
          key = row.getHandle();
          rowState = row.getNewRowState();
          responseEvent.addRow(sMakeSvcMsgRowForAcc(mMarshaller, 5, 
                                                    mRSIId, rowIdx, row, key, 
                                                    rowState, null, accTrav , status));

          // With the one-row flag only the first non-null row is added.
          if (mIsForOneRow) {
            break;
          }
        }
      }
    }
    responseEvent.setRowFilterValues(getRowFilterValues());
    responseEvent.setRangeSize(rv.getRangeSize());

    return responseEvent;
  }

  void refreshIfExecuted() {
    // Unexecuted row sets send no refresh.
    if (rv.getRowSetImpl().isExecuted()) {
      refreshCache();
    }
  }

  //  ***************  isForOneRow  *****************
  //
  public boolean isForOneRow() {
    return mIsForOneRow;
  }

  //  ***************  setForOneRow  *****************
  //
  public void setForOneRow(boolean isForOneRow) {
    mIsForOneRow = isForOneRow;
  }
}
