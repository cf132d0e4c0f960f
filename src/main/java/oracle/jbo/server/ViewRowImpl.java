package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;

import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.Map;

import oracle.jbo.AttrSetValException;
import oracle.jbo.AttrValException;
import oracle.jbo.AttributeDef;
import oracle.jbo.AttributeList;
import oracle.jbo.CSMessageBundle;
import oracle.jbo.DeadViewRowAccessException;
import oracle.jbo.JboException;
import oracle.jbo.Key;
import oracle.jbo.NoDefException;
import oracle.jbo.Row;
import oracle.jbo.RowReadXMLException;
import oracle.jbo.StructureDef;
import oracle.jbo.ValidationException;
import oracle.jbo.ViewObject;
import oracle.jbo.common.XmlInterfaceCriteria;
import oracle.jbo.common.xml.Criteria;
import oracle.jbo.common.xml.XmlOutput;
import oracle.jbo.common.xml.XmlSerializable;
import oracle.jbo.domain.DomainAttributeDef;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A row of a view object. Its values live in a ViewRowStorage: entity-mapped attributes in the
 * entity rows behind it, the others in the storage's own arrays. The storage may be passivated;
 * this outer row then keeps only its persistent id and finds the storage again on next use.
 */
public class ViewRowImpl extends RowImpl implements XmlSerializable
{
  /**
   * Null after passivation; getRowStorage restores it through mPersistId.
   */
  private ViewRowStorage mStorage;
  private long mPersistId;
  private QueryCollection mQC;

  //------------------------------------------------------------------ creation and storage

  /**
   * Makes the storage and the entity rows: the given entities go to their slots (entityIndexes
   * names each one's slot, else the array position is the slot), the other slots get blank
   * entities, picked among the subclass definitions by the discriminator values of rs or params.
   */
  ViewRowImpl init(int[] entityIndexes, EntityImpl[] entProps, ViewDefImpl vdef, QueryCollection qc,
                   ResultSet rs, AttributeList params, boolean newRow)
  {
    mStorage = new ViewRowStorage(this);
    mStorage.init(vdef, qc, newRow);
    mQC = qc;
    EntityReference[] refs = vdef.getEntityReferences();
    if (refs != null)
    {
      EntityImpl[] rows = new EntityImpl[refs.length];
      for (int k = 0; entProps != null && k < entProps.length; k++)
      {
        // entityIndexes runs parallel to entProps and gives each entity's slot.
        int slot = entityIndexes != null ? entityIndexes[k] : k;
        // Out-of-range slots are ignored, and the first entity given for a slot wins.
        if (slot >= 0 && slot < rows.length && rows[slot] == null)
          rows[slot] = entProps[k];
      }
      ViewObjectImpl vo = qc.getViewObjectImpl();
      for (int i = 0; i < rows.length; i++)
      {
        // Every slot left empty gets a blank entity, so no slot is null after init.
        if (rows[i] == null)
          rows[i] = entityDefFor(vo, vdef, refs[i], i, rs, params).createBlankInstance(vo.getDBTransaction());
      }
      mStorage.setEntities(rows);
    }
    return this;
  }

  /** The entity definition for slot i: the reference's, or its subclass matching the discriminators. */
  private static EntityDefImpl entityDefFor(ViewObjectImpl vo, ViewDefImpl vdef, EntityReference ref, int slot,
                                            ResultSet rs, AttributeList params)
  {
    EntityDefImpl edef = ref.getEntityDef();
    AttributeDefImpl[] discr = edef.getDiscrColumns();
    // Without discriminators, or with no result set and no values to read them from, the
    // reference's own definition is used.
    if (discr == null || discr.length == 0 || (rs == null && params == null))
      return edef;
    MapInfo[] map = vdef.getMapInfo();
    ViewAttributeDefImpl[] vattrs = vo.getViewAttributeDefImpls();
    Object[] vals = new Object[discr.length];
    for (int d = 0; d < discr.length; d++)
    {
      // load counts the selected columns before j; only kinds 0 and 1 are selected. Example: kinds
      // 0, 3, 1 with the third matching give column 2.
      for (int j = 0, load = 0; j < map.length && j < vattrs.length; j++)
      {
        // Matches the view attribute mapped to this slot's discriminator attribute.
        if (map[j].getSourceIndex() == slot && map[j].getIndex() == discr[d].getIndex())
        {
          if (rs != null)
            vals[d] = vattrs[j].loadFromResultSet(rs, load + 1, vo.getDBTransactionImpl());
          else if (params.getAttributeIndexOf(vattrs[j].getName()) >= 0)
            vals[d] = params.getAttribute(vattrs[j].getName());
          // The first match is used; a discriminator with no mapped attribute stays null.
          break;
        }
        byte kind = vattrs[j].getAttributeKind();
        if (kind == 0 || kind == 1)
          load++;
      }
    }
    EntityDefImpl sub = (EntityDefImpl)edef.findDefForDiscrValues(vals, true);
    // No matching subclass leaves the reference's own definition.
    return sub != null ? sub : edef;
  }

