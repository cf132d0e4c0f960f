package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import oracle.jbo.AttributeList;
import oracle.jbo.DeadEntityAccessException;
import oracle.jbo.JboException;
import oracle.jbo.Key;
import oracle.jbo.PCollException;
import oracle.jbo.ReadOnlyAttrException;
import oracle.jbo.Row;
import oracle.jbo.RowAlreadyDeletedException;
import oracle.jbo.RowCreateException;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JBOClass;
import oracle.jbo.common.JboEnvUtil;
import oracle.jbo.common.WeakVector;
import oracle.jbo.pcoll.PCollInputStream;
import oracle.jbo.pcoll.PCollKeyInfo;
import oracle.jbo.pcoll.PCollOutputStream;
import oracle.jbo.pcoll.PCollPersistable;

/**
 * Holds the per-row state behind a ViewRowImpl, including the entity references, transient and
 * dynamic values, post state and persistence ids, so the outer row object can be dropped and
 * rebuilt while this storage lives on.
 */
class ViewRowStorage implements PCollPersistable, Serializable {

    private ViewRowImpl mOuter;
    static Class retainAccessorDomainClass;
    static Class csMessageBundleClass;

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers that lazily
     * cache class references need no checked-exception handling.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private Class mViewRowClass; // Class of the outer object

    /**
     * Weak references let the secondary outer rows be collected while still tracked here; elements
     * can come back null and every loop over this vector skips null entries.
     */
    private WeakVector mSecViewRows; // Weak References to the outer
                                     // ViewRowImp objects.
                                     // There would always be one, but when
                                     // passivating could be multiple instances
                                     // of the same object

    static final long serialVersionUID = 1153742097612164205L;

    /**
     * Set instead of STATUS_NEW when the transaction tracks new and modified rows only; the first
     * attribute set moves the row back to STATUS_NEW.
     */
    static final byte STATUS_INITIALIZED  = -1;
    static final byte STATUS_NEW          = 0;      // Entity is in a new state
    static final byte STATUS_UNMODIFIED   = 1;      // Entity hasn't changed since last refresh
    static final byte STATUS_MODIFIED     = 2;      // Entity has been detected as modified
    static final byte STATUS_DELETED      = 3;      // Entity deleted
    static final byte STATUS_DEAD         = 4;  

    private Object   mCalcs[];              // View Object Transient attrs.
    private ArrayList mDynAttrs;            // Attr Value Array[] for dynamic attrs

    private byte     mState = STATUS_UNMODIFIED;  // Flag to detect if entity has become dirty

    private Object mHandle;  // Our application defined object

    EntityImpl mRows[];     // Entity objects this row is based on

    ViewObjectImpl mVO;    // View Object this row is in
    /**
     * When this is null, getViewDef(), getViewAttributeDef() and getDynamicAttributeIndex() all
     * fall back to the VO's own definition.
     */
    ViewDefImpl mViewDef;  // View Def of the row, set only when it differs from the VO's def
    ViewAttributeDefImpl mAttrs[]; // Cache of the attributes to avoid downcast

    private QueryCollection mQC;  // Query Collection this row is in

    /**
     * Rows with a nonzero use count are never persisted, as canBePersisted() checks.
     */
    private int mUseCount;  // Number of ViewRowSets referencing this row

    private long mPersistId;                              // Persistable ID
    private long mPCollParentId;                          // The parent persistId

    private boolean mHasBeenPersisted;                    // If this storage has been persisted. Needed for refresh.
    private boolean mPCollChanged;

    /**
     * Once allocated, this list is sized to the entity count, so index i holds the old key of
     * entity i or null; writeObject clears it after use.
     */
    private ArrayList mChangedPK;                         // List of entity primary keys that are updated
                                                          // Usually this array should be null because it is a backup of the old
                                                          // entity pks when the row passivated.

    ViewRowStorage(ViewRowImpl row) {
      mOuter = row;
      // A new storage always starts as changed, so its first passivation writes it out.
      mPCollChanged = true;
    }

    /** Increment the use count for this object */
    final synchronized void addUse() {
      mUseCount++;
    }

    /** Decrement the use count for this object */
    final synchronized void releaseUse() {
      // A negative count means releaseUse() was called more often than addUse(); this is only
      // asserted when diagnostics are enabled, and the count is not clamped.
      mUseCount--;
      if (mUseCount < 0 && (Diagnostic.isOn() || Diagnostic.isStopOnAssert()))
          Diagnostic.ASSERT(false, "Object use count is negative on VR of VO "+
                                                  (mVO == null ? "null" : mVO.getName()));
    }

    /** Get the map info for this row */
    final MapInfo[] getMapInfo() {
      return getViewDef().getMapInfo();
    }

    /** Gets the View Def stored on this row */
    final ViewDefImpl getViewDefInternal() {
      return mViewDef;
    }

    /** Gets the View Def from the VO Def */
    final ViewDefImpl getViewDef() {
      // The row's own def wins only when it was set because it differs from the VO's def.
      return ( mViewDef == null ) ? mVO.getViewDef() : mViewDef;
    }

    /**
     * A row may be passivated only when no row set references it, the view def has every entity
     * primary key, and each non-null entity is still in some row list; otherwise its entities
     * could not be found again on activation.
     */
    public boolean canBePersisted() {
      if (mUseCount == 0 && getViewDef().mHasAllEOPKs) {
        int count = getEntityCount();
        for (int i=0; i < count; i++) {
          EntityImpl e = getEntity(i);
          if (e != null && !e.isInRowList()) {
            return false; // This entity is not referenced by anyone else - invalidate the vr
          }
        }
        return true;
      }
      return false;
    }

