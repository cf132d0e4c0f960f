/*
 * Implements one cached row of an entity: it keeps the current values, the values as of the last
 * fetch or post, and the values as of the first post in the transaction, along with change bits, a
 * post state and an effective state. Setters go through setAttribute, then
 * setAttributeValueInternal, then populateAttribute. Along the way they mark changes, capture
 * original values, re-key the entity cache on primary key changes and register the row with its
 * container's validation and post listener lists. The container is the owning entity or, failing
 * that, the transaction. Validation runs through validate, validateChildren and validateEntity.
 * Posting runs through postChanges, prepareForDML, doDML and afterPost, and the transaction later
 * calls afterCommit or afterRollback to reset state. Refresh, remove, batch preparation and XML
 * passivation and activation of the row and its containees build on the same storage and listener
 * bookkeeping.
 */
package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;

import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.BitSet;
import java.util.Vector;

import oracle.jbo.AttrSetValException;
import oracle.jbo.AttrValException;
import oracle.jbo.AttributeDef;
import oracle.jbo.AttributeList;
import oracle.jbo.BatchDMLException;
import oracle.jbo.CSMessageBundle;
import oracle.jbo.DMLException;
import oracle.jbo.DeadEntityAccessException;
import oracle.jbo.InvalidOperException;
import oracle.jbo.InvalidOwnerException;
import oracle.jbo.InvalidParamException;
import oracle.jbo.JboException;
import oracle.jbo.Key;
import oracle.jbo.ReadOnlyAttrException;
import oracle.jbo.RemoveWithDetailsException;
import oracle.jbo.Row;
import oracle.jbo.RowAlreadyDeletedException;
import oracle.jbo.RowCreateException;
import oracle.jbo.RowInconsistentException;
import oracle.jbo.RowIterator;
import oracle.jbo.RowSet;
import oracle.jbo.RowValException;
import oracle.jbo.StructureDef;
import oracle.jbo.TooManyObjectsException;
import oracle.jbo.UpdateAttrPrivilegeException;
import oracle.jbo.ValidationException;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JboEnvUtil;
import oracle.jbo.common.JboNameUtil;
import oracle.jbo.domain.BlobDomainInterface;
import oracle.jbo.domain.DataCreationException;
import oracle.jbo.domain.DomainAttributeDef;
import oracle.jbo.domain.DomainInterface;
import oracle.jbo.domain.DomainOwnerInterface;
import oracle.jbo.server.ejb.cmp.PStore;
import oracle.jbo.server.util.PropertyChangeEvent;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An entity row that owns its attribute storage and takes part in transaction posting. As the
 * domain owner of its domain-typed values it locks itself in domainToBeModified before a domain
 * value changes.
 */