  /**
   * Loads the fetched columns: one per attribute of kind 0 or 1, in attribute order. A reference
   * entity whose key came back all null (an outer join without match) is dropped.
   */
  void populate(ResultSet rs)
  {
    ViewRowStorage st = getRowStorage();
    ViewAttributeDefImpl[] defs = st.getViewAttributeDefs();
    DBTransactionImpl txn = getDBTransactionImpl();
    // JDBC columns start at 1 and advance only for kinds 0 and 1, which is the order of the select
    // list.
    int col = 1;
    for (int i = 0; i < defs.length; i++)
    {
      byte kind = defs[i].getAttributeKind();
      if (kind == 0 || kind == 1)
        st.populateAttribute(i, defs[i].loadFromResultSet(rs, col++, txn));
    }
    // Starts at 1, so the first entity is never dropped.
    for (int i = 1; i < st.getEntityCount(); i++)
    {
      EntityImpl e = st.getEntity(i);
      Key k = (e == null) ? null : e.getPrimaryKey();
      // A key with no attributes is never taken as all null; the dropped slot becomes null.
      if (k != null && k.getAttributeCount() > 0 && k.isNull())
        st.setEntity(i, null);
    }
  }

  /** Puts the entities into their caches; a cached instance replaces the fetched one. */
  public void entityCacheAdd()
  {
    getRowStorage().entityCacheAdd();
  }

  void initDefaults()
  {
    getRowStorage().initDefaults();
  }

  /**
   * Creates the new entities and sets the given values; runs create(). Meanwhile the view object
   * makes no rows of its own for the entities being created.
   */
  void callCreate(AttributeList values)
  {
    ViewObjectImpl vo = getRowStorage().mVO;
    // Reset in finally, so a failing create still leaves the flag off.
    vo.mCreatingEntities = true;
    try
    {
      create(values);
    }
    finally
    {
      vo.mCreatingEntities = false;
    }
  }

  /**
   * Creates the new entities of this row with the given values. Values of attributes not mapped
   * to an entity (for example view link keys of an entity-less view) are stored in the row.
   * Override to initialize new rows.
   */
  protected void create(AttributeList values)
  {
    ViewRowStorage st = getRowStorage();
    st.create(values);
    // With null values the entities are still created, but no row values are set.
    if (values == null)
      return;
    MapInfo[] map = st.getMapInfo();
    String[] names = values.getAttributeNames();
    for (int i = 0; names != null && i < names.length; i++)
    {
      AttributeDef ad = st.mVO.lookupAttributeDef(names[i]);
      if (ad == null)
        continue;
      int idx = ad.getIndex();
      byte kind = ad.getAttributeKind();
      // Accessors are skipped; attributes beyond the map or with source index -1 map no entity and
      // are stored in the row as changed.
      if (kind != 2 && kind != 6 && (idx >= map.length || map[idx].getSourceIndex() == -1))
        st.populateAttributeAsChanged(idx, values.getAttribute(i));
    }
  }

  /**
   * The storage; after passivation it is looked up by the persistent id and this row is attached
   * to it again.
   */
  ViewRowStorage getRowStorage()
  {
    if (mStorage == null)
    {
      // The storage can only be found again while the row still belongs to a collection.
      ViewRowStorage st = (mQC == null) ? null : mQC.getRowStorageFromId(mPersistId);
      // Storage that is gone from the collection makes this row dead; the error names the view
      // object when it is known.
      if (st == null)
        throw new DeadViewRowAccessException(mQC == null ? null : mQC.getViewObjectImpl().getName(), null);
      // Reattaches the storage to this outer row before it is used again.
      st.setRowImpl(this);
      mStorage = st;
    }
    return mStorage;
  }

  void setInner(ViewRowStorage storage)
  {
    mStorage = storage;
  }

  /** The storage's persistent id; a row out of any collection keeps the id it had. */
  long getPersistentId()
  {
    // The cached id is refreshed only while the storage is loaded and in a collection.
    if (mStorage != null && mStorage.getQueryCollection() != null)
      mPersistId = mStorage.getPersistentId();
    return mPersistId;
  }

  void setPersistentId(long id)
  {
    mPersistId = id;
  }

  /** Takes the given persistent id (an activated row keeps its old handle). */
  void usePersistentId(long id)
  {
    getRowStorage().usePersistentId(id);
    mPersistId = id;
  }

  /** The row handle: the persistent id as an Integer. */
  public Object getHandle()
  {
    // Only the low 32 bits of the long id are kept.
    return new Integer((int)getPersistentId());
  }

  /** Records the collection on this outer row only; the storage calls it. */
  void initQueryCollection(QueryCollection qc)
  {
    mQC = qc;
  }

