/*
 * Implements the server-side application module: a container that owns named view objects, view
 * links, nested application modules and plain components. It resolves dotted names across that
 * tree and shares one lock, one session and one database transaction, all held by the root.
 * Components are built through name-checked factory methods that register them with addChild, and
 * their create callbacks wait until the transaction is connected. The root also keeps a stack of
 * state snapshots, either as in-memory bytes or as persisted ids through a Serializer chosen from
 * the environment, and writes or reads the whole tree as XML for passivation and activation. Pool
 * service messages drive connect, disconnect, passivate, activate, reset and release through
 * doPoolMessage.
 */
package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;
import com.sun.java.util.collections.Iterator;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Stack;
import java.util.Vector;

import oracle.jbo.ApplicationModule;
import oracle.jbo.ApplicationPoolSvcMsgContext;
import oracle.jbo.AttributeDef;
import oracle.jbo.CSMessageBundle;
import oracle.jbo.ComponentObject;
import oracle.jbo.ConnectionMetadata;
import oracle.jbo.InvalidObjNameException;
import oracle.jbo.InvalidParamException;
import oracle.jbo.JboException;
import oracle.jbo.JboExceptionHandler;
import oracle.jbo.JboSerializationException;
import oracle.jbo.JboSyncLock;
import oracle.jbo.JboWarning;
import oracle.jbo.Key;
import oracle.jbo.LocaleContext;
import oracle.jbo.NameClashException;
import oracle.jbo.NoDefException;
import oracle.jbo.NoObjException;
import oracle.jbo.NotConnectedException;
import oracle.jbo.PCollException;
import oracle.jbo.Row;
import oracle.jbo.RowNotFoundException;
import oracle.jbo.RowSet;
import oracle.jbo.RowSetIterator;
import oracle.jbo.Session;
import oracle.jbo.SessionData;
import oracle.jbo.SharedHandle;
import oracle.jbo.StructureDef;
import oracle.jbo.Transaction;
import oracle.jbo.ValidationException;
import oracle.jbo.ViewLink;
import oracle.jbo.ViewLinkAlreadyExistsException;
import oracle.jbo.ViewObject;
import oracle.jbo.client.remote.PooledRequestHandler;
import oracle.jbo.common.AppModuleRequestHandler;
import oracle.jbo.common.AttributeDefValue;
import oracle.jbo.common.ClientDocument;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.EventGroup;
import oracle.jbo.common.InstrumentedEvent;
import oracle.jbo.common.JBOClass;
import oracle.jbo.common.JboEnvUtil;
import oracle.jbo.common.JboNameUtil;
import oracle.jbo.common.ObjectMarshaller;
import oracle.jbo.common.PropertyMetadata;
import oracle.jbo.common.RepConversion;
import oracle.jbo.common.SvcMsgRequestParams;
import oracle.jbo.common.TransPostControl;
import oracle.jbo.common.UserAznUtil;
import oracle.jbo.common.ampool.SessionCookie;
import oracle.jbo.common.colo.ColoApplicationModuleImpl;
import oracle.jbo.common.ws.WSApplicationModuleImpl;
import oracle.jbo.common.ws.WSApplicationModuleMarshaller;
import oracle.jbo.common.ws.WSViewObjectImpl;
import oracle.jbo.server.remote.colo.ServerApplicationModuleImpl;
import oracle.jbo.server.security.JboPolicyManager;
import oracle.svcmsg.ServiceMessage;
import oracle.svcmsg.SvcMsgSender;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* Server-side implementation, partial proxy, and factory for
* the {@link ApplicationModule} interface.
*/
public class ApplicationModuleImpl extends ContainerObjectImpl implements ApplicationModule, TransPostControl, SvcMsgSender, WSApplicationModuleMarshaller, TransactionListener
{
    /**
     * Each child kind is held twice: a map from instance name for lookup and a list in insertion
     * order for iteration and passivation. addChild and removeChild update both together, so any
     * new code that adds or drops a child must keep the pair in step.
     */
    private HashMap      mApplicationModules;
    ArrayList       mApplicationModuleList;
    private HashMap      mViewObjects;
    ArrayList       mViewObjectList;
    private HashMap      mViewLinks;
    ArrayList       mViewLinkList;
    /**
     * Only the root's session matters; getSession on any module reads the root's field and throws
     * IllegalStateException when the root has none.
     */
    private Session      mSession;
    /**
     * Set to true by prepareSession(SessionData) and cleared by the root's resetState;
     * passivateConnectionState does nothing while it is false.
     */
    private boolean      mIsReferencedBySession;
    /**
     * Set by createRootApplicationModule and by activate. Snapshot, passivation and state-removal
     * methods on a non-root module forward to the root because of this flag.
     */
    private boolean      mIsRoot;
    /**
     * Copied from the definition in setDef. When true, the find methods load a missing component
     * from the definition on demand, and name-uniqueness checks also reject names the definition
     * declares but has not yet loaded.
     */
    private boolean      mIsLoadComponentsLazily;
    /**
     * Set by remove; getTransApplicationModule then goes through findApplicationModuleForTrans
     * instead of directly to the root.
     */
    private boolean      mIsDead;

    /**
     * Component-load counter: -1 means components were never loaded (isLoaded returns false), 0
     * means everything is loaded, and a positive value counts the components still to load. remove
     * and resetState put it back to -1.
     */
    private int          mNumComponentsToLoad = -1;
    /**
     * Working-set marshaller. Most marshalling calls go through checkWSMarshaller first;
     * marshalForActivate and getCurrentWorkingSet instead return null when it is missing.
     */
    private WSApplicationModuleMarshaller mWSMarshaller;

    /**
     * Receives warnings passed to addWarning; remove clears it.
     */
    private JboExceptionHandler mExHandler;
    private boolean        mDeferredValidation;
    /**
     * Only the root's value is used: getDBTransaction and getTransaction always read
     * root.mTransaction. activate, txnCreated and txnRemoved replace it, and remove on the root
     * clears it after rolling back.
     */
    private DBTransaction  mTransaction;
    private int            mIsTransactionShared = -1; // 1: shared, 0: not shared, -1: not yet determined

    /**
     * Number of pending events. While it is positive and the transaction is shared, every
     * getSyncLock call first asks the transaction to process pending events.
     */
    int             mNumPendingEvents;
    private ApplicationModuleDefImpl mAMInfo;
    /**
     * Created on first use by getAMSerializer or setStoreForPassiveState. txnCreated and
     * txnRemoved keep its txn field pointing at the current transaction.
     */
    private Serializer mAMSerializer;
    /**
     * Lock object. A child module takes the root's lock, so the whole module tree synchronizes on
     * a single object.
     */
    private JboSyncLock mSyncLock;
    /**
     * True from activate until the first prepareSession(SessionData). During that window the
     * session given to activate is kept instead of a new one being built from the client's
     * environment.
     */
    private boolean        mSessionActivated;
    /**
     * True when the instance name was generated rather than supplied.
     * removeSessionApplicationModules removes such children, while named ones are only reset.
     */
    private boolean       mIsNameGenerated;
    // Colocated object stubs on client
    private ServerApplicationModuleImpl mColoApplicationModule;
    // Remote adapter to manage server remote/polymorphic calls
    private ApplicationModuleRemoteAdapter mRemoteAdapter;

    // Snapshot stack for private API for managing state snapshots
    private Stack mSnapshotStack;
    /**
     * Maps a snapshot id (Integer) to its index on mSnapshotStack. pushSnapshot and
     * rebuildStackIndexMap keep it aligned with the stack, and every place that nulls or swaps the
     * stack does the same to this map.
     */
    private HashMap mSnapshotStackIndexByIdMap;
    /**
     * Stack index of a snapshot that activateFromStack reused without popping it (the
     * save-for-later environment setting).
     */
    private int mSnapshotStackIndex = -1;

    // Deferred snapshot handle and the client data that goes with it
    private SnapshotHandle mDeferredSnapshotHandle;
    /**
     * Client data saved with mDeferredSnapshotHandle. passivateStateInternal consumes both
     * together on the next passivation.
     */
    private byte[] mDeferredClientData;

    // Passivated connection state, either as bytes or as a passivation id
    private byte[]         mConnStateData;
    /**
     * -1 means no id is stored. Together with a null mConnStateData, this makes
     * isConnectionStatePassivated return false.
     */
    private int            mConnStatePassivationId = -1;
    // Internal rowsets that take part in passivation, by full name
    private HashMap mPassivateRSMap;
    /**
     * True during one activateState call when the marshaller is in sync mode 2 and activation-mode
     * bit 4 is set. activateVOs then marshals client-bound iterators before it restores VO
     * settings.
     */
    private boolean         mTmpActivateClient; // tmp variable used by Activate

    /**
     * Short name of the built-in default definition, whose full name is "$DefaultAppModule".
     */
    public final static String DEFAULT_DEF_NAME = JboNameUtil.getLastPartOfName("$DefaultAppModule");
    final static String MTH_createViewLinkFromDefName = "ApplicationModuleImpl.createViewLink";
    final static String MTH_createViewLinkFromEntityAssocName = "ApplicationModuleImpl.createViewLinkFromEntityAssocName";
    final static String MTH_createViewLinkBetweenViewObjects =  "ApplicationModuleImpl.createViewLinkBetweenViewObjects";
    /**
     * Shared default definition, built once by initDefaultDef. It is used whenever a root or child
     * module is created without a definition.
     */
    private static ApplicationModuleDefImpl mDefaultDef;
    private static String sMyName;
    /**
     * Client request handler, built on the first call to getAppModuleRequestHandler and then
     * reused.
     */
    private AppModuleRequestHandler mCliReqHandler;
    /**
     * Starts at 1 and is put back to 1 by the root's resetState; otherwise it is only read and
     * written through getReleaseLevel and setReleaseLevel.
     */
    private int mReleaseLevel;

    static
    {
        // Cached class name for this class.
        sMyName = ApplicationModuleImpl.class.getName();
    }

    /**
     * Builds the default definition and registers it in MetaObjectManager under
     * "$DefaultAppModule", so later lookups of that full name resolve to the same object. The
     * constructor and createRootApplicationModule both call it.
     */
    private static void initDefaultDef()
    {
        if (mDefaultDef == null) {
            mDefaultDef = new ApplicationModuleDefImpl();
            mDefaultDef.setName(DEFAULT_DEF_NAME);
            mDefaultDef.setFullName("$DefaultAppModule");
            mDefaultDef.setComponentClass(ApplicationModuleImpl.class);
            MetaObjectManager.insertMetaObject("$DefaultAppModule", mDefaultDef);
        }
    }

    /**
     * Each instance builds its own child maps and lists, presized for about 10 modules and 50 view
     * objects and links. The name stays empty until createRef or setName assigns one.
     */
    protected ApplicationModuleImpl()
    {
        initDefaultDef();
        mApplicationModules = new HashMap(10);
        mApplicationModuleList = new ArrayList(10);
        mViewObjects = new HashMap(50);
        mViewObjectList = new ArrayList(50);
        mViewLinks = new HashMap(50);
        mViewLinkList = new ArrayList(50);
        mReleaseLevel = 1;
        setName("");
    }

    /**
     * Returns the lock shared by the module tree. The root creates its lock lazily with
     * double-checked locking on itself; a child copies the root's lock, or makes a private one if
     * no root is found or the lookup throws. Each call can also flush pending transaction events.
     */
    public final Object getSyncLock()
    {
        if (mSyncLock == null) {
            if (isRoot()) {
                synchronized(this) {
                    if (mSyncLock == null) {
                        mSyncLock = new JboSyncLock();
                    }
                }
            }
            else {
                try {
                    // A child reaches its root first so that all modules in the tree end up on one
                    // lock object.
                    ApplicationModuleImpl rootAM = getRootApplicationModule();
                    mSyncLock = (rootAM == null?new JboSyncLock():
                        ((JboSyncLock)rootAM.getSyncLock()));
                }
                catch (Exception e) {
                    mSyncLock = new JboSyncLock();
                }
            }
        }

        // This runs on every call, not only on the first one, so taking the lock is also the point
        // where pending events reach a shared transaction.
        if (isTransactionShared() && (mNumPendingEvents > 0)) {
            DBTransactionImpl txn = (DBTransactionImpl)getDBTransaction();
            txn.processPendingEvents();
        }

        return mSyncLock;
    }

    /**
     * @param defName Name of an ApplicationModuleDef
     * @param sn a {@link Session} - you must supply a session, not null. See {@link SessionImpl#init}.
     * @return Peer information for the root of an application module instance. 
     */
    public static ApplicationModuleImpl createRootApplicationModule(String defName, Session sn)
    {
        // Instrumentation id; 0 unless instrumentation is active, and passed to endEvent at the
        // end.
        int i = 0;
        if (InstrumentedEvent.isActive)
            i = InstrumentedEvent.startEvent(EventGroup.BC4J_CREATE_ROOTAM, new StringBuffer().append("Create Root Application Module '").append(defName).append("'").toString());
        ApplicationModuleDefImpl def = null;
        String instName = null;
        // A null definition name or "$DefaultAppModule" selects the shared default definition and
        // the instance name "Root".
        if (defName == null || defName.equals("$DefaultAppModule"))
        {
            initDefaultDef();
            def      = mDefaultDef;
            instName = "Root";
        }
        else
        {
            if (JboEnvUtil.inJServer())
                set8iProjectName(sn);
            def      = ApplicationModuleDefImpl.findDefObject(defName);
            // Named definitions are looked up by name, and the instance is named after the last
            // part of the definition name as JboNameUtil extracts it.
            instName = JboNameUtil.getLastPartOfName(defName);
        }
        // Created under DEFAULT_DEF_NAME as a temporary name; setName below gives it its real
        // instance name.
        ApplicationModuleImpl am = (ApplicationModuleImpl) ComponentObjectImpl.createRef(DEFAULT_DEF_NAME, def);
        // Marked as root before components load and before activate, so branches that test isRoot
        // (lock choice, snapshot forwarding) treat it as the top of the tree.
        am.mIsRoot = true;
        // Load the components while holding the metadata map lock
        synchronized(MetaObjectManager.getSingleton().getMapLock()) {
            def.loadComponents(am);
            MetaObjectManager.getParser().reset();
        }
        SessionImpl newSN = (SessionImpl) sn;
        // The definition's package is registered on the session before the module is activated.
        newSN.addPackageDef(def.getPackageDef());

        am.setName(instName);
        // activate creates or joins the transaction and stores the session. prepareSession then
        // applies authentication and the session locale from the environment.
        am.activate(sn);
        am.prepareSession(sn);

        // callCreate returns without doing anything unless the new transaction is already
        // connected. Otherwise the create callbacks run later through makeDeferredCreateCalls when
        // a connection arrives.
        am.callCreate(am);

        if (Diagnostic.isOn())
        {
            Diagnostic.println(new StringBuffer().append("Created root application module: '").append(am.getDefFullName()).append("'").toString());
            Diagnostic.println(new StringBuffer().append("Locale is: '").append(sn.getLocale()).append("'").toString());
        }
        // The shared data handle is only created when MetaObjectManager reports the shared-handle
        // status as on.
        if (MetaObjectManager.getSharedHandleStatus())
            createXMLSharedDataHandle();
        if (InstrumentedEvent.isActive)
            InstrumentedEvent.endEvent(i);
        return am;
    }

    /**
     * Copies the trimmed "jbo.project" environment value into MetaObjectManager; a missing value
     * leaves the setting unchanged.
     */
    private static void set8iProjectName(Session sn)
    {
        Hashtable env = sn.getEnvironment();
        Object projName = env.get("jbo.project");
        if (projName != null)
            MetaObjectManager.set8iProjectSub(((String)projName).trim());
    }

    /**
     * Asks the shared handle to create a handle named "Shared_BC4J_" plus the current time in
     * milliseconds. It does this only when no handle name is recorded yet, and records the
     * returned name if creation succeeds. Outside the server environment it only prints a
     * diagnostic.
     */
    public static void createSharedDataHandle()
    {
        if (JboEnvUtil.inJServer())
        {
            SharedHandle shHandle = MetaObjectManager.getSharedHandle();
            long currTime = System.currentTimeMillis();
            String hName = "Shared_BC4J_".concat("").concat(Long.toString(currTime));
            String result = null;
            String mName = MetaObjectManager.getSharedHandleName();
            if (mName == null)
                result = shHandle.create(hName);
            if (result != null)
            {
                MetaObjectManager.setSharedHandleName(result);
                if (Diagnostic.isOn())
                    Diagnostic.println(new StringBuffer().append("Success in creating Shared Data Handle ").append(hName).toString());
            }
        }
        else
        if (Diagnostic.isOn())
            Diagnostic.println("Session not in Oracle 8i : Failed to create Handle");
    }

    /**
     * Follows the same steps as createSharedDataHandle; createRootApplicationModule calls this
     * form.
     */
    public static void createXMLSharedDataHandle()
    {
        if (JboEnvUtil.inJServer())
        {
            SharedHandle shHandle = MetaObjectManager.getSharedHandle();
            long currTime = System.currentTimeMillis();
            String hName = "Shared_BC4J_".concat("").concat(Long.toString(currTime));
            String result = null;
            String mName = MetaObjectManager.getSharedHandleName();
            if (mName == null)
                result = shHandle.create(hName);
            if (result != null)
            {
                MetaObjectManager.setSharedHandleName(result);
                if (Diagnostic.isOn())
                    Diagnostic.println(new StringBuffer().append("Success in creating Shared Data Handle ").append(hName).toString());
            }
        }
        else
        if (Diagnostic.isOn())
            Diagnostic.println("Session not in Oracle 8i : Failed to create Handle");
    }

    /**
     * Binds the root to a session and gives it a transaction. Depending on the environment this is
     * a null transaction, a shared transaction found or registered under a well-known key, or a
     * new private transaction that begins at once. All of this happens under the tree lock.
     */
    protected void activate(Session sn)
        throws IllegalStateException
    {
        synchronized (getSyncLock()) {
            // A module can be activated only once; a second call throws IllegalStateException.
            if (mSession != null)
                throw new IllegalStateException("Already Activated");
            // Marks that prepareSession(SessionData) should keep this session instead of building
            // a new one.
            mSessionActivated = true;

            mIsRoot = true;
            mSession = sn;

            //
            // check the useNullDBTransaction property to determine if we should use a Null transaction
            // and if useNullDBTransaction=true then create a NullDBTransaction rather than a 
            //  regular DBTransaction
            //
            if (useNullDBTransaction()) {
                NullDBTransactionImpl nullTxn = DatabaseTransactionFactory.getFactory()
                        .createNullTransaction();
                nullTxn.setTxnApplicationModuleImpl(this);
                mTransaction = nullTxn;
            } else {
                DBTransactionImpl txn      = null;
                // Transactions shared by name are stored in MetaObjectManager under
                // "__Shared__Transaction__" plus the name; for example "jbo.shared.txn" set to
                // "T1" gives the key "__Shared__Transaction__T1".
                String            txnName = getSharedTransactionName();
                String            key     = "__Shared__Transaction__" + txnName;

                //
                // Check if a shared transaction is specified
                //
                if (txnName != null)
                {
                    txn = (DBTransactionImpl)
                           MetaObjectManager.getSingleton().findLoadedObject(key);
                }

                // No shared transaction exists yet, so a new one is created, begun, and published
                // under the key when sharing is configured, so that later roots with the same name
                // join it.
                if (txn == null)
                {
                    txn = DatabaseTransactionFactory.getFactory().create();
                    txn.setTxnApplicationModuleImpl(this);
                    mTransaction = txn;
                    txn.beginTransaction();

                    if (txnName != null) {
                        MetaObjectManager.insertMetaObject(key, txn);
                    }
                }
                else
                {
                    // Joining an existing shared transaction re-points the transaction's owning
                    // module to this root.
                    txn.setTxnApplicationModuleImpl(this);
                    mTransaction = txn;
                }
            }
        }
    }

    /**
     * A null definition is allowed; removeChild passes null to detach a removed child. In that
     * case the lazy-loading flag keeps its old value.
     */
    void setDef(DefObject defObject)
    {
        mAMInfo = (ApplicationModuleDefImpl) defObject;
        if (defObject != null)
            mIsLoadComponentsLazily = mAMInfo.isLoadComponentsLazily();
    }

    /**
     * Definition accessor; returns the same object as getApplicationModuleDef.
     */
    DefObject getDef()
    {
        return getApplicationModuleDef();
    }

    public boolean isLoadComponentsLazily()
    {
        return mIsLoadComponentsLazily;
    }

    public void setLoadComponentsLazily(boolean isLoadComponentsLazily)
    {
        mIsLoadComponentsLazily = isLoadComponentsLazily;
    }

    /**
     * Makes sure every component the definition names is loaded, loading each missing view object,
     * view link, child module and component by name. It returns at once when the counter is
     * already 0. It loads everything through the definition when the counter is -1 (never loaded).
     * When recurse is true it repeats the process in every child module.
     */
    public void finishLoadingComponents(boolean recurse)
    {
        if (mNumComponentsToLoad == 0) {
            return;
        }

        ApplicationModuleDefImpl def = getApplicationModuleDef();

        if (mNumComponentsToLoad == -1) {
            def.loadComponents(this);
        }

        String[] vos = def.getViewObjectNames();
        int i;
        for (i = 0; i < vos.length; i++) {
            String name = vos[i];
            if (mViewObjects.get(name) == null) {
                def.loadViewObject(this, name);
            }
        }
        String[] vls = def.getViewLinkNames();
        for (i = 0; i < vls.length; i++) {
            String name = vls[i];
            if (mViewLinks.get(name) == null) {
                def.loadViewLink(this, name);
            }
        }
        String[] ams = def.getApplicationModuleNames();
        for (i = 0; i < ams.length; i++) {
            String name = ams[i];
            if (mApplicationModules.get(name) == null) {
                def.loadApplicationModule(this, name);
            }
        }
        String[] objs = def.getComponentObjectNames();
        for (i = 0; i < objs.length; i++) {
            String name = objs[i];
            if (mComponents.get(name) == null) {
                def.loadComponentObject(this, name);
            }
        }
        // After the loading passes the counter must be zero; any other value is treated as an
        // internal error and raises a JboException.
        if (mNumComponentsToLoad != 0) {
            throw new JboException("Internal error: NumComponentsToLoad not zero after finishLoadingComponents");
        }
        if (recurse) {
            ApplicationModuleImpl[] appsModules = getApplicationModuleImpls();
            for (int j = 0; j < appsModules.length; j++)
                appsModules[j].finishLoadingComponents(recurse);
        }
    }
    
    public ApplicationModuleDefImpl getApplicationModuleDef()
    {
        return mAMInfo;
    }

    public boolean isRoot()
    {
        return mIsRoot;
    }

    /**
     * Runs a component's create callback only when a transaction exists and is already connected.
     * Both checks return quietly instead of failing, so a component created before a connection is
     * made gets its callback later from makeDeferredCreateCalls.
     */
    void callCreate(ComponentObjectImpl comp)
    {                             // This is not a recursive call.
        Transaction txn = getTransaction();
        if (txn == null) {
            return;          // Don't call create if there is no transaction
        }

        // isConnected(false) is used here; the argument is passed straight to the transaction.
        if (!((DBTransaction)txn).isConnected(false)) {
            return; // None of the ViewObjects is connected yet.
        }

        comp.callCreate();
    }

