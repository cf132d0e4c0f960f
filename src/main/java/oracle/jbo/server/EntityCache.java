/*
 * Caches the entity rows of one entity definition inside one transaction, keyed by primary key,
 * and resolves key clashes between new, fetched, changed and removed rows in add(). Two lazily
 * created side maps hold rows whose key was changed (under the original key) and removed rows
 * displaced by a new row with the same key; removeRow() and replace() keep them in step with the
 * main map. Rows that are new, initialized or changed are also kept in a modified list for
 * posting, and batched insert, update and delete rows are kept in per-operation lists that
 * doBatch() executes through cached JDBC statements. Entity events go to listeners per session and
 * then up the chain of base entity caches. init() must run before any other call, because every
 * path reads the transaction, the entity definition and the row map it sets up.
 */
package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;
import com.sun.java.util.collections.Iterator;

import java.io.PrintWriter;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.BitSet;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import oracle.jbo.AttributeDef;
import oracle.jbo.DMLException;
import oracle.jbo.DeadEntityAccessException;
import oracle.jbo.Key;
import oracle.jbo.NoDefException;
import oracle.jbo.RowDMLException;
import oracle.jbo.StructureDef;
import oracle.jbo.TooManyObjectsException;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.WeakHashtable;
import oracle.jbo.common.WeakVector;

/**
 * Also serves as a StructureDef whose attribute list is the entity definition's attributes
 * followed by any dynamic attributes added to this cache.
 */
public class EntityCache implements StructureDef {
    /**
     * Holds a WeakVector of listeners when the transaction is not shared, or a HashMap from
     * session context to WeakVector when it is; init picks the form and every listener method
     * casts to match.
     */
    private Object mListeners;
    /**
     * Total listeners added across all sessions; the notify methods read it so that no event
     * object is built when nobody listens.
     */
    private int mNumListeners;

    /**
     * Reusable fault-in select; closeStatement sets it back to null when it closes this statement.
     */
    private PreparedStatement mStatement;
    /**
     * Reusable lock select, handled the same way as the fault-in statement.
     */
    private PreparedStatement mLockStatement;

    private DBTransactionImpl mTransaction;
    private EntityDefImpl mEntityDef;
    /**
     * Rows whose primary key was changed, keyed by their original key; created on first use and
     * set back to null when emptied, so a null test also means empty.
     */
    private HashMap mRowsByOldPK;
    /**
     * Removed rows displaced from the main map by a new row with the same key; removeRow puts them
     * back when that new row leaves.
     */
    private HashMap mRowsByDeletedPK;
    /**
     * New, initialized and changed rows in the order they were added; each row's in-modified-list
     * flag mirrors its membership.
     */
    private ArrayList mModifiedRows;

    /**
     * Cache of the base entity definition, found through the transaction; events delivered here
     * are passed on to it.
     */
    private EntityCache mBaseEntityCache;
    /**
     * Main map from current primary key to row.
     */
    private WeakHashtable mRows;
    /**
     * Dynamic attribute definitions, whose indexes continue after the entity definition's own
     * attributes.
     */
    private ArrayList mDynAttrDefs;
    /**
     * Loaded once by addDynamicAttribute and kept for later calls.
     */
    static Class objectClass;

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so that callers such
     * as field initializers need no try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Three-valued: -1 defers to the entity definition, 1 means retained, 0 means not retained.
     */
    private int mAssociationAccessorRetained = -1; // -1 means no value
    /**
     * Count compared against the entity definition's batch threshold in isBatchable; reset to zero
     * by resetBatchVariables, as are the insert and delete counts.
     */
    int mUpdateCount;

    PreparedStatement mUpdateStatement;

    /**
     * Derived lazily from mBatchUpdateBits by getBatchAttributes and cleared again by
     * resetBatchVariables.
     */
    AttributeDefImpl[] mBatchUpdateAttrs;

    /**
     * Bit per attribute index marking the columns used by the batched update; must be set before
     * getBatchAttributes(2) is first called.
     */
    BitSet mBatchUpdateBits;

    int mInsertCount;

    PreparedStatement mInsertStatement;

    AttributeDefImpl[] mBatchInsertAttrs;

    /**
     * Bit per attribute index marking the columns used by the batched insert; must be set before
     * getBatchAttributes(1) is first called.
     */
    BitSet mBatchInsertBits;

    int mDeleteCount;

    PreparedStatement mDeleteStatement;

    /**
     * Set in init from the transaction's per-entity setting or a positive batch threshold.
     */
    boolean mBatchMode;

    /**
     * Banner text printed around the dump listing.
     */
    static final String CACHE_DOTS = "*-*-*-*";

    /**
     * Rows waiting for doBatch; addToBatchList keeps each row in a list at most once.
     */
    ArrayList mBatchedInsertList;

    ArrayList mBatchedUpdateList;

    ArrayList mBatchedDeleteList;

    /**
     * Adapts a Dictionary's Enumeration to the collections Iterator; removal is not supported and
     * remove always throws.
     */
    class ValIterator implements Iterator {
        private Enumeration mValues;

        ValIterator(Dictionary v) {
            mValues = v.elements();
        }

        public boolean hasNext() {
            return mValues.hasMoreElements();
        }

        public Object next() {
            return mValues.nextElement();
        }

        public void remove() {
            throw new NoSuchElementException();
        }
    }

    /**
     * The four naming methods all delegate to the entity definition, so the cache reports the same
     * names as its definition.
     */
    public String getName() {
        return getEntityDef().getName();
    }

    public String getFullName() {
        return getEntityDef().getFullName();
    }

    public String getDefName() {
        return getEntityDef().getDefName();
    }

    public String getDefFullName() {
        return getEntityDef().getDefFullName();
    }

