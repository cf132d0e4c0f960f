package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Dictionary;
import java.util.Hashtable;

import oracle.jbo.AttributeDef;
import oracle.jbo.CSMessageBundle;
import oracle.jbo.InvalidOperException;
import oracle.jbo.Key;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.WeakKeyHashtable;

/**
 * Internal caching class used by QueryCollection to track mapping from EntityImpl
 * to corresponding ViewRowImpl.  This is really just a hash table whose key is
 * the EntityImpl and corresponding value is an ArrayList of ViewRowIds that
 * reference the EntityImpl.
 */
class ViewRowCache {

    /**
     * The collection whose rows these ids point to; ids are turned back into rows and row indexes
     * through it.
     */
    private QueryCollection mQC;
    // map from EntityDef or Constant String -> ERToVRInfo Map
    private HashMap mViewRowMap;
    /**
     * Banner printed at the start and end of the dump listing.
     */
    static final String CACHE_DOTS = "*-*-*-*";

    /**
     * Provides support for map from Entity -> VR Info Map
     */
    class ERToVRInfo {
        /**
         * One byte counter per hash bucket of row keys. It is allocated on the first passivation
         * and dropped when mRowsInPStore returns to zero, so lookups can skip a restore when no
         * passivated row can match.
         */
        private byte[] mPStoreCount;
        private Dictionary mERToVRMap;
        private long mRowsInPStore;
        private boolean mIsKeyEntity;
        private static final int PSTORE_COUNT_SIZE = 31;
        /**
         * A byte counter wraps from 127 to -128 and then climbs to -1, so a bucket saturates after
         * 255 passivations. A saturated bucket is never decremented and reads as possibly
         * passivated until the whole array is dropped.
         */
        private static final byte PSTORE_TOO_MANY = (byte)-1;

        ERToVRInfo(Object noEnityKey) {
            // Entity groups are keyed by EntityDefImpl and hold EntityImpl keys in a
            // WeakKeyHashtable. The "NOENTITY" group holds row Keys in a plain Hashtable. clear()
            // casts on the same flag, so the two must stay in step.
            mIsKeyEntity = noEnityKey instanceof EntityDefImpl;
        }

        final ArrayList get(Object Key) {
            return (mERToVRMap != null) ? (ArrayList) mERToVRMap.get(Key) : null;
        }

        /**
         * The map is created on the first put, so get, remove and clear treat a null map as empty.
         */
        final void put(Object Key, ArrayList theValue) {
            if (mERToVRMap == null)
                mERToVRMap = mIsKeyEntity ? (Dictionary) new WeakKeyHashtable(4) : (Dictionary) new Hashtable(4);
            mERToVRMap.put(Key, theValue);
        }

        final void remove(Object Key) {
            if (mERToVRMap!= null)
                mERToVRMap.remove(Key);
        }

        final void clear() {
            if (mERToVRMap != null)
                if (mIsKeyEntity)
                    ((WeakKeyHashtable) mERToVRMap).clear();
                else
                    ((Hashtable) mERToVRMap).clear();
        }

        final long getRowsInPStore()                  { return mRowsInPStore;             }
        final Dictionary getERToVRMap()               { return mERToVRMap;                }
        /**
         * The bucket index is |hashCode| mod 31; for example, a hash of -65 gives 65 % 31 = 3.
         * Passivation and activation must pass equal Keys so they hit the same bucket.
         */
        final int getIndex(Key aKey)                  { int h = aKey.hashCode();
                                                        if (h < 0)
                                                            h = -h;
                                                        return h % PSTORE_COUNT_SIZE;     }
        /**
         * Entities are bucketed by primary key; anything else is expected to already be a Key.
         */
        final Key getRowKey(Object o)                 { return (o instanceof EntityImpl) ? ((EntityImpl)o).getPrimaryKey() : (Key)o; }