    public boolean getHasBeenPersisted() {
      return mHasBeenPersisted;
    }

    public void setHasBeenPersisted(boolean cd) {
      mHasBeenPersisted = cd;
    }

    public boolean getPCollChanged() {
      return mPCollChanged;
    }
  
  
    public void setPCollChanged(boolean val) {
      mPCollChanged = val;
    }
  
    public long getPersistentId() {
       // Zero means no id has been assigned yet; the first call takes the next id from the query
       // collection and keeps it for later calls.
       if (mPersistId == 0) {
           mPersistId = mQC.getNextObjId();
       }
       return mPersistId;
    }

    void usePersistentId(long id) {
       // Reserves ids up to this one in the manager so a later getNextObjId() cannot hand out the
       // same id, then copies it to every live secondary row.
       mQC.getPCollManager().useObjIdUpto(id);
       mPersistId = id;
       if (mSecViewRows != null) {
        for (int i = 0; i < mSecViewRows.size(); i++) {
          ViewRowImpl row = (ViewRowImpl)mSecViewRows.elementAt(i);
          if (row != null) {
            row.setPersistentId(id);
          }
        }
       }
    }
  
  
    public void setPersistentId(long id) {
       mPersistId = id;
    }
  
    public long getPCollParentId() {
       return mPCollParentId;
    }
  
    public void setPCollParentId(long id) {
       mPCollParentId = id;
    }

    private class PersKeyInfo {
      int mKeyId;
      Key mKey;
      PersKeyInfo(int keyId, Key key) {
        mKeyId = keyId;
        mKey = key;
      }
    }

    /**
     * Builds one key entry per entity slot, tagged with its entity def id, or -1 and a null key
     * for an empty slot. A row with no entities uses its transient key, or null when that key has
     * no attributes.
     */
    private PCollKeyInfo[] getPCollKeys(boolean allAvailable) {
      PCollKeyInfo pcArr[] = null;
      int cnt = getEntityCount();
      if (cnt == 0) {
        Key key = getRowImpl().getKey(); //return the transient key
        if (key != null && key.getAttributeCount() != 0)
          pcArr = new PCollKeyInfo[]{new PCollKeyInfo(-1,key)};
      } 
      else {
        pcArr = new PCollKeyInfo[cnt];
        for (int i=0; i < cnt; i++) {
          EntityImpl e = getEntity(i);
          if (e != null) {
            Key key = null;
            // A primary key saved by setChangedPK takes precedence over the entity's current key,
            // so activation looks the entity up by the key it had when it was passivated.
            if (mChangedPK != null && i < mChangedPK.size())
              key = (Key)mChangedPK.get(i);
            if (key == null) {
              key = e.getPrimaryKey();
            }
            pcArr[i] = new PCollKeyInfo(e.getEntityDef().getEntityDefId(),key);
            // Only passivation proper sets allAvailable to true, and that is when the query
            // collection is told which entity was written under which key.
            if (allAvailable) //No need to do this during serialization
              mQC.viewRowPassivated(this,e,key);
          }
          else {
            pcArr[i] = new PCollKeyInfo(-1,null);            
          }
        }  
      }
      return pcArr;
    }

    /**
     * Records the old key of the given entity row at that entity's slot; a null key or an entity
     * not found in this row is ignored. Only the first matching slot is set.
     */
    void setChangedPK(Row Row, Key key) {
      if (key == null) {
        return;
      }
      int cnt = getEntityCount();
      for (int i=0; i < cnt; i++) {
        if (getEntity(i) == Row) {
          if (mChangedPK == null) {
            mChangedPK = new ArrayList(4);
            // Pads the list to the entity count so set(i) is valid for every slot.
            JboEnvUtil.setSizeInArrayList(mChangedPK,cnt);
          }
          mChangedPK.set(i,key);
          return;
        }
      }
    }

    private static void readArray(Object Obj[], ObjectInputStream is) throws ClassNotFoundException, IOException {
      for (int i=0; i < Obj.length; i++) {
        Obj[i] = is.readObject();
      }      
    }

