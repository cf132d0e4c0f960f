/*
 * Converts server-side application modules, view objects, row sets, iterators, view links, view
 * definitions, rows and component objects into service-message responses keyed by integer ids, and
 * resolves ids sent back in requests to those same server objects. Two inverse maps and a cache of
 * one reference response per object give each object a single id for the life of the marshaller.
 * An object is sent in full the first time, and every later call returns only a clone of its
 * cached reference. Marshalling an object also marshals what it hangs from: an iterator sends its
 * row set, a row set its view object, and a view object its application module and that module's
 * parents. A per-message list records the full responses built for the current request, and
 * prepareForServiceMessage clears that list before each request.
 */
package oracle.jbo.server.remote;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;
import com.sun.java.util.collections.Iterator;

import oracle.jbo.ApplicationModule;
import oracle.jbo.ComponentObject;
import oracle.jbo.JboException;
import oracle.jbo.Row;
import oracle.jbo.RowSet;
import oracle.jbo.RowSetIterator;
import oracle.jbo.RowSetManagementEvent;
import oracle.jbo.RowSetManagementListener;
import oracle.jbo.ViewLink;
import oracle.jbo.ViewObject;
import oracle.jbo.common.AttributeDefValue;
import oracle.jbo.common.DataCollector;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JboServiceMessage;
import oracle.jbo.common.Marshallable;
import oracle.jbo.common.ObjectMarshaller;
import oracle.jbo.common.ROTEntry;
import oracle.jbo.common.SvcMsgRequestParams;
import oracle.jbo.common.SvcMsgResponseEvent;
import oracle.jbo.common.SvcMsgResponseException;
import oracle.jbo.common.SvcMsgResponseFullRef;
import oracle.jbo.common.SvcMsgResponseRef;
import oracle.jbo.common.SvcMsgResponseValues;
import oracle.jbo.common.ViewCriteriaMarshaller;
import oracle.jbo.common.ws.WSApplicationModuleImpl;
import oracle.jbo.common.ws.WSObject;
import oracle.jbo.server.ApplicationModuleImpl;
import oracle.jbo.server.ComponentObjectImpl;
import oracle.jbo.server.ViewDefImpl;
import oracle.jbo.server.ViewObjectImpl;
import oracle.jbo.server.ViewRowImpl;
import oracle.jbo.server.ViewRowSetImpl;
import oracle.jbo.server.ViewRowSetIteratorImpl;
import oracle.svcmsg.ResponseRef;
import oracle.svcmsg.ResponseValues;
import oracle.svcmsg.ServiceMessage;

public class ObjectMarshallerImpl implements ObjectMarshaller {

  /**
   * Resolves a class for the lazily filled static Class fields and rethrows a missing class as
   * NoClassDefFoundError with the same message, so callers handle no checked exception.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /**
   * Class caches filled on first use by the "field == null ? (field = loadClass(...)) : field"
   * idiom seen in unMarshal, getObject, getRowFromHandle and getMarshalledTypeName.
   */
  static Class responseValuesType;
  static Class componentObjectImplType;
  static Class applicationModuleImplType;
  static Class viewObjectImplType;
  static Class viewRowSetImplType;
  static Class runtimeRowSetIteratorInfoType;
  static Class componentObjectType;
  static Class applicationModuleType;
  static Class viewObjectType;
  static Class rowSetType;
  static Class rowType;
  static Class rowSetIteratorType;

  /**
   * mIdToObject and mObjectToId are kept as exact inverses by addObject, removeObject and
   * removeId; root application modules are never stored in either.
   */
  private HashMap mIdToObject = new HashMap(10);
  private HashMap mObjectToId = new HashMap(10);
  /**
   * Holds each registered object's cached reference response, whose ref id equals the object's id;
   * it is the map checkMarshalInfo consults to decide full versus short sending.
   */
  private HashMap mMarshalInfo = new HashMap(10);
  /**
   * Single shared reference returned for every root application module, with id Integer.MAX_VALUE,
   * the id getObject maps back to the wrapper's root module.
   */
  private ResponseRef mRootAMMarshalInfo;
  /**
   * Full responses built during the current service message; emptied by prepareForServiceMessage
   * and finishedPiggybacking, scanned by isMarshalledInThisMsg.
   */
  private ArrayList mMarshalledInThisMsgLst = new ArrayList(4);
  /**
   * Next id handed out when the caller supplies none; it starts at zero.
   */
  private static int mObjIdCtr;
  private PiggybackManager mPiggybackManager;
  private AbstractRemoteApplicationModuleImpl mAMWrapper;
  /**
   * Copied from the incoming JboServiceMessage; isInWorkingSet treats 2 and 5000 as working-set
   * mode, which makes the marshallers send attribute definitions, criteria and default sets.
   */
  private int mSyncMode = 0;
  private WSApplicationModuleImpl mCurrentWSAM;
  /**
   * One listener instance is attached to every row set marshalled here, so resetMarshaller can
   * detach it by identity.
   */
  private ObjectMarshallerRowSetMgmtListener mRowSetMgmtListener = new ObjectMarshallerRowSetMgmtListener();
  /**
   * Set at the end of syncROT and cleared per message by prepareForServiceMessage.
   */
  private boolean mSyncROTOccurred;

  public ObjectMarshallerImpl() {
    // Built once with Integer.MAX_VALUE, the same id addObject returns for any root module.
    mRootAMMarshalInfo =
      new SvcMsgResponseRef(4320,
                            "marshal", Integer.MAX_VALUE);
  }
  /**
   * Factory hook a subclass can override to supply its own manager bound to this marshaller.
   */
  protected PiggybackManager createPiggybackManager() {
    return new PiggybackManager(this);
  }

  void setAMWrapper(AbstractRemoteApplicationModuleImpl amWrapper) {
    mAMWrapper = amWrapper;
  }

  AbstractRemoteApplicationModuleImpl getAMWrapper() {
    return mAMWrapper;
  }