  /** Moves the row (its storage and every outer row) to another collection, or out with null. */
  void setQueryCollection(QueryCollection qc)
  {
    getRowStorage().setQueryCollection(qc);
    mQC = qc;
  }

  QueryCollection getQueryCollection()
  {
    return mQC;
  }

  /** The collection of the row, for the remote marshalling code, which passes its access key. */
  public QueryCollection getQueryCollection(Object accessKey)
  {
    return getQueryCollection();
  }

  /** The row set that shows the collection of this row, or null when there is none. */
  public ViewRowSetImpl findRowSetForRow(Object accessKey)
  {
    QueryCollection qc = getQueryCollection();
    return qc == null ? null : qc.getViewObjectImpl().findRowSetForQueryCollection(qc, true);
  }

  ViewObjectImpl getViewObjectImpl()
  {
    // A row out of any collection takes the view object from its storage.
    return mQC != null ? mQC.getViewObjectImpl() : getRowStorage().mVO;
  }

  public ViewObject getViewObject()
  {
    return getViewObjectImpl();
  }

  /** The row's view definition: its own subclass definition or the view object's. */
  public ViewDefImpl getViewDef()
  {
    return getRowStorage().getViewDef();
  }

  /** True when the row belongs to a subclass definition of the view object's definition. */
  public boolean hasExtendedViewDef()
  {
    return getRowStorage().getViewDefInternal() != null;
  }

  Object[] getCalcAttrs()
  {
    return getRowStorage().getCalcAttrs();
  }

  void setCalcAttrs(Object[] calcs)
  {
    getRowStorage().setCalcAttrs(calcs);
  }

  //------------------------------------------------------------------ entities

  public int getEntityCount()
  {
    return getRowStorage().getEntityCount();
  }

  public EntityImpl getEntity(int index)
  {
    return getRowStorage().getEntity(index);
  }

  Row getEntity(EntityReference ref)
  {
    return getRowStorage().getEntity(ref);
  }

  EntityImpl[] getEntities()
  {
    return getRowStorage().getEntities();
  }

  void setEntity(int index, EntityImpl entity)
  {
    getRowStorage().setEntity(index, entity);
  }

  void updateReference(EntityImpl entity, int index)
  {
    getRowStorage().updateReference(entity, index);
  }

  void removeReference(EntityImpl entity)
  {
    getRowStorage().removeReference(entity);
  }

  //------------------------------------------------------------------ state

  /**
   * The row's state. A fetched row the view has not changed reports the state of its first
   * insert-participant entity when that entity was changed, removed or is dead.
   */
  public byte getPostState()
  {
    ViewRowStorage st = getRowStorage();
    byte s = st.getPostState();
    // Applies only to unmodified rows that have entities and a view object with a single update
    // participant.
    if (s == STATUS_UNMODIFIED && st.getEntityCount() > 0 && st.mVO != null && st.mVO.hasSingleUpdateParticipant())
    {
      int[] ups = st.mVO.getInsertParticipants();
      EntityImpl e = ups.length > 0 ? st.getEntity(ups[0]) : null;
      byte es = (e == null) ? s : e.getPostState();
      // A NEW or INITIALIZED entity state is not reported; the row's own state stands.
      if (es == STATUS_MODIFIED || es == STATUS_DELETED || es == STATUS_DEAD)
        return es;
    }
    return s;
  }

  void setPostState(byte state)
  {
    getRowStorage().setPostState(state);
  }

  /** NEW or INITIALIZED for a new row, 127 otherwise. */
  public byte getNewRowState()
  {
    return getRowStorage().getNewRowState();
  }

  /** Switches a new row, and its new insert-participant entities, between NEW and INITIALIZED. */
  public void setNewRowState(byte state)
  {
    ViewRowStorage st = getRowStorage();
    byte s = st.getPostState();
    // Does nothing unless both the current and the requested state are NEW or INITIALIZED.
    if ((s != STATUS_NEW && s != STATUS_INITIALIZED) || (state != STATUS_NEW && state != STATUS_INITIALIZED)
        || st.mVO == null)
      return;
    st.setPostState(state);
    int[] ups = st.mVO.getInsertParticipants();
    for (int i = 0; i < ups.length; i++)
    {
      // Participant indexes beyond the row's entities are skipped.
      EntityImpl e = ups[i] < st.getEntityCount() ? st.getEntity(ups[i]) : null;
      if (e != null && (e.getPostState() == STATUS_NEW || e.getPostState() == STATUS_INITIALIZED))
        e.setNewRowState(state);
    }
  }

  //------------------------------------------------------------------ row operations