    /**
     * Replays the create callbacks skipped by callCreate, in this order: this module, its view
     * objects, each child module recursively, its view links, then its plain components.
     * callAfterConnect runs it on the root when a transaction is created.
     */
    void makeDeferredCreateCalls()
    {
        callCreate(this);

        int i;
        for (i = 0; i < mViewObjectList.size(); i++) {
            callCreate((ComponentObjectImpl)mViewObjectList.get(i));
        }
        for (i = 0; i < mApplicationModuleList.size(); i++) {
            ((ApplicationModuleImpl)mApplicationModuleList.get(i)).makeDeferredCreateCalls();
        }
        for (i = 0; i < mViewLinkList.size(); i++) {
            callCreate((ComponentObjectImpl)mViewLinkList.get(i));
        }
        for (i = 0; i < mComponentList.size(); i++) {
            callCreate((ComponentObjectImpl)mComponentList.get(i));
        }
    }

    /**
     * Registers the child with the base container and then in the map and list for its kind. View
     * objects also get their proxy names from this module's definition. The instanceof checks run
     * from the most specific type down, so anything that is not a view object, view link or module
     * lands among the plain components.
     */
    protected void addChild(ComponentObjectImpl child)
    {
        super.addChild(child);
        String name = child.getName();
        if (child instanceof ViewObjectImpl)
        {
            mViewObjects.put(name, child);
            mViewObjectList.add(child);
            ViewObjectImpl viewObj = (ViewObjectImpl)child;
            getApplicationModuleDef().setProxyNames(viewObj);
        }
        else if (child instanceof ViewLinkImpl)
        {
            mViewLinks.put(name, child);
            mViewLinkList.add(child);
        }
        else if (child instanceof ApplicationModuleImpl)
        {
            mApplicationModules.put(name, child);
            mApplicationModuleList.add(child);
        }
        else
        if (child instanceof ComponentObjectImpl)
        {
            mComponents.put(name, child);
            mComponentList.add(child);
        }
    }

    /**
     * Detaches the child's definition and drops it from this module's map and list, but only when
     * this module is its parent. The base removeChild runs in every case.
     */
    protected void removeChild(ComponentObjectImpl child)
    {
        if (child.getParent() == this)
        {
            if (child instanceof ViewObjectImpl)
            {
                ViewObjectImpl viewObj = (ViewObjectImpl)child;
                viewObj.setDef(null);
                mViewObjects.remove(viewObj.getName());
                mViewObjectList.remove(viewObj);
            }
            else if (child instanceof ViewLinkImpl)
            {
                ViewLinkImpl viewLink = (ViewLinkImpl)child;
                viewLink.setDef(null);
                mViewLinks.remove(viewLink.getName());
                mViewLinkList.remove(viewLink);
            }
            else if (child instanceof ApplicationModuleImpl)
            {
                ApplicationModuleImpl viewAppModule = (ApplicationModuleImpl)child;
                viewAppModule.setDef(null);
                mApplicationModules.remove(viewAppModule.getName());
                mApplicationModuleList.remove(viewAppModule);
            }
            else
            if (child instanceof ComponentObjectImpl)
            {
                ComponentObjectImpl comp = child;
                comp.setDef(null);
                mComponents.remove(comp.getName());
                mComponentList.remove(comp);
            }
        }
        super.removeChild(child);
    }

    /**
     * Falls back to DEFAULT_DEF_NAME when no definition is attached, after reporting the missing
     * definition through Diagnostic.ASSERT.
     */
    public String getDefName()
    {
        ApplicationModuleDefImpl defObj = getApplicationModuleDef();
        if (defObj == null)
        {
            Diagnostic.ASSERT(false, "ApplicationModuleImpl's def is null");
        }
        return defObj == null?DEFAULT_DEF_NAME:defObj.getName();
    }

    /**
     * Like getDefName, but returns the full name, with "$DefaultAppModule" as the fallback.
     */
    public String getDefFullName()
    {
        ApplicationModuleDefImpl defObj = getApplicationModuleDef();
        if (defObj == null)
        {
            Diagnostic.ASSERT(false, "ApplicationModuleImpl's def is null");
        }
        return defObj == null?"$DefaultAppModule":defObj.getFullName();
    }

    /**
     * A null or empty definition name builds the child from the default definition. Name checks
     * are applied, so an explicit name already in use raises NameClashException.
     */
    public ApplicationModule createApplicationModule(String instanceName, String defName)
    {
        return createApplicationModuleImpl(
            instanceName,
            defName == null || defName.length() <= 0
                ? null
                : ApplicationModuleDefImpl.findDefObject(
                    defName
                ),
            true
        );
    }

    /**
     * Walks a dotted name one segment at a time: it takes the first segment from this module's
     * children (loading it from the definition when lazy loading is on), then searches for the
     * remaining segments inside that child. It returns null as soon as any segment is missing.
     */
    ApplicationModuleImpl doFindApplicationModule(String name)
    {
        String thisName = JboNameUtil.getFirstPartOfName(name);
        String rest = JboNameUtil.getRemainingPartOfName(name);
        ApplicationModuleImpl childAM = (ApplicationModuleImpl)mApplicationModules.get(thisName);
        if (childAM == null && isLoadComponentsLazily())
            childAM = (ApplicationModuleImpl)getApplicationModuleDef().loadApplicationModule(this, thisName);
        if (childAM != null && rest != null)
            childAM = childAM.doFindApplicationModule(rest);
        return childAM;
    }

    /**
     * Resolves names[currentIndex..endIndex-1] relative to this module. On the last segment it
     * tries view object, module, view link and component, in that order, filtered by claz. Two or
     * three segments from the end, a view object with a row set (and an iterator) is tried.
     * Otherwise the segment must be a child module and the search continues inside it at the next
     * index.
     */
    Object findObjectOfName(String names[], Class claz, int currentIndex, int endIndex)
    {
        Object result = null;
        String name = names[currentIndex];
        ApplicationModule appMod = null;
        // For example, names {"a","b","c"} with endIndex 3 reach this branch only at index 2,
        // where "c" is looked up among the current module's objects.
        if (currentIndex == endIndex - 1)
        {
            Object found = null;
            if ((claz == null || claz == ViewObject.class) && (found = findViewObject(name)) != null)
                return found;
            if ((claz == null || claz == ApplicationModule.class) && (found = findApplicationModule(name)) != null)
                return found;
            if ((claz == null || claz == ViewLink.class) && (found = findViewLink(name)) != null)
                return found;
            if ((claz == null || claz == ComponentObject.class) && (found = findComponentObject(name)) != null)
                return found;
            return null;
        }
        // For {"a","b","c"}: at index 0 (endIndex-3) view object "a", row set "b" and iterator "c"
        // are tried when claz is null or RowSetIterator; at index 1 (endIndex-2) view object "b"
        // with row set "c" is tried when claz is null or RowSet.
        if (currentIndex == endIndex - 2 || currentIndex == endIndex - 3)
        {
            String subName = names[currentIndex + 1];
            ViewObject vo = null;
            if ((claz == null || currentIndex == endIndex - 2 && claz == RowSet.class || currentIndex == endIndex - 3 && claz == RowSetIterator.class) && (vo = findViewObject(name)) != null)
            {
                RowSet rs = vo.findRowSet(subName);
                if (rs != null)
                {
                    if (currentIndex == endIndex - 2)
                        return rs;
                    RowSetIterator rsi = null;
                    if ((rsi = rs.findRowSetIterator(names[currentIndex + 2])) != null)
                        return rsi;
                }
            }
        }
        // If no row set or iterator matched, the segment is treated as a child module name and the
        // search moves one segment deeper; a missing module returns null.
        if (result == null)
        {
            appMod = findApplicationModule(name);
            if (appMod != null)
                result = ((ApplicationModuleImpl)appMod).findObjectOfName(names, claz, currentIndex + 1, endIndex);
        }
        return result;
    }

    public Object findObject(String name)
    {
        return findObject(name, null);
    }

    /**
     * Splits the name on every dot into segments, so "Dept.Emps.it1" becomes
     * {"Dept","Emps","it1"}, and resolves them from this module with findObjectOfName.
     */
    public Object findObject(String name, Class claz)
    {
        ArrayList top = new ArrayList(2);
        int index;
        for (;(index = name.indexOf('.')) >= 0; name = name.substring(index + 1))
            top.add(name.substring(0, index));

        top.add(name);
        String tempName[] = new String[top.size()];
        tempName = (String[])top.toArray(tempName);
        top = null;
        return findObjectOfName(tempName, claz, 0, tempName.length);
    }

    /**
     * Searches for a module by dotted name, first relative to this module and then relative to the
     * root. A null or empty name returns the root. When the first segment is the root's own name
     * it is stripped, so the root's name alone also returns the root.
     */
    public ApplicationModule findApplicationModule(String name)
    {
        ApplicationModuleImpl topAM = getRootApplicationModule();
        ApplicationModuleImpl impl;
        if (isEmpty(name))
            impl = topAM;
        else
        {
            impl = doFindApplicationModule(name);
            if (impl == null && topAM != null)
            {
                String thisName = JboNameUtil.getFirstPartOfName(name);
                String rest     = JboNameUtil.getRemainingPartOfName(name);
                // A name that starts with the root's name is searched from the root without that
                // first segment; any other name is searched from the root in full.
                if (thisName.equals(topAM.getName()))
                {
                    if (rest == null)
                        return topAM;
                } else
                    rest = name;
                impl = topAM.doFindApplicationModule(rest);
            }
        }
        return impl;
    }

    public String[] getApplicationModuleNames()
    {
        return getApplicationModuleNames(true, false);
    }

    /**
     * Builds the list of child module names. With loadedOnly, the names of loaded children come
     * first in load order; with bothDefAndList, the definition's names that are not already
     * present are appended. For example, loaded {A,B} and definition {B,C} give {A,B,C}. If both
     * flags are false the result is empty.
     */
    public String[] getApplicationModuleNames(boolean loadedOnly, boolean bothDefAndList)
    {
        ArrayList aList = null;
        int aListSize = 0;
        String[] gList = null;
        int gListSize = 0;
        ApplicationModuleDefImpl def = getApplicationModuleDef();
        if (loadedOnly) {
            aList = mApplicationModuleList;
            aListSize = mApplicationModuleList.size();
        }
        if (bothDefAndList) {
            gList = def.getApplicationModuleNames();
            gListSize = gList.length;
        }
        if (aListSize == 0 && gListSize == 0)
            return new String[0];
        // When nothing is loaded, a copy of the definition's array is returned, so callers cannot
        // change the definition's own array.
        if (aListSize == 0 && gList != null)
            return (String[])gList.clone();
        ArrayList newList = new ArrayList(aListSize + gListSize);
        int i;
        for (i = 0; i < aListSize; i++)
            newList.add(((ApplicationModule)aList.get(i)).getName());

        for (int n = 0; n < gListSize; n++)
            if (!newList.contains(gList[n]))
            {
                newList.add(gList[n]);
                i++;
            }

        String merged[] = new String[newList.size()];
        return (String[])newList.toArray(merged);
    }

    /**
     * Moves the handle's entity to the end of the transaction's post list (op 11).
     */
    public void transPostPushback(int handle)
    {
        transPostRowOp(11, handle);
    }

    /**
     * Takes the handle's entity off the transaction's post list (op 12).
     */
    public void transPostRemove(int handle)
    {
        transPostRowOp(12, handle);
    }

    /**
     * Delegates to transPostRowOp with op 14.
     */
    public void transPostRevert(int handle)
    {
        transPostRefresh(14, handle);
    }

    public void transPostRefresh(int op, int handle)
    {
        transPostRowOp(op, handle);
    }

    /**
     * Applies a row operation to the entity registered in the transaction's post-listener table
     * under the handle, while the tree lock is held. An unknown op does nothing.
     */
    public void transPostRowOp(int op, int handle)
    {
        synchronized (getSyncLock()) {

            DBTransactionImpl dbTransaction = (DBTransactionImpl)getDBTransaction();
            Entity listener = dbTransaction.getTransPostListener(handle);
            switch (op)
            {
            case 11: // push back to the end of the post list
                if (listener != null) {
                    dbTransaction.removeTransactionPostListener(listener);
                    dbTransaction.addTransactionPostListener(listener);
                }
                break;

            case 12: // remove from the post list
                if (listener != null) {
                    dbTransaction.removeTransactionPostListener(listener);
                }
                break;

            // Ops 14, 15 and 16 call refresh on the entity with 0, 1 and 10 respectively. Unlike
            // ops 11 and 12, they raise RowNotFoundException when the handle matches no entity.
            case 14:
                if (listener != null)
                    listener.refresh(0);
                else
                    throw new RowNotFoundException(handle);
                break;

            case 15:
                if (listener != null)
                    listener.refresh(1);
                else
                    throw new RowNotFoundException(handle);
                break;

            case 16:
                if (listener != null)
                    listener.refresh(10);
                else
                    throw new RowNotFoundException(handle);
                break;
            }
        }
        
    }

    /**
     * Reads entity metadata or attribute values through a post-listener handle, under the tree
     * lock. The op code picks the result, and an unknown op returns null.
     */
    public Object transPostGetAttr(int op, int handle, int attrNum, String aName)
    {
        synchronized (getSyncLock()) {

            Object value = null;
            DBTransactionImpl dbTrans = (DBTransactionImpl)getDBTransaction();
            Entity entity = dbTrans.getTransPostListener(handle);

            switch (op) {

            case 20: // structure definition
                // Returns an array of AttributeDefValue built by getAttributeDefs from the
                // entity's structure definition.
                value = getAttributeDefs(entity.getStructureDef());
                break;

            case 101: // attribute value by index
                value = entity.getAttribute(attrNum);
                break;

            case 102: // attribute value by name
                value = entity.getAttribute(aName);
                break;

            case 131: // attribute count
                value = new Integer(entity.getAttributeCount());
                break;

            case 132: // attribute index by name
                value = new Integer(entity.getAttributeIndexOf(aName));
                break;
            }
            return value;
        }
    }

    /**
     * Writes an attribute of the entity found by handle, by index for op 111 or by name for op
     * 122; any other op is ignored.
     */
    public void transPostSetAttr(int op, int handle, int attrNum, String aName, Object value)
    {
        synchronized (getSyncLock()) {
            DBTransactionImpl dbTrans = (DBTransactionImpl)getDBTransaction();
            Entity entity = dbTrans.getTransPostListener(handle);

            switch (op) {

            case 111:   // by index
                entity.setAttribute(attrNum, value);
                break;

            case 122: // by name
                entity.setAttribute(aName, value);
                break;

            }
        }
    }

    /**
     * Returns the entity registered under the handle as a Row, or null if none is registered.
     */
    public Row getEntityRowFromHandle(int handle)
    {
        return (Row)((DBTransactionImpl)getDBTransaction()).getTransPostListener(handle);
    }

    /**
     * sync, setBoundToWorkingSet, setSyncMode, detach, afterActivation and bindToWorkingSet do
     * nothing on the server. afterActivation is still called at the end of doActivateState as a
     * hook.
     */
    public void sync()
    {
    }

    public void setBoundToWorkingSet(boolean bound)
    {
    }

    public void setSyncMode(int i)
    {
    }

    /**
     * Installs the marshaller that the working-set delegations below use.
     */
    public void setWorkingSetMarshaller(WSApplicationModuleMarshaller marshaller)
    {
        mWSMarshaller = marshaller;
    }

    public WSApplicationModuleMarshaller getWorkingSetMarshaller()
    {
        return mWSMarshaller;
    }

    public void detach()
    {
    }

    public void afterActivation(int syncMode)
    {
    }

    public void bindToWorkingSet(WSApplicationModuleImpl workingSet)
    {
    }

    /**
     * Returns null when no marshaller is installed, instead of creating one.
     */
    public WSApplicationModuleImpl getCurrentWorkingSet()
    {
        if (mWSMarshaller != null)
            return mWSMarshaller.getCurrentWorkingSet();
        else
            return null;
    }

    /**
     * Always returns false on the server.
     */
    public boolean hasPendingDataPosts()
    {
        return false;
    }

    /**
     * Makes sure a marshaller exists before a delegation uses it. When none is set, the colocated
     * module is created on demand (getColoApplicationModule). If the marshaller is still null
     * afterwards, the missing marshaller is reported through Diagnostic.ASSERT.
     */
    private void checkWSMarshaller()
    {
        if (mWSMarshaller == null) {
            // The colocated application module is created on demand
            getColoApplicationModule();
            if (mWSMarshaller == null) {
                Diagnostic.ASSERT(false, "WorkingSet Marshaller is null");
            }
        }
    }
    
    /**
     * Builds a pooled request handler from the colocated module's info and the given transition
     * object, which must be a SessionCookie. The handler is initialized with this session's
     * environment and its application module is returned.
     */
    public ApplicationModule createWorkerApplicationModule(Object transition)
    {
        PooledRequestHandler handler = PooledRequestHandler.createInstance(getColoApplicationModule().riGetApplicationModuleInfo(),
                                                                           (SessionCookie)transition);
        handler.init(getSession().getEnvironment());
        return handler.getApplicationModule();
    }

    /**
     * Built once from a client-side wrapper around the colocated module, initialized with the
     * session environment, and reused on later calls.
     */
    public AppModuleRequestHandler getAppModuleRequestHandler()
    {
        if (this.mCliReqHandler == null) {
            ColoApplicationModuleImpl coloAM = ColoApplicationModuleImpl.createClientApplicationModule(getColoApplicationModule());
            coloAM.init(getSession().getEnvironment());
            this.mCliReqHandler = coloAM.getApplicationModule();
        }
        
        return this.mCliReqHandler;
    }
    
    /**
     * Drives one synchronization cycle in a fixed order: initialize the working set, let the
     * marshaller sync it, do the working set's work, then tell the marshaller it finished (with
     * blnSuccess passed as false).
     */
    public void syncWorkingSet(WSApplicationModuleImpl wsAppMod)
    {
        wsAppMod.doInit();
        checkWSMarshaller();
        mWSMarshaller.syncWorkingSet(wsAppMod);
        wsAppMod.doWork();
        mWSMarshaller.finishSyncWorkingSet(wsAppMod, false);
    }

    public void finishSyncWorkingSet(WSApplicationModuleImpl wsAppMod, boolean blnSuccess)
    {

    }

    /**
     * This delegation and the ones below make sure the marshaller exists and then forward the call
     * unchanged.
     */
    public ServiceMessage sendWorkingSetRequests(String responseName, WSApplicationModuleImpl wsAppMod, ServiceMessage requests)
    {
        checkWSMarshaller();
        return mWSMarshaller.sendWorkingSetRequests(responseName, wsAppMod, requests);
    }

    public String getResponseName()
    {
        checkWSMarshaller();
        return mWSMarshaller.getResponseName();
    }

    public int getRemoteObjectId(Object obj)
    {
        checkWSMarshaller();
        return mWSMarshaller.getRemoteObjectId(obj);
    }

    public Object marshal(Object pubObj)
    {
        checkWSMarshaller();
        return mWSMarshaller.marshal(pubObj);
    }

    /**
     * Forwards to the marshaller when one is installed and returns null otherwise. It never
     * creates a marshaller, so activation without one does nothing here.
     */
    public Object marshalForActivate(Object implObj)
    {
        if (mWSMarshaller != null)
            return mWSMarshaller.marshalForActivate(implObj);
        else
            return null;
    }

    public void addResponse(Serializable result)
    {
        checkWSMarshaller();
        mWSMarshaller.addResponse(result);
    }

    public void setDataModelRefresh(boolean setRefresh)
    {
        checkWSMarshaller();
        mWSMarshaller.setDataModelRefresh(setRefresh);
    }

    public ObjectMarshaller getObjectMarshaller()
    {
        checkWSMarshaller();
        return mWSMarshaller.getObjectMarshaller();
    }

    /**
     * The sync mode is fixed at 1 for the server-side module.
     */
    public int getSyncMode()
    {
        // Fixed on the server
        return 1;
    }

    public String[] getViewObjectNames()
    {
        return getViewObjectNames(true, false);
    }

    /**
     * Same merge as getApplicationModuleNames, applied to view objects: loaded instance names
     * first, then definition names not yet present, or a copy of the definition's array when
     * nothing is loaded.
     */
    public String[] getViewObjectNames(boolean loadedOnly, boolean bothDefAndList)
    {
        ArrayList vList = null;
        int vListSize = 0;
        String[] gList = null;
        int gListSize = 0;
        ApplicationModuleDefImpl def = getApplicationModuleDef();
        if (loadedOnly) {
            vList = mViewObjectList;
            vListSize = mViewObjectList.size();
        }
        if (bothDefAndList) {
            gList = def.getViewObjectNames();
            gListSize = gList.length;
        }
        if (vListSize == 0 && gListSize == 0)
            return new String[0];
        if (vListSize == 0 && gList != null)
            return (String[])gList.clone();
        ArrayList newList = new ArrayList(vListSize + gListSize);
        int i;
        for (i = 0; i < vListSize; i++)
            newList.add(((ViewObject)vList.get(i)).getName());

        for (int n = 0; n < gListSize; n++)
            if (!newList.contains(gList[n]))
            {
                newList.add(gList[n]);
                i++;
            }

        String merged[] = new String[newList.size()];
        return (String[])newList.toArray(merged);
    }

    public String[] getViewLinkNames()
    {
        return getViewLinkNames(true, false);
    }

    /**
     * Same merge as getViewObjectNames, applied to view links.
     */
    public String[] getViewLinkNames(boolean loadedOnly, boolean bothDefAndList)
    {
        ArrayList vList = null;
        int vListSize = 0;
        String[] gList = null;
        int gListSize = 0;
        ApplicationModuleDefImpl def = getApplicationModuleDef();
        if (loadedOnly) {
            vList = mViewLinkList;
            vListSize = mViewLinkList.size();
        }
        if (bothDefAndList) {
            gList = def.getViewLinkNames();
            gListSize = gList.length;
        }
        if (vListSize == 0 && gListSize == 0)
            return new String[0];
        if (vListSize == 0 && gList != null)
            return (String[])gList.clone();
        ArrayList newList = new ArrayList(vListSize + gListSize);
        int i;
        for (i = 0; i < vListSize; i++)
            newList.add(((ViewLink)vList.get(i)).getName());

        for (int n = 0; n < gListSize; n++)
        {
            if (!newList.contains(gList[n]))
            {
                 newList.add(gList[n]);
                i++;
            }
        }

        String merged[] = new String[newList.size()];
        return (String[])newList.toArray(merged);
    }

    /**
     * Returns a new array of the loaded view links in creation order; callers can remove links
     * while iterating over it.
     */
    public ViewLinkImpl[] getViewLinks()
    {
        ViewLinkImpl vLinks[] = new ViewLinkImpl[mViewLinkList.size()];
        return (ViewLinkImpl[])mViewLinkList.toArray(vLinks);
    }

    String verifyViewLinkParams(String name, String defName, ViewObject master, ViewObject detail, String mthName, boolean veryUnique)
    {
        if (master == null) {
            throw new InvalidParamException(mthName,"master","null","null not allowed");
        }

        if (detail == null) {
            throw new InvalidParamException(mthName,"detail","null","null not allowed");
        }

        boolean isAutoGenerated = isEmpty(name);
        if (isEmpty(defName))
            defName = "ViewLink";

        do {
            if (isAutoGenerated)
                name = JboNameUtil.getInstNameFromDefName(defName);
            else
              if (!JboNameUtil.isNameValid(name))
                throw new InvalidObjNameException(115,name);

            // With veryUnique false the name is accepted without checking for clashes; callers
            // pass false only for names this method has already checked.
            if (!veryUnique || mViewLinks.get(name) == null && (!isLoadComponentsLazily() || !getApplicationModuleDef().hasViewLink(name)))
                return name;
        } while (isAutoGenerated);
        // Only explicit names get here, because generated names keep looping until they are free.
        throw new NameClashException(115,name);
    }