  public void setSvcMsgManager(PiggybackManager svcMsgManager) {
    mPiggybackManager = svcMsgManager;
  }

  public PiggybackManager getSvcMsgManager() {
    return mPiggybackManager;
  }

  /**
   * Wraps the exception with the current request name and the client's ref id and queues it on the
   * piggyback manager, so the failure travels back with the other responses.
   */
  public void addException(Exception ex, int refId) {
    SvcMsgResponseException resp =
      new SvcMsgResponseException(getSvcMsgManager().getRequestName(), ex, refId);
    getSvcMsgManager().addEntry(resp);
  }

  /**
   * Name fields routed through here are never null in a response.
   */
  String marshalString(String v) {
    // null is sent as an empty string
    if (v == null) {
      return new String("");
    } else
      return v;
  }

  /**
   * The link is registered before its two ends are marshalled, so any path that reaches the link
   * again finds its cached reference instead of recursing; object values hold the source and
   * destination references followed by four name strings.
   */
  protected ResponseValues marshalViewLink(ViewLink link) {
    if (link == null) {
      return new SvcMsgResponseRef(4322,
                                   getSvcMsgManager().getRequestName(), -1);
    }
    // A cached reference means the full description has already been sent; a clone of the short
    // reference is returned instead.
    ResponseRef refInfo = checkMarshalInfo(link, -1);
    if (refInfo != null) {
      return refInfo;
    }

    int refId = addObject(link);
    ResponseRef srcMarshalInfo = (ResponseRef)marshalViewObject((ViewObjectImpl)link.getSource());
    ResponseRef dstMarshalInfo = (ResponseRef)marshalViewObject((ViewObjectImpl)link.getDestination());

    ResponseValues resp =
      new SvcMsgResponseFullRef(4326, getSvcMsgManager().getRequestName());
    resp.setIntValues(new int[] { refId });
    // The list keeps resp itself, so object values set after this call still appear in the
    // recorded full response, while the caller receives only the cloned short reference.
    refInfo = addMarshalledInThisMsg(link, resp);
    resp.setObjectValues(new Object[] {
        srcMarshalInfo, dstMarshalInfo, marshalString(link.getName()),
        marshalString(link.getFullName()), marshalString(link.getDefName()), marshalString(link.getDefFullName())
      });
    return refInfo;
  }