    /**
     * The order of steps matters: the row map and listener container come first, then the
     * transaction and definition that later steps read, and association accessors are processed
     * last because that step reads the definition's attributes and adds dynamic ones.
     */
    protected void init(DBTransactionImpl c, EntityDefImpl ed) {
        mRows = new WeakHashtable();
        // A shared transaction needs a listener list per session, so a map keyed by session
        // context is used instead of a single vector.
        if (!c.isShared()) {
            mListeners = new WeakVector(10);
        } else {
            mListeners = new HashMap(4);
        }
        mTransaction = c;
        mEntityDef = ed;
        // initialize batch attributes
        if (c.getBatchModeForEntity(ed)) { // user has set for this ED
            mBatchMode = true;
        } else { // Not modified by user, check the entity settings
            mBatchMode = ed.mBatchThreshold > 0;
            if (mBatchMode) {
                c.setBatchModeForEntity(ed, mBatchMode);
            }
        }

        // does this entity have a base entity ?
        EntityDefImpl bed = (EntityDefImpl) mEntityDef.getBaseDefObject();
        // Only entities with a base definition get a base cache; deliverEntityEvent uses it to
        // pass events upward.
        if (bed != null) {
            mBaseEntityCache = mTransaction.findEntityCache(bed);
        }
        if (isAssociationAccessorRetained()) {
            this.processAssociationAccessors();
        }
    }

    protected EntityDefImpl getEntityDef() {
        return mEntityDef;
    }

    /**
     * Places a row in the cache, or resolves a clash with a row already cached under the same key,
     * and returns the row that now stands for that key, which is the cached row when the two are
     * merged. States 0 and -1 are treated as new or initialized, 2 as changed, 3 and 4 as removed
     * or dead, and 1 as fetched. Clashes that cannot be resolved throw TooManyObjectsException or
     * DeadEntityAccessException.
     */
    protected EntityImpl add(EntityImpl impl) {
        Key pkey;
        EntityImpl currRow;
        currRow = null;
        pkey = impl.getPrimaryKey();
        byte postState = impl.getPostState();
        // A row without a key cannot go into the map; a new or initialized one is still tracked in
        // the modified list, and any other keyless row is ignored with a warning.
        if (pkey == null) {
            if ((postState == 0) || (postState == -1)) {
                if (postState == 0) {
                    if (impl.getContainer() instanceof DBTransaction) {
                        impl.addToTransactionManager();
                    }
                }
                addModifiedRow(impl);
            } else {
                if (Diagnostic.isOn()) {
                    Diagnostic.println("EntityCache:add WARNING - ignoring row with no primary key");
                }
            }

            return impl;
        }

        // Normal case where PK exists.
        boolean approxMatch = false;
        currRow = (EntityImpl) mRows.get(pkey);
        // If hashcode matched but the key does not match,
        // look for an exact match on the modified map since
        // this might be a modified PK. 
        if (currRow != null && !pkey.equals(currRow.getPrimaryKey())) {
            currRow = null;
        }
        // No exact hit, so the key is tried as the original key of a row whose key was changed; a
        // hit there is marked approximate.
        if (currRow == null && mRowsByOldPK != null) {
            currRow = (EntityImpl) mRowsByOldPK.get(pkey);
            if (currRow != null)
                approxMatch = true;
        }
        if (currRow == null) {
            addInternal(impl, pkey, postState);
            return impl;
        } // matching entity
        else if (approxMatch) {
            // found an approximate match in PK-modified map
            if (impl == currRow) {
                // entity being inserted is the same as the one already in cache
                mRows.put(pkey, impl); // put in regular map
                impl.setInRowList(true);
                removeRowByOldPK(impl); // remove from the modified map

                return impl;
            } else if ((postState == 0) || (postState == -1)) {
                // row being added matches an already PK-modified entity
                // row, add it without merging
                if (Diagnostic.isOn()) {
                    Diagnostic.println("EntityCache:add WARNING - new row key matches a PK-modified row");
                }
                addInternal(impl, pkey, postState);

                return impl;
            } else if ((currRow.getPostState() == 2)
                       || (currRow.getPostState() == 1)) {
                // found a PK-modified row with exactly the same oldpkey, just merge!
                currRow.merge(impl);

                return currRow;
            } else if (impl.isPKChanged()) {
                // the row being added has itself a changed PK, so keep it
                // in the regular map without merging
                if (Diagnostic.isOn()) {
                    Diagnostic.println("EntityCache:add WARNING - modified row key matches a PK-modified row");
                }
                mRows.put(pkey, impl);
                impl.setInRowList(true);

                return impl;
            } else if (Diagnostic.isOn()) {
                Diagnostic.println("EntityCache:add WARNING - unmodified row key matches a PK-modified row");
            }

            throw new DeadEntityAccessException(impl.getEntityDef().getName(), pkey);
        } else {
            // The exact object is already cached under this key, so there is nothing to do.
            if (impl == currRow) {
                return currRow;
            }
            // From here on the choice depends on the state of the row already cached under this
            // key; case 1 falls into case 2 and case 3 into case 4.
            switch (currRow.getPostState()) {
            case 1:

            // and fall through...
            case 2:

                // The incoming row is new or changed yet clashes with a cached row, so the
                // database is asked whether the cached row's original key still exists: a hit is a
                // real duplicate, a miss means the cached row is gone and the incoming row takes
                // the key.
                if (postState != 1) {
                    if (getEntityDef().findFromDatabase(this, mTransaction, currRow.getOrigPrimaryKey()) != null) {
                        if (Diagnostic.isOn()) {
                            Diagnostic.ASSERT((postState != 3) && (postState != 4),
                                              "Deleted or dead entity being added to cache?");
                            Diagnostic.println("EntityCache:add ERROR - **new/modified row with same primary key as an existing row**");
                        }

                        throw new TooManyObjectsException(getEntityDef().getFullName(), pkey);
                    } else {
                        if (Diagnostic.isOn()) {
                            Diagnostic.println("Found a PK conflict, but the row is no longer in");
                            Diagnostic.println("DB table.  Everything OK");
                        }
                        mRows.put(pkey, impl); // proceed with the regular add
                        impl.setInRowList(true);

                        return impl;
                    }
                }

                // A row fetched from the database cannot be merged into a cached row that has
                // since taken this key by changing its own key.
                if (currRow.isPKChanged()) {
                    if (Diagnostic.isOn()) {
                        Diagnostic.println("EntityCache:add ERROR - **PK-modifed row with matching row from db**");
                    }

                    throw new TooManyObjectsException(getEntityDef().getFullName(), pkey);
                }

                // row being added to cache (in fault-in case)
                currRow.merge(impl);
                return currRow;

            case 3:

            // and fall through
            case 4:

                // The cached row is removed or dead; a non-new incoming row may take the key only
                // if its own key was changed.
                if ((postState != 0) && (postState != -1)) {
                    if (impl.isPKChanged()) {
                        if (Diagnostic.isOn()) {
                            Diagnostic.println("EntityCache:add WARNING - modified row key matches a removed row");
                        }
                        mRows.put(pkey, impl);
                        impl.setInRowList(true);

                        return impl;
                    }

                    if (Diagnostic.isOn()) {
                        Diagnostic.println("EntityCache:add ERROR - unmodified row key matches a removed row");
                    }

                    throw new DeadEntityAccessException(impl.getEntityDef().getName(), pkey);
                }
                if (Diagnostic.isOn()) {
                    Diagnostic.println("EntityCache:add WARNING - new row key matches a removed row");
                }

                // A new row reuses the key of a removed row, so the removed row is kept in the
                // deleted-key map and removeRow can bring it back if the new row leaves.
                addRowByDeletedPK(pkey, currRow);

                addInternal(impl, pkey, postState);
                return impl;

            // The cached row is new or initialized; a fetched incoming row matching a removed row
            // or a changed-key row is reported as dead, and every other case is a duplicate.
            default:
                // an unmodified row: check if its key belongs to a removed or PK-modified row
                if (postState == 1) {
                    // search the 'deleted' map for a match.
                    if ((mRowsByDeletedPK != null) && (((EntityImpl) mRowsByDeletedPK.get(pkey)) != null)) {
                        if (Diagnostic.isOn()) {
                            Diagnostic.println("EntityCache:add WARNING - unmodified row key matches a new (removed) row");
                        }

                        throw new DeadEntityAccessException(impl.getEntityDef().getName(), pkey);
                    }
                    // search the 'approximate' map for a match
                    else if ((mRowsByOldPK != null) && (((EntityImpl) mRowsByOldPK.get(pkey)) != null)) {
                        if (Diagnostic.isOn()) {
                            Diagnostic.println("EntityCache:add WARNING - unmodified row key matches a new (PK-modified) row");
                        }

                        throw new DeadEntityAccessException(impl.getEntityDef().getName(), pkey);
                    }
                }

                if (Diagnostic.isOn()) {
                    Diagnostic.println("EntityCache:add ERROR - **more than one new rows with same primary key**");
                }

                throw new TooManyObjectsException(getEntityDef().getFullName(), pkey);
            }
        }
    }