  /** The values of the view object's key attributes, with the row handle and the view's signature. */
  public Key getKey()
  {
    ViewObjectImpl vo = getViewObjectImpl();
    AttributeDef[] keys = vo.getKeyAttributeDefs();
    Object[] vals = new Object[keys == null ? 0 : keys.length];
    // Values are read from the storage directly, bypassing custom getters.
    for (int i = 0; i < vals.length; i++)
      vals[i] = getAttributeInternal(keys[i].getIndex());
    return new Key(vals, getHandle(), vo.getSignature());
  }

  /**
   * The key of entity index built from the view row key values mapped to that entity's primary
   * key, or null when a primary key attribute is not a key attribute of the view or its value is
   * null.
   */
  static Key getEntityKeyFromViewRowKey(Key viewRowKey, int index, ViewObjectImpl vo)
  {
    EntityReference ref = vo.getViewDef().getEntityReference(index);
    if (viewRowKey == null || ref == null)
      return null;
    AttributeDef[] keys = vo.getKeyAttributeDefs();
    AttributeDefImpl[] pks = ref.getEntityDef().getPrimaryKeys();
    Object[] vals = new Object[pks.length];
    for (int j = 0; j < pks.length; j++)
    {
      for (int k = 0; k < keys.length && k < viewRowKey.getAttributeCount(); k++)
      {
        ViewAttributeDefImpl vk = (ViewAttributeDefImpl)keys[k];
        // Compared by identity: the view key attribute must be of this usage and show this primary
        // key attribute.
        if (vk.getEntityReference() == ref && vk.getReferenceAttribute() == pks[j])
        {
          vals[j] = viewRowKey.getAttribute(k);
          break;
        }
      }
      // A primary key attribute that is not matched, or whose value is null, gives null; a partial
      // key is never returned.
      if (vals[j] == null)
        return null;
    }
    return new Key(vals);
  }

  public void validate()
  {
    ViewRowStorage st = getRowStorage();
    for (int i = 0; i < st.getEntityCount(); i++)
    {
      EntityImpl e = st.getEntity(i);
      if (e != null)
        e.validate();
    }
  }

  /** Locks the rows of the lock-participant entities. */
  public void lock()
  {
    int[] lps = getViewObjectImpl().getLockParticipants();
    for (int i = 0; i < lps.length; i++)
    {
      EntityImpl e = getEntity(lps[i]);
      if (e != null)
        e.lock();
    }
  }

  /** Refreshes the entities; a modified row whose entities are no longer modified is unmodified again. */
  public void refresh(int refreshType)
  {
    ViewRowStorage st = getRowStorage();
    boolean modified = false;
    for (int i = 0; i < st.getEntityCount(); i++)
    {
      EntityImpl e = st.getEntity(i);
      // Dead entities are not refreshed; each entity's modified state is read after its refresh.
      if (e != null && e.getPostState() != STATUS_DEAD)
        e.refresh(refreshType);
      modified |= (e != null && e.getPostState() == STATUS_MODIFIED);
    }
    // A row without entities keeps its state, since there is nothing to derive it from.
    if (st.getPostState() == STATUS_MODIFIED && st.getEntityCount() > 0 && !modified)
      st.setPostState(STATUS_UNMODIFIED);
  }

  /**
   * Removes the delete-participant entities (their events take the row out of the collections)
   * and then the row itself from its collection if it is still there.
   */
  public void remove()
  {
    ViewRowStorage st = getRowStorage();
    // Read before the entities are removed, since their removal events can change the row.
    byte state = st.getPostState();
    int[] dps = (st.mVO == null) ? new int[0] : st.mVO.getDeleteParticipants();
    for (int i = 0; i < dps.length; i++)
    {
      EntityImpl e = dps[i] < st.getEntityCount() ? st.getEntity(dps[i]) : null;
      // Entities already deleted or dead are not removed a second time.
      if (e != null && e.getPostState() != STATUS_DELETED && e.getPostState() != STATUS_DEAD)
        e.remove();
    }
    removeFromQC(0);
    // A new row was never posted, so it becomes dead; any other row becomes deleted.
    st.setPostState((state == STATUS_NEW || state == STATUS_INITIALIZED) ? STATUS_DEAD : STATUS_DELETED);
  }

  /** Takes the row out of its collection only; its entities are kept as they are. */
  public void removeFromCollection()
  {
    removeFromQC(1);
  }

  /** Takes the row out of its collection but keeps it, so it can be inserted again. */
  public void removeAndRetain()
  {
    byte state = getRowStorage().getPostState();
    removeFromQC(2);
    // A new row keeps its state so that it can be inserted again as new.
    if (state != STATUS_NEW && state != STATUS_INITIALIZED)
      getRowStorage().setPostState(STATUS_DELETED);
  }

  // mode: 0 remove, 1 removeFromCollection, 2 removeAndRetain
  private void removeFromQC(int mode)
  {
    QueryCollection qc = getQueryCollection();
    // A row in no collection, or no longer in its collection, is left alone.
    int idx = (qc == null) ? -1 : qc.indexOf(this);
    if (idx >= 0)
      qc.removeRow(this, idx, true, mode);
  }