  /**
   * Follows the view-link pattern; the object values are a null first slot, then name, full name
   * and the attribute definitions.
   */
  protected ResponseValues marshalViewDef(ViewDefImpl viewDef) {
    if (viewDef == null) {
      return new SvcMsgResponseRef(4322,
                                     getSvcMsgManager().getRequestName(), -1);
    }
    ResponseRef refInfo = checkMarshalInfo(viewDef, -1);
    if (refInfo != null) {
      return refInfo;
    }
    int refId = addObject(viewDef);
    ResponseValues resp =
      new SvcMsgResponseFullRef(4333, getSvcMsgManager().getRequestName());
    resp.setIntValues(new int[] { refId });
    refInfo = addMarshalledInThisMsg(viewDef, resp);
    AttributeDefValue[] attrDefs = ApplicationModuleImpl.getAttributeDefs(viewDef);
    resp.setObjectValues(new Object[] {
        null, marshalString(viewDef.getName()), marshalString(viewDef.getFullName()),
        attrDefs });
    return refInfo;
  }
  /**
   * Allocates a fresh id (-1) and allows the default row set to be sent along.
   */
  protected ResponseValues marshalViewObject(ViewObjectImpl view) {
    return marshalViewObjectInternal(view, true, -1);
  }
  /**
   * A non-negative refId comes from syncROT and must match any id already stored, or
   * checkMarshalInfo throws; alsoSendRowSet is false when a row set marshals its own view, so the
   * two do not bounce back and forth.
   */
  private ResponseValues marshalViewObjectInternal(ViewObjectImpl view, boolean alsoSendRowSet, int refId) {
    if (view == null) {
      return new SvcMsgResponseRef(4322,
                                   getSvcMsgManager().getRequestName(), -1);
    }
    ResponseRef refInfo = checkMarshalInfo(view, refId);
    if (refInfo != null) {
      return refInfo;
    }

    refId = addObject(refId, view);
    ResponseRef amRefInfo = null;
    ApplicationModuleImpl am = (ApplicationModuleImpl)view.getApplicationModule();
    // amRefInfo stays null for views of the wrapped module, so the client finds null in the first
    // object slot.
    if (am != getAMWrapper().getAdaptee()) {
      // avoid self reflexive marshalling..
      amRefInfo = marshalApplicationModuleInternal(am, -1);
    }
    ResponseValues resp =
      new SvcMsgResponseFullRef(4325, getSvcMsgManager().getRequestName());
    resp.setIntValues(new int[] { refId });
    refInfo = addMarshalledInThisMsg(view, resp);

    // In working-set mode the default row set is sent even when the view reports none yet, because
    // getDefaultRowSet is called regardless.
    if (alsoSendRowSet && (view.hasDefaultRowSet() || isInWorkingSet())) {
      // The row set looks up this view again, but the view is already registered, so only its
      // cached reference comes back and nothing recurses.
      marshalRowSetInternal(view.getDefaultRowSet(), false, true, /*refId*/-1);
    }
    resp.setLongValues(new long[] { view.getSignature() });
    resp.setBooleanValues(new boolean[] { view.isReadOnly(), view.isInternal(), view.isNameGenerated() });

    Object[] attrDefs = null;
    ResponseValues resViewCriteria = null;
    // The finally block sets the object values even if fetching definitions or criteria throws; in
    // working-set mode a failed fetch leaves a two-null array in their place, while the exception
    // still propagates.
    try {
      if (isInWorkingSet()) {
        attrDefs = AbstractRemoteApplicationModuleImpl.getVOAttributeDefInfo(view);
        resViewCriteria = ViewCriteriaMarshaller.toSvcMsgResp(view.getViewCriteria(), null);
      }
    } finally {
      if (isInWorkingSet() && attrDefs == null) {
        attrDefs = new Object[] { null, null };
      }
      // Order: module reference, six name strings, proxy interface name (not passed through
      // marshalString, so it can be null), attribute definitions, view criteria.
      resp.setObjectValues(new Object[] {
          amRefInfo,
          marshalString(view.getName()),
          marshalString(view.getFullName()),
          marshalString(view.getDefName()),
          marshalString(view.getDefFullName()),
          marshalString(view.getProxyClassName()),
          marshalString(view.getRowProxyClassName()),
          view.getProxyInterfaceName(),
          attrDefs,
          resViewCriteria
        });
    }
    return refInfo;
  }
  protected ResponseValues marshalComponentObject(ComponentObjectImpl co) {
    return marshalComponentObjectInternal(co, -1);
  }
  /**
   * Components flagged isRegWithPiggyMan are registered with the piggyback manager first, and
   * their info object is given the same id as the component.
   */
  protected ResponseValues marshalComponentObjectInternal(ComponentObjectImpl co, int refId) {
    RuntimeComponentObjectInfo coInfo = null;
    // This registration happens before the cache check, so it runs on every call for such a
    // component, not only the first.
    if (co != null && co.isRegWithPiggyMan()) {
      coInfo = getSvcMsgManager().addComponentObject(co);
    }
    if (co == null) {
      return new SvcMsgResponseRef(4322,
                                   getSvcMsgManager().getRequestName(), -1);
    }
    ResponseRef refInfo = checkMarshalInfo(co, refId);
    if (refInfo != null) {
      return refInfo;
    }

    refId = addObject(refId, co);
    if (coInfo != null) {
      coInfo.setCompId(refId);
    }
    marshalString(co.getName());
    marshalString(co.getFullName());
    co.getProxyClassName();
    ResponseValues resp =
      new SvcMsgResponseFullRef(4327, getSvcMsgManager().getRequestName());
    resp.setIntValues(new int[] { refId });
    refInfo = addMarshalledInThisMsg(co, resp);
    // Object values are name, full name, def name, def full name and proxy class name, each ""
    // when null.
    resp.setObjectValues(new Object[]
                         { marshalString(co.getName()),
                           marshalString(co.getFullName()),
                           marshalString(co.getDefName()),
                           marshalString(co.getDefFullName()),
                           marshalString(co.getProxyClassName()) });
    return refInfo;
  }
  /**
   * Fresh id, and the row set's default iterator may be sent along.
   */
  protected ResponseValues marshalRowSet(RowSet rs) {
    return marshalRowSetInternal(rs, true, true, -1);
  }
  /**
   * A view object passed as the row set stands for its default row set; the owning view object is
   * marshalled first, and its reference becomes the first object value.
   */
  private ResponseValues marshalRowSetInternal(RowSet set, boolean alsoSendViewObj,
                                               boolean alsoSendRowSetIter, int refId) {
    ViewRowSetImpl rs;
    if (set instanceof ViewObjectImpl) {
      rs = ((ViewObjectImpl)set).getDefaultRowSet();
    } else {
      rs = (ViewRowSetImpl)set;
    }

    if (rs == null) {
      return new SvcMsgResponseRef(4322,
                                   getSvcMsgManager().getRequestName(), -1);
    }
    ResponseRef refInfo = checkMarshalInfo(rs, refId);
    if (refInfo != null) {
      return refInfo;
    }

    // add this listener for both root objects and runtime objects
    rs.addRowSetManagementListener(mRowSetMgmtListener);
    // The listener is attached only on the first, uncached marshal, so each row set gets it once.
    refId = addObject(refId, rs);

    ResponseValues resp = null;
    // alsoSendRowSet is false so the view does not marshal this row set back; an already known
    // view just yields its cached reference.
    ResponseRef ref = (ResponseRef)marshalViewObjectInternal((ViewObjectImpl)rs.getViewObject(), /* alsoSendRowSet */false, -1);
    resp =
      new SvcMsgResponseFullRef(4324, getSvcMsgManager().getRequestName());
    // Int values are the id and the view link mode.
    resp.setIntValues(new int[] { refId, rs.getViewLinkMode() });
    refInfo = addMarshalledInThisMsg(rs, resp);

    // The iterator call marshals this row set again but finds it already cached, since it was
    // registered above.
    if (alsoSendRowSetIter && (rs.hasDefaultRowSetIterator() || isInWorkingSet())) {
      marshalRowSetIteratorInternal(rs.getDefaultRowSetIterator(), false, /*refId*/ -1, false);
    }

    // Boolean order: default set, executed, generated name, forward only, association consistent.
    resp.setBooleanValues(new boolean[] { rs.isDefaultRS(), rs.isExecuted(), rs.isNameGenerated(),
                                            rs.isForwardOnly(), rs.isAssociationConsistent() });
    resp.setObjectValues(new Object[] { ref, marshalString(rs.getName()) });
    return refInfo;
  }


  /**
   * Builds a new tracking object for the iterator, bound to the given manager, on each call.
   */
  public RuntimeViewRowSetIteratorInfo createRowSetListener(PiggybackManager svcMsgMgr, RowSetIterator iter) {
    return new RuntimeViewRowSetIteratorInfo(svcMsgMgr, iter);
  }

  protected ResponseValues marshalRowSetIterator(RowSetIterator iterator) {
    return marshalRowSetIteratorInternal(iterator, true, -1, /*forOneRow*/false);
  }