        /**
         * Call this only while getRowsInPStore() is positive, since mPStoreCount exists only then.
         * A zero bucket means no passivated row maps to this key's bucket, so the restore is
         * skipped.
         */
        final void restoreViewRowCache(QueryCollection qc, Object theEntity, ArrayList theRowList) {
            Key theKey = getRowKey(theEntity);
            if (theKey != null) {
                int index = getIndex(theKey);
                if (mPStoreCount[index] != 0) {   // Keys that map to this index may be in PStore.
                    qc.restoreViewRowCache(theEntity, theKey, theRowList, true);
                }
            }
        }

        final void viewRowPassivated(ViewRowStorage aVRS, EntityImpl theEntity, Key aKey) {
            mRowsInPStore++;
            if (mPStoreCount == null)
                mPStoreCount = new byte[PSTORE_COUNT_SIZE];

            int index = getIndex(aKey);
            // Once the counter for this index reaches PSTORE_TOO_MANY it is no longer changed.
            if (mPStoreCount[index] != PSTORE_TOO_MANY) {
                mPStoreCount[index] += 1;
                if (Diagnostic.isOn() &&
                    mPStoreCount[index] == PSTORE_TOO_MANY)
                    Diagnostic.println("###$$$ PSTORE_TOO_MANY reached!!! ###$$$");
            }
        }

        final void viewRowActivated(ViewRowStorage aVRS, EntityImpl theEntity, Key aKey) {
            mRowsInPStore--;
            // A negative total means more activations than passivations were reported. Reaching
            // zero drops the counters, which also clears saturated buckets.
            if (mRowsInPStore < 0) {
                Diagnostic.ASSERT(false, "mRowsInPStore is < 0 for " + theEntity.getEntityDef().getName() + ", key="+aKey);
            }
            else if (mRowsInPStore == 0)
                mPStoreCount = null;
            else {
                int index = getIndex(aKey);
                if (mPStoreCount[index] != PSTORE_TOO_MANY)
                    mPStoreCount[index] -= 1;
            }
        }

    }

    public ViewRowCache(QueryCollection qc) {
        mQC = qc;
        mViewRowMap = new HashMap(2);
    }

    /**
     * Entity rows are grouped by their EntityDef; any other object, such as a row Key, falls into
     * the single "NOENTITY" group.
     */
    private Object getMapKey(Object Entity) {
        if (Entity instanceof EntityImpl)
            return ((EntityImpl)Entity).getEntityDef();
        else
            return "NOENTITY";
    }

    /**
     * Notices for a group that has no cached rows are ignored, so its counters never see them.
     */
    void viewRowPassivated(ViewRowStorage aVRS, EntityImpl theEntity, Key aKey) {
        ERToVRInfo info = (ERToVRInfo) mViewRowMap.get(getMapKey(theEntity));
        if (info != null)
            info.viewRowPassivated(aVRS, theEntity, aKey);
    }

    void viewRowActivated(ViewRowStorage aVRS, EntityImpl theEntity, Key aKey) {
        ERToVRInfo info = (ERToVRInfo) mViewRowMap.get(getMapKey(theEntity));
        if (info != null)
            info.viewRowActivated(aVRS, theEntity, aKey);
   }

    /**
     * Stores the list of row ids for the given Entity or Key in the cache.
     */
    void putRowsIntoRowCache(Object theEntity, ArrayList theRowList) {
        // The group is created on first use; a later put for the same entity or Key replaces its
        // list.
        Object theMapKey = getMapKey(theEntity);
        ERToVRInfo info = (ERToVRInfo) mViewRowMap.get(theMapKey);
        if (info == null) {
            info = new ERToVRInfo(theMapKey);
            mViewRowMap.put(theMapKey, info);
        }
        info.put(theEntity, theRowList);
    }

    /**
     * Returns the live list, not a copy; callers that edit it change the cache.
     */
    private ArrayList getRowsFromRowCache(Object theEntity) {
        ArrayList theRowList = null;
        ERToVRInfo info = (ERToVRInfo) mViewRowMap.get(getMapKey(theEntity));
        if (info != null) {
            theRowList = info.get(theEntity);

            if (info.getRowsInPStore() > 0) {
                info.restoreViewRowCache(mQC, theEntity, theRowList);

                // The list is read again after the restore so that rows restored for this entity
                // are included.
                theRowList = info.get(theEntity);
            }
        }
        return theRowList;
    }

