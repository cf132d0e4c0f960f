package oracle.jbo.server.remote;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;

import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import oracle.jbo.AttributeDef;
import oracle.jbo.JboException;
import oracle.jbo.Row;
import oracle.jbo.RowSetIterator;
import oracle.jbo.SessionData;
import oracle.jbo.TransactionStateEvent;
import oracle.jbo.TransactionStateListener;
import oracle.jbo.ViewObject;
import oracle.jbo.common.JboServiceMessage;
import oracle.jbo.common.SvcMsgIteratorState;
import oracle.jbo.common.ObjectMarshaller;
import oracle.jbo.common.SvcMsgRequest;
import oracle.jbo.common.SvcMsgRequestParams;
import oracle.jbo.common.SvcMsgResponseEvent;
import oracle.jbo.common.SvcMsgResponseValues;
import oracle.jbo.common.ws.WSApplicationModuleImpl;
import oracle.jbo.common.ws.WSApplicationModuleMarshaller;
import oracle.jbo.common.ws.WSRowSetIteratorMarshaller;
import oracle.jbo.common.ws.WSRowSetMarshaller;
import oracle.jbo.server.ApplicationModuleImpl;
import oracle.jbo.server.ApplicationModuleRemoteAdapter;
import oracle.jbo.server.DBTransactionImpl;
import oracle.jbo.server.SessionImpl;
import oracle.jbo.server.ViewObjectImpl;
import oracle.jbo.server.ViewRowSetImpl;
import oracle.jbo.server.ViewRowSetIteratorImpl;
import oracle.svcmsg.ResponseValues;
import oracle.svcmsg.ServiceMessage;

/**
 * Server side of the service-message protocol for one application module (the adaptee); the
 * colocated, CORBA and EJB transports extend it. Module wrappers of one client share a marshaller
 * and a piggyback manager. sync runs the requests of a message and returns the reply: each
 * request is answered by a response of operation 0x1000 + request operation, named as the request,
 * whose object value 0 is the result (server objects are marshalled for remote clients).
 * The request's source id names its target: a reference (SvcMsgRequestParams 227-236), an id, a
 * server object (colocated clients) or null for the adaptee. Request operations:
 * <pre>
 * module: 150 findViewObject(name), 151 createViewObjectFromQueryStmt(name, sql),
 *   152 createViewObjectFromQueryClauses(name, select, from, where, groupBy, orderBy),
 *   153 findApplicationModule(name), 154 createApplicationModule(name, defName),
 *   155 getViewObjectNames, 156 findViewLink(name), 157 createComponentObject(name, defName),
 *   158 getSession, 159 getTransaction, 160 module info (see getApplicationModuleInfo),
 *   161 createViewObject(name, defName),
 *   103 refresh the data model, 126 remove,
 *   170 commit, 171 rollback, 172 postChanges, 173 validate, 174 connect(url, user, password),
 *   176 prepare session (SessionData), 177 release session (int 0: reset mode),
 *   200 sync the client's running objects (ROTEntry list)
 * view object: 81 remove; row set (a view object stands for its default row set): 60 executeQuery,
 *   61 getEstimatedRowCount, 62 createRowSetIterator(name), 69 closeRowSet
 * iterator: 5 close, 9-21 navigation (see RuntimeViewRowSetIteratorInfo.syncIterator),
 *   22 row changes (SvcMsgDataRow objects), 23 prepare batch mode (filter values, SvcMsgIteratorState);
 *   row set, view object or iterator: 24 release the row handles given as object values
 * row (reference 233): 101/102 getAttribute(index/name), 111/122 setAttribute(index/name, value),
 *   131 getAttributeCount, 132 getAttributeIndexOf(name)
 * </pre>
 */