    /**
     * The read order must mirror writeObject exactly: view def flag and name, entity count,
     * optional entity def names, row class, persist id, calculated values, dynamic values and
     * state.
     */
    private void readObject(ObjectInputStream is) throws ClassNotFoundException, IOException {
      if (!(is instanceof PCollInputStream)) {
        Diagnostic.ASSERT(false, "ObjectInputStream "+is+" is not a PCollInputStream");
      }
      PCollInputStream pis = (PCollInputStream)is;
      // The query collection has to be set first because mVO comes from it, and the entity lookups
      // below need the VO's transaction.
      setQueryCollection((QueryCollection)pis.getListener());
      
      boolean vdefNull = is.readBoolean();
      if (!vdefNull) { // Get the ViewDefObject reference
        mViewDef = ViewDefImpl.findDefObjectNoSub(is.readUTF());
      }
      // Entity keys come from the key array the stream carries, not from the object data, and they
      // match the order getPCollKeys wrote them in.
      PCollKeyInfo pcKeyArr[] = pis.getKeyArr();
      mAttrs = null;
      int entCount = is.readInt();
      
      if (entCount > 0) {
          EntityReference[] eRefs = getViewDef().getEntityReferences();
          if (eRefs != null) {
              EntityImpl rows[] = new EntityImpl[eRefs.length];
              // Written only when eRefs was non-null at write time; it may be null, meaning every
              // entity uses the reference's default def.
              ArrayList edefList = (ArrayList)is.readObject();
              for (int i = 0; i< entCount; i++) {            
                  EntityImpl e = null;
                  Key key = (Key)pcKeyArr[i].mKey;
                  if (key != null) {
                    EntityDefImpl edef = null;
                    if (edefList != null)
                      edef = EntityDefImpl.findDefObjectNoSub((String)edefList.get(i));
                    if (edef == null) //In all likelyhood edefList will be null here
                      edef = eRefs[i].getEntityDef();
                    e =  edef.findByPrimaryKey(mVO.getDBTransactionImpl(),key);                            
                    // If an entity that was passivated can no longer be found by its key,
                    // activation fails rather than leaving a null slot for an entity that should
                    // exist.
                    if (e == null)
                      throw new RowAlreadyDeletedException(true,edef.getName(),key);
                    mQC.viewRowActivated(this,pis.getCollection(),e,key);
                  }
                  rows[i] = e;
              }
              setEntities(rows);
          }
      }

      // Safe to get the view row class once the VO def is found
      mViewRowClass = JBOClass.forName(is.readUTF());
      mPersistId = is.readLong();
      // -1 stands for a null mCalcs array, matching writeArray.
      int caCount = is.readInt();
      if (caCount < 0) {
        mCalcs = null;
      }
      else {
        mCalcs = new Object[caCount];
        readArray(mCalcs, is);
      }
      // The boolean is true when the dynamic attributes were null, so the list is read only when
      // that flag is false.
      mDynAttrs = (is.readBoolean() ? null : (ArrayList)is.readObject());

      mState = is.readByte();
    }

    /**
     * Writes the length followed by each element, or -1 for a null array, so readObject can tell
     * null apart from an empty array.
     */
    private static void writeArray(Object Obj[], ObjectOutputStream os) throws IOException {
      if (Obj != null) {
        os.writeInt(Obj.length);
        for (int i=0; i < Obj.length; i++) {
          os.writeObject(Obj[i]);
        }      
      }
      else {
        os.writeInt(-1);
      }
    }

    private void writeObject(ObjectOutputStream os) throws IOException {
        if (!(os instanceof PCollOutputStream)) {
          Diagnostic.ASSERT(false, "ObjectInputStream "+os+" is not a PCollOutputStream");
        }
        PCollOutputStream pos = (PCollOutputStream)os;
        // The keys have to be computed before mChangedPK is cleared further down, because they may
        // come from it.
        pos.setKeyArr(getPCollKeys(true));
        // True means the row uses the VO's view def, so no name is written.
        if (mViewDef == null) {
          os.writeBoolean(true);
        }
        else {
          os.writeBoolean(false);    
          os.writeUTF(getViewDef().getFullName());
        }
        
        int entCount = getEntityCount();
        os.writeInt(entCount);
        if (entCount > 0) {
            EntityReference[] eRefs = getViewDef().getEntityReferences();
            if (eRefs != null) {
              ArrayList edefList = null;
              for (int i = 0; i< entCount; i++) {            
                  EntityImpl e = getEntity(i);
                  // A name list is created, padded with nulls, at the first entity whose def
                  // differs from the reference's def. Every differing entity's def name is set in
                  // it.
                  if (e != null && e.getEntityDef() != eRefs[i].getEntityDef()) {
                      if (edefList == null) {
                        edefList = new ArrayList(entCount);
                        for (int j = 0; j < entCount; j++) 
                          edefList.add(null);
                      }
                      edefList.set(i,e.getEntityDef().getFullName());
                  }
              }
              os.writeObject(edefList);
            }
        }
        // Old keys were only needed for this write.
        mChangedPK = null;

        String vrclass = mOuter.getClass().getName();
        os.writeUTF(vrclass);
        os.writeLong(mPersistId);
        writeArray(mCalcs, os);
        os.writeBoolean(mDynAttrs == null);
        if (mDynAttrs != null) {
          os.writeObject(mDynAttrs);
        }

        os.writeByte(mState);

        // Once written, the outer row and every secondary row keep only the persist id and let go
        // of this storage; getRowImpl() recreates an outer row when it is needed again.
        mOuter.setPersistentId(getPersistentId());
        mOuter.setInner(null);      

        if (mSecViewRows != null) {
          for (int i = 0; i < mSecViewRows.size(); i++) {
            ViewRowImpl row = (ViewRowImpl)mSecViewRows.elementAt(i);
            if (row != null) {
              row.setPersistentId(getPersistentId());
              row.setInner(null);
            }
          }
        }
    }

    /**
      * Get the outer ViewRowImpl object.
      * When the outer object has been released, a new instance of the stored
      * view row class is created and attached to this storage.
      */
     final ViewRowImpl getRowImpl() {

       // Rebuilds the outer row from the class name saved at passivation, giving it this storage's
       // persist id and query collection.
       if (mOuter == null) {
           try {
             mOuter = (ViewRowImpl)mViewRowClass.newInstance();
           } catch (Exception e) {
             // Message 28021 gets the query collection name and the persist id as arguments.
             PCollException.throwException(csMessageBundleClass == null ? 
               (csMessageBundleClass = classForName("oracle.jbo.CSMessageBundle")) :
               csMessageBundleClass,
               "28021", new Object[] {mQC.getName(), new Long(getPersistentId())}, null);
           }
           mOuter.setPersistentId(getPersistentId());
           mOuter.setInner(this);
           mOuter.initQueryCollection(mQC); 
         }
         return mOuter;
     }
    
     
    /**
      * Registers a secondary outer row sharing this storage
      */
     final void setRowImpl(ViewRowImpl outer) {
       // The primary outer row is never added as a secondary row, and a duplicate is never added
       // twice.
       if (mOuter == outer) {
         return;
         
       }
       if (outer != null) {
         if (mSecViewRows == null) {
           mSecViewRows = new WeakVector(2);
         }
         if (!mSecViewRows.contains(outer))
           mSecViewRows.addElement(outer);
       }
     }