    /**
     * Shared tail of add: only state 0 rows held by a DBTransaction are registered with the
     * transaction manager, while both 0 and -1 rows join the modified list before going into the
     * main map.
     */
    private void addInternal(EntityImpl impl, Key pkey, byte postState) {
        // New and initialized rows also go to the modified rows list
        if ((postState == 0) || (postState == -1)) {
            if (postState == 0) {
                if (impl.getContainer() instanceof DBTransaction) {
                    impl.addToTransactionManager();
                }
            }
            addModifiedRow(impl);
        }
        mRows.put(pkey, impl);
        impl.setInRowList(true);
    }

    /**
     * Plain lookup; unlike add it does not check that the found row's current key equals the
     * requested one.
     */
    EntityImpl get(Key pkey) {
        return (EntityImpl) mRows.get(pkey);
    }

    /**
     * Creates the deleted-key map on first use; an entry already stored under the same key is
     * replaced.
     */
    protected void addRowByDeletedPK(Key pkey, EntityImpl impl) {
        if (mRowsByDeletedPK == null) {
            mRowsByDeletedPK = new HashMap(4);
        }
        mRowsByDeletedPK.put(pkey, impl);
    }

    /**
     * Removes by the row's current key and drops the map once empty, so null checks elsewhere also
     * mean empty.
     */
    protected EntityImpl removeRowByDeletedPK(EntityImpl impl) {
        EntityImpl row = null;
        if (mRowsByDeletedPK != null) {
            row = (EntityImpl) mRowsByDeletedPK.remove(impl.getPrimaryKey());
            if (mRowsByDeletedPK.size() == 0) {
                mRowsByDeletedPK = null;
            }
        }
        return row;
    }

    /**
     * Removes by the row's original key, the key replace() stores under, and drops the map once
     * empty.
     */
    protected EntityImpl removeRowByOldPK(EntityImpl impl) {
        EntityImpl row = null;
        if (mRowsByOldPK != null) {
            row = (EntityImpl) mRowsByOldPK.remove(impl.getOrigPrimaryKey());
            if (mRowsByOldPK.size() == 0) {
                mRowsByOldPK = null;
            }
        }
        return row;
    }

    /**
     * Takes a row out of the main map only when that exact object is mapped under its key;
     * otherwise the row is returned and nothing changes. Example: removed row D was displaced by
     * new row N under key K; removeRow(N) maps K back to D, removes D from the deleted-key map and
     * sets that map to null.
     */
    protected EntityImpl removeRow(EntityImpl impl) {
        EntityImpl currRow;

        Key pkey = impl.getPrimaryKey();
        if (pkey == null) {
            if (Diagnostic.isOn()) {
                Diagnostic.println("EntityCache:removeRow WARNING - ignoring row with no primary key");
            }
            return impl;
        }


        if (mRows.get(pkey) == impl) {
            currRow = (EntityImpl) mRows.remove(pkey);
            impl.setInRowList(false);

            // a removed row kept under the same PK gets added back
            // into the hashtable
            if (mRowsByDeletedPK != null) {
                EntityImpl eimpl = (EntityImpl) mRowsByDeletedPK.get(pkey);
                if (eimpl != null) {
                    mRows.put(pkey, eimpl);
                    eimpl.setInRowList(true);
                    removeRowByDeletedPK(eimpl);
                }
            }
            return currRow;
        }
        return impl;
    }

