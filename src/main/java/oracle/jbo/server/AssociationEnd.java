/*
 * Describes one end of an association: which attributes form its key, its cascade, lock and
 * containment flags, its cardinality and, when an intersect table is named, that table's join
 * columns. The SQL fragments for querying this end are built lazily and then cached.
 * getAssociationSelect gives the select list, getAssociationFrom the table list, and
 * getAssociationWhere the join predicate with its last bind index. Intersect columns are resolved
 * once, by resolveIntersectColumns, which getColumns and the builders call before reading mColumns
 * or mAliasName.
 */
package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;

public class AssociationEnd extends DefObject {
    /**
     * Holds the constructor's accessor argument, while the owner argument becomes the parent; the
     * SQL builders cast this object to EntityDefImpl or RowDef.
     */
    private DefObject mOwner;
    private AssociationDefImpl mAccessor;
    private AttributeDefImpl[] mAttributes;
    private boolean mHasContainer;
    private boolean mDBCascadeDelete;
    private boolean mCascadeUpdate;
    private boolean mDeleteContainee;
    private boolean mLockTopContainer;
    private boolean mUpdateHistoryColumn;
    private boolean mSuppressEvent;
    private boolean mPrimaryKeys;

    private int mCardinality;

    private boolean mIsPartitionUsingWhereClause;

    protected String mDBObjectName;
    protected String mAliasName;
    /**
     * Intersect column entries; after resolution they are the table column names of mColumnAttrs,
     * in the same order.
     */
    protected ArrayList mColumns;
    protected AttributeDefImpl[] mColumnAttrs;
    protected boolean mIntersectInit;
    /**
     * Cached SQL fragments, each built on first request under the instance lock and returned
     * unchanged afterwards.
     */
    private String mSelect;
    private String mFrom;
    private StmtWithBindVars mWhere;

    AssociationEnd(String name, DefObject owner, DefObject accessor, boolean hasContainer, 
                   boolean dbcascadeDelete, boolean deleteContainee, boolean cascadeUpdate,
                   boolean lockTopContainer, int cardinality, boolean isPartitionUsingWhereClause,
                   boolean suppressEvent, boolean updateHistoryColumn,
                   AttributeDefImpl[] attrs, String dbObjectName, String aliasName, 
                   ArrayList columns) {
        super();

        setParent(owner);

        mOwner = accessor;
        mAttributes = attrs;

        // A null name falls back to the accessor's name.
        if (name == null) {
            name = accessor.getName();
        }

        setName(name);
        mHasContainer = hasContainer;
        mDBCascadeDelete = dbcascadeDelete;
        mCascadeUpdate = cascadeUpdate;
        mDeleteContainee = deleteContainee;
        mLockTopContainer = lockTopContainer;

        mCardinality = cardinality;
        mIsPartitionUsingWhereClause = isPartitionUsingWhereClause;
        mSuppressEvent = suppressEvent;
        mUpdateHistoryColumn = updateHistoryColumn;
        // The primary-key check runs only when the owner is an entity definition; otherwise the
        // flag stays false.
        if (mOwner instanceof EntityDefImpl) {
            mPrimaryKeys = EntityDefImpl.isPrimaryKeys((EntityDefImpl)mOwner, mAttributes);
        }
        mDBObjectName = dbObjectName;
        // A null or empty column list leaves mColumns null; a non-empty one is stored as a clone.
        if (columns != null && columns.size() > 0)
            mColumns = (ArrayList)columns.clone();
        // With cascade update, every attribute of this end is flagged as a cascade-update
        // participant, so attrs must be non-null here.
        if (cascadeUpdate) {
            for (int i = 0; i < attrs.length; i++) {
                attrs[i].setCascadeUpdateParticipant(true);
            }
        }
    }