    /** Initialize this object */
    final void init(ViewDefImpl vdef, QueryCollection qc, boolean entState) {
      // mViewDef is redundant unless the view def is a sub interface of the VO's view def.
      if (vdef != qc.getViewObjectImpl().getViewDef())
          mViewDef = vdef;
      mQC = qc;
      mVO = mQC.getViewObjectImpl();
      mAttrs = null;
      mPCollChanged = true;
      mCalcs = new Object[getViewDef().getCalculatedAttributeCount()];
      
      mDynAttrs = null;
      if (entState) {
        // The state is set only when entState is true; otherwise it stays unchanged.
        mState = (mVO.getDBTransactionImpl().isTrackNewAndModifiedRowsOnly()) ? STATUS_INITIALIZED : STATUS_NEW;
      }
    }

    /** Initialize the default values for this new row */
    protected void initDefaults() {
        ViewAttributeDefImpl defs[] = getViewAttributeDefs();
        for (int i=0; i < defs.length; i++) {
            Object uValue = defs[i].getDefaultValue();
            // Only non-null defaults are applied, and only to attributes still null, so values
            // already passed to create() are kept.
            if (uValue != null) {
              // check if the value has already been set by calling create()
              if (getAttributeInternal(i) == null) {
                   // Uses the "as changed" path so entity-backed defaults are treated as modified
                   // data.
                   populateAttributeAsChanged(i, uValue);
              }
            }
        }
    }

    /** create entity rows as appropriate for this view def */
    void create(AttributeList list) {

      mState = (mVO.getDBTransactionImpl().isTrackNewAndModifiedRowsOnly() ? STATUS_INITIALIZED : STATUS_NEW);

      int count = getEntityCount();
      int acount = 0;
      String anames[] = null;
      if (list != null) {
        acount = list.getAttributeCount();
      }
      if (acount > 0) {
        anames = list.getAttributeNames();
      }
      MapInfo mapinfo[] = getMapInfo(); // only get this info once while looping through entities
      AttributeListImpl attrs = new AttributeListImpl(acount);
      ViewDefImpl vdef = getViewDef();
      // The entity association order has to be settled before entity references are read by index
      // below.
      vdef.processEntityAssociations();  // Make sure path to root matches PPR order
      EntityReference pref;
      for (int i = 0; i<count; i++) {
         EntityImpl e = getEntity(i);
         // attrs is an AttributeListImpl, so we can reuse it,
  if (i > 0)   // just need to make sure we clear it first
              attrs.clear();
         // Skips empty slots, entities already past the new or initialized state, and entities
         // already created, so a shared entity is only created once.
         if (e == null ||( e.getPostState() != STATUS_NEW && e.getPostState() != STATUS_INITIALIZED)
            || !e.isNotCreated())
            continue;

         try {
         
           // Pass down any associated master rows down to the detail
           // entity to better initialize it
           pref = vdef.getEntityReference(i);
           EntityAssociationReference pars[] = pref.getAssociationReferences();
           for (int j = 0; j < pars.length; j++) {
             // Only association ends where this entity is the other end are passed on; the parent
             // entity goes into attrs under the key "association name.end name".
             if (pars[j].getOtherEntityReference() == pref) {
                 StringBuffer assocPath = new StringBuffer(pars[j].getEntityAssociation().getName()).
                                          append('.').append(pars[j].getEndName());
                 Entity parentEntity = getEntity(vdef.getEntityIndex(pars[j].getEntityReference()));
                 if(parentEntity != null) {                    
           if (Diagnostic.isOn())
             Diagnostic.println("Passing to detail entity.create:+"+assocPath+" = "+parentEntity.getAttribute(0));
                    attrs.setAttribute(assocPath.toString(), parentEntity);
                 }
             }
           }
           if (acount > 0) {
             // Now pass the new values down to the entity if there are any
             for (int j = 0; j < acount; j++) {
               ViewAttributeDefImpl attr = (ViewAttributeDefImpl)mVO.lookupAttributeDef(anames[j]);
               // Only values for attributes mapped onto entity i are passed down; the index check
               // keeps dynamic attributes out of the mapinfo lookup.
               if (attr != null && attr.getIndex() < mapinfo.length && 
                  mapinfo[attr.getIndex()].getSourceIndex() == i) { // Adjust for the attributes list size
                 AttributeDefImpl aimpl = attr.getAttributeDefImpl();
                 Object value = list.getAttribute(j);
                 // populate the entity with the value converted to its Java type
                 attrs.setAttribute(aimpl.getName(), value);
                 e.populateAttributeAsChanged(mapinfo[attr.getIndex()].getIndex(), aimpl.convertToJava(value));
               }
             }
           }
           e.callCreate(attrs);
         } catch (Exception de) {
           // On failure the half-created entity is removed from the validation, post and
           // transaction managers; a JboException is rethrown as is and any other exception is
           // wrapped in a RowCreateException.
           e.removeFromValidationManager();
           e.removeFromTransactionPostManager();
           e.removeFromTransactionManager();
           if (de instanceof JboException) {
             throw (JboException)de;
           }
           throw new RowCreateException(true, e.getEntityDef().getName(), de);
         }
      }
    }