    /**
     * Precondition: the group exists. Callers reach this only after getRowsFromRowCache returned a
     * list, which requires the group.
     */
    private void removeRowsFromRowCache(Object theEntity) {
        ERToVRInfo info = (ERToVRInfo) mViewRowMap.get(getMapKey(theEntity));
        info.remove(theEntity);
    }

    /** This routine simply adds rowId to the appropriate place in the list.
     * The list may have gaps so the rowIds may not already be contiguous.
     * The id is inserted before the first larger id, or appended at the end;
     * nothing is added if the id is already present.  The isReassociate
     * flag does not affect the result.
     */
    void addToRowIds(ArrayList theRowIds, long theRowKey, boolean isReassociate) {
        // The list stays ascending without duplicates. For example, adding 5 to [3, 7, 9] gives
        // [3, 5, 7, 9], adding 7 leaves it unchanged, and adding 12 appends.
        int i;
        for (i = 0; i < theRowIds.size(); i++) {
            long currentRowId = ((Long)theRowIds.get(i)).longValue();
            if (currentRowId == theRowKey)
                // Row key is already in row set so just return.
                return;
            if (currentRowId > theRowKey) {
                theRowIds.add(i, new Long(theRowKey));
                // After an insert at i the size grows past i, so the append below runs only when
                // the loop ended without inserting.
                break;
            }
        }

        // If theRowIds is empty or our rowid belongs at the end of the
        // row id array then just add the new row id.
        if (i >= theRowIds.size())
            theRowIds.add(new Long(theRowKey));
    }

    /**
     * Each distinct entity on the row gets the row's persistent id. A row with no entities is
     * tracked under its own Key and needs key attributes, otherwise 25059 is thrown.
     */
    protected void addWithCheck(ViewRowStorage aVRS, boolean isReassociate) {
        // Avoid cycling through entities if no EntityKey naming support
        if (!mQC.getViewObjectImpl().isManageRowsByKey())
            return;

        ArrayList rowIds;
        int ec = aVRS.getEntityCount();
        ArrayList alreadyProcessedEntitys = new ArrayList();
        if (ec > 0) {
            for(int i=0; i<ec; i++) {
                // ToDo:  Is it necessary to check to see that the Entity
                // is in memory???
                EntityImpl theEntity = aVRS.getEntity(i);
                // Accessor row may contain duplicates...do not process if already
                // processed.  This avoid double bumping of reference count.
                if ((theEntity != null) && (!alreadyProcessedEntitys.contains(theEntity))) {
                    rowIds = null;
                    // Same group lookup as getMapKey performs for an EntityImpl.
                    ERToVRInfo info = (ERToVRInfo) mViewRowMap.get(theEntity.getEntityDef());
                    if (info != null)
                        rowIds = info.get(theEntity);

                    if (rowIds == null) {
                        rowIds = new ArrayList();
                        putRowsIntoRowCache(theEntity, rowIds);
                    }
                    addToRowIds(rowIds, aVRS.getPersistentId(), isReassociate);
                    alreadyProcessedEntitys.add(theEntity);
                }
            }
        }
        else {
            // Rows without Entitys are tracked by their Key.
            AttributeDef[] keyAttrs = mQC.getViewObjectImpl().getKeyAttributeDefs();
            if (keyAttrs != null && keyAttrs.length > 0) {
                Key newKey = aVRS.getRowImpl().getKey();
                ERToVRInfo info = (ERToVRInfo) mViewRowMap.get(getMapKey(newKey));
                rowIds = null;
                if (info != null)
                    rowIds = info.get(newKey);
                if (rowIds == null) {
                    rowIds = new ArrayList();
                    putRowsIntoRowCache(newKey, rowIds);
                }
                addToRowIds(rowIds, aVRS.getPersistentId(), isReassociate);
            }
            else{
                throw new InvalidOperException(CSMessageBundle.class, "25059", new Object[]{mQC.getViewObjectImpl().getName()});  // The View Object has no key attributes.
            }
        }
    }