    /**
     * Runs at most once per instance. The first call swaps the intersect entity name for its
     * source and alias, maps the column entries through the parent EntityAssociation to attribute
     * definitions, and replaces the entries with those attributes' column names. It is
     * synchronized so two callers cannot resolve twice, and the parent must be an
     * EntityAssociation whenever an intersect name is set.
     */
    protected synchronized void resolveIntersectColumns() {
        if (mIntersectInit)
            return;
        if (mDBObjectName != null) {
            EntityDefImpl def = EntityDefImpl.findDefObject(mDBObjectName);
            mDBObjectName = def.getSource();
            mAliasName = def.getAliasName();
            AttributeDefImpl[] attrs = ((EntityAssociation)getParent()).getEntityAttributeDefImpls(mColumns);
            mColumns = new ArrayList(attrs.length);
            for (int i = 0; i < attrs.length; i++)
                mColumns.add(attrs[i].getColumnName());
            mColumnAttrs = attrs;
        }
        mIntersectInit = true;
    }

    void setDefForComponent(ComponentObjectImpl ce) {
    }

    void unsetDefForComponent(ComponentObjectImpl ce) {
    }

    public AssociationDefImpl getAccessor() {
        return mAccessor;
    }

    synchronized void setAccessor(AssociationDefImpl accessor) {
        mAccessor = accessor;
    }

    public DefObject getOwner() {
        return mOwner;
    }

    public boolean isCascadeUpdate() {
        return mCascadeUpdate;
    }

    public boolean isCascadeDelete() {
        return mDBCascadeDelete;
    }

    public boolean isDeleteContainee() {
        return mDeleteContainee;
    }
    
    public boolean isLockTopContainer() {
        return mLockTopContainer;
    }

    public boolean isUpdateHistoryColumn() {
        return mUpdateHistoryColumn;
    }

    public boolean hasContainer() {
        return mHasContainer;
    }

    public int getCardinality() {
        return mCardinality;
    }

    public String getDBObjectName() {
        return mDBObjectName;
    }

    public String getAliasName() {
        return mAliasName;
    }

    /**
     * Triggers resolution on the first call, so with an intersect table the returned list holds
     * resolved column names.
     */
    public ArrayList getColumns() {
        if (!mIntersectInit)
            resolveIntersectColumns();
        return mColumns;
    }

    AttributeDefImpl[] getIntersectAttrs() {
        if (!mIntersectInit)
            resolveIntersectColumns();
        return mColumnAttrs;
    }

    boolean suppressEvent() {
        return mSuppressEvent;
    }

    public AttributeDefImpl[] getAttributeDefImpls() {
        return mAttributes;
    }

    synchronized void setAttributeDefImpls(AttributeDefImpl[] attributes) {
        mAttributes = attributes;
    }

    boolean isPrimaryKeys() {
        return mPrimaryKeys;
    }

    /**
     * Builds the select list from the owner's attributes and caches it. The unlocked null check
     * skips the lock once the list exists, and the second check inside the lock stops two threads
     * from building it twice.
     */
    String getAssociationSelect() {
        if (mSelect != null)
            return mSelect;
        synchronized (this) {
            if (mSelect != null)
                return mSelect;
            if (!mIntersectInit)
                resolveIntersectColumns();
            StringBuffer select = new StringBuffer();
            EntityDefImpl def = (EntityDefImpl)getOwner();
            AttributeDefImpl[] attributes = def.getAttributeDefImpls();
            String aliasName = def.getAliasName();

            // attribute kinds 0 and 1 are selected, unless their load mode is 2
            for (int i = 0; i < attributes.length; i++) {
                if (      (attributes[i].getAttributeKind() == 0
                        || attributes[i].getAttributeKind() == 1)
                      && attributes[i].getAttrLoad() != 2) {
                    if (select.length() > 0)
                        select.append(", ");
                    // An object table reference yields REF(alias) and load mode 1 yields
                    // VALUE(alias). Otherwise the column is aliased to the attribute name: alias
                    // E, column DEPTNO and name Deptno give E.DEPTNO AS "Deptno".
                    if (attributes[i].isObjectTableRef()) {
                        select.append(new StringBuffer("REF(").append(aliasName).append(")").toString());
                    } else {
                        if (attributes[i].getAttrLoad() == 1) {
                            select.append(new StringBuffer("VALUE(").append(aliasName).append(")").toString());
                        } else {
                            // Kind 1 columns get no alias prefix.
                            if (attributes[i].getAttributeKind() != 1)
                                select.append(aliasName).append('.');
                            select.append(attributes[i].getColumnName()).append(" AS \"")
                                .append(attributes[i].getName()).append("\"");
                        }
                    }
                }
            }
            mSelect = select.toString();
            return mSelect;
        }
    }