    /** Gets the query collection reference associated with this row */
    final QueryCollection getQueryCollection() {
      return mQC;
    }

    /** Sets the query collection reference associated with this row */
    final void setQueryCollection(QueryCollection qc) {
      // Setting the same collection again is a no-op, so the outer rows are not initialized a
      // second time.
      if (qc == mQC) {
        return;
      }

      mQC = qc;
      mVO = (mQC != null) ? mQC.getViewObjectImpl() : null;
      if (mOuter != null && mOuter.getQueryCollection()!= qc)
        mOuter.initQueryCollection(mQC);
      if (mSecViewRows != null) {
        for (int i = 0; i < mSecViewRows.size(); i++) {
          ViewRowImpl row = (ViewRowImpl)mSecViewRows.elementAt(i);
          if (row != null) {
            row.initQueryCollection(mQC);
          }
        }
      }
    }

    /**
     * Gets the Attribute Def information given the attribute index on this row impl.
     * Uses the View Def's attributes first (which is really the subview impls proxied )
     * then falls back on the VO's def objects
     */
    final ViewAttributeDefImpl getViewAttributeDef(int index) {
      // Indexes past the view def's own attributes are dynamic attributes. For example, with
      // vcount 5 and an offset of 8, index 6 becomes 1 and then 9 in the VO's array.
      if (mViewDef == null)
        return getViewAttributeDefs()[index];

      int vcount = mViewDef.getAttributeCount();

      if (index < vcount)
          return (ViewAttributeDefImpl)mViewDef.getAttributeDefs()[index];

      index -= vcount;
      index += mVO.getDynamicAttributeOffset();
      return getViewAttributeDefs()[index];
    }

    /** Gets the master view attribute defs as known to the View Object */
    final ViewAttributeDefImpl[] getViewAttributeDefs() {
      return mVO.getViewAttributeDefImpls();
    }

    /** Gets the view object accessor attribute on this row given the VDI accessor attribute def
     * If the view object needs to retain accessor domain objects, then they are fetched
     * from an instance of the RetainAccessorDomain class created and retained in the
     * dynamic transients array of the row.
     * Returns null if no view accessor was found, otherwise returned the proxied row set.
     */
    Object getViewLinkAccessorResult(ViewAttributeDefImpl lAttr) {
      Object res  = null ;
      int ind = -1;
      // In retain mode the accessor row set is kept in a RetainAccessorDomain inside a dynamic
      // attribute, and is rebuilt against the VO found by name, or a newly created one, after
      // activation.
      if (mVO.isViewLinkAccessorRetained() ) {
        String vlAttrName = ViewObjectImpl.vlAccResultAttrName(lAttr);
        ind = mVO.findAttributeDef(vlAttrName).getIndex();
        RetainAccessorDomain vlResContainer = (RetainAccessorDomain)
            getDynamicAttribute(getDynamicAttributeIndex(ind));
        if ( vlResContainer != null ) {
          res = vlResContainer.getRowSet();
          if ( res == null ) {
            AssociationDefImpl vlAssocDef1 =  (AssociationDefImpl)lAttr.getAttributeDefImpl();
            ViewDefImpl otherViewDef = lAttr.getOtherViewDef();
            String viewObjName = vlAssocDef1.getAssociationVOName(otherViewDef);
            // Invoking the passivation protocol of RetainAccessorDomain.
            ApplicationModuleImpl applModImpl = getDBTransactionImpl().getTxnApplicationModuleImpl();
            ViewObjectImpl vo = (ViewObjectImpl)applModImpl.findViewObject(viewObjName);
            //activate
            if (vo == null) {
              vo = (ViewObjectImpl)applModImpl.createViewObject(viewObjName, otherViewDef);
            }
            res = vlResContainer.getRowSet(vo);
          }
        }
      }
      if ( res == null ) {
        // calling non-retain-mode accessor code.
        res = lAttr.get(mOuter);
        // A value read the usual way while retaining is enabled is wrapped and stored, so later
        // calls reuse it.
        if ( mVO.isViewLinkAccessorRetained() && ( ind >= 0 ) ) {
          // We have a non-null value after having lazily retrieved the value prior to having been retained.
          // Hence we need to now retain it.
          if (res instanceof ViewRowSetImpl) {
            ApplicationModuleImpl applModImpl = getDBTransactionImpl().getTxnApplicationModuleImpl();
            applModImpl.addPassivatableRowSet( (ViewRowSetImpl) res );
          }
          this.setDynamicAttribute(getDynamicAttributeIndex(ind),
                                   new RetainAccessorDomain( (ViewRowSetImpl) res));
          // Making the attribute transient
          ViewAttributeDefImpl vlRAttrDef =
              (ViewAttributeDefImpl) mVO.getAttributeDef(ind);
          // The attribute's Java type is switched to RetainAccessorDomain once, and the attribute
          // is marked as a transient that is passivated.
          if ( vlRAttrDef.mJavaType != (retainAccessorDomainClass == null ? 
            (retainAccessorDomainClass = classForName("oracle.jbo.server.RetainAccessorDomain")) :
            retainAccessorDomainClass)) {
                vlRAttrDef.mJavaType = retainAccessorDomainClass == null ? 
                (retainAccessorDomainClass = classForName("oracle.jbo.server.RetainAccessorDomain")) :
                retainAccessorDomainClass;                
            mVO.setPassivatableTransientAttribute(vlRAttrDef,true);
          }
        }
      }
      return res;
    }