public abstract class AbstractRemoteApplicationModuleImpl
  implements WSApplicationModuleMarshaller, ApplicationModuleRemoteAdapter, TransactionStateListener
{
  private ApplicationModuleImpl mAdaptee;
  private ObjectMarshaller mMarshaller;
  private PiggybackManager mSvcMsgManager;
  private String mAppModuleDefName;
  // rows given to requests, by request (see RuntimeViewRowSetIteratorInfo.getRowFromReq)
  private HashMap mReqRowResults = new HashMap();

  protected AbstractRemoteApplicationModuleImpl()
  {
  }

  protected AbstractRemoteApplicationModuleImpl(ApplicationModuleImpl adaptee)
  {
    setAdaptee(adaptee);
  }

  /** Handles a service message of the transport; failures are reported the transport's way. */
  public abstract ServiceMessage doMessage(ServiceMessage msg) throws Exception;

  public ApplicationModuleImpl getAdaptee()
  {
    return mAdaptee;
  }

  /** Wraps am: the module then marshals through this wrapper and reports transaction changes. */
  public void setAdaptee(ApplicationModuleImpl am)
  {
    mAdaptee = am;
    if (am != null)
    {
      am.setWorkingSetMarshaller(this);
      am.setRemoteAdapter(this);
      // Only a root module owns its transaction; listening to it lets commits and rollbacks reach
      // the client as responses.
      if (am.isRoot() && am.getDBTransaction() instanceof DBTransactionImpl)
        txnCreated((DBTransactionImpl)am.getDBTransaction());
    }
  }

  public ObjectMarshaller getMarshaller()
  {
    return mMarshaller;
  }

  public void setMarshaller(ObjectMarshaller marshaller)
  {
    mMarshaller = marshaller;
    // On a shared marshaller only the first wrapper set becomes its module wrapper; later ones
    // leave it unchanged.
    if (marshaller instanceof ObjectMarshallerImpl && ((ObjectMarshallerImpl)marshaller).getAMWrapper() == null)
      ((ObjectMarshallerImpl)marshaller).setAMWrapper(this);
  }

  private ObjectMarshallerImpl marshallerImpl()
  {
    // Precondition: the marshaller is an ObjectMarshallerImpl, otherwise this cast throws
    // ClassCastException.
    return (ObjectMarshallerImpl)mMarshaller;
  }

  public PiggybackManager getSvcMsgManager()
  {
    return mSvcMsgManager;
  }

  public void setSvcMsgManager(PiggybackManager mgr)
  {
    mSvcMsgManager = mgr;
  }

  protected ObjectMarshallerImpl createObjectMarshaller()
  {
    return new ObjectMarshallerImpl();
  }

  protected PiggybackManager createPiggybackManager(ObjectMarshaller marshaller)
  {
    return new PiggybackManager((ObjectMarshallerImpl)marshaller);
  }

  protected void setApplicationModuleDefName(String defName)
  {
    mAppModuleDefName = defName;
  }

  protected SessionImpl createSession(Hashtable env)
  {
    return SessionImpl.init(env);
  }

  /** A new root module of the definition set by setApplicationModuleDefName. */
  protected ApplicationModuleImpl createRootApplicationModule(Hashtable env)
  {
    return ApplicationModuleImpl.createRootApplicationModule(mAppModuleDefName, createSession(env));
  }

  /** A new module nested in the adaptee; configName names the instance (null: generated). */
  protected ApplicationModuleImpl createApplicationModule(String amDefName, String configName)
  {
    // The adaptee's createApplicationModule takes the instance name first, the reverse of this
    // method's arguments.
    return (ApplicationModuleImpl)getAdaptee().createApplicationModule(configName, amDefName);
  }

  /**
   * Describes the adaptee: int value 0 its id, boolean 0 whether it is a root, object values
   * definition full name, full name, name and client proxy class name.
   */
  protected ResponseValues getApplicationModuleInfo()
  {
    return appModuleInfo(getAdaptee(), 4328, mSvcMsgManager.getRequestName());
  }

  private ResponseValues appModuleInfo(ApplicationModuleImpl am, int op, String name)
  {
    ResponseValues info = new SvcMsgResponseValues(op, name);
    // With no module the answer still has four object values, all null, and no int or boolean
    // values.
    if (am == null)
      return info.setObjectValues(new Object[4]);
    // addObject registers the module with the marshaller; the id it returns lets later requests
    // name it.
    info.setIntValues(new int[] { marshallerImpl().addObject(am) });
    info.setBooleanValues(new boolean[] { am.isRoot() });
    return info.setObjectValues(new Object[] { am.getDefFullName(), am.getFullName(), am.getName(),
                                               am.getClientProxyClassName() });
  }

  /** The module names of an info response: definition full name, full name, name. */
  protected String[] getAppModuleNamesFromResponse(ResponseValues info)
  {
    Object[] vals = info.getObjectValues();
    // Relies on at least three object values; appModuleInfo always writes four, nulls included.
    return new String[] { (String)vals[0], (String)vals[1], (String)vals[2] };
  }

  /** Info of the module named name in the module parentName (null: the adaptee). */
  protected ResponseValues findApplicationModule(String parentName, String name)
  {
    // When parentName finds no module, the child lookup is skipped and the empty info is answered.
    ApplicationModuleImpl parent = (parentName == null) ? getAdaptee()
      : (ApplicationModuleImpl)getAdaptee().findApplicationModule(parentName);
    return appModuleInfo(parent == null ? null : (ApplicationModuleImpl)parent.findApplicationModule(name),
                         4328, mSvcMsgManager.getRequestName());
  }

  public Object findObject(String name)
  {
    return getAdaptee().findObject(name);
  }

  /** Attribute definitions and key attribute indices of a view object, for working-set clients. */
  public static Object[] getVOAttributeDefInfo(ViewObjectImpl view)
  {
    AttributeDef[] keys = view.getKeyAttributeDefs();
    // No key attributes gives an empty index array, never null.
    int[] keyIdx = new int[keys == null ? 0 : keys.length];
    for (int i = 0; i < keyIdx.length; i++)
      keyIdx[i] = keys[i].getIndex();
    return new Object[] { ApplicationModuleImpl.getAttributeDefsForVO(view), keyIdx };
  }

  public void bindToWorkingSet(WSApplicationModuleImpl ws)
  {
    getAdaptee().bindToWorkingSet(ws);
  }

  /** The pending piggyback responses as a stream; they are then dropped. */
  protected byte[] getPiggyback()
  {
    return mSvcMsgManager.getPiggyback(true, this);
  }

  protected void disconnectWithRetainState(boolean retainState)
  {
    getAdaptee().getTransaction().disconnect(retainState);
  }

  /** Reconnects the adaptee's transaction only if it is disconnected. */
  protected void reconnectWithoutForce()
  {
    getAdaptee().getTransaction().reconnect();
  }

  /** Removes the adaptee and forgets this wrapper and the module in the marshaller. */
  public void remove()
  {
    ApplicationModuleImpl am = getAdaptee();
    // Order: the marshaller forgets the wrapper and the module first, then the module is removed;
    // with another marshaller type only the removal runs.
    if (mMarshaller instanceof ObjectMarshallerImpl)
    {
      marshallerImpl().removeObject(this);
      marshallerImpl().removeObject(am);
    }
    am.remove();
  }

  /** Runs the requests of msg in order and returns the reply with the piggybacked responses. */
  protected ServiceMessage sync(ServiceMessage msg)
  {
    PiggybackManager mgr = mSvcMsgManager;
    // Messages to one module run one at a time, since requests share the piggyback manager and
    // mReqRowResults.
    synchronized (getAdaptee().getSyncLock())
    {
      try
      {
        // The manager is prepared before the message is unmarshalled and before any request adds a
        // response.
        mgr.prepareForServiceMessage(this, msg);
        if (msg instanceof JboServiceMessage)
          ((JboServiceMessage)msg).unmarshal(mMarshaller);
        mgr.setSvcMsgName(msg.getName());
        List reqs = msg.getRequests();
        // Requests run strictly in order; a failing one stops the rest and the reply is cleaned up
        // in the catch below.
        for (int i = 0; i < reqs.size(); i++)
        {
          SvcMsgRequest req = (SvcMsgRequest)reqs.get(i);
          mgr.setRequestName(req.getName());
          processSvcMsgRequest(req, mMarshaller.getSyncMode());
        }
        return mgr.marshalServiceMessage(this);
      }
      catch (RuntimeException e)
      {
        // Other runtime exceptions are wrapped only for the cleanup; the original exception is
        // what gets rethrown.
        mgr.cleanUpServiceMessage(e instanceof JboException ? (JboException)e : new JboException(e));
        throw e;
      }
      finally
      {
        // Row results last one message only; they are cleared even on failure so no rows are held
        // across messages.
        mReqRowResults.clear();
      }
    }
  }

  /**
   * Runs one request (see the class comment) and adds its answer; returns the answer's operation.
   * syncMode is the client's: in working-set mode (2, 5000) a data model refresh sends every view
   * object, otherwise only those the client holds.
   */
  protected int processSvcMsgRequest(SvcMsgRequest req, int syncMode)
  {
    int op = req.getOperation();
    Object[] objs = req.getObjectParams();
    int[] ints = req.getIntParams();
    Object src = req.getSourceId();
    Object target = resolve(src);
    Object result = null;
    // Module requests aimed at a non-module target fall back to the adaptee.
    ApplicationModuleImpl am = (target instanceof ApplicationModuleImpl) ? (ApplicationModuleImpl)target : getAdaptee();
    switch (op)
    {
    case 150: result = am.findViewObject((String)objs[0]); break;
    case 151: result = am.createViewObjectFromQueryStmt((String)objs[0], (String)objs[1]); break;
    case 152:
      result = am.createViewObjectFromQueryClauses((String)objs[0], (String)objs[1], (String)objs[2],
                                                   (String)objs[3], (String)objs[4], (String)objs[5]);
      break;
    case 153: result = am.findApplicationModule((String)objs[0]); break;
    case 154: result = am.createApplicationModule((String)objs[0], (String)objs[1]); break;
    case 155: result = am.getViewObjectNames(); break;
    case 156: result = am.findViewLink((String)objs[0]); break;
    case 157: result = am.createComponentObject((String)objs[0], (String)objs[1]); break;
    case 158: result = am.getSession(); break;
    case 159: result = am.getTransaction(); break;
    case 161: result = am.createViewObject((String)objs[0], (String)objs[1]); break;
    case 160:
      // The module info is the answer itself (0x1000 + 160 = 4256), so this returns before the
      // object answer at the end.
      mSvcMsgManager.addEntry(appModuleInfo(am, op + 0x1000, req.getName()));
      return op + 0x1000;
    // After the view objects the refresh queued, the regular answer (4199, null result) still
    // follows.
    case 103: refreshDataModel(am, syncMode == 2 || syncMode == 5000); break;
    case 126:
    case 81:
      // Removal is answered by an event rather than an object value, so it returns early.
      return answerRemoved(req, target);
    case 170: am.getTransaction().commit(); break;
    case 171: am.getTransaction().rollback(); break;
    case 172: am.getTransaction().postChanges(); break;
    case 173: am.getTransaction().validate(); break;
    case 174: am.getTransaction().connect((String)objs[0], (String)objs[1], (String)objs[2]); break;
    case 176: am.prepareSession((SessionData)objs[0]); break;
    // With no int parameter the reset mode defaults to 0x11.
    case 177: am.resetState((ints != null && ints.length > 0) ? ints[0] : 0x11); break;
    case 200: marshallerImpl().syncROT(new ArrayList((Collection)objs[0]), am); break;
    case 60: rowSet(target).executeQuery(); break;
    case 61:
      // The estimate goes back as long value 0, not as an object value.
      mSvcMsgManager.addEntry(answer(req).setLongValues(new long[] { rowSet(target).getEstimatedRowCount() }));
      return op + 0x1000;
    case 62: result = rowSet(target).createRowSetIterator((String)objs[0]); break;
    case 69: rowSet(target).closeRowSet(); break;
    case 5: iterator(target).closeRowSetIterator(); break;
    case 22:
      // Boolean value 0 carries processChanges' result.
      mSvcMsgManager.addEntry(answer(req).setBooleanValues(new boolean[] { iterInfo(target).processChanges(req) }));
      return op + 0x1000;
    case 23:
      WSRowSetIteratorMarshaller it = (WSRowSetIteratorMarshaller)iterator(target);
      it.setRowFilterValues((Object[])objs[0]);
      it.prepareForBatchMode((SvcMsgIteratorState)objs[1], true);
      break;
    case 24:
      // Every object value is a row handle to release; objs must not be null.
      for (int i = 0; i < objs.length; i++)
        ((WSRowSetMarshaller)rowSet(target)).removeRowHandle(objs[i]);
      break;
    // Row requests need a Row target; ints[0] is the attribute index.
    case 101: result = ((Row)target).getAttribute(ints[0]); break;
    case 102: result = ((Row)target).getAttribute((String)objs[0]); break;
    case 111: ((Row)target).setAttribute(ints[0], objs[0]); break;
    case 122: ((Row)target).setAttribute((String)objs[0], objs[1]); break;
    case 131: result = new Integer(((Row)target).getAttributeCount()); break;
    case 132: result = new Integer(((Row)target).getAttributeIndexOf((String)objs[0])); break;
    default:
      // A range cannot be a switch case, so the navigation operations 9 to 21 are caught here.
      if (op >= 9 && op <= 21)
      {
        // navigation answers itself (0x1000 + op) with the new row index
        if (objs != null && objs.length > 0 && objs[0] instanceof Row)
          mReqRowResults.put(req, objs[0]);
        iterInfo(target).syncIterator(req, mReqRowResults);
        return op + 0x1000;
      }
      // Any other operation fails the whole message.
      throw new JboException("Unknown service message request: " + op);
    }
    // The result goes back as object value 0, null for requests with no result.
    mSvcMsgManager.addEntry(answer(req).setObjectValues(new Object[] { result }));
    return op + 0x1000;
  }

  private ResponseValues answer(SvcMsgRequest req)
  {
    return new SvcMsgResponseValues(req.getOperation() + 0x1000, req.getName());
  }

  /** Removes a module (126) or view object (81) and answers with an event naming its id. */
  private int answerRemoved(SvcMsgRequest req, Object target)
  {
    // A root module is answered with id Integer.MAX_VALUE; any other id is taken before the object
    // is removed and forgotten.
    int id = marshallerImpl().isRootAM(target) ? Integer.MAX_VALUE : marshallerImpl().objectId(target);
    // Removing the adaptee goes through remove(), which also forgets this wrapper.
    if (target == getAdaptee())
      remove();
    else
    {
      if (target instanceof ViewObject)
        ((ViewObject)target).remove();
      else
        ((ApplicationModuleImpl)target).remove();
      marshallerImpl().removeObject(target);
    }
    mSvcMsgManager.addEntry(new SvcMsgResponseEvent(req.getOperation() + 0x1000, req.getName(), id, 0));
    return req.getOperation() + 0x1000;
  }

  private Object resolve(Object src)
  {
    // No source id means the adaptee.
    if (src == null)
      return getAdaptee();
    if (src instanceof SvcMsgRequestParams)
    {
      // a module's wrapper (235: an EJB nested module) stands for its module
      Object o = mMarshaller.unMarshal(src);
      return (o instanceof AbstractRemoteApplicationModuleImpl) ? ((AbstractRemoteApplicationModuleImpl)o).getAdaptee() : o;
    }
    // Integer or String ids are looked up in the marshaller; anything else is already the server
    // object, as colocated clients send.
    if (src instanceof Integer || src instanceof String)
      return mMarshaller.getObject(src, null);
    return src;
  }

  private static ViewRowSetImpl rowSet(Object target)
  {
    // An iterator stands for its row set; any other target must be a ViewRowSetImpl or the cast
    // fails.
    if (target instanceof ViewObjectImpl)
      return ((ViewObjectImpl)target).getDefaultRowSet();
    if (target instanceof RuntimeViewRowSetIteratorInfo)
      return ((ViewRowSetIteratorImpl)((RuntimeViewRowSetIteratorInfo)target).getRowSetIterator()).getRowSetImpl();
    return (ViewRowSetImpl)target;
  }

  private static RowSetIterator iterator(Object target)
  {
    if (target instanceof RuntimeViewRowSetIteratorInfo)
      return ((RuntimeViewRowSetIteratorInfo)target).getRowSetIterator();
    return (RowSetIterator)target;
  }

  /** The tracked iterator of a target (a view object or row set stands for its default iterator). */
  private RuntimeViewRowSetIteratorInfo iterInfo(Object target)
  {
    if (target instanceof RuntimeViewRowSetIteratorInfo)
      return (RuntimeViewRowSetIteratorInfo)target;
    if (target instanceof ViewObjectImpl || target instanceof ViewRowSetImpl)
      target = rowSet(target).getDefaultRowSetIterator();
    // marshalling gives the iterator its id, which its piggyback responses carry
    mMarshaller.marshal(target);
    return mSvcMsgManager.getIteratorInfo((RowSetIterator)target);
  }

  /**
   * Marks the refresh point with a 4199 response and sends the module's view objects (all, or
   * those the client holds) ahead of it.
   */
  private void refreshDataModel(ApplicationModuleImpl am, boolean all)
  {
    // 4199 is 0x1000 + 103, the refresh request's operation; the marker is queued before the view
    // objects.
    mSvcMsgManager.addEntry(new SvcMsgResponseValues(4199, mSvcMsgManager.getRequestName()));
    // Refresh mode is on only while the view objects are marshalled, and is reset even if
    // marshalling fails.
    mSvcMsgManager.setDataModelRefresh(true);
    try
    {
      ViewObject[] vos = am.getViewObjects();
      for (int i = 0; i < vos.length; i++)
        if (all || marshallerImpl().objectId(vos[i]) >= 0)
          mSvcMsgManager.addEntry((Serializable)mMarshaller.marshal(vos[i]));
    }
    finally
    {
      mSvcMsgManager.setDataModelRefresh(false);
    }
  }

  // ---- WSApplicationModuleMarshaller

  public WSApplicationModuleImpl getCurrentWorkingSet()
  {
    return marshallerImpl().getCurrentWorkingSet();
  }

  /** Binds ws to the marshaller and switches it to working-set mode. */
  public void syncWorkingSet(WSApplicationModuleImpl ws)
  {
    marshallerImpl().setAMWrapper(this);
    // 2 is the working-set mode that makes a refresh send every view object.
    mMarshaller.setSyncMode(2);
    marshallerImpl().setCurrentWorkingSet(ws);
  }

  /**
   * Ends a working-set step: the objects marshalled meanwhile join the pending responses and ws
   * (null: the current one) is unbound. success drops the pending responses, already delivered.
   */
  public void finishSyncWorkingSet(WSApplicationModuleImpl ws, boolean success)
  {
    mSvcMsgManager.finishServiceMessage(false);
    // Only the working set bound now is unbound; passing a different ws leaves the bound one
    // alone.
    if (ws == null || ws == getCurrentWorkingSet())
      marshallerImpl().resetCurrentWorkingSet();
    if (success)
      mSvcMsgManager.clearServiceMessage();
  }

  /** Runs requests while ws is bound, the responses named responseName. */
  public ServiceMessage sendWorkingSetRequests(String responseName, WSApplicationModuleImpl ws, ServiceMessage requests)
  {
    syncWorkingSet(ws);
    try
    {
      // sync takes the mode from the message: keep it a working-set one
      JboServiceMessage msg = (JboServiceMessage)requests;
      // 5000 is kept as is; any other mode becomes 2, so refreshes still send every view object.
      if (msg.getSyncMode() != 5000)
        msg.setSyncMode(2);
      if (responseName != null)
        requests.setName(responseName);
      return sync(requests);
    }
    finally
    {
      // Unbound even when sync throws.
      marshallerImpl().resetCurrentWorkingSet();
    }
  }

  public String getResponseName()
  {
    return mSvcMsgManager.getRequestName();
  }

  /** The id the client knows obj by, or -1. */
  public int getRemoteObjectId(Object obj)
  {
    return marshallerImpl().objectId(obj);
  }

  public Object marshal(Object obj)
  {
    return mMarshaller.marshal(obj);
  }

  /** Marshals an object restored by activation and sends it to the client. */
  public Object marshalForActivate(Object implObj)
  {
    Object ref = mMarshaller.marshal(implObj);
    mSvcMsgManager.addEntry((Serializable)ref);
    return ref;
  }

  public void addResponse(Serializable result)
  {
    mSvcMsgManager.addEntry(result);
  }

  public void setDataModelRefresh(boolean refresh)
  {
    mSvcMsgManager.setDataModelRefresh(refresh);
  }

  public ObjectMarshaller getObjectMarshaller()
  {
    return mMarshaller;
  }

  // ---- ApplicationModuleRemoteAdapter

  public ServiceMessage processMessage(ServiceMessage msg)
  {
    try
    {
      // JboExceptions pass unchanged; any other exception is wrapped, since this method declares
      // none.
      return doMessage(msg);
    }
    catch (JboException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new JboException(e);
    }
  }

  public void txnRemoved(DBTransactionImpl oldTxn)
  {
    // The wrapper follows the module's current transaction: it stops listening to the old one and
    // listens to the new.
    oldTxn.removeTransactionStateListener(this);
  }

  public void txnCreated(DBTransactionImpl txn)
  {
    txn.addTransactionStateListener(this);
  }

  public void finishServiceMessage()
  {
    mSvcMsgManager.finishServiceMessage(false);
  }

  public void clearServiceMessage()
  {
    mSvcMsgManager.clearServiceMessage();
  }

  // ---- TransactionStateListener: the client hears of commits (4266) and rollbacks (4267)

  public void doneCommit(TransactionStateEvent event)
  {
    // 4266 is 0x1000 + 170, the commit request's operation, named after the request being run.
    mSvcMsgManager.addEntry(new SvcMsgResponseValues(4266, mSvcMsgManager.getRequestName()));
  }

  public void doneRollback(TransactionStateEvent event)
  {
    // 4267 is 0x1000 + 171, the rollback request's operation.
    mSvcMsgManager.addEntry(new SvcMsgResponseValues(4267, mSvcMsgManager.getRequestName()));
  }
}