    /**
     * Checks that the attributes used by the link
     * exist on the view.
     */
    void verifyViewLinkAttributes(ViewObjectImpl view, AttributeDef[] defs, String mthName)
    {
        ViewAttributeDefImpl[] viewDefs = view.getViewAttributeDefImpls();
        for (int i = 0; i < defs.length; i++)
        {
            boolean found = false;
            for (int j = 0; j < viewDefs.length; j++)
            {
                if (((AttributeDefImpl)defs[i]) == viewDefs[j].getAttributeDefImpl())
                {
                    found = true;
                    break;
                }
            }
            if (!found) {
                throw new InvalidParamException(mthName,"view",view.getName(),"attribute "+defs[i].getName()+" not found");
            }
        }
    }

    /**
     * Creates and connects a view link instance from a definition. It picks and checks the name,
     * registers the link as a child, sets source and destination, and runs its create callback.
     */
    ViewLink createViewLink(String name, ViewLinkDefImpl def, ViewObject master, ViewObject detail, boolean veryUnique)
    {
        name = verifyViewLinkParams(name, def.getName(), master, detail, MTH_createViewLinkFromDefName, veryUnique);
        // The link is registered with addChild before source and destination are set, so a failure
        // in setSource, setDestination or callCreate would leave it in the child lists; the two
        // catch blocks below undo that before the exception is rethrown.
        ViewLinkImpl comp = (ViewLinkImpl)ComponentObjectImpl.createRef(name, def);
        try {
            addChild(comp);
            comp.setSource(master);
            comp.setDestination(detail);
            callCreate(comp);
            return comp;
        }
         catch (ViewLinkAlreadyExistsException e) {
            //
            //   Unwind the view link from both view objects and from our lists,
            //   but keep the link itself for the rethrown exception
            //
            ((ViewObjectImpl)master).removeViewLink(comp, false);
            ((ViewObjectImpl)detail).removeViewLink(comp, false);
            // For an already-existing link, only this module's entries are dropped by hand,
            // because the link object goes out with the exception; any other JboException removes
            // the link by name.
            mViewLinks.remove(comp.getName());
            mViewLinkList.remove(comp);
            throw e;
        } catch (JboException e) {
            //   Remove it, in case it was added
            removeViewLink(name);
            throw e;
        }
    }

    public ViewLink createViewLink(String name, String definitionName, ViewObject master, ViewObject detail)
    {
        return createViewLink(name, ViewLinkDefImpl.findDefObject(definitionName), master, detail, true);
    }

    /**
     * Builds a view link from an entity association. It checks that the master view uses the
     * association's source entity and the detail view uses its destination, and that the master
     * has the association's attributes. It then builds a dynamic link definition, registers it,
     * and creates the instance.
     */
    public ViewLink createViewLinkFromEntityAssocName(String name, String assocName, ViewObject master, ViewObject detail)
    {
        name = verifyViewLinkParams(name, name, master, detail, MTH_createViewLinkFromEntityAssocName, true);

        EntityAssociation assoc = EntityAssociation.findEntityAssociation(assocName);

        ViewLinkDefImpl def = null;
        def = new ViewLinkDefImpl();

        // An association-reference instance is created for the association, named from the
        // association's name.
        EntityAssociationReference deft= (EntityAssociationReference)
         ComponentObjectImpl.createRef(JboNameUtil.getInstNameFromDefName(assoc.getName()), assoc);

        ViewDefImpl masterViewDef = ((ViewObjectImpl)master).getViewDef();
        ViewDefImpl detailViewDef = ((ViewObjectImpl)detail).getViewDef();
        EntityDefImpl ownerDef    = masterViewDef.getEntityDef(assoc
                                                               .getSourceOwner()
                                                               .getFullName());

        // A master view without the association's source entity, or a detail view without its
        // destination entity, raises InvalidParamException with the message "entity def mismatch".
        if (ownerDef == null)
            throw new InvalidParamException(MTH_createViewLinkFromEntityAssocName,"master",
                                            master.getName(),"entity def mismatch");

        ownerDef = detailViewDef.getEntityDef(assoc.getDestinationOwner()
                .getFullName());
        if (ownerDef == null)
            throw new InvalidParamException(MTH_createViewLinkFromEntityAssocName,"detail",detail.getName(),"entity def mismatch");

        verifyViewLinkAttributes((ViewObjectImpl)master, assoc.getAttributeDefImpls(), MTH_createViewLinkFromEntityAssocName);

        ((ViewObjectImpl)detail).getViewAttributeDefImpls();

        // The entity usages in the two view definitions that match the association's owners become
        // the reference's two ends; a usage that is not found is passed as null.
        EntityReference src = getEntityReference(
                                  (EntityDefImpl) assoc.getSourceOwner(),
                                  masterViewDef);
        EntityReference dst = getEntityReference(
                                  (EntityDefImpl) assoc.getDestinationOwner(),
                                  detailViewDef);

        // these are reference directions as opposed to view to entity
        // directions
        deft.setEntityReference(src);
        deft.setOtherEntityReference(dst);
        def.buildLinkEnds(masterViewDef, null, -1, true,
                          null, detailViewDef, null, -1,
                          true, null, deft, null, null);
        def.setName(name);
        def.setFullName(name);

        // The new definition is added to the dynamic objects package before the instance is
        // created from it.
        MetaObjectManager.getDynamicObjectsPackage().addChild(def, "ViewLink");
        // veryUnique is false because verifyViewLinkParams above has already checked the name.
        return createViewLink(name, def, master, detail, false);
    }

    /**
     * Builds a dynamic view link joining explicit master and detail attributes, and optionally
     * adds an accessor on the master. The accessor text may hold a second name after a colon,
     * which is passed to createViewLinkAccessor.
     */
    public ViewLink createViewLinkBetweenViewObjects(
        String vlName,
        String vlAccessor,
        ViewObject master,
        AttributeDef[] masterAttrs,
        ViewObject detail,
        AttributeDef[] detailAttrs,
         String srcTable)
    {
        String vloName = null;
        int    vldIndex = -1;
        if ( isEmpty(vlAccessor))
            vlAccessor = null;

        if (vlAccessor != null)
        {
            // For example, "Emps:DeptOfEmp" splits into accessor "Emps" and the extra name
            // "DeptOfEmp"; text without a colon leaves the extra name null.
            if ((vldIndex = vlAccessor.indexOf(':')) >= 0)
            {
                vloName     = vlAccessor.substring(vldIndex + 1);
                vlAccessor = vlAccessor.substring(0,vldIndex);
            }
        }

        vlName= verifyViewLinkParams(vlName, vlName, master, detail, MTH_createViewLinkBetweenViewObjects, true);
        if (vlAccessor != null)
        {
            // The accessor name must be a valid name and must not clash with an attribute already
            // on the master.
            verifyViewLinkAccessor(vlAccessor, master);
        }
        ViewLinkDefImpl def = new ViewLinkDefImpl();
        ViewDefImpl masterViewDef = ((ViewObjectImpl)master).getViewDef();
        ViewDefImpl detailViewDef = ((ViewObjectImpl)detail).getViewDef();
        ViewAttributeDefImpl srcAttrs[] = new ViewAttributeDefImpl[masterAttrs.length];
        ViewAttributeDefImpl dstAttrs[] = new ViewAttributeDefImpl[detailAttrs.length];
        // System.arraycopy into ViewAttributeDefImpl arrays throws ArrayStoreException if any
        // given attribute is not a ViewAttributeDefImpl.
        System.arraycopy(masterAttrs, 0, srcAttrs, 0, masterAttrs.length);
        System.arraycopy(detailAttrs, 0, dstAttrs, 0, detailAttrs.length);
        def.buildLinkEnds(masterViewDef, null, -1, true, srcAttrs, detailViewDef, null, -1, true, dstAttrs, null, srcTable, null);
        def.setName(vlName);
        def.setFullName(vlName);
        MetaObjectManager.getDynamicObjectsPackage().addChild(def, "ViewLink");
        ViewLink vl = createViewLink(vlName, def, master, detail, false);
        // The accessor is added only after the link exists, because the link object is passed to
        // createViewLinkAccessor.
        if (vlAccessor != null)
        {
            ((ViewObjectImpl)master).createViewLinkAccessor(
                 vlAccessor, vloName, vl,
                 (ViewObjectImpl)master,
                 (ViewObjectImpl)detail);
        }

        return vl;
    }

    /**
     * Looks up a view object by short name in this module only, loading it from the definition
     * when lazy loading is on; returns null if it is not found.
     */
    ViewObject doFindViewObject(String name)
    {
        ViewObject viewObj = (ViewObject) mViewObjects.get(name);
        if (viewObj == null && isLoadComponentsLazily())
            viewObj = getApplicationModuleDef().loadViewObject(this, name);
        return viewObj;
    }

    /**
     * Accepts a plain or a qualified name. The container part is resolved with
     * findApplicationModule (NoObjException if that fails) and the last part is looked up inside
     * that module. An empty name raises InvalidObjNameException.
     */
    public ViewObject findViewObject(String name)
    {
        if (isEmpty(name))
            throw new InvalidObjNameException(111, name);
        String objName = JboNameUtil.getLastPartOfName(name);
        String namespace = JboNameUtil.getContainerPartOfName(name);

        if (namespace != null) {
            ApplicationModuleImpl appModule =
                (ApplicationModuleImpl)findApplicationModule(namespace);
            if (appModule == null)
                throw new NoObjException(101, namespace);

            return appModule.doFindViewObject(objName);
        }

        return doFindViewObject(objName);
    }

    /**
     * Resolves like findViewObject but without lazy loading: components come only from the loaded
     * component map.
     */
    public ComponentObject findComponentObject(String name)
    {
        if (isEmpty(name))
            throw new InvalidObjNameException(171, name);
        String objName = JboNameUtil.getLastPartOfName(name);
        String namespace = JboNameUtil.getContainerPartOfName(name);

        if (namespace != null) {
            ApplicationModuleImpl appModule =
                (ApplicationModuleImpl)findApplicationModule(namespace);
            if (appModule == null)
                throw new NoObjException(101, namespace);

            return appModule.doFindComponentObject(objName);
        }

        return doFindComponentObject(name);
    }
    private ComponentObject doFindComponentObject(String name)
    {
        return (ComponentObject) mComponents.get(name);
    }

    /**
     * realOnly must be true for the definition to be consulted; with false, only loaded links are
     * returned.
     */
    ViewLink doFindViewLink(String name, boolean realOnly)
    {
        ViewLink viewLink = (ViewLink) mViewLinks.get(name);
        if (viewLink == null && isLoadComponentsLazily() && realOnly)
            viewLink = getApplicationModuleDef().loadViewLink(this, name);
        return viewLink;
    }

    public ViewLink findViewLink(String name)
    {
        if (isEmpty(name))
            throw new InvalidObjNameException(115, name);
        String linkName = JboNameUtil.getLastPartOfName(name);
        String namespace = JboNameUtil.getContainerPartOfName(name);

        if (namespace != null) {
            ApplicationModuleImpl appModule =
                (ApplicationModuleImpl)findApplicationModule(namespace);
            if (appModule == null)
                throw new NoObjException(101, namespace);

            return appModule.doFindViewLink(linkName, true);
        }

        return doFindViewLink(linkName, true);
    }

    /**
     * Transaction work is always done on the root module.
     */
    ApplicationModuleImpl findApplicationModuleForTrans(DBTransaction txn)
    {
        // Only the top level application module is used for transaction operations
        return getRootApplicationModule();
    }

    ApplicationModuleImpl getTransApplicationModule()
    {
        return (!mIsDead) ? getRootApplicationModule() : findApplicationModuleForTrans(getDBTransaction());
    }

    boolean isDead()
    {
        return mIsDead;
    }

    /**
     * Every module in the tree returns the root's transaction; a module with no root raises
     * NotConnectedException.
     */
    public DBTransaction getDBTransaction()
    {
        ApplicationModuleImpl root = getRootApplicationModule();
        if (root == null)
            throw new NotConnectedException();
        return root.mTransaction;
    }

    /**
     * Narrows the transaction to DBTransactionImpl and treats any other kind, such as a null
     * transaction, as not connected.
     */
    DBTransactionImpl getDBTransactionImpl()
    {
        DBTransaction trans = getDBTransaction();
        if (trans instanceof DBTransactionImpl)
            return (DBTransactionImpl)trans;
        else
            throw new NotConnectedException();
    }

    /**
     * True only when a root exists and its transaction is a DBTransactionImpl.
     */
    boolean hasTransaction()
    {
        ApplicationModuleImpl root = getRootApplicationModule();
        if (root != null)
            return root.mTransaction instanceof DBTransactionImpl;
        else
            return false;
    }

    public ViewObject[] getViewObjects()
    {
        ViewObject viewObj[] = new ViewObject[mViewObjectList.size()];
        return (ViewObject[])mViewObjectList.toArray(viewObj);
    }

    /**
     * Wraps the SQL in a full-SQL view definition named after the instance and creates the view
     * object from it, with the usual name checks.
     */
    public ViewObject createViewObjectFromQueryStmt(String name, String sql)
    {
        ViewDefImpl defObj = new ViewDefImpl();
        defObj.setQuery(sql);
        defObj.setFullSql(true);

        defObj.setName(name);
        defObj.setFullName(name);
        return createViewObject(name, defObj);
    }

    public ViewObject createViewObjectFromQueryClauses(String instName, String entityDefName, String selectClause, String fromClause, String whereClause, String orderByClause)
    {
        return doCreateViewObjectFromQueryClauses(instName, entityDefName, null, selectClause, fromClause, whereClause, orderByClause);
    }

    /**
     * An empty entity definition name creates the definition with no entity. The four clauses are
     * set on the new definition before the view object is created.
     */
    ViewObject doCreateViewObjectFromQueryClauses(String instName, String entityDefName, String usageName, String selectClause, String fromClause, String whereClause, String orderByClause)
    {
        ViewDefImpl defObj = ViewUsageHelper.createViewObject(instName, entityDefName == null || entityDefName.length() <= 0 ? null : EntityDefImpl.findDefObject(entityDefName), usageName);
        defObj.setSelectClause(selectClause);
        defObj.setFromClause(fromClause);
        defObj.setWhereClause(whereClause);
        defObj.setOrderByClause(orderByClause);
        return createViewObject(instName, defObj);
    }

    public int executeCommand(String stmt)
    {
        return getDBTransaction().executeCommand(stmt);
    }

    public String dumpQueryResult(String stmt, String flags, String aliases[])
    {
        return getDBTransaction().dumpQueryResult(stmt, flags, aliases);
    }

    protected ViewObject createViewObject(String instName, ViewDefImpl def)
    {
        return doCreateViewObject(instName, def, true);
    }

    /**
     * Chooses a name (generated when empty, validated when given), registers the view object, and
     * runs its create callback. Generated names retry until free, while an explicit name in use,
     * or declared by the definition under lazy loading, raises NameClashException. With veryUnique
     * false no clash check is made.
     */
    ViewObject doCreateViewObject(String instName, ViewDefImpl def, boolean veryUnique)
    {
        int instrID = 0;
        if (InstrumentedEvent.isActive)
            instrID = InstrumentedEvent.startEvent(EventGroup.BC4J_CREATE_VIEWOBJECT, new StringBuffer().append("Create ViewObject '").append(instName).append("'").toString());
        boolean isAutoGenerated = isEmpty(instName);
        while (true) {
            if (isAutoGenerated)
                instName = JboNameUtil.getInstNameFromDefName(def.getName());
            else
              if (!JboNameUtil.isNameValid(instName))
                throw new InvalidObjNameException(111,instName);

            if (!veryUnique || mViewObjects.get(instName) == null && (!isLoadComponentsLazily() || !getApplicationModuleDef().hasViewObject(instName)))
                break;
            if (!isAutoGenerated)
                throw new NameClashException(111,instName);
        }
        // The view object is registered before callCreate, so its create callback runs after the
        // object can be found by name.
        ComponentObjectImpl defObj = ComponentObjectImpl.createRef(instName, def);
        addChild(defObj);
        callCreate(defObj);
        if (InstrumentedEvent.isActive)
            InstrumentedEvent.endEvent(instrID);
        ((ViewObjectImpl)defObj).setNameGenerated(isAutoGenerated);
        return (ViewObject)defObj;
    }

    public ViewObject createViewObject(String instName, String defName)
    {
        return createViewObject(instName, ViewDefImpl.findDefObject(defName));
    }

    public ComponentObject createComponentObject(String instName, String defName)
    {
        return createComponentObject(instName, ComponentDefImpl.findDefObject(defName));
    }

    /**
     * Unlike view objects and modules, component names are checked only against loaded components,
     * not against names the definition declares.
     */
    ComponentObject createComponentObject(String instName, ComponentDefImpl defObj)
    {
        boolean needName = isEmpty(instName);
        do {
            if (needName)
                instName = JboNameUtil.getInstNameFromDefName(defObj.getName());
            else
                if (!JboNameUtil.isNameValid(instName))
                    throw new InvalidObjNameException(171, instName);
            if (mComponents.get(instName) == null)
            {
                ComponentObjectImpl instObj = ComponentObjectImpl.createRef(instName, defObj);
                addChild(instObj);
                callCreate(instObj);
                return instObj;
            }
        } while (needName);
        throw new NameClashException(171, instName);
    }

    /**
     * Returns the view definition's entity reference whose definition is exactly the given entity
     * definition (identity match), or null.
     */
    private EntityReference getEntityReference(EntityDefImpl def, ViewDefImpl view)
    {
        EntityReference defList[] = view.getEntityReferences();
        for (int i = 0; i < defList.length; i++) {
            if (defList[i].getDef() == def)
                return defList[i];
        }
        return null;
    }

    /**
     * Returns a new array, so callers can remove children while iterating over it.
     */
    public ApplicationModuleImpl[] getApplicationModuleImpls()
    {
        ApplicationModuleImpl appMods[] = new ApplicationModuleImpl[mApplicationModuleList.size()];
        return (ApplicationModuleImpl[])mApplicationModuleList.toArray(appMods);
    }

    /**
     * Creates a child module, using the default definition when none is given. Names are picked
     * and checked as in doCreateViewObject, with applyChecks controlling the clash test. The child
     * is registered, its components are loaded from its definition, and then its create callback
     * runs.
     */
    ApplicationModuleImpl createApplicationModuleImpl(String instanceName, ApplicationModuleDefImpl currAppModuleImpl, boolean applyChecks)
    {
        if (currAppModuleImpl == null)
            currAppModuleImpl = mDefaultDef;
        boolean needsName = isEmpty(instanceName);
        while (true) {
            if (needsName)
                instanceName = JboNameUtil.getInstNameFromDefName(currAppModuleImpl.getName());
            else
              if (!JboNameUtil.isNameValid(instanceName))
                throw new InvalidObjNameException(101,instanceName);

            if (!applyChecks || mApplicationModules.get(instanceName) == null && (!isLoadComponentsLazily() || !getApplicationModuleDef().hasApplicationModule(instanceName)))
                break;
            if (!needsName)
                throw new NameClashException(101,instanceName);
        }
        ApplicationModuleImpl instanceImpl = (ApplicationModuleImpl)ComponentObjectImpl.createRef(instanceName, currAppModuleImpl);
        // The generated-name flag decides later whether removeSessionApplicationModules removes
        // this child or only resets it.
        instanceImpl.setNameGenerated(needsName);
        addChild(instanceImpl);
        currAppModuleImpl.loadComponents(instanceImpl);
        callCreate(instanceImpl);
        return instanceImpl;
    }

    public final boolean isNameGenerated()
    {
        return mIsNameGenerated;
    }

    final void setNameGenerated(boolean generatedName)
    {
        mIsNameGenerated = generatedName;
    }

    /**
     * Validates child modules depth-first and then this module's transaction. Every failure is
     * collected, and a single ValidationException with message "27005" is raised listing all of
     * them. Any exception from the transaction is collected, but only JboExceptions from children
     * are.
     */
    void validate()
    {
        ArrayList exceptions = new ArrayList();
        for (int i = 0; i < mApplicationModuleList.size(); i++)
        {
            try
            {
                ((ApplicationModuleImpl)mApplicationModuleList.get(i)).validate();
            }
            catch (JboException ex)
            {
                exceptions.add(ex);
            }
        }

        try
        {
            getDBTransaction().validate();
        }
        catch (Exception ex)
        {
            exceptions.add(ex);
        }
        if (exceptions.size() > 0) {
            ValidationException.raise(CSMessageBundle.class, "27005", new Object[] {
                                             getName()}, exceptions);
        }
    }

    /**
     * Runs in two phases. First it saves the buffers of every view object and validates child
     * modules, raising one ValidationException if anything failed. Only when that phase succeeds
     * does it validate each view object, again raising one combined exception.
     */
    void validateBuffer() throws JboException
    {
        ArrayList exceptions = new ArrayList();
        for (int i = 0; i < mViewObjectList.size(); i++)
        {
            try
            {
                ((ViewObjectImpl)mViewObjectList.get(i)).saveBuffer();
            }
            catch (JboException ex)
            {
                exceptions.add(ex);
            }
        }

        for (int i = 0; i < mApplicationModuleList.size(); i++)
        {
            try
            {
                ((ApplicationModuleImpl)mApplicationModuleList.get(i)).validateBuffer();
            }
            catch (ValidationException ex)
            {
                exceptions.add(ex);
            }
        }
        if (exceptions.size() > 0)
        {
            ValidationException.raise(CSMessageBundle.class, "27005", new Object[] {
                                             getName()}, exceptions);
        }

        // The exceptions list is empty here, because the earlier raise would otherwise have left
        // the method.
        for (int i = 0; i < mViewObjectList.size(); i++)
        {
            try
            {
                ((ViewObjectImpl)mViewObjectList.get(i)).validate();
            }
            catch (JboException ex)
            {
                exceptions.add(ex);
            }
        }
        if (exceptions.size() > 0)
        {
            ValidationException.raise(CSMessageBundle.class, "27005", new Object[] {
                                             getName()}, exceptions);
        }
    }

    void setDeferredValidation(boolean flag)
    {
        mDeferredValidation = flag;
    }

    boolean isDeferredMode()
    {
        return mDeferredValidation;
    }

    /**
     * Converts each attribute definition into an AttributeDefValue snapshot. isFromReference is
     * read from view attribute definitions and defaults to true for any other kind; the element
     * type name is null when there is no element type.
     */
    public static AttributeDefValue[] getAttributeDefs(StructureDef entDef)
    {
        AttributeDef attDefs[] = entDef.getAttributeDefs();
        ArrayList valueList = new ArrayList();
        for (int i = 0; i < attDefs.length; i++)
        {
            AttributeDef aDef = attDefs[i];
            boolean isFromReference = true;
            if (aDef instanceof ViewAttributeDefImpl) {
                isFromReference = ((ViewAttributeDefImpl)aDef).isFromReference();
            } 
            AttributeDefValue defValue = new AttributeDefValue(aDef.getName(), aDef.getColumnName(), aDef.getColumnNameForQuery(),
                                                               aDef.getIndex(), aDef.getJavaType().getName(), aDef.getSQLType(),
                                                               aDef.getAttributeKind(), aDef.isQueriable(),isFromReference,aDef.getUpdateableFlag(),
                                                               aDef.isPrimaryKey(), aDef.isMandatory(), aDef.getPrecision(),
                                                               aDef.getScale(), (aDef.getElemType() == null ? null : aDef.getElemType().getName()));
            valueList.add(defValue);
        }
        return (AttributeDefValue[])valueList.toArray(new AttributeDefValue[valueList.size()]);
    }