    /**
     * Drops every row, both side maps and the modified list and resets batch state, which also
     * closes the batch statements; the fault-in and lock statements and the listeners stay.
     */
    protected void clearCache() {
        mRows = new WeakHashtable();
        mRowsByOldPK = null;
        mRowsByDeletedPK = null;
        mModifiedRows = null;
        resetBatchVariables();
    }

    /**
     * Walks the main map's values only, so keyless rows and rows held just in a side map are not
     * visited.
     */
    Iterator iterator() {
        return new ValIterator(mRows);
    }

    /**
     * Adds an entity listener to this entity.
     * @param vl the entity listener to be added.
     */
    public void addEntityListener(EntityListener vl) {
        WeakVector v = getListeners();
        if (mTransaction.isShared() && v == null) { // initialize for this session
            v = new WeakVector(10);
            ((HashMap) mListeners).put(mTransaction.getCurrentSessionContext(), v);
        }
        if (!v.contains(vl)) {
            v.addElement(vl);
            mNumListeners++;
        }
    }

    int getNumListeners() {
        return mNumListeners;
    }

    /**
     * In a shared transaction this returns null for a session that never added a listener.
     */
    WeakVector getListeners() {
        WeakVector v;
        if (!mTransaction.isShared()) {
            v = (WeakVector) mListeners;
        } else {
            v = (WeakVector) ((HashMap) mListeners).get(mTransaction.
                                                        getCurrentSessionContext());
        }
        return v;
    }

    /**
     * Removes an entity listener from this entity.
     * @param vl the entity listener to be removed.
     */
    public void removeEntityListener(EntityListener vl) {
        WeakVector v = getListeners();
        if (v.removeElement(vl))
            mNumListeners--;
        if (!mTransaction.isShared() && v.size() == 0) {
            // close the statements if no listeners are left
            closeStatements();
        }
    }

    /**
     * Calls each listener synchronously in list order on the calling thread.
     */
    void sendEvent(WeakVector theElements, EntityEvent ve) {
        for (int i = 0; i < theElements.size(); i++) {
            EntityListener viewCoord = (EntityListener) theElements.elementAt(i);
            viewCoord.sourceChanged(ve);
        }
    }

    void sendEventForSharedTrans(Object transLock, EntityEvent ve) {
        sendEvent((WeakVector) ((HashMap) mListeners).get(transLock), ve);
    }

    /**
     * In a shared transaction only the current session's listeners run now, while every other
     * session's copy is queued on the transaction as a pending event; the event then climbs the
     * base cache chain recursively.
     */
    protected void deliverEntityEvent(EntityEvent ee) {
        if (mTransaction.isShared()) {
            Iterator keys = ((HashMap) mListeners).keySet().iterator();
            Object currentSessionContext =
                    mTransaction.getCurrentSessionContext();
            while (keys.hasNext()) {
                Object nextKey = keys.next();
                if (nextKey == currentSessionContext) {
                    // deliver event for this thread
                    sendEventForSharedTrans(nextKey, ee);
                } else // send event for other sessions as pending event
                    mTransaction.addPendingEvent(nextKey, ee);
            }
        } else {
            sendEvent((WeakVector) mListeners, ee);
        }
        // if this entity has a base entity, then deliver the event for the base entity too
        // but transitively
        if (mBaseEntityCache != null) {
            mBaseEntityCache.deliverEntityEvent(ee);
        }
    }

    // Event processing
    /**
     * Declare a change for this entity.
     */
    final void notifyColumnChange(EntityImpl sev, int[] pos, Object[] values, boolean skipFilter) {
        if ((mNumListeners > 0) ||
            ((mBaseEntityCache != null) && (mBaseEntityCache.getNumListeners() > 0))) {
            EntityEvent ve = new EntityEvent(sev, 0, -1, pos, values);
            ve.setMarkQCDirty(skipFilter);
            deliverEntityEvent(ve);
        }
    }

    /**
     * Type 3 event carrying the key held before the change.
     */
    final void notifyBeforePKChange(EntityImpl sev, int[] pos, Object[] values, Key oldPK) {
        if ((mNumListeners > 0) ||
            ((mBaseEntityCache != null) && (mBaseEntityCache.getNumListeners() > 0))) {
            EntityEvent ve = new EntityEvent(sev, 3, -1, pos, values, oldPK);
            deliverEntityEvent(ve);
        }
    }

    /**
     * Type 1 event carrying the new state and no attribute values.
     */
    final void notifyStateChange(EntityImpl sev, int newState) {
        if ((mNumListeners > 0) ||
            ((mBaseEntityCache != null) && (mBaseEntityCache.getNumListeners() > 0))) {
            EntityEvent ve = new EntityEvent(sev, 1, newState, null, null);
            deliverEntityEvent(ve);
        }
    }

    /**
     * Type 2 event carrying the caller's value in the same slot the state event uses.
     */
    final void notifyBeforeRemove(EntityImpl sev, int by) {
        if ((mNumListeners > 0) ||
            ((mBaseEntityCache != null) && (mBaseEntityCache.getNumListeners() > 0))) {
            EntityEvent ve = new EntityEvent(sev, 2, by, null, null);
            deliverEntityEvent(ve);
        }
    }