    /** Returns the attribute for the given Attribute Def index which
     * is relative to the View Impl and not the View Object Impl
     */
    Object getAttributeInternal(int index) {
      // -1 means no attribute, and gives null.
      if (index == -1) {
        return null;
      }
      Object res = null;
      MapInfo mapinfo[] = getMapInfo();
      if (index < mapinfo.length) {
        MapInfo mapInfo = mapinfo[index];  // only get this info once while looping through entities
        int rindex = mapInfo.getSourceIndex();
        int aindex = mapInfo.getIndex();
        // Attributes mapped to an entity read from that entity, and a missing entity gives null.
        // Unmapped attributes either come from a view link accessor (kinds 2 and 6) or from the
        // calculated array.
        if (rindex != -1) {
           EntityImpl refRow = mRows[rindex];
           res = (refRow == null) ? null : refRow.getAttribute(aindex);
        } else {
          ViewAttributeDefImpl lAttr = getViewAttributeDef(index);
          int lAttrKind = lAttr.getAttributeKind();
          // view link accessor kinds
          if ( ( lAttrKind == 2) ||
               ( lAttrKind == 6) ) {
             res = getViewLinkAccessorResult( lAttr );
          }
          else {
            res = mCalcs[aindex];
          }
        }
      } else { // See if it is a dynamic attribute def that applies to this row
          ViewAttributeDefImpl lAttr = getViewAttributeDef(index);
          int lAttrKind = lAttr.getAttributeKind();
          // view link accessor kinds
          if ( ( lAttrKind == 2) ||
               ( lAttrKind == 6) ) {
             res = getViewLinkAccessorResult( lAttr );
          }
          else {
            res = getDynamicAttribute(getDynamicAttributeIndex(index));
          }
      }
      
      // Entity row sets are swapped for the matching view row set, which is created when none
      // exists yet.
      if (res instanceof EntityRowSetImpl) {
        EntityRowSetImpl rowSet = (EntityRowSetImpl)res;
        QueryCollection qc = rowSet.getQueryCollection();
        ViewRowSetImpl vrs = rowSet.getViewObjectImpl().findRowSetForQueryCollection(qc,true);        
        if (vrs == null) 
          vrs = qc.createViewRowSet();
        res = vrs;
      }
      
      return res;
    }

    /** Set the value of the given attribute on the row, causing
     * all necessary events to fire for this origination call.
     */
    void setAttributeInternal(int index, Object value) {
      // The first set on an initialized row puts it back to NEW, so the row is tracked.
      if (mState == STATUS_INITIALIZED) {
        mOuter.setNewRowState(STATUS_NEW); // make sure it is set back to NEW state
      }

      // In deferred mode the value is not written here; only the changed flag is set.
      if (!((ApplicationModuleImpl)mVO.getApplicationModule()).isDeferredMode() )
        setAttributeValue(index,value);
      else
        mPCollChanged = true;
      if (mQC == null) {
        return;  // Row has been removed from the collection
      }
      if (mState == STATUS_NEW) {
        ViewAttributeDefImpl vattr = (ViewAttributeDefImpl)mVO.getAttributeDef(index);
        // A join foreign key set on a new row that is not yet in the collection updates the
        // referenced entity right away.
        if (vattr.isJoinFK() // Check if this is a Join column
          && mQC.indexOf(mOuter) == -1) {
          EntityImpl ref = (EntityImpl)getEntity(vattr.getEntityReference());
          ViewAttributeDefImpl attrs[] = new ViewAttributeDefImpl[mVO.getAttributeCount()];
          attrs[0] = vattr;
          mVO.updateReferenceEntities(mQC, ref, 1, null, attrs, new Row[] {mOuter}, true);
        }
      } else {
        // Any row other than a new one becomes MODIFIED after a set, including initialized ones.
        mState = STATUS_MODIFIED;
      }
    }

    /** Set the value of the given attribute on the row without causing
     * any events to fire.
     */
    void setAttributeValue(int index, Object value) {
        MapInfo mapinfo[] = getMapInfo();
        if (isAttributeUpdateable(index) == false) {
          throw new ReadOnlyAttrException(111, 
                                           csMessageBundleClass == null ? 
                                           (csMessageBundleClass = classForName("oracle.jbo.CSMessageBundle")) :
                                           csMessageBundleClass, 
                                           "27008", 
                                           mVO.getName(),getViewAttributeDef(index).getName());
        };
        
        if (index < mapinfo.length) {
          MapInfo mapInfo = mapinfo[index];  // only get this info once while looping through entities
          int rindex = mapInfo.getSourceIndex();
          int aindex = mapInfo.getIndex();
          if (rindex != -1) {
            Row refRow = (Row)getEntity(rindex);
            if (refRow != null) {
              refRow.setAttribute(aindex, value);
            } else {
              String detail = mVO.getName();
              throw new RowAlreadyDeletedException(detail, getViewAttributeDef(index).getEntityReference().getName());           	      
            }
            // Entity-backed sets return here and never reach notifyRowUpdated below; only
            // calculated and dynamic sets notify the VO.
            return;
          } else {
            mPCollChanged = true;
            mCalcs[aindex] = value;
          }
       } else {
          // Do the processing for dynamic attributes
          // Handle the writing of values into the array.
           setDynamicAttribute(getDynamicAttributeIndex(index), value);
       }
       mVO.notifyRowUpdated(mQC,mOuter,new int[] {index},true);
    }