  /**
   * Iterators are keyed by the RuntimeViewRowSetIteratorInfo the piggyback manager returns, not by
   * the iterator itself, so ids and cached references attach to that info object; a null info is
   * answered like a null iterator.
   */
  private ResponseValues marshalRowSetIteratorInternal(RowSetIterator iterator, boolean alsoViewObj,
                                                       int refId, boolean forOneRow) {
    if (iterator == null) {
      return new SvcMsgResponseRef(4322,
                                   getSvcMsgManager().getRequestName(), -1);
    }
    RuntimeViewRowSetIteratorInfo iterInfo = getSvcMsgManager().addRowSetIterator(iterator);
    if (iterInfo == null) {
      return new SvcMsgResponseRef(4322,
                                   getSvcMsgManager().getRequestName(), -1);
    }

    ResponseRef refInfo = checkMarshalInfo(iterInfo, refId);
    if (refInfo != null) {
      return refInfo;
    }
    refId = addObject(refId, iterInfo);
    // The info object carries the same id as its map entry.
    iterInfo.setIteratorId(refId);

    ViewRowSetIteratorImpl iter = (ViewRowSetIteratorImpl)iterInfo.getRowSetIterator();

    ResponseValues resp = null;
    ViewRowSetImpl rs = iter.getRowSetImpl();
    // In working-set mode an unexecuted row set whose iterator already has a current row is
    // executed and repositioned so the sent range starts at that row; for example, current index 7
    // gives range start 7 and current slot 0.
    if (isInWorkingSet() && !rs.isExecuted()) {
      // Marshal the given iter if it was used to browse the RS already..
      int currIndex = iter.getCurrentRowIndex();
      if (currIndex >= 0) {
        // assume we had execute with query on when this iter was used
        rs.execute(false, true);
        // now move the (Impl iter) to the current indx
        iter.setRangeStart(currIndex);
        iter.setCurrentRowAtRangeIndex(0);
      }
    }

    // The row set is marshalled without its default iterator so it does not loop back here; its
    // reference goes first in the object values.
    ResponseRef ref = (ResponseRef)marshalRowSetInternal(iter.getRowSetImpl(), /*alsoSendViewObj*/true, /*alsoSendRowSetIter*/false, -1);

    resp = new SvcMsgResponseFullRef(4323, getSvcMsgManager().getRequestName());

    // atTop starts true and atBottom false and are read from the iterator only when the range
    // start is non-negative; an empty range then forces atBottom true.
    boolean atBottom = false;
    boolean atTop = true;
    int rangeStart = iter.getRangeStart();
    int rangeSize = iter.getRangeSize();
    int cri = iter.getCurrentRowSlot();
    if (iter.getRangeStart() >= 0) {
      atBottom = iter.isRangeAtBottom();
      atTop = iter.isRangeAtTop();
    }
    int cr = iter.getCurrentRowIndex();
    // Int values: id, range start, range size, current row index, current row slot.
    resp.setIntValues(new int[] { refId, rangeStart, rangeSize, cr, cri });
    refInfo = addMarshalledInThisMsg(iterInfo, resp);

    // One entry per range slot; a null row leaves null at the same index in rowVals, so positions
    // line up with slots.
    Row[] eachRow = iter.getAllRowsInRangeInternal(/*only already created pending rows*/ false);
    Object[] rowVals = new Object[eachRow.length];
    Object[] rowFilterValues = RuntimeViewRowSetIteratorInfo.getRowFilterValues(rs);
    for (int j=0; j<eachRow.length; j++) {
      ViewRowImpl viewRow = (ViewRowImpl)eachRow[j];
      if (viewRow != null) {
          Object rowHandle = viewRow.getHandle();
          // Each row is encoded against this iterator's id and its slot index, with its handle and
          // new-row state.
          rowVals[j] = RuntimeViewRowSetIteratorInfo.sMakeSvcMsgRow(this,
                     5, refId, j /* row index*/,
                     viewRow, rowHandle, viewRow.getNewRowState(), null);
      }
    }
    if (eachRow.length==0) atBottom = true;
    // Boolean order: forOneRow, default iterator, generated name, at bottom, at top.
    resp.setBooleanValues(new boolean[] { forOneRow, iter.isDefaultRSI(), iter.isNameGenerated(),
                                          atBottom, atTop });
    resp.setObjectValues(new Object[] {
        ref, marshalString(iterator.getName()), rowFilterValues, rowVals });
    return refInfo;
  }

  /**
   * A row is described through its row set's default iterator: that iterator's reference is queued
   * on the manager, and the row response carries its id, the row's Integer handle, new-row state
   * and the view-def check value. A null row or a row with no row set gets a 4322 response with no
   * ids.
   */
  ResponseValues marshalRow(ViewRowImpl row) {
    if (row == null) {
       return new SvcMsgResponseValues(4322,
                                    getSvcMsgManager().getRequestName());
    }

    ResponseValues ret = null;
    // A fresh private AccessKey instance is passed as the key argument for the lookup.
    ViewRowSetImpl rs = row.findRowSetForRow(new AccessKey());
    if (rs != null) {
      ret = new SvcMsgResponseValues(4329,
                                    getSvcMsgManager().getRequestName());
      ResponseRef ref = (ResponseRef)marshalRowSetIterator(rs.getDefaultRowSetIterator());
      getSvcMsgManager().addEntry(ref);
      ret.setIntValues(new int[] { ref.getRefId(), (Integer)row.getHandle(), row.getNewRowState(),
          RuntimeViewRowSetIteratorInfo.checkViewDefForRow(this, row)});
    } else {
      ret = new SvcMsgResponseValues(4322, getSvcMsgManager().getRequestName());
    }
    return ret;
  }

  protected ResponseRef marshalApplicationModule(ApplicationModuleImpl am) {
    return marshalApplicationModuleInternal(am, -1);
  }
  
  /**
   * Derived classes can override this method to adjust the marshalled response properties if needed.
   * By default none.
   */
  protected ResponseValues adjustMarshalApplicationModule(ApplicationModuleImpl am, ResponseValues res) {
     return res;
  }