    // Re-maps an entity previously cached under the given key
    protected void replace(EntityImpl e, Key key) {
        EntityImpl currRow = null;
        if (key != null && (currRow = (EntityImpl) mRows.get(key)) != null) {
            if (e == currRow) {
                // remove from regular map first
                mRows.remove(key);
                e.setInRowList(false);
            }
        }
        // now re-map key for modified entities using the regular add mechanism
        add(e);
        if (key != null && (e.getPostState() == 2) && e.isPKChanged() &&
            (mRowsByOldPK == null || (mRowsByOldPK.get(e.getOrigPrimaryKey()) == null))) {
            if (mRowsByOldPK == null) {
                mRowsByOldPK = new HashMap(4);
            }

            mRowsByOldPK.put(key, e);
        }
    }

    /**
     * Returns null, meaning build a fresh statement, when the definition wants single-use key
     * statements or the transaction marks the cached statement as single-use.
     */
    protected PreparedStatement getPreparedSelectStatement(boolean forLock) {
        // The 'null' return value causes a new statement to be created
        // for the caller.
        if (mEntityDef.isSingleUseKeyStatement()) {
            return null;
        }
        PreparedStatement s = forLock ? mLockStatement : mStatement;
        if (s != null && mTransaction.isSingleUseStatement(s)) {
            s = null;
        }
        return s;
    }

    /**
     * Closes whatever the slot would hand out, which may be null, then creates a reusable
     * statement with the given fetch size and the definition's binding style, and stores it in the
     * lock or fault-in slot.
     */
    protected PreparedStatement createPreparedStatement(String sql, boolean forLock, int fetchSize) {
        // close the existing statement
        PreparedStatement s = getPreparedSelectStatement(forLock);
        closeStatement(s);
        // create a reusable prepared statement
        s = mTransaction.createReUsePreparedStatement(sql, fetchSize);
        mTransaction.getSQLBuilder().doStatementSetBindingStyle(s, mEntityDef.getBindingStyle());
        if (forLock) {
            mLockStatement = s;
        } else {
            mStatement = s;
        }
        return s;
    }

    /**
     * Not cached here; the caller owns the statement, which is created with a fetch size of 1.
     */
    PreparedStatement createRefreshPreparedStatement(String sql) {
        PreparedStatement s = mTransaction.createReUsePreparedStatement(sql, 1);
        mTransaction.getSQLBuilder().doStatementSetBindingStyle(s, mEntityDef.getBindingStyle());
        return s;
    }

    // operationType: 1 insert, 2 update, 3 delete
    protected boolean isBatchable(int operationType) {
        boolean result = false;

        switch (operationType) {
        case 1:
            result = mInsertStatement != null ? true : mBatchMode && mInsertCount > mEntityDef.mBatchThreshold;
            break;
        case 2:
            // Cannot batch updates in locking mode 3 without a change indicator column
            if (mTransaction.getLockingMode() == 3 &&
                getEntityDef().getChangeIndicatorColumn() == null) {
                result = false;
            } else {
                result = mUpdateStatement != null ? true : mBatchMode && mUpdateCount > mEntityDef.mBatchThreshold;
            }

            break;
        case 3:

            // Cannot batch deletes in locking mode 3
            if (mTransaction.getLockingMode() == 3) {
                result = false;
            } else {
                result = mDeleteStatement != null ? true : mBatchMode && mDeleteCount > mEntityDef.mBatchThreshold;
            }

            break;
        }

        return result;
    }

    /**
     * Picks, from the persistable attributes, those whose index bit is set, and caches the array
     * until resetBatchVariables. For example, indexes 0 to 3 with bits {1,3} give a two-element
     * array. Operation 3 and any other type get all persistable attributes.
     */
    AttributeDefImpl[] getBatchAttributes(int operationType) {
        AttributeDefImpl[] retVal;
        int numAttrs;
        AttributeDefImpl[] attrs = mEntityDef.getPersistableAttributeDefImpls();
        numAttrs = attrs.length;
        switch (operationType) {
        case 1:
            if (mBatchInsertAttrs == null) {
                ArrayList temp = new ArrayList(numAttrs);
                for (int i = 0; i < numAttrs; i++) {
                    if (mBatchInsertBits.get(attrs[i].mIndex)) {
                        temp.add(attrs[i]);
                    }
                }
                mBatchInsertAttrs = (AttributeDefImpl[]) temp.toArray(new AttributeDefImpl[temp.size()]);
            }
            retVal = mBatchInsertAttrs;
            break;
        case 2:
            if (mBatchUpdateAttrs == null) {
                ArrayList temp = new ArrayList(numAttrs);
                for (int i = 0; i < numAttrs; i++) {
                    if (mBatchUpdateBits.get(attrs[i].mIndex)) {
                        temp.add(attrs[i]);
                    }
                }
                mBatchUpdateAttrs = (AttributeDefImpl[]) temp.toArray(new AttributeDefImpl[temp.size()]);
            }
            retVal = mBatchUpdateAttrs;
            break;
        default:
            retVal = attrs;
        }
        return retVal;
    }

    /**
     * Returns the cached batch statement for the operation, or null for an unknown type or when
     * none is cached.
     */
    PreparedStatement getBatchStatement(int operationType) {
        switch (operationType) {
        case 1:
            return mInsertStatement;
        case 2:
            return mUpdateStatement;
        case 3:
            return mDeleteStatement;
        default:
            return null;
        }
    }

    /**
     * An unknown operation type stores nothing.
     */
    void cacheBatchStatement(PreparedStatement ps, int operationType) {
        switch (operationType) {
        case 1:
            mInsertStatement = ps;
            break;
        case 2:
            mUpdateStatement = ps;
            break;
        case 3:
            mDeleteStatement = ps;
            break;
        }
    }

    /**
     * Reusable statements stay open; only those the transaction flags as single-use are closed
     * here.
     */
    void freeStatement(PreparedStatement st) {
        if (st != null && mTransaction.isSingleUseStatement(st)) {
            closeStatement(st);
        }
    }

    protected void closeStatements() {
        closeStatement(mStatement);
        closeLockStatement();
        closeBatchStatements();
    }