public class EntityImpl extends RowImpl
  implements Entity,
             DomainOwnerInterface,
             PStore {

  /*************************************************************************/
  /*                                                                       */
  /* CONSTANT DEFINITIONS                                                  */
  /*                                                                       */
  /*************************************************************************/
  protected static final int DML_INSERT = 1;
  /**
   * Operation codes shared by prepareForDML, prepareForBatchDML, doDML, bindDMLStatement,
   * buildDMLStatement and the cache's isBatchable. DML_INSERT is 1 and DML_DELETE is 3, so a zero
   * opType in doRefreshAfterBatch means no operation.
   */
  protected static final int DML_UPDATE = 2;
  protected static final int DML_DELETE = 3;
  /**
   * Interned because column names are compared with == against this constant, for example in
   * addInitializedEntityToCache, setNewRowState and the XML readers and writers.
   */
  protected static final String ORACLE_ROWID_COLUMN = "ROWID".intern();
  protected static final int MAXATTRCONST = 0;
  /**
   * Values of mValidated. BEING_VALIDATED sits between the other two while validate() runs, so
   * setValidated can tell a re-entrant invalidation from a finished pass.
   */
  static final byte IS_VALID = 0;
  static final byte BEING_VALIDATED = 1;
  static final byte IS_INVALID = 2;
  /**
   * Bit flags OR-ed into mInListenerList; addToTransactionManager and the remove methods test and
   * clear them so each registration happens at most once.
   */
  static final byte IN_POST_LISTENER_LIST = 1;
  static final byte IN_TRANS_LISTENER_LIST = 2;
  /**
   * Number of generated row ids initialRowID tries before it gives up with
   * TooManyObjectsException.
   */
  static final int MAX_ROWID_GEN_TRIES = 100;
  private int IN_CACHE_ROW_LIST;
  private int IN_CACHE_MODIFIED_LIST;
  /*************************************************************************/
  /*                                                                       */
  /* DATA MEMBER DECLARATIONS                                              */
  /*                                                                       */
  /*************************************************************************/
  private Object mContainer; //TransactionManager
  /**
   * Lazily created list of listeners this row must validate, usually its containees;
   * validateChildren drops the ones that become valid.
   */
  private ArrayList mValidationListeners; //ValidationListener
  /**
   * Containees and other post listeners of this row, in registration order; postChanges, commit
   * and rollback walk this list.
   */
  private ArrayList mTransactionListeners; //TransactionListener
  /**
   * Post handle assigned through setTransPostHandle; -1 until then, and copied into DML exceptions
   * raised while posting.
   */
  private int mTransPostHdl = -1;
  private boolean mPostedToDB;
  /**
   * Current attribute values indexed by attribute position; an unpopulated slot means the value
   * has not been fetched or set.
   */
  SparseArray mData;
  /**
   * Snapshot of mOrigData taken by afterPost at the first post in a transaction; null outside a
   * transaction with posted changes, and used by refresh and isAttributeChangedInTransaction.
   */
  SparseArray mTransOrigData;
  /**
   * Value of each attribute before its first change since the last fetch or post; only slots that
   * have changed are populated.
   */
  SparseArray mOrigData;
  /**
   * One bit per attribute set since the last post; setAttributeChanged keeps mChangedCount equal
   * to the number of set bits.
   */
  private BitSet mChanged;
  private int mChangedCount;
  /**
   * Storage for dynamic attributes (association accessor results and view accessors) whose indexes
   * start at the definition's attribute count; null when there are none.
   */
  private Object[] mDynAttrData;
  /**
   * Saved by afterPost so handlePostChangesError can put back the state and change bits if a later
   * part of the post fails.
   */
  private BitSet mErrChanged;
  private byte mErrState = STATUS_UNMODIFIED;
  /**
   * Post state: what the next post must do. Effective state: the row's state relative to the start
   * of the transaction, so a row inserted and posted stays NEW here until commit.
   */
  private byte mState = STATUS_UNMODIFIED;
  private byte mEffectiveState = STATUS_UNMODIFIED;
  /**
   * One of IS_VALID, BEING_VALIDATED or IS_INVALID.
   */
  private byte mValidated = IS_VALID;
  /**
   * Holds IN_POST_LISTENER_LIST and IN_TRANS_LISTENER_LIST to record which container lists this
   * row is already on.
   */
  private byte mInListenerList;
  /**
   * Non-zero once a primary key attribute has been set or replaced; cleared when the row becomes
   * clean. isPKChanged and setState read it.
   */
  private byte mPKChanged;
  // bit 1: in the cache row list, bit 2: in the cache modified list
  private byte mInCache;
  /**
   * True once the row holds a database lock; cleared by afterCommit and afterRollback.
   */
  private boolean mLocked;
  private byte DEFAULT;
  private byte IN_CREATE;
  private byte CREATED;
  private byte CASCADE_UPDATE_PK;
  // 0 = not created, 1 = in create, 2 = created,
  // 3 = primary key changed and to be cascade updated
  private byte mInitState = 0;
  /**
   * Transaction this row belongs to, fixed by init.
   */
  private DBTransaction mDBTransaction;
  /**
   * Resolved on first use by getEntityCache; postChanges and the batch methods read the field
   * directly.
   */
  private EntityCache mEntityCache;

  /**
   * The entity definition whose attribute accessors size all storage arrays.
   */
  EntityDefImpl mEbi;
  /**
   * XML attribute names: PS carries the effective state of a passivated row, ex marks an attribute
   * element that carried a deferred exception.
   */
  static final String XML_POSTSTATE_TAG = "PS";
  static final String XML_EXCEPTION_TAG = "ex";
  /**
   * Queue modes for getAttribute(int, byte): the current value, or the value as last posted.
   */
  static final byte CURRENT_VERSION = 0;
  static final byte ORIGINAL_VERSION = 1;

  /*************************************************************************/
  /*                                                                       */
  /* INSTANCE METHODS                                                      */
  /*                                                                       */
  /*************************************************************************/
  void init(DBTransaction txn, EntityDefImpl def) {
    // Must run before any other method. It sizes the value arrays and change bits from the
    // definition's accessor count and starts with no transaction snapshot and no changes.
    mDBTransaction = txn;
    mEbi = def;
    int siz = mEbi.mAttrAccessors.size();
    mData = new SparseArray(siz);
    mTransOrigData = null;
    mOrigData = new SparseArray(siz);
    mChanged = new BitSet(siz);
    mChangedCount = 0;
    initDynamicAttrArray();
  }
  /**
     * Create a Java array to hold dynamic attribute values if required.
     */
    
    void initDynamicAttrArray()
    {
      // The dynamic count comes from the entity cache; with zero dynamic attributes the array
      // stays null, and the dynamic getters and setters then ignore every index.
      int dynCount = getDynamicAttributeCount();
      if (dynCount > 0)
        mDynAttrData = new Object[dynCount];
    }
  
  /**
   * Base create step that subclass overrides are expected to call: it links the row to its
   * containers, puts an INITIALIZED row into the cache or turns it NEW, and marks creation
   * complete.
   */
  protected void create(AttributeList attrList)
  {
    internalCreate(attrList);
    if (mState == STATUS_INITIALIZED)
    {
      addInitializedEntityToCache();
    }
    mInitState = 2;
  }

  /**
   * Entry point for creating a row. It ignores repeated calls after creation and marks the row as
   * being created while create() runs.
   */
  void callCreate(AttributeList attrList)
  {
    // A row already created (mInitState 2) must not be created twice, because containers and cache
    // entries would be registered again.
    if (mInitState == 2)
    { return; }
    mInitState = 1;
    try
    {
      create(attrList);
      mInitState = 2;

      // Ensure that the entity has been added to the entity cache,
      // in case the impl class create() does not call 'super'.
      Key pkey = getKey();
      // A row whose key is null or all-null cannot be looked up by key, so it is left out of the
      // cache until its key is set.
      if ((pkey != null) && (pkey.isNull() == false))
      {
        // Covers an overriding create() that never called super. If a key attribute was set but
        // the row is still not cached, it is added here and listeners are told the key values.
        if (!isInCache() && mPKChanged != 0)
        {
            getEntityCache().add(this);
            
            // Notify the lists about the primary key values.
            AttributeDefImpl[] pks = mEbi.getPrimaryKeys();
            // Builds parallel index and value arrays of the key attributes; for a two-attribute
            // key at positions 0 and 3 this gives {0,3} and their current values.
            int[] idxArray = new int[pks.length];
            Object[] valArray = new Object[pks.length];
            for (int i = 0; i < pks.length; i++)
            {
                idxArray[i] = pks[i].getIndex();
                valArray[i] = getAttributeValue(pks[i]);
            }
            notifyAttributesChanged(idxArray, valArray);
        }
      }
    }
    finally
    {
      // If create() threw before creation completed, the row goes back to not-created so a later
      // callCreate may try again.
      if (mInitState < 2)
      {
        mInitState = 0;
      }
    }
  }

    /**
     * For every association in which this entity is contained, it copies foreign key values from
     * attrList, finds the owning entity, and registers the row and owner with each other's
     * listener lists.
     */
    private void internalCreate(AttributeList attrList)
    {
    if (mInitState == 2)
    {
      return;
    }
    // Only association ends that report a container take part; other associations need no owner at
    // create time.
    AssociationDefImpl[] assocs = getEntityDef().getAssociationDefImpls();

    if (assocs != null)
    {
      for (int i = 0; i < assocs.length; i++)
      {
        if (assocs[i].hasContainer())
        {
            // Populate the foreign key attributes from the passed list,
            // either by this end's or by the other end's attribute names.
            if (attrList != null)
            {
              // Source and other-end attribute arrays are parallel, so position j of one pairs
              // with position j of the other.
              AttributeDefImpl[] srcAttrs =
                assocs[i].getAttributeDefImpls();
              AttributeDefImpl[] dstAttrs =
                assocs[i].getOtherAttributeDefImpls();
              for (int j = 0; j < srcAttrs.length; j++)
              {
                AttributeDefImpl srcAndDst = srcAttrs[j];
                // Each foreign key attribute is looked up in attrList under its own name first and
                // then under the matching attribute name of the owner. A value passed as either
                // name is converted and stored as changed.
                if ((attrList.getAttributeIndexOf(srcAndDst.mName) > -1))
                {
                  populateAttributeAsChanged(srcAndDst.mIndex,
                                             srcAndDst.convertToJava(attrList.getAttribute(srcAndDst.mName)));
                }
                else if ((attrList.getAttributeIndexOf(dstAttrs[j].mName) > -1))
                {
                  populateAttributeAsChanged(srcAndDst.mIndex,
                                             srcAndDst.convertToJava(attrList.getAttribute(dstAttrs[j].mName)));
                }
              }
            }

            // The owner may already be resolvable from the foreign key values just populated.
            EntityImpl container =
                (EntityImpl)assocs[i].getContainer(this);
            // Otherwise the owner must be passed in: attrList itself may be the owner if its
            // definition matches the other association end's owner.
            if (container == null)
            {
              // The container may be passed as the attribute list itself
              if (attrList instanceof EntityImpl)
              {
                // The cast is checked by instanceof above and the definition identity check below;
                // a row of another entity type is not taken as owner.
                EntityImpl attrEntity = (EntityImpl)attrList;
                if (attrEntity.getEntityDef() ==
                    assocs[i].getOtherAssociationEnd().getOwner())
                {
                  container = attrEntity;
                }
              }
              // or as the value of "<association>.<other end>"
              else
              {
                // Composite key of association name and other end name; for association A with
                // other end B the lookup is "A.B".
                String key =
                  assocs[i].getAssociation().getName() + "." +
                  assocs[i].getOtherEndName();
                 Object value = attrList.getAttribute(key);
                if (value instanceof EntityImpl)
                {

                  EntityImpl attrEntity = (EntityImpl)value;
                  if (attrEntity.getEntityDef() ==
                      assocs[i].getOtherAssociationEnd().getOwner())
                  {
                    container = attrEntity;
                  }
                }
              }
              // A contained row cannot exist without its owner, so creation fails when none was
              // found.
              if (container == null)
              {
                throw new InvalidOwnerException(CSMessageBundle.class, "25030",
                    getEntityDef().getName(),
                    getPrimaryKey());
              }
            }
            // When an earlier association already set a container, the row moves to the new one
            // with retain set, which always detaches it from the old one.
            if (mContainer != null)
            {
              adjustContainership((TransactionManager)mContainer, container, true);
            }
            else
            {
              // First container found: store it and lock the topmost container that must be locked
              // on this path.
              mContainer = container;
                lockTopLevelEntity();
            }
            // A clean owner must be revalidated because it gains a new containee.
            if (container.getPostState() == STATUS_UNMODIFIED)
            {
              container.setInvalid();
            }
            // INITIALIZED rows are kept off the post lists; setStateToNew registers them once they
            // become NEW.
            if (getPostState() != STATUS_INITIALIZED)
            {
              container.addToTransactionManager();
              container.addToValidationListeners(this);
              addToTransactionManager();
            }
          }
        }
      }
    // Unless compatibility mode is on, a row that is already past INITIALIZED starts out invalid
    // so it is validated before posting.
    if (!MetaObjectManager.getSingleton().is903Compatible())
    {
      if (getPostState() != STATUS_INITIALIZED)
      {
        setInvalid();
      }
    }
  }

  /**
   * Recreates an activated row's container links and cache entry.
   */
  void initActivatedEntity(AttributeList attrList)
  {
    try
    {
      internalCreate(attrList);
      addInitializedEntityToCache();
    }
    catch (Exception e)
    {
      // On failure the row is taken off every manager it may have joined before the exception is
      // passed on.
      removeFromValidationManager();
      removeFromTransactionPostManager();
      removeFromTransactionManager();

      // JboException is rethrown as is; anything else is wrapped so callers only see framework
      // exceptions.
      if (e instanceof JboException)
      {
        throw (JboException)e;
      }
      else
      {
        throw new RowCreateException(true, getEntityDef().getName(), e);
      }
    }
  }

  /**
       * Turns an initialized entity into a new one, or adds it to the cache
       * once all of its primary key attributes have been set.
       */
        
  void addInitializedEntityToCache()
  {
    // When all new rows are tracked, an INITIALIZED row becomes NEW at once. Otherwise the row
    // stays INITIALIZED and joins the cache only when every key attribute is known.
    if (!mDBTransaction.isTrackNewAndModifiedRowsOnly() &&
        getPostState() == STATUS_INITIALIZED)
    {
      setState(STATUS_NEW);
    }
    else if (!isInCache())
    {
        // "all primary key attrs have been set"
        // includes rowID and OID-in-pkey attrs.
        AttributeDefImpl[] pks = mEbi.getPrimaryKeys();

        // Counts key attributes that are set. A key part counts if its change bit is set, if it is
        // the row id column of a row-id-keyed entity, or if it is the OID attribute. With key
        // (OID, Name) and only Name set, the count is 2 of 2 and the row is cached.
        int setPksCount = 0;

        for (int i = 0; i < pks.length; i++)
        {
          if (mChanged.get(pks[i].mIndex))
          {
            setPksCount++;
          }
          else
          {
            if (mEbi.isRowIDPrimaryKey() &&
                pks[i].mColumnName == ORACLE_ROWID_COLUMN)
            {
              setPksCount++;
            }
            else
            {
              if (mEbi.mOIDAttribute != null)
              {
                if (pks[i] == mEbi.mOIDAttribute)
                {
                  setPksCount++;
                }
              }
            }
          }
        }

        // A partly set key is not cached, since cache lookups use the full key.
        if (setPksCount == pks.length)
        {
          getEntityCache().add(this);
        }
    }
    // The row counts as created here even when it was not cached.
    mInitState = 2;
  }

  void initDefaults()
  {
    // The post state depends on the transaction setting: with new-row tracking only, a defaulted
    // row starts INITIALIZED and is not posted until it is changed.
    setState(mDBTransaction.isTrackNewAndModifiedRowsOnly() ? STATUS_INITIALIZED : STATUS_NEW);
    ArrayList attrs = mEbi.mAttrAccessors;
    for (int i = 0; i < attrs.size(); i++)
    {
      AttributeDefImpl attrDef = (AttributeDefImpl)attrs.get(i);
      populateAttribute(i, attrDef.getDefaultValue());
      // Only attributes with a declared default are marked changed, so they are written by an
      // insert while the rest keep the null populated above.
      if (attrDef.mDefaultValue != null)
      {
        setAttributeChanged(i, true);
      }
    }
    // Object-keyed and row-id-keyed entities get their generated key before any user code runs.
    if (mEbi.isOIDInPrimaryKey())
    {
      initialRefAndOID();
    }
    else if (mEbi.isRowIDPrimaryKey())
    {
      initialRowID();
    }
    // History columns are stamped last so the stamp logic can see the defaults already populated.
    initHistoryColumns();
  }

  void initHistoryColumns()
  {
    // Entities without history attributes skip the loop.
    if (!mEbi.hasHistory())
    {
      return;
    }
    AttributeDefImpl[] hados = mEbi.getHistoryAttributeDefImpls();
    for (int i = 0; i < hados.length; i++)
    {
      AttributeDefImpl hado = hados[i];
      // Only history attributes whose updateable flag is 1 and whose value is not read back from
      // the database on insert are stamped and marked changed at create time.
      if (hado.getUpdateableFlag() == 1 && !hado.isRetrievedOnInsert())
      {
        Object newVal = getHistoryContextForAttribute(hado);
        populateAttribute(hado.getIndex(), newVal);
        setAttributeChanged(hado.getIndex(), true);
      }
    }
  }

  /**
   * Looks up the index by name and goes through the index-based getter, so both paths share the
   * exception handling.
   */
  public Object getAttribute(String name)
  {
    return getAttribute(findAttrAndGetIndex(name));
  }

  /**
   * Reads through the attribute definition's get path. Reflection and other non-framework failures
   * are reported as an attribute exception tied to this row's key.
   */
  public Object getAttribute(int index)
  {
    AttributeDefImpl attrDef = getAttributeDefImpl(index);
    try
    {
      // Subclasses can override getAttrInvokeAccessor to read a value another way.
      return getAttrInvokeAccessor(index, attrDef);
    }
    catch (JboException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      Throwable cause = e;
      // Reflection wraps exceptions thrown by a generated accessor; a framework exception inside
      // is rethrown unwrapped.
      if (e instanceof InvocationTargetException)
      {
        cause = ((InvocationTargetException)e).getTargetException();
        if (cause instanceof JboException)
        {
          throw (JboException)cause;
        }
      }
      // Any other cause becomes the detail of an AttrValException carrying the entity's full name,
      // the attribute name and the row key.
      AttrValException ave = new AttrValException(121, CSMessageBundle.class, "27019",
                                                  getEntityDef().getFullName(),
                                                  attrDef.getName());
      ave.setRowKey(121, getKey());
      ave.addToDetails(cause);
      throw ave;
    }
  }

  /**
   * Default read goes through the definition's resolveGet; subclasses can override it.
   */
  protected Object getAttrInvokeAccessor(int index,
                                         AttributeDefImpl attrDef) throws Exception
  {
    return attrDef.resolveGet(this);
  }

  /**
   * Name-based setter; findAttrAndGetIndex resolves the position before the index-based path does
   * all checks.
   */
  public void setAttribute(String name, Object value)
  {
    setAttribute(findAttrAndGetIndex(name), value);
  }

  /**
   * Used in bundled exception mode: validation failures are held per attribute until validate()
   * reports them together, while any other exception still stops the caller at once.
   */
  private void processAttributeException(AttributeDef attrDef, Object value, JboException ex)
  {
    // Only ValidationException and its subclasses are deferred.
    if (ex instanceof ValidationException)
    {
      registerAttributeException(attrDef, value, ex);
      return;
    }
    throw ex;
  }

  /**
   * Keeps at most one AttrValException per attribute name in mDeferredExceptions and marks the row
   * invalid so validate() reports it. A first exception is stored as is or wrapped, and later ones
   * are combined with it.
   */
  protected void registerAttributeException(AttributeDef attrDef, Object value, JboException ex)
  {
    AttrValException ave = null;
    String name = attrDef.getName();
    // The map is created lazily, sized to the attribute count.
    if (mDeferredExceptions == null)
    {
      mDeferredExceptions = new HashMap(getAttributeCount());
    }
    else
    {
      ave = (AttrValException)mDeferredExceptions.get(name);
    }
    // No earlier entry: an AttrValException is kept as is, anything else is wrapped in an
    // AttrSetValException that records the rejected value.
    if (ave == null)
    {
      if (ex instanceof AttrValException)
      {
        ave = (AttrValException)ex;
      }
      else
      {
        ave = new AttrSetValException(121, CSMessageBundle.class, "27025",
                                      getEntityDef().getFullName(), name, value,
                                      new Exception[] {ex}, true);
      }
    }
    else if (ave.hasPeerExceptions())
    {
      // An entry that already bundles peer exceptions just gains one more.
      ave.addToExceptions(ex);
    }
    else
    {
      // An entry holding a single exception is replaced by a bundle of the old and new exceptions,
      // so neither is lost.
      ave = new AttrSetValException(121, CSMessageBundle.class, "27025",
                                    getEntityDef().getFullName(), name, value,
                                    new Exception[] {ave, ex}, true);
    }
    // The row key is added only if the exception does not carry one yet.
    if (ave.getEntityKey() == null)
    {
      ave.setRowKey(121, getKey());
    }
    mDeferredExceptions.put(name, ave);
    // Marking the row invalid puts it on its container's validation list.
    setInvalid();
  }

  /**
   * Public setter. It checks update privilege, updatability and value type, drops any deferred
   * exception for the attribute, and then calls the accessor. In bundled mode, validation failures
   * are stored instead of thrown.
   */
  public void setAttribute(int index, Object value)
  {
    AttributeDefImpl attrDef = getAttributeDefImpl(index);
    try
    {
      // The privilege check comes first, so a row without permission reports that rather than a
      // read-only error.
      if (!hasUpdatePrivilege(index))
      {
        throw new UpdateAttrPrivilegeException(121, CSMessageBundle.class, "24003",
                                               getEntityDef().getFullName(),
                                               attrDef.getName());
      }
      // isAttributeUpdateable checks the privilege again and then the definition's updateable flag
      // against the effective state.
      if (!isAttributeUpdateable(index))
      {
        throw new ReadOnlyAttrException(121, CSMessageBundle.class, "27004",
                                        getEntityDef().getFullName(),
                                        attrDef.getName());
      }
      // Null always passes; otherwise the value must be an instance of the declared Java type, so
      // an Integer given to a String attribute is rejected here before any accessor runs.
      if (value != null && attrDef.mJavaType != null && !attrDef.mJavaType.isInstance(value))
      {
        AttrValException ave = new AttrSetValException(121, CSMessageBundle.class, "27018",
                                                       getEntityDef().getFullName(),
                                                       attrDef.getName(), value);
        ave.setRowKey(121, getKey());
        throw ave;
      }
      // A new value replaces whatever failure was recorded for this attribute earlier.
      if (mDeferredExceptions != null)
      {
        clearAttributeException(attrDef.getName());
      }
      // Subclasses may override setAttrInvokeAccessor; the default calls the definition's
      // resolveSet.
      setAttrInvokeAccessor(index, value, attrDef);
    }
    catch (JboException e)
    {
      // Outside bundled mode every framework exception is thrown straight away.
      if (!getDBTransactionImpl().isBundledExceptionMode())
      {
        throw e;
      }
      // In bundled mode validation exceptions are stored and the call returns normally; other
      // exceptions are still thrown.
      processAttributeException(attrDef, value, e);
    }
    catch (Exception e)
    {
      Throwable cause = e;
      if (Diagnostic.isOn())
      {
        Diagnostic.println("EntityImpl.setAttribute failed...");
        Diagnostic.printStackTrace(e);
      }
      // An exception from a generated setter arrives wrapped by reflection; a framework exception
      // inside gets the same bundled-mode handling as one thrown directly.
      if (e instanceof InvocationTargetException)
      {
        cause = ((InvocationTargetException)e).getTargetException();
        if (Diagnostic.isOn())
        {
          Diagnostic.println("*** InvocationTargetException inner exception");
          Diagnostic.printStackTrace(e);
        }
        // The early return stops the wrapped framework exception from being reported a second time
        // as a generic set failure.
        if (cause instanceof JboException)
        {
          if (!getDBTransactionImpl().isBundledExceptionMode())
          {
            throw (JboException)cause;
          }
          processAttributeException(attrDef, value, (JboException)cause);
          return;
        }
      }
      // Any other failure becomes an AttrSetValException naming the attribute and value, with the
      // cause attached as detail.
      AttrSetValException ave = new AttrSetValException(121, CSMessageBundle.class, "27020",
                                                        getEntityDef().getFullName(),
                                                        attrDef.getName(), value);
      ave.setRowKey(121, getKey());
      ave.addToDetails(cause);
      if (!getDBTransactionImpl().isBundledExceptionMode())
      {
        throw ave;
      }
      processAttributeException(attrDef, value, ave);
    }
  }

  /**
   * Default write path; overriding it changes how setAttribute stores a value without changing the
   * checks.
   */
  protected void setAttrInvokeAccessor(int index,
                                       Object attrValue,
                                       AttributeDefImpl attrDef) throws Exception
  {
    attrDef.resolveSet(this, attrValue);
  }

  /**
   * Writes through the definition's set without the privilege, updatability and type checks that
   * setAttribute performs.
   */
  protected void setAttributeInternal(int index, Object value)
  {
    getAttributeDefImpl(index).set(this, value);
  }

  void OnMessage(String topic, JboMessageObject message)
  {
  }
  /**
   * The row's structure is its entity definition.
   */
  public StructureDef getStructureDef()
  {
    return getEntityDef();
  }

  protected EntityDefImpl getEntityDef() { return mEbi; }
    
    /**
       * Retrieves the SQLBuilder of the transaction this entity belongs to.
       *@return SQLBuilder object
         */
  protected SQLBuilder getSQLBuilder()
  {
    // The cast assumes the transaction given to init is a DBTransactionImpl.
    return ((DBTransactionImpl)mDBTransaction).getSQLBuilder();
  }
    
    /**
     * Returns a new list, so callers may change the transaction listeners while they walk it. Only
     * entity listeners are included.
     */
    protected ArrayList getTransactionListenersList()
  {
    ArrayList lst = new ArrayList();
    int i;

    // Non-entity post listeners are skipped.
    if (mTransactionListeners != null)
    {
      for (i = 0; i < mTransactionListeners.size(); i++)
      {
        Object obj = mTransactionListeners.get(i);
        if (obj instanceof Entity)
        {
          lst.add(obj);
        }
      }
    }
        
    // If the entity is not valid, children may still be on the validation
    // list without being on the post listener list; add those too.
    if ((! isValid()) && (mValidationListeners != null))
    {
      for (i = 0; i < mValidationListeners.size(); i++)
      {
        Object temp = mValidationListeners.get(i);
        if (temp instanceof Entity)
        {
          EntityImpl child = (EntityImpl)temp;
          // A child already on the post list was added in the first loop; this check keeps it from
          // appearing twice.
          if ((child.mInListenerList & IN_POST_LISTENER_LIST) == 0)
          {
            lst.add(child);
          }
        }
      }
    }
    // Never null; empty when the row has no containees.
    return lst;
  }
  protected Vector getTransactionListeners()
  {
    return JboEnvUtil.convertArrayListToVector(getTransactionListenersList());
  }
  /**
   * Returns a copy of the validation listeners, in order, or an empty list.
   */
  protected ArrayList getValidationListenersList() {
    ArrayList lst = new ArrayList();
    int i;

    if (mValidationListeners != null) {
      for (i = 0; i < mValidationListeners.size(); i++)
        lst.add(mValidationListeners.get(i));
    }

    return lst;
  }
  protected Vector getValidationListeners()
  {
    return JboEnvUtil.convertArrayListToVector(getValidationListenersList());
  }
  /**
   * Validates each registered listener once and removes those that end up valid, so only failures
   * remain on the list.
   */
  void validateChildren() throws JboException
  {
    if (mValidationListeners != null)
    {
    int rem, i, siz;

    siz = mValidationListeners.size();
    // siz is fixed up front and rem only moves past listeners that stay invalid. For [A valid, B
    // invalid, C valid], A is removed at slot 0, B stays at slot 0 so rem becomes 1, C is removed
    // at slot 1, and [B] remains.
    for (rem = i = 0; i < siz; i++)
    {
      ValidationListener vl =
        (ValidationListener)mValidationListeners.get(rem);
      // A listener that throws stops the loop; listeners after it are not validated in this pass.
      vl.validate();
      if (vl.isValid())
        mValidationListeners.remove(rem);
      else
        rem++;
    }
    }
  }
  /**
   * Drops the deferred exception for the attribute at this position, if any.
   */
  protected void clearAttributeException(int idx)
  {
    if (mDeferredExceptions != null)
    {
      AttributeDefImpl attrDef = getAttributeDefImpls()[idx];
      mDeferredExceptions.remove(attrDef.getName());
    }
  }
  /**
   * True only if bundled mode has stored an exception for this attribute.
   */
  protected boolean hasAttributeException(int idx)
  {
    if (mDeferredExceptions != null)
    {
      AttributeDefImpl attrDef = getAttributeDefImpl(idx);
      return mDeferredExceptions.containsKey(attrDef.getName());
    }
    return false;
  }
  /**
   * Validates containees and then the entity-level rules. Outside bundled mode the first failure
   * is thrown; in bundled mode failures are gathered into one RowValException.
   */
  protected void validateEntity()
  {
    // Non-bundled path: containees are validated once.
    if (!getDBTransactionImpl().isBundledExceptionMode())
    {
    if (mValidationListeners != null)
    {
      // The count is read again after validateChildren because valid children were removed; any
      // that remain make the row fail with that count.
      int count = mValidationListeners.size();
      if (count > 0)
      {
        validateChildren();
      }

      count = mValidationListeners.size();
      if (count > 0)
      {
        ValidationException.raise(CSMessageBundle.class, "27015", 
                                  new Object[] {new Integer(count)}, 
                                  new ArrayList());
      }
    }

      // Entity-level rules run only after every child is valid; the non-bundled path returns here.
      getEntityDef().validate(this);
      return;
    }
    // Running in Bundled Exception Mode
    ArrayList allExceptions = null;
    // Bundled path: child failures are collected instead of stopping the loop.
    try
    {
      if (mValidationListeners != null)
      {
        // Without the threshold setting children get one pass. With a threshold of 3, children
        // that become valid only after others change get up to three passes.
        int validationThreshold = 1;
        if (getDBTransactionImpl().applyValidationThreshold())
        {
          validationThreshold = getDBTransaction().getValidationThreshold();
        }
        // The loop stops early once no invalid children remain.
        for (int n = 0; n < validationThreshold; n++)
        {
          if (mValidationListeners.size() > 0)
          {
            try
            {
              validateChildren();
            }
            catch (JboException je)
            {
              if (allExceptions == null)
              { allExceptions = new ArrayList(4); }
              allExceptions.add(je);
            }
          }
          else
          {break;}
        }
        int count = mValidationListeners.size();
        // The count error is raised only when more than one pass was allowed and children are
        // still invalid.
        if (count > 0 && validationThreshold > 1)
        {

          ValidationException.raise(CSMessageBundle.class, "27015", 
                                    new Object[] {new Integer(count)}, 
                                    new ArrayList());
        }
      }
    }
    catch (JboException e)
    {
      // A failure outside the per-pass catch, including the count error, is added to the same
      // collection.
      if (allExceptions == null)
      { allExceptions = new ArrayList(4); }
      allExceptions.add(e);
    }
    
    // Entity rules run even when children failed, so bundled mode reports both.
    try
    {
      getEntityDef().validate(this);
    }
    catch (RowValException rve)
    {
      // A row-level exception from the rules gets the child failures folded into its list and is
      // thrown as the single result.
      if (allExceptions != null)
      {
        Throwable[] newExceptions = rve.getExceptions();
        for (int i = 0; i < newExceptions.length; i++)
        {
          allExceptions.add(newExceptions[i]);
        }
        rve.setExceptions((Throwable[])allExceptions.toArray(new Throwable[allExceptions.size()]));
      }
      throw rve;
    }
    catch (JboException e)
    {
      if (allExceptions == null)
      { allExceptions = new ArrayList(4); }
      allExceptions.add(e);
    }

    // Other failures are wrapped in one RowValException for the row, carrying the entity name and
    // key.
    if (allExceptions != null)
    {
      throw new RowValException(CSMessageBundle.class,
                                "27024", 
                                getEntityDef().getFullName(),
                                getKey(),
                                allExceptions, true);
    }

  }
  /**
   * Does nothing for a row that is valid or being validated. Otherwise it validates changed or
   * failed attributes in bundled mode, runs validateEntity, and either throws all collected
   * exceptions or marks the row valid and registered for posting.
   */
  public final void validate() throws JboException
  {
    // A row already BEING_VALIDATED fails this test, so a nested call during its own validation
    // returns at once.
    if (isInvalid())
    {
      // Marks the pass as running; if any step calls setInvalid, mValidated becomes IS_INVALID and
      // the final setValidated leaves the row invalid.
      mValidated = BEING_VALIDATED;
        ArrayList allExceptions = null;
      // In bundled mode attribute validators run here, because setAttribute deferred their
      // failures instead of stopping.
      boolean bundled = getDBTransactionImpl().isBundledExceptionMode();
      if (bundled)
      {
        // Validate the set attributes
        ArrayList attrs = mEbi.mAttrAccessors;
        // The loop covers every attribute position of the definition.
        int size = attrs.size();
        HashMap exceptions = mDeferredExceptions;
        for (int i = 0; i < size; i++)
        {
          AttributeDefImpl attrDef = (AttributeDefImpl)attrs.get(i);
            Object value = null;
          AttrValException ae = null;
          // An attribute with a stored exception is checked again with its old and new values; one
          // without is checked only if it changed since the last post.
          if (exceptions != null)
          {
            ae = (AttrValException)exceptions.get(attrDef.getName());
          }
          if (ae != null)
          {
            // Avoid repeating exceptions of these two kinds
            if (!(ae.getErrorCode().equals("27025") || 
                  ae.getErrorCode().equals("25009")))
            {
              // provide the old and new values to the validators
              PropertyChangeEvent ev =
                new PropertyChangeEvent(this, attrDef.mName, mOrigData.get(i), mData.get(i));
              // Validators run with the old value from mOrigData and the current value from mData;
              // any failures go back into the deferred map.
              ae = attrDef.validate(this, ev, false);
              if (ae != null)
              {
                // The value recorded is the one the exception reports, not necessarily the current
                // value.
                value = ae.getAttrValue();
                Throwable[] exArray = ae.getExceptions();
                for (int e = 0; e < exArray.length; e++)
                {
                  registerAttributeException(attrDef, value, (JboException)exArray[e]);
                }
              }
            }
          }
          else if (isAttributeChanged(i))
          {
            // provide the old and new values to the validators
            value = mData.get(i);
            // Changed attribute: the current value is validated against its original.
            PropertyChangeEvent ev =
              new PropertyChangeEvent(this, attrDef.mName, mOrigData.get(i), value);
            // Passing false makes validate return the failures rather than throw them, so every
            // attribute is checked.
            ae = attrDef.validate(this, ev, false);
            if (ae != null)
            {
              Throwable[] exArray = ae.getExceptions();
              for (int e = 0; e < exArray.length; e++)
              {
                registerAttributeException(attrDef, value, (JboException)exArray[e]);
              }
            }
          }
        }
      }
      try
      {
        // Child and entity validation; any exceptions deferred during attribute checks are picked
        // up right after.
        validateEntity();
        // Collects the deferred attribute exceptions; a non-null result fails the row below.
        allExceptions = getAllExceptions();
      }
      catch (RowValException rve)
      {
        // A row-level exception is returned with the deferred attribute exceptions appended to its
        // list.
        allExceptions = getAllExceptions();
        // Set before rethrowing so the row stays on its validation list.
        mValidated = IS_INVALID;
              
        // Without deferred exceptions the row-level exception is thrown unchanged.
        if (allExceptions != null)
        {
          Throwable[] newExceptions = rve.getExceptions();
          for (int i = 0; i < newExceptions.length; i++)
          {
            allExceptions.add(newExceptions[i]);
          }
          rve.setExceptions((Throwable[])allExceptions.toArray(new Throwable[allExceptions.size()]));
        }
        throw rve;
      }
      catch (Exception e)
      {
        // Any other exception is collected in bundled mode; outside it, it is added only when
        // deferred exceptions already exist.
        allExceptions = getAllExceptions();
        mValidated = IS_INVALID;
        // In bundled mode the exception is folded into the RowValException thrown below.
        if (bundled)
        {
          if (allExceptions == null)
          { allExceptions = new ArrayList(4); }
          allExceptions.add(e);
        }
        else if (allExceptions != null && allExceptions.size() > 0)
        {
          // Not in bundled mode but exceptions are registered:
          // raise them together with this one.
          allExceptions.add(e);
        }
        else if (e instanceof JboException)
        {
          // A lone framework exception outside bundled mode is rethrown as is.
          throw ((JboException)e);
        }
        else
        {
          // A non-framework exception is reported through the validation bean loader, which names
          // validate() as the failing method.
          ValidationBeanLoader.raiseException(CSMessageBundle.class, "27012", this, null,
                                              this, "validate()", e);
        }
      }
        
     
      // Any collected exceptions fail the row; it stays invalid so it is checked again before
      // posting.
      if (allExceptions != null)
      {
        mValidated = IS_INVALID;
        throw new RowValException(CSMessageBundle.class, "27024", 
                                  getEntityDef().getFullName(),
                                  getKey(),
                                  allExceptions, true);
      }
      // If we get this far, the Entity has validated successfully
      mDeferredExceptions = null;
      // The deferred map is cleared first. If nothing invalidated the row during the pass,
      // mValidated is still BEING_VALIDATED, so the row becomes valid and is added to the post
      // lists; otherwise it stays invalid.
      setValidated(mValidated == BEING_VALIDATED);
    }
  }

    
  AttributeDefImpl getAttributeDefImpl(String name)
  {
    return mEbi.getAttributeDefImpl(name);
  }

  AttributeDefImpl getAttributeDefImpl(int index)
  {
    return (AttributeDefImpl)mEbi.mAttrAccessors.get(index);
  }

  /**
   * Adds the listener once and invalidates this row, so its container revalidates it, which in
   * turn validates the new listener.
   */
  public void addToValidationListeners(ValidationListener vl) {

    if (mValidationListeners == null)
      mValidationListeners = new ArrayList();
    // A listener already present is neither added again nor used to invalidate the row.
    if (!mValidationListeners.contains(vl)) {
      mValidationListeners.add(vl);
      setInvalid();
    }
  }
  /**
   * Only a listener that reports itself valid is removed; an invalid one stays so this row still
   * fails validation.
   */
  void removeFromValidationListeners(ValidationListener vl) {

    if (mValidationListeners != null && mValidationListeners.contains(vl) && vl.isValid())
      mValidationListeners.remove(vl);
  }

  /**
   * Same as setValidated(false), and subclasses may override it.
   */
  protected void setInvalid() {
    setValidated(false);
  }

  /**
   * Returns the owning entity, or null when the container is the transaction.
   */
  protected EntityImpl getContainerEntity()
  {
    if (getContainer() instanceof EntityImpl)
      return (EntityImpl)mContainer;
    return null;
  }
  /**
   * Finds the container on first use: the first association that yields an entity owner, otherwise
   * the transaction. The result is cached in mContainer until something resets it.
   */
  Object getContainer() {
        
    // A container set by internalCreate or adjustContainership is returned without looking at
    // associations.
    if (mContainer == null) {
      AssociationDefImpl[] assocs =
        getEntityDef().getAssociationDefImpls();

      if (assocs != null) {
        for (int i = 0; i < assocs.length; i++) {
          // Association order decides which owner wins when more than one association yields an
          // entity.
          Object c = assocs[i].getContainer(this);
          if (c instanceof Entity) {
            mContainer = c;
            break;
          }
        }
      }
      // A top-level row is managed by its transaction.
      if (mContainer == null) { // fall back to the transaction
        mContainer = getDBTransaction();
      }
    }
    return mContainer;
  }
  /**
   * True when some contained association of this entity has an entity association whose source end
   * asks for the top container to be locked.
   */
  boolean isContainerToBeLocked()
  {
    AssociationDefImpl[] associationDefImpls =
      getEntityDef().getAssociationDefImpls();
    if (associationDefImpls != null)
    {
      for (int i = 0; i < associationDefImpls.length; i++)
      {
        if (associationDefImpls[i].hasContainer())
        {

          EntityAssociation assoc =
            associationDefImpls[i].getEntityAssociation();
          if (assoc != null)
          {
            // The first association that asks for the lock decides the answer.
            if (assoc.getSourceEnd().isLockTopContainer())
            {
              return true;
            }
          }
        }
      }
    }
    else
    {
      return false;
    }
    return false;
  }
  /**
   * Handles validity changes for the rest of the class. Becoming invalid registers the row with
   * its container; finishing validate() successfully registers it for posting.
   */
  void setValidated(boolean valid) {

    // When the row is already IS_INVALID it is already registered, so only the flag is rewritten
    // below.
    if (mValidated != IS_INVALID) {
      // The container acts as validation manager whether it is an entity or the transaction.
      if (!valid) {
        // Transitioning to invalid: register with the validation manager.
        ((ValidationManager)getContainer()).addToValidationListeners(this);
        validateHistoryColumns();
      }
      else if (mValidated == BEING_VALIDATED) {
        // Only the success of a validate() pass adds the row to the post lists; a plain
        // setValidated(true) on a valid row does not.
        addToTransactionManager();
      }
    }
    // Written last, so the checks above see the previous value. For example, with BEING_VALIDATED
    // and valid true the row is registered for posting and then becomes IS_VALID.
    mValidated = (valid ? IS_VALID : IS_INVALID);
  }

  /**
   * A row that is being validated is neither valid nor invalid.
   */
  public boolean isValid() {

    return (mValidated == IS_VALID);
  }

  public boolean isInvalid() {

    return (mValidated == IS_INVALID);
  }
    
    /**
     * The entity cache decides how many association and accessor slots each row needs.
     */
    protected int getDynamicAttributeCount()
    {
      return getEntityCache().getDynamicAttributeCount();
    }
  
    /**
     * Out-of-range indexes and rows without dynamic storage read as null instead of failing.
     */
    protected Object getDynamicAttributeValue(int idx)
    {
      if (mDynAttrData != null &&
          idx < mDynAttrData.length)
        return mDynAttrData[idx];
      else
        return null;  
    }

    /**
     * Writes beyond the array, or with no array, are silently dropped.
     */
    protected void setDynamicAttributeValue(int idx, Object value)
    {
      if (mDynAttrData != null &&
            idx < mDynAttrData.length)
        mDynAttrData[idx] = value;
    }
    
    /*----------------------------------------------------------------------*/
    protected final Object getAttributeValue(AttributeDefImpl ado)
  {
      // Reads the stored value without faulting in from the database, unlike getAttributeInternal;
      // a null definition or an unpopulated slot gives null.
      if (ado == null)
      {
        return null;
      }
      // Indexes at or beyond the definition's attribute count go to dynamic storage; with 5
      // attributes, index 7 reads dynamic slot 2.
      int idx = ado.getIndex();
      int attrCnt = getEntityDef().getAttributeCount();
      
      // Dynamic indexes are shifted by the definition's attribute count.
      if (idx >= attrCnt)
      {
        return getDynamicAttributeValue(idx - attrCnt);
      }  
      
      // Unfetched values read as null here; callers needing the database value use
      // getAttributeInternal.
      if (isAttributePopulated(idx))
      {
        return mData.get(idx);
      }
      else
      {
        return null;
    }
  }
    /**
     * The row id value comes from the attribute mapped to the ROWID column, or null if the entity
     * has none.
     */
    final Object getROWID()
    {
    return getAttributeValue(getEntityDef().getAttributeDefImplByColumnName(ORACLE_ROWID_COLUMN));
  }
  /**
   * The change indicator value, or null when the entity defines no change indicator column.
   */
  protected final Object getChangeIndicator()
  {
    return getAttributeValue(getEntityDef().getChangeIndicatorColumn());
  }

    /**
       * Builds a key from the primary key attribute values.
       * @param wantOld prefer the original values where present
       * @param nullIfIncomplete return null when all key values are null
       */
  Key retrievePrimaryKey(boolean wantOld, boolean nullIfIncomplete)
  {
      // Builds a key from the key attributes in definition order; for the original key, each part
      // falls back to the current value when no original was saved.
      AttributeDefImpl[] pks = getEntityDef().getPrimaryKeys();
      Object[] tmp = new Object[pks.length];
      boolean nullget = true;  // set to false if at least one value is not null
      
      for (int i = 0; i < tmp.length; i++)
      {
        Object atrval = null;
        int attrindx = pks[i].getIndex();
        // With key (A,B), wantOld set, original A=1 and no original B, and current B=5, the key is
        // (1,5).
        if (wantOld)
        {
          atrval = mOrigData.get(attrindx);
        }
        // Also used when the original exists but is null, so a null original cannot be told apart
        // from a missing one.
        if (atrval == null)
        {
          atrval = mData.get(attrindx);
        }
        tmp[i] = atrval;
        if (tmp[i] != null)
        {
          nullget = false;
        }
      }
      // Only an all-null key is reported as null; a key with some null parts is still returned.
      if (nullget && nullIfIncomplete)
      {
        return null;
      }
      else
      {
        return new Key(tmp);
      }
  }
  /**
   * Key before any unposted key change; never null, even when every part is null.
   */
  Key getOrigPrimaryKey()
  {
    return retrievePrimaryKey(true,false);
    }
    
    /**
       * Return the primary key for an entity instance
       * @return the primary key for an entity instance
       */
    public Key getPrimaryKey()
    {
    // Current key, or null while every key attribute is null.
    return retrievePrimaryKey(false,true);
    }
    
    /**
       * Return the number of attributes
       * @return the number of attributes
       */
    public final int getAttributeCount()
    {
      // The count comes from the entity cache and includes dynamic attributes.
      return getEntityCache().getAttributeCount();
        
    }

    /**
     * Returns the stored reference, generating and storing one from the key the first time it is
     * read.
     */
    protected Object getPKBasedRef(AttributeDefImpl refAttr) {

      Object ref = mData.get(refAttr.mIndex);

      // Generation needs the current key values, so resetPKBasedRef clears the reference whenever
      // the key changes.
      if (ref == null) {
        ref = getSQLBuilder().generatePKBasedRef(this);
        populateAttribute(refAttr.mIndex, ref);
      }
     
      return ref;
    }

    /**
     * Clears the key-based reference so the next read regenerates it from the new key.
     */
    protected void resetPKBasedRef() {

      int refAttr = getEntityDef().getRefAttrIndex();
      // A negative index means the entity has no reference attribute.
      if (refAttr >= 0) {
        populateAttribute(refAttr, null);
        // populateAttribute stores a null; clearing the slot as well makes it read as unpopulated
        // so getPKBasedRef regenerates it.
        mData.clear(refAttr);
      }
    }

  /**
   * Core getter. Plain attributes come from mData, faulting in the row when needed; association
   * accessors are evaluated and, if the cache keeps results, stored in dynamic storage.
   */
  protected Object getAttributeInternal(int index)
  {
    EntityDefImpl ed = getEntityDef();
    int attrCnt = ed.getAttributeCount();
        
        // Dynamic attributes are read from their own storage and never fault in.
        if (index >= attrCnt)
        {
          return getDynamicAttributeValue(index - attrCnt);
        }
        
    AttributeDefImpl attrdef = (AttributeDefImpl)ed.getAttributeDef(index);
        
      byte attrkind = attrdef.getAttributeKind();

      // kinds 2 and 6 are association accessors
      if (attrkind != 2 && attrkind != 6)
      {
        // Only unpopulated values trigger the special cases; a populated null is returned as is.
        if (!(isAttributePopulated(index)))
        {
            // A key-based reference is generated rather than fetched.
            if (attrdef.mObjectTableRef && mEbi.isRefPKBased())
            {
                return getPKBasedRef(attrdef);
            }
            
          // Only kinds 0 and 1 fault in the row with a select; for other kinds the value stays
          // null.
          if (attrkind == 0 || attrkind == 1)
          {
           populate();
          }
        }
        return mData.get(index);
      }
        else
        {
          // Association accessor: use the retained result if there is one.
          EntityCache entityCache = getEntityCache();
          boolean accessorRetained = entityCache.isAssociationAccessorRetained();
          int assocValueIdx = -1;

          // When the cache keeps accessor results, a saved non-null result is reused instead of
          // evaluating the accessor again.
          if (accessorRetained)
          {
            // Each retained accessor has a companion attribute in the entity cache whose index
            // points at the dynamic slot for the saved result.
            AttributeDefImpl accessorAttrDef =
              (AttributeDefImpl) entityCache.findAttributeDef(EntityCache.assocAccResultAttrName(attrdef));
            assocValueIdx = accessorAttrDef.getIndex();

            Object assocValue =
              getDynamicAttributeValue(assocValueIdx - attrCnt);

            // A saved null does not count, so an empty result is evaluated again on the next read.
            if (assocValue != null) {
              return assocValue;
            }
          }

          // Evaluates the association accessor through its definition.
          Object retval = attrdef.get(this);

          // The fresh result is saved for later reads.
          if (accessorRetained)
          {
            setDynamicAttributeValue(assocValueIdx - attrCnt, retval);
          }

          return retval;
          
        }
    }
  void setAttributeValue(int idx, Object value)
  {
    // record the old value before set
    Object oldQueueValue = mData.get(idx);

    // Stores the value with all state, cache and container updates, then tells cache listeners the
    // old value.
    setAttributeValueInternal(idx, value);
    try
    {
      // If a listener rejects the change, the previous value is put back and the exception is
      // rethrown.
      notifyAttributesChanged(new int[] {idx}, new Object[] {oldQueueValue});
    }
    catch (RuntimeException e)
    {
      // restore the old value
      populateAttribute(idx, oldQueueValue);
      // When rolling back a key attribute leaves the whole key null, the row cannot be managed by
      // key and leaves validation.
      if (getAttributeDefImpl(idx).isPrimaryKey() && (null == getPrimaryKey()))
      {
        removeFromValidationManager();
      }

      throw e;
    }
  }
    
    /**
     * Applies one value change with all its bookkeeping. It moves the post state, locks or faults
     * in the row, records the original value, marks the change, follows foreign key moves to a new
     * owner, re-keys the cache and runs cascade updates, and undoes the value if any of these
     * fail.
     */
    void setAttributeValueInternal(int idx, Object value)
    {
        byte state;
        
        state = getPostState();
        
        // Deleted and dead rows reject all changes.
        if ((state == STATUS_DEAD) || (state == STATUS_DELETED))
        {
          throw new DeadEntityAccessException(getEntityDef().getName(), getPrimaryKey());
        }
        
        int attrCnt = getEntityDef().getAttributeCount();
        
        // Dynamic attributes skip all state tracking.
        if (idx >= attrCnt) // associations and view accessors
        {
          setDynamicAttributeValue(idx - attrCnt, value);
          return;
        }
        
        // The accessor list holds definitions in attribute index order.
        AttributeDefImpl ado = (AttributeDefImpl)mEbi.mAttrAccessors.get(idx);

        // The key is captured before the change so it can be compared with the key afterwards; it
        // is only needed for key attributes.
        Key fetchedKey = ado.mPrimaryKey ? getPrimaryKey() : null;
        // The locking mode decides below whether the first change locks the row or only faults it
        // in.
        boolean pessimistic = (getDBTransaction().getLockingMode() == DBTransaction.LOCK_PESSIMISTIC);
        // Setting any attribute turns an INITIALIZED row NEW; the local copy of state follows so
        // later checks treat it as new.
        boolean newRow = (state == STATUS_INITIALIZED);
                   
        // State and local copy change together so later checks see the new state.
        if (newRow)
        {
            setState(STATUS_NEW);
            state = STATUS_NEW;
    }
    // An existing, unlocked row changing a kind-0 attribute needs its database values first, so
    // the original value can be recorded correctly.
    if (state != STATUS_NEW && ado.mKind == 0 && !isLocked())
        {
       if (fetchedKey == null && ado.mPrimaryKey) // avoid fault-in before the PK is set
            {
                setState(STATUS_NEW);
                state = STATUS_NEW;
            }
            else if (pessimistic)
            {
                // Pessimistic mode locks the row, which also fetches it, before the first change.
                lock();
            }
            else if (!isAttributePopulated(idx))
            {
       			// In other modes only an unfetched value triggers a select; a clean row with value
       			// 10 already populated is changed without a database call.
       			populate();
            }            
        }
        else if (STATUS_UNMODIFIED == state && isLocked())
        {
            // A locked clean row joins the post lists before it changes.
            addToTransactionManager();
        }

        HashMap cascadeUpdateMap = null;
    // Cascade update participants get the map of dependent rows before the value changes, so
    // dependents can still be found by the old key.
    if (ado.isCascadeUpdateParticipant())
        {
            // Changing the key of a clean row switches it to cascade-update mode, which
            // postChanges posts as an insert and a delete.
            if (ado.isPrimaryKey() && STATUS_UNMODIFIED == state)
                mInitState = 3;
            cascadeUpdateMap =
            mEbi.getCascadeUpdateMap(this, idx);
        }

    // Any change makes the row invalid, registering it for validation.
    if (mValidated != IS_INVALID)
            setInvalid();
        
    // The original value is captured only for fetched rows and only on the first change. Clean
    // value 10 set to 20 saves 10; a later set to 30 keeps 10.
    Object origOldValue = mData.get(idx);
    if ((STATUS_UNMODIFIED == state || STATUS_MODIFIED == state)
            && !mOrigData.isPopulated(idx))
            mOrigData.set(idx, origOldValue);

    // Persistent attributes are marked changed before the value is stored; transient ones use
    // populateAttributeAsChanged, which also registers the row for posting.
    if (ado.isPersistent())
      {
           setAttributeChanged(idx, true);
           populateAttribute(idx, value);
      }
    else
      {
        populateAttributeAsChanged(idx, value);
      }
                
        try
        {
          // A changed foreign key may move this entity to another container.
          if (mContainer instanceof EntityImpl ||
              mContainer == null)
          {
            // Only an entity-owned or unresolved row can move between owners through a foreign
            // key.
            AttributeDefImpl[]  fkAttrs = getEntityDef().getForeignKeyAttrs();
            
            for (int a = 0; a < fkAttrs.length; a++)
            {
              if (fkAttrs[a].equals(ado))
              {
                // The owner is resolved again from the new foreign key values by clearing the
                // cached container.
                TransactionManager oldContainer =
                (TransactionManager)getContainer();
                mContainer = null;
                TransactionManager newContainer =
                (TransactionManager)getContainer();

                // A new entity owner means moving the row's registrations to it.
                if (newContainer instanceof EntityImpl)
                {
                  adjustContainership(oldContainer, newContainer, false);
                  break;
                }
                else
                {
                  // If no owner is found, the old container is kept and the change is refused.
                  mContainer = oldContainer;
                  // Bad FK value, this row is now orphaned.
                  throw new InvalidOwnerException(CSMessageBundle.class, "25030", 
                                                  getEntityDef().getName(),
                                                  getPrimaryKey());
                }
              }
            }   
          }
          // A clean row becomes MODIFIED; only optimistic mode adds it to the post lists here,
          // since pessimistic mode did so through lock and setLocked.
          if (state == STATUS_UNMODIFIED)
          {
            setState(STATUS_MODIFIED);
            if (!pessimistic)
              addToTransactionManager();
          }
    // Key attribute changes re-key the cache entry and, for key-based references, clear the stored
    // reference.
    if (ado.mPrimaryKey)
        {
            Key currPK = getPrimaryKey();

        if (mEbi.isRefPKBased())
          resetPKBasedRef();

                // If the key has become all null, a row that had a key is removed from the cache.
                if (currPK == null)
                {
                  if (fetchedKey != null)
                  {
                    notifyBeforePKChange(new int[]{idx},
                                         new Object[]{value}, 1, currPK);
                    
                    getEntityCache().removeRow(this);
                  }
              }
              else if (fetchedKey == null || !currPK.equals(fetchedKey))
              {
                // If the key changed, key listeners are told before the cache is re-keyed.
                if (fetchedKey != null)
                  notifyBeforePKChange(new int[]{idx},
                                       new Object[]{value}, 1, currPK);

                // A row with no earlier key is added to the cache for the first time; a row that
                // had one is re-keyed under its new key and marked as having a changed key.
                if (fetchedKey == null)
                {
                  getEntityCache().add(this);                  
                }
                else
                {
                  mPKChanged = 1;
                  getEntityCache().replace(this, fetchedKey);
                }
              }
            }
          // Dependent rows are updated after this row's own key has been replaced.
          if (cascadeUpdateMap != null)
                {
                    mEbi.doCascadeUpdate(this, idx, cascadeUpdateMap);
                }
        }
        catch (RuntimeException e)
        {
            // On any failure after the value was stored, the previous value goes back.
            populateAttribute(idx, origOldValue);

            // The creation marker goes back to 0 here, so isNotCreated reports true afterwards.
            mInitState = 0;
            // A failed key change either takes a keyless row off validation or puts the row back
            // into the cache under its existing key.
            if (ado.isPrimaryKey())
            {
                if (null == fetchedKey)
                {
                    removeFromValidationManager();
                }
                else
                {
                    getEntityCache().add(this);
                }
            }
            // A row that only became NEW because of this call leaves the post lists again.
            if (newRow)
            {
                removeFromTransactionManager();
            }

            throw e;
        }
    }

    /**
     * Sets several attributes with one listener notification at the end. Every value is written
     * before listeners are told, and a listener failure undoes all of them.
     */
    void setAttributeValues(int[] indices, Object[] values)
    {
        int i;
        int startarrlen = indices.length;
        Object[] oldvals = new Object[startarrlen];
        
        for (i=0; i< startarrlen; i++)
        {
          int idx = indices[i];
          // save off old values before calling set
          oldvals[i] = mData.get(idx);

          // Read-only attributes are rejected before their value is written.
          if (!isAttributeUpdateable(idx))
          {
            throw new ReadOnlyAttrException(121, CSMessageBundle.class, "27004", 
                                            getEntityDef().getFullName(),
                                            getAttributeDefImpl(idx).getName());
          }
          // Each value goes through the full internal setter, so state moves, locking and cache
          // re-keying happen per attribute.
          setAttributeValueInternal(idx, values[i]);
        }
        
        try
        {
          // One notification carries every index with its old value, so listeners see the whole
          // change at once.
          notifyAttributesChanged(indices, oldvals);
        }
        catch (RuntimeException e)
        {
          boolean pkChanged = false;
          // roll back the above changes
          for (i=0; i< startarrlen; i++)
          {
            // Old values are put back with populateAttribute, which does not touch change bits or
            // state.
            populateAttribute(indices[i], oldvals[i]);
            if (getAttributeDefImpl(indices[i]).isPrimaryKey())
            {
              pkChanged = true;
            }
          }

          // As in setAttributeValue, a key rolled back to all null takes the row off validation.
          if (pkChanged && (null == getPrimaryKey()))
          {
            removeFromValidationManager();
          }
        
          throw e;
        }
    }

    /**
     * Fixed at init.
     */
    public final DBTransaction getDBTransaction() {
        return mDBTransaction;
    }

  /**
   * The cast assumes the transaction passed to init is a DBTransactionImpl.
   */
  final DBTransactionImpl getDBTransactionImpl() 
  {
    return (DBTransactionImpl)mDBTransaction;
    }
  /**
   * Looks up and caches the cache for this row's definition in its transaction.
   */
  public EntityCache getEntityCache()
  {
    if (mEntityCache == null)
    {
      mEntityCache = getDBTransactionImpl().findEntityCache(getEntityDef());
    }
    return mEntityCache;
  }

    
    /**
     * Reports changes since the last post; isAttributeChangedInTransaction covers the whole
     * transaction.
     */
    protected boolean isAttributeChanged(int index)
  {
    return mChanged.get(index);
  }
    
  /**
   * Sets or clears the change bit and keeps the count equal to the number of set bits; setting a
   * key attribute also records a key change.
   */
  protected void setAttributeChanged(int index, boolean changed)
  {
    if (changed)
    {
      // Setting an already set bit leaves the count alone, so the count matches the number of set
      // bits.
      if (!mChanged.get(index))
      {
        mChanged.set(index);
        mChangedCount++;
      }
      // mPKChanged is not cleared when a key bit is cleared; setState clears it when the row
      // becomes clean.
      if (getAttributeDefImpl(index).isPrimaryKey())
      {
        mPKChanged = 1;
      }
    }
    else
    {
      if (mChanged.get(index))
      {
        mChanged.clear(index);
        // A set bit with a zero count means the two have fallen out of step, and it is reported as
        // an internal error.
        if (mChangedCount == 0)
        {
          throw
            new JboException("Internal error: Attempt to set attr changed count negative");
        }
          mChangedCount--;
      }
    }
  }

    /**
     * Equals the number of set bits in mChanged.
     */
    protected int getAttributeChangedCount()
    {
      return mChangedCount;
    }
    
    /**
     * True if changed since the last post, or if the current value is a different object from the
     * transaction snapshot. The comparison is by identity, so an equal but newly created value
     * also counts as changed.
     */
    final boolean isAttributeChangedInTransaction(int index)
  {
    return ((isAttributeChanged(index) == true) ||
            ((mTransOrigData != null) && (mData.get(index) != mTransOrigData.get(index))));
  }
    
    /**
     * Value as last posted or fetched: the saved original when the attribute changed and one
     * exists, otherwise the current value, faulting in if needed.
     */
    protected Object getPostedAttribute(int index)
  {
    if (isAttributeChanged(index) && mOrigData.isPopulated(index))
    {
      return mOrigData.get(index);
    }
    else
    {
      return getAttributeInternal(index);
    }
  }

    
  /**
   * A populated slot may still hold null.
   */
  protected boolean isAttributePopulated(int index)
  {
    return mData.isPopulated(index);
  }
    
    /**
     * Locking a top-level row adds it to the post lists; an entity-owned row relies on its owner's
     * registration.
     */
    protected void setLocked(boolean l)
    {
            mLocked = l;
        if (l && (!(getContainer() instanceof EntityImpl)))
            {
                addToTransactionManager();
            }        
    }
    public boolean isLocked()
    {
            return mLocked;
    }
    /**
     * Bit 1 of mInCache; the entity cache sets it when the row enters or leaves its row list.
     */
    void setInRowList(boolean inCache)
    {
        if (inCache == true)
            mInCache |= 1;
        else
            mInCache &= ~1;
    }
    boolean isInRowList()
    {
        return ((mInCache & 1) != 0);
    }
    /**
     * Bit 2 of mInCache, for the cache's list of modified rows.
     */
    void setInModifiedList(boolean inCache)
    {
        if (inCache == true)
            mInCache |= 2;
        else
            mInCache &= ~2;
    }
    boolean isInModifiedList()
    {
        return ((mInCache & 2) != 0);
    }
    /**
     * True if the row is on either cache list.
     */
    public boolean isInCache()
    {
        return (mInCache != 0);
    }

    /**
     * Compares current and original keys only when a key attribute was touched since the row was
     * last clean. If the current key is all null, the result is true only when the original is
     * also absent.
     */
    boolean isPKChanged()
    {
        if (mPKChanged != 0)
        {
            Key curKey = getPrimaryKey();
            Key origKey = getOrigPrimaryKey();
            if (curKey == null)
                return (origKey == null);
            // Setting key (1,2) to (1,3) gives true; setting it back to (1,2) gives false.
            return (!curKey.equals(origKey));
        }
        return false;
    }
    /**
     * State relative to the transaction start, for callers and XML passivation.
     */
    public byte getEntityState()
    {
        return mEffectiveState;
    }
    /**
     * State that decides what the next post writes.
     */
    public byte getPostState()
    {
        return mState;
    }

    /**
     * Used by dump; the clean and modified states print as CLEAN and DIRTY.
     */
    public static String getStateAsString(int flag)
    {
        String tmp = null;
        
        switch(flag)
        {
            case STATUS_INITIALIZED:
                tmp = "INITIALIZED";
                break;
            case STATUS_NEW:
                tmp = "NEW";
                break;
            case STATUS_UNMODIFIED:
                tmp = "CLEAN";
                break;
            case STATUS_MODIFIED:
                tmp = "DIRTY";
                break;
            case STATUS_DELETED:
                tmp = "DELETED";
                break;
            case STATUS_DEAD:
                tmp = "DEAD";
                break;
            default:
                tmp = "UNKNOWN";
                break;
        }
        return tmp;
    }
    
    /**
     * Changes the post state and keeps the effective state, the cache's modified and key lists,
     * and the listener registrations in step; the cache is told the old state at the end.
     */
    private void setState(byte state)
    {
      // Reads the field first so the cache lookup is done only once.
      EntityCache entityCache = mEntityCache;
      if (entityCache == null)
      {
        entityCache = getEntityCache();
      }

        byte oldState = mState;
        // Repeating the current state is a no-op, so cache lists and listeners are not touched
        // twice.
        if (oldState == state)
        {
            return;
        }
        
        // A row becoming clean forgets its key change and is taken out of the cache's old-key
        // index.
        if (state == STATUS_UNMODIFIED)
        {
            mPKChanged = 0;
            entityCache.removeRowByOldPK(this);
         }
         
         switch (state)
         {
             // A dead row keeps DEAD as its effective state; otherwise INITIALIZED counts as NEW
             // for effective-state purposes.
             case STATUS_INITIALIZED:
                 if (mEffectiveState != STATUS_DEAD)
                  mEffectiveState = STATUS_NEW;  
                 // && binds tighter than ||: a created row (init 2), or a never-created row whose
                 // state is 0, leaves the modified list and every manager. A row that is still
                 // being created (init 1) keeps its registrations.
                 if (mInitState == 2 || mInitState == 0 && mState == 0)
                {
                  entityCache.removeModifiedRow(this);
                    removeFromValidationManager();
                    removeFromTransactionManager();
                }
                 break;
             // setStateToNew registers the row only after creation finished; during create,
             // addInitializedEntityToCache and internalCreate do that work.
             case STATUS_NEW:
                 if (mEffectiveState != STATUS_DEAD)
                     mEffectiveState = STATUS_NEW;
                 if (mInitState == 2)
                     setStateToNew();
                 break;
             // Clean rows leave the modified list and keep their other registrations.
             case STATUS_UNMODIFIED:
                 entityCache.removeModifiedRow(this);
                 break;
             // The effective state becomes MODIFIED only from clean, so a row new in this
             // transaction stays NEW.
             case STATUS_MODIFIED:
                 entityCache.addModifiedRow(this);
                 if (mEffectiveState == STATUS_UNMODIFIED)
                     mEffectiveState = state;
                 break;
             // A row inserted in this transaction and then deleted keeps NEW as its effective
             // state; dead rows stay DEAD.
             case STATUS_DELETED:
               entityCache.addModifiedRow(this);
              if (mEffectiveState != STATUS_DEAD && mEffectiveState != STATUS_NEW)
                     mEffectiveState = state;
                 break;
             // A dead row is removed from every cache structure, including its old-key and
             // deleted-key entries when it had them.
             case STATUS_DEAD:
               entityCache.removeModifiedRow(this);

               // The old-key entry exists only for a row that was fetched, not one created in this
               // transaction, and only after a key change.
               if (mPKChanged != 0 &&
                   oldState != STATUS_NEW &&
                   oldState != STATUS_INITIALIZED)
                  {
                   entityCache.removeRowByOldPK(this);
                  }

               if (oldState == STATUS_DELETED)
                 {
                    entityCache.removeRowByDeletedPK(this);
                 }

               entityCache.removeRow(this);
             
                 break;
             default:
                 throw new InvalidParamException("EntityImpl.setState", "state", new Byte(state).toString(), 
                                                 "unknown state value");                       
        }
        // mState changes only after the cache updates above, and the cache is then told the
        // previous state.
        mState = state;
        // Tell the cache about the change, passing the previous state
        entityCache.notifyStateChange(this, oldState);
    }
    /**
     * Adds a newly NEW row to the cache, or to the post lists if it is already cached, and puts it
     * under its container's validation.
     */
    void setStateToNew()
    {
        // The state is set before the cache add so the cache sees the row as new.
        if (!(isInCache()))
        {
            mState = STATUS_NEW;
            getEntityCache().add(this);
        }
        else
        {
            addToTransactionManager();
        }
                
        // A row with a known container is also made invalid so it is validated before posting.
        if (mContainer != null)
        {
            if ((mContainer instanceof EntityImpl))
            {
                EntityImpl cont = (EntityImpl)mContainer;
                // A NEW child turns an INITIALIZED owner NEW and invalid, since the owner must be
                // posted first.
                if (cont.getPostState() == STATUS_INITIALIZED)
                {
                    cont.setState(STATUS_NEW);
                    cont.setInvalid();
                }
                ((ValidationManager)getContainer()).addToValidationListeners(this);
            }
            ((ValidationManager)mContainer).addToValidationListeners(this);
            // setInvalid registers through getContainer, so the row ends up on its container's
            // validation list.
            setInvalid();
        }
    }
    
    /**
     * Sets the state directly, bypassing setState's cache and listener handling, for rows rebuilt
     * from XML.
     */
    void markEntityNewForXMLRead()
    {
        mState = STATUS_NEW;
    }
    
    /**
       * Called when posting of this entity and its containees is complete.
       */
    
    protected void donePostingAll(TransactionEvent tev)
    {
        // Called after posting. It works through the containees first, then drops this row's
        // original values, since the posted values are now the baseline.
        int i;
        // A copy, so containees may unregister while the loop runs.
        ArrayList lst = getTransactionListenersList();
        
        for (i = 0; i < lst.size(); i++)
        {
            Object obj = lst.get(i);
            if (obj instanceof EntityImpl)
            {
                EntityImpl tree = (EntityImpl)obj;
                tree.donePostingAll(tev);
            }
        }
        // Original values are discarded once the post completes; the first-post snapshot in
        // mTransOrigData is kept.
        mOrigData = new SparseArray(getAttributeCount());
    }

    
    /**
       * Restores the state saved before posting after a postChanges error.
       */
    protected void handlePostChangesError()
    {
        // Without a savepoint the original values are dropped; with one they are kept so the
        // values before the post are still known.
        if (!getDBTransactionImpl().hasRollbackSavePoint())
        {
            mOrigData = new SparseArray(getAttributeCount());
        }

        EntityCache ec = getEntityCache();

        // mErrState stays UNMODIFIED unless afterPost ran for this row, so rows that never posted
        // skip the restore.
        if (mErrState != STATUS_UNMODIFIED)
        {
            // The state is restored directly rather than through setState, so the cache is updated
            // by hand below.
            byte origState = mState;
            mState = mErrState;
            // A row that went from dirty or new to clean is put back on the cache's modified list.
            if ((origState == STATUS_UNMODIFIED) && (mState != STATUS_MODIFIED))
            {
                getEntityCache().addModifiedRow(this);
            }
            
            // Change bits saved by afterPost are set again, so the next post writes the same
            // attributes.
            for (int a = 0; a < mErrChanged.size(); a++)
            {
                if (mErrChanged.get(a))
                {
                    setAttributeChanged(a, true);
                }
            }
            
            // The cache is told the state moved back from what afterPost had set.
            ec.notifyStateChange(this, origState);

            // A row that afterPost had made DEAD, such as a posted delete, was removed from the
            // cache and is added again.
            switch (origState)
            {

              case STATUS_DEAD:
                ec.add(this);
                mEffectiveState = mState;
                break;
            }

              // Clears the saved error state so a second call does nothing.
              mErrState = STATUS_UNMODIFIED;
            mErrChanged = null;
        }
        Object obj = null;
        // Containees are restored the same way, depth first.
        ArrayList lst = getTransactionListenersList();
        
        for (int i = 0; i < lst.size(); i++)
        {
            obj = lst.get(i);
            if (obj instanceof EntityImpl)
            {
                EntityImpl tree = (EntityImpl)obj;
                tree.handlePostChangesError();
            }
        }
    }
    
  /**
   * The name is interned so names can be compared by reference with the interned definition names;
   * -1 when no attribute matches.
   */
  public int getAttributeIndexOf(String name)
    {
    ArrayList lst = mEbi.mAttrAccessors;
    name = name.intern();

    for (int i = 0; i < lst.size(); i++)
      if (((AttributeDefImpl)lst.get(i)).getName() == name)
        return (i);

        return -1;
    }
    /**
       *
       *@see oracle.jbo.Row#getAttributeNames()
       */
    public String[] getAttributeNames()
   {
     // Names in attribute index order; the array length comes from the cache's attribute count.
     String[] names = new String[getAttributeCount()];
     ArrayList lst = mEbi.mAttrAccessors;
     int i;
        
     for (i = 0; i < names.length; i++)
       names[i] = ((AttributeDefImpl)lst.get(i)).getName();
     return names;       
   }
    /**
       *
       *@see oracle.jbo.Row#getAttributeValues()
       */
    public Object[] getAttributeValues()
    {
      // Each value goes through getAttribute, so custom accessors, fault-in and access errors
      // apply to every value.
      Object[] values = new Object[getAttributeCount()];

      for (int i = 0; i < values.length; i++)
      {
        values[i] = getAttribute(i);
      }
        return values;
    }

    /**
     * Refresh with no flag bits and a base type of 0.
     */
    public void revert ( ) 
  {
    refresh(0);
  }

    /**
     * Writes back every populated value in saValues through setAttributeValues, so the restore is
     * recorded and listeners see it. With slots 0 and 4 populated it sets indexes {0,4}.
     */
    private void restoreAttrValues(SparseArray saValues)
  {
    int cnt = getAttributeCount();
    ArrayList vals = new ArrayList(cnt);
    ArrayList idxs = new ArrayList(cnt);

    // Only populated slots are restored; other attributes keep their current values.
    for (int i = 0 ; i < cnt ; i++)
    {
      if (saValues.isPopulated(i))
      {
        idxs.add(new Integer(i));
        vals.add(saValues.get(i));
      }
    }
        
    // With nothing populated, no set or notification happens.
    int size = vals.size();
    if (size > 0)
    {
      int[] indexes = new int[size];
      Object[] values = new Object[size];
      for (int i = 0 ; i < size ; i++)
      {
        indexes[i] = ((Integer)idxs.get(i)).intValue();
        values[i] = vals.get(i);
       }
      
      // Goes through the full setter, so read-only attributes make the restore throw.
      setAttributeValues(indexes, values);
    }
  }
  /**
   * Refreshes the row according to the flag bits and the base refresh type. Existing rows are
   * reselected or restored and marked clean; new rows are forgotten, removed or re-created from
   * defaults.
   */
  public void refresh(int refreshType)
  {
    // Both states are read before containees refresh, since that may change registrations.
    byte origState = getPostState();
    byte origEffState = getEntityState();
    // flag bits: 0x8000 containees too, 0x4000 remove new rows,
    // 0x2000 forget new rows
    boolean cascade = ((refreshType & 0x8000) != 0);
    boolean relentlessly = ((refreshType & 0x4000) != 0);
    boolean forget = ((refreshType & 0x2000) != 0);

    // The base type is refreshType with the three flag bits cleared; 0x8000|10 gives 10.
    int valrefreshtype = refreshType
      & ~0x8000
      & ~0x4000
      & ~0x2000;

    // Containees are refreshed first, last to first, so a containee that unregisters does not
    // shift the rest of the list.
    if (cascade)
    {
      ArrayList tl = getTransactionListenersList();
      if (tl != null)
      {
        for (int i = tl.size() - 1;  i > -1 ; i--)
        {
          ((EntityImpl)tl.get(i)).refresh(refreshType);
        }
      }
    }

    // With base type 1, only a clean row is refreshed; every other post state returns here
    // unchanged.
    if (valrefreshtype == 1 &&
        (origState != STATUS_UNMODIFIED ||
         (!forget && !relentlessly &&
          (origState == STATUS_NEW || origState == STATUS_INITIALIZED))))
    {
      return;
    }

    // Rows that exist in the database use this branch. With base type 10, a row created in this
    // transaction (effective state NEW or INITIALIZED) skips it even after it was posted.
    if (origState != STATUS_NEW && origState != STATUS_INITIALIZED &&
        (valrefreshtype != 10 ||
         origEffState != STATUS_NEW && origEffState != STATUS_INITIALIZED))
    {
      int attrCount = getAttributeCount();

      // With base type 10 and a changed row, the values as of the first post in this transaction
      // are put back instead of reading the database.
      if (origEffState != STATUS_UNMODIFIED && 
          mTransOrigData != null && 
          valrefreshtype == 10)
      {
        restoreAttrValues(mTransOrigData);
      }
      else
      {
        EntityDefImpl ed = getEntityDef();
        Key pk = getPrimaryKey();

        // A row without a usable key cannot be reselected; its saved original values are still
        // restored below.
        if (pk != null && !(pk.isNull()))
        {
          try
          {
            // A row that changed in the database since it was read is not an error for a refresh,
            // so RowInconsistentException is ignored.
            doSelect(false);
          }
          catch (RowInconsistentException efs)
          {
          }
          catch (RowAlreadyDeletedException e)
          {
            // The retry by the transaction-start key applies only to a fetched row that was posted
            // with changes and is clean now; otherwise the row is gone and the error stands.
            if (mTransOrigData == null ||
                origEffState == STATUS_UNMODIFIED ||
                origState != STATUS_UNMODIFIED)
            {
              throw e;
            }
            // Retry with the primary key as of the start of the transaction.
            EntityDefImpl def = getEntityDef();
            // Collects the original key values from the snapshot in attribute order; with a
            // two-part key, both parts must be present.
            Object[] tmppkeys = new Object[(def.getPrimaryKeys())
                           .length];
            
            int i = 0;

            for (int j = 0; j < attrCount; j++)
            {
              if (def.getAttributeDef(j).isPrimaryKey() && mTransOrigData.isPopulated(j))
              {
                tmppkeys[i] = mTransOrigData.get(j);
                i++;
                if (i == tmppkeys.length) break;
              }
            }
            // If the snapshot lacks any key part, the retry is abandoned.
            if (i < tmppkeys.length)
            {
              throw e;
            }

            // resetKey writes the old key values into mData without marking them changed.
            resetKey(new Key(tmppkeys));
            Key newPk = getPrimaryKey();
            if (newPk == null || newPk.isNull())
            {
              throw e;
            }
            // A second miss throws RowAlreadyDeletedException to the caller.
            doSelect(false);
          }
        }

        // Saved original values are written back, then originals and change bits are discarded and
        // the row becomes clean.
        restoreAttrValues(mOrigData);

        mOrigData = new SparseArray(attrCount);
        mChanged = new BitSet(attrCount);
        mChangedCount = 0;
        setState(STATUS_UNMODIFIED);
        // A row with no containees leaves validation and the post list; one with containees stays
        // registered for them.
        if (getTransactionListenersList().size() == 0)
        {
          removeFromValidationManager();
          removeFromTransactionPostManager();
        }
        // The container is resolved again on next use.
        mContainer = null;
      }
    }
    else if (forget)
    {
      // Forget: the row is marked valid so the validation manager will drop it, then unregistered
      // and made dead.
      setValidated(true);

      removeFromValidationManager();
      removeFromTransactionManager();

      setState(STATUS_DEAD);        
    }
    else if (relentlessly)
    {
      // Remove: the new row is removed as if by the caller.
      remove();
    }
    else
    {
    // Otherwise the new row is reset to a fresh state: storage rebuilt, defaults applied, and
    // container and cache links set up again.
    DBTransaction dbtx = getDBTransaction();
    
    // Clearing the creation marker first lets the create steps run again.
    mInitState = 0;
    init(dbtx, getEntityDef());
    initDefaults();
    initActivatedEntity(null);
    }
    }

    /**
     * Locks an existing, unlocked row unless the transaction uses no locking. The topmost
     * container that must be locked is locked first, then this row is selected for update.
     */
    public void lock()
    {
        byte state = getPostState();
        if (state != STATUS_INITIALIZED && state != STATUS_NEW 
            && !isLocked() && getDBTransaction().getLockingMode() != DBTransaction.LOCK_NONE)
        {
            Key key = getPrimaryKey();
            // A row whose key is missing or all null cannot be selected, so lock quietly does
            // nothing.
            if (key != null && !key.isNull()) 
            {
                // A dead row with a key cannot be locked.
                if (state == STATUS_DEAD)
                {
                    throw new DeadEntityAccessException(getEntityDef().getName(), getPrimaryKey());
                }
               
                // The owner is locked before the row, so locks are always taken from the top of
                // the ownership chain down.
                lockTopLevelEntity();
                doSelect(true);
            }
        }
    }

    /**
     * Walks up the owners and locks the container reached by the last step that asks for a lock.
     * For row C owned by B owned by A, where only C's association asks, B is locked; if B's
     * association also asks, A is locked.
     */
    protected void lockTopLevelEntity()
    {
        EntityImpl cur = this;
        EntityImpl lockable = null;
        // climb up to the topmost container that is to be locked
        while (cur != null )
        {
            // The walk goes on past owners that do not ask for a lock, so a request higher up is
            // still found.
            if (cur.isContainerToBeLocked())
            {
                lockable = cur.getContainerEntity();
                cur = lockable;
            }
            else
            {
                cur = cur.getContainerEntity();
            }
        }
        // No entity is locked when no step on the chain asks for it.
        if (lockable != null)
        {
            lockable.lock();
        }
    }

    /**
     * Adds a post listener, optionally skipping duplicates. Transient listeners get a post handle,
     * and a top-level row that gains an entity containee joins the post lists itself.
     */
    private void doAddTransactionPostListener(TransactionPostListener tl, boolean check)
    {
        if (mTransactionListeners == null)
        {
            mTransactionListeners = new ArrayList();
        }
        // With check false the caller promises the listener is not already present.
        if (!check || !mTransactionListeners.contains(tl)) {

            mTransactionListeners.add(tl);
            // Only transient listeners get a post handle from the transaction.
            if (tl.isTransientTransactionPostListener()) {
                getDBTransactionImpl().setNextTransactionPostHandle(tl);
            }
            if ((tl instanceof EntityImpl)
                    && !(getContainer() instanceof EntityImpl)) {
                // A top-level entity with containees must itself be posted.
                addToTransactionManager();
            }
        }
    }

  /**
   * After an insert that may have changed this row's key, copies the key values into the foreign
   * key attributes of each containee row through the matching association.
   */
  protected void refreshFKInNewContainees()
  {
    // Copy this entity's key values into the foreign keys of its containees.
    ArrayList containees = getTransactionListenersList();

    // No containees, nothing to copy.
    if (containees == null || containees.size() == 0)
    {
      return;
    }

    // Collects the associations in which this entity is the owner.
    ArrayList detailAssocDefs = new ArrayList(2);
    AssociationDefImpl currAssoc = null;

    AssociationDefImpl[] assocs = getEntityDef().getAssociationDefImpls();
    AssociationEnd ae = null;
    if (assocs != null)
    {
      for (int i = 0; i < assocs.length; i++)
      {
        ae = assocs[i].getOtherAssociationEnd();
        if (ae != null && ae.hasContainer())
        {
          detailAssocDefs.add(assocs[i]);
        }
      }
    }

    AttributeDefImpl[] masterAttrs = null;
    AttributeDefImpl[] detailAttrs = null;
    ArrayList masterAttrsList = new ArrayList(2);
    ArrayList detailAttrsList = new ArrayList(2);

    // Parallel lists: position d holds the owner-side and containee-side attribute arrays of
    // association d.
    for (int i = 0; i < detailAssocDefs.size(); i++)
    {
      currAssoc = (AssociationDefImpl)detailAssocDefs.get(i);

      masterAttrs = currAssoc.getAssociationEnd().getAttributeDefImpls();
      masterAttrsList.add(masterAttrs);

      detailAttrs = currAssoc.getOtherAssociationEnd().getAttributeDefImpls();
      detailAttrsList.add(detailAttrs);
    }

    EntityDefImpl otherColContaineeDef = null;
    EntityImpl containeeTree = null;

    // Each containee is matched to an association by its definition; matching attribute positions
    // pair owner and containee attributes.
    for (int i = 0; i < containees.size(); i++)
    {
      Object obj = containees.get(i);

      if (obj instanceof EntityImpl)
      {
        containeeTree = (EntityImpl)obj;

        otherColContaineeDef = containeeTree.mEbi;

        // search list of assocs for the matching one
        for (int d = 0; d < detailAssocDefs.size(); d++)
        {
          if(otherColContaineeDef == ((AssociationDefImpl)detailAssocDefs.get(d)).getOtherAssociationEnd().getOwner())
          {
            masterAttrs = (AttributeDefImpl[])masterAttrsList.get(d);
            detailAttrs = (AttributeDefImpl[])detailAttrsList.get(d);

            for (int j = 0; j < masterAttrs.length; j++)
            {
              // The value is converted to the containee attribute's type and stored as changed,
              // with listeners told.
              containeeTree.populateAttribute(detailAttrs[j].mIndex,
                                              detailAttrs[j].convertToJava(getAttributeInternal(masterAttrs[j].mIndex)),
                                              true, true, false);
            }
          }
        }
      }
    }
  }

    /**
     * Duplicate-checked registration.
     */
    public void addTransactionPostListener(TransactionPostListener tl)
    {
        doAddTransactionPostListener(tl, true);
    }
    /**
     * Registration without the duplicate check, used by addToTransactionManager, which tracks
     * membership with its own flags.
     */
    public void addTransactionPostListenerNoCheck(TransactionPostListener tl)
    {
        doAddTransactionPostListener(tl, false);
    }

  protected void addToTransactionManager()
  {
    // Resolving the container here may look up the owner from foreign key values.
    TransactionManager cont = (TransactionManager)getContainer();

    // The flag bits mean each registration happens only once, however often this is called.
    if ((mInListenerList & IN_POST_LISTENER_LIST) == 0)
    {
      cont.addTransactionPostListenerNoCheck(this);
      mInListenerList |= IN_POST_LISTENER_LIST;
    }
    if ((mInListenerList & IN_TRANS_LISTENER_LIST) == 0)
    {
      // Only the transaction takes transaction listeners; an entity container gets the post
      // registration only.
      if (cont instanceof DBTransaction)
      {
        ((DBTransaction)cont).addTransactionListenerNoCheck(this);
        mInListenerList |= IN_TRANS_LISTENER_LIST;
      }
    }
  }
    
  // Moves an activated entity with changed foreign keys to its container.
  void adjustContainershipForActivate()
    {
        // For each changed attribute of an activated row that is a foreign key, the owner is
        // resolved again and the row moved to it, as in setAttributeValueInternal.
        AttributeDefImpl[]  fkAttrs = getEntityDef().getForeignKeyAttrs();
        
        if (fkAttrs != null) {
            int attrCount = mEbi.mAttrAccessors.size();
            for (int i = 0; i < attrCount; i++) {
                if (isAttributeChanged(i)) {
                    AttributeDefImpl ado = (AttributeDefImpl)mEbi.mAttrAccessors.get(i);
                    for (int a = 0; a < fkAttrs.length; a++)
                    {
                    if (fkAttrs[a].equals(ado))
                        {
                            TransactionManager oldContainer =
                            (TransactionManager)getContainer();
                            mContainer = null;
                            TransactionManager newContainer =
                            (TransactionManager)getContainer();

                            // The first foreign key that resolves to an entity owner ends the
                            // search for that attribute.
                            if (newContainer instanceof EntityImpl)
                        {
                                adjustContainership(oldContainer, newContainer, false);
                                break;
                            }
                            else
                            {
                            mContainer = oldContainer;
                              // Bad FK value, this row is now orphaned.
                            throw new InvalidOwnerException(CSMessageBundle.class, "25030", 
                                                              getEntityDef().getName(),
                                                              getPrimaryKey());
                            }
                        }
                    }
                }
            }
        }   
    }

    void adjustContainership(TransactionManager oldCont,TransactionManager newCont,boolean retain)
  {
    // Moves this row from its old container to a new owner. It detaches from the old one when the
    // row is not valid or retain is set, registers with the new owner, and has the old root
    // re-register for posting.
    if ((mValidated != IS_VALID || retain) && (oldCont != newCont))
    {
      // Detach from the old container while keeping the containee list.
      mContainer = oldCont;
      // removeFromTransactionManager clears the containee list, so it is saved and put back; the
      // row keeps its own containees while it moves.
      ArrayList ll = mTransactionListeners;
      removeFromTransactionManager();
      mTransactionListeners = ll;
      // The state is briefly set to valid so removal from the old validation manager happens, then
      // the real value is restored.
      byte tmpMV = mValidated;
      mValidated = IS_VALID;
      
      removeFromValidationManager();

      mValidated = tmpMV;
    }
            
    // The new container is stored before locking so the lock walk follows the new chain.
    mContainer = newCont;
        
    // The new chain's top container is locked as needed, and the row is registered for validation
    // with its new owner.
    lockTopLevelEntity();
    ((EntityImpl)mContainer).addToValidationListeners(this);
    // When the old container was an entity, its top-level row re-registers with the transaction's
    // post list.
    if (oldCont instanceof EntityImpl)
    {
      // Re-register the old container's root with the transaction.
      Object tmp;
      EntityImpl tempCont = (EntityImpl)oldCont;

      // Climbs owner links until the container is not an entity; tmp then holds the root's
      // container.
      for (tmp = tempCont.getContainer(); tmp instanceof EntityImpl; tmp = tempCont.getContainer())
      {
        tempCont = (EntityImpl)tmp;
      }
      if (tempCont != null)
      {
        // The root's container is expected to be the transaction; otherwise a diagnostic assertion
        // fires.
        if (!(tmp instanceof DBTransactionImpl))
                {
          Diagnostic.ASSERT(false, "Entity's root container " + tmp + " is not a DBTransactionImpl");
                }
        DBTransactionImpl txn = (DBTransactionImpl)tmp;

        // Removing and adding again refreshes the root's place on the transaction's post list.
        tempCont.removeFromTransactionPostManager();
        tempCont.addToTransactionManager();
      }
    }
  }


  /**
   * Removes a post listener, and also its transaction registration if it is transient; a listener
   * not present is only logged.
   */
  public void removeTransactionPostListener(TransactionPostListener tl)
    {
        int index = -1;
        
        if (mTransactionListeners != null)
        {
            index = mTransactionListeners.indexOf(tl);
        }
        if (index >= 0)
        {
            if (tl.isTransientTransactionPostListener())
            {
                getDBTransaction().removeTransactionPostListener(tl);
            }
            mTransactionListeners.remove(index);
        }
        else
        {
            if (Diagnostic.isOn())
            {
                Diagnostic.println("***removeTransactionPostListener --- not found***");
            }
        }
    }
    /**
     * Takes the row off its container's post list if it is on it, using the container without
     * resolving associations again.
     */
    void removeFromTransactionPostManager()
    {
      if ((mInListenerList & IN_POST_LISTENER_LIST)!= 0)
      {
            ((TransactionManager)internalGetContainer()).removeTransactionPostListener(this);
        mInListenerList &= ~IN_POST_LISTENER_LIST;
        }        
    }
    /**
     * Takes the row off both container lists; it leaves the containee list alone.
     */
    private void doRemoveFromTransactionManager()
    {
        // Both removals use the same container lookup.
        TransactionManager cont = (TransactionManager)internalGetContainer();
        if ((mInListenerList & IN_POST_LISTENER_LIST)!= 0)
        {
            cont.removeTransactionPostListener(this);
            mInListenerList &= ~IN_POST_LISTENER_LIST;
        }
        if ((mInListenerList & IN_TRANS_LISTENER_LIST)!= 0)
        {
            // The transaction-listener bit stays set if the container is not a transaction.
            if (cont instanceof DBTransaction)
            {
                ((DBTransaction)cont).removeTransactionListener(this);
                mInListenerList &= ~IN_TRANS_LISTENER_LIST;
            }
        }        
    }
    /**
     * Also drops the containee list, so the row no longer posts or commits its containees.
     */
    void removeFromTransactionManager()
    {
        doRemoveFromTransactionManager();
        mTransactionListeners = null;
    }
    /**
     * For a clean row the cached container or the transaction is used, without resolving owners
     * from foreign keys. Other states resolve through getContainer.
     */
    Object internalGetContainer()
    {
      if (getPostState() == STATUS_UNMODIFIED)
            {
              return (mContainer != null) ? mContainer : getDBTransaction();
            }
      else
            {
              return getContainer();
            }
        }

    /**
     * Marks the row valid and removes it from whichever manager holds it; the manager only removes
     * listeners that report themselves valid.
     */
    void removeFromValidationManager()
    {
        Object mgr = internalGetContainer();
        // Must come before removal because removeFromValidationListeners removes only listeners
        // that report valid.
        mValidated = IS_VALID;
        if (mgr instanceof EntityImpl)
        {
            ((EntityImpl)mgr).removeFromValidationListeners(this);
        }
        else if (mgr instanceof DBTransactionImpl)
        {
            ((DBTransactionImpl)mgr).removeFromValidationListeners(this);
        }
    }

    void beforePost(TransactionEvent tev)
    {

        // In optimistic mode an existing row is locked just before posting.
        if (getPostState() != STATUS_NEW && getDBTransaction().getLockingMode() == DBTransaction.LOCK_OPTIMISTIC)
        {
            if (!isLocked())
            {
                lock();
            }
        }
    }
    /**
     * Moves the post state forward after a successful post, saving state and change bits for
     * handlePostChangesError and taking the transaction snapshot on the first post.
     */
    void afterPost(TransactionEvent tev)
    {
        // Remember the state for recovery in handlePostChangesError
        mErrState = getPostState();
        
        // NEW and MODIFIED become clean, DELETED becomes DEAD (falling through to the DEAD case),
        // and INITIALIZED or unknown states are internal errors.
        switch (mErrState)
        {
        case STATUS_NEW:
        case STATUS_MODIFIED:
          setState(STATUS_UNMODIFIED);
          break;
        case STATUS_UNMODIFIED:
          break;
        case STATUS_DELETED:
          setState(STATUS_DEAD);
        case STATUS_DEAD:
          break;
        case STATUS_INITIALIZED:
          if (Diagnostic.isOn())
            Diagnostic.println("Internal error:" + getEntityDef().getName() + " of key:" + getKey());
          throw new JboException("Internal error:Entity.afterPost.StatusInitialized");
        default:
          if (Diagnostic.isOn())
            Diagnostic.println("Internal error:" + getEntityDef().getName() + " of key:" + getKey());
          throw new JboException("Internal error:Entity.afterPost.default");
        }
        // Keep the changed set for error recovery.
        mErrChanged = mChanged;
        // Change bits start empty, so the next post writes only attributes changed afterwards.
        mChanged = new BitSet(getAttributeCount());
        mChangedCount = 0;
        // Only the first post in a transaction sets the snapshot; later posts keep the values from
        // before the transaction changed anything.
        if (mTransOrigData == null)
        {
          mTransOrigData = mOrigData;
        }
    }


    /**
     * Inserts/updates/deletes this entity to the database.
     * @param tev optional transaction event
     */
    public void postChanges(TransactionEvent tev)
    {
        // A call with no event, or no event source, posts this row's tree itself: it creates or
        // fills the event and prepares batching for the whole tree.
        boolean selfPost = (tev == null) || (tev.getSource() == null);
        ArrayList postList = getTransactionListenersList();
        ArrayList segList = null;
        DBTransactionImpl tx = getDBTransactionImpl();
        // Any post flag other than aborting on the first exception makes this row keep its first
        // DML error and still post its containees.
        boolean bundled = 
          (tx.getPostChangesFlag() != DBTransactionImpl.POST_ABORT_ON_FIRST_EXCEPTION);

        if (selfPost) {
          if (tev == null) {
            tev = new TransactionEvent(getDBTransactionImpl(), this);
          } else {
            tev.mSource = this;
          }
          // Batch preparation covers this row and its containees and returns the caches used.
          segList = prepareForBatch(new HashMap(10), postList, tev);
        }

        // beforePost may lock the row in optimistic mode before any statement runs.
        beforePost(tev);
        JboException postExc = null;
        int opType = -1;
        byte state = getPostState();
        // The post state picks the statement: insert for NEW, update for MODIFIED, delete for
        // DELETED; dead rows are skipped.
        switch (state)
        {
        // A row with no attributes set cannot be inserted.
        case STATUS_INITIALIZED:
          throw new JboException("Cannot post an entity with no attributes set");
        case STATUS_NEW:
        case STATUS_MODIFIED:
            opType = (state == STATUS_NEW) ? DML_INSERT : DML_UPDATE;
            // A modified row whose key change cascades is posted as an insert under the new key,
            // then its containees, then a delete of the old row.
            if (mInitState == 3 &&
                state == STATUS_MODIFIED)
            {
              doDMLForCascadeUpdate(tev, postList, segList, selfPost);
              break;
            }
            // In batch mode prepareForDML already ran through prepareForBatchDML during batch
            // preparation.
            if (!mEntityCache.mBatchMode)
            {
              prepareForDML(opType, tev);
            }
            // When bundling, keep the first post exception and
            // proceed to notify the listeners.
            if (bundled)
            {
              // In bundled mode a failed statement is kept and containees are still posted.
              try
              {
                doDML(opType, tev);
              }
              catch (JboException e)
              {
                postExc = e;
              }
              break;
            }
            // Non-bundled: a failure stops posting here.
            doDML(opType, tev);
            break;            
        case STATUS_DELETED:
          // Without cascade delete, containees are posted before the delete so their own changes
          // and deletes reach the database first.
          if (!mEbi.mCascadeDelete)
          {
            if (postList.size() > 0)
            {
                tx.doPostTransactionListeners
                  (tev, postList, null, segList, selfPost, false);
            }
          }
          // The delete is prepared and run after the containees.
          if (!mEntityCache.mBatchMode)
          {
            prepareForDML(DML_DELETE, tev);
          }
          doDML(DML_DELETE, tev);
          opType = DML_DELETE;
            break;
        // Dead rows have nothing to post.
        case STATUS_DEAD:
            if (Diagnostic.isOn())
            {
                Diagnostic.println("***postChanges --- Ignoring Entity w/status = dead.***");
            }
            return;
        default:
            break;
        }
        
      // For inserts and updates, containees are posted after this row.
      if (state != STATUS_DELETED)
      {
        // With no containees, a kept error is thrown straight away.
        if (postList.size() == 0 && postExc != null) // rethrow
        {
          throw postExc;
        }
        // Non-batchable successful posts finish now; batchable ones finish in doRefreshAfterBatch.
        if (postExc == null && !mEntityCache.isBatchable(opType))
        {
          afterPost(tev);
        }

        // A kept error from this row is combined with any containee error into a BatchDMLException
        // tied to this row's post handle.
        if (bundled && postExc != null)
        {
          try
          {
            tx.doPostTransactionListeners(tev, postList,
                                          null, segList, selfPost, false);
          }
          catch (JboException e)
          {
            // The list holds this row's error first, then the containee error.
            ArrayList excs = new ArrayList(2);
            excs.add(postExc);
            excs.add(e);
            if (e instanceof DMLException)
            {
              ((DMLException)e).setEntityRowHandle(getTransPostHandle());
              ((DMLException)e).setEntityRow(this);
            }
            BatchDMLException bde = new BatchDMLException(excs);
            bde.setEntityRowHandle(getTransPostHandle());
            bde.setEntityRow(this);
            throw bde;
          }
          // If the containees posted fine, this row's own error is thrown.
          if (postExc != null)
          {
            throw postExc;
          }
        }
        else
        {
          // Without a kept error, containees are posted and a containee failure marks this row as
          // the one that failed.
          try
          {
            tx.doPostTransactionListeners(tev, postList,
                                          null, segList,
                                          selfPost,
                                          false);
          }
            catch (BatchDMLException ae)
            {
              // A batch exception from containees is tied to this row and its post handle.
              ae.setEntityRowHandle(getTransPostHandle());
              ae.setEntityRow(this);
              throw ae;
            }
          catch (JboException e)
          {
              // If this row finished its post, it is rolled back to its state before the post.
              if (postExc == null && !mEntityCache.isBatchable(opType))
              {
                handlePostChangesError();
              }
              throw e;
          }
        }
      }
      else
      {
        // A delete finishes after its statement; containees were posted earlier.
        if (postExc == null && !mEntityCache.isBatchable(opType))
        {
          afterPost(tev);
        }
      }
    }

    /**
       * Posts a primary key change of a cascade-updated entity by inserting
       * a new row, posting the containees, and deleting the old row.
     */
            
    protected void doDMLForCascadeUpdate(TransactionEvent tev, ArrayList postList,
                                         ArrayList segList, boolean selfPost)
    {
      // The new row is inserted with every column, so an unlocked row is locked first, which also
      // fetches its values.
      if (!isLocked())
      {
                Diagnostic.println("Locking to faultin this entity before cloning a new db row");
                lock();
            }                


      Diagnostic.println("*** doDMLForCasacdeUpdate()");
      // mark all populated attributes as changed for the insert
    int attrCount = getAttributeCount();
    // Every populated attribute is marked changed so the insert writes the whole row.
    for (int i = 0; i < attrCount; i++)
      {
        if (mData.isPopulated(i))
        {
          populateAttributeAsChanged(i, mData.get(i));
        }
      }
      // Prepares and runs the insert under the new key.
      if (!mEntityCache.mBatchMode)
      {
        prepareForDML(DML_INSERT, tev);
      }
      doDML(DML_INSERT, tev);
      // Containees post between the insert and the delete, so they can refer to the new row.
      getDBTransactionImpl().doPostTransactionListeners(tev, postList, null,
                                                        segList, selfPost,
                                                        false);
      if (!mEntityCache.mBatchMode)
      {
        prepareForDML(DML_DELETE, tev);
      }
      // Deletes the row under its old key last.
      doDML(DML_DELETE, tev);
    }
    
    /**
     * Fetches the row's values from the database without locking.
     */
    final void populate()
    {
      doSelect(false);
    }
    
    /**
     * Stores a value without marking it changed. Dynamic indexes go to dynamic storage; others
     * pass through the definition, which puts them into mData.
     */
    protected void populateAttribute(int idx, Object attrVal)
    {
      
      int attrCount = getEntityDef().getAttributeCount();
      // Indexes past the definition's attribute count are dynamic.
      if (idx >= attrCount)
      {
        setDynamicAttributeValue(idx - attrCount, attrVal);
      }
      else
      {
        AttributeDefImpl attrDef = getAttributeDefImpl(idx);
        attrDef.setValueInSparseArray(attrVal,
                                      mData,
                                      this,
                                      getDBTransaction());
      }
    }
    
    /**
     * Same as the five-argument form without saving the original value first.
     */
    protected void populateAttribute(int idx, Object attrVal,
                                     boolean permitError,
                                     boolean setAttributeChanged)
    {
        populateAttribute(idx, attrVal, permitError, setAttributeChanged, false);
    }


  /**
   * Stores a value, optionally saving the original, marking it changed and telling listeners; any
   * failure puts the previous value back.
   */
  protected void populateAttribute(int idx, Object attrVal,
                                   boolean permitError,
                                   boolean setAttributeChanged,
                                   boolean isFromLookupForDBRefresh)
  {
    // The value before this call, used both for the listener notification and for rollback.
    Object oldVal = mData.get(idx);
    try
    {
      // save the original value first if requested
      if (isFromLookupForDBRefresh && !mOrigData.isPopulated(idx))
      {
        if (mData.isPopulated(idx))
          mOrigData.set(idx, oldVal);
        else
          mOrigData.set(idx, getAttributeInternal(idx));
      }

      // With setAttributeChanged the value is marked changed, and transient attributes register
      // the row for posting.
      if (setAttributeChanged == true)
      {
        populateAttributeAsChanged(idx, attrVal);
      }
      else
      {
        populateAttribute(idx, attrVal);
      }

      // permitError lets listeners reject the value; without it no notification is sent.
      if (permitError)
      {
        notifyAttributesChanged(new int[] {idx}, new Object[] {oldVal});
      }
    }
    catch (RuntimeException e)
    {
      // Rollback stores the old value without touching change bits.
      populateAttribute(idx, oldVal);

      // A key left all null by the rollback takes the row off validation.
      if (getAttributeDefImpl(idx).isPrimaryKey() && (null == getPrimaryKey()))
      {
        removeFromValidationManager();
      }

      throw e;
    }
  }

    
    /**
     * Stores a value and sets its change bit; this is how attributes are written during create and
     * in cascade-update posts.
     */
    protected void populateAttributeAsChanged(int idx, Object attrVal)
  {
    populateAttribute(idx, attrVal);
        setAttributeChanged(idx, true);

    // transient attributes still need the entity to be posted
    if (!(((AttributeDefImpl)mEbi.mAttrAccessors.get(idx)).isPersistent()))
    {
            addToTransactionManager();
    }
  }

    /**
     * Null-aware equality: null matches only null, otherwise equals decides. compareAttrVals(null,
     * null) is true; compareAttrVals("a", null) is false.
     */
    static boolean compareAttrVals(Object left, Object right)
    {
        if (right == null)
        {
            return (left == null);
        }
        return (left != null && right.equals(left));
  }
    /**
     * Subclasses can override this consistency check; isDMLDelete is not used by the default,
     * which just calls compare.
     */
    protected boolean checkConsistency(SparseArray target, boolean isDMLDelete)
    {
        return compare(target);
    }
    /**
     * Checks whether values fetched into target match this row as it was read.
     */
    protected boolean compare(SparseArray target)
    {
        SparseArray mine = mData;
        // A change indicator column, if defined, is used first.
        AttributeDefImpl cidado = mEbi.getChangeIndicatorColumn();
        
        // With a change indicator, comparing it is enough.
        if (cidado != null)
        {
            // The row's original value is compared, falling back to the current value when the
            // attribute has not changed.
            int ind = cidado.getIndex();
            Object origVal = mOrigData.isPopulated(ind) ?
                mOrigData.get(ind) : mine.get(ind);
            Object newVal = target.get(ind);
            
            // If both indicator values are non-null, their equality alone decides the result; a
            // null on either side falls through to comparing every attribute.
            if (origVal != null && newVal != null)
            {
                return origVal.equals(newVal);
            }
        }
        ArrayList attrDefList = mEbi.mAttrAccessors;
        SQLBuilder sqlBldr = getSQLBuilder();
        
        // Each persistent attribute populated on both sides is compared by the SQL builder's
        // fetched-value comparison; the first mismatch returns false.
        for (int i = 0; i < attrDefList.size(); i++)
        {
            AttributeDefImpl attrDef = (AttributeDefImpl)attrDefList.get(i);
            // skip attributes not populated on both sides
            if ((!attrDef.isPersistent())
                ||!(mine.isPopulated(i))
                ||!(target.isPopulated(i))
                )
            {
                continue;
            }
            Object origVal = mOrigData.isPopulated(i) ?
                mOrigData.get(i) : mine.get(i);
            Object newVal = target.get(i);
            
            // Transient attributes and values missing on either side never cause a mismatch.
            if (!sqlBldr.compareFetchedValue(this, attrDef, origVal, newVal))
            {
                if (Diagnostic.isOn())
                {
                    Diagnostic.println("Entity compare failed for attribute " + attrDef.getName());
                    Diagnostic.println("Original value :" + origVal);
                    Diagnostic.println("Target value :" + newVal);
                }
                return false;
            }
        }
        return true;
    }
    /**
     * Merges values freshly read into another instance of the same row. If they do not match this
     * row's baseline, the row is simply re-fetched; otherwise unchanged attributes take the new
     * values and changed ones take them as originals.
     */
    void merge(EntityImpl newFirsty)
    {
        // A mismatch means the database row changed, so the row is re-selected.
        if (!compare(newFirsty.mData))
        {
          populate();
        	return;
        }
        // Changed indexes and their old values are gathered so listeners get one notification.
        int attrCount = getAttributeCount();
        int k = 0;
        int[] changedIndexes = new int[attrCount];
        Object[] changedValues = new Object[attrCount];
      
        for (int i = 0; i < attrCount; i++)
      {
        // Attributes the new instance lacks are left alone.
        if (!(newFirsty.isAttributePopulated(i)))
          {
            continue;
          }
          
        Object dirtyAttr = newFirsty.getAttributeInternal(i);                
        Object myVal = mData.get(i);
            
        // An unchanged attribute takes the fetched value; it is reported only if it was populated
        // and the value differs.
        if (!(isAttributeChanged(i)))
        {
          if (isAttributePopulated(i) && !compareAttrVals(myVal, dirtyAttr))
          {
            changedIndexes[k] = i;
            changedValues[k++] = myVal; // old value
          }
          // Also stores values that were unpopulated before, without reporting them.
          populateAttribute(i, dirtyAttr);
        }
        else
          {
            // locally changed: only the original value is updated
          mOrigData.set(i, dirtyAttr);
                }
            }
            // The arrays are trimmed to k entries unless every attribute changed; with 6
            // attributes and k = 2 the first two entries are copied.
            if (k > 0)
            {
              if (k == attrCount)
                notifyAttributesChanged(changedIndexes, changedValues);
              else
                {
                  int[] indexes = new int[k];
                  Object[] values = new Object[k];
                  System.arraycopy(changedIndexes, 0, indexes, 0, indexes.length);
                  System.arraycopy(changedValues, 0, values, 0, values.length);

                  notifyAttributesChanged(indexes, values);
                }
            }
    }
  
    /**
     * Notifies with change tracking on.
     */
    protected void notifyAttributesChanged(int[] colidx, Object[] colval)
    {
        notifyAttributesChanged(colidx, colval, true);
    }

  protected void notifyAttributesChanged(int[] colidx, Object[] oldColVal, boolean trackChange)
    {
      // Index and old-value arrays must be parallel; the diagnostic assertion checks their
      // lengths.
      Diagnostic.ASSERT(colidx.length == oldColVal.length);
      getEntityCache().notifyColumnChange(this,
                                            colidx,
        oldColVal,
                                            trackChange);
    }
    
    
  /**
   * Tells the cache a key is about to change, passing only the first cols entries of the arrays.
   */
  final void notifyBeforePKChange(int[] colidx, Object[] oldColVal, int cols, Key oldPK)
    {        

      // With cols zero nothing is sent.
      if (cols > 0)
      {
        // Arrays of exactly cols entries are passed on as is; longer ones are copied down to cols.
        if (cols == colidx.length && cols == oldColVal.length)
        {
          getEntityCache().notifyBeforePKChange(this, colidx, oldColVal, oldPK);
        }
        else
        {
          // trim the arrays to the given count
          int[] indexes = new int[cols];
          Object[] values = new Object[cols];
          System.arraycopy(colidx, 0, indexes, 0, indexes.length);
          System.arraycopy(oldColVal, 0, values, 0, values.length);

          getEntityCache().notifyBeforePKChange(this, indexes, values, oldPK);
        }
      }
    }
        
    ////////////////////////////////////////////////////////////////////////////
    public void afterCommit(TransactionEvent tev)
    {
        // Clears snapshots and original values, moves the effective state to clean or dead,
        // commits and releases each containee, then drops the container, change bits and lock.
        int count = getAttributeCount();
        mTransOrigData = null;
        mOrigData = new SparseArray(count);
        
        // afterPost turns NEW and MODIFIED rows clean and DELETED rows dead, so at commit those
        // states mean the row was not posted and are internal errors.
        switch (getPostState())
        {
            case STATUS_INITIALIZED:
                throw new JboException("Internal error:Entity.afterCommit.status_initialized");
            case STATUS_NEW:
                throw new JboException("Internal error:Entity.afterCommit.status_new");
            case STATUS_UNMODIFIED:
                mEffectiveState = STATUS_UNMODIFIED;
                 break;
            case STATUS_MODIFIED:
                throw new JboException("Internal error:Entity.afterCommit.status_modified");                 
            // A deleted row is made dead and falls through to set its effective state to DEAD.
            case STATUS_DELETED:
                setState(STATUS_DEAD);
            case STATUS_DEAD:
                mEffectiveState = STATUS_DEAD;
                break;
            default:
                 throw new JboException("Internal error:Entity.afterCommit.status_default");
         }
        // The count is taken first because each containee's removal shrinks the list, so index 0
        // always holds the next containee.
        if (mTransactionListeners != null)
        {
            EntityImpl tm;
            int size = mTransactionListeners.size();
            
            // each containee removes itself from this list
            for (int i = 0; i < size; i++)
            {
                  // Each containee leaves this row's lists, commits, clears its registration flags
                  // and drops its own containee list.
                  tm = (EntityImpl)mTransactionListeners.get(0);
                  tm.doRemoveFromTransactionManager();
                tm.afterCommit(tev);
                tm.afterRemove(tev);
                tm.mTransactionListeners = null;
          }
        }
        
        // The container is resolved again in the next transaction.
        mContainer = null;
        mChanged = new BitSet(count);
        mChangedCount = 0;
        // Commit releases database locks, so the flag is cleared.
        setLocked(false);
    }
    /**
     * Writes key values into the key attributes by position without marking them changed; does
     * nothing for a null key.
     */
    void resetKey(Key pk)
    {
        if (pk == null )
        { 
           return;
        }
        AttributeDefImpl[] pks = getEntityDef().getPrimaryKeys();
    Object[] pkVals = pk.getKeyValues();
        
        // The key's values must follow the definition's key order; value ix goes to key attribute
        // ix.
        for (int ix = 0; ix < pkVals.length; ix++)
        {
          int ai = pks[ix].getIndex();
            populateAttribute(ai, pkVals[ix]);
        }
    }
    ////////////////////////////////////////////////////////////////////////////
    public void afterRollback(TransactionEvent tev)
    {
        // Puts the row back to its state at transaction start, rolls back its containees, and
        // clears all per-transaction storage and registrations.
        int count = getAttributeCount();
        
        // A row created in this transaction does not exist after rollback.
        if (mEffectiveState == STATUS_NEW)
         {
             mEffectiveState = STATUS_DEAD;
         }
         else if (mEffectiveState == STATUS_MODIFIED ||
           mEffectiveState == STATUS_DELETED )
         {
           // A changed or deleted row drops all values and keeps only its original key, so the
           // next read fetches the database values.
           Key pk = getOrigPrimaryKey();
             cleanStorage();
             resetKey(pk);
             mEffectiveState = STATUS_UNMODIFIED;
         }
        else
         {
            // Any other row gets its saved original values written back.
            for (int i = 0; i < count; i++)
            {
              if (mOrigData.isPopulated(i))
                populateAttribute(i, mOrigData.get(i));
            }
         }
        // Containees roll back first and are taken off both managers.
        ArrayList arr = getTransactionListenersList();
        TransactionListener tm;
        for (int i = 0; i < arr.size(); i++)
         {
            
            tm = (TransactionListener)arr.get(i);
            tm.afterRollback(tev);
            
            // Non-entity listeners are told of the rollback but not unregistered.
            if (tm instanceof EntityImpl)
            {
                ((EntityImpl)tm).removeFromValidationManager();
                ((EntityImpl)tm).removeFromTransactionManager();
            }
         }
         // Clean and dead rows leave both managers; other rows stay registered.
         if (mEffectiveState == STATUS_UNMODIFIED ||
             mEffectiveState == STATUS_DEAD)
         {
            removeFromValidationManager();
            removeFromTransactionManager();
         }

        // The post state is set to match the effective state.
        setState(mEffectiveState);
        
        // Validation listeners, snapshots, change bits and container are cleared so the next
        // transaction starts clean.
        mValidationListeners = null;
        mTransOrigData = null;

        mOrigData = new SparseArray(count);
        mChanged = new BitSet(count);  
        mChangedCount = 0;
                
        mContainer = null;
        // Rollback releases locks.
        setLocked(false);
    }
    /**
     * Called once the row leaves a transaction; both listener-list flags are cleared so the row
     * can register again.
     */
    public void afterRemove(TransactionEvent tev)
    {
        mInListenerList = 0;
    }
    
    /**
     * Rows always report themselves as transient listeners, which makes post handles get assigned
     * when they register.
     */
    public boolean isTransientTransactionListener()
    {
        return true;
    }
    
    /**
     * Passes beforeCommit to each registered post listener in order.
     */
    public void beforeCommit(TransactionEvent tev)
    {
        if (mTransactionListeners != null)
        {
            for (int i = 0; i < mTransactionListeners.size(); i++)
            {
                ((TransactionListener)mTransactionListeners.get(i)).beforeCommit(tev);
            }
        }
    }
    
    /**
     * Set by the posting machinery; resurrect only acts on rows not yet posted.
     */
    public boolean isPostedToDB()
    {
        return mPostedToDB;
    }
    
    public void setPostedToDB(boolean postedToDB)
    {
        mPostedToDB = postedToDB;
    }
    
    /**
     * -1 until the transaction assigns a handle.
     */
    public int getTransPostHandle()
    {
        return mTransPostHdl;
    }
    
    public void setTransPostHandle(int postHandle)
    {
        mTransPostHdl = postHandle;
    }

    public boolean isTransientTransactionPostListener()
    {
        return true;
    }

    /**
     * Passes beforeRollback to the validation listeners and then the post listeners; the casts
     * assume both lists hold transaction listeners.
     */
    public void beforeRollback(TransactionEvent tev)
    {
         if (mValidationListeners != null)
         {
            for (int i = 0; i < mValidationListeners.size(); i++)
            {
                TransactionListener tl = ((TransactionListener) mValidationListeners.get(i));
                tl.beforeRollback(tev);
            }
        }

         if (mTransactionListeners != null)
         {
            for (int i = 0; i < mTransactionListeners.size(); i++)
            {
                TransactionListener tl = ((TransactionListener) mTransactionListeners.get(i));
                tl.beforeRollback(tev);
         }
            }
    }

    /**
     * Performs the SELECT that fetches this entity's data.
     * @param forUpdate lock the row
     */
    protected void doSelect(boolean forUpdate)
  {
    // Only existing live rows are selected; INITIALIZED rows have nothing in the database, and
    // dead rows only log a warning.
    switch (getPostState())
    {
        case STATUS_INITIALIZED:
            break;
        case STATUS_DEAD:
            if (Diagnostic.isOn())
                Diagnostic.println("Warning: Ignoring fault-in for STATUS_DEAD entity");
            break;
        default:
      {
        getSQLBuilder().doEntitySelect(this, forUpdate);
      }
    }
  }
    
    /**
       * Prepares for DML; updates the history columns on insert and update.
       */
    protected void prepareForDML(int opType, TransactionEvent tev)
  {
    // Inserts and updates stamp history columns before the statement is built; deletes need no
    // preparation.
    if ((opType == DML_INSERT) ||
            (opType == DML_UPDATE))
    {
      updateHistoryColumns();
    }
  }
    
    /**
       * Prepares for DML and adds this entity to the cache's batch list.
       *
       * Supported opTypes are: DML_INSERT, DML_UPDATE, DML_DELETE.
       */
    
    protected void prepareForBatchDML(int opType, TransactionEvent tev)
    {
        // Prepares the row for DML and queues it on the cache's batch list for its operation,
        // counting each kind of operation.
        EntityCache ec = mEntityCache;
        
        // An opType outside the three codes is ignored.
        switch (opType)
        {
            case DML_INSERT:
                prepareForDML(DML_INSERT, tev);
                ec.addToBatchList(DML_INSERT, this);
                ec.mInsertCount++;
                break;
            case DML_UPDATE:
                prepareForDML(DML_UPDATE, tev);
                ec.addToBatchList(DML_UPDATE, this);
                ec.mUpdateCount++;
                break;
            case DML_DELETE:
                prepareForDML(DML_DELETE, tev);
                ec.addToBatchList(DML_DELETE, this);
                ec.mDeleteCount++;
                break;
    }
    }
    
    /**
     * Entities without LOB attributes go straight to the SQL builder.
     */
    protected void doDML(int opType, TransactionEvent tev)
                        
  {
    // LOB attributes need their values prepared before and written after the statement.
    if (!(getEntityDef().hasLOBAttrs()))
    {
      getSQLBuilder().doEntityDML(this, opType, tev);
    }
    else
    {
      doDMLWithLOBs(opType, tev);
    }
  }


    /**
     * For inserts and updates: prepares changed LOB values, runs the statement, clears their
     * change bits, re-selects to get the LOB locators, and writes each LOB's content.
     */
    protected void doDMLWithLOBs(int opType, TransactionEvent tev)
    {
        // Deletes need no LOB handling.
        if ((opType == DML_INSERT) || (opType == DML_UPDATE))
        {
          int siz = 0;
            
          // The arrays are parallel to the entity's list of LOB attributes.
          ArrayList lobAttrList = getEntityDef().getLOBAttrs();
          siz = lobAttrList.size();
          int[] lobAttrIndices = new int[siz];
          AttributeDefImpl[] lobAttrDefs = 
            (AttributeDefImpl[]) lobAttrList.toArray(
                                   new AttributeDefImpl[siz]);
          Object[] domainValues = new Object[siz];
          
          // The JDBC connection of the transaction is handed to each LOB value so it can prepare
          // itself.
          Connection jdbcConnection = ((DBTransactionImpl)mDBTransaction).getJdbcConnection(); 

          for (int i = 0; i < siz; i++)
          {
            int idx = lobAttrDefs[i].getIndex();
            lobAttrIndices[i] = idx;
            domainValues[i] = mData.get(idx);

            // Only changed, non-null LOB values are prepared and written; others get index -1 and
            // are skipped in both loops below.
            if (mChanged.get(idx) && domainValues[i] != null)
            {
              ((BlobDomainInterface)domainValues[i]).prepareForDML(jdbcConnection);
            }
            else
            {
              // Keep track of attributes that are not changed.
              lobAttrIndices[i] = -1;
            }
          }
      
          // The statement runs with the prepared LOB values.
          getSQLBuilder().doEntityDML(this, opType, tev);
          
          // Reset the changed flags of the written LOB attributes
          for (int i = 0; i < siz; i++)
          {
            // Only LOB attributes handled in this operation are cleared.
            int idx = lobAttrIndices[i];
            if (idx > -1)
            {
              setAttributeChanged(idx, false);
            }
          }
          
          // Fetch the LOB locators while keeping the original data aside.
          SparseArray correctOriginalValues  = mOrigData;
          // The original values are set aside and restored after the writes.
          mOrigData = mData;
          try
          {
            // Re-selecting fills mData with the database's LOB locators; an inconsistency found by
            // that select is ignored.
            doSelect(false);
          }
          catch (RowInconsistentException exc) {}
          // Write Domain objects to the database.
          boolean needToRefreshAgain = false;

          // The locator read for each LOB is given to its saved value, which writes its content to
          // the database.
          for (int i = 0; i < siz; i++)
          {
            int idx = lobAttrIndices[i];
            if (idx > -1)
            {
              Object tempValue = mData.get(idx);

              try
              {
                ((BlobDomainInterface)domainValues[i]).saveToDatabase(getDBTransaction(), tempValue);
                
                // Once a STRUCT-typed LOB is written, the flag stays set for the rest of the loop.
                if (lobAttrDefs[i].getSQLType() == java.sql.Types.STRUCT)
                {
                  needToRefreshAgain = true;
                }
                
                // Until then the saved value replaces the fetched locator; afterwards values stay
                // as fetched.
                if (!needToRefreshAgain)
                {
                  populateAttribute(idx, domainValues[i]);
                }
              }
              catch (Exception exc)
              {
                if (Diagnostic.isOn())
                {
                  Diagnostic.println("EntityImpl.doDMLWithBlob failed...");
                  Diagnostic.printStackTrace(exc);
                }
                // A write failure becomes a DMLException for this row, with its post handle and
                // the original cause.
                throw new DMLException(opType, this, getTransPostHandle(), exc.getMessage(),exc);
              }
            }
            // Once the flag is set, each later pass re-selects the row so mData reflects what the
            // database now holds.
            if(needToRefreshAgain)
            {
             doSelect(false);   
            }
          }
          // The original values set aside before the re-select are put back.
          mOrigData = correctOriginalValues;
        }
        else // Delete
        {
          // Deletes go straight to the SQL builder.
          getSQLBuilder().doEntityDML(this, opType, tev);
        }
  }
    
    /**
     * Before this row is removed, checks or removes its containees through one association. It
     * throws RemoveWithDetailsException when containees exist and cannot be removed.
     */
    protected void vetoRemoveWithDetails(AttributeDef ad)
    {
        AssociationDefImpl assocDef = (AssociationDefImpl) ad;

        AssociationEnd myEnd = assocDef.getAssociationEnd();
                        
        // Evaluates the association accessor, which yields a row iterator or a single row.
        Object assn = assocDef.get(this); 
                         
        if (assn != null)
        {
            // A cascade-delete end turns on cascade delete for the whole definition, which affects
            // every row of this entity from then on.
            if (!mEbi.mCascadeDelete && myEnd.isCascadeDelete())
            {
                mEbi.mCascadeDelete = true;
            }
                            
            // Without cascade delete or containee deletion, the row cannot be removed if the other
            // end's cardinality is anything but -1 or the accessor has rows.
            if (!mEbi.mCascadeDelete && !myEnd.isDeleteContainee())
            {
                int toCard = assocDef.getOtherAssociationEnd().getCardinality();

                if (toCard != -1
                    || ((RowIterator)assn).getRowCount() != 0
                    || (toCard == 1 && assn != null))
                {
                    throw new RemoveWithDetailsException();
                }
            }
            else if (assn instanceof RowIterator)
            {
                RowIterator  iter = (RowIterator)assn;
                // If rows were already fetched, or the end deletes containees, every containee is
                // removed through the iterator.
                if ((iter.getFetchedRowCount() > 0) || myEnd.isDeleteContainee())
                {
                    while (iter.hasNext())
                    {
                        iter.next().remove();
                    }
                    return;
                }
                // With nothing fetched but an estimated count above zero, the first containee not
                // yet deleted is removed.
                if (iter instanceof RowSet && ((RowSet)iter).getEstimatedRowCount() > 0)
                {
                    EntityImpl firstelem = null;
                    // reset moves the iterator back so the walk starts from the first containee.
                    iter.reset();

                    // remove the first detail that is not yet deleted
                    while (iter.hasNext())
                    {
                      firstelem = (EntityImpl)iter.next();
                      if (firstelem.getPostState() < STATUS_DELETED)
                      {
                        firstelem.remove();
                        break;
                      }
                    }
                         
                    // The row class of the first containee is checked for its own remove(); with
                    // glue code its superclass is checked instead.
                    if (firstelem != null)
                    {
                      EntityDefImpl firstElemDef = firstelem.getEntityDef();
                      Class firstIntf = firstElemDef.getRowClass();

                      // With glue code the user-written row class is the superclass of the
                      // generated one.
                      if (firstElemDef.isUseGlueCode())
                      {
                        firstIntf = firstIntf.getSuperclass();
                      }

                      // with a custom remove() method, remove the remaining details as well
                      if (JboNameUtil.findMethod(firstIntf, "remove", new Class[0],
                                                 firstIntf.getSuperclass()) != null)
                      {
                        while (iter.hasNext())
                        {
                          iter.next().remove();
                        }
                        if (iter.getRowCount() > 0)
                        {
                          throw new RemoveWithDetailsException();
                        }
                      }
                      // A first containee that still is not deleted, for example because its
                      // remove() vetoed, blocks removal of this row.
                      if (firstelem.getPostState() < STATUS_DELETED)
                      {
                        throw new RemoveWithDetailsException();
                      }
                    }
                    return;
                }
            }
            else if (assn instanceof Row)
            {
                ((Row)assn).remove();
            }
        }
    }

  /**
   * A row deleted by another transaction is taken off every manager and made dead, for both post
   * and effective state.
   */
  void removedByAnotherTrans()
  {
    setValidated(true);

    removeFromValidationManager();
    removeFromTransactionManager();
    setState(STATUS_DEAD);
    mEffectiveState = STATUS_DEAD;
  }
    /**
         * Removes the object out of the database. As a result of this, this object
         * will be removed from the set which contained it.
         * @exception oracle.jbo.RemoveWithDetailsException if this object contains (refers to) other objects
         */
       public void remove()
    {
      // Removes the row. It checks or removes containees first, then a new row becomes dead and an
      // existing row is marked deleted and registered for posting.
      AssociationDefImpl[] associationDefImpls =
        getEntityDef().getAssociationDefImpls();
    AssociationEnd ae;

      // Each association where this row owns the other end is checked before anything changes.
      if (associationDefImpls != null)
      {
        for (int i = 0; i < associationDefImpls.length; i++)
    {
        ae = associationDefImpls[i].getOtherAssociationEnd();
        if (ae != null && ae.hasContainer())
            {

                vetoRemoveWithDetails(associationDefImpls[i]);
            }
       }
        // With cascade delete on, every containee not already deleted or dead is removed too.
        if (mEbi.mCascadeDelete)
            {
            ArrayList lst = getTransactionListenersList();
            if (lst.size() > 0)
                {
                EntityImpl tree;
                for (int k = 0; k < lst.size(); k++)
                {
                    tree = (EntityImpl)lst.get(k);

            if (tree.getPostState() < STATUS_DELETED)
            {
                tree.remove();   
            }
                 }         
          }
      }
          }
      // The cache is told before the state changes, except for rows already deleted or dead.
      byte currState = getPostState();
          switch (currState)
          {
            case STATUS_INITIALIZED:
            case STATUS_NEW:
            case STATUS_UNMODIFIED:
            case STATUS_MODIFIED:
              getEntityCache().notifyBeforeRemove(this, mState);
              break;
          }

        switch (currState)
            {
                // New and initialized rows never reached the database, so they become dead at
                // once.
                case STATUS_INITIALIZED:
                case STATUS_NEW:
                    // Marked valid first so the validation manager accepts the removal.
                    setValidated(true);
                    removeFromValidationManager();
                    removeFromTransactionManager();
                    setState(STATUS_DEAD);
                    break;
                case STATUS_UNMODIFIED:
                case STATUS_MODIFIED:
                    // Existing rows are marked deleted and put on the post lists so postChanges
                    // issues the delete.
                    setState(STATUS_DELETED);
                    addToTransactionManager();
                    
                    // A deleted row needs no validation, so it leaves validation and its
                    // validation listeners are dropped.
                    removeFromValidationManager();
                    mValidationListeners = null;

                    // An owning entity is made invalid so it revalidates without this row.
                    Object cont = getContainer();
                
                      if (cont instanceof EntityImpl)
                    {
                      ((EntityImpl)cont).setInvalid();
                    }
                    break;
                // Removing a deleted row again does nothing; removing a dead row throws.
                case STATUS_DELETED:
                    break;
                case STATUS_DEAD:
                    throw new DeadEntityAccessException(getEntityDef().getName(), getPrimaryKey());
                default:
                    throw new JboException("Internal error:Entity.remove.default");
            }
        }
    
  /**
   * Entity rows do not support removing from a collection alone; both variants always throw.
   */
  public void removeFromCollection()
  {
        throw new InvalidOperException(CSMessageBundle.class, "25056", 
                                   new Object[] {getEntityDef().getName()});
  }
  
    public void removeAndRetain()
    {
        throw new InvalidOperException(CSMessageBundle.class, "25056", 
                                   new Object[] {getEntityDef().getName()});
    }

    /**
     * Evaluates the association accessor at the given association index for this row.
     */
    Object findAssociatedObjects(int assocDefIdx)
    {
        return getEntityDef().getAssociationDefImpl(assocDefIdx).get(this);
    }
    
    // This is the same as getPrimaryKey()
    public Key getKey()
    {
        // Same as getPrimaryKey, so it is null while every key attribute is null.
        return getPrimaryKey();
    }
    
    /**
     * Determines the mutability of an attribute.
     */       
    public boolean isAttributeUpdateable(int index)
    {
      // An attribute without update privilege is never updateable.
      if (!hasUpdatePrivilege(index))
              {
        return false;
           }

    // Flag 0 is read-only, 1 is updateable only while the effective state is NEW, and any other
    // value is always updateable.
    switch (((AttributeDefImpl)mEbi.mAttrAccessors.get(index)).mUpdateable)
              {
        case 0:
                return false;
        case 1: // updateable while new
                return (mEffectiveState == STATUS_NEW); 
        default:
                return true;
              }
          }
    
  /**
   * True when the database supplies the key on insert: a row-id key, or any key attribute read
   * back on insert.
   */
  final boolean isPrimaryKeyRetrievedOnInsert()
  {
    EntityDefImpl ed = mEbi;
    if (ed.isRowIDPrimaryKey())
    {
      return true;
    }
    AttributeDefImpl[] pks = ed.mPrimaryKeys;
    for (int i = 0; i < pks.length; i++)
    {
      if (pks[i].mRetrievedOnInsert)
      {
        return true;
      }
    }
      return false;
  }
  /**
   * True when any key attribute is read back after an update.
   */
  boolean isPrimaryKeyRetrievedOnUpdate()
  {
    AttributeDefImpl[] pks = mEbi.mPrimaryKeys;
    for (int i = 0; i < pks.length; i++)
    {
      if (pks[i].mRetrievedOnUpdate)
      {
        return true;
      }
    }
    return false;
  }
    /**
     * Generates a row id for the first key attribute, trying candidates until one is not already
     * in the cache.
     */
    private final void initialRowID()
    {
    AttributeDefImpl pk = (getEntityDef()
                                                       .getPrimaryKeys())[0];
        
        Object missid = null;
        Key k = null;

        for (int i = 0; i < MAX_ROWID_GEN_TRIES; i++)
          {
      // Each candidate is converted to the key attribute's Java type before the cache lookup.
      missid = pk.convertToJava(getSQLBuilder().generateRowID(this));
            k = new Key(new Object[] { missid });

        // The first candidate not already in the cache is stored without marking it changed.
        if (null == getEntityCache().get(k))
            {
          populateAttribute(pk.getIndex(), missid);
                return;
            }
        }
        // After MAX_ROWID_GEN_TRIES collisions, the last candidate key is reported.
        throw new TooManyObjectsException(getEntityDef().getFullName(), k );
    }

    private final void initialRefAndOID()
  {
    AttributeDefImpl pk = getEntityDef().getPrimaryKeys()[0];
    AttributeDefImpl oid = getEntityDef().getOIDAttribute();

    // The SQL builder returns the reference at index 0 and the OID at index 1.
    Object[] refAndOID = getSQLBuilder().generateRefAndOID(this);

    populateAttribute(pk.getIndex(), refAndOID[0]);
    populateAttribute(oid.getIndex(), refAndOID[1]);

    // Only the OID is marked changed, so the insert writes it.
    setAttributeChanged(oid.getIndex(), true);
  }
    /**
     * Drops all values, originals, snapshot and change bits and sets both states to clean; the
     * caller must put the key back if it is still needed.
     */
    void cleanStorage()
    {
      int attrCount = getAttributeCount();

      mData = new SparseArray(attrCount);
      mTransOrigData = null;
      mOrigData = new SparseArray(attrCount);          
      mChanged = new BitSet(attrCount);  
      mChangedCount = 0;
      mState = STATUS_UNMODIFIED;
      mEffectiveState = STATUS_UNMODIFIED;
    }
  /**
   * True before creation and after a failed change resets the creation marker.
   */
  boolean isNotCreated()
  {
    return (mInitState == 0);
  }
    /**
     * Writes the post state and the current and original values, for diagnostics.
     */
    void dump(Writer fw, int indent)
    {
        PrintWriter pw = new PrintWriter(fw,true);
        pw.println(" State: " + getStateAsString(getPostState()));
        pw.println("   Current Data: " + mData.toString(indent));
        pw.println("  Original Data: " + mOrigData.toString(indent));
    }
    void dump(Writer fw)
    {
        dump(fw, 0);
    }
    
    /**
     * Shows the current key, or null while the key is all null.
     */
    public String toString()
    {
        Key k = getPrimaryKey();
        return ("Entity [" + ( (k == null) ? "null" : k.toString()) + "]");
    }
    
    // Called by domain when domain is to be modified
    public void domainToBeModified(DomainInterface domvalue)
    {
        // Locks the row before a domain value it owns is changed in place.
        lock();
    }

  AttributeDefImpl[] getAttributeDefImpls()
  {
    return mEbi.getAttributeDefImpls();
  }
  /**
   * Uses the definition's XML_ROW_ELEMENT property, or the entity name followed by "Row": an
   * entity named X gives "XRow".
   */
  String getXMLElementTag()
  {
    String s = (String)mEbi.getProperty("XML_ROW_ELEMENT");
    return (s != null ? s : mEbi.getName() + "Row");
  }
    /**
     * XML attribute names marking a row whose change indicator or key changed; both use the value
     * "Y".
     */
    public static String XML_CI_CHANGED = "CI";
    public static String XML_PK_CHANGED = "PK";
    public static String XML_PK_CHANGED_YES = "Y";
    /**
     * Writes this row into an XML element: its effective state, the attributes chosen by flags,
     * and its containees under a CEO child element.
     */
    protected void appendXMLElementNodes(Document doc, Node elem, int pass,
                                         long flags, AttributeDefImpl[] attrs)
  {
    Node node = null;
    ((XMLElement)elem).setAttribute(XML_POSTSTATE_TAG, new Byte(mEffectiveState).toString());

    // A deleted row writes only its state and containees.
    if (mEffectiveState != STATUS_DELETED)
    {
    // For a new row-id-keyed row, the row id is written even when unchanged.
    boolean isRowIDPK = (mEffectiveState == STATUS_NEW) ? mEbi.isRowIDPrimaryKey() : false;
      boolean isPKChanged = false;
      boolean isChangeIndicatorChanged = false;

      AttributeDefImpl ci = mEbi.getChangeIndicatorColumn();
      for (int k = 0; k < attrs.length; k++)
      {
        node = null;
        AttributeDefImpl aai = attrs[k];

        // Association accessor kinds are never written.
        switch (aai.mKind)
        {
          case 2:
          case 6:
            // association accessors are not written
            break;
          default:
            {
              Object value = null;
              // With flags zero every attribute is written; with the changes-only bit, only the
              // cases below are; other flag values without that bit write no attributes.
              boolean appendNode = (flags == 0);
              boolean hasExceptionOnAttr = false;

              // only the changes are written
              if ((flags & 0x10000000L) != 0)
              {
                // Attributes changed in this transaction are written, and the key and change
                // indicator are tracked so the element can be marked.
                if (isAttributeChangedInTransaction(k))
                {
                  if (aai.mPrimaryKey)
                  {
                    isPKChanged = true;
                  }
                  appendNode = true;
                  if (aai == ci)
                  {
                    isChangeIndicatorChanged = true;
                  }
                }
                else if (hasAttributeException(aai.mName))
                {
                  // The value to write is the one held by the exception
                  hasExceptionOnAttr = true;
                  // An attribute with a deferred exception is written with the rejected value so
                  // activation can set it again.
                  appendNode = true;
                }
                else if (aai == ci || (isRowIDPK && aai.mColumnName == ORACLE_ROWID_COLUMN))
                {
                  // The change indicator and the row id of a new row are always written in
                  // changes-only mode.
                  appendNode = true;
                }
              }

              if (appendNode)
              {
                // The written value is the current value, or the value held by the deferred
                // exception.
                if (hasExceptionOnAttr == false)
                {
                  value = mData.get(k);
                }
                else
                {
                  value =
                    ((AttrValException)mDeferredExceptions.get(attrs[k].mName)).getAttrValue();
                }
                // A non-null value becomes a content node wrapped in an element named after the
                // attribute; if no content node is produced, nothing is written.
                if (value != null)
                {
                    node =
                      DomainAttributeDef.getXMLContentNode(doc, value,
                                                           attrs[k].getProperty("XML_CDATA") != null, true);
                    if (node != null)
                    {
                      Node tmpNode = node;

                      node = doc.createElement(attrs[k].getName());
                      node.appendChild(tmpNode);
                    }
                }
                else
                {
                  // Null is written as an empty element with the null marker attribute.
                  node = doc.createElement(attrs[k].getName());
                  ((XMLElement)node).setAttribute(AttributeDefImpl.XML_NULL_ATTR_TAG, "true");
                }
                // The exception marker tells readAttrsFromXML to set the value through
                // setAttribute again.
                if (hasExceptionOnAttr && node != null)
                {
                  ((XMLElement)node).setAttribute(XML_EXCEPTION_TAG, "1");
                }
              }
              break;
            }
        }
        // The key and change indicator markers are set once any attribute node has been written
        // after the flag became true.
        if (node != null)
        {
          elem.appendChild(node);
          if (isPKChanged)
          {
            ((XMLElement)elem).setAttribute(XML_PK_CHANGED, XML_PK_CHANGED_YES);
          }
          if (isChangeIndicatorChanged)
          {
            ((XMLElement)elem).setAttribute(XML_CI_CHANGED, XML_PK_CHANGED_YES);
          }
        }
      }
    }
    ArrayList arr = getTransactionListenersList();
    Node ceos = null;

    // Now, traverse all the containees
    if (arr.size() > 0)
    {
      // The CEO element is created only when there are containees.
      ceos = doc.createElement("CEO");
      elem.appendChild(ceos);
    }

    Object tm;
    // Each entity containee is passivated under CEO with the same flags; serializer failures are
    // wrapped in JboException.
    for (int i = 0; i < arr.size(); i++)
    {
      tm = arr.get(i);
      if (tm instanceof EntityImpl)
      {
        try
        {
          Serializer.passivateEntity((XMLDocument)doc,
                                     (XMLElement)ceos,
                                     ((EntityImpl)tm),
                                     flags);
        }
        catch (Exception e)
        {
          throw new JboException(e);
        }
      }
    }
  }
  /**
   * Activates each child node as a containee of this row; complete is passed on to each
   * activation.
   */
  void activateChildEOs(NodeList eles, boolean complete)
  {
    for (int i = 0; i < eles.getLength(); i++)
    {
      try
      {
        XMLElement el = ( (XMLElement)eles.item(i));
        // The cast assumes every child node is an element.
        Serializer.activateEntity(el, getDBTransactionImpl(), this, complete);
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
  }
  /**
   * A fully activated row is posted right away, together with its containees.
   */
  protected void notifyEntityActivated(boolean complete)
  {
    if (complete)
    {
      postChanges(null);
    }
  }
  /**
   * Subclasses decide whether a row missing in the database is still cached; the default is yes.
   */
  protected boolean handleActivatedRowNotFound()
  {
    // return true to have this EO added to the EntityCache
    return true;
  }
  /**
   * Rebuilds a row whose database row was not found: sets the key, marks it clean, and caches it
   * unless the subclass says not to.
   */
  EntityImpl activateMissingEntity(Key givenKey)
  {
    // The key values are written without marking changes.
    resetKey(givenKey);
    setState(STATUS_UNMODIFIED);

    // The cache's add result is returned, which may be a different instance from this one.
    if (handleActivatedRowNotFound())
    {
      return getEntityCache().add(this);
    } else {
      return this;
    }
  }
  /**
   * Restores this row from a passivated element. A deleted row activates its containees and
   * removes itself, returning false; otherwise attribute values are applied and containees
   * activated, returning true.
   */
  protected boolean readAttrsFromXML(Element element, AttributeDefImpl[] attrs, int flags)
  {
    // An absent or empty CI attribute means the change indicator did not change.
    String isChanged = ((XMLElement)element).getAttribute(XML_CI_CHANGED);
    boolean nochange_indicator =
      (isChanged == null || isChanged.length() == 0);
    // The passivated effective state decides the path.
    byte readState = Byte.valueOf(element.getAttribute(XML_POSTSTATE_TAG)).byteValue();

    // Containees are activated before removal so remove() can deal with them.
    if (readState == STATUS_DELETED)
    {
      // Activate the containees, then remove this entity.
      NodeList ceo = ( (XMLElement)element).getChildrenByTagName("CEO");

      // At most one CEO child is expected; any other count activates no containees.
      if (ceo.getLength() == 1)
      {
        NodeList entityNodes = ceo.item(0).getChildNodes();
        activateChildEOs(entityNodes, flags > 0);
      }
      // Removal marks the row deleted for the next post.
      remove();
      return false;
    }
    else
    {
      NodeList vec;
      int traversalNodes = 0;

      // true when NOT in bundled exception mode
      boolean bundledExcMode = !mDBTransaction.isBundledExceptionMode();
      // Used below to store the change indicator directly when it did not change.
      AttributeDefImpl changeindicatoratr = mEbi.getChangeIndicatorColumn();
      // Only a new row-id-keyed row treats its row id specially.
      boolean newrowrowid =
        (readState == STATUS_NEW)
        ? mEbi.isRowIDPrimaryKey()
        : false;

      Object attrvalue = null;
      for (int a = 0; a < attrs.length; a++)
      {
        AttributeDefImpl children = attrs[a];
        switch (children.mKind)
        {
          case 2:
          case 6:
            break;

          default:
            {
              // Only the first element with the attribute's name is read; attributes with no
              // element keep their current value.
              vec = ( (XMLElement)element).getChildrenByTagName(children.getName());
              traversalNodes = vec.getLength();

              // Attributes missing from the element are left as they are.
              if (traversalNodes > 0)
              {
                // only update in merges
                if (flags > 0)
                {
                  // When merging, only updateable attributes and a new row's row id are applied.
                  boolean isRowIdAttr =
                    newrowrowid && children.mColumnName == ORACLE_ROWID_COLUMN;
                  // isAttributeUpdateable uses the effective state, so the row's state decides
                  // which attributes are applied.
                  boolean updateAttr =
                    (isAttributeUpdateable(a) || isRowIdAttr);
                  if (updateAttr)
                  {
                    XMLElement attrEl = (XMLElement)vec.item(0);
                    // The element's content is converted to the attribute's Java type.
                    attrvalue = children.getXMLContentValue(attrEl, true);
                    // In bundled mode, an attribute written with the exception marker goes through
                    // setAttribute, so its validation failure is stored again.
                    if (bundledExcMode == false &&
                        attrEl.getAttributeNode(XML_EXCEPTION_TAG) != null)
                    {
                      // An unchanged change indicator and a new row's row id are stored without
                      // marking them changed.
                      if ((children == changeindicatoratr && nochange_indicator) ||
                          isRowIdAttr)
                      {
                        populateAttribute(a, attrvalue);
                      }
                      else
                      {
                        try
                        {
                          // setAttribute runs the privilege, type and validator checks.
                          setAttribute(a, attrvalue);
                        }
                        catch (DataCreationException dce)
                        {
                          // A conversion failure gets the attribute details and is stored as a
                          // deferred exception.
                          dce.setAttrInfo(121, getEntityDef().getFullName(), children.getName(), attrvalue);
                          processAttributeException(children, attrvalue, dce);
                        }
                      }
                    }
                    else
                    {
                      // The same direct-store rule applies outside the exception case.
                      if ((children == changeindicatoratr && nochange_indicator) ||
                          isRowIdAttr)
                      {
                        populateAttribute(a, attrvalue);
                      }
                      else
                      {
                        // Other values are set internally, with state tracking but without
                        // validators or privilege checks.
                        setAttributeValueInternal(a, attrvalue);
                      }
                    }
                  }
                }
                else
                {
                  // Without merge flags every value is stored directly, without state tracking or
                  // change marking.
                  populateAttribute
                    (a, children.getXMLContentValue((Element)vec.item(0), true));
                }
              }
              break;
            }
        }
      }
      // A new row-id-keyed row is cached only after its row id has been read.
      if (newrowrowid)
      {
        getEntityCache().add(this);
      }

      // Containees are activated after this row's attributes, so they can find their owner by key.
      NodeList tx = ((XMLElement)element).getChildrenByTagName("CEO");
      if (tx.getLength() == 1)
      {
        NodeList entityNodes = tx.item(0).getChildNodes();
        activateChildEOs(entityNodes, flags > 0);
      }
      return true;
    }
  }
  /**
   * Reads all of the definition's attributes from the element.
   */
  public final void readXML(Element element, int flags)
  {
    readAttrsFromXML(element, mEbi.getAttributeDefImpls(), flags);
  }
  
  /**
   * After a batch post, reads back database-supplied columns for this row, refreshes containees
   * whose caches are not batched, and finishes the post for batchable operations.
   */
  void doRefreshAfterBatch(TransactionEvent tev)
  {
    int insertOrUpdateOp = 0;
    
    // Only rows of a batched cache need the read-back.
    if (mEntityCache.mBatchMode)
    {
      AttributeDefImpl[] refreshattrs = null;
      AttributeDefImpl[] refreshkeys = null;
      boolean refreshOnInsert = false;
      
      // In batch mode the refresh after the batch reads back the retrieved columns. A NEW row
      // fetches the on-insert sets and a MODIFIED row fetches the on-update sets.
      switch (mState)
      {
        case STATUS_NEW:
          // A new row needs the read-back only if some attributes are read back on insert.
          refreshOnInsert = mEbi.getRetrievedOnInsertAttributes().length > 0;
          insertOrUpdateOp = DML_INSERT;
          refreshattrs = mEbi.getRetrievedOnInsertAttributes();
          refreshkeys = mEbi.getRetrievedOnInsertPrimaryKeys();
          break;
          
        case STATUS_MODIFIED:
          // A modified row needs it if any attributes or key attributes are read back on update.
          refreshOnInsert = (mEbi.getRetrievedOnUpdatePrimaryKeys().length > 0 ||
            mEbi.getRetrievedOnUpdateAttributes().length > 0);
          insertOrUpdateOp = DML_UPDATE;
          refreshattrs = mEbi.getRetrievedOnUpdateAttributes();
          refreshkeys = mEbi.getRetrievedOnUpdatePrimaryKeys();
          break;
      }
      // The current key is passed as the key to compare, so internalRefreshSQL re-keys the cache
      // only if the key changes during the read-back.
      if (refreshOnInsert)
      {
        internalRefreshSQL(insertOrUpdateOp,
                           getPrimaryKey(), refreshkeys, refreshattrs);
      }      
    }
    
    // Containees are refreshed only when the first containee's cache is not batched; that cache
    // decides for all of them.
    ArrayList cl = getTransactionListenersList();
    
    if (cl.size() > 0)
    {
      if (!((EntityImpl)cl.get(0)).getEntityCache().mBatchMode)
      {
        for (int i = 0; i < cl.size(); i++)
        {
          ((EntityImpl)cl.get(i)).doRefreshAfterBatch(tev);
        }        
      }        
    }
    // The post is finished here only for operations the cache batches; postChanges finished the
    // others already.
    if (insertOrUpdateOp != 0 && mEntityCache.isBatchable(insertOrUpdateOp))
    {
      afterPost(tev);
    }
    
  }

    /**
     * Queues this row's DML on its batch list, collects its changed attributes into the cache's
     * batch bit sets, and does the same for its containees. Returns the caches used, or null when
     * no map was given.
     */
    ArrayList prepareForBatch(HashMap usedCaches,
                              ArrayList transListenerList,
                              TransactionEvent tev)
  {        
    // A null map means the caller does not want the list of caches.
    boolean subset = (usedCaches != null);
    ArrayList  segList = new ArrayList(5);
    EntityCache ec = mEntityCache;

    // Rows of caches that do not batch are skipped, but their containees are still visited.
    if (ec.mBatchMode)
    {
        String key = mEbi.getName();
        
        if (subset)
        {
            // remember each entity cache used in this post only once
            if (usedCaches.get(key) == null)
            {
                usedCaches.put(key, key);  
                segList.add(ec);
            }
        }     
        
        {
            // The batch bit sets are created on first use, sized to the definition's attributes.
            int attrCount = mEbi.mAttrAccessors.size();
            
            if (ec.mBatchUpdateBits == null)
            {
                ec.mBatchUpdateBits = new BitSet(attrCount);
                ec.mBatchInsertBits = new BitSet(attrCount);
            }

            // Starts as delete and is changed only for modified and new rows; other states are not
            // queued.
            int dmlType = DML_DELETE;
            BitSet attrBits = null;
            boolean onBatch = false;
            
            // Deleted rows are queued without collecting attribute bits.
            switch (mState)
            {
                case STATUS_MODIFIED:
                    dmlType = DML_UPDATE;
                    attrBits = ec.mBatchUpdateBits;
                    onBatch = true;
                    break;
                case STATUS_NEW:
                    dmlType = DML_INSERT;
                    attrBits = ec.mBatchInsertBits;
                    onBatch = true;
                    break;
                case STATUS_DELETED:
                    onBatch = true;
                    break;   
            }
            if (onBatch)
            {
                prepareForBatchDML(dmlType, tev);
            }
            // collect the changed attributes of the batch
            if (attrBits != null)
            {
                // Each changed attribute bit is OR-ed into the cache's set, so one batched
                // statement covers every attribute any row in the batch changed.
                for (int i = 0; i < attrCount; i++)
                {
                    if (isAttributeChanged(i))
                    {
                        attrBits.set(i);
                    }
                }
            }
        }
    }
    
    // Containees are prepared with their own containee lists, depth first.
    for (int i = 0; i < transListenerList.size(); i++)
    {
        EntityImpl el = (EntityImpl)transListenerList.get(i);
        // Containee caches are added to this call's list only when a map was given.
        ArrayList opList = el.prepareForBatch(usedCaches,
                                              el.getTransactionListenersList(),
                                              tev);
        if (subset && opList.size() > 0)
        {
            segList.addAll(opList);
        }
    }
    return (subset ? segList : null);
    }

    /**
     * Stamps history columns before an insert or update, marks them changed, saves their originals
     * and tells listeners.
     */
    void updateHistoryColumns()
    {
      AttributeDefImpl[] hados = mEbi.getHistoryAttributeDefImpls();

      for (int i = 0; i < hados.length; i++)
      {
        AttributeDefImpl hado = hados[i];
        // Only history attributes with updateable flag 2 that are not read back on update are
        // stamped here.
        if (hado.getUpdateableFlag() == 2
          && !hado.isRetrievedOnUpdate())
        {
          int histKind = hado.getHistoryKind();
          // Kinds 4 and 2 are always stamped; kind 5 only when the attribute was not changed, so a
          // kind-5 value the caller set is kept.
          if ((histKind == 4
            || histKind == 2
            || histKind == 5)
            && (histKind != 5 || !isAttributeChanged(hado.getIndex())))
          {
            Object newVal = getHistoryContextForAttribute(hado);
              // The old value is saved as original first, listeners are notified, and the new
              // value is marked changed.
              populateAttribute(hado.getIndex(), newVal,
                true, true,
                true
                );
          }
        }
      }
    }
    /**
     * Brings a removed row back if it has not been posted: dead becomes NEW, deleted becomes
     * MODIFIED or UNMODIFIED, and the row goes back into the cache.
     */
    void resurrect()
    {
      if (!(isPostedToDB()))
      {
        byte newState;
         int oldState = getPostState();
        // Other states are already live, so nothing changes.
        if (oldState == STATUS_DEAD)
        {
          newState = STATUS_NEW;
        }
        else if (oldState == STATUS_DELETED)
        {
          // A deleted row with saved original values was changed before removal, so it comes back
          // MODIFIED.
          newState = mOrigData.isEmpty() ? STATUS_UNMODIFIED : STATUS_MODIFIED;

        }
        else
        {
          return;
        }

        setState(newState);
        getEntityCache().add(this);
      }
    }

  /**
   * Reads back the given attributes for this row; a null list skips the query.
   */
  protected void doRefreshSQL
  (int insertOrUpdateOp, ArrayList dirtyVals)
    {        
    if (dirtyVals != null)
    {
      getSQLBuilder().doRefreshSQL(this,
        insertOrUpdateOp,
        (AttributeDefImpl[])dirtyVals.toArray(new AttributeDefImpl[dirtyVals.size()]),
        new AttributeDefImpl[0]);
    }
    }
  
    /**
     * Picks the WHERE columns for reading back after an operation. The key is used unless the
     * operation itself supplies key values; then unique keys are used, falling back to the key.
     */
    protected AttributeDefImpl[] getRefreshSQLKeyAttrs(int insertOrUpdateOp)
    {
        AttributeDefImpl[] keys = null;
        boolean usePrimaryKeyForRefresh = false;
        
        // Operation codes other than insert and update go to the unique-key branch.
        switch (insertOrUpdateOp)
        {
            case DML_INSERT:
                usePrimaryKeyForRefresh = (mEbi.getRetrievedOnInsertPrimaryKeys().length == 0);
                break;
            case DML_UPDATE:
                usePrimaryKeyForRefresh = (mEbi.getRetrievedOnUpdatePrimaryKeys().length == 0);
                break;
        }
        if (usePrimaryKeyForRefresh)
        {
            keys = mEbi.getPrimaryKeys();
        }
      else
        {
            // A key read back by the database cannot identify the row before it is known, so
            // unique keys are used instead.
            keys = mEbi.getUniqueKeys();
            if (keys.length < 1)
            {
             Diagnostic.println("Warning: Attempting to use current primary key attributes for refresh SQL.");
             Diagnostic.println("*******  Found no UniqueKey attribute when a PK attribute is marked for refresh on Entity:" + mEbi.getName());
             keys = mEbi.getPrimaryKeys();
            }
        }
        return keys;
    }
    /**
     * Builds a SELECT of the updated attributes followed by the key attributes to read, with a
     * WHERE on the refresh key columns. Returns those columns so the caller can bind them.
     */
    protected AttributeDefImpl[] buildRefreshSQL(StringBuffer buf, int insertOperation, AttributeDefImpl[] keysToSelect, AttributeDefImpl[] updatedAttrs, boolean primaryKeyInWhereClause)
    {
        AttributeDefImpl[] keys = getRefreshSQLKeyAttrs(insertOperation);
        // Order matters for binding results: updated [X,Y] and keys [K] give [X,Y,K].
        AttributeDefImpl[] attrs = new AttributeDefImpl[keysToSelect.length + updatedAttrs.length];
        System.arraycopy(updatedAttrs, 0, attrs, 0, updatedAttrs.length);
        System.arraycopy(keysToSelect, 0, attrs, updatedAttrs.length, keysToSelect.length);
        getSQLBuilder().buildSelectString(getDBTransactionImpl(), buf, 
          mEbi.getSource(), "" /*no alias*/, 
          attrs, 
          primaryKeyInWhereClause, 
          mEbi.getBindingStyle());
        
        // build the WHERE clause
        buildWhereClause(buf, keys, null);
        
        return keys;
    }
    
    /**
     * Reads back the keys in param1 and the attributes in param2 for the given operation. It keeps
     * prior values as originals where needed and re-keys the cache if the key changed.
     */
    void internalRefreshSQL(int insertOrUpdateOp, 
                            Key origPK,
                            AttributeDefImpl[] param1, AttributeDefImpl[] param2)
    {
        ArrayList dirtyValAttrs = new ArrayList();
        
        // When keys are read back, the key to compare becomes the current key, taken before the
        // query.
        if (param1 != null)
        {
            origPK = getPrimaryKey();
            for (int i = 0; i < param1.length; i++)
            {
                dirtyValAttrs.add(param1[i]);
            }
        }
        if (param2 != null)
        {
            for (int i = 0; i < param2.length; i++)
            {
                dirtyValAttrs.add(param2[i]);
            }
        }
        
        // Keep the current values as original values, except for the
        // attributes refreshed by this operation.
        for (int i = 0; i < dirtyValAttrs.size(); i++)
        {
            // Current values become originals for attributes without one, except those the
            // operation reads back.
            AttributeDefImpl ado = (AttributeDefImpl)dirtyValAttrs.get(i);
            int a = ado.getIndex();
            if (!mOrigData.isPopulated(a)
                && (insertOrUpdateOp != DML_INSERT || !ado.isRetrievedOnInsert())
                && (insertOrUpdateOp != DML_UPDATE || !ado.isRetrievedOnUpdate()))
            {
                mOrigData.set(a, mData.get(a));
            }
        } 
        
        switch (insertOrUpdateOp)
        {
            case DML_INSERT:
                Diagnostic.println("Fetch RefreshOnInsert attributes");
                break;
            case DML_UPDATE:
                Diagnostic.println("Fetch RefreshOnUpdate attributes");
                break;
        }
        // The query fills mData with the database's values.
        doRefreshSQL(insertOrUpdateOp, dirtyValAttrs);
        
        // A missing key or one that differs after the read-back re-keys the cache; after an insert
        // the new key is also copied into new containees.
        if (origPK == null || origPK != null && !origPK.equals(getPrimaryKey()))
        {
         getEntityCache().replace(this, origPK);
         // The PK may have changed on insert; update the containees' foreign keys.
         if (insertOrUpdateOp == DML_INSERT)
         {
           refreshFKInNewContainees();
         }
        }
    }

    /**
     * Binds values for the given DML operation through the SQL builder; deletes bind only the key.
     * Returns the builder's result, or -1 for an unknown operation.
     */
    protected int bindDMLStatement(int dmlop, PreparedStatement statement, AttributeDefImpl[] bindArgs, AttributeDefImpl[] retrieveArgs, AttributeDefImpl[] whereArgs, HashMap nameToIndex, boolean resolveNameToIndex) throws SQLException
    {
        switch (dmlop)
        {
            case DML_INSERT:
                return getSQLBuilder()
                .bindInsertStatement (this, statement, bindArgs, retrieveArgs, whereArgs, nameToIndex, resolveNameToIndex);
            case DML_UPDATE:
                return getSQLBuilder()
                .bindUpdateStatement(this, statement, bindArgs, retrieveArgs, whereArgs, nameToIndex, resolveNameToIndex);
            case DML_DELETE:
                return getSQLBuilder()
                .bindDeleteStatement(this, statement);
        }
        return -1;
    }

    /**
     * Builds the statement text for the given operation; an unknown operation throws
     * IllegalArgumentException.
     */
    protected StringBuffer buildDMLStatement(
        int entityDMLOp,
        AttributeDefImpl[] storedColumns,
        AttributeDefImpl[] retrieveColumns,
        AttributeDefImpl[] primaryKeyList,
        boolean build)
    {
        switch (entityDMLOp)
        {
            case DML_INSERT:
                return getSQLBuilder()
                .buildInsertStatement (this, storedColumns , retrieveColumns, 
                                       primaryKeyList, build);
            case DML_UPDATE:
                return getSQLBuilder()
                .buildUpdateStatement(this, storedColumns , retrieveColumns, 
                                      primaryKeyList, build);
            case DML_DELETE:
                return getSQLBuilder()
                .buildDeleteStatement(this);
        }
        throw new IllegalArgumentException("");
    }
    
    /**
     * Subclasses can override this to supply history column values; the default asks the attribute
     * definition.
     */
    protected Object getHistoryContextForAttribute(AttributeDefImpl child)
    {
        return child.getHistoryContext(this, getDBTransaction());
    }

    /**
     * Set the new state of a new row
     */
  public void setNewRowState(byte newRowState)
  {
    // Lets a caller switch a new row between NEW and INITIALIZED; existing rows only log a
    // warning.
    byte state = getPostState();
    if (!(state == STATUS_INITIALIZED || state == STATUS_NEW))
    {
      Diagnostic.println("Warning:Ignoring setNewRowState on an existing/old entity of state:" + newRowState);
    }
    else
    {
      // Only INITIALIZED and NEW targets are accepted; others are logged and ignored.
      switch (newRowState)
      {
        case STATUS_INITIALIZED:
          // Only a NEW row can go back to INITIALIZED; an INITIALIZED row asked to become
          // INITIALIZED is left alone.
          if (getPostState() == STATUS_NEW)
          {
            if (isInCache())
            {
              AttributeDefImpl[] pks = mEbi.getPrimaryKeys();
              int pksFilled = 0;

              for (int i = 0; i < pks.length; i++)
              {
                if (mChanged.get(pks[i].mIndex))
                {
                  pksFilled++;
                }
                else if (mEbi.isRowIDPrimaryKey() && pks[i].mColumnName == ORACLE_ROWID_COLUMN)
                {
                  pksFilled++;
                }
                else if (mEbi.mOIDAttribute != null)
                {
                  if (pks[i] == mEbi.mOIDAttribute)
                  {
                    pksFilled++;
                  }
                }
              }

              // A row going back to INITIALIZED leaves the cache before the state changes, and
              // setState then takes it off the managers.
              getEntityCache().removeRow(this);
            }
            setState(STATUS_INITIALIZED);
          }
          break;
        case STATUS_NEW:
          // setState handles INITIALIZED to NEW, including cache and validation registration once
          // the row is created.
          setState(newRowState);
          break;

        default:
          Diagnostic.
              println("Warning:Ignoring setNewRowState to an illegal value:" + newRowState);
          break;
      }
    }
  }
  
    /**
     * CURRENT_VERSION reads through getAttribute; any other mode gives the posted value.
     */
    Object getAttribute(int idx, byte queueMode)
  {
    return queueMode == CURRENT_VERSION ?
      getAttribute(idx) :
      getPostedAttribute(idx);
  }
    /**
     * Checks the application module's permission for this attribute; when the session does not
     * check permissions, every attribute may be updated.
     */
    protected boolean hasUpdatePrivilege(int index)
    {
      ApplicationModuleImpl am =
      (ApplicationModuleImpl)getDBTransactionImpl().getRootApplicationModule();
      SessionImpl session = (SessionImpl)am.getSession();
      // no permission check configured
      if (!session.isCheckPermission()) return true;

      // The definition's own attribute definition at the index is checked.
      EntityDefImpl eo = getEntityDef();
      return hasUpdatePrivilege(am, eo, eo.getAttributeDefImpl(index));
    }  
  /**
   * When the entity has a base definition and the attribute has no base definition of its own, the
   * check is done against the base entity instead.
   */
  boolean hasUpdatePrivilege(ApplicationModuleImpl am, EntityDefImpl eo, AttributeDefImpl attr)
  {
    EntityDefImpl super_eo = (EntityDefImpl)eo.getBaseDefObject();
    if (super_eo != null && (AttributeDefImpl)attr.getBaseDefObject() == null)
    {
      return hasUpdatePrivilege(am, super_eo, attr);
    }
    
    // Permission 1 allows updates only while the effective state is NEW.
    byte permission = am.getEntityAttributePermission(eo.getFullName(), attr.getName());
    // 2: may update, 1: may update only while new
    if (permission == 2 ||
        (mEffectiveState == STATUS_NEW && permission == 1))
    {
      return true;
    }
    else
    {
      return false;
    }
  }	  	

  /**
   * Appends the WHERE clause for the given attributes through the SQL builder.
   */
  protected void buildWhereClause(StringBuffer sb, AttributeDefImpl[] attrs, Object oldRow)
  {
    getSQLBuilder().buildWhereClause(this, sb, attrs, oldRow);
  }
  
  /**
   * Binds the WHERE values starting at startIndex and returns the builder's result.
   */
  protected int bindWhereClause(PreparedStatement statement, AttributeDefImpl[] attrs, Object oldRow, int startIndex) throws SQLException
  {
    return getSQLBuilder().bindWhereClause(this, statement, attrs, oldRow, startIndex);
  }

  /**
   * Marks an unmodified entity as modified when a detail association end
   * updates its history columns.
   */
  void validateHistoryColumns()
  {
      // Runs when the row becomes invalid. A clean row with an association whose other end updates
      // history columns is marked MODIFIED and registered, so the post stamps its history columns.
      if (getPostState() == STATUS_UNMODIFIED)
      {
          // Each association whose other end has that setting repeats the state change and
          // registration; setState ignores repeats.
          AssociationDefImpl[] desImpls = getEntityDef().getAssociationDefImpls();
          
          if (desImpls != null)
          {
              for (int i = 0; i < desImpls.length; i++)
              {
                  AssociationEnd assocEnd = desImpls[i].getOtherAssociationEnd();
                  if (assocEnd != null && assocEnd.isUpdateHistoryColumn())
                  {
          Diagnostic.println("# eoname: " + mEbi.getName());                  
                      setState(STATUS_MODIFIED); 
                      addToTransactionManager();
                  }
              }
          }
      }
  }

  /**
   * Looks up an existing accessor view object by name in the root application module; subclasses
   * may override this.
   */
  protected ViewObjectImpl findAssociationAccessorVO
    (AssociationDefImpl srcEndAssoc, String accessorVoName,
     EntityAssociation assoc)
  {
    ApplicationModuleImpl am =
      (ApplicationModuleImpl)getDBTransactionImpl().getRootApplicationModule();
    return (ViewObjectImpl)am.findViewObject(accessorVoName);
    }

  /**
   * Creates a view object for the association's other end from that end's select and from clauses,
   * under the given name.
   */
  protected ViewObjectImpl createAssociationAccessorVO
    (AssociationDefImpl srcEndAssoc, String accessorVoName,
     EntityAssociation entityAssoc)
    {
      AssociationEnd dstEndAssn = srcEndAssoc.getOtherAssociationEnd();
      
      EntityDefImpl entityDef = (EntityDefImpl)dstEndAssn.getOwner();
      
      ApplicationModuleImpl am =
        (ApplicationModuleImpl)getDBTransactionImpl().getRootApplicationModule();

      return (ViewObjectImpl)am.doCreateViewObjectFromQueryClauses(accessorVoName,
                                                                  entityDef.getFullName(),
                                                                  entityDef.getAliasName(),
                                                                  dstEndAssn.getAssociationSelect(),
                                                                  dstEndAssn.getAssociationFrom(),
                                                                  null,
                                                                  null);
    }
    
    /**
     * Builds the accessor row set from the association's parameter values for the given row.
     */
    protected EntityRowSetImpl createAssociationAccessorRS
    (AssociationDefImpl srcEndAssoc, 
     ViewObjectImpl creatingVO, Row me,
     Object[] accAttrCache)
    {
       return new EntityRowSetImpl(creatingVO, srcEndAssoc, 
                             srcEndAssoc.getParamValues(me, accAttrCache));
    }
    /**
     * Finds an existing view-link accessor view object by key name in the root application module.
     */
    protected ViewObjectImpl findEntityViewLinkAccessorVO
    (AssociationDefImpl srcEndAssoc, 
     String voKeyName, ViewDefImpl detailViewDef,
     ViewLinkDefImpl viewLinkDef)
    {
      ApplicationModuleImpl am =
        (ApplicationModuleImpl)getDBTransactionImpl().getRootApplicationModule();

      return (ViewObjectImpl)am.findViewObject(voKeyName);
    }
    /**
     * Creates the view-link accessor view object from the detail view definition under the given
     * name.
     */
    protected ViewObjectImpl createEntityViewLinkAccessorVO
    (AssociationDefImpl srcEndAssoc, 
     String voKeyNameToSaveUnder,
     ViewDefImpl detailViewDef,
     ViewLinkDefImpl viewLinkDef)
    {
        ApplicationModuleImpl am =
          (ApplicationModuleImpl)getDBTransactionImpl().getRootApplicationModule();

        return (ViewObjectImpl)am.createViewObject(voKeyNameToSaveUnder, detailViewDef);
    }
    /**
     * Delegates the view-link accessor row set to the view object class.
     */
    protected ViewRowSetImpl createEntityViewLinkAccessorRS
    (AssociationDefImpl detailAssocDef, 
     ViewObjectImpl viewAccessorVO, Row me, Object[] tmpv)
    {
        return ViewObjectImpl.doCreateViewLinkAccessorRS(detailAssocDef,
                                                         viewAccessorVO,
                                                         me, tmpv);
    }     
}