    /** Get the entity object indicated by this entity ref
     *  @return the entity or null if the entity reference is not part of this view
     */
    Row getEntity(EntityReference eref) {
      // A row with its own view def resolves the reference by name against that def.
      if (mViewDef != null)
        eref = getViewDef().getEntityReference(eref.getName());
      int index = getViewDef().getEntityIndex(eref);
      return (index >= 0 ? getEntity(index) : null);
    }

    /** Get the entity index of a given Entity
     *  @return the entity index
     */
    int getEntityIndex(Row row) {
      int size = getEntityCount();
      // Searches from the end, so when the same entity fills several slots the highest index is
      // returned.
      for (int i = size - 1; i >= 0; i--) {
        if (getEntity(i) == row)
          return i;
      }
      return -1;
    }

    /** Gets the number of entity relations for this row */
    int getEntityCount() {
      return mRows == null ? 0 : mRows.length;
    }


    /** Gets the entity associated with the given entity index */
    final EntityImpl getEntity(int eidx) {
      return mRows[eidx];
    }

    /** Gets the entity associated with the given entity usage name */
    final EntityImpl getEntity(String name) {
      int eidx = getViewDef().getEntityIndex(getViewDef().getEntityReference(name));
      if (eidx == -1)
        return null;
      return getEntity(eidx);
    }

    /** Gets the array of entities associated with this view */
    EntityImpl[] getEntities() {
      if (mRows == null)
        return null;
      // Hands back a copy, so callers cannot replace entries in mRows.
      EntityImpl rows[] = new EntityImpl[mRows.length];
      System.arraycopy(mRows, 0, rows, 0, mRows.length);
      return rows;
    }

    /** Sets the array of entities associated with this view */
    final void setEntities(EntityImpl rows[]) {
      mPCollChanged = true;
      mRows = rows;
    }

    /** Sets the entity at the given entity index */
    void setEntity(int eidx, EntityImpl refRow) {
      mRows[eidx] = refRow;
    }

    /**
     * Checks if attribute can be updated.  Attribute is updateable if the entity
     * reference for the attribute is updateable, the underlying entity attribute is
     * updateable and attribute's update directive is updateable.
     * True for most cases
     */
    boolean isAttributeUpdateable(int attrIndex) {
        ViewAttributeDefImpl vattr = getViewAttributeDef(attrIndex);
        MapInfo mapinfo[] = getMapInfo();

        // Make sure that the entity reference is updateable
        EntityReference entRef = vattr.getEntityReference();
        // Check the entity reference of a scalar attribute
        if (vattr.mKind == 0 && entRef != null) {
          if ((entRef.isLockParticipant() == false) ||
              entRef.isReadOnly())
            return false;
        }
        if (entRef != null) {
          AttributeDefImpl attr = getViewAttributeDef(attrIndex).getAttributeDefImpl();
          int ai = attr.getIndex();
          EntityImpl entity = (EntityImpl)getEntity(entRef);
          if (entity != null && !entity.hasUpdatePrivilege(ai))
            return false;
        }

        boolean res = true;
        // Now check if attribute update is allowed
        switch (vattr.mUpdateable) {
        case 0:
            res = false;
            break;
        // Updateable only while new: an entity-mapped attribute needs an entity in state 0, and an
        // unmapped one needs the row itself to be new or initialized.
        case 1:
            // Check that the entity being accessed by the row is a new row
            if (attrIndex < mapinfo.length && mapinfo[attrIndex].getSourceIndex() != -1) {
                EntityImpl e = mRows[mapinfo[attrIndex].getSourceIndex()];
                if (e == null) {
                  res = false;
                } else
                res =  e.getEntityState() == 0 ?
                       e.isAttributeUpdateable(vattr.getAttributeDefImpl().getIndex()) : false;
            } else
                // Check that the VO entity is a new row
                res = (getPostState() == STATUS_NEW || getPostState() == STATUS_INITIALIZED);
            break;
        case 2:
            if (attrIndex < mapinfo.length && mapinfo[attrIndex].getSourceIndex() != -1) {
                EntityImpl entity = mRows[mapinfo[attrIndex].getSourceIndex()];
                if (entity == null) {
                   res = false;
                } else
                   res = entity.isAttributeUpdateable(vattr.getAttributeDefImpl().getIndex());
            }
            break;
        default:
            break;
        }
        return res;
    }

    void entityCacheAdd() {
      if (mRows == null) {
        return;
      }
      for (int i=0; i<mRows.length; i++) {
        EntityImpl entity = mRows[i];
        if (entity == null) {                            
            continue;
        }              
        try {         
          mPCollChanged = true;
          // Initialized entities are left out of the cache; the cache may return another instance,
          // which then replaces the entry. The query collection marker is always cleared in
          // finally.
          if (entity.getPostState() != STATUS_INITIALIZED)  {
            mQC.setEntityCacheAdd(entity); //defined so that the entity list gets the qc tag.
            mRows[i] = (entity.getEntityCache().add(entity));
          }
        }
        catch (DeadEntityAccessException e) {
          // A dead entity behind a one-to-one reference just empties the slot; any other dead
          // entity stops the passivation.
          if (getViewDef().getEntityReference(i).isReference()) { //The reference is one-one
            mPCollChanged = true;
            mRows[i] = null;
          }
          else   //Otherwise, we cannot continue the passivation process
            throw e;
        }
        finally {
          mQC.setEntityCacheAdd(null);
        }
      }
    }