    protected void add(ViewRowImpl aRow) {
        addWithCheck(aRow.getRowStorage(), false);
    }

    /**
     * Remove the referenced EntityImpl(s) from the underlying row set.
     * This is basically a row delete operation but the underlying rows are not
     * actually removed, only their reference is adjusted.
     * @param theVR A ViewRowImpl that is being removed from the row set
     * @param theEntity The EntityImpl being removed
     */
    protected boolean remove(ViewRowImpl theVR, EntityImpl theEntity) {
        // NOTE: ToDo:  The EntityImpl can be null if there are multiple Entitys
        // on the row and only the Exposer Entity is null
        if (isDeleteCandidate(theVR, theEntity)) {
            // Order matters. Rows referencing the entity are found through the entity's own list,
            // and the final removeReference can drop that list once this row's id is gone, so it
            // runs last.
            removeReferenceRows(theEntity);
            removeReferenceFromOthers(theVR, theEntity);
            removeReference(theVR, theEntity);
            return true;
        }
        return false;
    }

    /**
     * Return an int array containing the index (0-based) row number of
     * row in a row set collection.
     * Not used directly in ViewRowCache but useful.
     */
    protected int[] getViewRowIndexes(Object theKey) {
        ArrayList theRows = getRows(theKey);
        if (theRows == null)
            return null;
        // Each entry is the row's position in mQC as returned by indexOf.
        int[] theValues = new int[theRows.size()];
        for (int i=0; i<theRows.size(); i++)
            theValues[i] = mQC.indexOf(theRows.get(i));
        return theValues;
    }

    // Removes the Entity from every row that holds it through a reference usage.
    protected void removeReferenceRows(EntityImpl theEntity) {
        EntityReference[] theEntityRefs = mQC.getViewObjectImpl().getViewDef().getEntityReferences();
        // getRows builds a fresh list, so cache updates made by mQC.removeReference inside the
        // loop do not shift it.
        ArrayList theRowList3 = getRows(theEntity);
        // Process all rows with for this Entity.
        for (int i = theRowList3.size()-1; i >= 0; i--) {
            ViewRowImpl theRow = (ViewRowImpl)theRowList3.get(i);
            for (int k=0; k<theEntityRefs.length; k++) {
                // If we contain the Exposed Role Entity
                if (theEntity == theRow.getEntity(k) && theEntityRefs[k].isReference()) {
                    mQC.removeReference(theRow, theEntity);
                    // One removal per row, even if the entity fills several reference usages.
                    break;
                }
            }
        }
    }

    void removeReference(ViewRowImpl theVR) {
        // Go through the list of Entitys on the row and remove the rows with
        // this Entity from the row cache.
        int ec = theVR.getEntityCount();
        // A row with no entities is filed under its own Key, which is reached by passing a null
        // entity.
        if (ec > 0) {
            for (int z=0; z<ec; z++)
                removeReference(theVR, theVR.getEntity(z));
        }
        else
            removeReference(theVR, null);
    }

    protected void removeReference(ViewRowImpl theVR, EntityImpl theEntity) {
        // The removal of this row from the cache is done only for one entity
        // at a time; the caller handles rows with more than one Entity.
        Object theEntityOrKey = (theEntity == null)? theVR.getKey() : theEntity;
        ArrayList theRowIds = getRowsFromRowCache(theEntityOrKey);
        if (theRowIds != null) {
            long rowId = theVR.getPersistentId();
            if (Diagnostic.isOn())
                Diagnostic.println("ViewRowCache: removeReference, vr id = " + rowId);
            // Boxing to Long selects remove(Object), matched by value, rather than remove(int) by
            // position.
            theRowIds.remove(new Long(rowId));
            if (theRowIds.size() == 0)
                // If the Collection is empty for this Entity we should
                // remove the Key row from the map as well.
                removeRowsFromRowCache(theEntityOrKey);
        }
    }

