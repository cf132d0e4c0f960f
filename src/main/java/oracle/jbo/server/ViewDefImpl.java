/*
 * Holds the definition of a view: its ordered attributes, the entity usages it reads from, the
 * entity associations between those usages, its view link accessors, and the SQL pieces from which
 * its query is assembled. A definition is filled either by loadFromXML or by the add* methods.
 * These stage entity usages and attributes in name-keyed temporary tables, and resolveDefObject
 * and resolveDefInternal later move them into ordered lists and derive primary keys, read-only
 * state and entity-to-view index maps. getQueryStmt builds the query text lazily from select, from
 * and where clauses, including association joins and bind placeholders, and caches it. View link
 * accessors are first reserved as placeholder attributes and then resolved on demand, while rows
 * are created from the configured row class or a generated glue subclass of it.
 */
package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;
import com.sun.java.util.collections.Iterator;

import java.sql.ResultSet;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jbo.AttributeDef;
import oracle.jbo.AttributeList;
import oracle.jbo.DeadEntityAccessException;
import oracle.jbo.InvalidAttrKindException;
import oracle.jbo.InvalidObjNameException;
import oracle.jbo.JboException;
import oracle.jbo.NameClashException;
import oracle.jbo.NoDefException;
import oracle.jbo.NoObjException;
import oracle.jbo.PersistenceException;
import oracle.jbo.ReadOnlyViewObjectException;
import oracle.jbo.RowCreateException;
import oracle.jbo.StructureDef;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JBOClass;
import oracle.jbo.common.JboEnvUtil;
import oracle.jbo.common.JboNameUtil;
import oracle.jbo.common.PropertyMetadata;
import oracle.jbo.mom.xml.DefElementImpl;

import org.w3c.dom.NodeList;

/**
 * Loading calls mutate the definition, and resolution then settles it; getters that depend on
 * attribute order resolve the definition and its view link accessors first.
 */