  //------------------------------------------------------------------ attributes

  public int getAttributeCount()
  {
    ViewRowStorage st = getRowStorage();
    ViewDefImpl own = st.getViewDefInternal();
    // A row of a subclass definition counts that definition's attributes plus the view object's
    // dynamic attributes.
    return own == null ? st.mVO.getAttributeCount() : own.getAttributeCount() + st.mVO.getDynamicAttributeCount();
  }

  public int getAttributeIndexOf(String name)
  {
    ViewRowStorage st = getRowStorage();
    if (st.getViewDefInternal() == null)
      return st.mVO.getAttributeIndexOf(name);
    // Searched from the end, so a later attribute of the same name wins.
    for (int i = getAttributeCount() - 1; i >= 0; i--)
    {
      if (st.getViewAttributeDef(i).getName().equals(name))
        return i;
    }
    return -1;
  }

  protected int findAttrAndGetIndex(String name)
  {
    int index = getAttributeIndexOf(name);
    if (index < 0)
      throw new NoDefException(131, name, getViewObjectImpl().getName());
    return index;
  }

  ViewAttributeDefImpl getViewAttributeDef(int index)
  {
    return getRowStorage().getViewAttributeDef(index);
  }

  AttributeDefImpl[] getAttributeDefImpls()
  {
    ViewRowStorage st = getRowStorage();
    if (st.getViewDefInternal() == null)
      return st.getViewAttributeDefs();
    AttributeDefImpl[] defs = new AttributeDefImpl[getAttributeCount()];
    for (int i = 0; i < defs.length; i++)
      defs[i] = st.getViewAttributeDef(i);
    return defs;
  }

  public StructureDef getStructureDef()
  {
    ViewRowStorage st = getRowStorage();
    return st.mVO.getSubclassDef(st.getViewDefInternal());
  }

  public String[] getAttributeNames()
  {
    String[] names = new String[getAttributeCount()];
    for (int i = 0; i < names.length; i++)
      names[i] = getViewAttributeDef(i).getName();
    return names;
  }

  public Object[] getAttributeValues()
  {
    Object[] vals = new Object[getAttributeCount()];
    for (int i = 0; i < vals.length; i++)
      vals[i] = getAttribute(i);
    return vals;
  }

  public Object getAttribute(String name)
  {
    return getAttribute(findAttrAndGetIndex(name));
  }

  public Object getAttribute(int index)
  {
    try
    {
      return getAttrInvokeAccessor(index, getViewAttributeDef(index));
    }
    catch (Exception e)
    {
      throw toJboException(e);
    }
  }

  public void setAttribute(String name, Object value)
  {
    setAttribute(findAttrAndGetIndex(name), value);
  }

  /**
   * Sets through the row class's setter, if it has one. In bundled exception mode a validation
   * failure is registered on the attribute instead of thrown.
   */
  public void setAttribute(int index, Object value)
  {
    AttributeDefImpl def = getViewAttributeDef(index);
    try
    {
      // An earlier deferred error on this attribute is cleared before the value is tried again.
      if (mDeferredExceptions != null)
        clearAttributeException(def.getName());
      setAttrInvokeAccessor(index, value, def);
    }
    catch (Exception e)
    {
      JboException je = toJboException(e);
      // Only validation errors in bundled mode are deferred; everything else is thrown.
      if (!(je instanceof ValidationException) || !getDBTransactionImpl().isBundledExceptionMode())
        throw je;
      registerAttributeException(def, value, je);
    }
  }

  private static JboException toJboException(Exception e)
  {
    // A failure inside a reflective setter is unwrapped to its real cause.
    Throwable t = (e instanceof InvocationTargetException) ? ((InvocationTargetException)e).getTargetException() : e;
    if (t instanceof JboException)
      return (JboException)t;
    // Unchecked exceptions and errors are rethrown as they are; only checked ones are wrapped.
    if (t instanceof RuntimeException)
      throw (RuntimeException)t;
    if (t instanceof Error)
      throw (Error)t;
    return new JboException(t);
  }

  /**
   * Reads through the row class's get&lt;Name&gt; method when a subclass has one; generated glue
   * overrides this.
   */
  protected Object getAttrInvokeAccessor(int index, AttributeDefImpl attrDef) throws Exception
  {
    // The base class reads the storage directly; subclasses read through resolveGet.
    return getClass() == ViewRowImpl.class ? getAttributeInternal(index) : attrDef.resolveGet(this);
  }

