package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Enumeration;
import oracle.jbo.DeadEntityAccessException;
import oracle.jbo.InvalidObjAccessException;
import oracle.jbo.Key;
import oracle.jbo.Row;
import oracle.jbo.RowIterator;
import oracle.jbo.ViewObject;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.ViewObjectDynAttr;
import oracle.jbo.common.WeakHashtable;
import oracle.jbo.common.WeakVector;
import oracle.jbo.common.ws.WSRowSetIteratorMarshaller;
import oracle.jbo.common.ws.WSRowSetMarshaller;

public class ViewObjectImpl extends ComponentObjectImpl 
    implements ViewObject, EntityListener, TransactionListener, 
               TransactionPostListener, WSRowSetMarshaller, WSRowSetIteratorMarshaller,
               ViewObjectDynAttr {
    protected ViewDefImpl         mViewDef;
    
    protected ViewAttributeDefImpl[] mAttrDefs;
    protected int                 mChgAttrIndUseCount;
    protected int[]               mChangedAttrIndices;
    int                           mMaxFetchSize = -1;
    
    private ArrayList             mDstAttributes;
    
    /**
     * List of QueryCollections associated with this ViewObject
     */
    private WeakHashtable         mQCs = new WeakHashtable(4);
    
    /**
     * Weak vector of ViewRowSet's associated with this ViewObject
     */    
    private WeakVector            mRowSets = new WeakVector(4);

    /*
     * LIST of prepared statements the view obj created that are not in use anymore.
     * The view obj is still alive, but it has closed the statements for these rsets.
     */
    private ArrayList             mFreedStmts = new ArrayList();
    
    
    /*
     * Flag set when we begin prepare rollback
     */
    private boolean               mPrepareRollback;
    
    private boolean               mListenToEntityEvents = true;

    private int                   mEventPropagation;

    private HashMap               mDirtyQCs = new HashMap(4);

    boolean                       mCreatingEntities;

  
    void afterRowUpdate(EntityImpl entity,int updateCount, int[] changedIndices, EntityEvent event, 
                            boolean joinKeyChanged, boolean fkAttrsChanged) {
      // With no mapped attribute changed, nothing is notified and no new row is created.
      if (updateCount == 0) {
        return;
      }
      QueryCollection qc;
      Enumeration en = mQCs.elements();
      byte postState = entity.getPostState();      

      int changedCount         = updateCount;
      
      boolean refreshCollRef = true;
      
      while (en.hasMoreElements())  {
        qc = (QueryCollection)en.nextElement();
        
        // Refresh the referenced entities only once, using the rows of the
        // first collection.
        if (refreshCollRef && joinKeyChanged) {
          // updateReferenceEntities may append indices of the referenced entity's view attributes
          // to changedIndices and return the larger count. The notifications below use that count.
          // It runs once, against the first collection only.
          changedCount = updateReferenceEntities(qc, entity,changedCount, changedIndices, null, qc.getRows(entity), refreshCollRef);
          refreshCollRef = false;
        }
        
        boolean bMoved = false;
        if (fkAttrsChanged) {
          // but first, try just moving rows to the right query collection
          bMoved = moveRows(qc, entity, event);
        }
        // if the rows were not moved and update propagation is on,
        // notify the row update
        if (!bMoved &&
            ((mEventPropagation & EVENT_PROPAGATION_UPDATE)!=0)) {
          // changedIndices may be the shared buffer, which is reused by the next event, and only
          // its first changedCount entries are valid. Each collection therefore gets its own array
          // trimmed to that length.
          int[] copy = new int[changedCount];
          System.arraycopy(changedIndices, 0, copy, 0, changedCount);
          notifyRowUpdated(qc, entity, copy, event.isMarkQCDirty());        
        }
      }
      // a new or initialized entity may now need a row in the collections
      if (postState != 0 && postState != -1)  {
          return;
      }
    
        if (!entity.isInRowList()) {
          return;
        }
        Enumeration en1 = mQCs.elements();
        while (en1.hasMoreElements())  {
            qc = (QueryCollection) en1.nextElement();
            
          // skip collections whose association is not consistent
          if (!qc.isAssociationConsistent()) {
            continue;
          }
          createNewRowInQC(qc, entity, event);
        } // one trip through all my query collections for this VO
    }


     /**
     * Handles the events of the entities used by this view object.
     * Events are ignored while a rollback is being prepared.
     */
  public void sourceChanged(final EntityEvent event)  {
      // Set by beforeRollback and cleared in afterRollback. Every entity event in between is
      // dropped, and the cache is cleared afterwards anyway.
      if (mPrepareRollback) {
          // ignore events
          return;
      }
      
      synchronized (getSyncLock())  {
          // the shared changed-index buffer may be taken below;
          // restore its use count afterwards
          final int backCount = mChgAttrIndUseCount;
          try  {
              EntityImpl entity = event.getEntity();
              int        i;
          QueryCollection qc;
              int        eventType = event.getEventType();
            final byte postState = entity.getPostState();

            switch (eventType)  {
              case 0:  {
                  // attribute values changed
                  if (postState != 2 &&
                      postState != 1 &&
                      postState != 0 && 
                      postState != -1) {                    
                  break;
                  }
                  
                  int[]          changeIndices     = null;
                  int[]          columnIndices;
                  ViewAttributeDefImpl vadimpl        = null;
                  int            j;
                  int            changeCount       = 0;
                  boolean        changeJoinFK      = false;
                  
                  columnIndices = event.getChangedColumns();
                  
                  getAttributeCount();
                  
                  AttributeDefImpl adimpl  = null;
                  
                  Object value           = null;
                  Object[] oldValues     = event.getOldValues();
                boolean bJoinedEntities = false;
                boolean bFkAttrsChanged  = false;
                if (mViewDef.mEOInfoRefs.size() > 1) {
                  bJoinedEntities = true; 
                }else {
                  bJoinedEntities = false;
                }
                
                  
                // stuff the changes into a bucket for later broadcast          
                for (i = 0; i < columnIndices.length; i++)  {
                  adimpl = entity.mEbi.getAttributeDefImpl(columnIndices[i]);
                  int[] indices = mViewDef.viewAttrsForEntityAttr(adimpl);
                  if (indices == null) {
                    continue;
                  }
                  for (j = 0; j < indices.length; j++) {
                    vadimpl = mAttrDefs[indices[j]];
                    // a foreign key attribute only counts if its value
                    // differs from the old one
                    if (mDstAttributes != null && isForeignKey(vadimpl)) {
                      boolean changeUpdate = false;
                      value    = entity.getAttribute(adimpl.mIndex);
                      // oldValues[i] belongs to columnIndices[i]. Both null counts as unchanged,
                      // and exactly one null counts as changed.
                      Object o = oldValues[i];
                      if (o != null && value != null) {
                        if (!value.equals(o)) {
                          changeUpdate = true;
                        }
                      }else if (!(o == null && value == null)) {
                        changeUpdate = true;
                      }
                      // An unchanged foreign key attribute is neither recorded as changed nor
                      // counted as a foreign key move.
                      if (!changeUpdate) {
                        continue;
                      }
                      bFkAttrsChanged = true;
                      if (Diagnostic.isOn()) {
                        
                      }
                    }

                    // with more than one entity usage, note whether a join key changed
                    if (bJoinedEntities) {
                      changeJoinFK = vadimpl.isJoinFK();
                      if (Diagnostic.isOn() && changeJoinFK) {
                        Diagnostic.println("VO: " + getName()+
                          "Join key '" + vadimpl.mName +"' value changed");
                      }                                                                       
                    }
                    // Only the first taker gets the shared buffer. A nested event that arrives
                    // while it is taken gets a fresh array sized to the attribute count, so the
                    // outer event's indices are never overwritten.
                    if (changeIndices == null) {
                      if (mChgAttrIndUseCount == 0) {
                        mChgAttrIndUseCount++;
                        changeIndices = mChangedAttrIndices;
                      }else {
                        changeIndices = new int[getAttributeCount()];
                      }
                    }
                    changeIndices[changeCount++] = indices[j];
                  }//loop thru this entity attrs, if any
                }//loop through changed entity indices
                  
                // afterRowUpdate also runs without update propagation when a join or foreign key
                // changed, or when the entity is new, so rows can be moved, re-referenced or
                // created.
                if (((mEventPropagation & EVENT_PROPAGATION_UPDATE)!=0) 
                  || changeJoinFK 
                  || bFkAttrsChanged
                  || (postState == 0 
                  || postState == -1)) {
                    
                  afterRowUpdate(entity, changeCount, changeIndices,event, changeJoinFK, bFkAttrsChanged);
                }
                break;
              }
                  
              case 1:  {
                // entity removed
                if (postState == 3 ||
                    postState == 4) {
                  Enumeration  en;
                  en = mQCs.elements();
                  while (en.hasMoreElements())  {
                    qc = (QueryCollection)en.nextElement();
                    qc.afterRemove(entity);
                  }          
                  afterEntityRemove(entity);
                }
                break;
              }
                  
              case 2:  {
                // entity about to be removed
                beforeEntityRemove(entity);
                break;
              }
                  
              case 3:  {
                // primary key changed
                Enumeration en  = mQCs.elements();
                Key newKey = event.getNewKey();
                while (en.hasMoreElements())  {
                  // find all rows that contain the entity and set their new primary key
                  qc = (QueryCollection)en.nextElement();
                  Row[] rows = qc.getRows(entity);
                  if (rows != null) {
                    for (int r = 0; r < rows.length; r++) {
                        ((ViewRowImpl)rows[r]).getRowStorage().setChangedPK(entity,newKey);
                    }
                  }
                }
                break;
              }
            }
          }finally  {
              mChgAttrIndUseCount = backCount;
          }
      }
  }

  public void showCursorUsage(final Writer w)  {
    final PrintWriter pout = new PrintWriter(w, true);
    pout.println("ViewObject " + getName());    
    Enumeration       en = mQCs.elements();
    int               count = 0;
    while (en.hasMoreElements())  {
      QueryCollection qc = (QueryCollection)en.nextElement();
      // A collection counts as in use while it holds a statement.
      if (qc.mStatement != null) {
        count++;
      }
    }
    pout.println("\tNumber of prepared statements in-use: " + count);
    pout.println("\tNumber of prepared statements freed: " + mFreedStmts.size());    
  }

    
  //--------------------------------------------------------------------------------------------------------------
  // Entity event override function for subclasses
  // Invoked when an entity is about to be removed
  //--------------------------------------------------------------------------------------------------------------
  protected void beforeEntityRemove(Entity entity) {
    
  }
  //--------------------------------------------------------------------------------------------------------------
  // Entity event override function for subclasses
  // Invoked when the Entity has been removed
  //--------------------------------------------------------------------------------------------------------------
  protected void afterEntityRemove(Entity entity) {
    
  }

    
    
  public void afterCommit(TransactionEvent e) {
    ApplicationModuleImpl am = (ApplicationModuleImpl)getParent();
    if (Diagnostic.isOn()) {
      Diagnostic.println(mObjName +" notify COMMIT ... ");
    }
            
    // A requery after commit happens only when the owning application module's definition asks for
    // it.
    if (((ApplicationModuleDefImpl)am.getDef()).isRequeryOnCommit()) {
      notifyRefresh();
    }
  }

  public void clearCache() {
    synchronized (getSyncLock()) {
      doClearCache();
      notifyViewClearCache();
    }
  }
  
  void doClearCache() {
    if (Diagnostic.isOn()) {
      Diagnostic.println("Clearing VO cache for " + mObjName);
    }
      // Collections are cleared first, then the dirty map, and only then are the row sets
      // refreshed.
      clearQueryCollectionCache();
      mDirtyQCs.clear();
    notifyRefresh();
  }

  
  public void afterRollback(TransactionEvent e) {
    if (Diagnostic.isOn()) {
      Diagnostic.println(mObjName +" notify ROLLBACK ... ");
    }        
    // The flag is cleared before the cache is cleared, so entity events are handled again from
    // this point.
    mPrepareRollback = false;
    doClearCache();
    
  }

  public void afterRemove(TransactionEvent e) {
  }

  public void beforeCommit(TransactionEvent e) {
  }

  public void beforeRollback(TransactionEvent e)  {
    // entity events are ignored until the rollback has completed
    mPrepareRollback = true;
  }

  public boolean isTransientTransactionListener()  {
      return false;
  }

  public boolean isPostedToDB() {
    return false;
  }

  public void setPostedToDB(boolean newVal) {
  }

  public int getTransPostHandle() {
    return -1;
  }

  public void setTransPostHandle(int transPostHandle) {
  }

  void beforePost(TransactionEvent e) {
  }

  public void postChanges(TransactionEvent e) {
  }

  public boolean isTransientTransactionPostListener()   {
    return false;
  }

  void afterPost(TransactionEvent e) {
    Enumeration  en;
    en = mQCs.elements();
    
    while (en.hasMoreElements())  {
      QueryCollection qc = (QueryCollection)en.nextElement();
        // Every collection is marked for reset and its cache cleared after a post. The
        // dirty-collection map is kept only when mMaxFetchSize is 0.
        qc.markForReset();
        clearQueryCollectionCache(qc, false);
    } 
    
    if (mMaxFetchSize != 0) {
      mDirtyQCs.clear();
    }
  }

  void resetIterators(QueryCollection qc)  {
    ViewRowSetImpl rsi;
    for (int i = 0; i < mRowSets.size(); i++)  {
      rsi = (ViewRowSetImpl)mRowSets.elementAt(i);
      if (rsi != null) {
        if (qc == rsi.getQueryCollection()) {
          rsi.resetIterators();
        }
      } 

    }
  }

  private void notifyViewClearCache() {
    getDBTransactionImpl().fireViewClearCacheEvent(new ViewObject[]{this});
  }
  
  /**
   * Every row set's collection is reset before any row set is notified. mRowSets is weak, so its
   * entries may be null.
   */
  private void notifyRefresh() {
    ViewRowSetImpl rsi = null;
    int i=0;
    for (i = 0; i < mRowSets.size(); i++)  {
      rsi = (ViewRowSetImpl)mRowSets.elementAt(i);
      if (rsi != null) {
        rsi.resetQC();
      } 
    } 
    // then notify each row set of the refresh
    for (i = 0; i < mRowSets.size(); i++)  {
      rsi = (ViewRowSetImpl)mRowSets.elementAt(i);
      if (rsi != null) {
        rsi.notifyRefresh(true, false, false, false);
      } 
    } 
  }


  
  public void setListenToEntityEvents(boolean listenToEntityEvents) {
    if (mListenToEntityEvents == listenToEntityEvents) {
      return;
    }
    mListenToEntityEvents = listenToEntityEvents;
    if (listenToEntityEvents) {
      // Listeners are re-added here only when no row sets exist.
      if (mRowSets.size() == 0) {
        addEntityListeners();
      }    
    }else {
      removeEntityListeners();
    }
  }
    
  void addEntityListeners() {
    // Nothing is registered while listening is off, or without a real transaction.
    if (!mListenToEntityEvents) {
      return;
    }      
    DBTransaction txn = getDBTransaction();
    
    if (txn == null || (txn instanceof NullDBTransactionImpl)) {
      return;
    }
    
    EntityDefImpl[] entitydefs = getEntityDefs();
    if (entitydefs == null) {
      return;
    }
    EntityCache eCache;
    
    for (int i = 0; i < entitydefs.length; i++) {
      eCache =((DBTransactionImpl)txn).findEntityCache(entitydefs[i]);
      eCache.addEntityListener(this);
    }
  }
  
  void removeEntityListeners() {
    DBTransaction txn = getDBTransaction();
    if (txn == null || (txn instanceof NullDBTransactionImpl)) {
      return;
    }

    EntityDefImpl[] entitydefs = getEntityDefs();
    if (entitydefs == null) {
      return;
    }
    EntityCache eCache;
    
    for (int i = 0; i < entitydefs.length; i++) {
      eCache =((DBTransactionImpl)txn).getEntityCache(entitydefs[i]);
      // The cache lookup may return null, and then there is no listener to remove.
      if (eCache != null) {
        eCache.removeEntityListener(this);
      }
    }
  }
  
  void addTxnAndEntityListeners(DBTransaction txn) {
    if (txn == null) {
      // Error 111 is raised for a missing transaction before any listener is registered.
      throw new InvalidObjAccessException(111,getName());
    }
    txn.addTransactionListener(this);
    txn.addTransactionPostListener(this);
    addEntityListeners();
  }
  
  static int EVENT_PROPAGATION_UPDATE = 1;

    
  /**
   * Adds the given event propagation flags to this view object.
   */
  void propagateEvent(int refresh)  {
    // Flags are only ever added with OR here, never cleared.
    mEventPropagation |= refresh;
  }
  
  /**
   * Returns true if any row set of this view object asks for its
   * event propagation to be refreshed.
   */
  boolean refreshEventPropagation() {
    ViewRowSetImpl rsi = null;
    
    for (int i = 0; i < mRowSets.size(); i++)  {
      rsi = (ViewRowSetImpl)mRowSets.elementAt(i);
      if ((rsi != null) && rsi.refreshEventPropagation()) {
        return true;
      }
    }
    return false;
  }
  
  int updateReferenceEntities(QueryCollection collection, EntityImpl changedEntity, int changeCount, int[] ndx, ViewAttributeDefImpl[] vadas, Row[] vrows, boolean dochange) {
    int i, index, j;
    int ei;
    int changedCount = changeCount;
    EntityImpl orgRef = null;
    EntityImpl value = null;
    boolean bchange = false;
    // Only the first row is read for entities and keys. Every row in vrows receives the updated
    // reference.
    if (vrows == null || !(vrows[0] instanceof ViewRowImpl)) {
      return changedCount;
    }
    ViewRowImpl vr = (ViewRowImpl)vrows[0];
    ViewAttributeDefImpl vad = null;
    Object obj = null;
    Key fkey = null;
    EntityAssociationReference ear = null;
    ViewAttributeDefImpl[] vads = null;
    ViewAttributeDefImpl vada = null;
    
    for (i = 0; i < changedCount; i++) {
      obj = null;
      // Either vadas or ndx carries the changed attributes. New entries are appended to the same
      // array past changeCount, so the caller's array needs spare room. Negative indices in ndx
      // are skipped.
      if (vadas != null) {
        vad = vadas[i];
      }else {
        index = ndx[i];
        if (index < 0) {
          continue;
        }
        vad = mAttrDefs[index];        
      }
      if (!vad.isJoinFK()) {
        continue;
      }
      ArrayList refs = vad.getEntityAssociationReferences();
      for (j = 0; refs != null && j < refs.size(); j++) {
        value = null;
        ear = (EntityAssociationReference)refs.get(j);
        if (!ear.getOtherEntityReference().isReference()) {
          continue;
        }
        fkey = getForeignKeys((EntityImpl)vr.getEntity(ear.getEntityReference()), ear);
        if (fkey == null) {
          continue;
        }
        EntityReference entref = ear.getOtherEntityReference();
                    //  check the current referenced entities values against the new entity set
                    //  and if not equal update the current referenced entities
        ei = mViewDef.getEntityIndex(entref);
        orgRef = vr.getEntity(ei);
        // When the other end is the primary key, the entity is looked up by the key, unless every
        // key value is null. Otherwise the accessor result is used: an entity, or the first row of
        // an iterator.
        if (ear.getEntityAssociation().findEndByName(ear.getOtherEndName()).isPrimaryKeys()) {
          if (!fkey.isNull()) {
            value = entref.getEntityDef().findByPrimaryKey(getDBTransactionImpl(), fkey);
          }
        }else {
          obj = ear.getAccessor().get(vr.getEntity(ear.getEntityReference()));
            if (obj instanceof EntityImpl) {
              value = (EntityImpl)obj;
            }else if (obj instanceof RowIterator) {
              value = (EntityImpl)((RowIterator)obj).first();
            }            
        }    
        if (value == null) {
          // No referenced entity was found. For a new entity whose reference takes part in inserts
          // and has a key, an entity is initialised from the key and added to its cache in place
          // of the lookup.
          if (changedEntity != null && 
              (changedEntity.getPostState() == 0 || 
               changedEntity.getPostState() == -1) &&
              entref.isInsertParticipant() && !fkey.isNull()) {
            value = (EntityImpl)vr.getEntity(entref);
            initReferenceEntity(value, fkey, ear);
            value.getEntityCache().add(value);
            vads = entref.getViewAttributeDefImpls();
            if (dochange) {
              // record the changed view attributes of the new reference entity
              for (int k = 0; k < vads.length; k++) {
                if (value.isAttributeChanged(vads[k].getAttributeDefImpl().getIndex())) {
                  if (vadas == null) {
                    ndx[changedCount++] = vads[k].getIndex();
                  }else {
                    vadas[changedCount++] = vads[k];
                  }
                }
              }
            }
          }else {
            if (Diagnostic.isOn()) {
              Diagnostic.println("Referenced row not found in VO: " + getName() +
                ", EO base: " + entref.getName() +
                ", key: " + fkey);
            }
          }
        }else {
          // A referenced entity in post state 3 or 4 cannot be attached to a row.
          if (value.getPostState() == 3) {
            throw new DeadEntityAccessException(value.getEntityDef().getName(), value.getPrimaryKey());
          }else if (value.getPostState() == 4){
            throw new DeadEntityAccessException(value.getEntityDef().getName(),value.getPrimaryKey());
          }
        }
        if (collection != null) {
          for (Row qrows: vrows) {
            collection.updateReference((ViewRowImpl)qrows, value, ei);
          } 
        }else {
          vr.updateReference(value, ei);
        }
        // When the referenced entity was replaced, each of its view attributes is compared value
        // by value. If either entity is null, all of them count as changed. They are recorded only
        // when dochange is set.
        if (orgRef != value) {
          vads = entref.getViewAttributeDefImpls();
          for (int k = 0; k < vads.length; k++) {
            vada = vads[k];
            AttributeDefImpl entAttrDefImpl = vada.getAttributeDefImpl();
            bchange = false;
            if (orgRef != null && value != null) {
              Object orgVal = orgRef.getAttribute(entAttrDefImpl.mIndex);
              Object newVal = value.getAttribute(entAttrDefImpl.mIndex);
              if (orgVal != null && newVal != null) {
                if (!newVal.equals(orgVal)) {
                  bchange = true;
                }
              }else if (!(orgVal == null && newVal == null)) {
                bchange = true;
              }
            }else {
              bchange = true;
            }
            if (bchange && dochange) {            
              if (vadas == null) {
                ndx[changedCount++] = vada.mIndex;
              }else {
                vadas[changedCount++] = vada;
              }
            }
          }//loop thru vads in the EntityReference
        }
      }//loop thru refs on the VO level A/T 
    }//loop thru changed indices on the VO level A/T
    
    return changedCount;
  }
    
  /**
   * Returns null for a null row, for an end without attributes, or when a key value is null and
   * was never changed. For keys (A,B) with A=10: if B is null and unchanged, the result is null;
   * if B was set to null, the result is Key{10,null}.
   */
  Key getForeignKeys(EntityImpl row, EntityAssociationReference eaf) {
    Key fkey = null;
    if (row == null) {
      return fkey;
    }
    
    AttributeDefImpl[] keys = eaf.getEntityAssociation().getAttributeDefImplsByEndName(eaf.getEndName());
    if (keys == null) {
      return fkey;
    }
    
    Object[] vals = new Object[keys.length];
    for (int i = 0; i < keys.length; i++) {
      vals[i] = row.getAttribute(keys[i].getIndex());
      if (vals[i] == null && !row.isAttributeChanged(keys[i].getIndex())) {
        return fkey;
      }
    }
    
    return new Key(vals);
  }

  private boolean createRowWithEntity(int ndx, EntityImpl entity, QueryCollection collection) {
    // No row is created while entities are being created by this view object, or for entities that
    // are not in the row list.
    if (!entity.isInRowList()|| mCreatingEntities) {
      return false;
    }
    boolean doCreate = false;
    if (ndx >= 0) {
      Row[] rows = collection.getRows(entity);
      // A row is created only when no row in the collection holds the entity, and it is added at
      // -1 only if it qualifies.
      if (rows == null || rows.length == 0) {
        doCreate = true;
      }
    }
    if (doCreate) {
      ViewRowImpl row = (ViewRowImpl)collection.getRowSetImpl().createRowWithEntities(new int[]{ndx}, new EntityImpl[] {entity}, collection.getRowInitValues());
      if (rowQualifies(row)) {
        collection.add(-1, row);
        return true;
      }
    }
    return false;
  }

  /*
   * Fills keyvals with the row filter's parameter values followed by the
   * foreign key values of the entity; oldkeyvals, if given, gets the values
   * from before the event. Returns the index of the entity usage whose
   * definition matches the entity, or -1.
   */
  private int bldKeysForMovingRows(QueryCollection qc, EntityImpl entity, EntityEvent event,
                                   Object[] keyvals, Object[] oldkeyvals) {
    int[] fKeyMap = getFKeyMap();
    if (fKeyMap == null) {
      return -1;
    }

    Object[] querykeys =  qc.getRowFilter().getParamValues();
    if (querykeys == null)  {
        return -1;
    }
    
    // keyvals must be at least as long as the filter's parameter values. The user parameters come
    // first and are kept as they are.
    System.arraycopy(querykeys, 0, keyvals, 0, querykeys.length);
    if (oldkeyvals != null) {
      System.arraycopy(querykeys, 0, oldkeyvals, 0, querykeys.length);
    }
  
    Object[] oldEntityVals = event.getOldValues();
    int[] changedColumns = event.getChangedColumns();

    int k = qc.getNumUserParams();
    int srcIndex = -1;
    int srcPos;
    int valSize = keyvals.length;
    getMapInfo();
    int index;
    // k advances for every entry, including skipped negative ones, so each entry keeps its own
    // slot. With 1 user parameter and fKeyMap {2,-1}, keyvals[1] gets the entity value and slot 2
    // keeps the parameter value.
    for (int i=0; i < fKeyMap.length;i++, k++) {

      if (fKeyMap[i] < 0) {
        continue;
      }
        
      srcPos = getMapInfo()[fKeyMap[i]].getSourceIndex();
      // A mapping without a source entity usage makes the whole key unusable.
      if (srcPos < 0) {
        return -1;
      }
     
      index = getMapInfo()[fKeyMap[i]].getIndex();

      // Positions at or past keyvals.length are not written, but the source index is still
      // searched.
      if (k < valSize) {
        keyvals[k] = entity.getAttribute(index);
        if (oldkeyvals != null) {
          oldkeyvals[k] = keyvals[k];

          // The old key keeps the current value unless the event changed that column, in which
          // case the event's old value is used.
          for (int j=0; j < changedColumns.length; j++) {
            if (changedColumns[j] == index) {
              oldkeyvals[k] = oldEntityVals[j];
              break;
            }
          }
        }
      }
      if ((srcIndex < 0) && srcPos >= 0 && (getEntityDef(srcPos) == entity.getEntityDef())) {
        srcIndex = srcPos;
      }
    }
    return srcIndex;
  }
}