    /**
     * closeStatement sets mLockStatement to null as well.
     */
    void closeLockStatement() {
        closeStatement(mLockStatement);
    }

    /**
     * Each field is set to null after closing because closeStatement clears only the fault-in and
     * lock fields.
     */
    void closeBatchStatements() {
        // close the update, insert & delete statements
        if (mUpdateStatement != null) {
            closeStatement(mUpdateStatement);
            mUpdateStatement = null;
        }
        if (mInsertStatement != null) {
            closeStatement(mInsertStatement);
            mInsertStatement = null;
        }
        if (mDeleteStatement != null) {
            closeStatement(mDeleteStatement);
            mDeleteStatement = null;
        }
    }

    /**
     * Close failures are swallowed so that cleanup can go on; the fault-in or lock field is
     * cleared when it holds this statement.
     */
    void closeStatement(PreparedStatement s) {
        if (s == null) {
            return;
        }
        if (Diagnostic.isOn()) {
            Diagnostic.println("EntityCache close prepared statement");
        }
        try {
            mTransaction.closeStatement(s, true);
        } catch (Exception ex) {
        }
        if (s == mStatement) {
            mStatement = null;
        } else if (s == mLockStatement) {
            mLockStatement = null;
        }
    }

    // Finds the new and modified rows that qualify for the given attributes.
    // If null attrIdxs are passed, cursorData is not used and only new rows are returned.
    ArrayList findUnpostedRows(int[] attrIdxs, RowFilter cursorData) {
        ArrayList newRows = new ArrayList();
        Object[] values = null;
        for (int i = 0; mModifiedRows != null && i < mModifiedRows.size(); i++) {
            EntityImpl row = (EntityImpl) mModifiedRows.get(i);
            // only consider new and dirty rows
            byte state = row.getPostState();
            boolean dirty = (state == 2);
            if (state != 0 && !dirty) {
                continue;
            }
            if (attrIdxs != null) {
                values = new Object[attrIdxs.length];
                for (int j = 0; j < attrIdxs.length; j++) {
                    values[j] = row.getAttributeInternal(attrIdxs[j]);
                }
                // check if current values qualify
                if (cursorData.paramQualifies(values)) {

                    // does the posted row qualify too ?
                    if (dirty) {
                        values = new Object[attrIdxs.length];
                        for (int j = 0; j < attrIdxs.length; j++) {
                            values[j] = row.getPostedAttribute(attrIdxs[j]);
                        }
                        if (!cursorData.paramQualifies(values)) {
                            newRows.add(row);
                        } // if
                    } else {
                        newRows.add(row);
                    } // else
                } //if
            } else if (state == 0) {
                newRows.add(row);
            } // else if

        }
        return newRows;
    }

    /**
     * The row's own flag makes the duplicate check constant time instead of a list scan.
     */
    void addModifiedRow(EntityImpl row) {
        // only add the row if its not in the list
        if (row.isInModifiedList()) {
            return;
        }

        if (mModifiedRows == null) {
            mModifiedRows = new ArrayList();
        }
        mModifiedRows.add(row);
        row.setInModifiedList(true);
    }

    /**
     * Removal scans the list; the list object is kept even when it becomes empty.
     */
    void removeModifiedRow(EntityImpl row) {
        // only remove the row if it's in the list
        if (!row.isInModifiedList()) {
            return;
        }

        if (mModifiedRows != null) {
            int idx = mModifiedRows.indexOf(row);
            if (idx >= 0) {
                mModifiedRows.remove(idx);
            }
        }
        row.setInModifiedList(false);
    }

    ArrayList getModifiedRows() {
        return mModifiedRows;
    }

    /** 
     * Debugging method to dump the entity cache attribute information.
     * @param w the writer to be written to
     */
    void dump(Writer w) {
        Iterator iter = iterator();
        EntityImpl entity = null;

        PrintWriter out = new PrintWriter(w, true);
        out.println(CACHE_DOTS + " Entity cache listing " + CACHE_DOTS);

        while (iter.hasNext()) {
            entity = (EntityImpl) iter.next();
            entity.dump(w);
        }
        out.println(CACHE_DOTS + " (" + mRows.size() + ") entries " + CACHE_DOTS);
    }

    /**
     * Debugging method to show whether the fault-in and lock statements
     * of this entity cache are open.
     * @param w the writer to be written to
     */
    void showCursorUsage(Writer w) {
        PrintWriter out = new PrintWriter(w, true);
        out.println("\tFault-in statement " + (mStatement == null ? "is NULL" : "OPEN"));
        out.println("\tLock statement " + (mLockStatement == null ? "is NULL" : "OPEN"));
    }

    /**
     * Creates the list for the operation on first use and skips a row already listed; an unknown
     * operation type is ignored.
     */
    void addToBatchList(int operationType, Entity row) {
        switch (operationType) {
        case 2:
            if (mBatchedUpdateList == null) {
                mBatchedUpdateList = new ArrayList();
            } else if (mBatchedUpdateList.contains(row)) {
                return;
            }
            mBatchedUpdateList.add(row);
            break;
        case 1:
            if (mBatchedInsertList == null) {
                mBatchedInsertList = new ArrayList();
            } else if (mBatchedInsertList.contains(row)) {
                return;
            }
            mBatchedInsertList.add(row);
            break;
        case 3:
            if (mBatchedDeleteList == null) {
                mBatchedDeleteList = new ArrayList();
            } else if (mBatchedDeleteList.contains(row)) {
                return;
            }
            mBatchedDeleteList.add(row);
            break;
        }
    }

    /**
     * Closes the batch statements too, so isBatchable falls back to the count test until a new
     * batch statement is cached.
     */
    void resetBatchVariables() {
        mBatchUpdateBits = null;
        mBatchInsertBits = null;
        mBatchUpdateAttrs = null;
        mBatchInsertAttrs = null;
        mUpdateCount = 0;
        mInsertCount = 0;
        mDeleteCount = 0;
        closeBatchStatements();
        mBatchedInsertList = null;
        mBatchedUpdateList = null;
        mBatchedDeleteList = null;
    }