  /**
   * Root modules return the shared root reference from checkMarshalInfo, so only non-root modules
   * get full responses; registering before walking to the parent means the climb up the parent
   * chain stops at a null parent, the wrapped module, or an already registered one.
   */
  protected ResponseRef marshalApplicationModuleInternal(ApplicationModuleImpl am, int refId) {
    if (am == null) {
      return new SvcMsgResponseRef(4322,
                                   getSvcMsgManager().getRequestName(), -1);
    }
    ResponseRef refInfo = checkMarshalInfo(am, refId);
    if (refInfo != null) {
      return refInfo;
    }

    refId = addObject(refId, am);

    refInfo = null;
    ApplicationModuleImpl p = (ApplicationModuleImpl)am.getParent(); 
    if (p != null && p != getAMWrapper().getAdaptee()) {
      // avoid self reflexive marshalling..
      refInfo = marshalApplicationModuleInternal(p, -1);
    }

    ResponseValues resp =
        new SvcMsgResponseFullRef(4328, getSvcMsgManager().getRequestName());
    resp.setIntValues(new int[] { refId });
    resp.setObjectValues(new Object[]
                         { refInfo, am.getName(), am.getFullName(),
                           am.getDefName(), am.getDefFullName(),
                           am.getClientProxyClassName(), am.getClientProxyInterfaceName() });
    // Whatever the hook returns is what gets recorded for this message and cached.
    ResponseValues ret = adjustMarshalApplicationModule(am, resp);
    refInfo = addMarshalledInThisMsg(am, ret);
    return refInfo;
  }

  /**
   * Dispatches on runtime type; the first matching branch wins, and types with no branch are
   * returned unchanged. An iterator info object is sent as its underlying iterator.
   */
  public Object marshal(Object o) {
    if (o == null) return null;
    Class cls = o.getClass();
    if (cls.isPrimitive()) return o;

    if (o instanceof ApplicationModuleImpl) {
      return marshalApplicationModule((ApplicationModuleImpl)o);
    } else if (o instanceof ViewLink) {
      return marshalViewLink((ViewLink)o);
    } else if (o instanceof ViewObjectImpl) {
      return marshalViewObject((ViewObjectImpl)o);
    } else if (o instanceof ViewRowSetImpl) {
      return marshalRowSet((ViewRowSetImpl)o);
    } else if (o instanceof ViewRowSetIteratorImpl) {
      return marshalRowSetIterator((ViewRowSetIteratorImpl)o);
    } else if (o instanceof ViewRowImpl) {
      return marshalRow((ViewRowImpl)o);
    } else if (o instanceof ComponentObjectImpl) {
      return marshalComponentObject((ComponentObjectImpl)o);
    } else if (o instanceof RuntimeViewRowSetIteratorInfo) {
       ViewRowSetIteratorImpl viewIter =
         (ViewRowSetIteratorImpl)((RuntimeViewRowSetIteratorInfo)o).getRowSetIterator();
       return marshalRowSetIterator(viewIter);
    } else {
      return o;
    }
  }
  boolean hasSyncROTOccurred() {
     return mSyncROTOccurred;
  }
  /**
   * Runs only when the id map is empty; each client entry is looked up by full name and marshalled
   * under the client's ref id so both sides share ids. For row sets, views and modules the full
   * response is recorded only in the per-message list by the marshal call.
   */
  public void syncROT(ArrayList events, ApplicationModuleImpl amImpl) {
    if (!mIdToObject.isEmpty()) {
      // objects are already registered, so the sync has already been done
      return;
    }
    int evtsLen = events.size();
    for (int j=0; j<evtsLen; j++) {
      ROTEntry evt = (ROTEntry)events.get(j);
      ResponseValues resp = null;

      int type = evt.getObjectType();
      int client_ref_id = evt.getRemoteObjectId();
      String fullName = evt.getFullObjectName();
      Object object = null;

      // The type code selects the interface used for lookup: 0 iterator, 1 row set, 2 view object,
      // 3 application module, 4 component object. An entry not found answers with an event
      // carrying the client id, except for type 4, which is skipped.
      switch (type) {
      case 0:
        object = amImpl.findObject(fullName, RowSetIterator.class);
        if (object != null) {
          ViewRowSetIteratorImpl rsi = ViewObjectImpl.getImplObject((RowSetIterator)object);
          // A failure restoring filter values or iterator state is queued as an exception for that
          // client id, and the iterator is still marshalled, with forOneRow true.
          try {
            rsi.setRowFilterValues(evt.getRowFilterValues());
            rsi.prepareForBatchMode(evt.getCliIteratorState(), true);
          } catch (Exception ex) {
            if (Diagnostic.isOn()) Diagnostic.printStackTrace(ex);
            addException(ex, client_ref_id);
          }

          resp = marshalRowSetIteratorInternal(rsi,false, client_ref_id, /*forOneRow*/true);
          getSvcMsgManager().addEntry(resp);
        } else
          getSvcMsgManager().addEntry(new SvcMsgResponseEvent(4101, getSvcMsgManager().getRequestName(), client_ref_id, 0));
        break;
      case 1:
        object = amImpl.findObject(fullName, RowSet.class);
        if (object != null) {
          resp = marshalRowSetInternal((RowSet)object, false, false, client_ref_id);
        } else {
          getSvcMsgManager().addEntry(new SvcMsgResponseEvent(4165, getSvcMsgManager().getRequestName(), client_ref_id, 0));
        }
        break;
      case 2:
        object = amImpl.findObject(fullName, ViewObject.class);
        if (object != null) {
          resp = marshalViewObjectInternal((ViewObjectImpl)object, false, client_ref_id);
        } else {
          getSvcMsgManager().addEntry(new SvcMsgResponseEvent(4177 , getSvcMsgManager().getRequestName(), client_ref_id, 0));
        }
        break;
      case 3:
        object = amImpl.findObject(fullName, ApplicationModule.class);
        if (object != null) {
          resp = marshalApplicationModuleInternal((ApplicationModuleImpl)object, client_ref_id);
        } else {
          getSvcMsgManager().addEntry(new SvcMsgResponseEvent(4222 , getSvcMsgManager().getRequestName(), client_ref_id, 0));
        }
        break;
      case 4:
        object = amImpl.findObject(fullName, ComponentObject.class);
        if (object != null) {
          resp = marshalComponentObjectInternal((ComponentObjectImpl)object, client_ref_id);
        }
        break;
      default:
        Diagnostic.ASSERT(false, "A running object could not be marshalled");
        break;
      }
    }
    // Set even when some entries could not be found.
    mSyncROTOccurred = true;
  }