    /**
     * Reads the definitions while holding the view object's own lock.
     */
    public static AttributeDefValue[] getAttributeDefsForVO(ViewObject vo)
    {
        synchronized (vo.getSyncLock())
        {
            AttributeDefValue rv[] = getAttributeDefs(vo);
            return rv;
        }
    }

    /**
     * Tears down the module. It marks the module dead, resets the load counter, and removes links,
     * view objects and child modules in that order. A root also rolls back and disconnects a
     * connected transaction and drops it.
     */
    public void remove()
    {
        mPassivateRSMap = null;
        mIsDead = true;
        setNumComponentsToLoad(-1);
        removeViewLinks();
        removeViewObjects();
        removeApplicationModules();
        if (isRoot())
            if (mTransaction != null && mTransaction.isConnected())
            {
                mTransaction.rollback();
                mTransaction.disconnect();
                mTransaction = null;
            }
        mExHandler = null;
        super.remove();
    }

    /**
     * Remove ViewLinks before the child ViewObjects are removed.
     */
    void removeViewLinks()
    {
        // Works on an array copy from getViewLinks, so the loop is not affected if a removal
        // changes mViewLinkList.
        ViewLinkImpl viewLinks[] = getViewLinks();
        for (int i = 0; i < viewLinks.length; i++)
        {
            viewLinks[i].remove();
        }
    }

    void removeViewObjects()
    {
        ViewObject viewObjects[] = getViewObjects();
        for (int i = 0; i < viewObjects.length; i++)
        {
            viewObjects[i].remove();
        }
    }

    /**
     * Used by resetState when non-transactional state is kept. View objects with generated names
     * are removed. Named ones stay: their finder row set is dropped, row sets with generated names
     * are closed, only generated-name iterators of named row sets are closed, and then the view
     * object's session state is reset.
     */
    private void removeSessionViewObjects()
    {
        ViewObject viewObjects[] = getViewObjects();
        for (int i = 0; i < viewObjects.length; i++)
        {
            if (!((ViewObjectImpl)viewObjects[i]).isNameGenerated())
            {
                //Reset the finder rowset first
                ((ViewObjectImpl)viewObjects[i]).removeFinderRowSet();
                RowSet rowSets[] = viewObjects[i].getRowSets();
                RowSetIterator rowSetIterators[] = null;
                for (int j = 0; j < rowSets.length; j++)
                {
                    RowSet rowSet = rowSets[j];
                    if (!rowSet.isNameGenerated())
                    {
                        rowSetIterators = rowSet.getRowSetIterators();
                        for (int k = 0; k < rowSetIterators.length; k++)
                        {
                            RowSetIterator rowSetIterator = rowSetIterators[k];
                            // Close only iterators with generated names
                            if (rowSetIterator.isNameGenerated())
                            {
                                rowSetIterator.closeRowSetIterator();
                            }
                        }
                    }
                    else
                    {
                        rowSet.closeRowSet();
                    }
                }
                ((ViewObjectImpl)viewObjects[i]).resetSession();
            }
            else
            {
                viewObjects[i].remove();
            }
        }
    }

    /**
     * Children with generated names are removed; named children get the reset hook.
     */
    private void removeSessionApplicationModules()
    {
        ApplicationModuleImpl appModules[] = getApplicationModuleImpls();
        for (int i = 0; i < appModules.length; i++)
        {
            if (appModules[i].isNameGenerated())
            {
                appModules[i].remove();
            }
            else
            {
                appModules[i].reset();
            }
        }
    }

    void removeApplicationModules()
    {
        ApplicationModuleImpl appModules[] = getApplicationModuleImpls();
        for (int i = 0; i < appModules.length; i++)
        {
            appModules[i].remove();
        }
    }

    /**
     * These three removers look the object up by name and raise NoObjException when it is missing.
     */
    void removeApplicationModule(String name)
    {
        ApplicationModule viewObj = findApplicationModule(name);
        if (viewObj == null)
            throw new NoObjException(101, name);
        viewObj.remove();
    }

    void removeViewObject(String name)
    {
        ViewObject viewObj = findViewObject(name);
        if (viewObj == null)
            throw new NoObjException(111, name);
        viewObj.remove();
    }

    void removeViewLink(String name)
    {
        ViewLink viewLink = findViewLink(name);
        if (viewLink == null)
            throw new NoObjException(115, name);
        viewLink.remove();
    }

    /**
    * Use this for other state changes outside of this component family that
    * should prompt a reset of this one.
    */

    protected void reset()
    {
        // informational hook
    }

    /**
    * Reset the state of this application module.
    */

    public void resetState(boolean reloadComponents)
    {
        // true maps to mode 3 (rollback and reload components) and false to mode 1 (rollback
        // only), so both forms roll back.
        resetState(reloadComponents ? 3 : 1);
    }

    /**
     * Builds the mode bits: reloadComponents sets 2 and rollback sets 1; for example (true, false)
     * gives mode 2.
     */
    void resetState(boolean reloadComponents, boolean rollback)
    {
        int flags = 0;
        if (reloadComponents) {
            flags |= 2;
        }
        if (rollback) {
            flags |= 1;
        }
        resetState(flags);
    }

    /**
     * Resets the module tree according to the mode bits. On the root it clears the snapshot stack,
     * optionally rolls back without clearing caches during the rollback, clears view caches,
     * restarts the persistent-collection manager and drops saved connection state. It then resets
     * each child, and finally removes either all components or only session-specific ones,
     * depending on the environment.
     */
    public void resetState(int mode)
    {
        // mode bits: 1 rollback, 2 reload components, 4 keep snapshot stack, 0x10 release
        boolean doRollback = (mode & 1) > 0;
        boolean reloadComponents = (mode & 2) > 0;
        boolean savePasDirect = (mode & 4) > 0;
        boolean isReleaseReset = (mode & 0x10) > 0;
        synchronized (getSyncLock()) {
            // Mode 4 clears the stack but keeps persisted snapshots in storage; without it the
            // persisted snapshots are deleted too.
            if (isRoot())
            {
                // Reset the snapshot stack
                if (savePasDirect) {
                    // Keep persisted snapshots
                    clearSnapshotStack(false);
                } else {
                    clearSnapshotStack(true);
                }
                boolean clearCaches = false;
                if (mTransaction != null && doRollback)
                {
                    // The cache-clearing setting is turned off only for the duration of this
                    // rollback. peek records whether it was changed, so finally puts it back only
                    // when it was actually set to false; a NotConnectedException from the rollback
                    // is ignored.
                    boolean peek = false;
                    try {
                        clearCaches = mTransaction.isClearCacheOnRollback();
                        mTransaction.setClearCacheOnRollback(false);
                        peek = true;
                        mTransaction.rollback();
                    } catch (NotConnectedException e) {
                    }
                    finally {
                        // restore the clear-cache setting
                        if (peek)
                            mTransaction.setClearCacheOnRollback(clearCaches);
                    }
                }
                // by now rollback has been issued so reset the release level.
                mReleaseLevel = 1;
                // All view caches are cleared in every case. Entity caches are cleared afterwards,
                // and only when the transaction was set to clear caches on rollback.
                clearVOCaches(null, true);
                if (clearCaches)
                    ((DBTransactionImpl)mTransaction).clearEntityCachesForResetState();
                // The persistent-collection manager is closed and reinitialized for a
                // DBTransactionImpl.
                if (mTransaction instanceof DBTransactionImpl) {
                    ((DBTransactionImpl) mTransaction).closePCollManager();
                    ((DBTransactionImpl) mTransaction).initPCollManager();
                }
                // A release reset (mode 0x10) skips the reset hook.
                if ( ! isReleaseReset)
                    reset();
                mIsReferencedBySession = false;
                clearConnectionState();
            }
            // Children get the boolean form, which always includes the rollback bit; a non-root
            // child skips the root-only block above.
            for (int i = 0; i < mApplicationModuleList.size(); i++)
                ((ApplicationModuleImpl)mApplicationModuleList.get(i)).resetState(reloadComponents);

            if (Diagnostic.isOn())
                Diagnostic.println("Resetting AM=" + getName());

            // Unless the environment says "false", the non-transactional state is removed too

            String nontxnState = (String) getSession().getEnvironment().get(PropertyMetadata.ENV_AMPOOL_RESET_NON_TRANSACTIONAL_STATE.pName);
            // Any value other than "false", including no value at all, removes all
            // non-transactional state.
            boolean resetNonTxnState = !"false".equals(nontxnState);
            if (resetNonTxnState)
            {
                // Components are removed and the load counter is set to -1; with reload they are
                // loaded again from the definition, which also brings back definition-declared
                // objects.
                setNumComponentsToLoad(-1);
                removeApplicationModules();
                removeViewLinks();
                removeViewObjects();
                if (reloadComponents)
                    this.mAMInfo.loadComponents(this);
            }
            else 
            {
                // With "false" only session-specific objects go, and the marshaller is reset
                // unless this is a release reset.
                removeSessionApplicationModules();
                removeSessionViewObjects();

                if (mWSMarshaller != null && !isReleaseReset)
                {
                    getObjectMarshaller().resetMarshaller();
                }
            }
        }
    }

    void setNumComponentsToLoad(int value)
    {
        mNumComponentsToLoad = value;
    }

    /**
     * Refuses to count below zero; a call at zero is treated as an internal error.
     */
    void decrNumComponentsToLoad()
    {
        if (mNumComponentsToLoad == 0) {
            throw new JboException("Internal error: NumComponentsToLoad integrity error");
        }
        mNumComponentsToLoad--;
    }

    int getNumComponentsToLoad()
    {
        return mNumComponentsToLoad;
    }

    /**
     * Components count as loaded once the counter has left -1, even if some are still pending.
     */
    boolean isLoaded()
    {
        return mNumComponentsToLoad != -1;
    }

    /**
     * Adds to vList every view object here whose entity definitions include one with the given
     * full name; an empty or null name matches every view object. When f is true, child modules
     * are searched recursively and their matches appended after this module's.
     */
    public void findVOsWithEntityUsage(
      String entityName,
      boolean f,
      ArrayList vList)
    {
        if (entityName != null && entityName.length() == 0) {
            entityName = null;
        }

        ViewObject vos[] = getViewObjects();
        for (int i = 0; i < vos.length; i++) {
            boolean bFound = false;
            ViewObjectImpl vo = (ViewObjectImpl)vos[i];
            if (entityName != null) {
                EntityDefImpl def[] = vo.getEntityDefs();
                if (def != null) {
                    for (int n = 0; n < def.length; n++) {
                        if (def[n].getFullName().equals(entityName)) {
                            bFound = true;
                            break;
                        }
                    }
                }
            }
            else {
                bFound = true;
            }
            if (bFound)
                vList.add(vo);
        }
        if (f) {
            ApplicationModuleImpl comp[] = getApplicationModuleImpls();
            for (int i = 0; i < comp.length; i++) {
                comp[i].findVOsWithEntityUsage(
                          entityName, f, vList);
            }
        }

    }

    /**
     * Same search as the ArrayList overload, collecting into a Vector.
     */
    public void findVOsWithEntityUsage(
      String entityName,
      boolean f,
      Vector  vList)
    {
        if (entityName != null && entityName.length() == 0) {
            entityName = null;
        }

        ViewObject vos[] = getViewObjects();
        for (int i = 0; i < vos.length; i++) {
            boolean bFound = false;
            ViewObjectImpl vo = (ViewObjectImpl)vos[i];
            if (entityName != null) {
                EntityDefImpl def[] = vo.getEntityDefs();
                if (def != null) {
                    for (int n = 0; n < def.length; n++) {
                        if (def[n].getFullName().equals(entityName)) {
                            bFound = true;
                            break;
                        }
                    }
                }
            }
            else {
                bFound = true;
            }
            if (bFound)
                vList.addElement(vo);
        }
        if (f) {
            ApplicationModuleImpl comp[] = getApplicationModuleImpls();
            for (int i = 0; i < comp.length; i++) {
                comp[i].findVOsWithEntityUsage(
                          entityName, f, vList);
            }
        }

    }

    public void clearVOCaches(String entityName, boolean f)
    {
        doClearVOCaches(entityName, f, false);
    }

    /**
     * Clears the caches of matching view objects (all of them when entityName is null), then,
     * unless noEvent is set, fires a view clear-cache event on a DBTransactionImpl. The event
     * carries the matched view objects when an entity name was given, and null otherwise.
     */
    void doClearVOCaches(String entityName, boolean f, boolean noEvent)
    {
        // gather up the VOs&recurse

        Vector vList = new Vector(4);
        findVOsWithEntityUsage(
          entityName,
          f,
          vList);
        for (int i = 0; i < vList.size(); i++) {
            ViewObjectImpl vo = (ViewObjectImpl)vList.elementAt(i);
            vo.doClearCache();
        }

        if (!noEvent) {
            DBTransaction txn = getDBTransaction();
            if (txn instanceof DBTransactionImpl) {
                ViewObject[] vos = (entityName == null) ? null :
                                              (ViewObject[])vList.toArray(new ViewObject[vList.size()]);
                ((DBTransactionImpl)txn).fireViewClearCacheEvent(vos);
            }

        }
    }