    /**
     * Executes one operation's batch and returns the exceptions gathered, or null if none. The
     * matching batch list must be non-null, because it is cloned first. On failure the driver's
     * update count picks the failing row; rows before it are refreshed, the failing row becomes an
     * exception, and the rest are posted again one by one. The loop repeats while rows were left
     * over, and returns early once the exception count reaches the transaction's threshold.
     */
    ArrayList doBatch(int operationType, TransactionEvent te) {
        ArrayList rows = null; // rows to be batched
        ArrayList exceptionList = null;
        PreparedStatement ps = null;
        ArrayList okRows = null;
        int numStmtsInBatch = 0;

        switch (operationType) {
        case 2:
            rows = (ArrayList) mBatchedUpdateList.clone();
            ps = mUpdateStatement;
            break;
        case 1:
            rows = (ArrayList) mBatchedInsertList.clone();
            ps = mInsertStatement;
            break;
        case 3:
            rows = (ArrayList) mBatchedDeleteList.clone();
            ps = mDeleteStatement;
            break;
        default:
            return exceptionList;
        }
        do {
            int i;
            try {
                mTransaction.getSQLBuilder().executeBatch(ps);
                // no exception was thrown, so all rows are ok
                okRows = rows;
                rows = null;
            } catch (SQLException exp) {
                if (Diagnostic.isOn()) {
                    Diagnostic.println("EntityCache.doBatch failed...");
                    Diagnostic.printStackTrace(exp);
                }

                int failedUpdateCount = 0;
                try {
                    // If the driver cannot report the count, zero is used, so the first row is
                    // treated as the failing one.
                    failedUpdateCount = ps.getUpdateCount();
                } catch (SQLException ex) {
                    // If the driver doesn't support it, we'll assume zero.
                }

                // For example, five rows failing at update count 2: rows 0 and 1 become ok rows,
                // row 2 becomes a RowDMLException, and rows 3 and 4 stay in the list for the retry
                // below. A negative count records no exception and leaves every row to be posted
                // again.
                if (failedUpdateCount >= 0) {
                    EntityImpl failedRow = (EntityImpl) rows.get(failedUpdateCount);
                    if (Diagnostic.isOn()) {
                        Diagnostic.println("Batch operation: " + operationType);
                        Diagnostic.println("Entity type that failed:" + getEntityDef().getName());
                        Diagnostic.println("getUpdateCount()=" + failedUpdateCount);
                        if (failedRow != null) {
                            Diagnostic.println("Entity Key :" + failedRow.getKey());
                        }
                        if (exp.getNextException() != null) {
                            Diagnostic.println("more sqlerrors on stack");
                        }
                    }
                    if (exceptionList == null) {
                        exceptionList = new ArrayList(4);
                    }
                    // If the failed row is not known, add a regular DMLException
                    if (failedRow != null) {
                        RowDMLException bEx =
                            new RowDMLException(operationType, exp.getMessage(), exp, failedRow, // set the row that caused the problem if known
                                                failedRow.getEntityDef().getFullName());
                        bEx.setEntityRow(failedRow,
                                         failedRow.getEntityDef().getFullName());
                        bEx.setEntityRowHandle(failedRow.getTransPostHandle());
                        exceptionList.add(bEx);
                    } else {
                        exceptionList.add(new DMLException(operationType, exp.getMessage(), exp));
                    }
                    okRows = new ArrayList(failedUpdateCount);

                    // do all rows upto the failed one
                    for (i = 0; i < failedUpdateCount + 1; i++) {
                        EntityImpl curr = (EntityImpl) rows.remove(0);
                        if (i < failedUpdateCount) {
                            okRows.add(curr);
                        } // fall through on i == failed update count to remove the row
                    } // for 
                } // if

                if (exceptionList != null &&
                    exceptionList.size() == mTransaction.getBatchPostExceptionThreshold()) {
                    return exceptionList;
                }
            } finally {
                int x;
                // On success okRows is the whole batch; after a failure it holds only the rows
                // ahead of the failing one.
                if (okRows != null) {
                    for (x = 0; x < okRows.size(); x++) {
                        // refresh those entities that are okay
                        ((EntityImpl) okRows.get(x)).doRefreshAfterBatch(te);
                    }
                }

                // This return inside finally replaces any value from the try block once the
                // threshold is reached.
                if (exceptionList != null &&
                    exceptionList.size() == mTransaction.getBatchPostExceptionThreshold()) {
                    return exceptionList;
                }
                numStmtsInBatch = rows != null ? rows.size() : 0;
                // post the remaining rows individually
                if (numStmtsInBatch > 0) // any left out ?
                {
                    // The statement's batch is spent, so it is closed and its field cleared, and
                    // the list is replaced by the remaining rows before they are posted again.
                    closeStatement(ps); // the batch failed, discard this statement
                    switch (operationType) {
                    case 2:
                        mBatchedUpdateList = rows;
                        mUpdateStatement = null;
                        break;
                    case 1:
                        mBatchedInsertList = rows;
                        mInsertStatement = null;
                        break;
                    case 3:
                        mBatchedDeleteList = rows;
                        mDeleteStatement = null;
                        break;
                    }
                    // send events to these rows
                    EntityImpl curr = null;
                    // Each remaining row posts itself; whatever that puts back into the batch list
                    // and statement is read back below and executed on the next pass of the loop.
                    for (int i1 = 0; i1 < numStmtsInBatch; i1++) {
                        curr = (EntityImpl) rows.get(i1);
                        curr.postChanges(te);
                    }
                    // get handles to new arrays and statement
                    switch (operationType) {
                    case 2:
                        rows = mBatchedUpdateList;
                        ps = mUpdateStatement;
                        break;
                    case 1:
                        rows = mBatchedInsertList;
                        ps = mInsertStatement;
                        break;
                    case 3:
                        rows = mBatchedDeleteList;
                        ps = mDeleteStatement;
                        break;
                    }
                }
            } // finally
        } while (numStmtsInBatch > 0);
        return exceptionList;
    }