    ViewRowImpl getRowFromId(long theRowId) {
        return mQC.getRowStorageFromId(theRowId).getRowImpl();
    }

    ArrayList getRowIds(Object theEntity) {
        return getRowsFromRowCache(theEntity);
    }

    /**
     * Rows come back in the order of the cached ids. Returns null for a null entity or for one
     * with no list.
     */
    protected ArrayList getRows(Object theEntity) {
        if (theEntity == null)
            return null;
        ArrayList theRowIds = getRowIds(theEntity);
        if (theRowIds == null)
            return null;
        ArrayList theRows = new ArrayList();
        // Create a new set for the caller to avoid internal properties of
        // the ViewRowCache from corrupting the row set.
        for(int i=0; i < theRowIds.size(); i++) {
            long rowId = ((Long)theRowIds.get(i)).longValue();
            theRows.add(getRowFromId(rowId));
        }
        return theRows;
    }

    /**
     * The row reference of theVR is moved from theOldEntity to
     * theNewEntity. This is typically called when the user changes a relationship
     * between two objects so one or the other has a new/different Entity in the
     * attribute position.
     * @param theVR The ViewRowImpl whose reference is being updated
     * @param theNewEntity The new Entity
     * @param theOldEntity The old Entity
     */
    protected void updateReference(ViewRowImpl theVR, EntityImpl theNewEntity, EntityImpl theOldEntity) {
        if (Diagnostic.isOn())
            Diagnostic.println("ViewRowCache: updateReference");

        // The old link is dropped only if the old entity fills at most one usage on the row. With
        // entities [A, B, A] and A as the old entity, the count reaches 2 and the row keeps its
        // link to A. With a single usage the loop is skipped and count stays 0.
        if (theOldEntity != null) {// first find out if oldEntity is unique on the row
            int count = 0;
            EntityImpl[] aEntities = theVR.getEntities();
            if (aEntities.length > 1) {
                for (int z = 0; z < aEntities.length; z++)
                    if ((theOldEntity == aEntities[z] && ++count > 1))
                        break;
            }
            if (count <= 1)
                removeReference(theVR, theOldEntity);
        }

        if (theNewEntity == null) {
            return;
        }
        ArrayList theRowIds = getRowIds(theNewEntity);
        if (theRowIds == null) {
            theRowIds = new ArrayList();
            putRowsIntoRowCache(theNewEntity, theRowIds);
        }
        // Adding is a no-op if the row is already listed under the new entity.
        addToRowIds(theRowIds, theVR.getPersistentId(), true);
    }

    public void dump(Writer vrcLog) {
        int count;
        int totalEntries = 0;
        PrintWriter vrcDebug = new PrintWriter(vrcLog, true);
        vrcDebug.println(CACHE_DOTS + " " + mQC.getViewObjectImpl().getName() + " ViewRow cache listing " + CACHE_DOTS);
        // The same definition can appear at several usages. Each definition is listed once, and
        // the inner loop over k collects entities from every usage that shares it.
        EntityDefImpl[] theEds = mQC.getViewObjectImpl().getViewDef().getEntityDefs();
        EntityImpl theEntity;
        ArrayList processedVRMapList = new ArrayList();
        ArrayList theEntityList;
        ArrayList theNullKeyEntityList;
        // Process each Exposed Role's EntityDefImpl
        for (int j=0; j<theEds.length; j++) {
            // Dump each EntityDefImpl used by the View.
            if (!processedVRMapList.contains(theEds[j])) {
                processedVRMapList.add(theEds[j]);
                vrcDebug.println(" EntityDefImpl: " + theEds[j].getName());
                ERToVRInfo info = (ERToVRInfo) mViewRowMap.get(theEds[j]);
                Dictionary dict = (info != null) ? info.getERToVRMap() : null;
                // Build list of all Entitys referenced by all VRs for this EntityDefImpl.
                // Entitys without a key are collected in a separate list.
                theEntityList = new ArrayList();
                theNullKeyEntityList = new ArrayList();
                for (int k=j; k < theEds.length; k++) {
                    if (theEds[k] == theEds[j])
                        for (int i=0; i<mQC.getCollectionSize(); i++) {
                            theEntity = ((ViewRowImpl)mQC.get(i)).getEntity(k);
                            if (theEntity != null) {
                                // Add the entity only if we haven't seen it before.
                                if (!theEntityList.contains(theEntity) && !theNullKeyEntityList.contains(theEntity)) {
                                    if (theEntity.getKey() == null)
                                        theNullKeyEntityList.add(theEntity);
                                    else
                                        theEntityList.add(theEntity);
                                }
                            }

                        }
                }
                // count is the number of entities whose row list is non-empty.
                count = dumpEntities(theEntityList, dict, vrcDebug, false);
                if (theNullKeyEntityList.size() > 0) {
                    vrcDebug.println(" Entities with NULL key...");
                    count += dumpEntities(theNullKeyEntityList, dict, vrcDebug, true);
                }
                vrcDebug.println(" (" + count + ") entries");
                totalEntries += count;
                vrcDebug.println();
            }
        }
        vrcDebug.println(CACHE_DOTS + " (" + totalEntries + ") total entries " + CACHE_DOTS);
    }