    /**
     * Instantiates the class reflectively and gives it a name and definition. Any failure is
     * printed and null is returned, as it is when the definition or class is null.
     */
    private ComponentObjectImpl createRefByClass(String name, Class claz, DefObject def)
    {
        ComponentObjectImpl comp = null;
        if (def != null && claz != null)
            try {
                comp = (ComponentObjectImpl)claz.newInstance();
                comp.setName(name);
                comp.setDef(def);
            } catch (ClassCastException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        return comp;
    }

    /**
     * Treats null and "" alike as empty.
     */
    private boolean isEmpty(String s)
    {
        return s == null || s.equals("");
    }

    private void setConnectionStateData(byte state[])
    {
        mConnStateData = state;
    }

    /**
     * Stores the passivation id in place of any earlier value and returns it.
     */
    private int setConnectionStateId(int passivationId)
    {
        mConnStatePassivationId = passivationId;
        return mConnStatePassivationId;
    }

    /**
     * Connection state counts as saved when either bytes or a passivation id is present.
     */
    private boolean isConnectionStatePassivated()
    {
        return mConnStateData != null || mConnStatePassivationId != -1;
    }

    private void clearConnectionState()
    {
        mConnStateData = null;
        mConnStatePassivationId = -1;
    }

    public String getClientProxyClassName()
    {
        return getApplicationModuleDef().getEffectiveClientProxyClassName();
    }

    /**
     * The exception name is not used; the effective client proxy class from the definition is
     * returned.
     */
    public String getClientProxyClassName(String exName)
    {
        return getClientProxyClassName();
    }


    public String getClientProxyInterfaceName()
    {
        return getApplicationModuleDef().getEffectiveComponentInterfaceName();
    }

    public JboExceptionHandler getExceptionHandler()
    {
        return mExHandler;
    }

    public void setExceptionHandler(JboExceptionHandler exHandler)
    {
        mExHandler = exHandler;
    }

    /**
     * Warnings are dropped when no handler is set.
     */
    public void addWarning(JboWarning warning)
    {
        if (mExHandler != null)
            mExHandler.handleWarning(warning);
    }

    /**
     * Writes a client document under the configured styles directory, with package dots turned
     * into folders. For example, directory "s" and class "a.b.C" create "s/a/b" and write
     * "s/a/b/C.xml". Any error while creating folders or writing is ignored.
     */
    public void setStyles(String classname, ClientDocument clDoc)
    {
        String stylesDir = (String)MetaObjectManager.getServerProperties().get("DACStylesDirectory");
        if (stylesDir != null)
            stylesDir = stylesDir.trim();
        int dotIndex = classname.lastIndexOf(".");
        if (dotIndex != -1)
        {
            stylesDir = (new StringBuffer()).append(stylesDir).append(File.separator).append(classname.substring(0, dotIndex)).toString();
            // This replacement runs on the whole path built so far, so dots inside the configured
            // directory also become separators.
            stylesDir = stylesDir.replace('.', File.separatorChar);
        }
        try
        {
            File dir = new File(stylesDir);
            dir.mkdirs();
            stylesDir = (new StringBuffer()).append(stylesDir).append(File.separator).append(classname.substring(dotIndex + 1).replace('.', File.separatorChar)).append(".xml").toString();
            clDoc.writeXML(new File(stylesDir));
        }
        catch (Exception e) { }
    }

    /**
     * Reads the file that setStyles would write for the class: for "a.b.C" under "s" that is
     * "s/a/b/C.xml".
     */
    public ClientDocument getStyles(String classname)
    {
        String stylesDir = (String)MetaObjectManager.getServerProperties().get("DACStylesDirectory");
        if (stylesDir != null)
            stylesDir = stylesDir.trim();
        stylesDir = (new StringBuffer()).append(stylesDir).append(File.separator).append(classname.replace('.', File.separatorChar)).append(".xml").toString();
        ClientDocument clDoc = new ClientDocument();
        clDoc.readXML(stylesDir);
        return clDoc;
    }

    /**
     * Resolves through the root; a missing root or a root without a session raises
     * IllegalStateException.
     */
    public Session getSession()
    {
        ApplicationModuleImpl root = getRootApplicationModule();
        if (root == null || root.mSession == null)
            throw new IllegalStateException("Unable to find root application module");
        else
            return root.mSession;
    }

    /**
     * Returns the root's transaction, which may be null; only a missing root raises an exception.
     */
    public Transaction getTransaction()
    {
        ApplicationModuleImpl root = getRootApplicationModule();
        if (root == null)
            throw new IllegalStateException("Unable to find root application module");
        else
            return root.mTransaction;
    }

    /**
     * Called when the old transaction goes away. For a non-shared transaction, a new transaction
     * of the same configured kind is created with the old connection credentials and owned by this
     * module. The serializer is detached, this module stops listening on the old transaction, and
     * the remote adapter is told.
     */
    void txnRemoved(DBTransactionImpl oldTxn)
    {

        // A shared transaction belongs to several roots, so nothing is replaced here.
        if (isTransactionShared()) {
            return; // don't do anything if the transaction is shared
        }
        //
        //  create a new transaction
        //
        if (useNullDBTransaction()) {
            NullDBTransactionImpl nullTrans = DatabaseTransactionFactory.getFactory().createNullTransaction();
            nullTrans.mConnectionCredentials = oldTxn.mConnectionCredentials;            // propagate credentials
            nullTrans.setTxnApplicationModuleImpl(this);
            mTransaction = nullTrans;
        } else {
            DBTransactionImpl newTxn = DatabaseTransactionFactory.getFactory().create();
            newTxn.mConnectionCredentials = oldTxn.mConnectionCredentials;            // propagate credentials
            newTxn.setTxnApplicationModuleImpl(this);
            mTransaction = newTxn;
        }
        if (mAMSerializer != null) {
            mAMSerializer.txn = null;
        }

        oldTxn.removeTransactionListener(this);
        // Sync vals with client adapter if any
        if (mRemoteAdapter != null) {
            mRemoteAdapter.txnRemoved(oldTxn);
        }
    }

    /**
     * Adopts a newly created transaction. The module listens to it, points the serializer at it,
     * registers view objects with row sets as listeners across the tree, runs the deferred create
     * callbacks and the afterConnect hook, and tells the remote adapter.
     */
    void txnCreated(DBTransactionImpl txn)
    {
        mTransaction = txn;
        txn.addTransactionListener(this);
        if (mAMSerializer != null) {
            mAMSerializer.txn = txn;
        }
        //
        //   Now set the VO's up as txn listeners
        //
        addVOsAsTxnListeners(txn);

        //
        //   call afterConnect after a connection is made
        //
        callAfterConnect();
        //
        // Sync vals with client adapter if any
        if (mRemoteAdapter != null) {
            mRemoteAdapter.txnCreated(txn);
        }
    }
    //
    //   Read through the tree of VO's and add them to the Transaction
    //   as TxnListeners
    //
    void addVOsAsTxnListeners(DBTransactionImpl txn)
    {
        //
        //   Only VOs that have rowsets are added
        //
        ViewObject vos[] = getViewObjects();
        // View objects without row sets are skipped; child modules are walked recursively so the
        // whole tree is registered on the one transaction.
        for (int i = 0; i < vos.length; i++)
        {
            ViewObjectImpl vo = (ViewObjectImpl)vos[i];
            if (vo.getNumRowSets() > 0) {
                vo.addTxnAndEntityListeners(txn);
            }
        }
        //   Now the child AMs
        //
        for (int i = 0; i < mApplicationModuleList.size(); i++)
        {
            ((ApplicationModuleImpl)mApplicationModuleList.get(i)).addVOsAsTxnListeners(txn);
        }

    }

    //*****************************************************************
    // Implementation of TransactionListener
    //******************************************************************
    public void beforeCommit(TransactionEvent transactionEvent)
    {
    }

    public void beforeRollback(TransactionEvent transactionEvent)
    {
    }

    /**
     * Both commit and rollback clear the snapshot stack, persisted entries included, so snapshots
     * never outlive the transaction state they captured.
     */
    public void afterCommit(TransactionEvent transactionEvent)
    {
        synchronized (getSyncLock()) {
            clearSnapshotStack(true);
        }
    }

    public void afterRollback(TransactionEvent transactionEvent)
    {
        synchronized (getSyncLock()) {
            clearSnapshotStack(true);
        }
    }

    public void afterRemove(TransactionEvent transactionEvent)
    {

    }

    /**
     * Always returns false, so passivateOpenVOs and other listener scans treat this module as a
     * lasting listener.
     */
    public boolean isTransientTransactionListener()
    {
        return false;
    }

    //******************************************************************


    private void verifyViewLinkAccessor(String vlAccName, ViewObject viewObj)
    {
        // An accessor name must be valid and must not match an existing attribute of the view
        // object; the error codes use 131 for both cases.
        if (!JboNameUtil.isNameValid(vlAccName))
            throw new InvalidObjNameException(131, vlAccName);
        if (viewObj.lookupAttributeDef(vlAccName) != null)
            throw new NameClashException(131, vlAccName);
        else
            return;
    }

    // Utility method to help find an iterator for an entity of a certain type.
    public RowSetIterator findRSIForEntity(RowSetIterator rsis[], int handle)
    {
        // Finds the iterator among rsis that holds the entity row registered under the handle.
        Row r	=  getEntityRowFromHandle(handle);
        return ViewRowSetIteratorImpl.findRSIForEntity(rsis, r);
    }

    /**
     * Linear search of loaded view objects by signature; returns null when none matches.
     */
    ViewObject findViewObjectBySignature(long sig)
    {
        for (int i = 0; i < mViewObjectList.size(); i++)
        {
            ViewObjectImpl vo = (ViewObjectImpl)mViewObjectList.get(i);
            if (vo.getSignature() == sig)
                return vo;
        }

        return null;
    }

    /**
     * Chooses the passivation store: 0 database, 1 file, anything else memory. Once a serializer
     * exists the choice is fixed: asking for a different kind, or for a type other than 0, 1 or 2,
     * raises JboException "25035".
     */
    public void setStoreForPassiveState(byte storageType)
    {
        // storage types: 0 database, 1 file, 2 memory
        if(mAMSerializer == null)
        {
            switch(storageType)
            {
                case 0:
                    mAMSerializer = new DBSerializer(this);
                    break;
                case 1:
                    mAMSerializer = new FileSerializer(this);
                    break;
                default :
                    mAMSerializer = new MemSerializer(this);
                    break;
            }
        }
        else
        {
            boolean err = false;
            switch(storageType)
            {
                case 0:
                    err = !(mAMSerializer instanceof DBSerializer);
                    break;
                case 1:
                    err = !(mAMSerializer instanceof FileSerializer);
                    break;
                case 2:
                    err = !(mAMSerializer instanceof MemSerializer);
                    break;
                default :
                    err = true;
                    break;
            }

            if(err)
                throw new JboException(CSMessageBundle.class, "25035", null);
        }
    }

    /**
     * Creates the serializer on first use. The passivation-store property "database" or "file"
     * picks directly. Otherwise a DBTransactionImpl whose SQL builder reports "Oracle" or "DB2"
     * gets the database serializer, and every other case falls back to the file serializer.
     */
    Serializer getAMSerializer()
    {
        if(mAMSerializer == null)
        {
            String pass = JboEnvUtil.getProperty(PropertyMetadata.ENV_PASSIVATION_STORE.pName, null);
            if("database".equals(pass))
                mAMSerializer = new DBSerializer(this);
            else
            if("file".equals(pass))
                mAMSerializer = new FileSerializer(this);
            else
            {
                if(mTransaction instanceof DBTransactionImpl)
                {
                    String dbType = ((DBTransactionImpl)mTransaction).getSQLBuilder().getDbType();
                    if(dbType != null && (
                    	dbType.equals("Oracle") || 
                    	dbType.equals("DB2")
                    	))
                        mAMSerializer = new DBSerializer(this);
                }

                if(mAMSerializer == null)
                    mAMSerializer = new FileSerializer(this);
            }
        }

        return mAMSerializer;
    }

    /**
     * Reserve a system ID for holding application module state or snapshots.
     */
    public int reservePassivationId()
    {
        // Flags 0 means a persisted id reserved through the serializer.
        return reserveSnapshotId(0);
    }

    /**
     * Reserve a system ID for holding application module state or snapshots.
     * Performs actual work on root application module.
     *
     * @param flags state snapshot flags (passivation flags if flags=0)
     * @return int snapshot ID or -1
     */
    public int reserveSnapshotId(int flags)
    {
        // Snapshot ids are always issued by the root.
        if (!isRoot()) {
            ApplicationModuleImpl rootAM = getRootApplicationModule();
            return rootAM.reserveSnapshotId(flags);
        }
        // bit 1 clear: persistent snapshot
        boolean saveToDb = (flags & 1) == 0;
        // With bit 1 clear the id comes from the serializer. With bit 1 set an in-memory id is
        // generated from the current top stack index: 0 when there is no stack, and -1 when the
        // stack exists but is empty.
        if (saveToDb) {
            return getAMSerializer().reservePassivationId();
        }
        synchronized (getSyncLock()) {
            int currentStackIndex = (mSnapshotStack == null ? 0 : mSnapshotStack.size()-1);
            return SnapshotHandle.generateId(currentStackIndex);
        }
    }

    /**
    * Create a snapshot of the current state of this application module.
    *
    * @param clientData client information to save with the client or null
    * @return system ID for saved state that may be used to shortcut activation
    *         and, if saving state to DB, a key to remove snapshot later
    */
    public int passivateState(byte[] clientData)
    {
        return passivateState(clientData, 0);
    }

    /**
    * Create a snapshot of the current state of this application module,
    * with options.
    *
    * @param clientData client information to save with the client or null
    * @param passivationMode flags indicating snapshot destination
    * @return system ID for saved state that may be used to shortcut activation
    *         and, if saving state to DB, a key to remove snapshot later
    */
    public int passivateState(byte[] clientData, int passivationMode)
    {
        // -1 stands for "no reserved id"; passivateStateInternal then generates or reserves one.
        return passivateStateInternal(-1, clientData, passivationMode);
    }

    /**
    * Create a snapshot of the current state of this application module.
    *
    * @param reservedId ID previously reserved through
    *        {@link #reservePassivationId}
    * @param clientData client information to save with the client or null
    * @return system ID for saved state that may be used to shortcut activation
    *         and, if saving state to DB, a key to remove snapshot later
    */
    public int passivateState(int reservedId, byte[] clientData)
    {
        return passivateState(reservedId, clientData, 0);
    }

    /**
    * Create a snapshot of the current state of this application module,
    * with options.
    *
    * @param reservedId ID previously reserved through
    *        {@link #reservePassivationId}
    * @param clientData client information to save with the client or null
    * @param passivationMode flags indicating snapshot destination
    * @return system ID for saved state that may be used to shortcut activation
    *         and, if saving state to DB, a key to remove snapshot later
    */
    public int passivateState(int reservedId, byte[] clientData, int passivationMode)
    {
        return passivateStateInternal(reservedId, clientData, passivationMode);
    }

    /**
    * Create a snapshot of the current state of this application module,
    * with options.
    *
    * @param reservedId ID previously reserved through
    *        {@link #reservePassivationId}
    * @param clientData client information to save with the client or null
    * @param passivationMode flags indicating snapshot destination
    * @return system ID for saved state that may be used to shortcut activation
    *         and, if saving state to DB, a key to remove snapshot later
    */
    private int passivateStateInternal(int reservedId, byte[] clientData, int passivationMode)
    {
        // Snapshot operations are performed on the root application module
        if (!isRoot()) {
            // All snapshot work is done by the root.
            ApplicationModuleImpl rootAM = getRootApplicationModule();
            return rootAM.passivateStateInternal(reservedId, clientData, passivationMode);
        }
        // bit 1 clear: persistent snapshot; bit 0x10: only evaluate a deferred snapshot
        boolean doDbSnapshot = (passivationMode & 1) == 0;
        boolean verifyOnly = (passivationMode & 0x10) > 0;

        // passivationId stays -1 unless the persisted branch runs. shift records whether a
        // deferred snapshot is being flushed.
        int passivationId = -1;
        boolean shift = false;
        int resultId;

        synchronized (getSyncLock()) {
            SnapshotHandle handle;

            // A pending deferred snapshot takes over this request: its handle and client data are
            // used instead of the caller's, and it is cleared so it is flushed only once.
            if (mDeferredSnapshotHandle != null) {
                // There are deferred changes, to be flushed
                shift = true;
                handle = mDeferredSnapshotHandle;
                clientData = mDeferredClientData;
                // Null out deferred state, this is our snapshot
                mDeferredSnapshotHandle = null;
                mDeferredClientData = null;
                // Let the deferred handle drive this request
                if (verifyOnly) {
                    // In verify-only mode the deferred handle's type decides where it goes: type 0
                    // is persisted, anything else stays in memory.
                    doDbSnapshot = handle.mType == 0;
                }
            }
            else {
                // Verify-only with nothing deferred does no work and returns -1 without touching
                // the saved connection state.
                if (verifyOnly) {
                    // Nothing deferred to evaluate
                    return -1;
                }
                int newId;
                // An in-memory request reuses a reserved id as the snapshot id; otherwise a new id
                // is generated from the current top stack index.
                if (!doDbSnapshot && reservedId >= 0) {
                    // Purely in-memory request, use the supplied id from the pre-reservation
                    newId = reservedId;
                }
                else {
                    newId = SnapshotHandle.generateId(mSnapshotStack == null ? 0 : mSnapshotStack.size()-1);
                }
                handle = new SnapshotHandle(newId, doDbSnapshot ? (byte) 0 : (byte) 1, null);
            }
            // Captured now, before the capture step below can replace handle, so an in-memory
            // result reports the id of the original handle.
            int snapshotId = handle.mSnapshotId;
            // Keep the deferred snapshot as its own stack entry as well
            boolean capture = shift &&
                              (passivationMode & 8) == 0 &&
                              !verifyOnly &&
                              (passivationMode & 0x20) > 0;

            // capture is true only when a deferred snapshot is flushed with bit 0x20 set and bits
            // 8 and 0x10 clear. In that case the deferred handle is pushed bound to a passivation
            // id (the reserved one, or a new one), and a second handle is started.
            if (doDbSnapshot) {
                if (capture) {
                    int captureId;
                    if (reservedId >= 0) {
                        captureId = reservedId;
                    }
                    else {
                        reservedId = getAMSerializer().reservePassivationId();
                        captureId = reservedId;
                    }
                    // Associate snapshot with the passivation ID
                    handle.mSnapshot = new Integer(captureId);
                    handle.mType = 0;
                    pushSnapshot(handle);
                    // Switch to a new handle
                    handle = new SnapshotHandle(SnapshotHandle.generateId(mSnapshotStack.size()-1),
                        (byte) 0, handle.mSnapshot);
                }
                // beginPassivation and endPassivation bracket the serializer call; endPassivation
                // sits in finally so it runs even if passivation throws.
                try {
                    getDBTransactionImpl().beginPassivation();
                    // A reserved id (including one reserved for capture) is written into;
                    // otherwise the serializer chooses a new passivation id.
                    if (reservedId >= 0) {
                        passivationId = getAMSerializer().passivateRootAM(reservedId, clientData);
                    }
                    else {
                        passivationId = getAMSerializer().passivateRootAM(clientData);
                    }
                }
                finally {
                    getDBTransactionImpl().endPassivation();
                }
                // A persisted snapshot goes on the stack only when bit 0x20 is set or a deferred
                // snapshot was flushed; otherwise it is recorded only as the connection-state id.
                if ((passivationMode & 0x20) > 0 || shift) {
                    handle.mSnapshot = new Integer(passivationId);
                    handle.mType = 0;
                    pushSnapshot(handle);
                }
            }
            else {
                // Fast in-memory snapshot
                pushSnapshot(handle);
                passivateToStack(mSnapshotStack.size()-1, clientData);
                handle.mType = 1;
                // When capturing, a second in-memory entry with a new id is pushed that refers to
                // the same byte array.
                if (capture) {
                    pushSnapshot(new SnapshotHandle(SnapshotHandle.generateId(mSnapshotStack.size()-1),
                        (byte) 1, handle.mSnapshot));
                }
            }

            // Truncate passivation stack based on max size
            int maxStackSize = Integer.valueOf((String)getSession().getEnvironment().get(
                                                PropertyMetadata.ENV_MAX_PASSIVATION_STACK_SIZE.pName));
            // Drops the oldest entries (index 0) until the stack fits the configured maximum size;
            // for example, with a maximum of 2 and 3 entries only the bottom one goes. Persisted
            // state of dropped entries is deleted, and deletion failures are ignored.
            if (mSnapshotStack != null) {
                boolean updateMap = false;
                int stackSize = mSnapshotStack.size();
                while (stackSize > maxStackSize && stackSize > 0) {
                    updateMap = true;
                    SnapshotHandle hdl = (SnapshotHandle) mSnapshotStack.remove(0);
                    if (hdl.mType == 0) {
                        // Attempt to remove the persisted state, ignore failures
                        try {
                            Integer key = (Integer) hdl.mSnapshot;
                            removeState(key.intValue());
                        } catch (RuntimeException removeException) {
                        }
                    }
                    stackSize = mSnapshotStack.size();
                }
                if (updateMap) {
                    // Removing from the bottom moves every remaining index down, so the
                    // id-to-index map is rebuilt rather than patched.
                    rebuildStackIndexMap();
                }
            }
            resultId = doDbSnapshot ? passivationId : snapshotId;
        }
        // The result (passivation id for persisted snapshots, snapshot id otherwise) is also
        // stored as the saved connection state, so activateConnectionState can find it later.
        int id = setConnectionStateId(resultId);
        return id;
    }

    /**
     * Performs partial passivation that captures only
     * connection state, for client reconnect scenario.
     *
     * @param clientData client information to save with the client or null
    */
    void passivateConnectionState(byte[] clientData)
    {
        // Snapshot operations are performed on the root application module
        if (!isRoot()) {
            // Connection-only passivation is done by the root.
            ApplicationModuleImpl rootAM = getRootApplicationModule();
            rootAM.passivateConnectionState(clientData);
        }
        else {
            // Nothing is saved until a client session references the module, and an existing saved
            // connection state is never overwritten.
            if (!mIsReferencedBySession) {
                return;
            }
            if (!isConnectionStatePassivated()) {
                ByteSerializer byteSer = new ByteSerializer(this);
                // Serializes with flag 4, which doPassivateAMState reads as "connection state
                // only".
                setConnectionStateData(byteSer.passivateRootAMToBytes(clientData, 4));
            }
        }
    }

    //
    //  Stores the in-memory snapshot on the top entry of the snapshot stack
    private int passivateToStack(int stackIndex, byte[] clientData)
    {
        // Serializes the whole root into bytes and stores them on the top snapshot handle. Callers
        // must push the handle first; any index other than the top raises JboException. The
        // computed mode is 0, so full state is written.
        byte[] state = null;
        int passivationMode = 1 & ~1;
        ByteSerializer byteSer = new ByteSerializer(this);
        state = byteSer.passivateRootAMToBytes(clientData, passivationMode);
        if (mSnapshotStack != null && mSnapshotStack.size()-1 == stackIndex)
        {
            SnapshotHandle handle = (SnapshotHandle) mSnapshotStack.peek();
            handle.mSnapshot = state;
            return handle.mSnapshotId;
        }
        else {
            throw new JboException("Invalid stack snapshot index");
        }
    }

    /**
    * Activate this application module to the state of a previous snapshot.
    *
    * @param passivationHandle Id previously returned from passivation,
    *        as applicable
    * @param isStateRequired should the clientData be returned?
    *
    * @return saved client information if requested or null
    */
    public byte[] activateState(int passivationHandle, boolean isStateRequired)
    {
        // Same as the three-argument form with no session data.
        return activateState(passivationHandle, isStateRequired, null);
    }

    /**
    * Activate this application module to the state of a previous snapshot.
    *
    * @param passivationHandle Id previously returned from passivation,
    *        as applicable
    * @param isStateRequired should the clientData be returned?
    * @param data interim session data passed by the client
    *
    * @return saved client information if requested or null
    */
    public byte[] activateState(int passivationHandle, boolean isStateRequired, SessionData data)
    {
        int activationMode = 0;
        if (isStateRequired) {
            // isStateRequired maps to bit 2, which the three-argument form reads as retaining the
            // snapshot.
            activationMode |= 2;
        }
        return activateState(passivationHandle, data, activationMode);
    }

    /**
    * Activate this application module to the state of a previous snapshot.
    *
    * @param systemId Id previously returned from passivation,
    *        as applicable
    * @param data interim session data passed by the client
    * @param activationMode mode flags
    *
    * @return saved client information if requested or null
    */
    public byte[] activateState(int systemId, SessionData data, int activationMode)
    {
        // Snapshot operations are performed on the root application module
        if (!isRoot()) {
            // Activation is done by the root.
            ApplicationModuleImpl rootAM = getRootApplicationModule();
            return rootAM.activateState(systemId, data, activationMode);
        }
        synchronized (getSyncLock()) {

            // Client-bound activation applies only when the marshaller runs in sync mode 2 and the
            // caller set bit 4; mTmpActivateClient carries this to activateVOs.
            boolean colo = false;
            if (mWSMarshaller != null) {
                int synchMode = getObjectMarshaller().getSyncMode();
                colo = (synchMode == 2);
            }
            //
            // Assign temp val that is used in activation
            mTmpActivateClient = colo && (activationMode & 4) > 0;

            // Extract snapshot stack, restored on certain failures
            Stack parentStack = mSnapshotStack;
            // The current stack is detached, because activation rebuilds the stack from the saved
            // "psc" element (see doActivateState). The old stack is kept aside to restore it on
            // specific failures or when bit 8 asks for it.
            HashMap parentStackMap  = mSnapshotStackIndexByIdMap;
            mSnapshotStack = null;
            mSnapshotStackIndexByIdMap = null;
            mPassivateRSMap = null;

            if (data != null) {
                prepareSession(data);
            }
            // Bit 1 clear activates from persisted storage, bit 1 set from the in-memory stack.
            // Bit 2 retains the snapshot, and the save-for-later environment value "true" keeps
            // stack entries after use.
            boolean toDb = (activationMode & 1) == 0;
            boolean retainSnapshot = (activationMode & 2) > 0;
            boolean saveForLater = "true".equals(getSession().getEnvironment().get(PropertyMetadata.ENV_PASSIVATION_SAVE_FOR_LATER.pName));

            // Serializer flags always include 1; activation-mode bit 0x10 adds 8.
            int doActivationFlags = 1;
            if ((activationMode & 0x10) > 0) {
                doActivationFlags |= 8;
            }

            // Invoke serializer
            byte[] tempReturnData = null;
            if (toDb) {
                try {
                    getDBTransactionImpl().beginActivation();
                    tempReturnData = getAMSerializer().activateRootAM(systemId, retainSnapshot, doActivationFlags);
                }
                // restore the stack here on an exception for certain cases
                catch (PCollException ex) {
                    mSnapshotStack = parentStack;
                    mSnapshotStackIndexByIdMap = parentStackMap;
                    throw ex;
                }
                catch (JboSerializationException se) {
                    mSnapshotStack = parentStack;
                    mSnapshotStackIndexByIdMap = parentStackMap;
                    throw se;
                }
                finally {
                    getDBTransactionImpl().endActivation();
                }
                // Bit 8 keeps the stack from before activation instead of the one loaded from the
                // saved state.
                if ((activationMode & 8) > 0) {
                    mSnapshotStack = parentStack;
                    mSnapshotStackIndexByIdMap = parentStackMap;
                }
                // The activated persisted snapshot and every entry above it are popped from the
                // old stack, deleting their storage except the activated one's. This changes the
                // old stack object, which is the current stack only when bit 8 restored it.
                if (!saveForLater) {
                    int stackIndex = findPersistentSnapshotOnStack(systemId, parentStack);
                    if (stackIndex >= 0) {
                        // Activation succeeded, remove the matching stack entries
                        popSnapshot(stackIndex, parentStack, parentStackMap, true);
                    }
                }
            }
            else {
                // In-memory activation from the snapshot stack
                try {
                    // The id must map to an index whose stack entry is present; otherwise
                    // activation fails with "25054", and that failure puts the old stack back.
                    int stackIndex = validateSnapshotId(systemId, parentStack, parentStackMap);
                    tempReturnData = activateFromStack(stackIndex, parentStack, parentStackMap, activationMode);
                }
                catch (JboException jx) {
                    if ("25054".equals(jx.getErrorCode())) {
                        mSnapshotStack = parentStack;
                        mSnapshotStackIndexByIdMap = parentStackMap;
                    }
                    throw jx;
                }
            }
            return tempReturnData;
        }
    }

    /**
    * Activate connection state only -- this is to enable reconnects
    * on the client side.
    *
    * @return saved client information or null
    */
    byte[] activateConnectionState()
    {
        // Restores only connection state, for reconnecting clients. It returns null when nothing
        // was saved, and clears the saved state after one use.
        if (!isRoot()) {
            ApplicationModuleImpl rootAM = getRootApplicationModule();
            return rootAM.activateConnectionState();
        }
        if (!isConnectionStatePassivated()) {
            return null;
        }
        // Mode 4 makes doActivateAMState skip the full state and restore only the CONN part.
        int activationMode = 4;
        byte[] clientData = null;
        //  Check if the connection state is saved directly on this object.
        if (mConnStateData != null) {
            // Bytes saved directly on the module take priority over a passivation id.
            ByteSerializer byteSer = new ByteSerializer(this);
            clientData = byteSer.activateRootAMFromBytes(mConnStateData, activationMode);
        } else {
            clientData = getAMSerializer().activateRootAM(mConnStatePassivationId, false,
                                                          activationMode);
        }
        clearConnectionState();
        return clientData;
    }

    /**
     * Validate a stack index number, throw an exception if the index is
     * not valid.
     *
     * @param systemId supplied stack index
     */
    private void validateSnapshotStackIndex(int systemId, Stack snapshotStack)
    {
        // Throws "25054" when there is no stack or the entry at the index is null.
        SnapshotHandle item = null;
        boolean stackIndexPresent = false;
        if (snapshotStack != null)
        {
            item = (SnapshotHandle) snapshotStack.get(systemId);
            stackIndexPresent = item != null;
        }
        if (!stackIndexPresent) {
            throw new JboException(CSMessageBundle.class, "25054", new Object[] {String.valueOf(systemId)});
        }
    }

    /**
     * Look up a snapshot ID, validate it is still present, look up
     * index and return the index.
     *
     * @return int snapshot stack index
     */
    private int validateSnapshotId(int systemId, Stack snapshotStack, HashMap stackIndexMap)
    {
        // Maps a snapshot id to a stack index through the id map and checks the entry again. Any
        // failure, including a missing map or id, raises "25054" with the id.
        int stackIndex = -1;
        boolean valid = false;
        // Find index based on snapshotId
        if (stackIndexMap != null)
        {
            Integer index = (Integer) stackIndexMap.get(new Integer(systemId));
            if (index != null)
            {
                stackIndex = index.intValue();
                try
                {
                    // Perform a secondary check on the stack entry
                    validateSnapshotStackIndex(stackIndex, snapshotStack);
                    valid = true;
                }
                catch (JboException ex)
                {
                    valid = false;
                }
            }
        }

        if (!valid) {
            throw new JboException(CSMessageBundle.class, "25054", new Object[] {String.valueOf(systemId)});
        }
        return stackIndex;
    }

    /**
    * Activate this application module to a state of a previous snapshot.
    *
    * @param stackIndex index of the passivated client state on stack
    * @return saved client information if requested and supplied or null
    */
    private byte[] activateFromStack(int stackIndex, Stack snapshotStack, HashMap stackIndexMap, int activationMode)
    {
        // Restores state from one stack entry. Normally the entry and everything above it are
        // popped (for example, popping index 1 from [h0,h1,h2] leaves [h0] and returns h1), and
        // persisted entries above it are deleted. With save-for-later the entry stays and its
        // index is recorded.
        byte[] tempReturnData = null;
        SnapshotHandle handle = null;
        Object tmp = getSession().getEnvironment().get(PropertyMetadata.ENV_PASSIVATION_SAVE_FOR_LATER.pName);
        boolean saveForLater = "true".equals(tmp);
        boolean retainSnapshot = (activationMode & 2) > 0;
        if (!saveForLater) {
            handle = popSnapshot(stackIndex, snapshotStack, stackIndexMap, true);
        }
        else {
            // Keep the snapshot, just remember its position
            handle = (SnapshotHandle) snapshotStack.get(stackIndex);
            mSnapshotStackIndex = stackIndex;
        }
        int doActivationFlags = 1;
        if ((activationMode & 0x10) > 0) {
            doActivationFlags |= 8;
        }
        if (handle != null) {
            switch (handle.mType) {
                case 0: {
                    // A persisted entry is activated through the serializer using the passivation
                    // id stored in the handle.
                    tempReturnData = getAMSerializer().activateRootAM(((Integer) handle.mSnapshot).intValue(),
                                                                      retainSnapshot, doActivationFlags);
                    if ((activationMode & 8) > 0) {
                        mSnapshotStack = snapshotStack;
                        mSnapshotStackIndexByIdMap = stackIndexMap;
                    }
                    // With save-for-later the caller's stack is put back in place of the one
                    // loaded from the saved state.
                    if (saveForLater) {
                        mSnapshotStack = snapshotStack;
                        mSnapshotStackIndexByIdMap = stackIndexMap;
                        break;
                    }
                    // Drop the activated snapshot if it is on top of the current stack
                    if (mSnapshotStack != null && !mSnapshotStack.isEmpty()
                        && ((SnapshotHandle) mSnapshotStack.peek()).mSnapshotId == handle.mSnapshotId) {
                        popSnapshot(mSnapshotStack.size()-1, true);
                    }
                    break;
                }
                case 1: {
                    // An in-memory entry is rebuilt from its bytes; a non-empty caller stack then
                    // replaces the loaded one.
                    tempReturnData = new ByteSerializer(this)
                                               .activateRootAMFromBytes((byte[]) handle.mSnapshot, doActivationFlags);
                    if (snapshotStack != null && snapshotStack.size() > 0) {
                        mSnapshotStack = snapshotStack;
                        mSnapshotStackIndexByIdMap = stackIndexMap;
                    }
                    break;
                }
            }
        }
        return tempReturnData;
    }

    /**
    * Client interface to determine the ID of the most recently saved state of this application module.
    *
    * @return ID of the most recently saved state or -1 if none
    */
    public int getMostRecentStackId()
    {
        // Returns the top snapshot's id, or -1 when the stack is missing or empty.
        synchronized (getSyncLock()) {
            int systemId = -1;
            if (mSnapshotStack != null && !mSnapshotStack.isEmpty())
            {
                SnapshotHandle handle = (SnapshotHandle) mSnapshotStack.peek();
                if (handle != null)
                    systemId = handle.mSnapshotId;
            }
            return systemId;
        }
    }

    // ---------------------------------------------
    // snapshot stack utility methods
    // ---------------------------------------------

    /**
     * Push a SnapshotHandle onto the stack, and record its ID in the
     * corresponding map.
     *
     * @return stack index created by push
     */
    private int pushSnapshot(SnapshotHandle handle)
    {
        // Stack and map are created together on first push; the map records the new top index
        // under the handle's id.
        if (mSnapshotStack == null) {
            mSnapshotStack = new Stack();
            mSnapshotStackIndexByIdMap = new HashMap();
        }
        mSnapshotStack.push(handle);
        mSnapshotStackIndexByIdMap.put(new Integer(handle.mSnapshotId), new Integer(mSnapshotStack.size()-1));
        return mSnapshotStack.size()-1;
    }

    /**
     * Clear the snapshot stack and its corresponding index map.
     *
     * @param removePersist is true, removes database snapshots
     */
    private void clearSnapshotStack(boolean removePersist)
    {
        // Detaches the stack, its map and any deferred snapshot. With removePersist it deletes the
        // persisted storage of every entry: popSnapshot removes those above the bottom (except any
        // sharing the bottom's key), and the bottom entry is deleted here. Deletion errors are
        // ignored.
        Stack handles = null;
        handles = mSnapshotStack;
        mSnapshotStack = null;
        mSnapshotStackIndexByIdMap = null;
        mDeferredSnapshotHandle = null;
        mDeferredClientData = null;

        // Remove the old entries from storage if persistent
        if (handles != null && !handles.isEmpty() && removePersist) {
            SnapshotHandle hdl = popSnapshot(0, handles, null, removePersist);
            if (removePersist && hdl.mType == 0) {
                // Attempt to remove from the database, suppress all exceptions
                try {
                    Integer key = (Integer) hdl.mSnapshot;
                    getAMSerializer().removeRootAM(key.intValue());
                } catch (RuntimeException removeException) {
                }
            }
        }
    }

    /**
     * Rebuild the stack index map.
     */
    private void rebuildStackIndexMap()
    {
        // Walks from top to bottom, so if two entries share an id the lower index wins.
        if (mSnapshotStackIndexByIdMap != null) {
            mSnapshotStackIndexByIdMap.clear();
        }
        if (mSnapshotStackIndexByIdMap != null && mSnapshotStack != null) {
            for (int i=mSnapshotStack.size()-1; i >= 0; i--) {
                mSnapshotStackIndexByIdMap.put(new Integer(((SnapshotHandle)mSnapshotStack.get(i)).mSnapshotId), new Integer(i));
            }
        }
    }

    /**
     * Pop elements from the current snapshot stack.
     *
     * @param distance stack index down to which entries are popped
     * @param removePersist true to remove persisted snapshots
     * @return SnapshotHandle of last member removed from the stack
     */
    private SnapshotHandle popSnapshot(int distance, boolean removePersist)
    {
        // Pops from the current stack and map.
        return popSnapshot(distance, mSnapshotStack, mSnapshotStackIndexByIdMap, removePersist);
    }

    /**
     * Pop elements from the supplied snapshot stack.
     *
     * @param distance stack index down to which entries are popped
     * @param snapshots snapshot stack collection
     * @param snapshotMap map corresponding to snapshots collection
     * @param removePersist flag to drive removal of persistent snapshots
     * @return SnapshotHandle of last member removed from the stack
     */
    private SnapshotHandle popSnapshot(int distance, Stack snapshots, HashMap snapshotMap,
                                     boolean removePersist)
    {
        // Pops entries until the stack has distance entries left, so the entry at index distance
        // is the last one popped and returned. For a stack of 3 and distance 0, all three go and
        // the bottom one is returned. Entries popped before the last are collected; with
        // removePersist their persisted state is deleted unless it shares the returned entry's
        // key.
        SnapshotHandle lastHandle = null;
        ArrayList transient_deleted = new ArrayList();
        if (snapshots != null) {
            int popCount = snapshots.size() - distance;
            while (popCount > 0) {
                lastHandle = (SnapshotHandle) snapshots.pop();
                if (snapshotMap != null) {
                    snapshotMap.remove(new Integer(lastHandle.mSnapshotId));
                }
                popCount--;
                if (popCount != 0)
                    transient_deleted.add(lastHandle);
            }
        }
        if (removePersist) {
            int doNotRemoveKey = -1;
            Iterator transient_trav = transient_deleted.iterator();
            //  Keep the persisted state of the last popped handle
            if (lastHandle.mType == 0)
                doNotRemoveKey = ((Integer) lastHandle.mSnapshot).intValue();
            while (transient_trav.hasNext()) {
                SnapshotHandle hdl = (SnapshotHandle) transient_trav.next();
                if (hdl.mType == 0) {
                    int removeKey = ((Integer) hdl.mSnapshot).intValue();
                    if (doNotRemoveKey == removeKey)
                        continue;
                    try {
                        getAMSerializer().removeRootAM(removeKey);
                    }
                    catch (RuntimeException x) {
                        //  If nothing is present in the database then simply ignore
                    }
                }
            }
        }
        return lastHandle;
    }

    /**
     * Find on-stack snapshot that matches a supplied passivation Id.
     *
     * @param key passivation ID, as determined from DB serializer
     * @param snapshots snapshot stack collection
     * @return int stack index or -1
     */
    private int findPersistentSnapshotOnStack(int key, Stack snapshots)
    {
        // Searches from the top for a persisted entry holding the given passivation id; returns -1
        // if none.
        if (snapshots != null) {
            for (int i=snapshots.size()-1; i >= 0; i--) {
                SnapshotHandle hdl = (SnapshotHandle) snapshots.get(i);
                if (hdl.mType == 0 && ((Integer) hdl.mSnapshot).intValue() == key) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Prepare root application module to use the supplied session.
     *
     * @param data interim session data passed by the client
     */
    public void prepareSession(SessionData data)
    {
        // Binds the root to a client's session data. Unless the module was just activated, a new
        // session is built from the client's environment. Components are loaded if needed, a copy
        // of the user data is installed, the module is marked as referenced, and the Session-level
        // hook runs.
        synchronized (getSyncLock()) {
            if (!isRoot()) {
                ApplicationModuleImpl rootAM = getRootApplicationModule();
                rootAM.prepareSession(data);
            }
            else {
                if (!mSessionActivated)
                    mSession = SessionImpl.init(data.getEnvironment());
                if (!isLoaded())
                    mAMInfo.loadComponents(this);
                mSessionActivated = false;
                Hashtable map = data.getUserData();
                if (map != null) {
                    // The user data is cloned so later changes to the client's table do not reach
                    // the session.
                    Hashtable clone = (Hashtable) map.clone();
                    ((SessionImpl) mSession).setUserData(clone);
                }
                mIsReferencedBySession = true;
                prepareSession(mSession);
            }
        }
    }

    /**
    * Hook to prepare the session for use by the application module at
    * runtime.
    */
    protected void prepareSession(Session ses)
    {
        // Authenticates the user when the environment asks for it, applies a "jbo.sessionlocale"
        // Locale if present, and makes this the module's session.
        synchronized (getSyncLock()) {
            Hashtable env = ses.getEnvironment();

            if (JboEnvUtil.isAuthenticateUser(env)) {
                UserAznUtil.authenticateUser(env);
            }
            Locale locale = null;
            if ((locale = (Locale)env.get("jbo.sessionlocale")) != null) {
                ses.setLocale(locale);
            }
            mSession = ses;
        }
    }

    /**
    * Drop system resources associated with saved application module
    * state.
    *
    * @param passivationId previously assigned system ID value for the state
    */
    public void removeState(int passivationId)
    {
        // Deletes persisted state through the serializer. The root refuses with "25055" while the
        // id is still referenced by a snapshot on the stack; doPoolMessage treats that error as
        // harmless.
        if (!isRoot()) {
            ApplicationModuleImpl rootAM = getRootApplicationModule();
            rootAM.removeState(passivationId);
            return;
        }
        synchronized (getSyncLock()) {
            int keepIndex = findPersistentSnapshotOnStack(passivationId, mSnapshotStack);
            if (keepIndex >= 0) {
                throw new JboException(CSMessageBundle.class, "25055", new Object[] {String.valueOf(passivationId)});
            }
            getAMSerializer().removeRootAM(passivationId);
        }
    }

    /**
     * Open the tester client, supplied with the basic connection
     * properties.  The tester class is looked up reflectively so that no
     * compile-time dependency is introduced.
     *
     * @param jndiURL connection specification passed to the tester
     * @param rootDef root application module definition passed to the tester
     */
    public static void launchTester(String jndiURL, String rootDef)
    {
        // Loads the tester class by name and calls its static StartClient with the two strings. A
        // missing class or any failure is only reported through diagnostics.
        try {
            Class clazz = JBOClass.forName("oracle.jbo.jbotester.MainFrame");
            Method meth = clazz.getMethod("StartClient", new Class[] {String.class, String.class});
            Object [] args = { jndiURL, rootDef };
            meth.invoke(null, args);
        } catch (ClassNotFoundException e) {
            if (Diagnostic.isOn())
                Diagnostic.println("Tester library not found in class path");
            
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            if (Diagnostic.isOn())
                    Diagnostic.printStackTrace(t);
            
        } catch (Exception e) {
            if (Diagnostic.isOn())
                Diagnostic.println(e.toString());
        }
    }

    protected void passivateState(Document doc, Element state)
    {
        //do nothing. This method is a hook for application modules to override to
        //passivate their own internal state.
    }

    /**
    * Hook to activate any state information on this subclass of Application Module.
    *
    * @param state An XML DOM Element whose attributes contain the state information representing the state of a particular internal object.
    */
    protected void activateState(Element state)
    {
        //do nothing. This method is a hook for application modules to override to
        //activate their own internal state.
    }

    /**
    * Hook to passivate any connection state information on this component (if any).
    *
    * @param state An XML DOM Element whose attributes contain the state information representing the state of a particular internal object.
    */
    protected void passivateConnectionState(Document doc, Element state)
    {
        //do nothing. This method is a hook for application modules to override to
        //passivate their own connection state.
    }

    /**
    * Hook to activate any connection state information on this component.
    *
    * @param state An XML DOM Element whose attributes contain the state information representing the state of a particular internal object.
    */
    protected void activateConnectionState(Element state)
    {
        //do nothing. This method is a hook for application modules to override to
        //activate their own connection state.
    }

    /**
     * Reports that the saved state was built from older component definitions.
     */
    protected void handleDefinitionChangedOnActivate(Object def)
    {
        // Only prints a diagnostic message here.
        Diagnostic.println("Attempting to activate Application which was saved using an older version of Component definitions");
    }

    /**
    * From the supplied set of VOs, this method returns the VO which
    * uses the entity, preferring one that lists that entity usage
    * among its delete participants.
    */
    public ViewObject findViewObjectUsingEntity(ViewObject[] vos, String entityName, String keyPrefix[])
    {
        // Chooses, from the given view objects, the one to blame for an entity error. The first
        // view object using the entity (or a subtype) is remembered as a fallback. A view object
        // whose delete participants include that entity usage wins at once. With a key prefix,
        // view objects lacking an attribute for keyPrefix[0] are skipped.
        if (vos == null)
            return null;
        EntityDefImpl entityDef = EntityDefImpl.findDefObject(entityName);

        ViewObjectImpl rv = null;
        ViewObjectImpl deleteViewObjectImpl = null;

        AttributeDef[] atts  = null;
        boolean useKeyPrefix = keyPrefix != null && keyPrefix.length > 0;

        // Both loops stop as soon as rv is set, so the first view object with the entity usage
        // among its delete participants is returned.
        for (int i = 0; i < vos.length && rv == null; i++)
        {
            ViewObjectImpl voImpl = (ViewObjectImpl)vos[i];
            EntityDefImpl[] ents = voImpl.getEntityDefs();

            if (ents == null)
                continue;
            for (int j = 0; j < ents.length && rv == null; j++)
            {
                if (entityDef.isBaseDefFor(ents[j]))
                {
                    AttributeDef[] tmp = null;
                    if (useKeyPrefix)
                    {
                        tmp = voImpl.getAttrDefsForEntityAttr(
                                  entityName,
                                  keyPrefix[0]);
                        if (tmp == null || tmp.length < 1)
                            continue;
                    }
                    if (deleteViewObjectImpl == null)
                    {
                        deleteViewObjectImpl = voImpl;
                        atts    = tmp;
                    }
                    int[] participants = voImpl.getDeleteParticipants();
                    for (int k = 0; k < participants.length; k++)
                    {
                        if (participants[k] == j)
                        {
                            rv = voImpl;
                            break;
                        }
                    }
                }
            }
        } //  for

        if (rv == null)
            rv = deleteViewObjectImpl;

        // The key prefix is rewritten to the first attribute name found for the fallback view
        // object, which is the first matching one.
        if (rv != null && useKeyPrefix && atts != null)
            keyPrefix[0] = atts[0].getName();

        return rv;
    }

    /**
     * Transforms entity exception parameters to match client exceptions.
     */
    public Object[] transformExceptionParams(ViewObject[] candidateViewObjects, String entityName, String exName, Object[] params)
    {
        // Working-set view objects are unwrapped to their implementation objects before the
        // search.
        ViewObject[] vos = new ViewObject[candidateViewObjects.length];
        if (vos.length > 0)
            for (int j = 0; j < vos.length; j++)
                if (candidateViewObjects[j] instanceof WSViewObjectImpl)
                    vos[j] = (ViewObject) ((WSViewObjectImpl) candidateViewObjects[j]).getImplObject();
                else
                    vos[j] = candidateViewObjects[j];

        // A RowValException becomes {view object full name, view key}; an AttrValException becomes
        // {full name, attribute map, view key}, with the map possibly rewritten by the search. An
        // unknown exception or no matching view object gives an empty array.
        if (exName.equals("oracle.jbo.RowValException"))
        {
            Object []  rv = new Object[2];
            ViewObjectImpl vo = (ViewObjectImpl)
              findViewObjectUsingEntity(vos, entityName, new String[0]);
            if (vo!= null)
            {
                rv[0] = vo.getFullName();
                rv[1] = vo.getKeyFromEntityKey(entityName, (Key) params[1]);
                return rv;
            }
        }
        else if (exName.equals("oracle.jbo.AttrValException"))
        {
            Object []  rv = new Object[3];
            String attrMap[] = (String []) params[0];
            ViewObjectImpl vo = (ViewObjectImpl)
              findViewObjectUsingEntity(vos, entityName, attrMap);

            if (vo != null)
            {
                rv[0] = vo.getFullName();
                rv[1] = attrMap;
                rv[2] = vo.getKeyFromEntityKey(entityName, (Key) params[1]);
                return rv;
            }
        }

        return new Object[0];
    }

    /**
    * Hook to transform information for client exceptions.
    */
    protected Object[] transformExceptionParams(ViewObject viewObj, String entityName, String exceptionClassName, Object[] params)
    {
        // The base hook returns an empty array.
        return new Object[0];
    }

    /**
    * Makes deferred create calls on the root and then calls the
    * afterConnect hook.
    */
    void callAfterConnect()
    {
        // Deferred create callbacks are replayed only from the root, which walks the whole tree;
        // the afterConnect hook runs on the module it is called on.
        if (isRoot())
            makeDeferredCreateCalls();
        afterConnect();
    }

    /**
    * Hook which may be overriden to act after a connection is made.
    */
    protected void afterConnect()
    {
        //do nothing. This method is a hook for application modules to override to
        //perform operations after connection to database
    }

    /**
    * Calls the beforeDisconnect hook.
    */
    void callBeforeDisconnect()
    {
        beforeDisconnect();
    }

    /**
    * Hook which may be overriden to act before disconnecting.
    */
    protected void beforeDisconnect()
    {
        //do nothing. This method is a hook for application modules to override to
        //perform operations before disconnection
        
    }

    /**
    * Passivates state of all VOs.
    * 
    * @param clearCaches if true, caches of VOs with partly fetched rowsets are cleared
    */
    public XMLDocument passivateOpenVOs(boolean clearCaches)
    {
        // Passivates the root's state into a new XML document. With clearCaches, it also clears
        // the cache of every non-transient view-object listener that has a partly fetched,
        // scrollable row set. It returns null on a non-root module.
        if (!isRoot()) {
            Diagnostic.println("*** Passivation works only on root ApplicationModule ***");
            return null;
        }
        XMLDocument doc = new XMLDocument();
        getAMSerializer().passivate(doc, null);

        if (clearCaches) {
            DBTransactionImpl txn = getDBTransactionImpl();
            TransactionListener[] listeners;
            final int numViews;
            // The listener list is copied while its own lock is held, so the scan below works on a
            // fixed array.
            synchronized (txn.mTransListeners)
            {
                listeners =(TransactionListener[]) txn.mTransListeners.toArray(new TransactionListener[
                                                                               txn.mTransListeners.size()]);
                numViews = listeners.length;
            }

            for (int i = 0; i < numViews; i++)
            {
                if (listeners[i].isTransientTransactionListener() ||
                    (!(listeners[i] instanceof ViewObjectImpl)))
                    continue;
                ViewObjectImpl viewImpl = (ViewObjectImpl) listeners[i];
                RowSet[] rowSets = viewImpl.getRowSets();
                for (int j = 0; j < rowSets.length; j++)
                {
                    ViewRowSetImpl impl;
                    // A view object listed among row sets is replaced by its default row set.
                    if (rowSets[j] instanceof ViewObjectImpl)
                        impl = ((ViewObjectImpl) rowSets[j]).getDefaultRowSet();
                    else
                        impl = (ViewRowSetImpl) rowSets[j];

                    if (impl == null)
                        continue;

                    // A cache is cleared only if the row set has a query collection, is not
                    // forward-only, has not fetched all rows, and has fetched at least one row.
                    if (impl.mQC != null &&
                        (!impl.isForwardOnly()) &&
                        (!impl.mQC.isFetchComplete()) &&
                        (impl.mQC.getFetchedRowCount() > 0)) {
                        viewImpl.clearCache();
                    }
                }
            }
        }
        return doc;
    }

  /**
    * Activates state of all VOs in the app module and the nested app modules.
    * 
    * @param doc {@link XMLDocument}
    */
    public void activateOpenVOs(XMLDocument doc)
    {
        // Activation goes through the serializer, which writes into this module tree.
        getAMSerializer().activate(doc);
    }

    public void fetchAttributeProperties(String propIds[], String data[][],
      LocaleContext localeCtxIn)
    {
    }

    /**
     * Obtains the colocated server application module, creating it on demand.
     */
    ServerApplicationModuleImpl getColoApplicationModule()
    {
        // Built on demand, making the parent's colocated module first so the colocated tree
        // mirrors this one; a top-level module passes a null parent.
        if(mColoApplicationModule == null)
        {
            ApplicationModuleImpl parent = (ApplicationModuleImpl)getParent();
            ServerApplicationModuleImpl parentAM = parent == null ? null : parent.getColoApplicationModule();
            mColoApplicationModule = new ServerApplicationModuleImpl(parentAM, this);
        }
        return mColoApplicationModule;
    }

    //
    //  Delegate to colo method
    //
    public ServiceMessage sendServiceMessage(ServiceMessage pMessage)
    {
        ServiceMessage msg = getColoApplicationModule().sendServiceMessage(pMessage);
        return msg;
    }

    /**
     * Override hook to perform preserialization actions on am state.
     */
    protected void prepareForPassivation(Document doc, Element state)
    {
    }

    /**
     * Passivate the application module comprehensively
     *
     * @param doc The doc into which the serialized data should be written
     * @param amStateElement The element of the document
     * @param serializationFlags serialization flags
    */
    void doPassivateAMState(XMLDocument doc, XMLElement amStateElement, int serializationFlags)
    {
        // The CONN element is always written; the rest of the state is added only when
        // serialization bit 4 is clear.
        XMLElement converElem	=	(XMLElement) doc.createElement("CONN");
        doPassivateConnectionState(doc,converElem);
        amStateElement.appendChild(converElem);

        if ((serializationFlags & 4) == 0)
        {
            //Don't passivate AM's state when passivating
            //only the connection state.
            doPassivateState(doc, amStateElement, serializationFlags);
        }
    }

    /**
     * Passivate the application module state
     *
     * @param doc The doc into which the serialized data should be written
     * @param amStateElement The element of the document
     * @param serializationFlags serialization flags
    */
    void doPassivateState(XMLDocument doc, XMLElement amStateElement, int serializationFlags)
    {
        // Writes this module's state, child elements in order: VO, VL and RS sections (each only
        // when non-empty), one AM element per child module carrying Def and Name, then, with
        // serialization bit 1, a psc element listing the snapshot stack. The subclass hook runs
        // last.
        prepareForPassivation(doc, amStateElement);

        XMLElement  voElement = (XMLElement) doc.createElement("VO");
        passivateVOs(doc, voElement);

        if (voElement.getChildNodes().getLength( ) > 0) {
            amStateElement.appendChild(voElement);
        }

        XMLElement vlElement   = (XMLElement) doc.createElement("VL");
        passivateVLs(this, doc, vlElement);
        if(vlElement.getChildNodes().getLength() > 0)
            amStateElement.appendChild(vlElement);
        XMLElement rsElement = (XMLElement) doc.createElement("RS");
        passivateInternalRowSets(this, doc, rsElement);
        
        if(rsElement.getChildNodes().getLength() > 0)
            amStateElement.appendChild(rsElement);

        ArrayList appMods = mApplicationModuleList;
        int numMods = appMods.size();
        for (int i=0;i<numMods;i++)
        {
            XMLElement appModuleElement = (XMLElement) doc.createElement("AM");
            //Passivate states of child App Modules
            ApplicationModuleImpl currAppModuleImpl = ((ApplicationModuleImpl)appMods.get(i));
            currAppModuleImpl.doPassivateState(doc, appModuleElement, serializationFlags);
            String name = currAppModuleImpl.getApplicationModuleDef().getFullName();
            if (name != "$DefaultAppModule")
                appModuleElement.setAttribute("Def", name);
            appModuleElement.setAttribute("Name", currAppModuleImpl.getName());
            //Append its state to the parents App Module state

            amStateElement.appendChild(appModuleElement);
        }
        // Each stack entry becomes a ps element with pst (type), psi (id) and an optional psn
        // (name). Its text is the stored bytes, converted with RepConversion.bArray2String, for
        // type 1, or the passivation id for other types. doActivateState reads this back.
        if ((serializationFlags & 1) > 0) {

            XMLElement pscElement = (XMLElement) doc.createElement("psc");
            Stack pStack = null;
            int stackSize = 0;
            //  Clone the stack under the lock
            synchronized (getSyncLock()) {
                if (mSnapshotStack != null) {
                    pStack = (Stack) mSnapshotStack.clone();
                    stackSize = pStack.size();
                }
            } //  synchronized
            for (int i= 0; i<stackSize; i++)
            {
                SnapshotHandle hdl = (SnapshotHandle) pStack.get(i);
                int type = hdl.mType;
                XMLElement psElement = (XMLElement) doc.createElement("ps");
                psElement.setAttribute("pst", Byte.toString(hdl.mType));
                psElement.setAttribute("psi", String.valueOf(hdl.mSnapshotId));
                if (hdl.mSnapshotName != null) {
                    psElement.setAttribute("psn", hdl.mSnapshotName);
                }
                if (type == 1)
                {
                    byte [] data = (byte []) hdl.mSnapshot;
                    psElement.appendChild(doc.createTextNode(RepConversion.bArray2String(data)));
                } else {
                    Integer passivationId = (Integer) hdl.mSnapshot;
                    psElement.appendChild(doc.createTextNode(passivationId.toString()));
                }
                pscElement.appendChild(psElement);
            }

            if (stackSize > 0) {
                amStateElement.appendChild(pscElement);
            }
        }
        passivateState(doc, amStateElement);
    }

    /**
     * Writes connection state, children first. A child's AM element is added only when it received
     * content, followed by this module's non-empty CONN element. Children without content are
     * therefore omitted, which doActivateConnectionState has to handle.
     */
    void doPassivateConnectionState(XMLDocument doc, XMLElement element)
    {
        //
        // Children first
        //
        ArrayList appMods = mApplicationModuleList;
        int numMods = appMods.size();
        for (int i = 0; i < numMods; i++)
        {
            XMLElement appModuleElement = (XMLElement) doc.createElement("AM");
            ApplicationModuleImpl currAppModuleImpl =
                ((ApplicationModuleImpl) appMods.get(i));
            currAppModuleImpl.doPassivateConnectionState(doc, appModuleElement);
            if (appModuleElement.getChildNodes().getLength( ) > 0) {
                String name = currAppModuleImpl.getApplicationModuleDef().
                    getFullName();
                if (name != "$DefaultAppModule") {
                    appModuleElement.setAttribute("Def", name);
                }
                appModuleElement.setAttribute("Name", currAppModuleImpl.getName());
                //Append its state to the parents App Module state

                element.appendChild(appModuleElement);
            }
        }

        //
        //  And now for this am's connection states(if any)
        //  ---------------------------------------
        XMLElement converElem = (XMLElement) doc.createElement("CONN");
        passivateConnectionState(doc, converElem);
        if (converElem.getChildNodes().getLength( ) > 0) {
            element.appendChild(converElem);
        }

    }

    /**
     * Serialize the ViewObjects owned by this AM
     *
     */
    void passivateVOs(XMLDocument doc, XMLElement voElement)
    {
        // Writes one element per passivation-enabled, non-internal view object. A view object
        // whose definition is not dynamic gets a plain VO element, while a dynamic one writes its
        // own description. A view object declared by this module's definition is written only if
        // it carries state; others are always written so activation can recreate them.
        ArrayList vos = mViewObjectList;

        int numVOs = vos.size();
        boolean tmp = mWSMarshaller != null? getObjectMarshaller().getSyncMode() ==
          2:false;

        for (int i=0;i<numVOs;i++)
        {
            ViewObjectImpl currViewImpl = (ViewObjectImpl) vos.get(i);
            if (!currViewImpl.isPassivationEnabled() || (currViewImpl.isInternal()))
                continue;
            XMLElement currVO;
            boolean statePresent = false;
            boolean isNoTargetVO = !currViewImpl.mViewDef.isDynamic();
            if (isNoTargetVO) {
                currVO = (XMLElement) doc.createElement("VO");
                statePresent = getApplicationModuleDef().hasViewObject(currViewImpl.getName());
            } else {
                currVO = currViewImpl.passivateDynamicInfo(doc);
            }
            currViewImpl.doPassivateSettings(doc, currVO);
            // Definition-declared VOs are written only if they have state
            if (!statePresent || currVO.getChildNodes().getLength( ) > 0 || currVO.getAttributes().getLength() > 0)
            {
                if (isNoTargetVO)
                    currVO.setAttribute("Def", currViewImpl.mViewDef.getFullName());
                currVO.setAttribute("Name", currViewImpl.getName());
                voElement.appendChild(currVO);
            }

            // In sync mode 2, view objects known to the marshaller get cli="1", which activation
            // uses to marshal their default iterators.
            if (tmp && getRemoteObjectId(currViewImpl) >= 0) {
                currVO.setAttribute("cli", "1");
            }
        }
    }

    void passivateVLs(ApplicationModuleImpl am, XMLDocument doc, XMLElement vlElement)
    {
        // Only links whose passivateSettings returns an element are written.
        ArrayList vls = mViewLinkList;
        int numVOs = vls.size();
        for (int i=0;i<numVOs;i++)
        {
            ViewLinkImpl currVLImpl = (ViewLinkImpl) vls.get(i);
            XMLElement currVO      = currVLImpl.passivateSettings(doc);
            if (currVO != null) {
                vlElement.appendChild(currVO);
            }
        }

    }

    void passivateInternalRowSets(ApplicationModuleImpl am, XMLDocument doc, XMLElement rsElement)
    {
        // Writes each registered internal row set under its key. A value may be a live row set
        // (skipped if it has no state) or a holder left over from an earlier activation, whose
        // view object is found from the container part of the key. View-link accessor details are
        // added as VL and rev attributes.
        if (mPassivateRSMap == null) {
            return;
        }
        Iterator iter = mPassivateRSMap.keySet().iterator();
        ViewRowSetImpl impl = null;
        RowSetStateHolder holder = null;
        while (iter.hasNext()) {
            String id = (String) iter.next();
            Object val = mPassivateRSMap.get(id);
            impl = null;
            holder = null;
            ViewObjectImpl voImpl = null;
            if (val instanceof ViewRowSetImpl)
              {
                impl = (ViewRowSetImpl)val;
                voImpl = impl.getViewObjectImpl();
                //
                //   Skip rowsets without state to passivate
                //
                if (!impl.hasStateToPassivate()) {
                    continue;
                }
            }
            else {
                holder = (RowSetStateHolder)val;
                String vID = JboNameUtil.getContainerPartOfName(id);
                voImpl = (ViewObjectImpl)findViewObject(vID);
            }
            XMLElement rSet = (XMLElement) doc.createElement("RS");
            ViewRowImpl anchor = voImpl.doPassivateSettings(holder, impl, doc, rSet, false);
            rsElement.appendChild(rSet);
            rSet.setAttribute("Name", id);
            //  Add view link accessor info if any
            ViewLinkAccessorInfo vlInfo = voImpl.getViewLinkAccessorInfo();
            if (vlInfo != null) {
                rSet.setAttribute("VL", vlInfo.mViewLinkDef.getFullName());
                rSet.setAttribute("rev", (new Boolean(vlInfo.mIsReverseAccessor)).toString());
            }
            XMLElement state = (XMLElement) doc.createElement("cd");
            voImpl.passivateState(impl, anchor, doc, state);
            //Save the new row tracker data for this internal rowset
            if (impl != null) {
                QueryCollection qc = impl.getQueryCollection();
                if (qc != null && qc.mNewRowTracker != null) {
                    RowFilterKey finder = (RowFilterKey)qc.getRowFilter();
                    impl.getViewObjectImpl().passivateNewRowTracker(qc, finder, doc, state);
                }
            }
            if (state.getChildNodes().getLength() > 0)
                rSet.appendChild(state);
        }
    }

    protected void prepareForActivation(Element state)
    {
    }

    /**
     * activates state of the app module comprehensively
     *
    */
    void doActivateAMState(XMLElement element, int activationMode)
    {
        // With bit 4 only connection state is restored; otherwise full state comes first and
        // connection state after it.
        if ((activationMode & 4) == 0) {
                //Don't activate AM's state when activating
                //only the connection state.

            doActivateState(element, activationMode);
        }
        NodeList converElemList = element.getChildrenByTagName("CONN");
        if (converElemList.getLength() > 0) {

            XMLElement converElem = (XMLElement) converElemList.item(0);
            doActivateConnectionState(converElem);
        }

    }

    /**
     * activates state of the app module
     *
     * @param amStateElement The element of the document
    */
    void doActivateState(XMLElement amStateElement, int activationMode)
    {
        // Restores this module from its element: child modules (created from Def when missing),
        // then view objects, links and internal row sets. The snapshot stack is rebuilt from psc,
        // and the activate hook and afterActivation(2) run last.
        prepareForActivation(amStateElement);
        NodeList  appModuleList = amStateElement.getChildrenByTagName("AM");
        for(int i=0;i<appModuleList.getLength();i++)
        {
            XMLElement currAppModuleElem = (XMLElement) appModuleList.item(i);
            String name = currAppModuleElem.getAttribute("Name");
            ApplicationModuleImpl implObj = (ApplicationModuleImpl) findApplicationModule(name);
            if (implObj == null)
            {
                implObj = (ApplicationModuleImpl) createApplicationModule(name, currAppModuleElem.getAttribute("Def"));
            }
            //Activate states of child App Modules
            ApplicationModuleImpl currAppModuleImpl = implObj;
            currAppModuleImpl.doActivateState(currAppModuleElem, activationMode);

        }

        // ViewObjects
        NodeList  voList = amStateElement.getChildrenByTagName("VO");
        if (voList.getLength() > 0)
        {
            XMLElement voElement = (XMLElement) voList.item(0);
            activateVOs(voElement, activationMode);
        }
        
        // ViewLinks
        NodeList  vlList = amStateElement.getChildrenByTagName("VL");                
        if (vlList.getLength() > 0)
        {
            XMLElement vlElement = (XMLElement) vlList.item(0);
            activateVLs(vlElement);
        }
                        
        NodeList  rsList = amStateElement.getChildrenByTagName("RS");                
        if (rsList.getLength() > 0)
        {
            XMLElement rsElement = (XMLElement) rsList.item(0);
            activateInternalRowSets(rsElement);
        }
        
        // The stack is cleared without deleting persisted storage and refilled from the ps entries
        // in document order, so stack indexes match the passivated order.
        clearSnapshotStack(false);
        NodeList pscElems = amStateElement.getChildrenByTagName("psc");
        if (pscElems.getLength() > 0) {
            //  We will have only one such element
            XMLElement stackRec = (XMLElement) pscElems.item(0);
            NodeList stackKids = stackRec.getChildrenByTagName("ps");
            int len = stackKids.getLength();
            SnapshotHandle handle = null;
            for (int i=0; i<len; i++) {
                XMLElement hdlElem = (XMLElement) stackKids.item(i);
                Node hdlKid = hdlElem.getFirstChild();
                byte ps_type = Byte.valueOf(hdlElem.getAttribute("pst")).byteValue();
                String ps_handle = hdlElem.getAttribute("psn");
                int ps_id = Integer.valueOf(hdlElem.getAttribute("psi")).intValue();
                Object ps_dta = null;
                // Type 0 text is read as an Integer passivation id; other types are decoded from
                // the text into bytes.
                if (ps_type == 0) {
                    //  persistent snapshot: passivation id
                    ps_dta = Integer.valueOf(hdlKid.getNodeValue());
                } else {
                    //   transient snapshot: serialized bytes
                    ps_dta =  RepConversion.convertHexStringToByte(hdlKid.getNodeValue());
                }
                handle = new SnapshotHandle(ps_id, ps_type, ps_dta);
                if (ps_handle != null) {
                    handle.mSnapshotName = ps_handle;
                }
                pushSnapshot(handle);
            }
        }
        activateState(amStateElement);

        afterActivation(2);
    }

    //
    //   Activates the connection state down the AM hierarchy.
    //
    void doActivateConnectionState(XMLElement element)
    {
        // The first CONN child, if any, goes to the activate hook.
        XMLElement converElem =(XMLElement) element.getChildrenByTagName("CONN").item(0);
        activateConnectionState(converElem);


        //
        //  Then the child AMs
        //
        ArrayList appMods = mApplicationModuleList;
        int numMods = appMods.size();
        NodeList appModuleList = element.getChildrenByTagName("AM");
        int activeAMIs = appModuleList.getLength();
        Diagnostic.ASSERT(activeAMIs <= numMods, "doActivateConnectionState: "
                                                + "more state nodes than AMs.");
        // Child modules and AM elements are both walked in list order with one cursor, because
        // passivation omitted children without connection state. For children {A,B,C} and elements
        // {A,C}: A matches, B gets an empty element, C matches.
        int openNodes = 0;
        for (int i=0; i<numMods; i++) {
            ApplicationModuleImpl impl = (ApplicationModuleImpl) appMods.get(i);
            XMLElement currAppModuleAMINode = null;

            //
            //  Not every child AM has a matching state node;
            //  those without one get an empty element.
            //
            if( openNodes < activeAMIs)
            {
                XMLElement candidate = (XMLElement)appModuleList.item(openNodes);
                if(candidate.getAttribute("Name").equals(impl.getName()))
                {
                    currAppModuleAMINode = candidate;
                    openNodes++;
                }
            }
            if(currAppModuleAMINode == null)
                currAppModuleAMINode = (XMLElement)element.getOwnerDocument().createElement("AM");

            impl.doActivateConnectionState(currAppModuleAMINode);
        }
    }

    void activateVOs(XMLElement  element, int activationMode)
    {
        // Restores view objects in three passes. Pass one finds or creates each view object and
        // applies its settings, passing the source view object's name from this module's links.
        // Pass two restores iterator state where a cd element or cli flag exists. Pass three
        // initializes activated new rows. Client-bound activation delays settings until all
        // marshalling is done.
        NodeList voList = element.getChildNodes();
        int[] vorder = new int[1];
        ArrayList vlList = mViewLinkList;
        int numVLs = vlList.size();
        //
        //  Create a map of destination VO Name to Source VO Name
        //  for easy retrieval
        //
        HashMap map = new HashMap(numVLs);
        for (int i = 0; i < numVLs; i++)
        {
            ViewLinkImpl vLnk = (ViewLinkImpl)vlList.get(i);
            map.put(vLnk.getDestination().getName(),vLnk.getSource().getName());
        }
        int numElements    = voList.getLength();
        //
        //   Phase I - create lists and restore state
        //
        ViewObjectImpl currVO[]     = new ViewObjectImpl[numElements];
        XMLElement       voNode[]      = new XMLElement[numElements];
        int             vorderNew[] = new int[numElements];
        for (int i = 0; i < numElements; i++)
        {
            ViewObjectImpl currViewImpl = null;
            XMLElement voElement      = (XMLElement)voList.item(i);
            String     instName  = voElement.getAttribute("Name");
            vorder[0]    = 0;

            // A "VO" element names a definition-based view object. Any other element describes a
            // dynamic one, which Serializer.activateDynamicVO rebuilds and which sets vorder.
            if (voElement.getNodeName() == "VO") {
                currViewImpl = (ViewObjectImpl)findViewObject(voElement.getAttribute("Name"));
                if (currViewImpl == null) {
                    currViewImpl = (ViewObjectImpl)createViewObject(instName, voElement.getAttribute("Def"));
                } else {
                    // An existing view object is reset from its definition first, unless
                    // activation-mode bit 8 is set.
                    if ((activationMode & 8) == 0) {
                        currViewImpl.initFromDef();
                    }
                }
                if (!mTmpActivateClient) {
                    currViewImpl.doActivateSettings(voElement, voElement.getChildNodes(), 0, (String)map.get(currViewImpl.getName()));
                }
            } else {
                NodeList properties = voElement.getChildNodes();
                currViewImpl = Serializer.activateDynamicVO(this, 
                                                      (ViewObjectImpl)findViewObject(instName),
                                                      instName,
                                                      properties, 
                                                      vorder);
                if (!mTmpActivateClient) {
                    currViewImpl.doActivateSettings(voElement, properties, vorder[0], (String)map.get(currViewImpl.getName()));                    
                }
            }

            if (mTmpActivateClient) {
                if ("1".equals(voElement.getAttribute("cli"))) {
                    marshalForActivate(currViewImpl.getDefaultRowSet().getDefaultRowSetIterator());
                }
            }
            currVO[i]        = currViewImpl;
            voNode[i]         = voElement;
            vorderNew[i]      = vorder[0];
        }

        if (mTmpActivateClient) {
            for (int i = 0; i < numElements; i++) {
                String      tmp2   = (String)map.get(currVO[i].getName());
                currVO[i].doActivateSettings(voNode[i], voNode[i].getChildNodes(),
                                             vorderNew[i], tmp2);
            }
        }

        //   Phase II - restore iterator state
        //
        for (int i = 0; i < numElements; i++)
        {
            NodeList localNodes = voNode[i].getElementsByTagName("cd");
            if (localNodes.getLength( ) > 0 || "1".equals(voNode[i].getAttribute("cli")))
                currVO[i].activateIteratorState(voNode[i], true);
        }
                
        //
        //   Initialize the activated new rows
        //
        for (int i = 0; i < numElements; i++) {
            currVO[i].initializeActivatedNewRows();
        }

    }

    void activateVLs(XMLElement  element)
    {
        // Each child element is applied through ViewLinkImpl.activateSettings.
        NodeList voList = element.getChildNodes();
        int[] vorder = new int[1];
        int numElements    = voList.getLength();
        for (int i = 0; i < numElements; i++) { 
            Element voElement = (Element) voList.item(i);
            ViewLinkImpl.activateSettings(voElement, this);
        }
    }    
    
    void activateInternalRowSets(XMLElement  element)
    {
        // Rebuilds internal row sets as holders stored under their saved names, recreating a
        // missing accessor view object from the saved link definition and direction. A row set is
        // materialized now only when it has saved cd state; the others stay holders until
        // getPassivatableRowSet asks for them.
        NodeList rsList = element.getChildNodes();
        int[] vorder = new int[1];
        int numElements = rsList.getLength();
        ArrayList pendingNewInforows = new ArrayList(numElements);
        for (int i = 0; i < numElements; i++) {
            XMLElement rsElement = (XMLElement)rsList.item(i);
            String rsName = rsElement.getAttribute("Name");
            NodeList rsElems = rsElement.getChildNodes();
            RowSetStateHolder holder = new RowSetStateHolder();
            ViewObjectImpl.doActivateSettings(holder, rsElement, rsElems, 
                                              rsElems.item(0), 0, null);
            if (mPassivateRSMap == null)
                mPassivateRSMap = new HashMap(15);
            mPassivateRSMap.put(rsName, holder);
            String voName = JboNameUtil.getContainerPartOfName(rsName);
            ViewObject vo = findViewObject(voName);
            if (vo == null)
            {
                ViewLinkDefImpl vlDef = ViewLinkDefImpl.findDefObject(rsElement.getAttribute("VL"));
                boolean reverse = Boolean.valueOf(rsElement.getAttribute("rev")).booleanValue();
                // rev picks the ends: reversed uses the link's source owner as the accessor's view
                // definition and reads the accessor from the source side; otherwise the
                // destination side is used.
                ViewDefImpl viewDef = (ViewDefImpl)(reverse? vlDef.getSourceOwner() : vlDef.getDestinationOwner());
                ViewDefImpl dstDef = (ViewDefImpl)(reverse? vlDef.getDestinationOwner() : vlDef.getSourceOwner());
                
                //
                // Use the link definition's accessor if it has one
                //
                AssociationDefImpl assocDef = (reverse?vlDef.getSourceAccessor()
                                                                          :vlDef.getDestinationAccessor());
                // otherwise use the attribute definition behind the view attribute
                if (assocDef == null) {
                    ViewAttributeDefImpl attr = (ViewAttributeDefImpl)dstDef.findAttributeDef(reverse?vlDef.getSourceName(): vlDef.getDestinationName());
                    assocDef = (AssociationDefImpl)attr.getAttributeDefImpl();
                }
                vo = assocDef.createAccessorVO(viewDef, vlDef, null, null, this, 
                                               null, 
                                               JboNameUtil.getLastPartOfName(voName),
                                               reverse);
            }
            pendingNewInforows.add(vo);
            XMLElement nRec = (XMLElement) rsElement.getElementsByTagName("cd").item(0);
            if (nRec != null)
                 getPassivatableRowSet((ViewObjectImpl)vo, rsName).activateIteratorState(rsElement, true);
        }
        int listSz = pendingNewInforows.size();
        for (int i = 0; i < listSz; i++) {
            ViewObjectImpl viewImpl = (ViewObjectImpl) pendingNewInforows.get(i);
            viewImpl.initializeActivatedNewRows();
        }
    }
    
    /**
     * Add an RS to the list of RSs that are eligible for passivation.
     *
     * @param impl internal rowset instance
     */
    void addPassivatableRowSet(ViewRowSetImpl impl) {
        // Registers an internal row set for passivation under "ViewObjectFullName.rowSetName". Row
        // sets already enabled are left alone. Default row sets and row sets of non-internal view
        // objects are refused with a diagnostic message.
        if (impl.isPassivationEnabled()) {
            return;
        }
        ViewObjectImpl voImpl = impl.getViewObjectImpl();
        if (impl.isDefaultRS() || (!voImpl.isInternal())) {
            Diagnostic.println("Ignore.. Attempt to add default RS or RS of non-internal VO to AM's list of passivatable RS!");
            return;
        }
        if (mPassivateRSMap == null)
            mPassivateRSMap = new HashMap(15);
        StringBuffer buff = new StringBuffer(impl.getViewObject().getFullName());
        buff.append('.').append(impl.getName());
        mPassivateRSMap.put(buff.toString(), impl);
        impl.mPassivate = true;
    }
    
    ViewRowSetImpl getPassivatableRowSet(ViewObjectImpl voImpl, String id) {
        Object val = null;
        ViewRowSetImpl irsImpl = null;
        
        // Returns the row set registered under the id. A holder left by activation is turned into
        // a real row set on first request: the row set named by the last part of the id is found
        // or created, loaded from the holder, and stored in place of the holder. Unknown ids give
        // null.
        if(mPassivateRSMap != null)
        {
            val = mPassivateRSMap.get(id);
        }
        
        if (val instanceof RowSetStateHolder) {
            RowSetStateHolder holder = (RowSetStateHolder) val;
            String name = JboNameUtil.getLastPartOfName(id);
            irsImpl = voImpl.getRowSetImpl(name);
            if (irsImpl == null) {
                irsImpl = voImpl.createViewRowSet(name, false);
                irsImpl.mPassivate = true;
            }
            holder.activateRowSet(irsImpl);
            mPassivateRSMap.put(id, irsImpl);
        } else {
            irsImpl = (ViewRowSetImpl) val;
        }
        return irsImpl;
    }

    public String getUserPrincipalName()
    {
        return ((SessionImpl)mSession).getUserPrincipalName();
    }

    String getSharedTransactionName()
    {
        // The shared transaction name comes from the "jbo.shared.txn" environment entry; null
        // means the transaction is not shared.
        Session session = getSession();
        return (String)session.getEnvironment().get("jbo.shared.txn");
    }

    boolean isTransactionShared()
    {
        // The answer is cached as 1 or 0 only once a root session exists. A child copies the
        // root's answer; before a session exists, false is returned without caching.
        if (mIsTransactionShared == -1)  // -1 is To begin with
        {

            ApplicationModuleImpl root = getRootApplicationModule();
            if (root == null || root.mSession == null) {
                return false;
            } else {
                if (isRoot()) {
                    mIsTransactionShared = (getSharedTransactionName() != null ? 1 : 0);                }
                else {
                    mIsTransactionShared = (getRootApplicationModule().isTransactionShared() ? 1 : 0);                }

            }
        }

        if (mIsTransactionShared == 1)
            return true;
        else
            return false;
    }

    /**
    * Checks the session environment for the use-NullDBTransaction property.
    */

    private boolean useNullDBTransaction()
    {
        // An explicit environment value decides; otherwise the property's default is parsed.
        Hashtable mEnv = mSession.getEnvironment();
        String val = (String)mEnv.get(PropertyMetadata.JBO_SERVER_USE_NULLDBTRANSACTION.pName);
        if (val != null)
            return Boolean.valueOf(val).booleanValue();
        else {
            return Boolean.valueOf(PropertyMetadata.JBO_SERVER_USE_NULLDBTRANSACTION.pDefault).booleanValue();
        }
    }

    /**
     * Which entity attributes, in the named entity definition,
     * can the session user update?
     */
    public byte[] getEntityAttributesPermission(String name)
    {
        // Returns the policy manager's per-attribute permission bytes for the session user, or
        // null when no policy manager is set. An empty name raises InvalidObjNameException.
        if (isEmpty(name)) {
            throw new InvalidObjNameException(121,name);
        }
        byte[] retArray = null;
        JboPolicyManager pm = ((SessionImpl)mSession).getPolicyManager();
        if (pm != null) {
            retArray = pm.getEntityAttributesPermission(getUserPrincipalName(),name);
        }
        return retArray;
    }

    /**
     * Permission of one entity attribute for the session user;
     * 2 when no specific permission is found.
     */

    byte getEntityAttributePermission(String entityName,String attrName)
    {
        // Falls back to 2 when there are no permissions, the attribute is unknown, or its index is
        // outside the returned array.
        byte retValues[] = getEntityAttributesPermission(entityName);
        if ( (retValues == null) || (retValues.length ==0) )
        {
            return 2;
        }
        else
        {
            AttributeDefImpl attrDef = EntityDefImpl.findDefObject(entityName).getAttributeDefImpl(attrName);
            if (attrDef != null) {
                if (retValues.length > attrDef.getIndex()) {
                    return retValues[attrDef.getIndex()];
                }
            }
        }
        return 2;
    }


    /**
     * Obtain the updatability of VO attributes
     * for the session user.
     */
    public byte[] getViewAttributesPermission(ViewObject name)
    {
        // Starts from each view attribute's updateable flag. When the session checks permissions,
        // flags of entity-backed attributes are lowered to the entity permission when that is more
        // restrictive.
        byte[] retArray = new byte[name.getAttributeCount()];
        AttributeDef tmp[] = name.getAttributeDefs();
        for (int i = 0; i < tmp.length ; i++) 
        {
            retArray[i] = tmp[i].getUpdateableFlag();
        }
        //
        // restrict by the permissions of the entities behind the view
        //
        ViewDefImpl vo = ((ViewObjectImpl) name).getViewDef();
        EntityReference[] eRefs = vo.getEntityReferences();

        SessionImpl ses = (SessionImpl) getSession();
        // if we need to check security for this session
        if (ses.isCheckPermission()) {
            if ((eRefs != null) && (eRefs.length > 0))
            {
                String user = ses.getUserPrincipalName();
                JboPolicyManager pm = ses.getPolicyManager();
                if (pm != null)
                {
                    for (int i =0; i < eRefs.length;i++)
                    {
                        String entName = eRefs[i].getEntityDef().getFullName();
                        AttributeDefImpl[] entAttrsDef = EntityDefImpl.findDefObject(entName).getAttributeDefImpls();

                        byte[] perms = pm.getEntityAttributesPermission(user,entName);
                        for (int k = 0; k < entAttrsDef.length; k++)
                        {
                            int index = entAttrsDef[k].getIndex();
                            // get the corresponding view attribute
                            AttributeDef entAttrDef = null;
                            try {
                                entAttrDef = vo.findAttributeDef(entAttrsDef[k].getName());
                            } catch (NoDefException nof){}

                            if ((entAttrDef != null) && (index < perms.length) &&
                                (entAttrDef.getUpdateableFlag() > perms[k]))
                            {
                                index = entAttrDef.getIndex();
                                retArray[index] = perms[k]	;
                            }
                        }
                    }
                }
            }
        }
        return retArray;
    }

    /**
    * Sets the adapter that processes remote service messages.
    */
    public void setRemoteAdapter(ApplicationModuleRemoteAdapter adapter)
    {
        // Remote service messages go through this adapter; doMessage fails with an
        // IllegalStateException wrapped in JboException when it is absent.
        mRemoteAdapter = adapter;
    }

     /**
     * Processes a service message through the remote adapter.
     */
    public ServiceMessage doMessage(ServiceMessage msg)
    {
        if (mRemoteAdapter == null) {
            // No remote interface adapter loaded, message cannot be handled
            throw new JboException(new IllegalStateException());
        } else {
            return mRemoteAdapter.processMessage(msg);
        }
    }

    /**
    * Create a named save of the current state of this application module.
    *
    * @param snapshotName String save point name or null to auto generate
    * @param stateData client information to save with the client or null
    * @param serializationFlags special flags for passivation performance
    * @return String save point name that may be used to shortcut activation
    */
    public String passivateStateForUndo(String snapshotName, byte[] stateData, int serializationFlags)
    {
        // Creates a named undo save point. The store is persisted unless the undo-store setting is
        // "transient". Bits 8 and 0x20 are always added, so the snapshot lands on the stack and no
        // capture happens. A pending deferred snapshot is flushed first, and an existing save
        // point with the same name is replaced. With bit 4 the new save point is itself deferred.
        String retVal = null;

        synchronized (getSyncLock()) {
            String rec = (String)getSession().getEnvironment().get(PropertyMetadata.
                  ENV_SNAPSHOT_STORE_UNDO.pName);
          
          //
          // persistent unless configured as transient
          //
          boolean persistData = true;
          if ("transient".equals(rec)) {
              persistData = false;
          }
          
          // For example, flags 0 with persisted storage give 0 | 8 | 0x20 = 40, while transient
          // storage gives 1 | 8 | 0x20 = 41.
          int undoLevelFlags = ( persistData ? ( serializationFlags &  ~1)
                                            : (serializationFlags | 1));
          undoLevelFlags |= 8 | 0x20;

          //  Evaluate any deferred snapshot first
          int tBackId = -1;
          if (mDeferredSnapshotHandle != null)
          {
              if (mDeferredSnapshotHandle.mType == 0) {
                  //  Evaluate deferred snapshot into persistent storage
                  tBackId = passivateState(mDeferredClientData, undoLevelFlags &  ~1);
              } else {
                  //  Evaluate deferred snapshot into memory
                  tBackId = passivateState(mDeferredSnapshotHandle.mSnapshotId,
                                           mDeferredClientData,
                                           undoLevelFlags | 1);
              }
              mDeferredSnapshotHandle = null;
              mDeferredClientData = null;
          }
          boolean deferredI = (undoLevelFlags & 4) != 0;
          int generatedId = SnapshotHandle.generateId(mSnapshotStack == null ? 0 : mSnapshotStack.size()-1);
          // Without a name, the generated id in text form becomes the save point name.
          String saveName = snapshotName != null ? snapshotName : String.valueOf(generatedId);
          //  Replace an existing save point of the same name
              try
              {
                  // A missing name makes validateSnapshotName throw, which is caught here; an
                  // existing one is removed, its persisted state deleted if any, and the map
                  // rebuilt.
                  int tIndx = validateSnapshotName(saveName, mSnapshotStack);
                  if (tIndx >= 0) {
                      SnapshotHandle handle = (SnapshotHandle) mSnapshotStack.remove(tIndx);
                      if (handle.mType == 0)
                      {
                          try
                          {
                              Integer vKey = (Integer) handle.mSnapshot;
                              removeState(vKey.intValue());
                          } catch (RuntimeException removeException) {
                          }
                      }
                      rebuildStackIndexMap();
                  }
              }
              catch (JboException nsex) {} // name not on the stack
          SnapshotHandle handle = null;
          // Immediate save points name the top stack entry that passivateState just pushed;
          // deferred ones hold a handle that the next passivation flushes.
          if (!deferredI) {
              passivateState(stateData, undoLevelFlags);
                           handle = (SnapshotHandle)mSnapshotStack.peek();                      }
              else {
              handle = new SnapshotHandle(generatedId,
                                          (persistData ? (byte) 0
                                                       : (byte) 1),
                                          null);
              mDeferredSnapshotHandle = handle;
          }
          handle.mSnapshotName = saveName;
          retVal = handle.mSnapshotName;
      }
      
      return retVal;
    }
    /**
     * Find a named snapshot on the stack, throw an exception if it is
     * not there.
     *
     * @param snapshotName save point name
     * @return stack index of the snapshot
     */
    private int validateSnapshotName(String snapshotName, Stack snapshotStack)
    {
        // Searches from the top for the latest entry with this name and returns its index; a
        // missing name, a null name or a missing stack raises "25054".
        SnapshotHandle item = null;
        int stackIndex = -1; 
        boolean stackIndexPresent = false;
        if (snapshotStack != null && snapshotName != null)
        {
            for (int idx = snapshotStack.size()-1; idx >= 0; idx--)
            {
                item = (SnapshotHandle) snapshotStack.get(idx);
                if ( snapshotName.equals(item.mSnapshotName)) {
                    stackIndex = idx;
                    validateSnapshotStackIndex(idx, snapshotStack);
                    stackIndexPresent = true;
                    break;
                }
            }
        }
        if (!stackIndexPresent) {
            throw new JboException(CSMessageBundle.class, "25054", new Object[] {snapshotName});            
        }
        return stackIndex;
    }

    public byte[] activateStateForUndo(String snapshotName, int activationMode)
    {
        synchronized (getSyncLock()) {
            // Activates the named save point from memory with fixed mode 9 (bit 1 for the
            // in-memory path, bit 8 to keep the current stack).
            int tIndx = validateSnapshotName(snapshotName, mSnapshotStack);         
            SnapshotHandle tSnapHandle = (SnapshotHandle) mSnapshotStack.get(tIndx);         
            int sysId      = tSnapHandle.mSnapshotId;
            byte[] retVal  = activateState(sysId, null, 9);
            return retVal;
        }
    }

    /**
    * Check for existence of named save point on undo snapshot stack.
    *
    * @param snapshotId Snapshot (save point) name
    * @return true if snapshot exists on the stack, or false
    */
    public boolean isValidIdForUndo(String snapshotId)
    {
        // Returns false instead of throwing when the name is not on the stack.
        boolean retVal = true;
        synchronized (getSyncLock()) {
          int validKey = -1;
          try {
              validKey = validateSnapshotName(snapshotId, mSnapshotStack);
          } catch (RuntimeException vx) {
              // Silent failure.
              retVal = false;
          }
        } //  synchronized
        return retVal;
    }

    public Object invokeMethod(Object topObject, String methodName,
                               String[] types, Object[] values)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Processes the pooled requests in one message, in order, stopping early when the status
     * leaves 1. While the context is bound to a working set, the marshaller runs in sync mode 2
     * and its previous mode is restored at the end. On success it returns the latest stack id and
     * connection metadata and sets status 8.
     */
    public ApplicationPoolSvcMsgContext doPoolMessage(ApplicationPoolSvcMsgContext ctx)
    {
        int prevMode = -1;
        if (ctx.getBoundToWorkingSet() && mWSMarshaller != null) {
            prevMode = getObjectMarshaller().getSyncMode();
            getObjectMarshaller().setSyncMode(2);
        }
        SvcMsgRequestParams request = ctx.getRequest();

        while (request != null) {

            switch (request.getOperation()) {
                case 2: { // passivate state
                    if (Diagnostic.isOn()) {
                        java.util.ArrayList returnEvent = ctx.getRtnEventList();
                        if (returnEvent != null) {
                            Diagnostic.ASSERT (!returnEvent.contains(new Integer(2)),
                                               "Illegal state:  MessageContext should only have one failover event");
                        }
                    }
                    // A connection is ensured before passivating. doPoolReconnect returns true
                    // only when the module was already connected, so a connection opened just for
                    // this is disconnected again afterwards.
                    boolean reassociate = doPoolReconnect(ctx, true);
                    int mode = request.getIntParams()[1];
                    int passivationId = passivateState(request.getIntParams()[0], 
                                             (byte[]) request.getObjectParams()[0],
                                             request.getIntParams()[1]);
                    // Verify-only passivations (bit 0x10) report neither an id nor event 2.
                    if ((mode  & 0x10) == 0) {
                        ctx.setRtnPassivationId(passivationId);
                        ctx.addRtnEvent(2);
                    }
                    if (!reassociate) {
                        doPoolDisconnect(ctx, true);
                    }
                    break;

                }
                case 3: // activate state
                case 4: { // remove passivated state
                    int passivationId = request.getIntParams()[0];
                    try {
                        if (request.getOperation() == 4) {
                            removeState(passivationId);
                        }
                        else {
                            int mode  =  request.getIntParams()[1];
                            // Bound working-set clients add activation bit 4 unless piggybacked
                            // data is ignored.
                            if (ctx.getBoundToWorkingSet() && 
                                mWSMarshaller != null && !ctx.getIgnorePiggyback()) {
                                mode |= 4;
                            }
                            byte[] sessionData = activateState(passivationId,
                                                               (SessionData) request.getObjectParams()[0],
                                                               mode);
                            ctx.setRtnClientData(sessionData);
                            ctx.addRtnEvent(6);
                            
                        }
                    } catch (PCollException pcx) {
                        if (pcx.getErrorCode() != null && pcx.getErrorCode().equals("28039")) {
                            Diagnostic.println((new StringBuffer(32)).append("The root passivation record for passivate id, ").append(passivationId).append(", was not located").toString());
                        } else {
                            throw pcx;
                        }
                    } catch (JboSerializationException jex) {
                        Object [] excDetails = jex.getDetails();
                        if (excDetails == null || excDetails.length == 0) {
                            Diagnostic.println((new StringBuffer(32)).append("The passivation record for passivate id, ").append(passivationId).append(", was not located or was empty").toString());
                        } else {
                            if (jex.getErrorCode() != null && jex.getErrorCode().equals("25033") && excDetails[0] instanceof IndexOutOfBoundsException) {
                                Diagnostic.println((new StringBuffer(32)).append("The passivation record for passivate id, ").append(passivationId).append(", was not located in memory").toString());
                            } else {
                                throw jex;
                            }
                        }
                    } catch (JboException smx) {
                        // A state still referenced on the snapshot stack is not an error here
                        if (!"25055".equals(smx.getErrorCode())) {
                            throw smx;
                        }
                    }
                    break;
                }
                case 5: { // reset
                    int mode = request.getIntParams()[0];
                    resetState(mode);                   
                    break;
                }
                // When the client's connection signature matches the module's, the request is
                // done; otherwise control falls through to prepare the session.
                case 7: { // validate connection

                    ConnectionMetadata amMetadata = getTransaction().getConnectionMetadata();
                    ConnectionMetadata clientMetadata = (ConnectionMetadata)request.getObjectParams()[1];
                    //  Nothing to do when the connection signatures match;
                    //  otherwise fall through and prepare the session
                    if (amMetadata != null && amMetadata.getSignature() == clientMetadata.getSignature()) {
                        break;
                    }
                }
                case 6: { // prepare session

                    SessionData clientData = ctx.getSessionData();
                    try {
                        prepareSession(clientData);
                        ctx.addRtnEvent(4);
                        ctx.setRtnSessionData(clientData);
                    }
                    catch (JboException ex) {
                        // An authentication failure ("33021") sets status 16, which also ends the
                        // request loop; other errors are rethrown.
                        if ("33021".equals(ex.getErrorCode())) {
                            ctx.setStatus(16);
                            ctx.setAuthException(ex);
                        } else {                            
                            throw ex;
                        }
                    }

                    break;
                }
                case 8: { // connect
                    doPoolConnect(ctx);
                    break;
                }
                case 9: { // disconnect
                    boolean keepConnection = request.getBooleanParams()[0];
                    doPoolDisconnect(ctx, keepConnection);
                    break;
                }
                case 10: { // reconnect
                    boolean isPassivate = request.getBooleanParams()[0];
                    doPoolReconnect(ctx, isPassivate);
                    break;
                }
                case 11: { // release
                    // If removal fails, the transaction is still disconnected, ignoring any
                    // further errors; event 5 is reported either way.
                    try {
                        remove();
                    }
                    // if the remove fails, at least disconnect the transaction
                    catch (Throwable th) {
                        try {
                            getTransaction().disconnect();
                        }
                        catch (Throwable movn){}
                    }
                    ctx.addRtnEvent(5);
                    break;
                }
                case 12: { // reserve passivation id
                    int passivationId = reservePassivationId();
                    ctx.setRtnReservedPassivationId(passivationId);
                    ctx.addRtnEvent(7);
                    break;
                }
            }
            // Any status other than 1 stops processing the remaining requests.
            if (ctx.getStatus() != 1)
                break;
            //
            //  Else move on to the next request in this message.
            //
            ctx.incrementRequestPointer();
            request = ctx.getRequest();
        }
        if (ctx.getStatus() == 1) {
            ctx.setRtnMostRecentStackId (getMostRecentStackId());
            Transaction txn = getTransaction();

            // no connection metadata once the application module is removed
            // or when not connected
            try {
                // Connection metadata is returned only while the module exists and is connected.
                if ((txn != null) && (!ctx.isApplicationModuleRemoved())) {
                    ctx.setRtnConnectionMetadata(txn.getConnectionMetadata());                
                }
            }
            catch (NotConnectedException ex) {}                
            ctx.setStatus(8);
        }
        if (mRemoteAdapter != null) {
            mRemoteAdapter.finishServiceMessage();
            if(ctx.getIgnorePiggyback())
                mRemoteAdapter.clearServiceMessage();
        }
        if (prevMode >= 0) {
            getObjectMarshaller().setSyncMode(prevMode);
        }
        return ctx;
    }

    private void doPoolDisconnect(ApplicationPoolSvcMsgContext ctx, boolean keepConnection)
    {
        //  Connection type 2: the connection lives in the session
        if (ctx.getJDBCConnectionType() == 2) {
            // For connection type 2 the connection stays put; without keepConnection the module is
            // reset with mode 3.
            if (!keepConnection)
                resetState(3);
        }
        else {
            try {
                if (keepConnection) {
                    try {
                        // If disconnecting while keeping the connection hits "25224", the module
                        // state is passivated and reset first, and then disconnecting is tried
                        // once more.
                        getTransaction().disconnect(true);
                    }
                    catch (JboException ex) {
                        if (ex.getErrorCode() != null && ex.getErrorCode().equals("25224")) {
                            Diagnostic.println("Database state was detected while disconnecting the application module\'s connection");
                            doPoolHandleDatabaseState(ctx);
                            try {
                                getTransaction().disconnect(true);
                            }
                            catch (NotConnectedException x) {}
                        } else
                            throw ex;
                    }
                } else
                    getTransaction().disconnect();
            }
            catch (NotConnectedException ex) {}
        }                                
    }

    private void doPoolHandleDatabaseState(ApplicationPoolSvcMsgContext ctx)
    {
        // Looks for the latest passivation event (2) in this message. If there is one, it is
        // replaced with event 3; if not, the state is passivated now and reported as event 3. The
        // module is then reset with mode 21 (0x10 release, 4 keep persisted snapshots, 1
        // rollback).
        java.util.ArrayList returnEvent = ctx.getRtnEventList();
        int index = -1;
        if (returnEvent != null) {
            for (int i = returnEvent.size()-1; i >= 0; i--) {
                Integer evntId = (Integer) returnEvent.get(i);
                if (evntId.intValue() == 2) {
                    index = i;
                    break;
                }
            }
        }
        if (index < 0) {
            //  No passivation in this message yet, passivate now
            Diagnostic.println("Passivating the application module state.");
            int pId = passivateState(null, 0);
            ctx.setRtnPassivationId(pId);
            ctx.addRtnEvent(3);
        } else {
            //  Replace the earlier passivation event
            ctx.replaceRtnEvent(index, 3);
        }
        resetState(21);
    }

    private void doPoolConnect(ApplicationPoolSvcMsgContext ctx)
    {
        // Assumes the module is connected and rechecks. Connection type 0 connects through a data
        // source, type 1 through a connect string, and other types are not connected here. A
        // failure sets status 2 and stores the exception.
        ctx.setApplicationModuleConnected(true);
        if (!getTransaction().isConnected()) {
            ctx.setApplicationModuleConnected(false);
            try {
                if (ctx.getJDBCConnectionType() == 0)
                    getTransaction().connectToDataSource(null, ctx.getJDBCDataSourceName(), ctx.getJDBCDataSourceUser(), ctx.getJDBCDataSourcePassword(), false);
                else
                    if (ctx.getJDBCConnectionType() == 1)
                        getTransaction().connect(ctx.getJDBCConnectString(), ctx.getJDBCProperties());

                ctx.setApplicationModuleConnected(true);
            }
            catch (Throwable ex) {
                ctx.setApplicationModuleConnected(false);
                ctx.setStatus(2);
                ctx.setJDBCConnectException(ex);
            }
        }
    }

    private boolean doPoolReconnect(ApplicationPoolSvcMsgContext ctx, boolean inPassivation)
    {
        // Returns true only when the module is already connected. Otherwise it reconnects (or
        // connects afresh if reconnect reports not connected) and returns false.
        if (ctx.isApplicationModuleConnected()) {
            return true;
        }
        if (getTransaction().isConnected()) {
            ctx.setApplicationModuleConnected(true);
            return true;
        }
        boolean reconnected = false;
        try {
            if (ctx.getJDBCConnectionType() != 2) {
                Diagnostic.println("DefaultConnectionStrategy is re-establishing an application module connection");
                try {
                    getTransaction().reconnect();
                    ctx.setApplicationModuleConnected(true);
                }
                catch (NotConnectedException ex) {
                    doPoolConnect(ctx);
                }
            }
        }
        catch (JboException jbo) {
            // On "25224" during reconnect, the state is saved first when passivating, the
            // transaction is dropped and reconnected, and the saved state is activated again from
            // storage with mode 2 (retain snapshot) and reported as event 6.
            if (!"25224".equals(jbo.getErrorCode()))
                throw jbo;
            boolean passivated = false;
            int pId = -1;
            if (inPassivation) {
                Diagnostic.println("Passivating the application module state.");
                pId = passivateState(null, 0);
                passivated = true;
            }
            getTransaction().disconnect();
            ctx.setApplicationModuleConnected(false);
            try {
                getTransaction().reconnect();
                ctx.setApplicationModuleConnected(true);
            }
            catch (NotConnectedException ex) {
                doPoolConnect(ctx);
            }
            if (passivated) {
                activateState(pId, null, 2);
                ctx.addRtnEvent(6);
            }
        }
        return reconnected;
    }

    public int getReleaseLevel()
    {
        return this.mReleaseLevel;
    }

    public void setReleaseLevel(int releaseLevel)
    {
        this.mReleaseLevel = releaseLevel;
    }

    public void syncMarshaller(ServiceMessage msg)
    {
    }
}
