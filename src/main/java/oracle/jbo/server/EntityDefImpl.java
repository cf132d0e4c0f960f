/*
 * Holds the runtime definition of one entity type: its attribute and association definitions, its
 * primary-key layout, its validators and listeners, and how its row instances are created, found
 * and validated. loadFromXML builds a definition from an element tree. It stages attributes in a
 * name-keyed table through loadAttribute and addAttribute. resolveDefObject then turns that table
 * into the ordered attribute list, and setAttributeDefImpls derives the keys, the discriminator
 * columns and a mandatory-attributes validator; validators load only after this, because the
 * unique-key rule reads the primary keys. At run time findByPrimaryKey consults the transaction's
 * entity cache before reading the database, and validate runs entity-level vetoable listeners and
 * then validators, optionally bundling their errors.
 */
package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;
import com.sun.java.util.collections.Iterator;

import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jbo.AttributeDef;
import oracle.jbo.AttributeList;
import oracle.jbo.JboException;
import oracle.jbo.Key;
import oracle.jbo.KeyNotFoundException;
import oracle.jbo.NameClashException;
import oracle.jbo.NoDefException;
import oracle.jbo.PersistenceException;
import oracle.jbo.Row;
import oracle.jbo.RowCreateException;
import oracle.jbo.RowIterator;
import oracle.jbo.RowNotFoundException;
import oracle.jbo.RowValException;
import oracle.jbo.StructureDef;
import oracle.jbo.TooManyObjectsException;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JBOClass;
import oracle.jbo.common.JboNameUtil;
import oracle.jbo.common.JboTypeMap;
import oracle.jbo.mom.xml.DefElementImpl;
import oracle.jbo.rules.AbstractValidator;
import oracle.jbo.rules.JboAbstractValidator;
import oracle.jbo.rules.JboCompareValidator;
import oracle.jbo.rules.JboListValidator;
import oracle.jbo.rules.JboMethodValidator;
import oracle.jbo.rules.JboRangeValidator;
import oracle.jbo.rules.JboValidatorContext;
import oracle.jbo.rules.JboValidatorInterface;
import oracle.jbo.rules.RulesBeanUtils;
import oracle.jbo.server.ejb.cmp.PStore;
import oracle.jbo.server.ejb.cmp.PStoreDescriptor;
import oracle.jbo.server.ejb.cmp.Persistent;
import oracle.jbo.server.ejb.cmp.TransactionMap;
import oracle.jbo.server.rules.JboBaseValidator;
import oracle.jbo.server.rules.JboSQLCompareValidator;
import oracle.jbo.server.rules.JboSQLListValidator;
import oracle.jbo.server.rules.JboVOCompareValidator;
import oracle.jbo.server.rules.JboVOListValidator;
import oracle.jbo.server.util.PropertyChangeEvent;
import oracle.jbo.server.util.PropertyChangeListener;
import oracle.jbo.server.util.VetoableChangeListener;

/**
 * Serves both as the row structure description exposed through StructureDef and as the persistence
 * store descriptor whose stores are EntityImpl rows bound to the current application module's
 * transaction.
 */
public class EntityDefImpl extends RowDef implements PStoreDescriptor, StructureDef
{
    /**
     * Lazily resolved class handles: each use site fills its field through classForName on first
     * need, so null only means the lookup has not happened yet.
     */
    static Class attributeDefImplClass;
    static Class blobDomainInterfaceClass;
    static Class csMessageBundleClass;
    static Class entityReferenceClass;
    static Class entityImplClass;
    static Class entityDefImplClass;
    static Class entityCacheClass;
  /**
   * Of these source-type constants, only DBOBJ_TYPE_OBJTAB is tested in this class, by
   * setSourceType.
   */
  public final static String DBOBJ_TYPE_TABLE = "table";
  public final static String DBOBJ_TYPE_VIEW = "view";
  public final static String DBOBJ_TYPE_OBJTYP = "objtyp";
  public final static String DBOBJ_TYPE_OBJTAB = "objtab";

