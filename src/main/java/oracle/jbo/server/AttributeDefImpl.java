package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

import oracle.jbo.AttrValException;
import oracle.jbo.AttributeDef;
import oracle.jbo.AttributeHints;
import oracle.jbo.AttributeList;
import oracle.jbo.JboException;
import oracle.jbo.LocaleContext;
import oracle.jbo.PersistenceException;
import oracle.jbo.ReadOnlyAttrException;
import oracle.jbo.Row;
import oracle.jbo.Transaction;
import oracle.jbo.common.AttributeDefHelper;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JBOClass;
import oracle.jbo.common.JboEnvUtil;
import oracle.jbo.common.JboNameUtil;
import oracle.jbo.common.JboTypeMap;
import oracle.jbo.common.JboXMLUtil;
import oracle.jbo.common.StringManager;
import oracle.jbo.common.WeakHashtable;
import oracle.jbo.domain.DataCreationException;
import oracle.jbo.domain.DomainAttributeDef;
import oracle.jbo.domain.DomainInterface;
import oracle.jbo.domain.DomainOwnerInterface;
import oracle.jbo.domain.TypeFactory;
import oracle.jbo.domain.XMLDomainFactory;
import oracle.jbo.domain.XMLDomainReaderFactory;
import oracle.jbo.domain.XMLValueFactory;
import oracle.jbo.format.Formatter;
import oracle.jbo.format.FormatterFactory;
import oracle.jbo.mom.xml.DefElementImpl;
import oracle.jbo.rules.JboPrecisionScaleValidator;
import oracle.jbo.rules.JboValidatorContext;
import oracle.jbo.rules.JboValidatorInterface;
import oracle.jbo.rules.RulesBeanUtils;
import oracle.jbo.server.util.PropertyChangeEvent;
import oracle.jbo.server.util.PropertyChangeListener;
import oracle.jbo.server.util.VetoableChangeListener;
import oracle.sql.CustomDatumFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *  AttributeDefImpl describes an attribute of a row definition: its column mapping,
 *  Java and SQL types, flags, listeners, validators and UI hints.
 */