  /**
   * On an iterator close, queues an event with the source's id (-1 if not registered) and then
   * drops the source from every map; the id must be read before removal.
   */
  class ObjectMarshallerRowSetMgmtListener implements RowSetManagementListener {
     public void iteratorReset(RowSetManagementEvent e) {
     }
      
     public void iteratorClosed(RowSetManagementEvent e) {
       getSvcMsgManager().addEntry(new SvcMsgResponseEvent(4165,
                                               getSvcMsgManager().getRequestName(),objectId(e.getSource()), 0));
       removeObject(e.getSource());
     }
  }

  /**
   * Request parameters are resolved by operation code to a server object of the expected type, and
   * anything else passes through as is. Operation 227 unwraps the info object to its iterator, 233
   * resolves a row from an iterator id and handle, and 236 looks up the current working set,
   * returning null when none is bound.
   */
  public Object unMarshal(Object obj) {
    if (obj instanceof SvcMsgRequestParams) {
      SvcMsgRequestParams params = (SvcMsgRequestParams)obj;
      switch (params.getOperation()) {
      case 227:
        return ((RuntimeViewRowSetIteratorInfo)
                getObject(params.getSourceId(),
                          (runtimeRowSetIteratorInfoType == null ? (runtimeRowSetIteratorInfoType =
                           loadClass("oracle.jbo.server.remote.RuntimeViewRowSetIteratorInfo")) :
                           runtimeRowSetIteratorInfoType))).getRowSetIterator();
      case 228:
        return getObject(params.getSourceId(), (viewRowSetImplType == null ? (viewRowSetImplType =
                         loadClass("oracle.jbo.server.ViewRowSetImpl")) : viewRowSetImplType));
      case 229:
        return getObject(params.getSourceId(), (viewObjectImplType == null ? (viewObjectImplType =
                         loadClass("oracle.jbo.server.ViewObjectImpl")) : viewObjectImplType));
      case 231:
        return getObject(params.getSourceId(), (componentObjectImplType == null ?
                         (componentObjectImplType = loadClass("oracle.jbo.server.ComponentObjectImpl")) :
                         componentObjectImplType));
      case 232:
        return getObject(params.getSourceId(), (applicationModuleImplType == null ?
                         (applicationModuleImplType = loadClass("oracle.jbo.server.ApplicationModuleImpl")) :
                         applicationModuleImplType));
      case 233:
        return getRowFromHandle(params.getSourceId(), params.getIntParams()[0]);
      case 236: {    
        Integer id = (Integer)params.getSourceId();
        Diagnostic.ASSERT(mCurrentWSAM != null, "Invalid attempt to resolve WSObject " + id);
        if (mCurrentWSAM != null) {
          WSObject wo = (WSObject)mCurrentWSAM.getObjects().get(id);
          if (wo != null) {
            return wo.getImplObject();
          }
        }
        return null;
      }
      default:
        Diagnostic.ASSERT(false, "Unrecognized marshallable object of type: " + params.getOperation());
        return null;
      }
    } else {
      return obj;
    }
  }
  
  protected HashMap getIdToObjectMap() {
      return mIdToObject;
  }
  protected HashMap getObjectToIdMap() {
      return mObjectToId;
  }
  /**
   * Integer ids go through the id map, with Integer.MAX_VALUE meaning the root module; String ids
   * are full names looked up through the wrapper and then registered under a fresh id. A result of
   * the wrong type may be converted; for example, a view object requested as iterator info becomes
   * its default row set, which in turn becomes its default iterator's info.
   */
  public Object getObject(Object id, Class expectedType) {
    Object obj = null;
    if (id instanceof Integer) {
      if (((Integer)id).intValue() == Integer.MAX_VALUE) {
        obj = getAMWrapper().getAdaptee().getRootApplicationModule();
      } else
        obj = mIdToObject.get((Integer)id);
    } else if (id instanceof String) {
      obj = mAMWrapper.findObject((String)id);
      if (obj != null) {
        // add to this objectmarshaller cache..
        addObject(obj);
      }
    }
    if (obj != null && expectedType != null && !expectedType.isInstance(obj)) {
      // The view-object branch falls through into the row-set check below, which is what allows
      // the two-step conversion; any other mismatched type ends as null.
      if (obj instanceof ViewObjectImpl) {
        // Attempt to resolve to a primary RS on a defaultview obj..
        if (((viewRowSetImplType == null) ? (viewRowSetImplType = loadClass("oracle.jbo.server.ViewRowSetImpl")) :
                                            viewRowSetImplType).isAssignableFrom(expectedType) ||
            ((runtimeRowSetIteratorInfoType == null) ? (runtimeRowSetIteratorInfoType =
                             loadClass("oracle.jbo.server.remote.RuntimeViewRowSetIteratorInfo")) :
                                                       runtimeRowSetIteratorInfoType).isAssignableFrom(expectedType)) {
          ViewRowSetImpl rs = ((ViewObjectImpl)obj).getDefaultRowSet();
          ResponseValues resp = marshalRowSet(rs);
          getSvcMsgManager().addEntry(resp);
          obj = rs;
        } else {
          obj = null;
        }
      }
      if (obj instanceof ViewRowSetImpl) {
        if (((runtimeRowSetIteratorInfoType == null) ? (runtimeRowSetIteratorInfoType =
                  loadClass("oracle.jbo.server.remote.RuntimeViewRowSetIteratorInfo")) :
                                                     runtimeRowSetIteratorInfoType).isAssignableFrom(expectedType)) {
          // ViewRowSetIteratorImpl is created on the fly (rather than a persistent one)
          ViewRowSetImpl rs = (ViewRowSetImpl)obj;
          ResponseRef ref = (ResponseRef)marshalRowSetIterator(rs.getDefaultRowSetIterator());
          getSvcMsgManager().addEntry(ref);
          // The iterator response's ref id keys the RuntimeViewRowSetIteratorInfo registered by
          // marshalRowSetIteratorInternal.
          obj = mIdToObject.get(new Integer(ref.getRefId()));
        } else if (!((viewRowSetImplType == null) ? (viewRowSetImplType = loadClass("oracle.jbo.server.ViewRowSetImpl")) :
                                                    viewRowSetImplType).isAssignableFrom(expectedType)) {
          obj = null;
        }
      } else {
        obj = null;
      }
    }
    // Marshallable objects are notified each time they are handed out, not only the first time.
    if (obj instanceof Marshallable) ((Marshallable)obj).unMarshalled();
    return obj;
  }