    /**
     * Produces the owner's source and alias, then the intersect table and its alias when one is
     * set, e.g. EMP E, EMP_DEPT ED. Resolution runs first, so the intersect name is already the
     * resolved source.
     */
    String getAssociationFrom() {
        if (mFrom != null)
            return mFrom;
        synchronized (this) {
            if (mFrom != null)
                return mFrom;
            StringBuffer from = new StringBuffer();
            EntityDefImpl def = (EntityDefImpl)getOwner();
            from.append(def.getSource()).append(" ").append(def.getAliasName());
            if (mDBObjectName != null) {
                if (!mIntersectInit)
                    resolveIntersectColumns();
                from.append(", ").append(mDBObjectName).append(" ").append(mAliasName);
            }
            mFrom = from.toString();
            return mFrom;
        }
    }

    public boolean isPartitionUsingWhereClause() {
        return mIsPartitionUsingWhereClause;
    }

    public void setPartitionUsingWhereClause(boolean isPartitionUsingWhereClause) {
        mIsPartitionUsingWhereClause = isPartitionUsingWhereClause;
    }

    /**
     * Builds the join predicate and the last bind index used. The first result is cached, so ae1
     * and startBindIndex only matter on the first call, until setAssociationWhere replaces it.
     * With an intersect table, ae1's columns are compared to binds and this end's columns are
     * joined to the intersect alias; without one, each of this end's columns is compared to a
     * bind.
     */
    StmtWithBindVars getAssociationWhere(AssociationEnd ae1, int startBindIndex) {
        if (mWhere != null)
            return mWhere;
        synchronized (this) {
            if (mWhere != null)
                return mWhere;
    
            StringBuffer where = new StringBuffer();
            int bindingStyle = ((RowDef)getOwner()).getBindingStyle();
            if (mDBObjectName != null) {
                if (!mIntersectInit)
                    resolveIntersectColumns();
                AttributeDefImpl[] attrs = ae1.getAttributeDefImpls();
                ArrayList columns = ae1.getColumns();
                // Bind numbering continues from startBindIndex. With style 1 and a start of 0, two
                // columns give ALIAS.C1 = :1 AND ALIAS.C2 = :2; other styles write = ? and leave
                // the index unchanged.
                for (int i = 0; i < columns.size(); i++) {
                    if (where.length() > 0)
                        where.append(" AND ");
                    String value;
                    if (attrs[i].isObjectTableRef())
                        value = new StringBuffer("REF(").append(mAliasName).append(")").toString();
                    else
                        value = new StringBuffer().append(mAliasName).append(".")
                            .append((String)columns.get(i)).toString();
                    // binding style 1 uses numbered bind variables
                    if (bindingStyle == 1)
                        where.append(value).append(new StringBuffer(" = :").append(++startBindIndex).toString());
                    else
                        where.append(value).append(" = ?");
                }
            }
            AttributeDefImpl[] attributes = getAttributeDefImpls();
            for (int i = 0; i < attributes.length; i++) {
                // The separator is added after the null-column skip, so a skipped attribute adds
                // nothing.
                String columnName = attributes[i].getColumnNameForQuery();
                if (columnName == null)
                    continue;
                if (where.length() > 0)
                    where.append(" AND ");
                // The intersect join reads mColumns at the same position i as the attribute, so
                // the two must line up; this branch adds no bind.
                if (mDBObjectName != null)
                    where.append(columnName).append(" = ")
                        .append(mAliasName).append(".").append((String)mColumns.get(i));
                else if (bindingStyle == 1)
                    where.append(columnName).append(new StringBuffer(" = :").append(++startBindIndex).toString());
                else
                    where.append(columnName).append(" = ?");
            }
            // The stored index is the last one used: a start of 0 with two numbered binds stores
            // 2, and with ? binds it stays equal to the start.
            mWhere = new StmtWithBindVars(where.toString(), startBindIndex);
            return mWhere;
        }
    }

    /**
     * Replaces the cached predicate, so the next getAssociationWhere call returns this statement
     * without rebuilding.
     */
    synchronized void setAssociationWhere(StmtWithBindVars stmt) {
        mWhere = stmt;
    }
}