public class ViewDefImpl extends RowDef implements StructureDef {
    // Lazily loaded default classes
    static Class
    viewObjectImplClass, 
    viewRowImplClass, 
    viewDefImplClass;
    
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError so that the lazy class fields can be
     * filled inside expressions without checked handling. Two threads may both load a class before
     * the field is set, but Class.forName returns the same Class for a name within one loader, so
     * the race only repeats work.
     */
    static Class loadClass(String classname) {  
    try {
      return Class.forName(classname);
    }
    catch(ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
    }      

    /**
     * FETCH_UNINITIALIZED is a marker for the static default fetch mode before the first
     * constructor reads the environment; it is never a valid mode for an instance.
     */
    static final byte
    FETCH_UNINITIALIZED = -1,
    FETCH_AS_NEEDED     =  0,
    FETCH_ALL           =  1,
    FETCH_DEFAULT       =  2;  //setFetchMode maps this to FETCH_AS_NEEDED

    /**
     * Text values accepted for the FetchMode XML attribute; XML_FETCH_MODE_TABLE maps each of them
     * to the matching byte constant.
     */
    static final String
    XML_FETCH_AS_NEEDED = "FETCH_AS_NEEDED",
    XML_FETCH_ALL = "FETCH_ALL",
    XML_FETCH_DEFAULT = "FETCH_DEFAULT";

    /**
     * setMaxFetchSize accepts this value and anything above it, and rejects any smaller number
     * with IllegalArgumentException.
     */
    static final int MAX_FETCH_UNLIMITED = -1;
    static final int MAX_FETCH_DEFAULT = -2;
    static final short DEFAULT_FETCH_SIZE = 1;

    static final String
    XML_MAX_FETCH_UNLIMITED = "MAX_FETCH_UNLIMITED",
    XML_MAX_FETCH_DEFAULT = "MAX_FETCH_DEFAULT";

    /**
     * Maps FetchMode text from XML to a boxed byte; loadFromXML unboxes the looked-up value, so a
     * name missing from the table ends up as a PersistenceException.
     */
    static final HashMap XML_FETCH_MODE_TABLE = new HashMap(5);

    static {
    XML_FETCH_MODE_TABLE.put(XML_FETCH_AS_NEEDED, new Byte(FETCH_AS_NEEDED));
    XML_FETCH_MODE_TABLE.put(XML_FETCH_ALL, new Byte(FETCH_ALL));
    XML_FETCH_MODE_TABLE.put(XML_FETCH_DEFAULT, new Byte(FETCH_DEFAULT));
    }

    /**
     * Symbolic MaxFetchSize names; loadFromXML tries this table first and parses the text as an
     * integer only when the name is not found.
     */
    static final HashMap XML_MAX_FETCH_SIZE_TABLE = new HashMap(5);

    static {
    XML_MAX_FETCH_SIZE_TABLE.put(XML_MAX_FETCH_UNLIMITED, new Integer(MAX_FETCH_UNLIMITED));
    XML_MAX_FETCH_SIZE_TABLE.put(XML_MAX_FETCH_DEFAULT, new Integer(MAX_FETCH_DEFAULT));
    }

    /**
     * Starts true and is cleared by referantEntities when any entity usage has no primary keys;
     * nothing in this class sets it back to true.
     */
    boolean mHasAllEOPKs = true;
    /**
     * Ordered entity usages. A usage's position here is the entity index stored in MapInfo and
     * returned by getEntityIndex, and position 0 is treated as the primary usage by newInstance.
     */
    ArrayList mEOInfoRefs = new ArrayList(8);
    /**
     * Filled by processEntityAssociations with the source-side view attributes that back
     * association accessors; it stays null if no association was ever staged.
     */
    ViewAttributeDefImpl mEORefAttrs[]; //attributes of a VO on EO specified in an association

    // used to decide whether to pass the result set in createInstanceFromResultSet
    private boolean mEOHasDiscrColumns;
    // create mapping for easy lookup of view attributes for a given a entity def
    HashMap mEDefToVOAttrsMap;
    // create mapping for easy lookup of view attributes for a given a entity attribute
    HashMap mEAttrToVOAttrsMap;

    /**
     * Holds String names from KeyAttributes until resolveAttrs applies them to the attributes and
     * sets the field back to null.
     */
    ArrayList mKeyAttrs;                   //Key attribute names read from XML
    /**
     * After resolveDefInternal, position i holds the attribute whose getIndex() is i, because
     * attributes are placed with set(index) into a list pre-sized to the table size.
     */
    ArrayList mAttrRefs = new ArrayList(20);            //ViewAttributeDefImpl
    /**
     * Each value is a TempViewLinkAccr until resolveViewLinkAccessorAttribute replaces it under
     * the same key with the ViewLinkDefImpl it found.
     */
    HashMap mViewLinkAccessors = new HashMap(4);        //accessor name->Temp or ViewLinkDefImpl
    /**
     * Keeps accessor names in XML order; entries are removed as they resolve, and
     * processViewLinkAccessors sets the field to null once all are done.
     */
    ArrayList mViewLinkAccessorList = new ArrayList(4); //list of accessor names

    /**
     * Read by entityAssociationsToSQL and initAssociationBindVariables to build join predicates
     * and bind variable names.
     */
    EntityAssociationReference mEOAssocRefs[];
    /**
     * Cached association condition; an empty string means no condition, and buildDefaultWhere
     * recomputes it only while it is null or empty.
     */
    String mEOAssocCond;
    /**
     * Once this is non-null, getQueryStmt returns it as is instead of rebuilding it from the
     * clause fields.
     */
    String mQueryStr;         //Whole query, if such exists
    boolean mFullSql;    //true if this view set uses the custom querystring
    /**
     * A null value means rows are plain ViewRowImpl; generateGlueClass may replace a custom class
     * with its generated glue subclass.
     */
    Class mRowClass;
    /**
     * Rebuilt from scratch by every resolveAttrs call from attributes whose backing definition
     * reports isPrimaryKey.
     */
    ArrayList mPrimaryKeys = new ArrayList(4);
    /**
     * Built lazily by createMap and kept together with mCalcAttrCount; both are computed in the
     * same pass.
     */
    MapInfo mMapInfo[];

    /**
     * Number of attributes that received a calculated slot in createMap instead of an entity
     * attribute index.
     */
    private int mCalcAttrCount;
    //following four strings are used to generate the query
    String mSelect;
    /**
     * mSelect, mFrom and mWhere are the clause pieces getQueryStmt joins when no full query is
     * set; empty ones are filled by the buildDefault methods.
     */
    String mFrom;
    String mWhere;
    private String mOrderBy;
    private String mOptimizerHint;
    private ArrayList mAssocBindVars; //set of qualified association bind variables
    /**
     * The Passivate values recognised in XML; any other value leaves mPassivate at
     * PASSIVATE_DEFAULT.
     */
    private static String XML_ENUM_PASSIVATE_ALL = "All";
    private static String XML_ENUM_PASSIVATE_NONE = "None";
    static byte PASSIVATE_DEFAULT = 0; // transient attributes are *not* passivated
    /**
     * Chosen when the XML Passivate value is "All"; isPassivateTransients returns true only for
     * this value.
     */
    static byte PASSIVATE_TRANISENTS_TOO = 1;
    static byte PASSIVATE_DISABLED = 2; // no passivation at all
    /**
     * isPassivationEnabled compares against PASSIVATE_DISABLED and isPassivateTransients against
     * PASSIVATE_TRANISENTS_TOO, so exactly one of the three states applies.
     */
    byte mPassivate = PASSIVATE_DEFAULT;
    boolean mFetchAhead = true;
    private boolean mCallOut = true;
    /**
     * Starts true; resolveAttrs clears it when it finds updateable unbacked attributes, no
     * attributes at all, or primary keys together with a writable entity usage.
     */
    private boolean mReadOnly = true;
    private boolean mDefaultVO;
    /**
     * Guards resolveDefObject so that resolution runs once; it is reset only for a full-SQL
     * definition that has no attributes yet.
     */
    private boolean mDefResolved;
    /**
     * Set at the start of processViewLinkAccessors; afterwards prepareViewLinkAccessors counts
     * nothing, since the accessors are real attributes by then.
     */
    private boolean mViewLinksResolved;

    private HashMap mTempEOInfoRefsVTable; //The values are:EntityReference
    private HashMap mTempAttrRefsVTable; //The values are:ViewAttributeDefImpl
    /**
     * Next attribute index handed out by calcAttrIndex. After a base definition is loaded it
     * starts at the base's attribute count, so that new attributes follow the inherited ones.
     */
    private int mTempAttrIndex;
    /**
     * Indexes below this bound count as inherited: calcAttrIndex lets a redefinition reuse them,
     * but it rejects a redefinition of an index at or above the bound.
     */
    private int mNumInheritedAttrs;
    /**
     * Next order index for a new entity usage, advanced by addEntityUsage.
     */
    private short mRefIndex;
    /**
     * Order indexes below this belong to inherited usages, which addEntityUsage lets a same-named
     * usage replace.
     */
    private short mNumInheritedERefs;
    /**
     * Shared by all instances; the first constructor call sets it from the environment and later
     * constructors copy it without reading the environment again.
     */
    private static byte mDefaultFetchMode = FETCH_UNINITIALIZED;
    private byte mFetchMode;
    /**
     * Must stay positive, since setFetchSize rejects zero or negative values.
     */
    private short mFetchSize = 1;
    private int mMaxFetchSize = MAX_FETCH_UNLIMITED;

    /**
     * When true, finishedLoading generates a glue subclass of the row class; when false,
     * resolveReferences has attributes bind accessors on the row class itself.
     */
    private boolean mUseGlueCode = true; 
    /**
     * 1 when the XML PageIterMode is "Full", otherwise 0, as set in loadFromXML.
     */
    private int  mIterMode = 1;
    private boolean mViewLinkAccessorRetained;

    /**
     * Negative means unset; the getters map a negative value to a class-level default and raise
     * small values to a floor.
     */
    private int     mMaxRowsPerNode = -1;
    private int     mMaxActiveNodes = -1;
    /**
     * JNDI name looked up under java:comp/env/ejb/ by lookupEJBHome; it may come from a base
     * definition loaded through Extends.
     */
    private String mEJBHomeJNDIName;
    private String mEJBAppProviderURL;
    /**
     * Result of the JNDI lookup; it stays null when no JNDI name was configured.
     */
    private Object mEJBHome;
    private boolean mIsFinderView;
    private String mRowClientProxyClassName;
    private String mRowInterfaceName;
    /**
     * Associations staged by addEntityUsage; processEntityAssociations consumes them once and then
     * sets the field to null.
     */
    private ArrayList mTempEntityAssocs;

    /**
     * Staged association from an entity usage: the destination usage is held directly, while the
     * source usage, association and end are kept as names until processEntityAssociations looks
     * them up.
     */
    class TempEntityAssoc {
        EntityReference mDstERef;
        String mSrcERefName;
        String mAssocName;
        String mAssocEndName;

    }
    /**
     * View link accessor as read from XML, kept before the view link definition is looked up;
     * mType names the accessor's Java class.
     */
    class TempViewLinkAccr {
    String mName;
    String mViewLinkName;
    boolean mReversed;
    String mType;
    }

    /*----------------------------------------------------------------------------------------------------------------*
     | Constructor                                                                                                    |
     *----------------------------------------------------------------------------------------------------------------*/
    protected ViewDefImpl() {
    // RowDef sets up shared definition state before the fetch defaults below are applied.
    super();
    // The static stays set after the first constructor, so the environment is read only once per
    // class load.
    if (mDefaultFetchMode == FETCH_UNINITIALIZED) {
        // Initialize the default fetch mode based on environment meta-data
        String value = oracle.jbo.common.PropertyMetadata.ENV_FETCH_MODE.getProperty();
        // A missing environment property means FETCH_AS_NEEDED.
        if (value == null)
          mDefaultFetchMode = FETCH_AS_NEEDED;
        else {
          // Upper-casing makes the match ignore case, so "as.needed", for example, becomes
          // "AS.NEEDED" and selects FETCH_AS_NEEDED.
          value = value.toUpperCase();
          if (value.equals("AS.NEEDED")) // In Environment Settings we use . instead of _ as separator.
            mDefaultFetchMode = FETCH_AS_NEEDED;
          else if (value.equals("ALL"))
            mDefaultFetchMode = FETCH_ALL;
          else if (value.equals("DEFAULT"))
            mDefaultFetchMode = FETCH_DEFAULT;
          else {
            // An unrecognised value falls back to FETCH_AS_NEEDED; the message is printed only
            // when diagnostics are on.
            if (Diagnostic.isOn())
            {
              Diagnostic.println("Fetch mode environment value ["+value+"] is not recognized");
            }
            mDefaultFetchMode = FETCH_AS_NEEDED;
          }
        }
        if (Diagnostic.isOn())
        {
          Diagnostic.println("ViewObjectImpl's default fetch mode = " + mDefaultFetchMode);
        }

    }
    // Each instance starts with the static default and can change it later through setFetchMode.
    mFetchMode = mDefaultFetchMode;
    // An empty alias keeps getAlias-style callers away from null for a new definition.
    setAliasName("");
    }

    public ViewDefImpl(String name) {
    // Runs the environment-based fetch mode setup before the name is set.
    this();
    setName(name);
    }

    // Find the Definition object for a given full name
    static ViewDefImpl findDefObjectNoSub(String name) {
    // Same registry lookup as findDefObject except that the final argument is false; loadFromXML
    // uses this variant to attach the base definition named by Extends.
    return(ViewDefImpl) MetaObjectManager.findMetaObject(name,
                                         11,
                                         viewDefImplClass == null ? viewDefImplClass = loadClass("oracle.jbo.server.ViewDefImpl") : viewDefImplClass, false);
    }

    // Convenience method so application developers can get a handle for Definition objects with fewer keystrokes
    public static ViewDefImpl findDefObject(String name) {
    return(ViewDefImpl) MetaObjectManager.findMetaObject(name,
                                         11,
                                         viewDefImplClass == null ? viewDefImplClass = loadClass("oracle.jbo.server.ViewDefImpl") : viewDefImplClass, true);
    }

    /**
     * Returns 0 for a null name or an unknown definition; otherwise the count includes view link
     * accessors not yet resolved, through getAttributeCount.
     */
    public static int getMaxAttrConst(String pDefName) {
      if (pDefName != null) {
          ViewDefImpl def = findDefObjectNoSub(pDefName);
        if (def != null) {
            return def.getAttributeCount();
        }
      }
      return 0;
    }

    protected AttributeDefImpl[] getAttributeDefImpls() {
    // Resolution and accessor processing come first so that the array matches the final attribute
    // count; each call returns a new array.
    resolveDefObject();
    processViewLinkAccessors(); // make sure attr count is right
    return(ViewAttributeDefImpl[]) mAttrRefs.toArray(new ViewAttributeDefImpl[mAttrRefs.size()]);
    }

    public AttributeDef[] getAttributeDefs() {
    return getAttributeDefImpls();
    }

    /*--------------------------------------------------------------------------------------------------------*
     | findAttributeDef()                                                                                     |
     *--------------------------------------------------------------------------------------------------------*/
    public AttributeDef findAttributeDef(String attrName) {
    // Unlike lookupAttributeDef, a missing name raises NoDefException instead of returning null.
    AttributeDef def = lookupAttributeDef(attrName);
    if (def != null) {
      return def;
    } else {
      throw new NoDefException(131, attrName, getName());
    }
    }

    /**
     * Names are compared by reference after interning, so the names of stored attributes must be
     * interned too. An unresolved view link accessor with this name is resolved and dropped from
     * the pending list.
     */
    public AttributeDef lookupAttributeDef(String attrName) {
    int i;
    Object o;

    //for performance reasons, interning (optimization for string comparison)
    attrName = attrName.intern();
    // Linear scan by reference equality, which matches only because attribute names are interned
    // when stored, as in addViewAttribute.
    for (i = 0; i < mAttrRefs.size(); i++) {
      if (((ViewAttributeDefImpl) mAttrRefs.get(i)).getName() == attrName) {
        return(AttributeDef) mAttrRefs.get(i);
      }
    }

    //---------------
    o = mViewLinkAccessors.get(attrName);
    // Only an unresolved accessor is handled here; once an accessor is resolved, its attribute
    // sits in mAttrRefs and the scan above finds it.
    if (o != null) {
      if (o instanceof TempViewLinkAccr) {
        if (o instanceof TempViewLinkAccr) {
           AttributeDef ad = resolveViewLinkAccessorAttribute((TempViewLinkAccr) o);
           // Removing the name from the pending list keeps processViewLinkAccessors from resolving
           // the same accessor a second time.
           i = mViewLinkAccessorList.indexOf(attrName);
           mViewLinkAccessorList.remove(i);
           return ad;
        }
      }
    }

    //---------------
    return null;
    }

    /**
     * Copies the array into the existing list; resolveDefObject does nothing if the definition has
     * already been resolved.
     */
    void setViewAttributeDefImpls(ViewAttributeDefImpl attrs[]) {
    mAttrRefs.clear();
    for (int i = 0; i < attrs.length; i++)
      mAttrRefs.add(attrs[i]);
    resolveDefObject();
    }
    
    /**
     * Adopts the caller's list itself, so later changes the caller makes to that list show up in
     * this definition.
     */
    void setViewAttributeDefImpls(ArrayList attrs) {
        mAttrRefs = attrs;
        resolveDefObject();
    }    

    /*----------------------------------------------------------------------------------------------------------------*
     | Get EO Info                                                                                              |
     *----------------------------------------------------------------------------------------------------------------*/
    protected EntityReference[] getEntityReferences() {
    // Returns null, not an empty array, when there are no entity usages.
    return mEOInfoRefs.size() == 0 ?
           null :
           (EntityReference[]) mEOInfoRefs.toArray(new EntityReference[mEOInfoRefs.size()]);
    }

    /**
     * Rows are managed by key as soon as at least one entity usage exists.
     */
    public boolean isManageRowsByKey() {
    return mEOInfoRefs.size() > 0;
    }

    /**
     * Compares usage names ignoring case and returns the first match.
     */
    protected EntityReference getEntityReference(String objName) {
    int i;
    EntityReference eou;

    for (i = 0; i < mEOInfoRefs.size(); i++) {
      eou = (EntityReference) mEOInfoRefs.get(i);
      if (eou.getName().equalsIgnoreCase(objName))
        return eou;
    }

    return null; // Not found
    }

    protected EntityReference getEntityReference(int index) {
    // An out-of-range index yields null instead of an exception.
    if (index < 0 || index >= mEOInfoRefs.size()) {
        return null;
    }
    return (EntityReference) mEOInfoRefs.get(index);
    }

    /**
     * Replaces every usage and sets this definition as each usage's parent. mEOHasDiscrColumns
     * becomes true if any usage has Discr columns, which later decides whether
     * createInstanceFromResultSet passes the result set into row creation.
     */
    void setEntityReferences(EntityReference pEOUsages[]) {
    mEOInfoRefs.clear();
    for (int i = 0; i < pEOUsages.length; i++) {
      mEOInfoRefs.add(pEOUsages[i]);
      pEOUsages[i].setParent(this);
      if (pEOUsages[i].hasDiscrColumns())
        mEOHasDiscrColumns = true;
    }
    }


    /*----------------------------------------------------------------------------------------------------------------*
     | getEntityReferenceAttributes()                                                                                |
     *----------------------------------------------------------------------------------------------------------------*/
    //used by ViewObject to discover which EO attributes it needs to manage because of an association
    ViewAttributeDefImpl[] getEntityReferenceAttributes() {
    // Consumes any staged associations first so that mEORefAttrs is filled before it is returned.
    processEntityAssociations();
    return mEORefAttrs;
    }

    EntityAssociationReference[] getEntityAssociationReferences() {
    return mEOAssocRefs;
    }

    void setEntityAssociationReferences(EntityAssociationReference[] pRefs) {
    mEOAssocRefs = pRefs;
    }

    /*----------------------------------------------------------------------------------------------------------------*
    | Returns the SQL statement for doing queries                                                                    |
    *----------------------------------------------------------------------------------------------------------------*/
    StmtWithBindVars getQueryStmt(int inbindNo) {
    // inbindNo is the number of bind variables already used, and the result carries the updated
    // count. For example, with no full query, two association bind variables and binding style 1,
    // an input of 0 produces placeholders :1 and :2 and a returned count of 2. When a cached or
    // full query exists, the count comes back unchanged.
    int bindNo = inbindNo;

    // A full custom query or a previously built query is reused as is.
    if (isFullSql() || mQueryStr != null) {
      // We have the query pre-constructed for us already
    } else {
      //need to build query on the fly
      StringBuffer q = new StringBuffer(100);

      String tmp;
      //building query of the form: SELECT ... FROM ... WHERE ... ORDER BY ...
      q.append("SELECT ");

      if (mOptimizerHint != null) {
        q.append("/*+ ").append(mOptimizerHint).append(" */ ");
      }

      // A default select list is built only when none is set, and it is stored in mSelect for
      // later calls.
      if (mSelect == null || mSelect.length() == 0)
        buildDefaultSelect();
      tmp = getSelectClause();
      if (tmp != null && tmp.length() > 0)
        q.append(tmp);
      q.append(" FROM ");

      // Same pattern for FROM: the default list is built from the entity usages when no from
      // clause is set.
      if (mFrom == null || mFrom.length() == 0)
        buildDefaultFrom();
      tmp = getFromClause();
      if (tmp != null && tmp.length() > 0)
        q.append(tmp);
      // getWhereClause may build the default where clause and advance the bind count; an empty
      // result leaves out the WHERE keyword altogether.
      StmtWithBindVars whereClause = getWhereClause(bindNo);
      bindNo = whereClause.mNoBindVars;
      if (whereClause.mStmt.length() > 0) {
          q.append(" WHERE ").append(mWhere);
      }
      // ORDER BY is appended only when non-empty and is never built by default.
      if (mOrderBy != null && mOrderBy.length() > 0)
          q.append(" ORDER BY ").append(mOrderBy);

      // Caching here means that later changes to the clause fields no longer affect the returned
      // query.
      mQueryStr = q.toString();
    }
    return new StmtWithBindVars(mQueryStr, bindNo);
    }

    public String getQuery() {
    return mQueryStr;
    }

    /**
     * Clears the select, from and where clauses. A null or blank string turns full SQL off, but
     * the string itself is still stored as the query.
     */
    public void setQuery(String queryString) {
    setSelectClause(null);
    setFromClause(null);
    setWhereClause(null);
    if (queryString == null || queryString.trim().length() == 0)
        setFullSql(false);
    else
        setFullSql(true);
    mQueryStr = queryString;
    }

    public void setQueryHint(String hintStr) {
    mOptimizerHint = hintStr;
    }

    public String getQueryHint() {
    return mOptimizerHint;
    }

    int getEntityIndex(EntityReference r) {
    // Finds the usage by identity, not by name, and returns -1 when it is absent.
    for (int i=0; i < mEOInfoRefs.size(); i++) {
      if ((EntityReference) mEOInfoRefs.get(i) == r)
        return i;
    }
    return -1;
    }

    int getEntityDefCount() {
    return mEOInfoRefs.size();
    }

    EntityDefImpl getEntityDef(int index) {
      EntityReference eou = (EntityReference) mEOInfoRefs.get(index);
    return eou.getEntityDef();
    }

    /**
     * Returns null when there are no entity usages, matching getEntityReferences.
     */
    EntityDefImpl[] getEntityDefs() {
    int i, entityDefCount = getEntityDefCount();

    if (entityDefCount == 0)
      return null;

    EntityDefImpl[] eoDefs = new EntityDefImpl[entityDefCount];
    for (i = 0; i < entityDefCount; i++) {
      eoDefs[i] = getEntityDef(i);
    }
    return eoDefs;
    }

    /**
     * Compares against each entity definition's full name, ignoring case, and returns the first
     * match.
     */
    EntityDefImpl getEntityDef(String name) {
    int i, entityCount = getEntityDefCount();
    EntityDefImpl eoDef;

    for (i = 0; i < entityCount; i++) {
      eoDef = getEntityDef(i);
      if (eoDef.getFullName().equalsIgnoreCase(name))
        return eoDef;
    }

    return null;
    }

    MapInfo[] getMapInfo() {
    // createMap fills mMapInfo and mCalcAttrCount together, so either getter triggers the build
    // once.
    if (mMapInfo == null) {
      createMap();
    }
    return mMapInfo;
    }

    public int getCalculatedAttributeCount() {
    if (mMapInfo == null) {
      createMap();
    }
    return mCalcAttrCount;
    }

    AttributeDefImpl[] getPrimaryKeys() {
    // The list reflects the last resolveAttrs pass.
    return(AttributeDefImpl[]) mPrimaryKeys.toArray(new AttributeDefImpl[mPrimaryKeys.size()]);
    }

    public int getAttributeCount() {
    // prepareViewLinkAccessors counts accessors not yet resolved and reserves placeholder
    // attributes for them, so the total includes accessors that are not yet in mAttrRefs.
    int vlAttributes = prepareViewLinkAccessors();
    return mAttrRefs.size() + vlAttributes;
    }


    /*----------------------------------------------------------------------------------------------------------------*
    | getAttributeDef(int index)                                                                                     |
    |                                                                                                                |
    |    Get Attribute Definition Objects                                                                            |
    *----------------------------------------------------------------------------------------------------------------*/
    public AttributeDef getAttributeDef(int index) {
    // Resolution and accessor processing come before indexing so that the index refers to the
    // final attribute order.
    resolveDefObject();
    processViewLinkAccessors(); //make sure attr count is right
    return(AttributeDef) mAttrRefs.get(index);
    }


    public void setRowClass(Class newRowClass) {
    mRowClass = newRowClass;
    }

    public Class getRowClass() {
    // Falls back to ViewRowImpl, loading that class lazily once, when no custom row class is set.
    return mRowClass != null ? mRowClass : (viewRowImplClass == null ? (viewRowImplClass = loadClass("oracle.jbo.server.ViewRowImpl")) : viewRowImplClass);
    }

    public String getRowClientProxyClassName() {
      return mRowClientProxyClassName;
    }
      

    protected void setRowClientProxyClassName(String className) {
      mRowClientProxyClassName = className;
    }
      
    public String getRowInterfaceName() {
      return mRowInterfaceName;
    }

    protected void setRowInterfaceName(String name) {
      mRowInterfaceName = name;
    }
    
    protected String getEffectiveRowClientProxyClassName() {
    // Walks up the base definition chain until some definition names a row client proxy, and
    // returns null if none does.
    if (mRowClientProxyClassName != null)
        return mRowClientProxyClassName;
    else {
        ViewDefImpl baseDef = (ViewDefImpl)getBaseDefObject();
        if (baseDef != null)
            return baseDef.getEffectiveRowClientProxyClassName();
        else
            return null;
    }
    }

    /*----------------------------------------------------------------------------------------------------------------*
    | newInstance() - create a new instance of mRowClass                                                             |
    *----------------------------------------------------------------------------------------------------------------*/
    ViewRowImpl newInstance(int entityIndexes[], EntityImpl[] entProps,
                                              ViewObjectImpl vo,
                                              ViewRowSetImpl r, AttributeList selectParams) {
    int index;
    ViewRowImpl vr;

    // A read-only view object cannot create rows, so the call fails before any row object is
    // built.
    if (vo.isReadOnly())
      throw new ReadOnlyViewObjectException(vo.getName());

    vr = createBlankInstance(entityIndexes, entProps, vo, r.getQueryCollection(), null, selectParams, true);

    // Entity index 0 and any usage that participates in inserts get their own entity; every other
    // usage has its reference cleared to null on the new row.
    for (index = 0; index < vr.getEntityCount(); index++) {
      boolean inititializeDefaulValues = true;
      if (index == 0 || getEntityReference(index).isInsertParticipant()) {
        // entityIndexes maps positions in entProps to entity indexes. For example, entityIndexes
        // {1} with entProps {e} means usage 1 already has entity e, so its defaults are skipped.
        if (entityIndexes != null) {
          label1: for (int k = 0; k < entityIndexes.length; k++) {
            if (entityIndexes[k] == index && entProps[k] != null) {
              inititializeDefaulValues = false;
              break label1;
            }
          }
        }
        else if (entProps != null) {
            if (entProps.length > index && entProps[index] != null)
              inititializeDefaulValues = false;
        }
        // no entity supplied by the caller for this usage, so initialize its defaults
        if (inititializeDefaulValues)
          vr.getEntity(index).initDefaults();
      } else {
        vr.updateReference(null, index);
      }
    }

    // Row-level defaults are applied after every entity has its defaults.
    vr.initDefaults();
    return vr;
    }

    ViewRowImpl createInstanceFromResultSet(ViewObjectImpl vo, QueryCollection queryCollection, ResultSet rs) {
    // The result set is passed into initialisation only when some usage has Discr columns;
    // otherwise null is passed.
    ViewRowImpl vr = createBlankInstance(null, null, vo, queryCollection, mEOHasDiscrColumns ? rs : null, null, false);

    if (vr != null) {
      // Populate from the result set
      vr.populate(rs);

      // Hook the row into any extra Entity tracking structures
      // needed by the query collection we're dealing with
      try {
          // Registers the fetched row in the entity cache; any exception other than
          // DeadEntityAccessException propagates to the caller.
          vr.entityCacheAdd();
      }catch(DeadEntityAccessException dae) {
          //Range paging may refetch an entity row that has been marked deleted
          //in this transaction; such a row is ignored.
          if (Diagnostic.isOn() && queryCollection.isRangePaging())
              Diagnostic.println("*** Ignore deleted row error for range query.");
          // The caller receives null for such a row and should skip it.
          vr = null;
      }
    }

      return vr;
    }

    ViewRowImpl createBlankInstance(int entityIndexes[], EntityImpl[] entProps,
                                              final ViewObjectImpl vo,
                                              QueryCollection queryCollection, ResultSet discrVals, AttributeList selectParams, boolean newRow) {
    try {
      // With no custom row class, a plain ViewRowImpl is built directly; otherwise reflection
      // needs an accessible no-argument constructor on the row class.
      return(mRowClass == null ? new ViewRowImpl() : (ViewRowImpl) getRowClass().newInstance()).
            init(entityIndexes, entProps, this, queryCollection, discrVals, selectParams, newRow);
    } catch (java.lang.InstantiationException ie) {
      // Both reflection failures are reported as RowCreateException naming the view object.
      throw new RowCreateException(false, vo.getName(), ie);
    } catch (java.lang.IllegalAccessException iae) {
      throw new RowCreateException(false, vo.getName(), iae);
    }

       }

    public void setComponentClass (Class cLass) {
    mComponentClass = cLass;
    }
    
    public Class getComponentClass() {
    // Falls back to ViewObjectImpl, loaded lazily, when no component class is set.
    return mComponentClass != null ? mComponentClass : (viewObjectImplClass == null ? (viewObjectImplClass = loadClass("oracle.jbo.server.ViewObjectImpl")) : viewObjectImplClass);
    }

    String getFullAttributeDefImplName(int i) {
    return getFullAttributeDefImplName((ViewAttributeDefImpl)mAttrRefs.get(i));
    }

    String getFullAttributeDefImplName(ViewAttributeDefImpl attr) {
    // Builds "usageName.attributeName" from the entity usage name and the backing entity attribute
    // name, not from the view attribute name.
    return new StringBuffer(String.valueOf(attr.getEntityReference().getName())).append(".").
           append(attr.getAttributeDefImpl().getName()).toString();
    }

    public String getSelectClause() {
    return mSelect;
    }

    public void setSelectClause(String s) {
    mSelect = s;
    }

    public String getFromClause() {
    return mFrom;
    }

    public void setFromClause(String s) {
    mFrom = s;
    }

    protected StmtWithBindVars getWhereClause(int bindNo) {
        // When no association condition exists, mWhere stays empty and the default where clause is
        // attempted again on each call.
        if (mWhere == null || mWhere.length() == 0) {
            bindNo = buildDefaultWhere(bindNo);
        }
        return new StmtWithBindVars(mWhere, bindNo);
    }

    public void setWhereClause(String s) {
    mWhere = s;
    }

    public String getOrderByClause() {
    return mOrderBy;
    }

    public void setOrderByClause(String orderBy) {
    mOrderBy = orderBy;
    }

    //Create a mapping between AttributeList indexes and 1)calculated attribute indexes OR 2)EO/EO index.
    //Attributes of the later category don't have to be filled in the query but are derived from EO
    private void createMap() {
    // Gives each attribute a MapInfo pair: entity attributes get their entity attribute index and
    // entity usage index, and all others get the next calculated slot with -1. For example,
    // attributes [kind 0 on usage 1, kind 2, kind 6] map to (index, 1), (0, -1) and (1, -1), and
    // mCalcAttrCount becomes 2.
    int i, count, AttributeListIndex, calcAttrIndex = 0, attrRefsSize;
    ViewAttributeDefImpl attr;
    MapInfo info[];

    //build map
    info = new MapInfo[mAttrRefs.size()];
    for (AttributeListIndex = 0, attrRefsSize = mAttrRefs.size(); AttributeListIndex < attrRefsSize; AttributeListIndex++) {
      attr = (ViewAttributeDefImpl)mAttrRefs.get(AttributeListIndex);
      int kind = -1;
      AttributeDefImpl attrImpl = attr.getAttributeDefImpl();
      // An attribute with no backing definition keeps kind -1 and is treated as calculated.
      if (attrImpl != null) kind = attrImpl.getAttributeKind();
      switch (kind) {
        case 0:
        case 1:
          // The empty-bodied loop only finds the position of the attribute's usage by identity; i
          // equals count when the usage is not listed.
          for (i = 0, count = mEOInfoRefs.size();
              i < count && (EntityReference) mEOInfoRefs.get(i) != attr.getEntityReference(); i++);
          info[AttributeListIndex] =
          new MapInfo(attr.getAttributeDefImpl().getIndex(), i);
          break;
        case 2:
          info[AttributeListIndex] = new MapInfo(calcAttrIndex++, -1);
          break;
        // Kind 3 uses the entity mapping only when its usage is among this definition's usages and
        // otherwise falls back to a calculated slot.
        case 3:
          // Search for this attribute's reference to the EO
          for (i = 0, count = mEOInfoRefs.size();
               i < count && (EntityReference)mEOInfoRefs.get(i) != attr.getEntityReference(); i++);

          // Record the attribute index and the EO usage index
          if (i < count) {
            info[AttributeListIndex] =
              new MapInfo(attr.getAttributeDefImpl().getIndex(),i);
          } else {
            info[AttributeListIndex] = new MapInfo(calcAttrIndex++, -1);
          }
          break;
        case -1:
        case 6:
          info[AttributeListIndex] = new MapInfo(calcAttrIndex++, -1);
          break;
        default:
          // Any kind not handled above, as read from the backing definition, raises
          // InvalidAttrKindException.
          throw new InvalidAttrKindException(attr.getName());
      }
    }
    
    mCalcAttrCount = calcAttrIndex;
    mMapInfo = info;
    }

    /*--------------------------------------------------------------------------------------------*
     | entityAssociationsToSQL                                                                     |
     *--------------------------------------------------------------------------------------------*/
    private int entityAssociationsToSQL(int bindNo) {
    // Builds the association condition: one equality for each paired source and destination
    // attribute, then one predicate for each association bind variable, all joined with AND. For
    // example, a single pair X/Y between usages A and B plus bind variable "A.Z" under style 1,
    // starting from 0, gives "A.X = B.Y AND A.Z = :1" and returns 1.
    StringBuffer sb;
    int count = 0, i, j;
    String firstPart, secondPart;
    AttributeDefImpl src[], dst[];
    EntityAssociation adef;

    if (mEOAssocRefs != null) {
      sb = new StringBuffer();
      for (i = 0; i < mEOAssocRefs.length; i++) {
        adef = mEOAssocRefs[i].getEntityAssociation();
        firstPart =
        new StringBuffer(String.valueOf(mEOAssocRefs[i].getEntityReference().getName())).append(".").toString();
        secondPart =
        new StringBuffer(String.valueOf(mEOAssocRefs[i].getOtherEntityReference().getName())).append(".").toString();
        src = adef.getAttributeDefImpls();
        dst = adef.getOtherAttributeDefImpls();
        for (j = 0; j < src.length; j++) {
          // The same counter spans both loops, so AND separates every predicate but never comes
          // before the first.
          if (count++ > 0)
            sb.append(" AND ");
          sb.append(firstPart).append(src[j].getName()).append(" = ").append(secondPart).
              append(dst[j].getName());
        }
      }

      if (mAssocBindVars == null)
        initAssociationBindVariables();

      for (i = 0; i < mAssocBindVars.size(); i++) {
        if (count++ > 0)
          sb.append(" AND ");
        // Style 1 numbers placeholders by pre-incrementing bindNo; any other style writes "?" and
        // leaves the count unchanged.
        if (getBindingStyle() == 1) {
          sb.append((String) mAssocBindVars.get(i)).append(new StringBuffer(" = :").append(++bindNo).toString());
        } else {
          sb.append((String) mAssocBindVars.get(i)).append(" = ?");
        }
      }

      mEOAssocCond = sb.toString();
      return bindNo;
    }
    // Without association references the condition is empty and the bind count comes back
    // unchanged.
    mEOAssocCond = "";
    return bindNo;
    }

    /*----------------------------------------------------------------------------------------------------------------*
    | buildDefaultSelect                                                                                              |
    *----------------------------------------------------------------------------------------------------------------*/
    private void buildDefaultSelect() {
    // Lists the selectable attributes. Kinds 2, 3 and 6 are skipped, kind 0 is qualified with its
    // usage name and kind 1 uses the bare column. For example, attribute Empno on usage E with
    // column EMPNO gives "E.EMPNO Empno".
    StringBuffer sb = new StringBuffer(100);
    ViewAttributeDefImpl attr;
    int i, count = 0, kind;

    for (i = 0; i < mAttrRefs.size(); i++) {
      attr = (ViewAttributeDefImpl) mAttrRefs.get(i);
      kind = attr.getAttributeDefImpl().getAttributeKind();
      if (kind == 3 || kind == 2 ||
        kind == 6)
        continue;
      if (count++ > 0) {
        sb.append(", ");
      }
      if (kind == 0) {
          sb.append(attr.getEntityReference().getName()).append(".").append(attr.getAttributeDefImpl().getColumnName());
      }
      else if (kind == 1) {
        sb.append(attr.getAttributeDefImpl().getColumnName());
      }
      // The alias is added whenever the attribute name differs from the column name, compared
      // case-sensitively.
      if (!attr.getName().equals(attr.getAttributeDefImpl().getColumnName())) {
          sb.append(" ").append(attr.getName());
      }
    }

    mSelect = sb.toString();
    }
    /*------------------------------------------------------------------------------------------------*
     | buildDefaultFrom                                                                                |
     *------------------------------------------------------------------------------------------------*/
    private void buildDefaultFrom() {
    // Lists "source alias" pairs in usage order, such as "EMP E, DEPT D", using each entity
    // definition's source and the usage name.
    StringBuffer sb = new StringBuffer();

    if (mEOInfoRefs.size() == 0) {
      mFrom = "";
      return;
    }

    EntityReference r;
    int i, count = 0;

    for (i = 0; i < mEOInfoRefs.size(); i++) {
      if (count++ > 0)
        sb.append(", ");
      r = (EntityReference) mEOInfoRefs.get(i);
      sb.append(r.getEntityDef().getSource()).append(" ").append(r.getName());
    }

    mFrom = sb.toString();
    }
    /*------------------------------------------------------------------------------------------------*
     | buildDefaultWhere                                                                               |
     |                                                                                                 |
     | create a SQL statement containining all the expressions                                         |
     *------------------------------------------------------------------------------------------------*/
    int buildDefaultWhere(int before) {
    // Wraps the association condition in parentheses; for example, "A.X = B.Y" becomes " ( A.X =
    // B.Y )". Without a condition, mWhere is set to an empty string.
    boolean restriction = false;
    int bindNo = before;

    // The condition is computed only when none is cached, so later calls return the incoming bind
    // count without advancing it.
    if (mEOAssocCond == null || mEOAssocCond.length() == 0)
      bindNo = entityAssociationsToSQL(before);

    if (mEOAssocCond.length() > 0) {
      StringBuffer sb = new StringBuffer(100);

      sb.append(" (");
      if (mEOAssocCond.length() > 0) {
        sb.append(mEOAssocCond);
        restriction = true;
      }

      sb.append(" )");
      mWhere = sb.toString();
    }
    else
      mWhere = "";

    return bindNo;
    }

    /*------------------------------------------------------------------------------------------------*
     | getAssociationBindVariables                                                                     |
     *------------------------------------------------------------------------------------------------*/
    String[] getAssociationBindVariables() {
    // Builds the list on first use and returns a new array on each call.
    if (mAssocBindVars == null)
      initAssociationBindVariables();
    return(String[]) mAssocBindVars.toArray(new String[mAssocBindVars.size()]);
    }

    /**
     * Collects qualified names such as "A.Z": for each association, the source side comes before
     * the other side. entityAssociationsToSQL numbers placeholders in this same order, so the
     * order must not change.
     */
    private void initAssociationBindVariables() {
    mAssocBindVars = new ArrayList(5);
    if (mEOAssocRefs != null)
    for (int i = 0; i < mEOAssocRefs.length; i++) {
      EntityAssociation adef = mEOAssocRefs[i].getEntityAssociation();
      EntityReference src = mEOAssocRefs[i].getEntityReference();
      EntityReference dst = mEOAssocRefs[i].getOtherEntityReference();

      addToAssocBindVars(src, adef.getBindVariables());
      addToAssocBindVars(dst, adef.getOtherBindVariables());
    }
    }
    private void addToAssocBindVars(EntityReference erefLoc, AttributeDefImpl[] mAttr) {
    // An association side without bind variables adds nothing.
    if (mAttr == null)
      return;

    String pathStr = new StringBuffer(String.valueOf(erefLoc.getName())).append(".").toString();

    for (int j = 0; j < mAttr.length; j++)
      mAssocBindVars.add(new StringBuffer(String.valueOf(pathStr)).append(mAttr[j].getName()).toString());
    }

    public byte getFetchMode() {
    return mFetchMode;
    }

    public void setFetchMode(byte fetchMode) {
    // FETCH_DEFAULT is accepted here but never stored, and any other value raises
    // IllegalArgumentException.
    switch(fetchMode) {
      case FETCH_ALL:
      case FETCH_AS_NEEDED:
        mFetchMode = fetchMode;
        break;
      case FETCH_DEFAULT:
        // FETCH_DEFAULT is treated as FETCH_AS_NEEDED.
        mFetchMode = FETCH_AS_NEEDED;
        break;
      default:
        throw new IllegalArgumentException();
    }
    }

    public short getFetchSize() {
    return mFetchSize;
    }

    public void setFetchSize(short newval) {
    // Zero or negative sizes are rejected; loadFromXML turns that rejection into
    // PersistenceException.
    if (newval <= 0)
      throw new IllegalArgumentException();
    else
      mFetchSize = newval;
    }

    public int getMaxFetchSize() {
    return mMaxFetchSize;
    }

    public void setMaxFetchSize(int newval) {
    // Accepts -1 (unlimited) or any non-negative limit.
    if (newval < MAX_FETCH_UNLIMITED)
      throw new IllegalArgumentException();
    else
      mMaxFetchSize = newval;
    }

    public boolean isUseGlueCode() {
    return mUseGlueCode;
    }
    
    public void setUseGlueCode(boolean val) {
    mUseGlueCode = val;
    }
    
    public void setMaxRowsPerNode(int maxRows) {
    mMaxRowsPerNode = maxRows;
    }
    
    public int getMaxRowsPerNode() {
    // Negative uses the class-wide default, and values from 0 to 4 are raised to 5; for example, 3
    // gives 5 and 10 gives 10.
    if (mMaxRowsPerNode < 0) return ViewObjectImpl.mDefaultMaxRowsPerNode;
    else if (mMaxRowsPerNode < 5) return 5;
    else return mMaxRowsPerNode;
    }

    public void setMaxActiveNodes(int maxRows) {
    mMaxActiveNodes = maxRows;
    }
    
    public int getMaxActiveNodes() {
    // Negative gives -1 unless persistent collections are in use, in which case the class default
    // applies; 0 or 1 is raised to 2.
    if (mMaxActiveNodes < 0) return ((! ViewObjectImpl.mUsePersColl) ? -1 : ViewObjectImpl.mDefaultMaxActiveNodes);
    else if (mMaxActiveNodes < 2) return 2;
    else return mMaxActiveNodes;
    }

    void setCallOut(boolean yesno) {
    mCallOut = yesno;
    }

    boolean getCallOut() {
    return mCallOut;
    }

    protected boolean hasPrimaryEntity() {
    return mEOInfoRefs.size() > 0;
    }

    protected void finishedLoading() {
    // Glue generation happens after loading, once attributes and row class are known.
    if (mUseGlueCode) {
      if (Diagnostic.isOn())
          Diagnostic.println("ViewDef: " + getFullName() + " using glue class");
      generateGlueClass();
    }
    }

    /**
     * A DefClass value selects a subclass of ViewDefImpl; if instantiating it fails, the cause is
     * added to the details of a PersistenceException.
     */
    static ViewDefImpl loadFromXML(DefElementImpl ele) {
    ViewDefImpl newDef = null;
    Class defClass;
    String className;

    Object item = null;
    Object item2 = null;
    Object entUsage = null;

    if ((className = ele.readString("DefClass")) != null) {
      defClass = JBOClass.findCustomClass(className,
                                          viewDefImplClass == null ? viewDefImplClass =
                                          loadClass("oracle.jbo.server.ViewDefImpl") : viewDefImplClass);
      try {
        newDef = (ViewDefImpl) defClass.newInstance();
      } catch (Exception e) {
        PersistenceException pe = new PersistenceException("26000", null);
        pe.addToDetails(e);
        throw pe;
      }
    } else {
      newDef = new ViewDefImpl();
    }

    // The element is loaded into the new instance, and the definition is then resolved with
    // resolveDefObject, which sets mDefResolved.
    loadFromXML(ele, newDef);
    newDef.resolveDefObject();

    return newDef;
    }

    protected void resolveReferences() {
    // Without glue code, each attribute binds its accessors on the custom row class itself.
    if (!mUseGlueCode && mRowClass != null) {
      for (int i = 0; i < mAttrRefs.size(); i++) {
        ((ViewAttributeDefImpl) mAttrRefs.get(i)).initAccessors(mRowClass);
      }
    }
    }

    /**
     * Reuses or generates a glue subclass of the custom row class. For each attribute it records
     * getX() and setX(type) methods found on the row class, such as getSal and setSal for
     * attribute Sal. The name, index and type lists stay aligned position by position, and the
     * glue class then replaces mRowClass.
     */
    private void generateGlueClass() {
    Class glueClass;
    String glueClassName;

    // Glue code is only generated for a custom row class; the generated
    // class subclasses it.
    if (mRowClass == null || mRowClass == (viewRowImplClass == null ? viewRowImplClass = loadClass("oracle.jbo.server.ViewRowImpl") : viewRowImplClass))
      return;

    glueClassName = new StringBuffer(String.valueOf(mRowClass.getName())).append("__Glue__").toString();
    // A glue class already loadable through the row class's loader is reused without being
    // generated again.
    glueClass = GlueCodeGen.loadClass(glueClassName, mRowClass.getClassLoader());
    if (glueClass == null) {
      ArrayList getterNameList = new ArrayList(10);
      ArrayList getterIndexList = new ArrayList(10);
      ArrayList getterTypeList = new ArrayList(10);
      ArrayList setterNameList = new ArrayList(10);
      ArrayList setterIndexList = new ArrayList(10);
      ArrayList setterTypeList = new ArrayList(10);

      for (int i = 0; i < mAttrRefs.size(); i++) {
        ViewAttributeDefImpl attrRef = (ViewAttributeDefImpl) mAttrRefs.get(i);
        String attrName = attrRef.getName();
        String methodName = new StringBuffer("get").append(attrName).toString();
        Class attrType = attrRef.getJavaType();

        if (JboNameUtil.findMethod(mRowClass, methodName, new Class[0],
                                   viewRowImplClass == null ? viewRowImplClass =
                                   loadClass("oracle.jbo.server.ViewRowImpl") : viewRowImplClass) != null) {
          getterNameList.add(methodName);
          getterIndexList.add(new Integer(attrRef.getIndex()));
          getterTypeList.add(attrType);
        }
        methodName = new StringBuffer("set").append(attrName).toString();
        // A setter is matched only with a single parameter of the attribute's Java type.
        if (JboNameUtil.findMethod(mRowClass, methodName, new Class[] { attrType },
                                   viewRowImplClass == null ? viewRowImplClass =
                                   loadClass("oracle.jbo.server.ViewRowImpl") : viewRowImplClass) != null) {
          setterNameList.add(methodName);
          setterIndexList.add(new Integer(attrRef.getIndex()));
          setterTypeList.add(attrType);
        }
      }
      // The lists are copied into arrays for generation; index lists are unboxed one by one
      // because toArray cannot produce an int array.
      String[] getterNames = new String[getterNameList.size()];
      int[] getterIndices = new int[getterIndexList.size()];
      Class[] getterTypes = new Class[getterTypeList.size()];
      String[] setterNames = new String[setterNameList.size()];
      int[] setterIndices = new int[setterIndexList.size()];
      Class[] setterTypes = new Class[setterTypeList.size()];

      getterNameList.toArray(getterNames);
      for (int i = 0; i < getterIndexList.size(); i++) {
        getterIndices[i] = ((Integer) getterIndexList.get(i)).intValue();
      }
      getterTypeList.toArray(getterTypes);
      setterNameList.toArray(setterNames);
      for (int i = 0; i < setterIndexList.size(); i++) {
        setterIndices[i] = ((Integer) setterIndexList.get(i)).intValue();
      }
      setterTypeList.toArray(setterTypes);
      glueClass =
      GlueCodeGen.generateClass(glueClassName,
                                mRowClass.getName(),
                                "getAttrInvokeAccessor", //isInvokeAttrGetterCallName
                                getterNames, //getterMethodNames
                                getterIndices, //getterAttrIndices
                                getterTypes, //getterReturnTypes
                                "getAttributeInternal", //getAttributeCall
                                "setAttrInvokeAccessor", //isInvokeAttrSetterCallName
                                setterNames, //setterMethodNames
                                setterIndices, //setterAttrIndices
                                setterTypes, //setterArgumentTypes
                                "setAttributeInternal", //setAttributeCall
                                mRowClass.getClassLoader());
    }
    mRowClass = glueClass;
    }

    /**
     * Order matters throughout. A base named by Extends is loaded into the same object first, so
     * inherited usages and attributes are already staged; entity usages come before attributes,
     * which look them up by name; and keys and accessors come before resolveDefInternal, which
     * applies them.
     */
    static ViewDefImpl loadFromXML(DefElementImpl ele, ViewDefImpl newDef) {
    Object item = null;
    EntityReference[] entity;
    String property;

    try {
      // Load the base doc first. 
      if ((property = ele.readString("Extends"))!= null && property.length() > 0) {
          // Recursion handles chains of bases, since each base's Extends is loaded before the
          // base's own content.
          newDef = loadFromXML(MetaObjectManager.loadBaseElement(property), newDef);
          // getAttributeCount also reserves placeholders for the base's view link accessors, so
          // new attributes are numbered after them.
          newDef.mTempAttrIndex = newDef.getAttributeCount();
          newDef.setBaseDefObject(findDefObjectNoSub(property));
      }
    newDef.setMessageBundleClass(ele.readClassName("MsgBundleClass"));
    newDef.setFullSql(ele.readBoolean("CustomQuery"));

      // load up all the EntityReferences
      ArrayList entUsageList = ele.getChildrenList("EntityUsage");
      // A missing EntityUsage list counts as zero usages.
      int size = entUsageList == null ? 0 : entUsageList.size();
      entity = new EntityReference[size];
      DefElementImpl newEle = null;
      for (int i = 0; i < size; i++) { 
          newEle = (DefElementImpl) entUsageList.get(i);
          newDef.loadEntityReference(newEle);
      }

      // Read after the base is loaded, so this element's name overrides the base's name.
      if ((item = ele.readString("Name")) != null) {
      newDef.setName((String) item);
      }

      // now we simply overwrite the value wether it exists in this XML doc
      // or not as it may have been modified at runtime.
      int bindin_style = 0;
      //read and set the binding style.
      if ((item = ele.readString("BindingStyle")) != null &&((String) item).equals("Oracle")) {
          bindin_style = 1;
      }
      newDef.setBindingStyle(bindin_style);

      // Read and set the max rows per node                      
      property = ele.readString("MaxRowsPerNode");              
      // An unparsable number surfaces through the outer catch as PersistenceException.
      if(property != null)                                      
          newDef.setMaxRowsPerNode((new Integer(property)).intValue());
                                                             
      // Read and set the max nodes to be activated                      
      property = ele.readString("MaxActiveNodes");              
      if(property != null)                                      
          newDef.setMaxActiveNodes((new Integer(property)).intValue());

      //can customSql or SelectableSql
      if (newDef.isFullSql()) {
        ////////////////////////////////////////////////////////////////////////////
        /* The query is stored in a separate SQLQuery child element */
        NodeList nl = ele.getChildNodes();
        String sql = null;
        int index;
        char c;

        // Takes the text of the last child of the first SQLQuery element only.
        for (int j = 0; j < nl.getLength(); j++)
           if ((nl.item(j)).getNodeName().equals("SQLQuery") ) {
              sql = nl.item(j).getLastChild().getNodeValue();
              break;
           }
        if (sql != null) {
           // Leading line breaks are stripped and, if any were found, the rest is trimmed; for
           // example, "\n SELECT 1 \n" becomes "SELECT 1". setQuery then clears the clauses and
           // marks the query as full SQL.
           for (index = 0 ; index < sql.length(); index++) {
           c = sql.charAt(index);
           if (c != '\n' && c != '\r')
              break;
           }
           if (index > 0)
           sql = sql.substring(index).trim();
           newDef.setQuery(sql);
        }
        ////////////////////////////////////////////////////////////////////////////
    }
    else {
      // Clears any query taken over from a base so that it is rebuilt from the clauses; each
      // clause is overwritten only when present in this element.
      newDef.mQueryStr = null;
      if ((item = ele.readString("SelectList")) != null) {
        newDef.setSelectClause((String) item);
      }

          if ((item = ele.readString("FromList")) != null) {
        newDef.setFromClause((String) item);
      }

          if ((item = ele.readString("Where")) != null) {
        newDef.setWhereClause((String) item);
      }
    }

    if ((item = ele.readString("OrderBy")) != null) {
      newDef.setOrderByClause((String) item);
    }

        if ((item = ele.readString("QueryHint")) != null) {
        newDef.setQueryHint((String) item);
    }

    newDef.loadProperties(ele);

    if ((item = ele.readString("ComponentClass")) != null) {
      newDef.setComponentClass(JBOClass.findCustomClass((String) item,
                                                         viewObjectImplClass == null ? viewObjectImplClass =
                                                         loadClass("oracle.jbo.server.ViewObjectImpl") : viewObjectImplClass));
    }

    if ((item = ele.readString("RowClass")) != null) {
      newDef.setRowClass(JBOClass.findCustomClass((String) item,
                                                    viewRowImplClass == null ? viewRowImplClass =
                                                    loadClass("oracle.jbo.server.ViewRowImpl") : viewRowImplClass));
    }

    newDef.setComponentInterfaceName(ele.readString("ComponentInterface"));
    newDef.setClientProxyClassName(ele.readString("ClientProxyName"));
    newDef.setRowClientProxyClassName(ele.readString("ClientRowProxyName"));
    newDef.setRowInterfaceName(ele.readString("RowInterface"));
    // Any failure, including a name missing from the table, is reported as the FetchMode
    // PersistenceException.
    if ((item = ele.readString("FetchMode")) != null) {
      try {
        newDef.setFetchMode(((Byte) XML_FETCH_MODE_TABLE.get(item)).byteValue());
      } catch (Exception e) {
        throw new PersistenceException("26005", null);
      }
    }
    if ((item = ele.readString("FetchSize")) != null) {
      try {
        // A non-numeric value, a value out of short range or a non-positive value all end up as
        // the same PersistenceException.
        newDef.setFetchSize(Short.parseShort((String) item));
      } catch (Exception e) {
        throw new PersistenceException("26006", null);
      }
    }
    if ((item = ele.readString("MaxFetchSize")) != null) {
      Integer n;
      try {
        if ((n = (Integer) XML_MAX_FETCH_SIZE_TABLE.get((String) item)) == null)
          newDef.setMaxFetchSize(Integer.parseInt((String) item));
        else
          newDef.setMaxFetchSize(n.intValue());
      } catch (Exception e) {
        throw new PersistenceException("26007", null);
      }
    }
        //iteration mode
        newDef.setIterMode("Full".equals(ele.readString("PageIterMode")) ?
                           1 :
                           0);

    newDef.setViewLinkAccessorRetained(ele.readBoolean("ViewLinkAccessorRetained"));

    // These EJB settings are overwritten on every load, including with null when an element lacks
    // them.
    newDef.mEJBHomeJNDIName = ele.readString("EJBHomeJNDIName");
    newDef.mEJBAppProviderURL = ele.readString("EJBAppProviderURL");
    newDef.mIsFinderView = ele.readBoolean("IsFinderView");
    newDef.setUseGlueCode(ele.readBoolean("UseGlueCode"));

    // Reset passivation to its default; the XML attribute, if present,
    // turns on passivation of transients or disables passivation.
    newDef.mPassivate = PASSIVATE_DEFAULT;
    // Values other than the two recognised names leave passivation at the default.
    if ((item = ele.readString("Passivate")) != null) {
      if (XML_ENUM_PASSIVATE_ALL.equals(item))
      newDef.mPassivate = PASSIVATE_TRANISENTS_TOO;
      else if (XML_ENUM_PASSIVATE_NONE.equals(item))
      newDef.mPassivate = PASSIVATE_DISABLED;
    }

    // Attributes are loaded after the entity usages because doAddEntityAttribute looks usages up
    // in the staging table.
    newDef.loadAttributes(ele);

    newDef.loadEntityImports(ele);
    // Key names are only stored here; resolveAttrs, run from resolveDefInternal below, applies
    // them, so this must come first.
    newDef.loadKey(ele);
    newDef.loadViewLinkAccessors(ele);
    // Runs the resolution directly without setting mDefResolved; the later resolveDefObject call
    // in loadFromXML(ele) runs it once more and then drops the entity usage table.
    newDef.resolveDefInternal();

    // Subclasses read their own elements after standard resolution.
    newDef.loadCustomDef(ele);

    newDef.lookupEJBHome(); //mEJBHomeJNDIName might be set from the base view object def

    } catch (JboException e) {
      // Framework exceptions pass through unchanged, and any other exception is wrapped with the
      // original added to the details.
      throw e;
    } catch (Exception e) {
      PersistenceException pe = new PersistenceException("26000", null);
      pe.addToDetails(e);
      throw pe;
    }

    return newDef;
    }

    // Lookup the EO usage based on the name
    private EntityReference getEOUsageFromVTable(String name) {
    // Staging tables are keyed by name; put replaces an earlier entry with the same name, which is
    // how a redefinition replaces an inherited usage or attribute.
    return mTempEOInfoRefsVTable != null ?
           (EntityReference) mTempEOInfoRefsVTable.get(name) : null;
    }
    // Add EO usage to the list
    private void putEOUsageInVTable(EntityReference eou) {
    // Lazy init of the hash map
    if (mTempEOInfoRefsVTable == null) {
      mTempEOInfoRefsVTable = new HashMap(4);
    }
    mTempEOInfoRefsVTable.put(eou.getName(), eou);
    }

    // Lookup the view attribute based on the name
    private ViewAttributeDefImpl getAttrDefFromVTable(String name) {
    return mTempAttrRefsVTable != null ? (ViewAttributeDefImpl) mTempAttrRefsVTable.get(name) : null;
    }
    // Add view attribute to the list
    private void putAttrDefInVTable(ViewAttributeDefImpl ad) {
    // Lazy init of the hash map
    if (mTempAttrRefsVTable == null) {
      mTempAttrRefsVTable = new HashMap(20);
    }
    mTempAttrRefsVTable.put(ad.getName(), ad);
    }

    boolean isDefResolved() {
      return mDefResolved;
    }

    /**
     * The flag is set before resolving, so calls made during resolution do not start it again.
     * Afterwards the entity usage staging table is dropped, and usage lookups by name there return
     * null. A full-SQL definition with no attributes yet is left unresolved so that a later call
     * tries again.
     */
    public void resolveDefObject() {
    if (!mDefResolved) {
      mDefResolved = true;
      resolveDefInternal();
      mTempEOInfoRefsVTable = null;
      //a custom sql statement needs at least one attribute
      if(mFullSql && mAttrRefs.size() == 0) {
        mDefResolved = false;
      }
    }
    }

    void resolveDefInternal() {
    // Places each staged usage at its order index, which assumes the order indexes run from 0 to
    // size-1 without gaps or repeats.
    int size = mTempEOInfoRefsVTable != null? mTempEOInfoRefsVTable.size() : 0;
    Iterator itr;

    if (size > 0) {
      EntityReference[] references = new EntityReference[size];
      for (itr = mTempEOInfoRefsVTable.keySet().iterator(); itr.hasNext(); ) {
        EntityReference ref = getEOUsageFromVTable((String)itr.next());
        references[ref.getOrderIndex()] = ref;
      }

      // Complete the EOUsage resolution
      setEntityReferences(references);
    }

    if (mTempAttrRefsVTable != null) {
        //we clear all the attributes and add them again here..
        mAttrRefs.clear();
        // Pre-sizes the list so that set(index) can place each attribute at its own index; every
        // index must be smaller than the table size.
        JboEnvUtil.setSizeInArrayList(mAttrRefs, mTempAttrRefsVTable.size());
        ViewAttributeDefImpl vaDef;
        EntityReference ref;
        EntityReference ref2 = null;
        for (itr = mTempAttrRefsVTable.keySet().iterator(); itr.hasNext(); ) {
            vaDef = getAttrDefFromVTable((String)itr.next());
            ref = vaDef.getEntityReference();
            if(ref != null) {
                ref2 = getEOUsageFromVTable(ref.getName());
                // When an attribute's usage is no longer the staged usage of that name, as after a
                // redefinition replaced an inherited usage, the attribute is rebuilt on the staged
                // usage with the same name, alias, index, load, type, Discr flag and default.
                if (!ref.equals(ref2)) {
                    vaDef = ref2.createViewAttribute(vaDef.getName(),
                                                     vaDef.getAliasName(),
                                                     vaDef.getAttributeDefImpl(),
                                                     vaDef.getIndex(),
                                                     vaDef.getAttrLoad(),
                                                     vaDef.getJavaType(), vaDef.isDiscrColumn(),
                                                     vaDef.getDefaultValue(), this);
                }
            }
            mAttrRefs.set(vaDef.getIndex(), vaDef); 
        }
    }

        resolveAttrs();
    
    //set these after inherited attributes are added, in resolveAttrs
    mNumInheritedAttrs = mTempAttrIndex;
    mNumInheritedERefs = mRefIndex;
    }

    private void loadAttributes(DefElementImpl ele) throws Exception {

      // Each ViewAttribute element naming an EntityUsage becomes an entity attribute; any other
      // element becomes a user-defined attribute indexed by calcAttrIndex.
      ArrayList attrList = ele.getChildrenList("ViewAttribute");
      DefElementImpl attrDefEle;
      ViewAttributeDefImpl vAttr;

      for (int i=0; i < attrList.size(); i++) {
        attrDefEle = (DefElementImpl) attrList.get(i);

        String attrName     = attrDefEle.readString("Name");
        String euName       = attrDefEle.readString("EntityUsage");
        String entAttrName  = attrDefEle.readString("EntityAttrName");
        String aliasName    = attrDefEle.readString("AliasName");
        byte attrLoad       = AttributeDefImpl.convertAttrLoadStringToEnum(attrDefEle.readString("AttrLoad"));
        byte isUpdateable   = AttributeDefImpl.convertUpdateableStringToFlag(attrDefEle.readString("IsUpdateable"));
        boolean isPersistent  = attrDefEle.readBoolean("IsPersistent");
        boolean isQueriable   = attrDefEle.readBoolean("IsQueriable");
        boolean discrColumn   = attrDefEle.readBoolean("DiscrColumn");
        String defaultVal = attrDefEle.readString("DefaultValue");
        // if defaultVal is "" on attr def we set it to null
        if (defaultVal != null && defaultVal.length() == 0) defaultVal = null;
          // doAddEntityAttribute stages the attribute itself, so only the user-defined branch
          // calls putAttrDefInVTable explicitly.
          if (euName != null) {
            vAttr = doAddEntityAttribute(attrName, euName, entAttrName, aliasName,
                                         attrLoad, isUpdateable,
                                         isPersistent, isQueriable, discrColumn,
                                         defaultVal );
          }
          else {
            vAttr = new ViewAttributeDefImpl();
            vAttr.loadUserDefinedAttr(attrDefEle, this, calcAttrIndex(attrName));
            vAttr.mPassivate = attrDefEle.readBoolean("Passivate");
            // An alias is kept for user-defined attributes only in full-SQL definitions.
            if (isFullSql()) //Make sure to set aliasName for custom sql statement	
                vAttr.setAliasName(aliasName);
          putAttrDefInVTable(vAttr);
          }
          // Properties are applied in both branches after the attribute is staged.
          vAttr.loadProperties(attrDefEle);
      }

    }

    /**
     * For example, with a base of three attributes (indexes 0 to 2, bound 3), redefining index 1
     * reuses 1, and a new name gets 3 and advances the counter to 4. Redefining that new name
     * again throws unless is323Compatible is true.
     */
    private int calcAttrIndex(String attrName) {
    // If you're overriding a superclass's attribute, reuse
    // the attribute number. Otherwise create a new one.
    AttributeDefImpl ad;
    ad = getAttrDefFromVTable(attrName);
    
    // Redefining an attribute introduced by this definition itself is a name clash
    int ii = -1;
    if (ad != null) {
        if (ad.getDef() == this &&
            ad.getIndex() >= mNumInheritedAttrs &&
            !MetaObjectManager.getSingleton().is323Compatible()) {
                throw new NameClashException(131, attrName);
            }
        ii = ad.getIndex();
    }
        else {
        ii = mTempAttrIndex++;
    }
    return ii;
    }

    //add all the attributes of an EO to the VO
    public void addAllEntityAttributes(String euName) {
    // Adds every attribute of the named usage's entity definition under its own name with
    // passivation on; the usage must already be staged.
    if (euName == null || euName.length() == 0)
      throw new InvalidObjNameException(126, euName);

    EntityReference eou = getEOUsageFromVTable(euName);
    if (eou == null)
      throw new NoObjException(126, euName);

    AttributeDef[] attrs = eou.getEntityDef().getAttributeDefs();
    AttributeDef ad;
    for (int i = 0; i < attrs.length; i++) {
        ad = attrs[i];
        addEntityAttribute(ad.getName(), euName, ad.getName(), true);
    }
    }

    public AttributeDefImpl addEntityAttribute(String vname, String euName, String entAttrName,
                                               boolean passivate) {
     // Uses no alias, load 0, updateable flag 2, queriable, not a Discr column and no default; the
     // flag is then lowered to the entity attribute's flag if that one is smaller.
     return doAddEntityAttribute( vname, euName, entAttrName, null, (byte) 0, (byte) 2, passivate, true, false, null);
    }

    private ViewAttributeDefImpl doAddEntityAttribute(String vname, String euName, String entAttrName, String aliasName,
                                       byte attrLoad, byte updateFlag,
                                       boolean passivate, boolean queriable, boolean discrColumn, Object defaultVal) {
    int index = calcAttrIndex(vname);
    if (euName == null || euName.length() == 0)
      throw new InvalidObjNameException(126, euName);
    if (entAttrName == null || entAttrName.length() == 0)
      throw new PersistenceException("26010",
                                     new String[] { getName(), entAttrName });

    // Only usages still in the staging table are found, so this works before resolution drops that
    // table.
    EntityReference eou = getEOUsageFromVTable(euName);
    if (eou == null)
      throw new NoObjException(126, euName);
    AttributeDefImpl attrDef = eou.getEntityDef().getAttributeDefImpl(entAttrName);

    if (attrDef == null) {
      throw new PersistenceException("26010",
                                     new String[] { getName(), entAttrName });
    }
    ViewAttributeDefImpl vAttr = eou.createViewAttribute(vname, aliasName, attrDef, index,
                                                         attrLoad, attrDef.getJavaType(),
                                                         discrColumn, defaultVal, this);
    vAttr.setUpdateableFlag(updateFlag);

    //set this to be the minimum of the current View Attribute and Entity attribute
    if (vAttr.getUpdateableFlag() > attrDef.getUpdateableFlag()) {
      vAttr.setUpdateableFlag(attrDef.getUpdateableFlag());
    }

    // Passivation off gives kind 5, except for entity attributes of kind 1, which stay kind 0.
    int kind = passivate ? 0 : 5;
    if(kind == 5) {
        if(attrDef.getAttributeKind() == 1)
            kind = 0;
    }
    vAttr.setAttributeKind((byte)kind);
    vAttr.setQueriable(queriable);
    putAttrDefInVTable(vAttr);
    return vAttr; //add the EO attribute to the VO
    }

    /**
     * The name is interned so that lookupAttributeDef's reference comparison can find it. A column
     * name gives kind 1, and a null column gives kind 3.
     */
    public AttributeDefImpl addViewAttribute(String vname, String tableColName,  Class vclass) {
    int index = calcAttrIndex(vname);
    AttributeDefImpl vAttr = new ViewAttributeDefImpl();

    vAttr.setName(vname.intern());
    vAttr.setDef(this);
    vAttr.setParent(this);
    vAttr.setJavaType(vclass);
    vAttr.setIndex(index);
    if(tableColName != null) {
        vAttr.setAttributeKind((byte)1);
        vAttr.setColumnName(tableColName);
    }
    else  vAttr.setAttributeKind((byte)3);
    putAttrDefInVTable((ViewAttributeDefImpl)vAttr);
    return vAttr;
    }

    public void addEntityUsage(String eouName, String xntName, boolean expert,
                               String assocName, String eaName, String srcUsage) {
    addEntityUsage(eouName,xntName,expert,false, assocName,eaName,srcUsage);
    }

    public void addEntityUsage(String eouName, String xntName, boolean expert, boolean ro,
                               String assocName, String eaName, String srcUsage) {
    // The entity definition must exist, otherwise NoObjException is raised.
    EntityDefImpl xnt = EntityDefImpl.findDefObject(xntName);
    int index;

    if (xnt == null)
      throw new NoObjException(21, xntName);

    EntityReference eou = getEOUsageFromVTable(eouName);

    // A same-named usage may replace only an inherited one, taking over its order index. For
    // example, with inherited usages 0 and 1, redefining usage 1 reuses index 1, while redefining
    // a usage added by this definition throws NameClashException.
    if (eou != null) {
      // Dup EO name found
      index = eou.getOrderIndex();
      if (index >= mNumInheritedERefs)
        throw new NameClashException(126, eouName);

    } else {
      // We should create a new entry
      index = mRefIndex++;
    }
    // A new reference is always created, so a redefinition replaces the staged entry rather than
    // changing it.
    eou = (EntityReference) ComponentObjectImpl.createRef(eouName, xnt);
    eou.setReference(expert);
    eou.setReadOnly(ro);

    // Association details are staged as names with the new usage as destination;
    // processEntityAssociations resolves them later.
    if (assocName != null && assocName.length() > 0) {
      TempEntityAssoc ea = new TempEntityAssoc();
        ea.mAssocName = assocName;
        ea.mAssocEndName = eaName;
        ea.mSrcERefName = srcUsage;
        ea.mDstERef = eou;

        if (mTempEntityAssocs == null) {
            mTempEntityAssocs = new ArrayList(5);
        }
        mTempEntityAssocs.add(ea);
    }

    // Put the EOUsage in the VTable and set the array position
    putEOUsageInVTable(eou);

    //store the temp partial entity object in the array - will reconcile it
    //in the resolveDefs method
    eou.setOrderIndex(index);
    }

    public void addEntityUsage(String eouName, String xntName, boolean expert) {
    addEntityUsage(eouName,xntName,expert,false,null,null,null);
    }

    public void addEntityUsage(String eouName, String xntName, boolean expert, boolean ro) {
    addEntityUsage(eouName,xntName,expert,ro,null,null,null);
    }

    private void loadEntityReference(DefElementImpl eleUsage) throws Exception {
      // Reads the usage's attributes and delegates to the full addEntityUsage overload.
      String eouName = eleUsage.readString("Name");
      String xntName = eleUsage.readString("Entity");

      boolean expert = eleUsage.readBoolean("Reference");
      boolean ro = eleUsage.readBoolean("ReadOnly");

      String assocName = eleUsage.readString("Association");
      String eaName = eleUsage.readString("AssociationEnd");
      String srcName = eleUsage.readString("SourceUsage");
      addEntityUsage(eouName,xntName, expert, ro, assocName, eaName, srcName);
    }

    boolean isReadOnly() {
    return mReadOnly;
    }

    boolean isDefaultVO() {
    return mDefaultVO;
    }

    void setDefaultVO(boolean value) {
    mDefaultVO = value;
    }

    private void initEDefToVOAttrsList(ViewAttributeDefImpl vAttr, EntityDefImpl eDef) {
        // The containment check prevents duplicates when the same view attribute reaches an entity
        // definition through more than one path.
        ArrayList vAttrs = (ArrayList) mEDefToVOAttrsMap.get(eDef);
        if(vAttrs == null) {
            vAttrs = new ArrayList(1);
            mEDefToVOAttrsMap.put(eDef, vAttrs);
        }
        if(vAttrs.contains(vAttr) == false)
            vAttrs.add(vAttr);
        
        // populate same information for extending entity defs
        ArrayList baseDefs = eDef.getExtendedDefObjects();
        if (baseDefs != null) {
          for (int i=0; i < baseDefs.size(); i++) {
            initEDefToVOAttrsList(vAttr, (EntityDefImpl) baseDefs.get(i));
          }
        }
    }
    
    private void initEAttrToVOAttrsList(ViewAttributeDefImpl vAttr, AttributeDefImpl attrDef) {
        ArrayList vAttrs = (ArrayList) mEAttrToVOAttrsMap.get(attrDef);
        if(vAttrs == null) {
            vAttrs = new ArrayList(1);
            mEAttrToVOAttrsMap.put(attrDef, vAttrs);
        }
        if(vAttrs.contains(vAttr) == false)
            vAttrs.add(vAttr);

        // populate same information for extending entity attribute defs
        ArrayList baseDefs = attrDef.getExtendedDefObjects();
        if (baseDefs != null) {
          for (int i=0; i < baseDefs.size(); i++) {
            initEAttrToVOAttrsList(vAttr, (AttributeDefImpl) baseDefs.get(i));
          }
        }        
    }
    
    /**
     * Rebuilds primary keys and both lookup maps from scratch each call, then derives read-only
     * state, applies key names and registers Discr columns.
     */
    private void resolveAttrs() {
      ArrayList values = new ArrayList(2);
      boolean gotUpdateable = false;
      mPrimaryKeys = new ArrayList(4);
      mEDefToVOAttrsMap = new HashMap(4 * 2);
      mEAttrToVOAttrsMap = new HashMap(10 * 2);

      ViewAttributeDefImpl vAttr = null;
      for (int i = 0; i < mAttrRefs.size(); i++) {
          vAttr = (ViewAttributeDefImpl)mAttrRefs.get(i);
          if (vAttr.isDiscrColumn())
              values.add(vAttr);
          if(vAttr.getEntityReference() != null) {
              EntityDefImpl eDef = vAttr.getEntityReference().getEntityDef();
              AttributeDefImpl attrDefImpl = vAttr.getAttributeDefImpl();
              // Create a mapping of entity defs to view attrs
              if(eDef != null) {
                  initEDefToVOAttrsList(vAttr, eDef);
                  initEAttrToVOAttrsList(vAttr, attrDefImpl);
              }
          }
          // Attributes with a backing definition feed the primary key list; those without one can
          // make the view updateable.
          AttributeDefImpl attrDef = vAttr.getAttributeDefImpl();
          if (attrDef != null) {
              if (attrDef.isPrimaryKey()) {
                  mPrimaryKeys.add(attrDef);
              }
          }
          else if (!gotUpdateable) {
              // An updateable attribute of kind 1 or 3 that is not backed
              // by an entity attribute makes the view updateable.
              if ((vAttr.mKind == 1 || vAttr.mKind == 3) &&
                  vAttr.mUpdateable != 0)
                  gotUpdateable = true;
          }
      }

      //initialize all EOUsages - since we are done reconciling the names, if any
      referantEntities();

      // Inherit Read-Only state from Entities
      if (gotUpdateable || mAttrRefs.size() == 0) {
          mReadOnly = false;
      }
      else {
          // If we don't have updatable attr but have primary keys and
          // any EO is *not* RO, then we are not RO
          if (mPrimaryKeys.size() == 0) {
              mReadOnly = true;
          } else {
              for (int i = 0; i < mEOInfoRefs.size(); i++) {
                  if (!((EntityReference)mEOInfoRefs.get(i)).isReadOnly()) {
                      mReadOnly = false;
                  }
              }
          }
      }
      //convert entity def to attribute index mapping to arrays
      Object key;
      ArrayList vAttrs;
      // Replaces each attribute list with an int array of view attribute indexes under the same
      // key; viewAttrsForEntityDef expects that array form.
      for(Iterator itr = mEDefToVOAttrsMap.keySet().iterator(); itr.hasNext();) {
          key = itr.next();
          vAttrs = (ArrayList)mEDefToVOAttrsMap.get(key);
          if(vAttrs != null && vAttrs.size() > 0) {
              int[] m = new int[vAttrs.size()];
              for(int i = 0; i < vAttrs.size(); i++) {
                  m[i] = ((ViewAttributeDefImpl)vAttrs.get(i)).getIndex();
              }
              mEDefToVOAttrsMap.put(key, m);
          }
      }
      //convert entity attr to attribute index mapping to arrays
      for(Iterator itr = mEAttrToVOAttrsMap.keySet().iterator(); itr.hasNext();) {
          key = itr.next();
          vAttrs = (ArrayList)mEAttrToVOAttrsMap.get(key);
          if(vAttrs != null && vAttrs.size() > 0) {
              int[] m = new int[vAttrs.size()];
              for(int i = 0; i < vAttrs.size(); i++) {
                  m[i] = ((ViewAttributeDefImpl)vAttrs.get(i)).getIndex();
              }
              mEAttrToVOAttrsMap.put(key, m);
          }
      }
        //resolve attrs that are marked as keys
        if(mKeyAttrs != null && mKeyAttrs.size() > 0 && mKeyAttrs.get(0) instanceof String) {
            for(int i = 0; i < mAttrRefs.size(); i++) {
                AttributeDefImpl attr = (AttributeDefImpl)mAttrRefs.get(i);
                attr.mPrimaryKey = mKeyAttrs.contains(attr.getName());
            }
            mKeyAttrs = null;
        }
        // Discr-flagged attributes are handed on as one array in attribute order.
        if (values.size() > 0) {
            AttributeDefImpl[] defs = new AttributeDefImpl[values.size()];
            values.toArray(defs);
            setDiscrColumns(defs);
        }
    }
    /**
     * Verifies each usage's reference and notes whether any usage lacks primary keys.
     */
    private void referantEntities() {
        EntityReference eou;
        for (int i = 0; i < mEOInfoRefs.size(); i++) {
            eou = (EntityReference)mEOInfoRefs.get(i);
            eou.verifyReference();
            if (!eou.hasPrimaryKeys()) {
                mHasAllEOPKs = false;
            }
        }
    }
    //components can import already defined entity definitions, we try
    //to import those entity definitions.
    private void loadEntityImports(DefElementImpl ele) {
        // Each imported name is looked up only to load that entity definition; the result is
        // discarded.
        ArrayList entityImports = ele.readStringArrayList("EntityImports");
        if (entityImports != null) {
            for (int i = 0; i < entityImports.size(); i++) {
                String name = (String)entityImports.get(i);
                EntityDefImpl.findDefObject(name);
            }
        }
    }
    /**
     * Appends to any existing list, so keys taken from a base definition are kept.
     */
    private void loadKey(DefElementImpl ele) {
        ArrayList keys = ele.readStringArrayList("KeyAttributes");
        if (mKeyAttrs == null && keys.size() > 0)
            mKeyAttrs = new ArrayList(keys.size());
        for (int i = 0; i < keys.size(); i++) {
            mKeyAttrs.add(keys.get(i));
        }
    }

    /**
     * Registers each accessor by name and keeps the XML order in the pending list for
     * processViewLinkAccessors.
     */
    private void loadViewLinkAccessors(DefElementImpl ele) {
        ArrayList accessors = ele.getChildrenList("ViewLinkAccessor");
        TempViewLinkAccr a;
        DefElementImpl e;
        for (int i = 0; i < accessors.size(); i++) {
            e = (DefElementImpl)accessors.get(i);
            a = new TempViewLinkAccr();
            a.mName = e.readString("Name");
            a.mViewLinkName = e.readString("ViewLink");
            a.mReversed = e.readBoolean("Reversed");
            a.mType = e.readString("Type");
            mViewLinkAccessors.put(a.mName, a);
            mViewLinkAccessorList.add(a.mName);

        }
    }
    /**
     * Looks up the view link, swaps the map value for it, and orients the ends by the reversed
     * flag; reversed true, for example, makes the destination name the source. An existing end
     * accessor is reused, and otherwise an AssociationDefImpl is created whose class is named by
     * the accessor's type.
     */
    private AttributeDef resolveViewLinkAccessorAttribute(TempViewLinkAccr accr) {

      ViewLinkDefImpl vlink = ViewLinkDefImpl.findDefObject(accr.mViewLinkName);
      mViewLinkAccessors.put(accr.mName, vlink); //override the old set values
      String source = null;
      String destn = null;
      if(accr.mReversed == false) {
        source = vlink.getSourceName();
        destn  = vlink.getDestinationName();
      } else {
        source = vlink.getDestinationName();
        destn  = vlink.getSourceName();
      }
      AssociationDefImpl adef = vlink.findEndAccessorByName(source);

      if(adef == null) { //create a new accessor on the Association Def
        Class aclass = JBOClass.findCustomClass(accr.mType,null);
        try {
            adef = new AssociationDefImpl(accr.mName,this,aclass);
            adef.setAssociation(vlink);
            adef.setEndName(source);
            adef.setOtherEndName(destn);
        } catch (JboException e) {
          throw e;
        } catch (Exception e) {
          PersistenceException pe = new PersistenceException("26000",null);
          pe.addToDetails(e);
          throw pe;
        }
      }

      // A placeholder reserved by prepareViewLinkAccessors supplies the index; otherwise the
      // attribute is appended after the current attributes.
      ViewAttributeDefImpl viewAttrDef = getAttrDefFromVTable(accr.mName);
      int index;
      if(viewAttrDef == null)
        index = mAttrRefs.size();
        else index = viewAttrDef.getIndex();
      viewAttrDef = new ViewAttributeDefImpl(accr.mName,null,adef,
                                           index,
                                           adef.getAttrLoad(),
                                           JBOClass.findDataClass(accr.mType),
                                           false, //discr column
                                           null, //default value
                                           this,
                                           null //no reference
                                           );
      viewAttrDef.setReverseAccessor(accr.mReversed);
      //Set the value
      if(index < mAttrRefs.size())
        mAttrRefs.set(index,viewAttrDef);
    else  mAttrRefs.add(viewAttrDef);
      putAttrDefInVTable(viewAttrDef);
      return viewAttrDef;
    }

    private EntityReference findEntityReferenceFromAttrName(String attrName) {
      int i;
      // Same interned reference comparison as lookupAttributeDef; returns the attribute's parent
      // as the entity reference, or null when the name is not found.
      attrName = attrName.intern();

      for(i = 0; i < mAttrRefs.size(); i++) {
        if(((ViewAttributeDefImpl)mAttrRefs.get(i)).getName() == attrName) {
          return(EntityReference)((ViewAttributeDefImpl)mAttrRefs.get(i)).getParent();
        }
      }

      return null;
    }
    /**
     * Resolves pending accessors from the front until none remain, then drops the pending list and
     * the attribute staging table; the flag is set first so that nested calls return at once.
     */
    private synchronized void processViewLinkAccessors() {
        if (mViewLinksResolved == false) {
            mViewLinksResolved = true;
            //resolve view link accessor attributes
            while (mViewLinkAccessorList.size() > 0) {
                String accrName = (String) mViewLinkAccessorList.get(0); //only name here.

                // The value in the map could be
                // 1. An instance of TempViewLinkAccr - not resolved yet
                // 2. An instance of ViewLinkDefImpl - resolved
                Object value = mViewLinkAccessors.get(accrName);
                if (value instanceof TempViewLinkAccr) {
                    //1
                    TempViewLinkAccr accr = (TempViewLinkAccr) value;

                    //resolve the attribute - may add to view link accessors again.
                    resolveViewLinkAccessorAttribute(accr);
                }
                mViewLinkAccessorList.remove(0);
            }
            mViewLinkAccessorList = null;
            mTempAttrRefsVTable = null;
        }
    }
    /**
     * Counts accessors still unresolved and reserves a placeholder attribute for each; once
     * resolution has run it returns 0, because the accessors are then real attributes.
     */
    private synchronized int prepareViewLinkAccessors() {
      String accrName;
      String className;
      int count = 0;
      if (mViewLinksResolved == false) {
          for (int i = 0; i < mViewLinkAccessorList.size(); i++) {
              accrName = (String) mViewLinkAccessorList.get(i); // only name
              Object value = mViewLinkAccessors.get(accrName);
              if (value instanceof TempViewLinkAccr) {
                  className = ((TempViewLinkAccr) value).mType;
                  //index is next position in the accessor attributes list
                  int index = calcAttrIndex(accrName);
                  AttributeDef attr = new ViewAttributeDefImpl(accrName, null, null,
                                                               index,
                                                               (byte) 0,
                                                                JBOClass.findDataClass(className),
                                                               false, null, this, null);
                  putAttrDefInVTable((ViewAttributeDefImpl)attr);
                  count++;
                  // Raising the bound to the counter puts the placeholder indexes below it, so a
                  // repeated call reuses each placeholder's index instead of raising
                  // NameClashException.
                  mNumInheritedAttrs = mTempAttrIndex;
              }
              //else skip since its resolved already.
          }
      }
      return count;
      }
      /**
       * Consumes staged associations once. Each needs source usage and end names; the lookups use
       * only the last part of each name. Missing usages or associations throw unless
       * is323Compatible is true, in which case they are skipped. The end must belong to the
       * destination's entity definition or a base of it.
       */
      synchronized void processEntityAssociations() {
          if (mTempEntityAssocs != null) {
              ArrayList tempAttrs = new ArrayList();
              TempEntityAssoc tassc;
              EntityAssociation assc;
              EntityReference source, destn;
              String srcUsage, assocEnd;
              AssociationEnd end, otherEnd;
              AssociationDefImpl accr;
              for (int i = 0; i < mTempEntityAssocs.size(); i++) {
                  tassc = (TempEntityAssoc)mTempEntityAssocs.get(i);
                  srcUsage = tassc.mSrcERefName;
                  if (srcUsage == null) {
                      throw new PersistenceException("26035", new Object[] { tassc.mDstERef.getName() });
                  }
                  source = getEntityReference(JboNameUtil.getLastPartOfName(srcUsage));
                  if (!MetaObjectManager.getSingleton().is323Compatible() && source == null) {
                      throw new NoObjException(126, srcUsage);
                  }
                  assc = EntityAssociation.findEntityAssociation(tassc.mAssocName);
                  if (!MetaObjectManager.getSingleton().is323Compatible() && assc == null) {
                      throw new NoObjException(125, srcUsage);
                  }
                  assocEnd = tassc.mAssocEndName;

                  if (source != null && assc != null) {
                      if (assocEnd == null) {
                          throw new PersistenceException("26035", new Object[] { tassc.mDstERef.getName() });
                      }
                      assocEnd = JboNameUtil.getLastPartOfName(assocEnd);
                      end = assc.findEndByName(assocEnd);

                      destn = tassc.mDstERef; //check if this is the users destination eou
                      if (!MetaObjectManager.getSingleton().is323Compatible() &&
                          end.getOwner() != destn.getEntityDef() &&
                          end.getOwner().isBaseDefFor(destn.getEntityDef()) == false) {
                          throw new PersistenceException("26031", new Object[] { assocEnd, assc.getName(), destn.getName(), getName() });
                      }
                      // The other end is whichever end of the association was not named.
                      if (assc.getDestinationEnd() == end) {
                          otherEnd = assc.getSourceEnd();
                      } else {
                          otherEnd = assc.getDestinationEnd();
                      }
                      //add this entity association reference to both of the entity usages
                      EntityAssociationReference entAssocRef =
                      new EntityAssociationReference(assc, source, destn, otherEnd.getName(), assocEnd);
                      // The same reference object is added to both usages, so both sides share it.
                      source.addEntityAssociationReference(entAssocRef);
                      destn.addEntityAssociationReference(entAssocRef);
                      accr = entAssocRef.getAccessor();
                      if (accr != null) {
                          AttributeDefImpl attrDefs[] = accr.getAttributeDefImpls();
                          ViewAttributeDefImpl viewAttrDef;
                          for (int j = 0; j < attrDefs.length; j++) {
                              //search for an existing view attribute def for this entity attribute
                              viewAttrDef = source.findViewAttrDefByEntityAttrName(attrDefs[j].getName(), attrDefs[j]);
                              //add only if this is NOT already present in the list.
                              if (viewAttrDef != null && !tempAttrs.contains(viewAttrDef)) {
                                  tempAttrs.add(viewAttrDef);
                              }
                          }
                      }
                  }
              }
              mTempEntityAssocs.clear();
              mTempEntityAssocs = null;
              mEORefAttrs = new ViewAttributeDefImpl[tempAttrs.size()];
              tempAttrs.toArray(mEORefAttrs);
          }
      }

    public boolean isFullSql() {
    return mFullSql;
    }

    public void setFullSql(boolean value) {
    mFullSql = value;
    }

    /**
     * Matches by identity against the given key attributes.
     */
    private boolean isForeignKey(AttributeDefImpl attrDef, AttributeDefImpl[] keyAttrs) {
    AttributeDefImpl attr;
    int i;

    for(i = 0; i < keyAttrs.length; i++) {
      attr = keyAttrs[i];
      if(attr == attrDef)
        return true;
    } //for-i
    return false;
    }

    /**
     * Left empty so that the inherited behaviour does not run for view definitions.
     */
    void setDefForComponent(ComponentObjectImpl newComp) {
    // Overriding to disable the behavior
    }

    protected boolean isDynamic() {
    // A definition without a parent also counts as dynamic.
    return super.isDynamic() || getParent() == null;
    }

    void unsetDefForComponent(ComponentObjectImpl oldComp) {
    // Removal from the package happens only when the inherited check says the definition is
    // dynamic, not merely parentless.
    if (super.isDynamic())
      // Remove from the package
      getPackageDef().removeChild(this, "ViewObject");
    }

    ViewLinkDefImpl findViewLinkDefImpl(ViewAttributeDefImpl vad) {
    // Meaningful once the accessor is resolved, when the map holds the view link definition under
    // the attribute's name.
    Object o = mViewLinkAccessors.get(vad.getName());
    return(ViewLinkDefImpl) o;
    }

    int[] viewAttrsForEntityDef(EntityDefImpl eDef) {
        // Returns the index array built by resolveAttrs, or null for an entity definition with no
        // mapped attributes.
        return (int[])mEDefToVOAttrsMap.get(eDef);
    }

    int[] viewAttrsForEntityAttr(AttributeDefImpl attrDef) {
        return(int[])mEAttrToVOAttrsMap.get(attrDef);
    }

    public final boolean isPassivationEnabled() {
      // Passivation is off only in the disabled state; the default state still passivates
      // non-transient attributes.
      return mPassivate != PASSIVATE_DISABLED;
    }

    // Transient attributes are passivated only if this is true.
    final boolean isPassivateTransients() {
      return mPassivate == PASSIVATE_TRANISENTS_TOO;
    }

    boolean isFetchAhead() {
      return mFetchAhead;
    }

    void setFetchAhead(boolean newv) {
      mFetchAhead = newv;
    }

    /**
     * Does nothing here; loadFromXML calls it after resolution so subclasses can read extra
     * elements.
     */
    protected void loadCustomDef(DefElementImpl ele) throws PersistenceException {
    // Derived classes read custom Node Info here
    }
    
    public boolean hasQuery() {
    // Does this view object have a query?
        return((mQueryStr != null && mQueryStr.length() > 0) || (mSelect != null && mSelect.length() > 0));
    }

    public String getXMLRowElementTag() {
    // Without the property the tag is the name plus "Row"; for example, "Emps" gives "EmpsRow".
    String property = (String)getProperty("XML_ROW_ELEMENT");
    return property != null ? property : getName() + "Row";
    }

    public String getXMLElementTag() {
    // The element tag can be customized through the XML_ELEMENT property.
    String property = (String)getProperty("XML_ELEMENT");
    return property != null ? property : getName();
    }

    public int getIterMode() {
    return mIterMode;
    }

    public void setIterMode(int iterMode) {
    mIterMode = iterMode;
    }

    public boolean isViewLinkAccessorRetained() {
    return mViewLinkAccessorRetained;
    }

    public void setViewLinkAccessorRetained(boolean pViewLinkAccessorRetained) {
    mViewLinkAccessorRetained = pViewLinkAccessorRetained;
    }
    
    public String getEJBHomeJNDIName() {
    return mEJBHomeJNDIName;
    }
    
    public String getEJBAppProviderURL() {
    return mEJBAppProviderURL;
    }

    public boolean isFinderView() {
    return mIsFinderView;
    }

    void lookupEJBHome() {
    // Looks up the name under java:comp/env/ejb/; for example, "Foo" is looked up as
    // "java:comp/env/ejb/Foo". A NamingException becomes JboException, and no name means no
    // lookup.
    if (mEJBHomeJNDIName != null) {
        try {
          InitialContext initialContext = new InitialContext();
          mEJBHome = initialContext.lookup("java:comp/env/ejb/" + mEJBHomeJNDIName);
        }
        catch (NamingException e) {
          throw new JboException(e);
        }
    }
    }

    public Object getEJBHome() {
    return mEJBHome;
    }
}