  /** Writes through the row class's set&lt;Name&gt; method when a subclass has one; glue overrides this. */
  protected void setAttrInvokeAccessor(int index, Object value, AttributeDefImpl attrDef) throws Exception
  {
    if (getClass() != ViewRowImpl.class)
    {
      // The setter lookup runs once per definition.
      if (!attrDef.mResolveAccessors)
        attrDef.initAccessors(getClass());
      if (attrDef.mWriteMethod != null)
      {
        // A custom setter takes over the whole write; setAttributeInternal below is not called for
        // it.
        attrDef.mWriteMethod.invoke(this, new Object[] {value});
        return;
      }
    }
    setAttributeInternal(index, value);
  }

  protected Object getAttributeInternal(int index)
  {
    return getRowStorage().getAttributeInternal(index);
  }

  protected void setAttributeInternal(int index, Object value)
  {
    getRowStorage().setAttributeInternal(index, value);
  }

  void setAttributeValue(int index, Object value)
  {
    getRowStorage().setAttributeValue(index, value);
  }

  protected void populateAttribute(int index, Object value)
  {
    getRowStorage().populateAttribute(index, value);
  }

  /** Sets the value without events; entity attributes are marked changed. */
  protected void populateAttributeAsChanged(int index, Object value)
  {
    getRowStorage().populateAttributeAsChanged(index, value);
  }

  public boolean isAttributeUpdateable(int index)
  {
    return getRowStorage().isAttributeUpdateable(index);
  }

  DBTransactionImpl getDBTransactionImpl()
  {
    return getRowStorage().getDBTransactionImpl();
  }

  protected void registerAttributeException(AttributeDef attrDef, Object value, JboException ex)
  {
    // Any other error is wrapped so the attribute always gets an AttrValException.
    AttrValException ave = (ex instanceof AttrValException) ? (AttrValException)ex :
      new AttrSetValException(111, CSMessageBundle.class, "27025", getViewObjectImpl().getName(),
                              attrDef.getName(), value, new Exception[] {ex}, true);
    // Type code 111 marks a view row, whose key identifies the failing row.
    ave.setRowKey(111, getKey());
    if (mDeferredExceptions == null)
      mDeferredExceptions = new HashMap(8);
    // One deferred error per attribute name; a newer error replaces the older one.
    mDeferredExceptions.put(attrDef.getName(), ave);
  }

  //------------------------------------------------------------------ XML

  String getXMLElementTag()
  {
    return getViewObjectImpl().getXMLRowElementTag();
  }

  public String getElementTagName()
  {
    return getXMLElementTag();
  }

  /**
   * The attribute map with each key a full definition name: a key without a package takes the
   * package of viewDefName. A String value is a comma separated name list.
   */
  static HashMap validateVOAttrXMLRules(String viewDefName, HashMap attrMap)
  {
    HashMap res = new HashMap();
    if (attrMap == null)
      return res;
    int dot = viewDefName.lastIndexOf('.');
    // pkg keeps the trailing dot. Example: "model.EmpView" with key "DeptView" gives
    // "model.DeptView".
    String pkg = (dot < 0) ? "" : viewDefName.substring(0, dot + 1);
    for (Iterator it = attrMap.entrySet().iterator(); it.hasNext();)
    {
      Map.Entry en = (Map.Entry)it.next();
      String key = (String)en.getKey();
      Object val = en.getValue();
      if (val instanceof String)
      {
        // Example: "Ename, Sal" gives the names "Ename" and "Sal".
        String[] names = ((String)val).split(",");
        for (int i = 0; i < names.length; i++)
          names[i] = names[i].trim();
        val = names;
      }
      res.put(key.indexOf('.') < 0 ? pkg + key : key, val);
    }
    return res;
  }

  /** The attributes written for the view: those named for it in attrMap (depth -2), else all. */
  static AttributeDef[] xmlAttrs(ViewObjectImpl vo, int depth, HashMap attrMap)
  {
    Object e = (depth == -2 && attrMap != null) ? attrMap.get(vo.getViewDef().getFullName()) : null;
    if (e instanceof String[])
      return vo.getViewAttrDefsFromNames((String[])e);
    // A map entry is either a name array or an array of definitions; with no entry all view
    // attributes are written.
    return e != null ? (AttributeDef[])e : vo.getViewAttributeDefImpls();
  }

  /**
   * The depth for the rows of an accessor, or -3 when it is not written: depth n > 0 goes down
   * to n - 1; -2 (attribute map) only from a view named in the map; other negative depths follow
   * row set accessors only.
   */
  private int accessorDepth(int depth, byte kind, HashMap attrMap)
  {
    // Example: depth 2 writes accessor rows at depth 1; depth 0 falls through to -3 below, so
    // nothing is written.
    if (depth > 0)
      return depth - 1;
    if (depth == -2)
      return (attrMap != null && attrMap.get(getViewObjectImpl().getViewDef().getFullName()) != null) ? -2 : -3;
    // Depth -1 follows row set accessors without limit but never single-row accessors.
    return (depth < 0 && kind == 6) ? depth : -3;
  }