    /**
     * Source of mId: each constructor call takes the current value and advances it by one, so the
     * first definition built gets 0.
     */
    static int mIdCounter;
    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the same message,
     * so the many inline lazy lookups can stay plain expressions without try blocks.
     */
    static Class classForName(String name)
    {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cne) {
            throw new java.lang.NoClassDefFoundError(cne.getMessage());
        }
    }

   /**
    * Starts with empty lists and an empty key array, so getPrimaryKeys returns a zero-length array
    * rather than null until setAttributeDefImpls runs. The collection class defaults to
    * EntityCache.
    */
   protected EntityDefImpl() 
    {
        mAttrAccessors = new ArrayList();
        mAssocAccessors = new ArrayList();
        mAssocs = new ArrayList();
        mPrimaryKeys = new AttributeDefImpl[] {};
        mId = mIdCounter++;
        if (entityCacheClass == null)
          entityCacheClass = classForName("oracle.jbo.server.EntityCache");
        setCollClass(entityCacheClass);
    }

    public EntityDefImpl (String name)
    {
        this();
        setName(name);
    }
    
    int getEntityDefId()
    {
        return mId;
    }

    /**
     * Identical to findDefObject except for the final false flag passed to
     * MetaObjectManager.findMetaObject; the type id argument and class argument are the same in
     * both.
     */
    static EntityDefImpl findDefObjectNoSub(String fullName)
    {
      if (entityDefImplClass == null)
        entityDefImplClass = classForName("oracle.jbo.server.EntityDefImpl");
        return (EntityDefImpl) MetaObjectManager.findMetaObject(fullName, 21, entityDefImplClass, false);
    }
    public static EntityDefImpl findDefObject(String fullName)
    {
      if (entityDefImplClass == null)
        entityDefImplClass = classForName("oracle.jbo.server.EntityDefImpl");
      return (EntityDefImpl) MetaObjectManager.findMetaObject(fullName, 21, entityDefImplClass, true );
    }
    /**
     * Empty hook that loadFromXML(root) calls once the whole definition, including any base
     * levels, has been read; subclasses can override it to finish their own setup.
     */
    protected void createDef()
    {
    }

    /**
     * Returns a fresh array in the order associations were first added.
     */
    protected EntityAssociation[] getEntityAssociations()
    {
      return (EntityAssociation[]) mAssocs.toArray(new EntityAssociation[mAssocs.size()]);
    }

    /**
     * Duplicates by equals are ignored, so each association appears once, at the position of its
     * first add.
     */
    protected void addEntityAssociation(EntityAssociation assoc)
    {
        if (!mAssocs.contains(assoc))
          mAssocs.add(assoc);
    }


    /**
     * Interns the argument and compares names by identity, which relies on stored attribute names
     * also being interned. Scan is linear in attribute count; returns null when nothing matches,
     * and a null name throws NullPointerException at intern.
     */
    public AttributeDefImpl getAttributeDefImpl(String name)
    {
      name = name.intern();
        for (int i = 0; i < mAttrAccessors.size(); i++) {
          // don't check null here, attribute name should never be null.
          if (((AttributeDefImpl)mAttrAccessors.get(i)).getName() == name)
            return (AttributeDefImpl)mAttrAccessors.get(i);
        }
        return null;
    }
    /**
     * An index outside 0..count-1 yields null rather than an exception; positions follow the order
     * set by setAttributeDefImpls.
     */
    public AttributeDefImpl getAttributeDefImpl(int index)
    {
      if ((index<0) || (index >= mAttrAccessors.size() ))
        return null;
      return (AttributeDefImpl)mAttrAccessors.get(index);
    }
    /**
     * Matches column names case-insensitively and skips attributes without a column; the first
     * attribute in list order wins when several share a column.
     */
    protected AttributeDefImpl getAttributeDefImplByColumnName(String colName)
    {
      for (int i = 0; i < mAttrAccessors.size(); i++) {
        String column = ((AttributeDefImpl)mAttrAccessors.get(i)).mColumnName;
        if ((column!=null) && (column.equalsIgnoreCase(colName)))
            return (AttributeDefImpl)mAttrAccessors.get(i);
      }
      return null;
    }

    protected AttributeDefImpl[] getAttributeDefImpls()
    {
      return (AttributeDefImpl[])mAttrAccessors.toArray(new AttributeDefImpl[mAttrAccessors.size()]);
    }
    public AttributeDef[] getAttributeDefs()
    {
      return getAttributeDefImpls();
    }

    public int getAttributeCount()
    {
      return mAttrAccessors.size();
    }

    /**
     * Throwing counterpart of lookupAttributeDef: raises NoDefException carrying the attribute
     * name and this definition's name when the lookup returns null.
     */
    public AttributeDef findAttributeDef(String name)
    {
      AttributeDef res = lookupAttributeDef(name);
      if (res!=null)
        return res;
      throw new NoDefException(131, name, getName());
    }

    public AttributeDef lookupAttributeDef(String name)
    {
      return getAttributeDefImpl(name);
    }

    public AttributeDef getAttributeDef(int index)
    {
      return getAttributeDefImpl(index);
    }

    /**
     * Replaces the attribute list in one pass and derives the key array, the discriminator columns
     * and the set of mandatory attributes. Example: attributes [Id(key), Name(mandatory),
     * Type(discriminator)] give mPrimaryKeys [Id], discriminator columns [Type] and one mandatory
     * validator over [Name]. With exactly one key, the OID flag is set when any attribute is an
     * object-table OID, otherwise the row-id flag when that key's column equals the row-id column
     * ignoring case; with two or more keys neither flag is set here.
     */
    void setAttributeDefImpls(AttributeDefImpl[] attrdefimpls)
    {
      boolean rowIDKey = false;
      boolean oidKey = false;
      ArrayList keys = new ArrayList();
      ArrayList discrColumns = new ArrayList();
      // List positions mirror the array positions, which is what getAttributeDefImpl(int) and
      // index-based lookups rely on.
      mAttrAccessors.clear();
      ArrayList attrs = new ArrayList();
      for (int i = 0; i < attrdefimpls.length; i++) {
        mAttrAccessors.add(attrdefimpls[i]);
        if (attrdefimpls[i].isObjectTableOID()) {
          oidKey = true;
          mOIDAttribute = attrdefimpls[i];
        }
        if (attrdefimpls[i].isPrimaryKey()) {
          keys.add(attrdefimpls[i]);
          if (attrdefimpls[i].getColumnName()!=null &&
              attrdefimpls[i].getColumnName().equalsIgnoreCase(EntityImpl.ORACLE_ROWID_COLUMN)) {
              rowIDKey = true;
          }
        }
        if (attrdefimpls[i].isDiscrColumn()) {
          discrColumns.add(attrdefimpls[i]);
        }
        if (attrdefimpls[i].isMandatory()) {
          attrs.add(attrdefimpls[i]);
        }
      }
      // A definition with no attribute marked as primary key cannot be completed; the exception
      // names the full definition name.
      if (keys.size() == 0) {
        throw new KeyNotFoundException(getFullName());
      } else {
        mPrimaryKeys = (AttributeDefImpl[])keys.toArray(new AttributeDefImpl[keys.size()]);
        if (mPrimaryKeys.length==1) {
          if (oidKey)
            mIsOIDInPrimaryKey = true;
          else if (rowIDKey)
            mIsRowIDPrimaryKey = true;
        }
      }
      // Discriminator columns are only registered when at least one exists; otherwise the previous
      // setting is left untouched.
      if (discrColumns.size()>0) {
        setDiscrColumns((AttributeDefImpl[])discrColumns.toArray(
          new AttributeDefImpl[discrColumns.size()]));
      }
      // finally, add a default "mandatory" validator
      // pass this mandatory attrs list to create a single JboValidator
      if (attrs.size()>0) {
        addValidator(new JboMandatoryAttributesValidator(attrs));
      }
    }
    /**
     * Ordered attribute definitions; when built through resolveDefObject, the position of each
     * entry equals its getIndex value.
     */
    protected ArrayList mAttrAccessors;
    /**
     * Association accessor attributes, kept in first-registration order; setAssociationDefImpl
     * replaces an entry with the same name in place.
     */
    protected ArrayList mAssocAccessors;
    // in order to store the order of the associations
    protected ArrayList mAssocs;

    /**
     * Lazily computed by getForeignKeyAttrs; stays null while no association accessor has a
     * container.
     */
    protected AttributeDefImpl[] mFKeys;
    /**
     * Key attributes in attribute-list order; key values passed to createRowFromDatabase and built
     * by createKey follow this same order.
     */
    protected AttributeDefImpl[] mPrimaryKeys;
    /**
     * Lazy cache for getPersistableAttributeDefImpls.
     */
    AttributeDefImpl[] mPersistableAttrs;
    protected AttributeDefImpl mOIDAttribute;

    protected String mSource;
    protected String mSourceType;
    protected boolean mIsObjectTable;

  private  String mQuery;
  private ArrayList mValidators;
  private ArrayList mVetoableValidators;
  private Class mRowClass;
  private Class mCollClass;
  private boolean mIsRefPKBased;
  /**
   * Sentinel scheme used by getRefAttrIndex: -2 means not yet computed, -1 means no object-table
   * reference attribute, anything else is its list position.
   */
  private int mRefAttrIndex=-2;
  private boolean mIsRowIDPrimaryKey;
  private boolean mIsOIDInPrimaryKey;
  private boolean mAssociationAccessorRetained;
  /**
   * Defaults to true, but loadFromXML always overwrites it with the value read from the definition
   * element.
   */
  private boolean mUpdateChangedColumns = true;
  private boolean mUseGlueCode=true;
  private AttributeDefImpl mChangeIndicatorColumn;
  /**
   * Name-keyed staging table filled while attributes load; loadFromXML(root) sets it to null once
   * loading is complete.
   */
  private HashMap mTempAttrVTable = new HashMap();
  /**
   * Next free attribute index; shared across the Extends chain, so base attributes take the low
   * indexes.
   */
  private int mTempAttrIndex = 0;
  /**
   * Number of indexes already used by base levels when this level's attributes start loading;
   * getSuperAttrDef compares against it.
   */
  private int mNumInheritedAttrs;
  private ArrayList mLobAttrs;
    /**
     * Maps each published event name to the list of its item value strings, filled by loadEvents.
     */
    HashMap mPublishEvents;
    boolean mCascadeDelete;
  protected int mBatchThreshold;

    private int mId;
    private String mEJBHomeJNDIName;
    private String mEJBAppProviderURL;
    private Object mEJBHome;
    AttributeDefImpl[] mHistoryAttrs;
    private boolean mSingleUseKeyStmt;
    private ArrayList mCascadeUpdateAssocs;
    private boolean mUseReturningClause = true;

    /**
     * Same interned-identity lookup as getAttributeDefImpl(String), but over the association
     * accessors; returns null when absent.
     */
    public AssociationDefImpl getAssociationDefImpl(String name)
    {
      name = name.intern();
      int size = mAssocAccessors.size();
      for (int i = 0; i < size; i++) {
        Object assoc = mAssocAccessors.get(i);
        if (((AssociationDefImpl)assoc).getName() == name)
          return (AssociationDefImpl)assoc;
      }
      return null;
    }

    /**
     * Out-of-range indexes give null, matching getAttributeDefImpl(int).
     */
    public AssociationDefImpl getAssociationDefImpl(int index)
    {
      if ((index<0) || (index >= mAssocAccessors.size()))
        return null;
      return (AssociationDefImpl)mAssocAccessors.get(index);
    }

    public AssociationDefImpl[] getAssociationDefImpls()
    {
      return (AssociationDefImpl[])mAssocAccessors.toArray(new AssociationDefImpl[mAssocAccessors.size()]);
    }

    /**
     * Keeps each name at its original position: a matching name is overwritten in place, and only
     * an unseen name is appended. Entries that are not AssociationDefImpl never match, since their
     * name stays null while the interned argument is not.
     */
    void setAssociationDefImpl(String name, AssociationDefImpl assocDef)
    {
      name = name.intern();
      for (int i = 0; i < mAssocAccessors.size(); i++) {
        Object assoc = mAssocAccessors.get(i);
        String assocName = null;
        if (assoc instanceof AssociationDefImpl)
          assocName = ((AssociationDefImpl)assoc).getName();
        // names are interned, so an identity check is enough
        if (name == assocName) {
          mAssocAccessors.set(i, assocDef);
          return;
        }
      }
      mAssocAccessors.add(assocDef);
    }

    /**
     * Creates the list with room for three on first use and raises capacity to six just before the
     * third association is added.
     */
    void addCascadeUpdateAssoc(EntityAssociation assoc)
    {
      if (mCascadeUpdateAssocs == null) {
        mCascadeUpdateAssocs = new ArrayList(3);
      } else if (mCascadeUpdateAssocs.size() == 2) {
        mCascadeUpdateAssocs.ensureCapacity(6);
      }
      mCascadeUpdateAssocs.add(assoc);
    }

    /**
     * Collects the cascade associations whose source end includes the attribute at attrIndex, then
     * maps each one to the current value of its source accessor on eImpl. Example: A has source
     * attributes at indexes 1 and 2 and B at index 3; attrIndex 2 yields a map holding only A. The
     * inner break keeps an association from being added twice when several of its source
     * attributes match.
     */
    HashMap getCascadeUpdateMap(EntityImpl eImpl, int attrIndex)
    {
      int size = mCascadeUpdateAssocs.size();
      ArrayList affected = new ArrayList(size);
      // collect the associations whose source end contains the changed attribute
      for (int i = 0; i < size; i++) {
        EntityAssociation assoc = (EntityAssociation)mCascadeUpdateAssocs.get(i);
        AttributeDefImpl[] srcAttrs = assoc.getSourceEnd().getAttributeDefImpls();
        for (int j = 0; j < srcAttrs.length; j++) {
          if (attrIndex == srcAttrs[j].mIndex) {
            affected.add(assoc);
            break;
          }
        }
      }
      HashMap cascadeMap = new HashMap(size);
      for (int i = 0; i < affected.size(); i++) {
        EntityAssociation assoc = (EntityAssociation)affected.get(i);
        cascadeMap.put(assoc, assoc.getSourceEnd().getAccessor().get(eImpl));
      }
      return cascadeMap;
    }

    /**
     * Applies a map from getCascadeUpdateMap: for each association, every captured related row is
     * pointed at eImpl through the destination accessor, always passing false as the final
     * argument.
     */
    void doCascadeUpdate(EntityImpl eImpl, int attrIndex, HashMap cascadeMap)
    {
      Iterator it = cascadeMap.keySet().iterator();
      while (it.hasNext()) {
        EntityAssociation assoc = (EntityAssociation)it.next();
        Object value = cascadeMap.get(assoc);
        AssociationDefImpl srcAccessor = assoc.getSourceEnd().getAccessor();
        AssociationDefImpl destAccessor = assoc.getDestinationEnd().getAccessor();
        // the source accessor holds either a single row or a row iterator
        if (srcAccessor.mKind == 2) {
          destAccessor.set((Row)value, eImpl, false);
          continue;
        }
        RowIterator rows = (RowIterator)value;
        while (rows.hasNext()) {
          destAccessor.set(rows.next(), eImpl, false);
        }
      }
    }

    public String getSource()
    {
        return mSource;
    }

    public void setSource(String source)
    {
        mSource = source;
    }

    public boolean isObjectTable()
    {
      return mIsObjectTable;
    }

    public String getSourceType()
    {
      return mSourceType;
    }

    public void setSourceType(String sourceType)
    {
        // Only the objtab type turns mIsObjectTable on; any other type leaves the flag as it was,
        // and a null type throws NullPointerException at equals.
        mSourceType = sourceType;
      if (mSourceType.equals(DBOBJ_TYPE_OBJTAB))
        mIsObjectTable = true;
    }

    public String getEJBHomeJNDIName()
    {
        return mEJBHomeJNDIName;
    }

    public void setEJBHomeJNDIName(String jndiName)
      {
        mEJBHomeJNDIName = jndiName;
      }

    public String getEJBAppProviderURL()
    {
        return mEJBAppProviderURL;
    }

    public void setEJBAppProviderURL(String appURL)
    {
        mEJBAppProviderURL = appURL;
    }

    public void setBatchThreshold(int threshold)
    {
        mBatchThreshold = threshold;
    }

    public oracle.jbo.server.java.util.Iterator getAllEntityInstances( DBTransaction dbtransaction)
    {
        // Works only with DBTransactionImpl, whose entity cache for this definition is iterated;
        // any other transaction type yields null.
        if( dbtransaction instanceof DBTransactionImpl )
        {
            // Local adapter that forwards hasNext, next and remove unchanged to the cache's
            // collections iterator so it fits the server iterator interface.
            class WrapIterator implements oracle.jbo.server.java.util.Iterator
            {
                Iterator mIter;
                WrapIterator(Iterator iter)
                {
                    mIter = iter;
                }
                public boolean hasNext()
                {
                    return mIter.hasNext();
                }
                public Object next()
                {
                    return mIter.next();
                }
                public void remove()
                {
                    mIter.remove();
                }
            }
            return new WrapIterator( ((DBTransactionImpl)dbtransaction).findEntityCache(this).iterator() );

        } else
            return null;
    }
    /**
     * @return a Java iterator
     */
    public Iterator getAllEntityInstancesIterator( DBTransaction dbtransaction)
    {
        // Same cache lookup as getAllEntityInstances, but hands back the collections iterator
        // directly without wrapping.
        if( dbtransaction instanceof DBTransactionImpl )
            return ((DBTransactionImpl)dbtransaction).findEntityCache(this).iterator();
        else
            return null;
    }

    /**
     * Falls back to the EntityImpl class while no custom row class is set; loadFromXML compares
     * against this default to decide whether a RowClass entry may still be applied.
     */
    public Class getRowClass()
    {
	if( mRowClass == null )
	    if( entityImplClass == null )
           return entityImplClass = classForName("oracle.jbo.server.EntityImpl");
      else
        return entityImplClass;
	else
	  return mRowClass;
    }

    /**
     * Mirrors getRowClass with EntityCache as the default, although the constructor already sets
     * mCollClass to that class.
     */
    public Class getCollClass()
    {
	if( mCollClass == null )
	    if( entityCacheClass == null )
           return entityCacheClass = classForName("oracle.jbo.server.EntityCache");
      else
        return entityCacheClass;
	else
	  return mCollClass;
    }

    /**
     * Loads one row by key and returns either the EntityImpl or, when the custom row class could
     * not be instantiated, an Object[] of a plain fallback EntityImpl and the creation exception.
     * Returns null when the key's value count differs from the primary-key count, for example a
     * one-value key against a two-attribute key, and when populate reports the row as not found.
     */
    Object createRowFromDatabase(DBTransaction dbTransac, Key key)
    {
        AttributeDefImpl keys[] = getPrimaryKeys();
        Object keyVal[] = key.getKeyValues();
        if(keyVal.length != keys.length)
            return null;
        // If the entity cannot be created properly, fall back to a plain EntityImpl
        // and return the original exception along with it so the caller can decide
        // whether to throw it.
        EntityImpl entityimpl;
        RowCreateException ex = null;
        try {
          entityimpl = createBlankInstance(dbTransac);
        } catch (RowCreateException exc) {
          ex = exc;
          entityimpl = new EntityImpl();
          entityimpl.init(dbTransac, this);
        }
        // Key values are matched to key attributes by position, so they must follow mPrimaryKeys
        // order; the reverse walk does not change which value goes where.
        for(int ctr = keys.length-1; ctr >= 0; ctr--)
          entityimpl.populateAttribute(keys[ctr].getIndex(), keyVal[ctr]);

        try {
                // Reads the remaining attributes for the key just set.
                entityimpl.populate();
        } catch(RowNotFoundException rowNotFoundException) {
            //"Row not found"
            return null;
        }
        if (ex != null) {
          return new Object[]{entityimpl, ex};
        } else {
          return entityimpl;
        }
    }

  /**
   * Loads the entity from the database and adds it to the entity cache.
   */
    EntityImpl findFromDatabase(EntityCache entities, DBTransaction dbTransac,Key key)
    {
        // A null result covers both a wrong key arity and a row missing from the database.
        Object obj = createRowFromDatabase(dbTransac,key);
        if (obj == null) {
          return null;
        }

        RowCreateException secondary = null;
        EntityImpl eImpl;
        if (obj instanceof EntityImpl) {
          eImpl = (EntityImpl)obj;
        } else {
          eImpl = (EntityImpl)((Object[])obj)[0];
          secondary = (RowCreateException)((Object[])obj)[1];
        }
        // With discriminator columns, the loaded row's discriminator values choose the definition:
        // no match returns null; a different definition reloads the row through that definition
        // and switches to its entity cache, throwing at once if that reload fell back; the same
        // definition rethrows any saved creation exception. Without discriminator columns the
        // saved exception is not thrown and the fallback entity is cached.
        AttributeDefImpl[] discrDefImpls = getDiscrColumns();
        if (discrDefImpls != null && discrDefImpls.length>0) {
          Object[] values = new Object[discrDefImpls.length];
          for (int xx = 0;xx < discrDefImpls.length;xx++)
            values[xx] = eImpl.getAttribute(discrDefImpls[xx].getIndex());
          EntityDefImpl def = (EntityDefImpl)findDefForDiscrValues(values, true);
          if (def == null) {
            return null;
          } else if (def != this) {
            // we need to switch the entity to a different EntityDef, but not the primary key
            Object o = def.createRowFromDatabase(dbTransac,key);
            if (o instanceof EntityImpl) {
              eImpl = (EntityImpl)o;
            } else {
              throw (RowCreateException)((Object[])o)[1];
            }
            entities = ((DBTransactionImpl)dbTransac).findEntityCache(def);
          } else if (secondary != null) {
            // we have an original exception child (such as no such enum exc, for instance), throw it here
            throw secondary;
          }
        }
        // A null cache argument is resolved to this definition's cache in the transaction.
        if (entities == null)
            entities = ((DBTransactionImpl)dbTransac).findEntityCache(this);
        // Returns whatever the cache's add call yields for the loaded entity.
        return entities.add(eImpl);
    }

  public EntityImpl findByPrimaryKey(DBTransaction dbTransac,Key key)
  {
        // The transaction is cast to DBTransactionImpl, so any other implementation throws
        // ClassCastException. The cache is checked first and the database is read only on a cache
        // miss.
        EntityCache entities = ((DBTransactionImpl)dbTransac).findEntityCache(this);
        EntityImpl theEntity = entities.get(key);
        if(theEntity == null)
            theEntity = findFromDatabase(entities,dbTransac,key);
        return theEntity;
    }

    /**
     * Reads each key attribute by name from klist, in key order. Example: keys [DeptNo, EmpNo]
     * produce a Key of klist's DeptNo value then EmpNo value. Any exception is swallowed, printed
     * only when diagnostics are on, and null is returned.
     */
    public Key createKey(AttributeList klist)
    {
        Key valKey = null;
        try {
            AttributeDefImpl keys[] = getPrimaryKeys();
            Object realKeyVal[];
            realKeyVal = new Object[keys.length];
            for(int ctr = keys.length-1; ctr >= 0; ctr--)
                realKeyVal[ctr] = klist.getAttribute(keys[ctr].getName());
            valKey = new Key(realKeyVal);
        } catch(Exception exception)
        {
            if(Diagnostic.isOn())
                Diagnostic.println("Key not created - Error: " + exception.getMessage());
        }
        return valKey;
    }
   /**
     * Creates an empty Blank EntityImpl
     */
    EntityImpl newInstance(DBTransaction dbTransac)
    {
        // Produces a blank row with defaults applied but without running callCreate, unlike
        // createInstance.
        EntityImpl entityimpl = createBlankInstance(dbTransac);
        entityimpl.initDefaults();
        return entityimpl;
    }

  /**
   * Blank row, defaults, then callCreate with the given attribute list.
   */
  protected EntityImpl createInstance(DBTransaction dbTransac, AttributeList klist)
  {
        EntityImpl entityimpl = createBlankInstance(dbTransac);
        entityimpl.initDefaults();
        try
        {
            entityimpl.callCreate(klist);
            return entityimpl;
        } catch(Exception exception) {
            // this is case of a static rowInsert failure, this object should go out of scope
            entityimpl.removeFromValidationManager();
            entityimpl.removeFromTransactionPostManager();
            entityimpl.removeFromTransactionManager();
            if(exception instanceof JboException)
                throw (JboException)exception;
            else
                throw new RowCreateException(true, getName(), exception);
        }
    }

    protected EntityImpl createBlankInstance(DBTransaction dbTransac)
    {
        try
        {
            // Uses the custom row class through its no-argument constructor when one is set,
            // otherwise a plain EntityImpl; after glue generation mRowClass names the glue class,
            // so that class is instantiated instead.
            EntityImpl entityimpl = mRowClass != null ? (EntityImpl)mRowClass.newInstance() : new EntityImpl();
            entityimpl.init(dbTransac,this);
            return entityimpl;
        } catch(InstantiationException instantiationexception) {
            throw new RowCreateException(true, getName(), instantiationexception);
        } catch(IllegalAccessException illegalaccessexception) {
            throw new RowCreateException(true, getName(), illegalaccessexception);
        }
    }
    public void setRowClass(Class rowClass)
    {
	mRowClass = rowClass;
    }
    public void setCollClass(Class collClass)
    {
	mCollClass = collClass;
    }
    protected Class getComponentClass()
    {
      return entityReferenceClass==null?entityReferenceClass=classForName("oracle.jbo.server.EntityReference"):entityReferenceClass;
    }

    /**
     * Takes the attributes of the first association accessor that has a container and caches them;
     * if none has one, the result stays null and the search repeats on every call.
     */
    protected AttributeDefImpl[] getForeignKeyAttrs()
    {
        if (mFKeys==null) {
          AssociationDefImpl[] ads = getAssociationDefImpls();
          AssociationDefImpl ass = null;
          if (ads!=null) {
            for (int i = 0; i < ads.length; i++) {
              if (ads[i].hasContainer()) {
                ass = ads[i];
                break;
              }
            }
          }
          if (ass!=null) {
            mFKeys = ass.getAttributeDefImpls();
          }
        }
        return mFKeys;
    }

    /**
     * Get the Primary keys for this entity
     */
    protected AttributeDefImpl[] getPrimaryKeys()
    {
        return mPrimaryKeys;
    }
    protected AttributeDefImpl getOIDAttribute()
    {
        return mOIDAttribute;
    }
    /**
     * Selects attributes of kind 0 that are not keys and are flagged as retrieved on insert, in
     * attribute order.
     */
    protected AttributeDefImpl[] getRetrievedOnInsertAttributes()
    {
      ArrayList al = new ArrayList(2);
      for (int i = 0; i < mAttrAccessors.size(); i++) {
        AttributeDefImpl ad = (AttributeDefImpl)mAttrAccessors.get(i);
        if ((ad.mKind == 0) && (!ad.mPrimaryKey) &&
                ad.mRetrievedOnInsert) {
          al.add(ad);
        }
      }
      return (AttributeDefImpl[])al.toArray(new AttributeDefImpl[al.size()]);
    }
    /**
     * Same filter as the insert variant, but on the retrieved-on-update flag.
     */
    protected AttributeDefImpl[] getRetrievedOnUpdateAttributes()
    {
      ArrayList al = new ArrayList(2);
      for (int i = 0; i < mAttrAccessors.size(); i++) {
        AttributeDefImpl ad = (AttributeDefImpl)mAttrAccessors.get(i);
        if ((ad.mKind == 0) && (!ad.mPrimaryKey) && ad.mRetrievedOnUpdate) {
          al.add(ad);
        }
      }
      return (AttributeDefImpl[])al.toArray(new AttributeDefImpl[al.size()]);
    }
    /**
     * Key-only counterpart: scans mPrimaryKeys for kind-0 keys flagged as retrieved on insert.
     */
    protected AttributeDefImpl[] getRetrievedOnInsertPrimaryKeys()
    {
      ArrayList al = new ArrayList(2);
      for (int i = 0; i < mPrimaryKeys.length; i++) {
        AttributeDefImpl ad = mPrimaryKeys[i];
        if ((ad.mKind == 0) && ad.mRetrievedOnInsert) {
          al.add(ad);
        }
      }
      return (AttributeDefImpl[])al.toArray(new AttributeDefImpl[al.size()]);
    }
    /**
     * Key-only counterpart for the retrieved-on-update flag.
     */
    protected AttributeDefImpl[] getRetrievedOnUpdatePrimaryKeys()
    {
      ArrayList al = new ArrayList(2);
      for (int i = 0; i < mPrimaryKeys.length; i++) {
        AttributeDefImpl ad = mPrimaryKeys[i];
        if ((ad.mKind == 0) && ad.mRetrievedOnUpdate) {
          al.add(ad);
        }
      }
      return (AttributeDefImpl[])al.toArray(new AttributeDefImpl[al.size()]);
    }
    /**
     * Kind-0 attributes flagged unique, in attribute order; empty array when none.
     */
    public AttributeDefImpl[] getUniqueKeys()
     {
       ArrayList al = new ArrayList(2);
       for (int i = 0; i < mAttrAccessors.size(); i++) {
         AttributeDefImpl ad = (AttributeDefImpl)mAttrAccessors.get(i);
         if (ad.mUnique && (ad.mKind == 0))
           al.add(ad);
       }
       return (AttributeDefImpl[])al.toArray(new AttributeDefImpl[al.size()]);
     }

     EntityDefImpl[] getSinks()
     {
       // A plain definition is its own only sink, so the result is always a one-element array
       // holding this.
       return new EntityDefImpl[] {this};
     }
    protected AttributeDefImpl getChangeIndicatorColumn()
    {
      return mChangeIndicatorColumn;
    }
    void setChangeIndicatorColumn(AttributeDefImpl attr)
    {
      mChangeIndicatorColumn = attr;
    }
    public boolean isUpdateChangedColumns()
    {
        return mUpdateChangedColumns;
    }

    public void setUpdateChangedColumns(boolean flag)
    {
        mUpdateChangedColumns = flag;
    }

    /** @return whether the generated class uses the glue class
     */
    public boolean isUseGlueCode()
    {
      return mUseGlueCode;
    }
    /** @param flag whether to use a generated glue code class
     */
    public void setUseGlueCode(boolean flag)
    {
      mUseGlueCode = flag;
    }
    /**
     * @return This EntityDefImpl's query string.
     */
    public String getQuery()
    {
        // Built once and cached, so attributes added later do not change it. Lists attribute
        // names, not column names, for attributes whose kind is not 3, 2 or 6, followed by the
        // source. Example: Id and Name over source EMP give SELECT Id, Name FROM EMP.
        if (mQuery!=null)
          return mQuery;
        StringBuffer sb = new StringBuffer(100);
        sb.append("SELECT ");
        for (int i = 0; i < mAttrAccessors.size(); i++) {
          AttributeDefImpl ad = (AttributeDefImpl)mAttrAccessors.get(i);
          if ((ad.getAttributeKind() != 3) &&
              (ad.getAttributeKind() != 2)&& 
              (ad.getAttributeKind() != 6)) {
            if (i > 0)
              sb.append(", ");
            sb.append(ad.getName());
          }
        }
        sb.append(" FROM ");
        sb.append(getSource());
        mQuery = sb.toString();
        return mQuery;
    }

    /**
     * Attribute-level listener registration delegates to the attribute definition; an unknown
     * index or name is ignored silently.
     */
    protected synchronized void addPropertyChangeListener(int attrindex,
                                                          PropertyChangeListener l)
    {
      AttributeDefImpl adImpl = getAttributeDefImpl(attrindex);
      if (adImpl!=null) {
        adImpl.addPropertyChangeListener(l);
      }
    }

    protected synchronized void addPropertyChangeListener(String attrName, PropertyChangeListener l)
    {
      AttributeDefImpl adImpl = getAttributeDefImpl(attrName);
      if (adImpl!=null) {
        adImpl.addPropertyChangeListener(l);
      }
    }

    protected  synchronized void removePropertyChangeListener(int attrindex,
                                                              PropertyChangeListener l)
    {
      AttributeDefImpl adImpl = getAttributeDefImpl(attrindex);
      if (adImpl!=null) {
       adImpl.removePropertyChangeListener(l);
      }
    }

    protected final synchronized void removePropertyChangeListener(String attrName, PropertyChangeListener l)
    {
      AttributeDefImpl adImpl = getAttributeDefImpl(attrName);
      if (adImpl!=null) {
       adImpl.removePropertyChangeListener(l);
      }
    }
    //remove validator
    protected synchronized void removeValidator(JboValidatorInterface validator)
    {
      // No list yet means nothing was registered, so there is nothing to remove.
      if (mValidators==null)
        return;
      mValidators.remove(validator);
    }

    // get all the Validators, used by data mgmt to add to the customDomainClass
    public ArrayList getValidators()
    {
      // Returns a shallow copy so callers cannot change the registered set; null when no validator
      // was ever added.
      return mValidators==null?null:(ArrayList)mValidators.clone();
    }

    /**
     * Creates the list on first use; adding the same validator twice makes it run twice.
     */
    protected synchronized void addValidator(JboValidatorInterface valid)
    {
      if (mValidators==null) {
        mValidators = new ArrayList();
      }
      mValidators.add(valid);
    }

    /**
     * Entity-level vetoable listeners live here, separate from the per-attribute ones held by each
     * attribute definition.
     */
    protected synchronized void addVetoableChangeListener(VetoableChangeListener l)
    {
      if (mVetoableValidators==null) {
       mVetoableValidators = new ArrayList();
      }
      mVetoableValidators.add(l);
    }

    protected synchronized void addVetoableChangeListener(int attrindex, VetoableChangeListener l)
    {
     AttributeDefImpl adImpl = getAttributeDefImpl(attrindex);
     if (adImpl!=null) {
       adImpl.addVetoableChangeListener(l);
     }
    }

    protected synchronized void addVetoableChangeListener(String attrName, VetoableChangeListener l)
    {
      AttributeDefImpl adImpl = getAttributeDefImpl(attrName);
      if (adImpl!=null) {
        adImpl.addVetoableChangeListener(l);
     }
    }

    protected  synchronized void removeVetoableChangeListener(VetoableChangeListener l)
    {
      if (mVetoableValidators==null)
        return;
      mVetoableValidators.remove(l);
    }

    protected  synchronized void removeVetoableChangeListener(int attrindex,
                                                              VetoableChangeListener l)
    {
     AttributeDefImpl adImpl = getAttributeDefImpl(attrindex);
     if (adImpl!=null) {
       adImpl.removeVetoableChangeListener(l);
     }
    }

    protected final synchronized void removeVetoableChangeListener(String attrName, VetoableChangeListener l)
    {
      AttributeDefImpl adImpl = getAttributeDefImpl(attrName);
      if (adImpl!=null) {
        adImpl.removeVetoableChangeListener(l);
     }
    }


    //call all the vetoable change listeners and all the vetoables
    void validate(EntityImpl eImpl)
    {
      // Copies both lists under the lock and then runs them outside it, so listeners may add or
      // remove registrations without concurrent-modification errors and without holding the lock.
      // Vetoable listeners run before validators. In bundled mode each JboException is collected
      // and one RowValException is thrown after both groups, for example one exception holding two
      // failures; otherwise the first failure propagates. Exceptions that are not JboException
      // propagate immediately in both modes.
      ArrayList vetoables=null, validators=null;
      int vLen=0,validLen=0;
      synchronized (this) {
        if (mValidators!=null) {
          vLen = mValidators.size();
          validators = (ArrayList)mValidators.clone();
        }
        if (mVetoableValidators!=null) {
          validLen = mVetoableValidators.size();
          vetoables = (ArrayList)mVetoableValidators.clone();
        }
      }
      if ((validLen>0) || (vLen>0)) {
        // check if we need to collect bundled exceptions,
        // if so we create an Arraylist!
        boolean bundledExc = eImpl.getDBTransactionImpl().isBundledExceptionMode();
        ArrayList exceptions = null;
        if(validLen > 0) {
            // The event uses the entity as source, old value and new value, with this definition's
            // name as the property name.
            PropertyChangeEvent event = new PropertyChangeEvent ( eImpl,
                                                                  getName(),
                                                                  eImpl,
                                                                  eImpl);
          if (bundledExc) {
            for( int ctr = 0; ctr < validLen; ctr++) {
              try {
                //exceptions need to be accessed from the Listeners
                ((VetoableChangeListener)vetoables.get(ctr)).vetoableChange(event);
              } catch (JboException e) {
                if (exceptions==null)
                  exceptions = new ArrayList();
                exceptions.add(e);
              }
            }
          } else {
            for( int ctr = 0; ctr < validLen; ctr++)
                ((VetoableChangeListener)vetoables.get(ctr)).vetoableChange(event);
          }
        }
        if(vLen > 0) {
          // Validators get an entity-level context: no attribute list, the entity as validatable,
          // source and hint object, and the full definition name.
          JboValidatorContext vc = new JboValidatorContext(121,
                                                 /*validatable */ eImpl,
                                                 getFullName(),
                                                 null, //attr list
                                                 /*source */ eImpl,
                                                 /* UiHint*/eImpl);
          if (bundledExc) {
            for( int ctr = 0; ctr < vLen; ctr++) {
              try {
                ((JboValidatorInterface)validators.get(ctr)).validate(vc);
              } catch (JboException e) {
                if (exceptions==null)
                  exceptions = new ArrayList();
                exceptions.add(e);
              }
            }
          } else {
            for( int ctr = 0; ctr < vLen; ctr++)
                ((JboValidatorInterface)validators.get(ctr)).validate(vc);
          }
        }
        if (exceptions!=null) {
         // The message bundle class is resolved lazily; the final flag tells the exception whether
         // it was built in bundled mode.
         throw new RowValException(csMessageBundleClass==null?
               csMessageBundleClass=classForName("oracle.jbo.CSMessageBundle"):csMessageBundleClass,
               "27024", getFullName(), eImpl.getKey(), exceptions, bundledExc);
        }
      }
    }

  void setConnectionInfo(String connInfo)
  {
  }

    /**
     * Generates the glue row class only when glue code is enabled; the diagnostic line prints only
     * when diagnostics are on.
     */
    protected void finishedLoading()
    {
      if (mUseGlueCode) {
        if (Diagnostic.isOn())
          Diagnostic.println("EntityDef: "+getFullName()+" using glue class");
        generateGlueClass();
      }
    }

    static EntityDefImpl loadFromXML(DefElementImpl root)
    {
      // The staging table is cleared only here, after every Extends level has loaded, and then
      // createDef runs on the finished definition.
      EntityDefImpl ret = loadFromXML(root,null);
      ret.mTempAttrVTable = null;
      ret.createDef();
      return ret;
    }
    protected void resolveReferences()
    {
      // Without glue code each attribute binds its accessors against the custom row class
      // directly; with no custom row class nothing is bound.
      if (!mUseGlueCode) {
        Class rowClass = mRowClass;
        if (rowClass!=null) {
          for (int i = 0; i < mAttrAccessors.size(); i++) {
            ((AttributeDefImpl)mAttrAccessors.get(i)).initAccessors(rowClass);
          }
        }
      }
    }
   private void generateGlueClass()
    {
      // Runs only for a custom row class. An already generated glue class is reused when one named
      // after the row class plus __Glue__ can be loaded through the row class's loader.
      if (mRowClass!=null &&
          mRowClass != (entityImplClass==null?entityImplClass = classForName("oracle.jbo.server.EntityImpl"):entityImplClass)) {
        String glueClassName = mRowClass.getName()+"__Glue__";
        Class glueClass = GlueCodeGen.loadClass(glueClassName,
                                                    mRowClass.getClassLoader());
        if (glueClass==null) {
          ArrayList fromGList = new ArrayList(10);
          ArrayList fromGIList = new ArrayList(10);
          ArrayList fromGTList = new ArrayList(10);
          ArrayList toSList = new ArrayList(10);
          ArrayList toSIList = new ArrayList(10);
          ArrayList toSTList = new ArrayList(10);
          // For each attribute, a getter or setter is routed only if the row class declares it,
          // with EntityImpl passed along to the method search. Example: attribute Salary of type
          // Number looks for getSalary() and setSalary(Number); if only the getter exists, only
          // the getter lists gain an entry with Salary's index.
          for (int i = 0; i < mAttrAccessors.size(); i++) {
            AttributeDefImpl ad = (AttributeDefImpl)mAttrAccessors.get(i);
            String m = "get"+ad.getName();
            Class javaType = ad.getJavaType();
            // Only route a getter if the method exists in the row class
            if (JboNameUtil.findMethod(mRowClass, m, new Class[]{},
                                       entityImplClass==null?entityImplClass=classForName("oracle.jbo.server.EntityImpl"):entityImplClass)!=null) {
              fromGList.add(m);
              fromGIList.add(new Integer(ad.getIndex()));
              fromGTList.add(javaType);
            }
            m = "set"+ad.getName();
            // Only route a setter if the method exists in the row class
            if (JboNameUtil.findMethod(mRowClass, m, new Class[]{javaType},
                                       entityImplClass==null?entityImplClass=classForName("oracle.jbo.server.EntityImpl"):entityImplClass)!=null) {
              toSList.add(m);
              toSIList.add(new Integer(ad.getIndex()));
              toSTList.add(javaType);
            }
          }

          String[] fromGMethodNames = null;
          int[] fromGIndices = null;
          Class[] fromGTypes = null;
          String[] toSMethodNames = null;
          int[] toSIndices = null;
          Class[] toSTypes = null;

          // Each direction keeps three parallel lists appended together, so entry i of the names,
          // indices and types always describes the same method.
          fromGMethodNames = new String[fromGList.size()];
          fromGIndices = new int[fromGIList.size()];
          fromGTypes = new Class[fromGTList.size()];
          toSMethodNames = new String[toSList.size()];
          toSIndices = new int[toSIList.size()];
          toSTypes = new Class[toSTList.size()];
          fromGList.toArray(fromGMethodNames);
          for (int i = 0; i < fromGIList.size(); i++)
            fromGIndices[i] = ((Integer)fromGIList.get(i)).intValue();
          fromGTList.toArray(fromGTypes);
          toSList.toArray(toSMethodNames);
          for (int i = 0; i < toSIList.size(); i++)
            toSIndices[i] = ((Integer)toSIList.get(i)).intValue();
          toSTList.toArray(toSTypes);

          glueClass = GlueCodeGen.generateClass(glueClassName, mRowClass.getName(),
                                                    "getAttrInvokeAccessor", fromGMethodNames, fromGIndices, fromGTypes,
                                                    "getAttributeInternal",
                                                    "setAttrInvokeAccessor", toSMethodNames, toSIndices, toSTypes,
                                                    "setAttributeInternal",
                                                    mRowClass.getClassLoader());
        }
        // From here on createBlankInstance and resolveReferences see the glue class as the row
        // class.
        mRowClass = glueClass;
      }
    }
    /**
     * Loads one level of the Extends chain into a shared definition. The most-derived element
     * creates the object, from its DefClass when given, and the recursion fills base levels into
     * it before the current level's settings and attributes. Base attributes therefore take the
     * low indexes, the current level overrides base properties, and every level runs the full tail
     * from loadAttributes through lookupEJBHome, with the most-derived pass last.
     */
    private static EntityDefImpl loadFromXML(DefElementImpl el, EntityDefImpl super_def)
    {
        try
        {
            String n = el.readString("Name");
            EntityDefImpl edef = super_def;
            if (edef==null) {
              String defCls = el.readString("DefClass");
              if (defCls!=null) {
                edef = (EntityDefImpl)JBOClass.findCustomClass(defCls, entityDefImplClass==null?entityDefImplClass=classForName("oracle.jbo.server.EntityDefImpl"):entityDefImplClass).newInstance();
              } else {
                edef = new EntityDefImpl();
              }
            }


            // read Row/CollClass unless a custom class has already been set
            String rowClass = el.readString("RowClass");
            // The row and collection classes are applied only while still at their defaults; since
            // the derived element is read before its base, the most-derived RowClass and CollClass
            // win.
            if (rowClass!=null&&(edef.getRowClass().equals(entityImplClass==null?entityImplClass=classForName("oracle.jbo.server.EntityImpl"):entityImplClass))) {
               edef.setRowClass(JBOClass.findCustomClass(rowClass, entityImplClass==null?entityImplClass=classForName("oracle.jbo.server.EntityImpl"):entityImplClass));
            }
            String collClass = el.readString("CollClass");
            if (collClass!=null&&(edef.getCollClass().equals(entityCacheClass==null? entityCacheClass=classForName("oracle.jbo.server.EntityCache"):entityCacheClass))) {
               edef.setCollClass(JBOClass.findCustomClass(collClass, entityCacheClass==null? entityCacheClass=classForName("oracle.jbo.server.EntityCache"):entityCacheClass));
            }
            String extends_def = el.readString("Extends");
            if (extends_def!=null && extends_def.length()>0) {
              // The recursive call receives the shared definition, so base attributes and
              // validators land in the same object.
              edef = loadFromXML(MetaObjectManager.loadBaseElement(extends_def),
                                 edef);
              // The base definition is taken from the registry without substitution.
              edef.setBaseDefObject(findDefObjectNoSub(extends_def));
            }
            edef.setMessageBundleClass(el.readClassName("MsgBundleClass"));
            boolean uCC = el.readBoolean("UpdateChangedColumns");
            boolean useGlue = el.readBoolean("UseGlueCode");
            String temp = el.readString("DBObjectName");
            if (temp!=null)
                edef.setSource(temp);
            temp = el.readString("DBObjectType");
            if (temp!=null)
                edef.setSourceType(temp);

            temp = el.readString("EJBHomeJNDIName");
            if(temp != null)
                edef.setEJBHomeJNDIName(temp);

            temp = el.readString("EJBAppProviderURL");
            if(temp != null)
                edef.setEJBAppProviderURL(temp);
            temp = el.readString("AliasName");
            if(temp != null)
                edef.setAliasName(temp);

            temp = el.readString("BindingStyle");
            // Only the exact BindingStyle string tested here maps to 1; any other value, or none,
            // maps to 0.
            int bindStyle = (temp != null && temp.equals("Oracle")) ? 1 : 0;
            edef.setBindingStyle(bindStyle);

            temp = el.readString("BatchThreshold");
            // A non-numeric BatchThreshold throws NumberFormatException, which the generic catch
            // below wraps in PersistenceException.
            if(temp != null)
                edef.setBatchThreshold(Integer.parseInt(temp));



            // Set after the base recursion, so the derived level's name replaces the base name.
            if (n!=null) {
                edef.setName(n);
            }
            edef.setUpdateChangedColumns(uCC);
            edef.setUseGlueCode(useGlue);
            edef.setRefPKBased(el.readBoolean("IsRefPKBased"));
            edef.setAssociationAccessorRetained(el.readBoolean("AssociationAccessorRetained"));
            // Order matters: attributes stage first, resolveDefObject then builds the attribute
            // list and primary keys, and only then can validators such as the unique-key rule
            // refer to those keys.
            edef.loadAttributes(el);
            edef.loadProperties(el);

            edef.resolveDefObject();
            edef.loadValidators(el, null, false);
            edef.loadEvents(el);
            edef.loadCustomDef(el);
            edef.lookupEJBHome();
            return edef;
        } catch(JboException jboexception) {
            throw jboexception;
        } catch(Exception exception) {
            PersistenceException persistenceexception1 = new PersistenceException("26000", null);
            persistenceexception1.addToDetails(exception);
            throw persistenceexception1;
        }
    }

   public void resolveDefObject()
   {
        // Every staged attribute is placed at its own index, so staged indexes must cover
        // 0..size-1 exactly. Example: {Id:0, Name:1, Dept:2} gives [Id, Name, Dept], and an
        // overriding attribute reuses the base index under the same name key, so the size still
        // matches.
        AttributeDefImpl[] ads = new AttributeDefImpl[mTempAttrVTable.size()];
        Iterator it = mTempAttrVTable.keySet().iterator();
        while (it.hasNext()) {
          // resolve the attributes
          String n = (String)it.next();
          AttributeDefImpl adi  = (AttributeDefImpl)mTempAttrVTable.get(n);
          adi.setDef(this);
          ads[adi.getIndex()]=adi;
          // Association attributes are also registered as accessors by name; other attributes that
          // are updateable, persistent and of a BlobDomainInterface type are recorded as LOB
          // attributes.
          if (adi instanceof AssociationDefImpl) {
            setAssociationDefImpl(n, (AssociationDefImpl)adi);
          } else {
            if (adi.mUpdateable != 0 &&(blobDomainInterfaceClass==null?blobDomainInterfaceClass=classForName("oracle.jbo.domain.BlobDomainInterface"):blobDomainInterfaceClass)
                        .isAssignableFrom(adi.getJavaType()) &&
                      adi.isPersistent()) {

                  addUpdateableLOBAttr(adi);
            }
          }
        }
      // Rebuilds keys, discriminator columns and the mandatory validator from the full array.
      setAttributeDefImpls(ads);
    }

    void loadEvents(DefElementImpl el)
    {
        // Each PublishEvent maps its name to the Value strings of its Item children, or to an
        // empty list when it has none; a later event with the same name replaces the earlier
        // entry.
        ArrayList events = el.getSimilarChildrenList("PublishEvent");
        DefElementImpl defel;
        ArrayList publishItems;
        if (events!=null&&events.size()!=0) {
          if (mPublishEvents==null)
            mPublishEvents = new HashMap(events.size());
          for (int i=0;i<events.size();i++) {
            defel = (DefElementImpl)events.get(i);
            publishItems = defel.getChildrenList("Item");
            int numItems=0;
            if (publishItems!=null)
              numItems = publishItems.size();
            ArrayList itemVals;
            if (numItems>0) {
              itemVals = new ArrayList(numItems);
              for (int j=0;j<numItems;j++)
                itemVals.add(
                      ((DefElementImpl)publishItems.get(j)).readString("Value"));
            } else
              itemVals = new ArrayList(1);
            mPublishEvents.put(defel.readString("Name"),
                               itemVals);
          }
        }
    }

   private static String VERSION_TWO = "2";

   /**
    * Turns each ValidationBean child into a validator. The element tag picks the kind; the
    * vetoable flag chooses between listener and validator registration; isAttr chooses between
    * attribute ad and the entity. isVetoable is reset for every bean because each tag branch may
    * clear it.
    */
   void loadValidators(DefElementImpl el, AttributeDefImpl ad, boolean isAttr)
    {
      ArrayList vbs = el.getSimilarChildrenList("ValidationBean");
      if (vbs==null)
        return;
      Object valBean=null;
      boolean isVetoable = true;
      for (int i=0;i<vbs.size();i++) {
        DefElementImpl valDef = (DefElementImpl)vbs.get(i);
        isVetoable = true;
        String rootTag = valDef.getElementName();
        String attrName = valDef.readString("OnAttribute");
        boolean isShared = valDef.readBoolean("Share");
        AttributeDefImpl validatingAttr=null;
        // OnAttribute naming some other attribute is looked up in this definition; otherwise the
        // validating attribute is ad itself. Example: entity-level loading with OnAttribute Sal
        // resolves Sal's definition, while loading Sal's own validators uses ad.
        if ((attrName!=null) && ((ad==null) || (!attrName.equals(ad.getName())))) {
          validatingAttr = getAttributeDefImpl(attrName);
        } else {
          validatingAttr = ad;
        }
        String comparetype = valDef.readString("OperandType");
        boolean hasResId = false;
        boolean inverseResult = valDef.readBoolean("Inverse");
        if (rootTag.equals("CompareValidationBean")) {
          hasResId = true;

          String compareValue = valDef.readString("CompareValue");
          String compType = valDef.readString("CompareType");
          boolean comp = (comparetype.equals("LITERAL"));
          int cType = JboCompareValidator.convertOperType(compType);
          // A LITERAL comparison becomes a plain validator; the SQL and JBO comparisons keep the
          // vetoable flag and register as vetoable listeners.
          if (comp) {
            valBean = new JboCompareValidator(inverseResult, cType, compareValue);
            isVetoable = false;
          }
          else if (comparetype.equals("SQL"))
            valBean = new JboSQLCompareValidator(inverseResult, cType, this, compareValue);
          else if (comparetype.equals("JBO"))
            valBean = new JboVOCompareValidator(inverseResult, cType, this, compareValue);
        } else if (rootTag.equals("RangeValidationBean")) {
          hasResId = true;

          String minVal = valDef.readString("MinValue");
          String maxVal = valDef.readString("MaxValue");

          // Range rules are always plain validators, with minimum and maximum kept as the strings
          // read.
          valBean = new JboRangeValidator(inverseResult, minVal, maxVal);
          isVetoable = false;
        }
        else if (rootTag.equals("ListValidationBean")) {
          hasResId = true;

          if (comparetype.equals("LITERAL")) {
            Vector listVect = valDef.readStringArray("List");
            isVetoable = false;
            // A LITERAL list rule with no List entries registers nothing; the loop moves on to the
            // next bean.
            if (listVect==null) // use empty UniqueObjectValidator
              continue;
            else
              valBean = new JboListValidator(inverseResult, listVect);
          }
          else if (comparetype.equals("SQL"))
            valBean = new JboSQLListValidator(inverseResult, this, valDef.readString("ListValue"));
          else if (comparetype.equals("JBO"))
            valBean =
               new JboVOListValidator(inverseResult, this, valDef.readString("ListValue"));
        }
        else if (rootTag.equals("MethodValidationBean")) {
          hasResId = true;
          String method = valDef.readString("MethodName");
          // The method validator binds to the row class held at this point; the attribute's Java
          // type is passed only for attribute-level loading.
          valBean = new JboMethodValidator(method, mRowClass, isAttr?ad.mJavaType:null);
          isVetoable = false;
        }
        else if (rootTag.equals("ValidationBean")) {
          // A generic bean stays vetoable when shared; an unshared bean whose Version is exactly 2
          // is loaded through RulesBeanUtils as a plain validator, any other version through
          // ValidationBeanLoader as a vetoable listener.
          if (!isShared) {
            String s = valDef.readString("Version");
            isVetoable = !VERSION_TWO.equals(s);
          }
          if (isVetoable) {
            valBean = ValidationBeanLoader.loadValidatorBean(valDef);
          } else {
            valBean = RulesBeanUtils.loadValidatorBean(valDef);
          }
        } else {
          // UniquePKValidationBean adds one unique-key validator per key attribute instead of a
          // bean, and any unrecognized tag is skipped.
          if(rootTag.equals("UniquePKValidationBean")) {
            addUniquePKValidation();
          }
          continue;
        }
        // Only the four typed tags read ResId; the message id and bundle class are applied only to
        // AbstractValidator instances, and otherwise the id is just printed when diagnostics are
        // on.
        if (hasResId) {
          // now see if we need to set the resourceId !
          String resId = valDef.readString("ResId");
          if (resId!=null) {
            if (valBean instanceof AbstractValidator) {
              ((AbstractValidator)valBean).setErrorMsgId(resId);
              ((AbstractValidator)valBean).setErrorMessageClass(getMessageBundleClass());
            } else {
              if (Diagnostic.isOn())
                Diagnostic.println("Validation Error message unused :"+resId);
            }
          }
        }
              // The validator goes to the attribute definition when loading attribute-level rules,
              // otherwise to this entity.
              if (isAttr) {
                if(isVetoable)
                    ad.addVetoableChangeListener((VetoableChangeListener)valBean);
                else
                    ad.addValidator((JboValidatorInterface)valBean);
              } else {
                if(isVetoable)
                    addVetoableChangeListener((VetoableChangeListener)valBean);
                else
                    addValidator((JboValidatorInterface)valBean);
              }

          // A resolved validating attribute is attached to either validator family; if OnAttribute
          // named an attribute not found yet, an AbstractValidator records just the name.
          if (validatingAttr!=null) {
            if (valBean instanceof JboAbstractValidator) {
              ((JboAbstractValidator)valBean).setValidatingAttribute(validatingAttr);
            } else if (valBean instanceof JboBaseValidator) {
              ((JboBaseValidator)valBean).setValidatingAttribute(validatingAttr);
            }
          } else if (attrName!=null&&(ad==null||(!attrName.equals(ad.getName())))) {
           // in this case we might need to set the validatingAttributeName
            if (valBean instanceof AbstractValidator) {
              ((AbstractValidator)valBean).setValidatingAttributeName(attrName);
            }
          }
      }
    }
    /**
     * Returns null for a name not yet staged. A staged attribute owned by another definition, or
     * at an index below mNumInheritedAttrs, is an override, and the base definition's attribute of
     * that name is returned; a name already defined at this level throws NameClashException.
     * Example: base Name at index 1 with three inherited attributes is an override, while a second
     * Name added at this level clashes.
     */
    private AttributeDefImpl getSuperAttrDef(String name)
    {
      AttributeDefImpl superAttr = (AttributeDefImpl)mTempAttrVTable.get(name);
      if (superAttr!=null) {
       if ((superAttr.getDef()!=this) ||
           (superAttr.getIndex()<mNumInheritedAttrs)) {
         // we need to create a new one!
         superAttr = ((EntityDefImpl)getBaseDefObject()).getAttributeDefImpl(name);
         Diagnostic.ASSERT(superAttr!=null,"Super attr from base def is null, attr: "+
                    name+", eDef: "+getName());
       } else {
         throw new NameClashException(131, name);
       }
      }
      return superAttr;
    }
    /**
     * Stages an attribute programmatically: an override keeps the base attribute's index, a new
     * name takes the next free index. The SQL type id comes from the Java type name and the
     * persistence kind is 0 when persistent, 3 otherwise. It takes effect only after
     * resolveDefObject.
     */
    public AttributeDefImpl addAttribute (String name, String columnName,
            Class type, boolean updateable, boolean mandatory, boolean isPersistent)
    {
        int index;
        AttributeDefImpl adi;
        // inheritance: set the index to base ones if it exists in base class
        AttributeDefImpl superAttr = getSuperAttrDef(name);
        if (superAttr!=null) {
          index = superAttr.getIndex();
        } else {
          index = mTempAttrIndex++;
        }
        int jtype = JboTypeMap.javaTypeToSQLTypeId(type.getName());
        int persistenceKind = isPersistent?0:3;
        adi = new AttributeDefImpl(name, columnName, this, null,
                                                     (byte)2,
                                                     updateable,
                                                     mandatory,
                                                     false,
                                                     false,
                                                     false,
                                                     (byte)0,
                                                     index,
                                                     jtype,
                                                     (byte)persistenceKind,
                                                     type,
                                                     null);
        adi.setBaseDefObject(superAttr);
        mTempAttrVTable.put(name, adi);
        return adi;
    }
    void loadAttributes(DefElementImpl el)
    {
        // first load db-based attrs
        ArrayList attributes = el.getSimilarChildrenList("Attribute");
        // Records how many indexes the base levels used before this level's own attributes start.
        mNumInheritedAttrs = mTempAttrIndex;
        for (int i=0;i<attributes.size();i++) {
           loadAttribute((DefElementImpl)attributes.get(i));
        }
        // then assoc-based attributes
        ArrayList associations = el.getSimilarChildrenList("ViewLinkAccessor");
        for (int i=0;i<associations.size();i++) {
           loadAttribute((DefElementImpl)associations.get(i));
        }
    }
    /**
     * Override this to build a custom attribute. It should call
     * the super method so that the association attributes will also get loaded
     */
    protected void loadAttribute(DefElementImpl attr)
    {
      // The index is chosen before the tag is examined: an override reuses the base index and a
      // new name consumes the next one. The tag then selects the loader: plain and CMP attributes,
      // association accessors, view link accessors, or a custom attribute class named by DefClass.
      String name = attr.readString("Name");
      int index;
      AttributeDefImpl adi=null, superAttr = getSuperAttrDef(name);
        // inheritance: set the index to base ones if it exists in base class
      if (superAttr!=null) {
        index = superAttr.getIndex();
      } else {
        index = mTempAttrIndex++;
      }

      String tagName = attr.getNodeName();

      if (tagName.equalsIgnoreCase("Attribute") ||
           tagName.equalsIgnoreCase("CMPAttribute")) {
        adi = AttributeDefImpl.loadFromXML(attr, this, index);
        // handle customization of the attribute
        adi.loadAttributeCustomizations(attr, superAttr);
      } else if (tagName.equalsIgnoreCase("AccessorAttribute")) {
        adi = AssociationDefImpl.loadFromXML(attr, this, index);
      } else if (tagName.equalsIgnoreCase("ViewLinkAccessor")) {
        adi = AssociationDefImpl.loadViewLinkFromXML(attr, this, index);
      } else if (tagName.equalsIgnoreCase("CustomAttribute")) {
        // handle the custom case
        String defClass = attr.readString("DefClass");
        Class cDefClass = JBOClass.findCustomClass(defClass, attributeDefImplClass==null?attributeDefImplClass=classForName("oracle.jbo.server.AttributeDefImpl"):attributeDefImplClass);
        adi = (AttributeDefImpl)JBOClass.newInstance(cDefClass);
        adi.initFromXML(attr, this, index);
      }
      // Links the new attribute to the definition it overrides, or to null when it is new, and
      // stages it under its name.
      if (adi!=null) {
        adi.setBaseDefObject(superAttr);
        mTempAttrVTable.put(name, adi);
      }
    }
    public boolean isRefPKBased()
    {
      return mIsRefPKBased;
    }
    public void setRefPKBased(boolean isPKBased)
    {
      mIsRefPKBased = isPKBased;
    }

    public int getRefAttrIndex()
    {
        // Computed on the first call and cached. Example: if only the attribute at position 4 is
        // an object-table reference, the result is 4; with none it stays -1.
        if (mRefAttrIndex== -2) { // not computed yet
          mRefAttrIndex=-1;
          for (int i=0;i<mAttrAccessors.size();i++) {
            if (((AttributeDefImpl)mAttrAccessors.get(i)).isObjectTableRef()) {
              mRefAttrIndex = i;
              break;
            }
          }
        }
        return mRefAttrIndex;
    }

  protected boolean isRowIDPrimaryKey()
  {
    return mIsRowIDPrimaryKey;
  }
  protected boolean isOIDInPrimaryKey()
  {
    return mIsOIDInPrimaryKey;
  }
  public boolean isAssociationAccessorRetained()
  {
    return mAssociationAccessorRetained;
  }
  public void setAssociationAccessorRetained(boolean assocAccessorRetained)
  {
    mAssociationAccessorRetained = assocAccessorRetained;
  }

  void setDefForComponent(ComponentObjectImpl compImpl)
  {
    // noop
  }

  void unsetDefForComponent(ComponentObjectImpl compImpl)
  {
    // noop
  }

    /**
     * Compares by identity: true only when attrs has as many entries as the key array and every
     * key attribute appears in it. Example: keys [A, B] against [B, A] is true, against [A, C] is
     * false.
     */
    static boolean isPrimaryKeys(EntityDefImpl edef, AttributeDefImpl[] attrs)
  {
    AttributeDefImpl[] pks = edef.getPrimaryKeys();
    boolean valid = true;
    if (pks.length!=attrs.length)
      return false;
    for (int i = 0; i < pks.length; i++) {
      valid = false;
      for (int j = 0; j < attrs.length; j++) {
        if (pks[i]==attrs[j]) {
          valid = true;
          break;
        }
      }
      if (valid==false) {
        break;
      }
    }
    return valid;
  }

  /**
   * Per-key-attribute rule that rejects a key value already held by another live entity of this
   * definition; it reads the outer definition's mPrimaryKeys.
   */
  class JboUniqueKeyValidator implements JboValidatorInterface
    {
        protected transient Object mSource;
        protected transient int mIndex;
        protected transient int mKeySize;

        public JboUniqueKeyValidator(int attrIndx)
        {
            mIndex=attrIndx;
        }

        public void validate(JboValidatorContext context)
        {
            // The context source is kept in a field because validateValue reads the entity from
            // there.
            mSource=context.getSource();
            validateValue(context.getNewValue());
        }

        /**
         * Builds the candidate key after the change: it starts from the entity's current key
         * values, or from an empty array of key length when there is no key and the post state is
         * 0 or -1, and returns null in any other state. The slot of this validator's attribute
         * takes newValue. Example: key (10, A) checked on the second key attribute with B gives
         * (10, B).
         */
        Key getNewKey(Entity entity, Object newValue)
        {
            Key key = entity.getPrimaryKey();
            Object[] keyArray=null;
            byte state = entity.getPostState();
            if (key!=null) {

                keyArray = key.getKeyValues();
                if (mKeySize==0)
                    mKeySize=keyArray.length;
            } else if ((state==0)||(state==-1)) {
                keyArray = new Object[mKeySize= mPrimaryKeys.length];
            } else {
                return null;
            }
            for (int i=0;i<mKeySize;i++) {
                if (mPrimaryKeys[i].getIndex()==mIndex) {
                    keyArray[i]=newValue;
                    break;
                }
            }
            return new Key(keyArray);
        }

        public boolean validateValue(Object newValue)
        {
            EntityImpl eo = (EntityImpl)mSource;
            // No check runs when the original data is populated for this attribute and equals the
            // new value.
            if (!(eo.mOrigData.isPopulated(mIndex)&&newValue.equals(eo.mOrigData.get(mIndex)))) {
                Key newKey = getNewKey(eo, newValue);
                if (newKey!=null) {
                    EntityImpl oldEo = eo.getEntityDef().findByPrimaryKey(eo.getDBTransaction(),newKey);
                    // Only another entity whose post state is neither 3 nor 4 counts as a
                    // conflict; the entity being changed never conflicts with itself.
                    if (oldEo!=null && oldEo!=eo && oldEo.getPostState()!=3 && oldEo.getPostState()!=4) {
                        throw new TooManyObjectsException(eo.getEntityDef().getFullName(),newKey);
                    }
                }
            }
            return true;
        }

        public String getDescription()
        {
            return null;
        }

        public void setDescription(String description)
        {
        }

    }

    /**
     * Adds one unique-key validator to each key attribute, so it must run after the primary keys
     * are set.
     */
    protected void addUniquePKValidation()
    {
        for(int i=0;i<mPrimaryKeys.length;i++) {
            mPrimaryKeys[i].addValidator(new JboUniqueKeyValidator(mPrimaryKeys[i].getIndex()));
        }
    }

    /**
     * Empty hook that loadFromXML calls after events load, for subclasses that read extra
     * elements.
     */
    protected void loadCustomDef(DefElementImpl el) throws PersistenceException
    {
    }
    protected boolean hasLOBAttrs()
    {
      // True once any updateable LOB attribute has been recorded by resolveDefObject.
      return (mLobAttrs!=null);
    }
    ArrayList getLOBAttrs()
    {
      return mLobAttrs;
    }

    void addUpdateableLOBAttr(AttributeDefImpl adi)
    {
      if (mLobAttrs==null) {
               mLobAttrs = new ArrayList();
           }
           mLobAttrs.add(adi);
    }
    /**
     * Returns the attribute count of the named definition, or 0 for a null name or a definition
     * not found.
     */
    public static int getMaxAttrConst(String fullEntityDefName)
    {
        if (fullEntityDefName!=null) {
            EntityDefImpl eDef = findDefObjectNoSub(fullEntityDefName);
            if (eDef!=null) {
                return eDef.mAttrAccessors.size();
            }
        }
        return 0;
    }

  AttributeDefImpl[] getPersistableAttributeDefImpls()
  {
    // Computed once and cached: kind-0 attributes that are not object-table references and whose
    // column is not the row-id column constant, compared by reference.
    if (mPersistableAttrs == null) {
      int s = mAttrAccessors.size();
      ArrayList pe = new ArrayList(s);
      for (int i = 0; i < s; i++) {
        AttributeDefImpl ad = (AttributeDefImpl)mAttrAccessors.get(i);
        if ((ad.mKind == 0) &&
            (!ad.mObjectTableRef) && (ad.mColumnName != EntityImpl.ORACLE_ROWID_COLUMN)) {
          pe.add(ad);
        }
      }
      mPersistableAttrs = (AttributeDefImpl[])pe.toArray(new AttributeDefImpl[pe.size()]);
    }
    return mPersistableAttrs;
  }
     
  public PStore createStore(Persistent bean)
  {
    // The blank row is bound to the current application module's transaction and becomes the
    // bean's store when a bean is given.
    EntityImpl eo = createBlankInstance(TransactionMap.getCurrentAppModule().getDBTransactionImpl());
    if (bean!=null) {
      bean.setStore(eo);
    }
    return eo;
  }
  public PStore loadStore(Persistent bean)
    {
      // Finds the row for the bean's primary key; the bean gets the store only when found,
      // otherwise null is returned.
      EntityImpl pStore = findEntity(bean.getEntityContext().getPrimaryKey());
      if (pStore!=null) {
          bean.setStore(pStore);
      }
      return pStore;
    }

  public boolean exists(Object key)
    {
      return findEntity(key)!=null;
    }

  public Object queryAsCollection(String name,Object[] params)
  {
    // Creates a view object from the given definition name in the current application module and
    // sets the parameters as its where-clause values; the view object itself is returned as the
    // collection.
    ViewObjectImpl vo = (ViewObjectImpl)TransactionMap.getCurrentAppModule().createViewObject(null,name);
    vo.setWhereClauseParams(params);
    return vo;
  }
  Key convertToKey(Object key)
  {
    // Wraps the value as a one-part key, for example 42 becomes a key holding 42; the value is not
    // split into several parts.
    return new Key(new Object[]{key});
  }
  private EntityImpl findEntity(Object key)
  {
    if (Diagnostic.isOn()) {

    }
    // Lookup goes through findByPrimaryKey, so the cache is consulted before the database.
    return findByPrimaryKey(TransactionMap.getCurrentAppModule().getDBTransactionImpl(), convertToKey(key));
  }
  AttributeDefImpl[] getHistoryAttributeDefImpls()
  {
    // Computed once and cached: attributes flagged as history columns, in attribute order.
    if (mHistoryAttrs == null) {
      int s = mAttrAccessors.size();
      ArrayList pe = new ArrayList(4);
      for (int i = 0; i < s; i++) {
        AttributeDefImpl ad = (AttributeDefImpl)mAttrAccessors.get(i);
        if (ad.isHistoryColumn())
          pe.add(ad);
      }
      mHistoryAttrs = (AttributeDefImpl[])pe.toArray(new AttributeDefImpl[pe.size()]);
    }
    return mHistoryAttrs;
  }
  boolean hasHistory()
  {
    return (getHistoryAttributeDefImpls() != null);
  }
  public static boolean checkEntityLocked(Row rowImpl)
  {
    // A null row counts as locked. Otherwise the entity passes when its post state is 0 or when it
    // is locked; for example a state-2 entity that is not locked gives false. Rows that are not
    // EntityImpl throw ClassCastException.
    boolean res = true;
    if (rowImpl!=null) {
      EntityImpl eImpl = (EntityImpl)rowImpl;
      res = (!(eImpl.getPostState()!=0)) || eImpl.isLocked();
    }
    return res;
  }
  void lookupEJBHome()
  {
    // Runs only when a home name is set, looking it up under the java:comp/env/ejb/ prefix, so
    // EmpHome resolves java:comp/env/ejb/EmpHome; naming failures become JboException.
    if (mEJBHomeJNDIName!=null) {
        try {
            InitialContext ctx = new InitialContext();
            mEJBHome = ctx.lookup("java:comp/env/ejb/"+mEJBHomeJNDIName);
        } catch(NamingException nex) {
            throw new JboException(nex);
        }
    }
  }
  public Object getEJBHome()
    {
      return mEJBHome;
    }
  public boolean isSingleUseKeyStatement()
    {
        return mSingleUseKeyStmt;
  }

  public void setSingleUseKeyStatement(boolean isSingleUse)
    {
        mSingleUseKeyStmt = isSingleUse;
    }

    /**
     * Defaults to true; only subclasses and this package can change it.
     */
    protected void setUseReturningClause(boolean useReturningClause)
    {
        mUseReturningClause = useReturningClause;
    }

    public boolean isUseReturningClause()
    {
        return mUseReturningClause;
    }

}