  public Row getRowFromHandle(Object rowSetIteratorId, int rowHandle) {
    RuntimeViewRowSetIteratorInfo iterInfo =
      (RuntimeViewRowSetIteratorInfo)getObject(rowSetIteratorId, (runtimeRowSetIteratorInfoType == null ? 
                          (runtimeRowSetIteratorInfoType = loadClass("oracle.jbo.server.remote.RuntimeViewRowSetIteratorInfo")) :
                          runtimeRowSetIteratorInfoType));
    return iterInfo.getRowFromHandle(new Integer(rowHandle));
  }

  boolean isRootAM(Object obj) {
    return (obj instanceof ApplicationModule) && ((ApplicationModule)obj).isRoot();
  }
  /**
   * -1 is the not-registered value; callers test for it with ">= 0".
   */
  public int objectId(Object obj) {
    Integer objId;
    if ((objId = (Integer)mObjectToId.get(obj)) != null) {
      int ret = objId.intValue();
      return ret;
    }
    return -1;
  }
  public int addObject(Object obj) {
    return addObject(-1, obj);
  }
  /**
   * Returns an existing id unchanged; root modules always get Integer.MAX_VALUE without being
   * stored. A negative refId allocates from the shared counter (counter 12 yields 12 and leaves
   * 13), while a non-negative one from syncROT is used as given. Registration also creates the
   * cached reference and notifies Marshallable objects.
   */
  public int addObject(int refId, Object obj) {
    int objId = objectId(obj);
    if (objId >= 0) {
      // this object is already marshalled..
      return objId;
    }
    if (isRootAM(obj)) {
      // treat all root ams as a single instance on the remote side
      return Integer.MAX_VALUE;
    }
    // mObjIdCtr is static, so ids are unique across all marshaller instances in the JVM, not per
    // instance. The increment is synchronized on the class.
    if (refId < 0) {
      synchronized (ObjectMarshallerImpl.class) {
        refId = mObjIdCtr++;
      }
    }
    mObjectToId.put(obj, new Integer(refId));
    mIdToObject.put(new Integer(refId), obj);

    addMarshalInfo(obj, refId);
    if (obj instanceof Marshallable) ((Marshallable)obj).marshalled();
    return refId;
  }

  /**
   * Clears the object from all three maps; an object not registered is ignored.
   */
  public void removeObject(Object obj) {
    Object id;
    if ((id = mObjectToId.get(obj)) != null) {
      mObjectToId.remove(obj);
      mMarshalInfo.remove(obj);
      mIdToObject.remove(id);
    }
  }

  /**
   * Same cleanup keyed by id; an unknown id is ignored.
   */
  public void removeId(Object id) {
    Object obj = mIdToObject.get(id);
    if (obj != null) {
      mObjectToId.remove(obj);
      mMarshalInfo.remove(obj);
      mIdToObject.remove(id);
    }
  }

  /**
   * The cached reference uses the request name "marshal" and the object's id; callers only ever
   * receive clones of it.
   */
  ResponseRef addMarshalInfo(Object obj, int refId) {
    ResponseRef ref = new SvcMsgResponseRef(4320, "marshal", refId);
    mMarshalInfo.put(obj, ref);
    return ref;
  }

  void removeMarshalInfo(Object obj) {
    ResponseRef ref = (ResponseRef)mMarshalInfo.get(obj);
    mMarshalInfo.remove(obj);
  }
  /**
   * Raw iterators are swapped for their info object so the lookup uses the same key as
   * registration, and null means not registered yet. A supplied id that disagrees with the stored
   * one throws; for example, stored 12 with 30 supplied from syncROT.
   */
  ResponseRef checkMarshalInfo(Object rs, int refId) {
    ResponseRef refInfo;
    if (rs instanceof ViewRowSetIteratorImpl) {
      rs = getSvcMsgManager().addRowSetIterator((ViewRowSetIteratorImpl)rs);
    }
    if (isRootAM(rs)) {
      // treat all root ams as a single instance on the remote side
      refInfo = mRootAMMarshalInfo;
    } else {
      refInfo = (ResponseRef)mMarshalInfo.get(rs);
      if (refInfo != null && refId >= 0) {
        // already marshalled earlier, the ref ids must agree
        int rn = refInfo.getRefId();
        if (refId != rn)
          throw new JboException("Internal error in checkMarshalInfo: ref ids do not match: old="+
                                 rn + ", new=" + refId + ", obj " + rs.getClass().getName());
      }
    }
    if (refInfo != null) {
      // Cloning keeps callers from altering the shared cached reference.
      refInfo = (ResponseRef)((SvcMsgResponseRef)refInfo).clone();
    }
    return refInfo;
  }

  /**
   * Records the full response, creates the cached reference from resp's ref id if the object has
   * none yet, and returns a clone; resp must be a ResponseRef for that cast.
   */
  ResponseRef addMarshalledInThisMsg(Object obj, ResponseValues resp) {
    if (obj instanceof ViewRowSetIteratorImpl) {
      obj = getSvcMsgManager().addRowSetIterator((ViewRowSetIteratorImpl)obj);
    }
    mMarshalledInThisMsgLst.add(resp);

    SvcMsgResponseRef refInfo = (SvcMsgResponseRef)mMarshalInfo.get(obj);
    if (refInfo == null) {
      refInfo = (SvcMsgResponseRef)addMarshalInfo(obj, ((ResponseRef)resp).getRefId());
    }
    return (ResponseRef)refInfo.clone();
  }