    /**
     * theDictionary only gates the lookup; the row ids come from getRowIds, which may restore
     * passivated rows.
     */
    private int dumpEntities(ArrayList theEntityList, Object theDictionary, PrintWriter vrcDebug, boolean printVRKey) {
        ArrayList theRowIdList;
        String type_string;
        if (printVRKey)
            type_string = "  ViewRow key: ";
        else
            type_string = "  Entity key: ";
        int count = 0;
        for (int m=0; m<theEntityList.size(); m++) {
            EntityImpl theEntity = (EntityImpl)theEntityList.get(m);
            // Get ArrayList of rows that refer to the theEntity Entity.
            theRowIdList = null;
            if (theDictionary != null)
                theRowIdList = getRowIds(theEntity);
            if (theRowIdList != null) {
                Key finalKey;
                if (printVRKey) {
                    // For null keyed entities we want to use the row key of the
                    // owning ViewRow (which is the first on the list) to
                    // visually represent the owning pseudo-entity for the row.
                    Object eo = this.getRowFromId(((Long)theRowIdList.get(0)).longValue()).getHandle();
                    finalKey = new Key(new Object[]{eo});
                    vrcDebug.println(type_string + finalKey.toString());
                }
                else {
                    finalKey = theEntity.getKey();
                    vrcDebug.println(type_string + finalKey.toString());
                }
                String indexList = new String("[ ");
                ViewRowImpl theRow;
                for (int k=0; k<theRowIdList.size(); k++) {
                    theRow = getRowFromId(((Long)theRowIdList.get(k)).longValue());
                    indexList = indexList.concat(mQC.indexOf(theRow) + " ");
                }
                indexList = indexList.concat("]");
                vrcDebug.println("   Row indexes: " + indexList);
                if (theRowIdList.size() > 0)
                    count++;
            }
        }
        return count;
    }

    /** Returns true if this Entity occupies a usage on the row that is a delete participant.
     */
    private boolean isDeleteCandidate(ViewRowImpl theVR, EntityImpl theEntity) {
        // Only usages marked as delete participants qualify; the same entity in a
        // non-participating usage does not.
        int count = theVR.getEntityCount();
        for (int i=0; i<count; i++) {
            if (theEntity == theVR.getEntity(i) && mQC.getViewObjectImpl().getViewDef().getEntityReference(i).isDeleteParticipant())
                return true;
        }
        return false;
    }

    /**
     * Null usages and usages holding theEntity are skipped; the link to theEntity itself is
     * removed separately by remove().
     */
    private void removeReferenceFromOthers(ViewRowImpl theVR, EntityImpl theEntity) {
        int count = theVR.getEntityCount();
        for (int i=0; i<count; i++) {
            EntityImpl r = theVR.getEntity(i);
            if (theEntity != r && r != null)
                removeReference(theVR, r);
        }
    }

}