public class AttributeDefImpl extends DefObject
  implements AttributeDef, EJBPersistable, AttributeHints
{
  //---------------------------------------------------------------------
  //--- Static constants
  //---------------------------------------------------------------------
  static Class classLong;
  static Class classClass;
  static Class classCSMessageBundle;
  static Class classAttributeList;
  static Class classViewAttributeDefImpl;
  static Class classEntityImpl;

  static Class classForName(String name)
  {
    try 
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  public static final byte ATTR_LOAD_EACH = 0;  // Each column is loaded separately
  public static final byte ATTR_LOAD_BULK = 1;  // Bulk load
  public static final byte ATTR_LOAD_SKIP = 2;  // Loading is skipped

  //  used to detect an object table ref or OID attribute by name
  static final String OBJTAB_REF_ATTR_NAME = "REF$".intern();
  static final String OBJTAB_OID_ATTR_NAME = "SYS_NC_OID$".intern();

  //---------------------------------------------------------------------
  //--- Persistent instance variables
  //---------------------------------------------------------------------
  protected String  mColumnName;
  protected boolean mQueriable;
  protected boolean mUnique;
  protected boolean mPrimaryKey;   // True if attribute belongs to a primary key
  protected boolean mDiscrColumn;   // True if attribute is a discriminator column
  protected boolean mMandatory;
  protected boolean mRetrievedOnInsert;
  protected boolean mRetrievedOnUpdate;
  protected RowDef  mDef;
  protected boolean mObjectTableRef; //true if this attribute represents the 
                                     // hidden oracle REF for an object table    

  protected boolean mObjectTableOID; //true if this attribute represents the 
                                     // hidden oracle OID for an object table    

  protected String[] mOIDAttrNames; //If attr represents a ref column, this indicates the 
                                    // underlying attr names comprising the OID

  protected String mObjectType;

  protected boolean mNotNull;

  protected int  mPrecision;
  protected int  mScale             = -127;
  protected byte mUpdateable        = 0;
  protected byte mKind;      // 0 means persistent stored attribute

  protected byte                mAttrLoad;
  protected int                 mType          = java.sql.Types.VARCHAR;
  protected int                 mIndex;
  protected Object              mDefaultValue;
  protected String              mDomainName;   // stores the domain name
  protected Class               mJavaType;
  protected Class               mElemType;

  //---------------------------------------------------------------------
  //--- Other instance variables
  //---------------------------------------------------------------------
  private   ArrayList mBeforeVec     = new ArrayList(2); // VetoableChangeListener
  private   ArrayList mValidators    = new ArrayList(3); // JboValidatorInterface
  private   ArrayList mAfterVec;     // PropertyChangeListener

  protected Method  mReadMethod;
  protected Method  mWriteMethod;


  protected Object               mTypeFactory;
  protected Object               mElemFactory;
  protected boolean              mTypeFactoryInitialized;
  protected SQLBuilder           mSQLBuilder;
  protected boolean              mResolveAccessors;
  private   boolean              mCascadeUpdateParticipant;
  private   HashMap              mContextMap;

  private   byte  FORMAT_INFO_UNINITIALIZED  = (byte)-1;
  private   byte  FORMAT_INFO_NOT_AVAILABLE  = (byte) 0;
  private   byte  FORMAT_INFO_AVAILABLE      = (byte) 1;
  private   byte  mHasFormatInfo = FORMAT_INFO_UNINITIALIZED;
  String mName;
  //---------------------------------------------------------------------
  //--- XML keys
  //---------------------------------------------------------------------
  static final String          XML_NULL_ATTR_TAG = "null".intern();
  static final String          XML_NULL_ATTR_VAL = "true";
  public static final byte HISTORY_NOT_DEFINED      = 0;  // No history-column
  public static final byte HISTORY_CREATE_DATE      = 1;  // Stores date & Time of creation of row
  public static final byte HISTORY_MODIFY_DATE      = 2;  // Stores date & time of last change of row
  public static final byte HISTORY_CREATE_USER      = 3;  // Stores the user name who created the row
  public static final byte HISTORY_MODIFY_USER      = 4;  // Stores the user name who last modified the row
  public static final byte HISTORY_MODIFY_VERSION   = 5;  // Stores the version number of whenever the row modified
  protected byte mHistoryKind = HISTORY_NOT_DEFINED ;  // history column kind
  /**
   * Empty AttributeDef constructor.
   * Used by loadFromXML before initFromXML is called.
   */
  protected AttributeDefImpl()
  {
  }

  /**
   * Internal constructor that initializes all attribute settings.
   * Note this does not add the new attribute to the supplied ObjectDef.
   */
  AttributeDefImpl(String name, String columnName, RowDef ownerDef, 
                   Object defaultValue, byte updateable, boolean pk, boolean discriminatorColumn,
                   boolean retrievedOnInsert, boolean retrievedOnUpdate, 
                   boolean mandatory, byte attrLoad, int index, int type, byte kind, Class jclass, Class jelemclass)
  {
    initAttributeDef(name, columnName, ownerDef, defaultValue, 
                     updateable, pk, discriminatorColumn, retrievedOnInsert, 
                     retrievedOnUpdate, mandatory, attrLoad, index, type, kind,
                     jclass, jelemclass);

  }

  void initAttributeDef(String name, String columnName, RowDef ownerDef, 
                        Object defaultValue, byte updateable, boolean pk, boolean discriminatorColumn,
                        boolean retrievedOnInsert, boolean retrievedOnUpdate, 
                        boolean mandatory, byte attrLoad, int index, int type, byte kind, Class jclass, Class jelemclass)
  {
    setName(name.intern());
    mColumnName       = columnName != null? columnName.intern() : null;
    mDef              = ownerDef;
    mUpdateable       = updateable;
    mPrimaryKey       = pk;
    mDiscrColumn      = discriminatorColumn;
    mRetrievedOnInsert= retrievedOnInsert;
    mRetrievedOnUpdate= retrievedOnUpdate;
    mNotNull          = mandatory;

    this.mIndex = index;
    // CHAR is stored as VARCHAR, so getSQLType never reports CHAR for an attribute built through
    // this path.
    this.mType = type==java.sql.Types.CHAR? java.sql.Types.VARCHAR: type;
    this.mKind = kind;
    this.mAttrLoad = attrLoad;

    this.mJavaType = jclass;
    this.mElemType = jelemclass;
    // The default is converted only after mJavaType is assigned just above; converting earlier
    // would leave it in its raw form.
    this.mDefaultValue = convertToJava(defaultValue);

    // Identity comparison works only because setName stores an interned name and both constants
    // are interned.
    if (mName == OBJTAB_REF_ATTR_NAME)
    {
      mObjectTableRef = true;
    }
    else if (mName == OBJTAB_OID_ATTR_NAME)
    {
      mObjectTableOID = true;
    }
    else if (mColumnName == EntityImpl.ORACLE_ROWID_COLUMN && 
             mPrimaryKey)
    {
      mRetrievedOnInsert = true;
      // Called after mRetrievedOnInsert is forced to true, so the batch threshold check sees the
      // final flag.
      checkForBatchUpdate();
    }
  }

  /**
   * Copies definition settings from src. The owner def, index, listeners and validators are kept
   * from this object.
   */
  void copyAttribute(AttributeDefImpl src)
  {
    // options that can be overwritten
    mColumnName = src.mColumnName;
    mQueriable = src.mQueriable;
    mUnique = src.mUnique;
    mUpdateable = src.mUpdateable;
    mPrimaryKey = src.mPrimaryKey;
    mNotNull = src.mNotNull;
    mRetrievedOnInsert = src.mRetrievedOnInsert;
    mRetrievedOnUpdate = src.mRetrievedOnUpdate;
    mPrecision = src.mPrecision;
    mScale = src.mScale;
    // should not change
    mKind = src.mKind;
    mType = src.mType;
    mDefaultValue = src.mDefaultValue;
    mJavaType = src.mJavaType;
    mElemType = src.mElemType;
    mObjectTableRef = src.mObjectTableRef;
    mObjectTableOID = src.mObjectTableOID;
    if (src.mProperties != null) {
      // The properties map is cloned, so later property changes on either attribute do not affect
      // the other.
      mProperties = (HashMap)src.mProperties.clone();
    }

    // a view attribute copied from an OID attribute is made non-updateable
    if( src.mObjectTableOID && (mDef instanceof ViewDefImpl))
      mUpdateable = 0;
  }

  protected void setName(String value)
  {
    mName = value;
    // Flags are only ever set here, never cleared, so renaming away from REF$ or SYS_NC_OID$
    // leaves the flag true.
    if (mName == OBJTAB_REF_ATTR_NAME)
    {
      mObjectTableRef = true;
    }
    else if (mName == OBJTAB_OID_ATTR_NAME)
    {
      mObjectTableOID = true;
    }
    
    super.setName(value);
  }
  /**
   * Looks up getter and setter methods named get<Name> and set<Name> on the row class. A null
   * result means the generic get or set path is used.
   */
  void initAccessors(Class compClass)
  {
    // Marked resolved before the lookup, so it is not repeated even when no methods are found.
    mResolveAccessors = true;
    mReadMethod = JboNameUtil.findMethod(compClass, 
                               "get"+mName, new Class[0],
                               classEntityImpl == null ? classEntityImpl = classForName("oracle.jbo.server.EntityImpl") : classEntityImpl);
    mWriteMethod = JboNameUtil.findMethod(compClass, 
                               "set"+mName, new Class[] {mJavaType},
                               classEntityImpl == null ? classEntityImpl = classForName("oracle.jbo.server.EntityImpl") : classEntityImpl);
  }

  /**
   * Get AttributeDef class used for component objects.
   */
  Class getComponentClass()
  {
    return classViewAttributeDefImpl == null ? classViewAttributeDefImpl = classForName("oracle.jbo.server.ViewAttributeDefImpl") : classViewAttributeDefImpl;
  }

  /**
   * Kind codes used here: 0 persistent, 1 calculated (from an Expression), 2 row, 3 transient, 4
   * dynamic, 5 entity derived, 6 row iterator.
   */
  boolean isTransient()
  {
    return mKind == 3;
  }

  boolean isDynamic()
  {
    return mKind == 4;
  }

  boolean isPersistent()
  {
    return mKind == 0;
  }

  boolean isEntityDerived()
  {
    return mKind == 5;
  }

  boolean isRow()
  {
    return mKind == 2;
  }

  boolean isRowIterator()
  {
    return mKind == 6;
  }

  /**
   * True when any veto listener or validator would run during set.
   */
  boolean isConstrained()
  {
    return mBeforeVec.size() != 0 || mValidators.size() != 0;
  }

  boolean isBound()
  {
    return mAfterVec != null && mAfterVec.size() > 0;
  }
  
  /**
   * returns the value of mQueriable
   * @return mQueriable
   */
  public boolean isQueriable()
  {
    return mQueriable;
  }
  
  /**
   * updates the value of mQueriable
   * @param mQueriable
   */
  public void setQueriable(boolean mQueriable)
  {
    this.mQueriable = mQueriable;
  }
  /**
   * returns the value of mUpdateable
   * @return mUpdateable
   */
  public byte getUpdateableFlag()
  {
    return this.mUpdateable;
  }
  
  /**
   * updates the value of mUpdateable
   * @param mUpdateable
   */
  public void setUpdateableFlag(byte mUpdateable)
  {
    this.mUpdateable = mUpdateable;
  }
  
  /**
   * returns true if the value of mDiscrColumn, else return false
   * @return mDiscrColumn
   */
  public boolean isDiscrColumn()
  {
    return mDiscrColumn;
  }
  
  /**
   * updates the value of mDiscrColumn
   * @param mDiscrColumn
   */
  public void setDiscrColumn(boolean mDiscrColumn)
  {
    this.mDiscrColumn = mDiscrColumn;
  }
  
  /**
   * returns the value of mPrimaryKey
   * @return mPrimaryKey
   */
  public boolean isPrimaryKey()
  {
    return mPrimaryKey;
  }
  
  /**
   * updates the value of mPrimaryKey
   * @param mPrimaryKey
   */
  public void setPrimaryKey(boolean mPrimaryKey)
  {
    this.mPrimaryKey = mPrimaryKey;
  }
  
  /**
   * returns the value of mRetrievedOnInsert
   * @return mRetrievedOnInsert
   */
  public boolean isRetrievedOnInsert()
  {
    return mRetrievedOnInsert;
  }
  
  /**
   * updates the value of mRetrievedOnInsert
   * @param mRetrievedOnInsert
   */
  public void setRetrievedOnInsert(boolean mRetrievedOnInsert)
  {
    this.mRetrievedOnInsert = mRetrievedOnInsert;
  }
  
  /**
   * returns the value of mRetrievedOnUpdate
   * @return mRetrievedOnUpdate
   */
  public boolean isRetrievedOnUpdate()
  {
    return mRetrievedOnUpdate;
  }
  
  /**
   * updates the value of mRetrievedOnUpdate
   * @param mRetrievedOnUpdate
   */
  public void setRetrievedOnUpdate(boolean mRetrievedOnUpdate)
  {
    this.mRetrievedOnUpdate = mRetrievedOnUpdate;
  }
  
  /**
   * returns the value of mNotNull
   * @return mNotNull
   */
  public boolean isMandatory()
  {
    return mNotNull;
  }
  
  /**
   * updates the value of mNotNull
   * @param mNotNull
   */
  public void setMandatory(boolean mNotNull)
  {
    this.mNotNull = mNotNull;
  }

  /**
   * if this attribute represents the OID reference in an object table, this indicates so
   */
  public boolean isObjectTableRef()
  {
    return mObjectTableRef;
  }

  /**
   * if this attribute represents the OID column in an object table, this indicates so
   */
  public boolean isObjectTableOID()
  {
    return mObjectTableOID;
  }

  /**
   * Return the names of the underlying attributes (in order) that make up the oid
   * This is only non null if this attribute represents an oracle ref 
   */
  public String[] getOIDAttrNames()
  {
    return mOIDAttrNames;
  }

  /**
   * Ignored unless this attribute is the object table REF attribute.
   */
  void setOIDAttrNames(String[] oidAttrNames)
  {
    if (isObjectTableRef())
      mOIDAttrNames = oidAttrNames;
  } 

  /**
   * Returns the column type read from the definition, without a
   * leading "REF ", or null if none is defined.
   */
  public String getObjectType()
  {
    return mObjectType;
  }

  /**
   * Returns the precision of the attribute.
   */
  public int getPrecision()
  {
    return mPrecision;
  }

  /**
   * Returns the scale of the attribute.
   */
  public int getScale()
  {
    return mScale;
  }

  /**
   * Sets the precision and scale.
   */
  public void setPrecisionScale(int precision, int scale)
  {
    mPrecision = precision;
    mScale = scale;
    
    if (mPrecision > 0) {
      JboPrecisionScaleValidator psv = new JboPrecisionScaleValidator();
      psv.setPrecision(mPrecision);
      psv.setScale(mScale);
   
      if (psv != null) {
        addValidator(psv);
      }
    }
  }

  public EntityDefImpl getEntityDef()
  {
    return mDef instanceof EntityDefImpl ?  (EntityDefImpl)mDef : null;
  }

  public RowDef getDef()
  {
    return mDef;
  }

  void setDef(RowDef def)
  {
    mDef = def;
  }

  public int getIndex()
  {
    return mIndex;
  }

  void setIndex(int i)
  {
    mIndex = i;
  }

  public int getSQLType()
  {
    return mType;
  }

  public void setSQLType(int type)
  {
    mType = type;
  }

  public byte getAttributeKind()
  {
    return mKind;
  }

  void setAttributeKind(byte kind)
  {
    mKind = kind;
  }

  public byte getAttrLoad()
  {
    return mAttrLoad;
  }

  public void setAttrLoad(byte attrLoad)
  {
    mAttrLoad = attrLoad;
  }

  public Class getJavaType()
  {
    return mJavaType;
  }

  void setJavaType(Class clazz)
  {
    mJavaType = clazz;
  }

  public Class getElemType()
  {
    return mElemType;
  }

  /**
   * Returns 0 when there is no element type or the type map does not know the element type.
   * Element classes that are AttributeLists map to STRUCT.
   */
  public int getElemSQLType()
  {
    int sqlType = 0;

    if (mElemType != null)
    {
      sqlType = JboTypeMap.javaTypeToSQLTypeId(mElemType.getName());
    
      if (sqlType == 0)
      {
        if ((classAttributeList == null ? classAttributeList = classForName("oracle.jbo.AttributeList") : classAttributeList).isAssignableFrom(mElemType))
          sqlType = JboTypeMap.columnTypeToSQLTypeId("STRUCT", 0);  
      }
    }
    return sqlType;
  }

  public void setElemType(Class clazz)
  {
    mElemType = clazz;
  }

  public Object getDefaultValue()
  {
    // Primary key defaults go through TypeFactory with the extra true flag each time they are
    // read; other defaults are returned as stored.
    return mPrimaryKey?
           TypeFactory.getInstance(mJavaType, mDefaultValue, true):
           mDefaultValue;
  }

  public void setDefaultValue(Object value)
  {
    mDefaultValue = value;
  }

  void setColumnName(String name)
  {
    mColumnName = name;
  }

  public String getColumnName()
  {
    return mColumnName;
  }

  /**
   * Example: with alias "E" and column "NAME" this gives "E.NAME"; for the object table REF
   * attribute it gives "REF(E)". A null alias prints as "null".
   */
  public String getColumnNameForQuery()
  {
    String queryString;
    String alias = getDef().getAliasName();

    if (isObjectTableRef())
    {
      queryString = new StringBuffer("REF(").append(alias).append(")").toString();
    }
    else
    {
      queryString = new StringBuffer(String.valueOf(alias)).append(".").append(getColumnName()).toString();
    }

    return queryString;
  }

  /**
   * Converts the parameter to this attribute's Java type using the
   * TypeFactory. If no Java type is set, the parameter is returned as is.
   */
  public Object convertToJava(Object o) throws DataCreationException
  {
    if (mJavaType != null)
    {
      return TypeFactory.getInstance(mJavaType, o);
    }
     
    return o;
  }

  /**
   * Runs the lookup at most once. The static getCustomDatumFactory methods are found by
   * reflection, and any failure, including no such method, leaves the factory null.
   */
  void initTypeFactory()
  {
    if (!mTypeFactoryInitialized && mTypeFactory == null)
    {
      // Set before the reflective calls, so a failing lookup is not retried on every load.
      mTypeFactoryInitialized = true;

      try
      {
        mTypeFactory = (CustomDatumFactory)mJavaType.getDeclaredMethod("getCustomDatumFactory").invoke(null, null);
      }
      catch (Exception e)
      {
      }

      if (mElemType != null)
      {
        try
        {
          mElemFactory = (CustomDatumFactory)mElemType.getDeclaredMethod("getCustomDatumFactory").invoke(null, null);
        }
        catch (Exception e) 
        {
        }
      }
    }
  }

  public Object getTypeFactory()
  {
    if (!mTypeFactoryInitialized)
      initTypeFactory();
    return mTypeFactory;
  }

  public Object getElemFactory()
  {
    if (!mTypeFactoryInitialized)
      initTypeFactory();
    return mElemFactory;
  }
 
  /**
   * The map is built once and then shared by every domain value of this attribute. Element entries
   * ("1", "4", "5") appear only for collection types; "0" always holds the attribute index.
   */
  private void initDomainContextMap()
  {
    if (mContextMap == null)
    {
      mContextMap = new HashMap(4);

      if( mElemType != null )
      {
        mContextMap.put("1",                // element factory
                           mElemFactory );
        mContextMap.put("4",                // column type
                           getColumnType() );
        mContextMap.put("5",                // element type
                           getElemType());
      }
      mContextMap.put("0", new Integer(mIndex)); // attribute index
    }
  }
   
  /**
   * Sets the context information in the domain value.
   * Called by setValueInSparseArray(..) and loadFromResultSet.
   */
  void processDomainValue(DomainInterface di, DomainOwnerInterface entity, DBTransaction transaction)
  {
    // Order matters: the type factory must be initialized before the context map captures
    // mElemFactory.
    if (!mTypeFactoryInitialized)
      initTypeFactory();
    if( mContextMap == null )
      initDomainContextMap();
    di.setContext( entity, transaction, mContextMap );
  }

  final void setValueInSparseArray(Object value, SparseArray sa, EntityImpl entity, DBTransaction transaction)
  {
    // Domain values get their context info before they are stored.
    if(value instanceof DomainInterface)
    {
      processDomainValue((DomainInterface)value, entity, transaction);
    }
    sa.set(mIndex,value);
  }

  /**
   * Load an attribute from a column in a result set.
   */
  public Object loadFromResultSet(ResultSet rs,
                                  int                i,    // 1-base column number
                                  DBTransactionImpl   ti
                                 )
  throws DataCreationException
  {
    if (!mTypeFactoryInitialized)
      initTypeFactory();
    Object val = getSQLBuilder().doLoadFromResultSet(mTypeFactory, mElemFactory, 
                                                            getJavaType(), getAttrLoad(), rs, i, ti);
    if(val instanceof DomainInterface )
    {
      // Values loaded from a result set get a null entity as owner, since no entity instance
      // exists yet.
      processDomainValue((DomainInterface)val, null, ti);
    }
    return val;
  }

  /**
   * Load an attribute from a parameter of a prepared statement.
   */
  public Object loadFromStatement(PreparedStatement store,
                                  int               column,
                                  Transaction        ti
                                 )
  throws DataCreationException
  {
    if (!mTypeFactoryInitialized)
      initTypeFactory();
    return getSQLBuilder().doLoadFromStatement(mTypeFactory, mElemFactory, 
                                                            getJavaType(), store, column, ti);
  }

  /**
   * Converts the attribute into storage representation for a PreparedStatement.
   * Domain values are unwrapped to their data when no type factory is set.
   * @param obj attribute value to be converted
   * @param ti transaction
   */
  public Object convertToStorage(Object obj, DBTransactionImpl ti)
  {
    // Domains are unwrapped only when no type factory is present. With a factory, the value is
    // passed through as is for the SQL builder.
    if (mTypeFactory == null)
    {
      if (obj instanceof DomainInterface)
        obj = ((DomainInterface) obj).getData(); 
    }

    return obj;
  }

    //---------------------------------------------------------------------
    /**
     * Add PropertyChangeListener, which gets called when attribute value changes (after).
     */
    void addPropertyChangeListener(PropertyChangeListener l)
    {
      if (mAfterVec == null)
        mAfterVec = new ArrayList(2);
      mAfterVec.add(l);
    }
    
    /**
     * Remove PropertyChangeListener.
     */
    void removePropertyChangeListener(PropertyChangeListener l)
    {
      if (mAfterVec != null)
        mAfterVec.remove(l);
    }
    
    //---------------------------------------------------------------------
    /**
     * add a veto listener, which gets called when attribute value about to change (before).
     */
    void addVetoableChangeListener(VetoableChangeListener l)
    {
      mBeforeVec.add(l);
    }

    /**
     * Returns the list of veto listeners.
     */
    ArrayList getVetoableChangeListener()
    {
      return mBeforeVec;
    }
    
    /**
     * Remove VetoableChangeListener, which gets called when attribute value about to change (before).
     */
    void removeVetoableChangeListener(VetoableChangeListener l)
    {
      mBeforeVec.remove(l);
    }
    
    //---------------------------------------------------------------------
    /**
     * Add a validator. Validators are similar to veto listeners, but does declarative constraint like min, max  ...
     * @param jvi JboValidatorInterface instance
     * @return void
     **/
    public void addValidator(JboValidatorInterface jvi) 
    {
      mValidators.add(jvi);
    }

    /**
     * Return a list of validators added using addValidator method.
     * @param   none
     * @return  ArrayList of JboValidatorInterface instances
     **/
    public ArrayList getValidators() 
    { 
      // A copy is returned, so callers cannot add or remove validators through the result.
      return (ArrayList)mValidators.clone(); 
    }

    /**
     * Remove a validator. Validators are similar to veto listeners, but does declarative constraint like min, max  ...
     * @param     JboValidatorInterface instance
     * @return    void
     **/
    public void removeValidator(JboValidatorInterface jvi) 
    {  
      mValidators.remove(jvi);
    }
    
    //---------------------------------------------------------------------
    //--- Typesafe accessors used during runtime.
    //---------------------------------------------------------------------
    Object get(Row o)
    {
      if (o == null)
        return null;
        
      return (((RowImpl)o).getAttributeInternal(mIndex));
    }

    Object get(Row o, ViewDefImpl def)
    {
      return get(o);
    }

    /**
     * Order in set: read-only check, veto listeners, validators, store the value, then change
     * listeners. Any exception before the store leaves the value unchanged.
     */
    void set(Row o, Object v)
    {
      // A null row is silently ignored.
      if (o == null)
        return;

      EntityImpl eoimpl = (EntityImpl)o;

      // read-only check
      if (!eoimpl.isAttributeUpdateable(mIndex))
      {
        throw new ReadOnlyAttrException(121,
                                 classCSMessageBundle == null ? classCSMessageBundle = classForName("oracle.jbo.CSMessageBundle") : classCSMessageBundle,
                                 "27004",
                                 getDef().getFullName(), getName());
      }

      PropertyChangeEvent evt = null;
      AttrValException  ex;
      if (mBeforeVec.size() > 0)
      {
        // The event carries the current (old) value, read before the store.
        evt = new PropertyChangeEvent(o, mName, eoimpl.getAttributeValue(this), v);
        // In bundled exception mode listeners are all run and their failures collected; otherwise
        // the first failure is thrown.
        ex = validate(eoimpl, evt, !eoimpl.getDBTransactionImpl().isBundledExceptionMode());
        if(ex!=null)
          throw ex;
      }

      if (mValidators.size() > 0)
      {
        JboValidatorContext context = new JboValidatorContext(121, o, eoimpl.getEntityDef().getFullName(),
                            this, eoimpl.getAttributeValue(this), v);
        ex = RulesBeanUtils.validate(JboEnvUtil.javaIterator(mValidators.iterator()), eoimpl, context, !eoimpl.getDBTransactionImpl().isBundledExceptionMode());
        if(ex!=null)
          throw ex;
      }

      // Since validation is passed, follow through on set.
      Object oldVal = (evt == null && isBound()) ? eoimpl.getAttributeValue(this) : null;
      eoimpl.setAttributeValue(mIndex, v);
      if (mAfterVec != null)
      {
        int sz = mAfterVec.size();
        if (sz > 0)
        {
          // An event is built here only when no veto listener created one earlier.
          if (evt == null)
            evt = new PropertyChangeEvent(o, mName, oldVal, v);
          for (int i = 0; i < sz; i++)
            ((PropertyChangeListener)mAfterVec.get(i)).propertyChange(evt);
        }
      }
    } 
    //---------------------------------------------------------------------
    /**
     * Runs the veto listeners. If processImmediately is true, the first
     * failure is thrown; otherwise failures are collected and returned in
     * a single AttrValException, or null is returned if none failed.
     */
    AttrValException validate(EntityImpl rn, PropertyChangeEvent evt, boolean processImmediately)
    {
      // Only JboExceptions are collected in deferred mode. Other runtime exceptions still
      // propagate immediately.
      ArrayList excList = null;

      int sz = mBeforeVec.size();
      if (processImmediately) // Force immediate
      {
        for (int i = 0; i < sz; i++)
          ((VetoableChangeListener)mBeforeVec.get(i)).vetoableChange(evt);
      }
      else
      {
        for (int i = 0; i < sz; i++)
        {
          try {
            ((VetoableChangeListener)mBeforeVec.get(i)).vetoableChange(evt);
          } catch (JboException ve) {
            if(excList==null)
              excList = new ArrayList(5);
            excList.add(ve);
          }
        }
        if (excList!=null)
        {
          AttrValException  ex = new AttrValException(
                                               classCSMessageBundle == null ? classCSMessageBundle = classForName("oracle.jbo.CSMessageBundle") : classCSMessageBundle,
                                               "27025",
                                               getDef().getFullName(), getName(), evt.getNewValue(), excList, true);
          // The row key is attached so the bundled exception can be traced to its row.
          ex.setRowKey(121, rn.getKey());
          return ex;
        }
      }
      return null;
    }

    //---------------------------------------------------------------------
    /**
     * This method will get and return the value of specified attribute from the row.
     * This method tries to figure out if row has specific resolver method
     * to do the extra work.
     */

    Object resolveGet(Row o) throws Exception
    {
      // Accessors are resolved against the class of the first row seen and then reused for all
      // later rows.
      if (!mResolveAccessors)
        initAccessors(o.getClass());
      Method m = mReadMethod;
      return m == null? get(o):
                            m.invoke(o, null);
    }
    
    //---------------------------------------------------------------------
    /**
     * This method will set the value to specified attribute in the row.
     * This method tries to figure out if row has specific resolver method
     * to do the extra work.
     */
    void resolveSet(EntityImpl o, Object v) throws Exception
    {
      if (!mResolveAccessors)
        initAccessors(o.getClass());
      Method m = mWriteMethod;
      if (m==null)
        set(o, v);
      else 
        m.invoke(o, new Object[]{ v });
    }

  /**
   * Scale is read only for numeric SQL types that have a column type. Otherwise it stays at its
   * prior value, -127 on a fresh instance.
   */
  private void loadPrecisionValidator(DefElementImpl ndefElem)
  {
    mPrecision = ndefElem.readInt("Precision");
    if( mPrecision > 0 )
    {
      if(getColumnType() != null && JboTypeMap.isNumericType(mType))
        mScale = ndefElem.readInt("Scale");
      // A validator is registered only when PrecisionRule is set and precision is positive.
      if (ndefElem.readBoolean("PrecisionRule"))
      {
        setPrecisionScale(mPrecision, mScale);
      }
    }
  }

    static byte convertUpdateableStringToFlag(String in)
    {
      return AttributeDefHelper.convertUpdateableStringToFlag(in);
    }
    
    /**
     * Unknown or null strings fall back to ATTR_LOAD_EACH.
     */
    static byte convertAttrLoadStringToEnum(String in)
    {
        if(in != null)
        {
            if(in.equals("Each"))
                return ATTR_LOAD_EACH;
            else if(in.equals("Bulk"))
                return ATTR_LOAD_BULK;
            else if(in.equals("Skip"))
                return ATTR_LOAD_SKIP;
        }
        return ATTR_LOAD_EACH; // Default is LOAD_EACH
    }

    /**
     * "Calculated" maps to 1 and "Transient" to 3. Anything else, including null, maps to 0
     * (persistent).
     */
    static byte convertKindStringToFlag(String in)
    {
      if (in != null)
      {
        if (in.equals("Calculated"))
          return 1;
        else if (in.equals("Transient"))
          return 3;
      }
      else 
        return 0;
      return 0;
    }

  //---------------------------------------------------------------------
  // Creates an attribute definition from its XML definition element.
  //---------------------------------------------------------------------
  static AttributeDefImpl loadFromXML(DefElementImpl defElem, RowDef ownerDef, int index)
  {
    AttributeDefImpl me = new AttributeDefImpl();
    me.initFromXML(defElem, ownerDef, index);

    return me;
  }

  /**
   * colName must be present in the element, because it is dereferenced before the "$none$" check.
   */
  protected void initFromXML(DefElementImpl defElem, RowDef ownerDef, int index)
  {
    String name = defElem.readString("Name").intern();
    String colName        = defElem.readString("ColumnName");
    String dflt           = defElem.readString("DefaultValue");

    // An empty default value string is treated as no default.
    if (dflt != null && dflt.length() == 0)
    {
      dflt = null;
    }

    // The ROWID column is always non-updateable, which in turn makes its history kind
    // HISTORY_NOT_DEFINED.
    byte updateable = (colName.equalsIgnoreCase(EntityImpl.ORACLE_ROWID_COLUMN))?
                          (byte) 0 : convertUpdateableStringToFlag(defElem.readString("IsUpdateable"));
    boolean pk            = defElem.readBoolean("PrimaryKey");
    boolean disc          = defElem.readBoolean("DiscrColumn");
    boolean refreshInsert =  defElem.readBoolean("RetrievedOnInsert");
    boolean refreshUpdate =  defElem.readBoolean("RetrievedOnUpdate");
    boolean notNull=  defElem.readBoolean("IsNotNull");
    byte attrLoad = convertAttrLoadStringToEnum(defElem.readString("AttrLoad"));
    boolean isChangeIndicator = defElem.readBoolean("ChangeIndicator");
    // History kind depends on the updateable flag. For example, "DateHistory" with updateable 1
    // gives CREATE_DATE, and with any other nonzero value gives MODIFY_DATE.
    byte historyColumn_kind = convertHistoryColumnStringToFlag(defElem.readString("HistoryColumn"), updateable);
    // This kind may be overridden below to 1 when an Expression is present.
    byte kind = defElem.readBoolean("IsPersistent") ? (byte) 0 : (byte) 3;
    String javaPropertyStr       = defElem.readString("Type");
    String javaElementStr        = defElem.readString("ElemType");
    String sqlPropertyStr = defElem.readString("SQLType");
    // "$none$" marks an attribute with no column or no SQL type.
    if (colName.equals("$none$"))
    {
      colName = null;
    }
    if (sqlPropertyStr != null && sqlPropertyStr.equals("$none$"))
    {
      sqlPropertyStr = null;
    }
    int type = getSQLTypeStringToId(sqlPropertyStr);

    Class javaClass = JBOClass.findDataClass(javaPropertyStr);
    Class elemClass = null;
    if (javaElementStr != null)
      elemClass = JBOClass.findDataClass(javaElementStr);
    initAttributeDef(name, colName, ownerDef, dflt, updateable, pk, disc, 
                     refreshInsert, refreshUpdate, notNull, 
                     attrLoad, index, type, kind, javaClass, elemClass);

    // These fields are read after initAttributeDef, which does not set them.
    mDomainName   = defElem.readString("Domain");
    mQueriable         = defElem.readBoolean("IsQueriable");
    mUnique         = defElem.readBoolean("IsUnique");

    // OID attr names must be saved
    if (isObjectTableRef())
    {
      String oidAttrs = defElem.readString("OIDAttrNames");
      ArrayList oidAttrList = new ArrayList();
      int delimPos = -1;
      // Every OID name must be followed by ';'. Example: "A;B;" yields [A, B], while "A;B" yields
      // only [A], because text after the last ';' is dropped.
      while (oidAttrs != null && oidAttrs.length() > 0)
      {
        delimPos = oidAttrs.indexOf(';');
        if (delimPos < 0)
          break;
          
        oidAttrList.add(oidAttrs.substring(0,delimPos));
        oidAttrs = oidAttrs.substring(delimPos+1);
      }
      int oidCnt = oidAttrList.size();
      if (oidCnt>0)
        setOIDAttrNames((String[])(oidAttrList.toArray(new String[oidCnt])));
    }
    
    readObjectType(defElem);
    loadPrecisionValidator(defElem);

    loadProperties(defElem);

    // A change indicator attribute requires the owner to be an EntityDefImpl.
    if (isChangeIndicator)
    {
      ((EntityDefImpl)ownerDef).setChangeIndicatorColumn(this);
    }

    setHistoryKind(historyColumn_kind); //set the db history column kind
    String expression = defElem.readString("Expression");
    if (expression != null)
    {
      // A calculated attribute stores its SQL expression in the column name slot.
      setAttributeKind((byte) 1);
      setColumnName(expression);
    }

    ArrayList validators = null;

    // A refreshed primary key disables batch updates for the entity.
    if (pk && refreshInsert)
    {
      // Terminate the full-batch update
      checkForBatchUpdate();
    }
  }

  /**
   * Batching is turned off (threshold set to 0) when a key attribute is re-fetched on insert or
   * update, because batched statements cannot return per-row keys. mDef must be an EntityDefImpl.
   */
  final void checkForBatchUpdate()
  {
    if( mPrimaryKey && (mRetrievedOnInsert || mRetrievedOnUpdate) &&
        ((EntityDefImpl)mDef).mBatchThreshold > 0)
    { 
      if (Diagnostic.isOn()) 
      {
        Diagnostic.println(new StringBuffer("*** WARNING : BatchThreshold Reset to 0 as key attribute:").append(getName()).append(" with Refresh-On-Insert or Update property.").toString());
        Diagnostic.println(new StringBuffer("*** Entity definition name :").append(mDef.getName()).toString());
      }

      ((EntityDefImpl)mDef).mBatchThreshold = (byte)0;
    }
  }
  
  //---------------------------------------------------------------------
  /**
   * Initializes a user-defined attribute from its definition element.
   */
  void loadUserDefinedAttr(DefElementImpl defElem, RowDef ownerDef, int index)
  {
    setName(defElem.readString("Name").intern());

    // defaults that can be change by user
    setDef(ownerDef);
    setParent(ownerDef);
    setUpdateableFlag(convertUpdateableStringToFlag(defElem.readString("IsUpdateable")));
    setPrimaryKey(defElem.readBoolean("PrimaryKey"));
    setDiscrColumn(defElem.readBoolean("DiscrColumn"));
    setRetrievedOnInsert(defElem.readBoolean("RetrievedOnInsert"));
    setRetrievedOnUpdate(defElem.readBoolean("RetrievedOnUpdate"));
    setMandatory(defElem.readBoolean("IsNotNull"));
    setIndex(index);
    String java_type = defElem.readString("Type");
    setJavaType(java_type != null ? JBOClass.findDataClass(java_type) : null);
    String java_element = defElem.readString("ElemType");
    setElemType(java_element != null ? JBOClass.findDataClass(java_element) : null);
    setAttrLoad(convertAttrLoadStringToEnum(defElem.readString("AttrLoad")));
    // not user-defined
    setDefaultValue(convertToJava(defElem.readString("DefaultValue")));

    setAttributeKind(defElem.readBoolean("IsPersistent") ? (byte) 0 : (byte) 3);
    String sqlPropertyStr = defElem.readString("SQLType");
    String expression     = defElem.readString("Expression");
    if (expression != null)
    {
      // A calculated attribute must declare its SQL type.
      if (sqlPropertyStr == null)
      {
        throw new PersistenceException("26011", new String[] {mName});
      }
    
      setAttributeKind((byte) 1);
      setColumnName(expression);
    }
    setSQLType(getSQLTypeStringToId(sqlPropertyStr));
    switch (getSQLType())
    {
      // A missing type (0 equals Types.NULL) and CHAR are both stored as VARCHAR.
      case java.sql.Types.NULL:
      case java.sql.Types.CHAR:
        mType = java.sql.Types.VARCHAR;
    }
    setQueriable(defElem.readBoolean("IsQueriable"));
    
    readObjectType(defElem);
    loadPrecisionValidator(defElem);

    loadProperties(defElem);
  }

  /**
   * Run-time customization method.
   */
  void loadAttributeCustomizations(DefElementImpl defElem, AttributeDefImpl  baseAttr)
  {
   String dflt = defElem.readString("DefaultValue");
    if (dflt != null)
    {
      try 
      {
        mDefaultValue = convertToJava(dflt);
      }
      catch (DataCreationException ex)
      {
        // keep the previous default value
      }
    }
    if (mDef instanceof EntityDefImpl)
    {
      ((EntityDefImpl)mDef).loadValidators(defElem, this, true);
      // also take over the veto listeners of the base attribute
      if(baseAttr != null )
      {
        ArrayList ancesterValidator = baseAttr.getVetoableChangeListener();
        if( ancesterValidator != null && ancesterValidator.size() > 0 )
        {
          for(int i = 0;i < ancesterValidator.size();i++)
            getVetoableChangeListener().add(ancesterValidator.get(i));
        }
      }
    }
  }

  /**
   * Get java.sql.Types.xxx type from SQL type name.
   * @param type SQL type
   * @return java.sql.Types type, or 0 if type is null
   */
  public static int getSQLTypeStringToId(String type)
  {
    // A null type name yields 0, the same value as java.sql.Types.NULL.
    if(type != null)
      return JboTypeMap.sqlTypeToSQLTypeId(type);
    return 0;
  }

  /**
   * Get SQL type name from java.sql.Types type.
   * @param id java.sql.Types type
   * @return SQL type
   */
  public static String getSQLTypeIdToString(int id)
  {
    String retVal = JboTypeMap.sqlTypeIdToSQLType(id);
    // Example: an unmapped id 9999 yields "UNKNOWN_SQLTYPE_9999".
    if(retVal == null)
      retVal = new StringBuffer("UNKNOWN_SQLTYPE_").append(id).toString();
    return retVal;
  }

  /**
   * Precedence from lowest to highest: domain properties, base definition properties, then this
   * attribute's own properties. A later putAll overwrites an earlier one.
   */
  public HashMap getPropertiesMap()
  {
    HashMap attrProps = new HashMap(20);
    // Get the domain definition's properties map
    if(mDomainName != null)
    {
      HashMap domProps = MetaObjectManager.getSingleton().findDomainProperties(mDomainName);
      if(domProps != null)
        attrProps.putAll(domProps);
    }
    
    // Add inherited baseDef's properties as well
    if (getBaseDefObject() != null)
    {
      HashMap baseDefProps = getBaseDefObject().getPropertiesMap();
      if (baseDefProps != null)
        attrProps.putAll(baseDefProps);
    }
    
    // Now add the attribute properties. This may override the domain 
    // attribute properties if they exist. This is the desired behavior
    // because the attribute specific settings take precedence
    HashMap propMap = super.getPropertiesMap();
    if( propMap != null)
      attrProps.putAll(propMap);
    return attrProps;
  }
  
  void setDefForComponent(ComponentObjectImpl defComp) {}
  void unsetDefForComponent(ComponentObjectImpl defComp) {}

  protected SQLBuilder getSQLBuilder()
  {
   if (mSQLBuilder == null)
    mSQLBuilder = SQLBuilderFactory.create();
   return mSQLBuilder;
  }
  
 
  /**
   * Copies this attribute's value from the row into the bean's
   * public field of the same name.
   */
  public void storeToBean(Object bean, Row row)
  {
    Class beanClass = bean.getClass();
    try
    {
      Field             field = beanClass.getField(this.getName());
      Object            val   = row.getAttribute(this.getIndex());
      
      field.set(bean, TypeFactory.getInstance(field.getType(), val));
    }
    catch (IllegalAccessException ex)
    {
      throw new JboException(ex);
    }
    catch (NoSuchFieldException ex)
    {
      throw new JboException(ex);
    }
  }
  
  /**
   * Copies the bean's public field of the same name as this attribute
   * into the row.
   */
  public void beanToStore(Object bean, Row row)
  {
    Class     beanClass = bean.getClass();
    try
    {
      Field field = beanClass.getField(this.getName());
      Object val  = field.get(bean);

      row.setAttribute(this.getIndex(), val);
    }
    catch (IllegalAccessException ex)
    {
      throw new JboException(ex);
    }
    catch (NoSuchFieldException ex)
    {
      throw new JboException(ex);
    }
  }
  
  //-----------------------------------------------------------------------
  // XML value factories
  //-----------------------------------------------------------------------
  byte                  mXMLFactoryInit         = XML_FAC_UNINIT;
  XMLValueFactory       mXMLDomainFactory;

  static final byte XML_FAC_UNINIT         = 0;
  static final byte XML_FAC_INIT           = 1;
  static final byte XML_FAC_DOMAINFAC      = 2;
  static final byte XML_FAC_SERIALIZER     = 3;
  static final byte XML_FAC_BOTH           = 4;  //serializer + domain factory

  /**
   * Cache keyed by class. XML_NULL_ATTR_TAG is stored as a marker meaning the class has no XML
   * factory.
   */
  static WeakHashtable  xmlFactoryMap;
  
  public String getXMLElementTag()
  {
    String xmlTag = (String) getProperty("XML_ELEMENT");

    if (xmlTag == null)
      xmlTag = getName();

    return xmlTag;
  }

  /**
   * Factory lookup is done once per attribute. The null attribute is checked before the factory,
   * so a null="true" element always yields null.
   */
  Object getXMLContentValue(Element el, boolean isSerialized)
  {
    Object  val       = null;
    XMLValueFactory xmlFactory=null;

    if (el != null && mXMLFactoryInit == XML_FAC_UNINIT)
    {
      if (mElemType == null)
      {
        byte[] initVal = {XML_FAC_INIT};
        mXMLDomainFactory = getXMLValueFactory(mJavaType, initVal);
        mXMLFactoryInit = initVal[0];
      }
      else
      {
        try
        {
          // The element type is passed when present, so the factory can build collection elements.
          Class[] arg = {mElemType != null ? mElemType : mJavaType};
          mXMLDomainFactory = (XMLValueFactory)mJavaType.getMethod("getXMLDomainFactory", 
            new Class[] {classClass == null ? classClass = classForName("java.lang.Class") : classClass }).invoke(null, arg);
        }
        catch (Exception e)
        {
        }
        
        // BOTH when the factory is both reader and domain factory, SERIALIZER when it is a reader
        // only, DOMAINFAC when it is a domain factory only, otherwise INIT (plain text).
        mXMLFactoryInit = mXMLDomainFactory instanceof XMLDomainReaderFactory ?
                          mXMLDomainFactory instanceof XMLDomainFactory?
                          XML_FAC_BOTH:
                          XML_FAC_SERIALIZER :
                          mXMLDomainFactory instanceof XMLDomainFactory? XML_FAC_DOMAINFAC : XML_FAC_INIT;
      }
    }
    xmlFactory = mXMLDomainFactory;
    
    if ("true".equalsIgnoreCase(el.getAttribute(XML_NULL_ATTR_TAG)))
    {
      val = null;
    }
    else if (xmlFactory == null || mXMLFactoryInit == XML_FAC_INIT)
    {
      val = JboXMLUtil.getFirstChildByType(el, Node.TEXT_NODE);
      if (val == null)
        val = JboXMLUtil.getFirstChildByType(el, Node.CDATA_SECTION_NODE);
      if (val != null)
      { 
        val = ((Node)val).getNodeValue();
        if (val != null)
          val = convertToJava((String)val);
      }
      else
        val = convertToJava("");
    }
    else
    { 
      // A value above DOMAINFAC means SERIALIZER or BOTH, the only types that can read serialized
      // XML. With SERIALIZER only and isSerialized false, val stays null.
      if (isSerialized && mXMLFactoryInit > XML_FAC_DOMAINFAC)
        val = ((XMLDomainReaderFactory)xmlFactory).createDomainFromSerializedXML(el);
      else if (mXMLFactoryInit == XML_FAC_DOMAINFAC || mXMLFactoryInit == XML_FAC_BOTH)
        val = ((XMLDomainFactory)xmlFactory).createDomainFromXMLElement(el);
    }

    return val;
  }

  static Object getXMLContentValue(String classStrName, Element el, boolean isSerialized)
  {
    Object val = null;
    try
    {
      Class jClass = JBOClass.forName(classStrName);
      XMLValueFactory xmlFactory=null;
      byte[] initVal = {XML_FAC_INIT};
      xmlFactory = getXMLValueFactory(jClass, initVal);
      
      // Plain classes are built from the text of the first child, so the element must have a child
      // node.
      if(initVal[0] == XML_FAC_INIT)
        val = TypeFactory.getInstance(jClass, el.getFirstChild().getNodeValue()); 
      else
      {
        if (isSerialized && initVal[0] > XML_FAC_DOMAINFAC)
          val = ((XMLDomainReaderFactory)xmlFactory).createDomainFromSerializedXML(el);
        else if (initVal[0] == XML_FAC_DOMAINFAC || initVal[0] == XML_FAC_BOTH)
          val = ((XMLDomainFactory)xmlFactory).createDomainFromXMLElement(el);
        else 
          val = TypeFactory.getInstance(jClass, el.getFirstChild().getNodeValue()); 
      }
    }
    catch(ClassNotFoundException cnfe)
    {
      if(Diagnostic.isOn())
      {
        Diagnostic.println("Warning! Ignoring following exception during parameter activation.");
        Diagnostic.println(cnfe.getMessage());
      }
      // If the class cannot be loaded, the raw text is returned unconverted.
      val = el.getFirstChild().getNodeValue(); 
    }
    return val;
  }

  /**
   * Returns an instance of XMLValueFactory for that class.
   * @param  clazz Class used to get the XMLValueFactory (Usually classes implementing DomainInterface)
   */
  static XMLValueFactory getXMLValueFactory(Class clazz)
  {
    return getXMLValueFactory(clazz, null);
  }

  static XMLValueFactory getXMLValueFactory(Class clazz, byte[] initVal)
  {
    // check the cache for previous creation
    XMLValueFactory       retVal = null;
    if (xmlFactoryMap == null)
    {
      // The interned tag string doubles as the lock object guarding cache writes.
      synchronized (XML_NULL_ATTR_TAG)
      {
        xmlFactoryMap = new WeakHashtable();
        ArrayList list = JboTypeMap.getDomainsWithNoXMLFactory();
        if (list!=null)
        {
          for (int i=0; i<list.size(); i++)
            xmlFactoryMap.put(list.get(i), XML_NULL_ATTR_TAG);
        }
      }
    }
    
    Object temp = xmlFactoryMap.get(clazz);
    if (temp != null)
    {
      // The marker means no factory. initVal is left unchanged, so callers keep XML_FAC_INIT.
      if (temp == XML_NULL_ATTR_TAG)
        return null;
      
      if(initVal!=null)
        initVal[0] = ((FacObj)temp).facType;
      return ((FacObj)temp).xmlFac;
    }
    
    byte facType = XML_FAC_INIT;
    // Classes under java. are never cached, and they yield null with initVal unchanged.
    if (!(clazz.getName().startsWith("java.")))
    {
      Class[] arg = {clazz};
      try
      {
        retVal = (XMLValueFactory)clazz.getMethod("getXMLDomainFactory", 
                  new Class[] {classClass == null ? classClass = classForName("java.lang.Class") : classClass }).invoke(null, arg);
          
        facType = retVal instanceof XMLDomainReaderFactory ?
                  retVal instanceof XMLDomainFactory?
                  XML_FAC_BOTH:
                  XML_FAC_SERIALIZER :
                  retVal instanceof XMLDomainFactory? XML_FAC_DOMAINFAC : XML_FAC_INIT;

      }
      catch (Exception e)
      {
        if (Diagnostic.isOn())
        {
          Diagnostic.println("Warning! Ignoring following exception getXMLDomainFactory.");
          Diagnostic.println(e.getMessage());
        }
      }

      synchronized (XML_NULL_ATTR_TAG)
      {
        // Classes with no usable factory are cached as the marker, so the reflective lookup runs
        // once per class.
        if (facType != XML_FAC_INIT)
        {
          xmlFactoryMap.put(clazz, new FacObj(retVal, facType));
        }
        else
        {
          xmlFactoryMap.put(clazz, XML_NULL_ATTR_TAG);
        }
      }
      if(initVal != null)
        initVal[0] = facType;
    }
    return retVal;
  }

  static class FacObj {

    XMLValueFactory xmlFac;
    byte facType;

    FacObj(XMLValueFactory aXmlFac, byte aFacType)
    {
      xmlFac = aXmlFac;
      facType = aFacType;
    }
  }


  //-----------------------------------------------------------------------
  // Composite Attribute Support -- for printing schemas
  //-----------------------------------------------------------------------
  protected String printXMLDefinition(Row rn, Hashtable tagsToPrint, PrintWriter out,  int depth)
  {
    String tag = getXMLElementTag();
    // "#hide" suppresses the element entirely.
    if (tag.equals("#hide"))
      return null;

    switch (mKind)
    {
      case 2:
      {
        if (tagsToPrint.get(tag) == null)
        {
          // Nested rows are expanded only while depth is positive. At depth 0 the tag is omitted
          // from the parent's content model.
          if (depth > 0)
          {
            RowImpl atRow = (RowImpl)rn.getAttribute(mIndex);
            String atRowChildNodes = atRow.printXMLDefinition(tagsToPrint, out, depth);
            out.println("<!ELEMENT "+tag+" ("+atRowChildNodes+"+)>");
            tagsToPrint.put(tag, tag);
            // The "?" marks the child element as optional in the parent's content model. Each tag
            // is declared only once per tagsToPrint map.
            tag = tag+"?";
          }
          else
          {
            tag = null;
          }
        }
        break;
      }
      case 6:
      {
        if (tagsToPrint.get(tag) == null)
        {
          if (depth > 0)
          { 
            String childElNames;
            if (mKind == 6)
            { 
              RowSetImpl atRowSet = (RowSetImpl)rn.getAttribute(mIndex);
              childElNames = atRowSet.printXMLDefinition(tagsToPrint, out, depth);
            }
            else
            {
              ViewRowImpl atViewRow = (ViewRowImpl)rn.getAttribute(mIndex);
              childElNames = atViewRow.printXMLDefinition(tagsToPrint, out, depth);
            }
            out.println("<!ELEMENT "+tag+" ("+childElNames+"+)>");
            tagsToPrint.put(tag, tag);
            tag = tag+"?";
          }
          else
          {
            tag = null;
          }
        }
        break;
      }
      default:
      {
        if (tagsToPrint.get(tag) == null)
          tag = DomainAttributeDef.printAttrXMLDefinition(rn, tag, this, tagsToPrint, out, (depth > 0));
      }
    }
    return tag;
  }

  //---------------------------------------------------------------------
  //--- read object type for generic column
  //---------------------------------------------------------------------
  private void readObjectType(DefElementImpl defElem)
  {
      mObjectType = defElem.readString("ColumnType");

      // strip a leading "REF " if present
      if (mObjectType!=null && mObjectType.startsWith("REF "))
        mObjectType = mObjectType.substring(4);
  }
    
  private String getColumnType()
  {
    return getObjectType();
  }
  
   //---------------------------------------------------------------------
  //--- methods to implement the AttributeHints interface
  //---------------------------------------------------------------------
  public AttributeHints getUIHelper()
  {
     return this;
  }

  /**
   * Returns the locale-specific name of the passed property key for the
   * passed LocaleContext instance.
   * @param ctxt LocaleContext instance
   * @param key Property key name
   * @return A locale-specific property name
   */
  public String getLocaleName(LocaleContext ctxt, String key)
  {
    return JboNameUtil.getLocaleName(ctxt, key);
  }
  
  /**
   * Resolves the passed property by trying to see if it can get a 
   * locale-specific value of the property. If not found, it tries to get 
   * a locale-independent value of the property, and then the value from
   * the message bundle. The result is cached under the locale-specific name.
   */
  final String resolveResourceProperty(String key, LocaleContext ctxt)
  {
    // Lookup order: the locale-specific key, then the plain key, then the message bundle. The
    // result, even a null, is cached under the locale key, and a cached null is detected through
    // containsKey so it is not looked up again.
    String value = null;
    // Get the properties map for this attribute (also includes inherited
    // baseObject's properties
    HashMap attmap = getPropertiesMap();
    // First check if attribute has a locale-specific value defined
    String localeProp = getLocaleName(ctxt, key);
    // Then check if locale-specific value defined
    value = (String)attmap.get(localeProp);
    if(value == null && !attmap.containsKey(localeProp) )
    {    
      // Now retrieve the attribute's locale-independent property
      value = (String)attmap.get(key);
      if(value == null)
      {
        // ultimately try to get it from the resource bundle
        value = getStringFromMessageBundle(key, ctxt);
      }
      
      // now set the key so that next time the value will be found
      setProperty(localeProp, value);
    }
    return (value); 
  }
   
  /**
   * Retrieves and returns the locale-specific label for this attribute.
   * Default implementation returns the name of the attribute.
   */
  public final String getLabel(LocaleContext ctxt)
  {
    // the property key for label hint is "LABEL"
    String result = resolveResourceProperty("LABEL", ctxt);
    if( result == null)
      result = getName();    // default
    return result;
  }
  
  /**
   * Retrieves and returns the locale-specific tooltip for this attribute,
   * or null if none is defined.
   */
  public final String getTooltip(LocaleContext ctxt)
  {
    return resolveResourceProperty("TOOLTIP", ctxt);
  }
  
  /**
   * Retrieves and returns the value for the displayHint for this attribute.
   */
  public final String getDisplayHint(LocaleContext ctxt)
  {
    String result = resolveResourceProperty("DISPLAYHINT", ctxt);
    if( result == null)
      result = "Display";    // default
    return result;
  }
  
  /**
   * Retrieves and returns the locale-specific controlType for this attribute.
   * Default implementation returns 100.
   */
  public final int getControlType(LocaleContext ctxt)
  {
    String result = resolveResourceProperty("CONTROLTYPE", ctxt);
    // A non-numeric value throws NumberFormatException.
    if (result!=null) 
      return Integer.parseInt(result);

    return 100;
  }
  
  /**
   * Retrieves and returns the value for the displayWidth  for this attribute.
   */
  public final int getDisplayWidth(LocaleContext ctxt)
  {
    String result = resolveResourceProperty("DISPLAYWIDTH", ctxt);
    if (result!=null) 
      return Integer.parseInt(result);

    // With no width hint, the precision is used, which is 0 when none is defined.
    return getPrecision();
  }
  
  /**
   * Retrieves and returns the value for the displayHeight for this attribute.
   */
  public final int getDisplayHeight(LocaleContext ctxt)
  {
    String result = resolveResourceProperty("DISPLAYHEIGHT", ctxt);
    if (result!=null) 
      return Integer.parseInt(result);

    return 1;
  }
   
  /**
   * Resolve a hint. If the call is for any of the pre-defined types those 
   * values will be returned. Otherwise the value of the hint is looked-up from
   * the BC properties.
   */
  public String getHint(LocaleContext ctxt, String hintType)
  {
    if (hintType.equals("LABEL"))
      return getLabel(ctxt);
    if (hintType.equals("TOOLTIP"))
      return getTooltip(ctxt);
    if (hintType.equals("DISPLAYWIDTH"))
      return Integer.toString(getDisplayWidth(ctxt));
    if (hintType.equals("DISPLAYHEIGHT"))
      return Integer.toString(getDisplayHeight(ctxt));
    if (hintType.equals("CONTROLTYPE"))
      return Integer.toString(getControlType(ctxt));
    if (hintType.equals("DISPLAYHINT"))
      return getDisplayHint(ctxt);

    return resolveResourceProperty(hintType, ctxt);
  }
  
  /**
   * Retrieves the locale-specific value for the String property 
   * identified by the passed key name
   */
  public String getHintValue(LocaleContext ctxt, String key)
  {
    return resolveResourceProperty(key,ctxt);
  }
  
  /**
   * Retrieves and returns the locale-specific format for this attribute.
   */
  public final String getFormat(LocaleContext ctxt)
  {
    if (!hasFormatInformation(ctxt))
      return null;
      
    return resolveResourceProperty("FMT_FORMAT", ctxt);
  }
  
  /**
   * Retrieves and returns the locale-specific Formatter instance for this 
   * attribute.
   */
  public final Formatter getFormatter(LocaleContext ctxt)
  {
    // first check if we even have format or validation information defined
	if (!hasFormatInformation(ctxt))
	{
		return null;
	}

	return FormatterFactory.getFormatter(getFormatterClassName(ctxt), ctxt);
  }
  
  /**
   * Tests and returns if this attribute has any format or validation info defined
   */
  public final boolean hasFormatInformation(LocaleContext ctxt)
  {
    // Computed once with the first context and reused for every later locale.
    if ( mHasFormatInfo == FORMAT_INFO_UNINITIALIZED )
    {
        // check if we even have any formatter defined
        String formatter = getFormatterClassName(ctxt);
        // A null or empty formatter class name means no format information.
        mHasFormatInfo = (formatter == null || formatter.equals("")) 
                 ? FORMAT_INFO_NOT_AVAILABLE : FORMAT_INFO_AVAILABLE;
    }
    return mHasFormatInfo == FORMAT_INFO_AVAILABLE;
  }
   
  /** 
   * Returns the formatted string representation of the value of the
   * corresponding attribute from the passed AttributeList instance
   */
  public final String getFormattedAttribute(AttributeList al, LocaleContext ctxt)
  {
    Object val = al.getAttribute(this.getIndex());
    
    if (val == null)
    {
      return null;
    }
    else if ("".equals(val))
    {
      return "";
    }
    else if (!hasFormatInformation(ctxt))
    {
    	return val.toString();
    }
    else
    {
    	try
		{
    		return getFormatter(ctxt).format(getFormat(ctxt), val);
		}
		catch (Exception e)
		{
			throw new JboException(e);
		}
    }
  }
  
  /** 
   * Parses and returns the plain object instance 
   * from a formatted string value for this attribute
   */
  public final Object parseFormattedAttribute(String val, LocaleContext ctxt)
  {
    if (val == null)
    {
      return null;
    }
    else if (val.equals(""))
    {
      return "";
    }
    else if (!hasFormatInformation(ctxt))
    {
    	return val;
    }
    else
    {
    	try
		{
    		Formatter formatter = getFormatter(ctxt);
    		String format = getFormat(ctxt);
    		// The locale is applied to the formatter before parsing.
    		formatter.setLocale(ctxt);
			Object ret = formatter.parse(format, val);
			if (ret == null)
			{
				return val;
			}
			else
			{
				return ret;
			}
		}
		catch (ParseException e)
		{
			// Unparseable input is returned as the raw string rather than failing. A null parse
			// result also returns the raw string.
			return val;
		}
		catch (Exception e)
		{
			throw new JboException(e);
		}
    }
  }
  
  /**
   * tests if the attribute should be displayed in a short form, i.e. if
   * its form type is "Summary"
   */
  public final boolean displayInShortForm(LocaleContext ctxt)
  {
    String formType = resolveResourceProperty("FORMTYPE", ctxt);
    return "Summary".equals(formType);
  }
  
  /**
   * Retrieves and returns the locale-specific formatter class name
   */
  public final String getFormatterClassName(LocaleContext ctxt)
  {
    return resolveResourceProperty("FMT_FORMATTER", ctxt);
  }

 
  /**
   * Retrieves a translatable string from this object's message bundle
   * using the attrname_key convention
   */
  String getStringFromMessageBundle(String key, LocaleContext locale)
  {
    String value = null;
    Class mbClass = null;
    if( getDef() != null ) 
      mbClass = getDef().getMessageBundleClass();
  
    if( mbClass != null )
    {
      // Bundle keys have the form <attrName>_<key>, for example "Sal_LABEL".
      StringBuffer buff = new StringBuffer(getName());
      buff.append("_").append(key);
      value = StringManager.getLocalizedString(mbClass.getName(), buff.toString(),
                                               null, locale != null ? locale.getLocale() : null,
                                               false);
      
      // If value not found in this definition's bundle, then look up the base definition as well
      if (value == null)
      {
        // Falls back through the base definition chain when this definition's bundle lacks the
        // key.
        AttributeDefImpl   baseDef  = (AttributeDefImpl)getBaseDefObject();
        if (baseDef != null)
          value = baseDef.getStringFromMessageBundle(key, locale);
      }
    }
    return value;
  }
 
  /**
   * Returns the hints for this attribute from the entity definition's
   * message bundle, or null if there are none.
   **/
  public HashMap getHintsFromResource(LocaleContext lCtx)
  {
    EntityDefImpl  no = getEntityDef();
    if (no != null)
    {
      Class resClass = no.getMessageBundleClass();
      if (resClass != null)
        return loadAllResForAttr(resClass.getName(), lCtx);
    }
    return null;
  }

  /** Loads All Hint resouces for this Attribute in  
   * the resourceFileName specified 
   * @return returns 
   * HashMap of LocalizedKey/value pairs 
   * For eg. LocalizedKeyName = AttributeName_MYCOL_LABEL value='Dept Id'
   * If there are no resources for the Attribute
   * in the Resource file then null is returned.
   */
  HashMap loadAllResForAttr(String resourceFileName, LocaleContext locale)
  {
    ResourceBundle appResources = null;
    try 
    {
      // locale must not be null here. Any failure, including a missing bundle, is swallowed and
      // yields null.
      appResources = JBOClass.loadResourceBundle(resourceFileName, locale.getLocale());
      Enumeration keysEnum = appResources.getKeys();
      if (keysEnum != null)
      {
        String attrName = getName();
        HashMap hintsForAttr = new HashMap(8);
        while (keysEnum.hasMoreElements())
        {
          Object obj;
          if ((obj = keysEnum.nextElement()) != null)
                
          {
            String key = obj.toString();
            // Prefix match: for attribute "Dept", keys such as "DeptNo_LABEL" also match.
            if (key.indexOf(attrName) == 0)
              hintsForAttr.put(key,appResources.getString(key));
          }
        }
        if (hintsForAttr.size()>0)
        {
          return hintsForAttr;
        }
      }
    } 
    catch (Exception e) {}
    return null; // No resources found in the file for the attribute
  }


  //-----------------------------------------------------------------
  //------------------------- History Column Handling----------------------
  //-----------------------------------------------------------------
  public byte getHistoryKind()
  {
    return mHistoryKind;
  }

  // Given a entity attribute and a transaction this method returns the
  // current context value of the history system
  // For user-types this will be the name of the user who created/modified
  // For date-types this is the current date/time fetched from DB
  // For versioning it is the version number
  Object getHistoryContext(EntityImpl entity,DBTransaction transaction)
  {
    Object returned = null;    
    switch (mHistoryKind)
    {
      case HISTORY_CREATE_DATE:
      case HISTORY_MODIFY_DATE:
        // Date history uses the database time cached by the entity, converted to the attribute's
        // type.
        returned = convertToJava(entity.getEntityCache().getCurrentDbTime());
      break;
    
      case HISTORY_CREATE_USER:
      case HISTORY_MODIFY_USER:
        returned = convertToJava(((SessionImpl)((DBTransactionImpl)transaction).getSession()).getUserPrincipalName());
      break;

      case HISTORY_MODIFY_VERSION:
        // The version is derived from the value currently held in the row.
        returned = getNextValueForHistoryVerison(entity.getAttributeInternal(mIndex));
      break;
    }
    
    return returned;
  }
  
  void setHistoryKind(byte historyColumn_kind)
  {
    mHistoryKind = historyColumn_kind;
  }

  boolean isHistoryColumn()
  {
    return mHistoryKind !=HISTORY_NOT_DEFINED;
  }
  
  /**
   * A non-updateable attribute never gets a history kind. Updateable 1 selects the create
   * variants, and other nonzero values select the modify variants.
   */
  static byte convertHistoryColumnStringToFlag(String historyColumnKind, byte updateable)
  {
    if( updateable == 0)
      return HISTORY_NOT_DEFINED;

    if(historyColumnKind != null)
    {
      if (historyColumnKind.equals("DateHistory"))
          return updateable == 1 ? HISTORY_CREATE_DATE : HISTORY_MODIFY_DATE;
      else if (historyColumnKind.equals("UserHistory"))
          return updateable == 1 ? HISTORY_CREATE_USER : HISTORY_MODIFY_USER;
      else if (historyColumnKind.equals("VersionHistory"))
          return HISTORY_MODIFY_VERSION;
    }

    return HISTORY_NOT_DEFINED;
  }

  //get the next value of the version control column
  //returns: the current version value + 1, or 1 if there is none
  Object getNextValueForHistoryVerison(Object currentVal)
  {
    Object nextVal;
    // A null current value yields 1. Otherwise the value is coerced to Long and incremented, for
    // example 5 becomes 6, then converted back to the attribute type.
    if(currentVal == null) //this could be a new row..
      nextVal = convertToJava(new Long(1));
    else 
    {
      Long currentAsLong = (Long) TypeFactory.getInstance(classLong == null ? classLong = classForName("java.lang.Long") : classLong, currentVal);
      nextVal = convertToJava(new Long(currentAsLong.longValue()+1));
    }
    return nextVal;
  }


  /**
   *  set flag to true if the attribute participates in <code>cascadeUpdate</code>
   **/
  void setCascadeUpdateParticipant(boolean value)
  {
    mCascadeUpdateParticipant = value;
  }

  /**
   * return indicator of whether attribute can participate in cascadeUpdate
   **/
  protected final boolean isCascadeUpdateParticipant()
  {
    return mCascadeUpdateParticipant;
  }

}