    /**
     * Populates the attribute value without marking it as changed
     */
    protected void populateAttribute(int aindex, Object value) {
        MapInfo mapinfo[] = getMapInfo();
        if (aindex < mapinfo.length) {
          MapInfo mapInfo = mapinfo[aindex];  // only get this info once while looping through entities
          int rindex = mapInfo.getSourceIndex();
          int pindex = mapInfo.getIndex();
          if (rindex == -1) {
              mPCollChanged = true;
              mCalcs[pindex] = value;
          } else {
            // Assumes a non-null entity in the slot; an empty slot throws a NullPointerException.
            EntityImpl entity = mRows[rindex];
            entity.populateAttribute(pindex, value);
          }
        } else
            setDynamicAttribute(getDynamicAttributeIndex(aindex), value);
    }
    /**
     * Populates the attribute value, marking entity attributes as changed.
     */
    protected void populateAttributeAsChanged(int aindex, Object value) {
        MapInfo mapinfo[] = getMapInfo();
        if (aindex < mapinfo.length) {
          MapInfo mapInfo = mapinfo[aindex];  // only get this info once while looping through entities
          int rindex = mapInfo.getSourceIndex();
          int pindex = mapInfo.getIndex();
          if (rindex == -1) {
              mPCollChanged = true;
              mCalcs[pindex] = value;
          } else {
            EntityImpl entity = mRows[rindex];
            entity.populateAttributeAsChanged(pindex, value);
          }
        } else
            setDynamicAttribute(getDynamicAttributeIndex(aindex), value);
    }

    private int getDynamicAttributeIndex(int index) {
      // Same logic used by getViewAttributeDef
      if (mViewDef == null)
        return index - mVO.getDynamicAttributeOffset();
      else
        return index - mViewDef.getAttributeCount();
    }

    /** Returns the dynamic attribute for a given transient attribute index */
    Object getDynamicAttribute(int index) {
      return (mDynAttrs != null && index < mDynAttrs.size() ? mDynAttrs.get(index) : null);
    }
    
    

    /** Sets the dynamic attribute in the transient row map for a given transient attribute for this row */
    void setDynamicAttribute(int id, Object value) {
        // Grows the list to the VO's current dynamic attribute count before the set, because
        // dynamic attributes can be added after the row was made.
        int count = mVO.getDynamicAttributeCount();
        mPCollChanged = true;
        if (mDynAttrs == null) {
          mDynAttrs = new ArrayList();
          JboEnvUtil.setSizeInArrayList(mDynAttrs,count);
        } else if( count >= mDynAttrs.size()) {
          JboEnvUtil.setSizeInArrayList(mDynAttrs,count);
        }
        mDynAttrs.set(id, value);
    }

    /** Set the post state of this entity */
    void setPostState(byte newState) {
        mPCollChanged = true;
        // A new row stays NEW when it is marked modified, so it is still inserted rather than
        // updated.
        if (mState == STATUS_NEW && newState == STATUS_MODIFIED)
          return;
        mState = newState;
    }

    /** Get the post state of this row */
    byte getNewRowState() {
      // Any state other than initialized or new is reported as 127.
      return (mState == STATUS_INITIALIZED || mState == STATUS_NEW ? mState : (byte)127);
    }

    /** Get the internal state of this row, without ViewRowImpl converting it */
    byte getPostState() {
        return mState;
    }
    /**
     * Clears every reference to the given entity in this row.
     */
    void removeReference(EntityImpl Row) {
        for (int i = 0; i < mRows.length; i++) {
            if (mRows[i] == Row) {
              mPCollChanged = true;
              mRows[i] = null;
            }
        }
    }

    /**
     * Replaces the entity referenced at the given index.
     */
    void updateReference(EntityImpl entity, int nindex) {
      mPCollChanged = true;
      mRows[nindex] = entity;
    }

    Object[] getCalcAttrs() {
      return mCalcs;
    }
    
    void setCalcAttrs(Object[] calcs) {
      mCalcs = calcs;
    }
    
    final DBTransactionImpl getDBTransactionImpl() {
      return mVO.getDBTransactionImpl();
    }
    
    Object getAttributeInternal(int aindex, byte value) {
      // Version 0 means the current value; other versions exist only for entity-mapped attributes.
      if (value == 0) 
        return getAttributeInternal(aindex);
      
      if (aindex == -1) {
        return null;
      }
      Object res = null;
      MapInfo mapinfo[] = getMapInfo();
      if (aindex < mapinfo.length) {
        MapInfo mapInfo = mapinfo[aindex];  // only get this info once while looping through entities
        int rindex = mapInfo.getSourceIndex();
        int index = mapInfo.getIndex();
        if (rindex != -1) {
           EntityImpl refRow = mRows[rindex];
           return (refRow == null) ? null : refRow.getAttribute(index, value);
        }
      } 
      throw new UnsupportedOperationException("Non-entity/Non-scalar attributes are not versioned");
    }

    /**
     * Requires a single update participant and takes the state of the first insert participant;
     * with none it reports UNMODIFIED.
     */
    byte getViewRowState() {
      if (!mVO.hasSingleUpdateParticipant())
        throw new JboException("Can't determine view row state with multiple entities");
      int[] ups = mVO.getInsertParticipants();
      if (ups.length == 0) {
        return STATUS_UNMODIFIED;
      }
      return getEntity(ups[0]).getPostState();
    }
}