  void appendXMLElementNodes(Document doc, Node parent, int depth, long options, AttributeDefImpl[] attrs)
  {
    appendNodes(doc, parent, depth, options, null, attrs, false, null);
  }

  /** Transient and dynamic attributes are left out unless depth is -2 (attributes by map). */
  void appendXMLElementNodes(Document doc, Node parent, int depth, long options, HashMap params, AttributeDef[] attrs)
  {
    appendNodes(doc, parent, depth, options, params, attrs, depth != -2, null);
  }

  /** Writes this row's attributes under parentNode; accessors go through xmlOutput. */
  public void writeAsXml(XmlOutput xmlOutput, Node parentNode, Criteria xmlCriteria)
  {
    XmlInterfaceCriteria c = (XmlInterfaceCriteria)xmlCriteria;
    int depth = c.getDepthCount();
    appendNodes(parentNode.getOwnerDocument(), parentNode, depth, c.getRowOptions(), c.getAttributeMap(),
                xmlAttrs(getViewObjectImpl(), depth, c.getAttributeMap()), depth != -2, xmlOutput);
  }

  private void appendNodes(Document doc, Node parent, int depth, long options, HashMap attrMap,
                           AttributeDef[] attrs, boolean skipTransient, XmlOutput out)
  {
    for (int i = 0; i < attrs.length; i++)
    {
      AttributeDefImpl a = (AttributeDefImpl)attrs[i];
      String tag = a.getXMLElementTag();
      byte kind = a.getAttributeKind();
      // Attributes tagged "#hide" are never written.
      if ("#hide".equals(tag) || (skipTransient && (kind == 3 || kind == 4)))
        continue;
      if (kind != 2 && kind != 6)
      {
        parent.appendChild((Node)renderAttributeInXMLElement(doc, a, false));
        continue;
      }
      int nd = accessorDepth(depth, kind, attrMap);
      if (nd == -3)
        continue;
      Object v = getAttribute(a.getIndex());
      Element holder = doc.createElement(tag);
      if (out != null)
      {
        if (v instanceof XmlSerializable)
          holder.appendChild(out.writeObject((XmlSerializable)v, new XmlInterfaceCriteria(attrMap, nd, options)));
      }
      else if (v instanceof RowSetImpl)
        ((RowSetImpl)v).getXMLElementNode(doc, holder, nd, options, attrMap);
      else if (v instanceof RowImpl)
      {
        RowImpl r = (RowImpl)v;
        Element re = doc.createElement(r.getXMLElementTag());
        if (r instanceof ViewRowImpl)
          ((ViewRowImpl)r).appendNodes(doc, re, nd, options, attrMap,
                                       xmlAttrs(((ViewRowImpl)r).getViewObjectImpl(), nd, attrMap), nd != -2, null);
        else
          r.appendXMLElementNodes(doc, re, nd, options, r.getAttributeDefImpls());
        holder.appendChild(re);
      }
      // An accessor with nothing to write adds no element.
      if (holder.hasChildNodes())
        parent.appendChild(holder);
    }
  }

  /**
   * The element of one attribute: its value as text, or null="true" for a null value; with
   * skipNull a null value gives no element (null).
   */
  Object renderAttributeInXMLElement(Document doc, AttributeDefImpl attr, boolean skipNull)
  {
    Object v = getAttributeInternal(attr.getIndex());
    Node text = (v == null) ? null :
      DomainAttributeDef.getXMLContentNode(doc, v, attr.getProperty("XML_CDATA") != null, true);
    if (text == null && skipNull)
      return null;
    Element e = doc.createElement(attr.getXMLElementTag());
    if (text != null)
      e.appendChild(text);
    else
      e.setAttribute(AttributeDefImpl.XML_NULL_ATTR_TAG, AttributeDefImpl.XML_NULL_ATTR_VAL);
    return e;
  }

  /** Reads the attribute's element under parent, if any, and populates (or sets) the value. */
  void readAttributeFromXMLElement(Node parent, AttributeDefImpl attr, boolean populate)
  {
    Element el = childElement((Element)parent, attr.getXMLElementTag(), null);
    // A missing element leaves the current value untouched.
    if (el == null)
      return;
    Object v = attr.getXMLContentValue(el, true);
    if (populate)
      populateAttribute(attr.getIndex(), v);
    else
      setAttribute(attr.getIndex(), v);
  }