  /**
   * Linear scan of this message's full responses for a matching ref id.
   */
  boolean isMarshalledInThisMsg(int refId) {
    for (int i=0; i  < mMarshalledInThisMsgLst.size(); i++) {
      int key = ((ResponseRef)mMarshalledInThisMsgLst.get(i)).getRefId();
      if (key == refId) return true;
    }
    return false;
  }

  ArrayList getMarshalledInThisMsgLst() {
    return mMarshalledInThisMsgLst;
  }

  void clearMarshalledInThisMsg() {
    mMarshalledInThisMsgLst.clear();
  }

  /**
   * Must run before each request: only a JboServiceMessage updates the sync mode, and other
   * requests keep the previous mode. The per-message list and sync flag are reset, while
   * registrations persist across messages.
   */
  void prepareForServiceMessage(AbstractRemoteApplicationModuleImpl amWrapper, ServiceMessage req) {
    if (req instanceof JboServiceMessage) {
      setSyncMode(((JboServiceMessage)req).getSyncMode());
    }
    setAMWrapper(amWrapper);
    clearMarshalledInThisMsg();
    mSyncROTOccurred = false;
  }

  /**
   * Detaches the shared listener from registered row sets and closes iterator infos after removing
   * them from the manager, then replaces all three maps; the per-message list and the id counter
   * are left as they are.
   */
  public void resetMarshaller() {
    Iterator it = mObjectToId.keySet().iterator();
    Object rs = null;

    while (it.hasNext()) {
      rs = it.next();
      if (rs instanceof ViewRowSetImpl) {
        ((ViewRowSetImpl)rs).removeRowSetManagementListener(mRowSetMgmtListener);
      } else if (rs instanceof RuntimeViewRowSetIteratorInfo) {
        RuntimeViewRowSetIteratorInfo iterInfo = (RuntimeViewRowSetIteratorInfo)rs;
        getSvcMsgManager().removeRowSetIterator(iterInfo.getRowSetIterator());
        iterInfo.close();
      }
    }
    mIdToObject = new HashMap(10);
    mObjectToId = new HashMap(10);
    mMarshalInfo = new HashMap(10);
  }

  public void finishedPiggybacking() {
    clearMarshalledInThisMsg();
  }

  /**
   * True when the object implements RowSetIterator or Row, the two types in
   * sCustomMarshalledTypes.
   */
  public boolean isCustomMarshalled(Object obj) {
    boolean customMarshalled = false;
    if (obj!= null) {
      Class cls = obj.getClass();
      for (int i=0; i < sCustomMarshalledTypes.length; i++ ) {
        if (sCustomMarshalledTypes[i].isAssignableFrom(cls)) return true;
      }
    }
    return customMarshalled;
  }
  /**
   * Returns the ResponseValues class name whatever the object is.
   */
  public String getMarshalledTypeName(Object obj) {
    return ((responseValuesType == null ? (responseValuesType =
             loadClass("oracle.svcmsg.ResponseValues")) : responseValuesType)).getName();
  }


  /**
   * A row gets a new iterator on its row set, registered and flagged forOneRow; any other target,
   * or a row without a row set, yields null.
   */
  public DataCollector findOrCreateDataCollector(Object target) {
    // at present RSIs get marshalled in both these cases
    Object id = null;
    DataCollector rsi = null;
    if (target instanceof RowSetIterator) {
      rsi = getSvcMsgManager().addRowSetIterator((RowSetIterator)target);
    } else if (target instanceof ViewRowImpl) {
      ViewRowSetImpl rs = ((ViewRowImpl)target).findRowSetForRow(new AccessKey());

      if (rs != null) {
        RowSetIterator iter = rs.createRowSetIterator(null);
        rsi = getSvcMsgManager().addRowSetIterator(iter);
        rsi.setForOneRow(true);
      }

    }
    return rsi;
  }

  /**
   * Built during class initialisation, so rowSetIteratorType and rowType are loaded and cached
   * here.
   */
  private static Class[] sCustomMarshalledTypes = {
      (rowSetIteratorType == null ?
      (rowSetIteratorType = loadClass("oracle.jbo.RowSetIterator")) : rowSetIteratorType),
      (rowType == null ? (rowType = loadClass("oracle.jbo.Row")) : rowType)
      };

    /**
     * Private token type; its instances are passed to findRowSetForRow.
     */
    private class AccessKey {
        AccessKey() {
        }
    }

    /**
     * Sets the mode in which AM is used remotely.
     * @param syncMode the sync mode
     */
    public void setSyncMode(int syncMode) {
      mSyncMode = syncMode;
    }
    /**
     * Returns the mode of  remote AM.
     */
    public int getSyncMode() {
      return mSyncMode;
    }
    
    /**
     * Working-set mode is sync mode 2 or 5000.
     */
    public boolean isInWorkingSet() {
        return mSyncMode == 2 ||
               mSyncMode == 5000;
    }
    
    WSApplicationModuleImpl getCurrentWorkingSet() {
        return mCurrentWSAM;
    }
    /**
     * Binds the working set used by unMarshal for operation 236 and rebinds the wrapper to it;
     * setAMWrapper must have run first, since mAMWrapper is dereferenced here.
     */
    void setCurrentWorkingSet(WSApplicationModuleImpl ws) {
        mCurrentWSAM = ws;
        mAMWrapper.bindToWorkingSet(ws);
    }

    /**
     * Unbinds both this marshaller and the wrapper, after which operation 236 resolves to null.
     */
    void resetCurrentWorkingSet() {
        mCurrentWSAM = null;
        mAMWrapper.bindToWorkingSet(null);
    }
}