    /**
     * Without a transaction the local clock is used in place of the database time.
     */
    protected Timestamp getCurrentDbTime() {
        return mTransaction != null ?
            mTransaction.getCurrentDbTime() :
            (new Timestamp(System.currentTimeMillis()));
    }

    public boolean isAssociationAccessorRetained() {
        return (mAssociationAccessorRetained == -1) ?
            getEntityDef().isAssociationAccessorRetained() :
            (mAssociationAccessorRetained == 1);
    }

    /**
     * Setting true adds the accessor result attributes right away; setting false leaves any
     * dynamic attributes already added.
     */
    public void setAssociationAccessorRetained(boolean value) {
        mAssociationAccessorRetained = value ? 1 : 0;
        if (value) {
            this.processAssociationAccessors();
        }
    }

    /**
     * For each attribute of kind 2 or 6, adds a dynamic attribute named from it unless one with
     * that name is already present, so repeated calls add nothing new.
     */
    void processAssociationAccessors() {
        // process all attributes from the entity and add dynamic attributes to hold
        // the raw association accessor result
        AttributeDef[] attrDefs = getEntityDef().getAttributeDefs();
        AttributeDef attrDef;
        for (int i = 0; i < attrDefs.length; i++) {
            attrDef = attrDefs[i];
            int attrKind = attrDef.getAttributeKind();
            // association accessor attribute kinds
            if ((attrKind == 2) || (attrKind == 6)) {
                String name = assocAccResultAttrName(attrDef);
                if (lookupAttributeDef(name) == null) {
                    addDynamicAttribute(name);
                }
            }
        }
    }

    /**
     * For example, an accessor named Dept gives Dept__association_result__.
     */
    static String assocAccResultAttrName(AttributeDef attr) {
        return attr.getName() + "__association_result__";
    }

    // StructureDef implementation -------------------------------------- start
    public AttributeDef[] getAttributeDefs() {
        AttributeDef[] attrs = getEntityDef().getAttributeDefs();
        if (mDynAttrDefs == null) {
            return attrs;
        }

        AttributeDef[] retval = new AttributeDef[getAttributeCount()];
        for (int i = 0; i < attrs.length; i++) {
            retval[i] = attrs[i];
        }

        for (int i = 0; i < mDynAttrDefs.size(); i++) {
            retval[attrs.length + i] = (AttributeDef) mDynAttrDefs.get(i);
        }

        return retval;
    }

    /**
     * The definition's count plus the number of dynamic attributes; addDynamicAttribute uses this
     * total as the next index.
     */
    public int getAttributeCount() {
        int retval = getEntityDef().getAttributeCount();
        if (mDynAttrDefs != null) {
            retval += getDynamicAttributeCount();
        }
        return retval;
    }

    /**
     * The name is interned so dynamic names, interned when added, can be matched with ==; the
     * definition is searched first, so its attribute wins over a dynamic one of the same name.
     */
    public AttributeDef lookupAttributeDef(String name) {
        String nm = name.intern();
        AttributeDef attrDef = getEntityDef().lookupAttributeDef(nm);
        if (attrDef == null && mDynAttrDefs != null) {
            for (int i = 0; i < mDynAttrDefs.size(); i++) {
                AttributeDef adf = (AttributeDef) mDynAttrDefs.get(i);
                if (adf.getName() == nm) {
                    return adf;
                }
            }
            return null;
        }
        return attrDef;
    }

    /**
     * Same lookup as above, but a missing name throws NoDefException with code 131 instead of
     * returning null.
     */
    public AttributeDef findAttributeDef(String name) {
        AttributeDef ret = lookupAttributeDef(name);
        if (ret != null) {
            return ret;
        }
        throw new NoDefException(131, name, getEntityDef().getName());
    }

    /**
     * Indexes below the definition's count go to the definition; higher ones are shifted into the
     * dynamic list, and past its end the result is null. With 10 definition attributes, index 11
     * gives the second dynamic attribute.
     */
    public AttributeDef getAttributeDef(int index) {
        int ec = getEntityDef().getAttributeCount();
        if (index < ec) {
            return getEntityDef().getAttributeDef(index);
        } else {
            index -= ec;
            if (mDynAttrDefs != null && index < mDynAttrDefs.size()) {
                return (AttributeDef) mDynAttrDefs.get(index);
            } else {
                return null;
            }
        }
    }

    /**
     * Returns the index stored on the attribute definition, or -1 when the name is unknown.
     */
    public int getAttributeIndexOf(String attributeName) {
        AttributeDef attrDef = lookupAttributeDef(attributeName);
        return (attrDef == null) ? -1 : attrDef.getIndex();
    }
    // StructureDef implementation ------------------------------------------ end

    int getDynamicAttributeCount() {
        return (mDynAttrDefs == null) ? 0 : mDynAttrDefs.size();
    }

    /**
     * The new attribute's index is the current total count, so with 10 definition attributes and
     * no dynamic ones it gets index 10. It is typed VARCHAR with java.lang.Object as its Java
     * class, and duplicate names are not checked here, which is why processAssociationAccessors
     * looks the name up first.
     */
    public AttributeDef addDynamicAttribute(String name) {
        if (mDynAttrDefs == null) {
            mDynAttrDefs = new ArrayList(4);
        }
        name = name.intern();
        AttributeDefImpl ad =
            new AttributeDefImpl(name, null, null, null, (byte) 2, false,
                                 false, false, false, false, (byte) 0, getAttributeCount(),
                                 Types.VARCHAR, (byte) 4,
                                 (objectClass != null) ? objectClass : (objectClass =
                                                                        loadClass("java.lang.Object")),
                                 null);
        mDynAttrDefs.add(ad);

        return ad;
    }
}