  /** The first child element with the tag; with a reader, its current-version element. */
  static Element childElement(Element el, String tag, XmlDocumentReader rdr)
  {
    if (rdr != null)
      return rdr.getChildElement(el, tag, XmlDocumentReader.CURRENT_VERSION);
    for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n.getNodeType() == Node.ELEMENT_NODE && tag.equals(n.getNodeName()))
        return (Element)n;
    }
    return null;
  }

  public void readXML(Element el, int depth)
  {
    readAttrs(el, getAttributeDefImpls(), depth, null, true, true, null);
  }

  /** Flags 0 populates the values (activation); other flags set them. */
  boolean readAttrsFromXML(Element el, AttributeDefImpl[] attrs, int flags)
  {
    return readAttrsFromXML(el, attrs, flags, null);
  }

  boolean readAttrsFromXML(Element el, AttributeDefImpl[] attrs, int flags, XmlDocumentReader rdr)
  {
    // flags is also passed as the depth, so flags 0 both populates and skips accessor rows.
    return readAttrs(el, attrs, flags, rdr, flags != 0, true, null);
  }

  /**
   * Reads the attribute elements under el. With set, values go through setAttribute, and only
   * updateable attributes whose value differs are set; withKeys false leaves key attributes
   * alone. Accessor elements are read into the accessor rows while depth is not 0. Errors are
   * added to errors when it is given, else thrown.
   */
  private boolean readAttrs(Element el, AttributeDef[] attrs, int depth, XmlDocumentReader rdr, boolean set,
                            boolean withKeys, ArrayList errors)
  {
    boolean read = false;
    for (int i = 0; i < attrs.length; i++)
    {
      AttributeDefImpl a = (AttributeDefImpl)attrs[i];
      String tag = a.getXMLElementTag();
      Element child = "#hide".equals(tag) ? null : childElement(el, tag, rdr);
      if (child == null || (!withKeys && isKeyAttribute(a)))
        continue;
      int idx = a.getIndex();
      byte kind = a.getAttributeKind();
      try
      {
        if (kind == 2 || kind == 6)
        {
          // Depth 0 stops the descent into accessors.
          if (depth == 0)
            continue;
          Object v = getAttribute(idx);
          // A negative depth is passed down unchanged.
          int nd = depth > 0 ? depth - 1 : depth;
          if (v instanceof RowSetImpl)
            ((RowSetImpl)v).readXML(child, nd);
          else if (v instanceof ViewRowImpl)
          {
            Element re = childElement(child, ((ViewRowImpl)v).getXMLElementTag(), null);
            if (re != null)
              ((ViewRowImpl)v).readAttrs(re, ((ViewRowImpl)v).getAttributeDefImpls(), nd, rdr, set, withKeys, errors);
          }
          continue;
        }
        Object val = a.getXMLContentValue(child, true);
        // Only plain attributes count as read; accessor elements never do.
        read = true;
        if (!set)
          populateAttribute(idx, val);
        else if (isAttributeUpdateable(idx))
        {
          Object cur = getAttributeInternal(idx);
          // Equal values are not set again, so an unchanged value raises no change and does not
          // modify the row.
          if (cur == null ? val != null : !cur.equals(val))
            setAttribute(idx, val);
        }
      }
      catch (JboException e)
      {
        // With errors given, reading goes on past a failing attribute.
        if (errors == null)
          throw e;
        errors.add(e);
      }
    }
    return read;
  }

  private boolean isKeyAttribute(AttributeDef a)
  {
    AttributeDef[] keys = getViewObjectImpl().getKeyAttributeDefs();
    for (int i = 0; keys != null && i < keys.length; i++)
    {
      // Compared by identity with the view object's key definitions.
      if (keys[i] == a)
        return true;
    }
    return false;
  }

  /**
   * Applies one XML row element to row, or to a new row of rowSet when row is null; an element
   * whose action attribute says "remove" removes the row. Key attributes of an existing row are set only
   * when keyChanged (the row was found by its old key). Returns null, or the failure: with
   * bundle a RowReadXMLException holding all failures, else the first one.
   */
  static Object updateRowFromXML(RowSetImpl rowSet, int depth, Element rowEl, AttributeDefImpl[] attrs,
                                 boolean keyChanged, ViewRowImpl row, boolean bundle, XmlDocumentReader rdr)
  {
    ArrayList errors = new ArrayList(2);
    try
    {
      // The action is checked first; a remove element with no existing row does nothing.
      if ("remove".equals(rowEl.getAttribute("bc4j-action")))
      {
        if (row != null)
          row.remove();
        return null;
      }
      boolean isNew = (row == null);
      if (isNew)
        row = (ViewRowImpl)rowSet.createRow();
      // Key attributes are set only for a new row or when the row was found by its old key.
      row.readAttrs(rowEl, attrs, depth, rdr, true, isNew || keyChanged, errors);
      // A new row is inserted after reading even when errors were collected for some attributes.
      if (isNew)
        rowSet.insertRow(row);
    }
    catch (JboException e)
    {
      // Failures in creating, inserting or removing the row are collected too.
      errors.add(e);
    }
    if (errors.size() == 0)
      return null;
    if (!bundle)
      return errors.get(0);
    // The row key is null when no row was found or created.
    return new RowReadXMLException(row == null ? null : row.getKey(), rowEl.getTagName(), errors);
  }
}
