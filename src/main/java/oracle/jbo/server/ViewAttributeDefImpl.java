package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;

import oracle.jbo.Row;
import oracle.jbo.common.JboNameUtil;
import oracle.jbo.common.NamedObjectImpl;

/**
 * An attribute of a view definition. It either maps an entity attribute of one entity usage
 * (mAttrDesc and mEntityRef set), is a view link accessor (mAttrDesc an AssociationDefImpl), or
 * belongs to the view alone: a query column or expression (kind 1), a transient (kind 3) or a
 * dynamic attribute (kind 4).
 */
public class ViewAttributeDefImpl extends AttributeDefImpl
{
  AttributeDefImpl mAttrDesc;        // entity attribute or accessor behind this attribute
  private EntityReference mEntityRef;
  private String mAliasName;         // column alias in the select list
  boolean mPassivate;                // passivated with the view object's transients
  private boolean mReverseAccessor;
  private ArrayList mAssocRefs;      // entity associations this attribute is a join key of

  public ViewAttributeDefImpl()
  {
  }

  /**
   * An attribute over an entity attribute or an accessor; without attrDef, the placeholder of a
   * view link accessor not resolved yet.
   */
  ViewAttributeDefImpl(String name, String aliasName, AttributeDefImpl attrDef, int index,
                       byte attrLoad, Class javaType, boolean discrColumn, Object defaultValue,
                       ViewDefImpl viewDef, EntityReference ref)
  {
    init(name, aliasName, attrDef, index, javaType, discrColumn, defaultValue, viewDef, ref);
    // Set after init, so it wins over the load mode init copied from attrDef.
    mAttrLoad = attrLoad;
    // Without attrDef, a Row java type makes a single-row accessor (kind 2) and any other type a
    // row set accessor (kind 6).
    if (attrDef == null)
      mKind = (javaType != null && Row.class.isAssignableFrom(javaType)) ? (byte)2 : (byte)6;
  }

  /** A column the view's query selects that maps no entity attribute. */
  ViewAttributeDefImpl(String name, int index, byte kind, int sqlType, Class javaType,
                       boolean discrColumn, Object defaultValue, ViewDefImpl viewDef, EntityReference ref)
  {
    init(name, name, null, index, javaType, discrColumn, defaultValue, viewDef, ref);
    mKind = kind;
    // CHAR is stored as VARCHAR; every other SQL type is kept as given.
    mType = sqlType == java.sql.Types.CHAR ? java.sql.Types.VARCHAR : sqlType;
    // The select list names the column by the attribute's own name.
    mColumnName = mName;
    mQueriable = true;
  }

  /**
   * An attribute added to one view object at run time, dynamic (kind 4) or an accessor; that
   * view object is its parent.
   */
  ViewAttributeDefImpl(String name, String aliasName, AttributeDefImpl attrDef, int index, byte kind,
                       boolean discrColumn, Object defaultValue, Class javaType, ViewDefImpl viewDef,
                       EntityReference ref, ViewObjectImpl vo)
  {
    init(name, aliasName, attrDef, index, javaType, discrColumn, defaultValue,
         viewDef != null || vo == null ? viewDef : vo.getViewDef(), ref);
    mKind = kind;
    if (vo != null)
      setParent(vo);
    if (mJavaType == null)
      mJavaType = Object.class;   // a dynamic attribute holds any value
  }

  private void init(String name, String aliasName, AttributeDefImpl attrDef, int index, Class javaType,
                    boolean discrColumn, Object defaultValue, ViewDefImpl viewDef, EntityReference ref)
  {
    mDef = viewDef;
    // The entity usage is the parent when there is one, else the view definition.
    setParent(ref != null ? (NamedObjectImpl)ref : viewDef);
    if (attrDef != null)
    {
      // Copied first, so the assignments below override the copied name, index, java type and
      // default.
      copyAttribute(attrDef);
      mDomainName = attrDef.mDomainName;
      mObjectType = attrDef.mObjectType;
      mAttrLoad = attrDef.mAttrLoad;
    }
    setName(name.intern());
    mIndex = index;
    mAliasName = aliasName;
    mAttrDesc = attrDef;
    mEntityRef = ref;
    mDiscrColumn = discrColumn;
    if (javaType != null)
      mJavaType = javaType;
    if (defaultValue != null)
      mDefaultValue = convertToJava(defaultValue);
  }

  public AttributeDefImpl getAttributeDefImpl()
  {
    return mAttrDesc;
  }

  /** The entity attribute this attribute shows, or null. */
  public AttributeDefImpl getReferenceAttribute()
  {
    return mAttrDesc;
  }

  public EntityReference getEntityReference()
  {
    return mEntityRef;
  }

  /** True when the attribute comes from an entity usage. */
  public boolean isFromReference()
  {
    return mEntityRef != null;
  }

  public String getAliasName()
  {
    return mAliasName;
  }

  void setAliasName(String aliasName)
  {
    mAliasName = aliasName;
  }

  ViewDefImpl getViewDef()
  {
    // mDef of any other type gives null, and callers treat that as having no view definition.
    return mDef instanceof ViewDefImpl ? (ViewDefImpl)mDef : null;
  }

  boolean isReverseAccessor()
  {
    return mReverseAccessor;
  }

  void setReverseAccessor(boolean reverse)
  {
    mReverseAccessor = reverse;
  }

  /**
   * How the view's queries name this column: the alias for a custom query (wrapped as a nested
   * select), "usage.COLUMN" for an entity attribute, else the column or expression itself.
   */
  public String getColumnNameForQuery()
  {
    ViewDefImpl vd = getViewDef();
    if (vd != null && vd.isFullSql())
      return mAliasName != null ? mAliasName : mColumnName;
    if (mEntityRef == null || mColumnName == null)
      return mColumnName;
    if (isObjectTableRef())
      return "REF(" + mEntityRef.getName() + ")";
    if (mAttrDesc != null && mAttrDesc.getAttributeKind() == 1)
      return mColumnName;
    // Example: usage "Emp" and column "ENAME" give "Emp.ENAME".
    return mEntityRef.getName() + "." + mColumnName;
  }

  /** The entity of this attribute's usage in the given view row, or null. */
  EntityImpl getEntityInstance(Row row)
  {
    if (mEntityRef == null || !(row instanceof ViewRowImpl))
      return null;
    return (EntityImpl)((ViewRowImpl)row).getEntity(mEntityRef);
  }

  /** The view link this accessor attribute travels, or null. */
  ViewLinkDefImpl findViewLinkDefImpl()
  {
    if (!(mAttrDesc instanceof AssociationDefImpl))
      return null;
    Association assoc = ((AssociationDefImpl)mAttrDesc).getAssociation();
    if (assoc instanceof ViewLinkDefImpl)
      return (ViewLinkDefImpl)assoc;
    ViewDefImpl vd = getViewDef();
    // Otherwise the accessor's view link is found by this attribute's name in the view
    // definition's accessor map.
    Object vl = vd == null ? null : vd.mViewLinkAccessors.get(mName);
    return vl instanceof ViewLinkDefImpl ? (ViewLinkDefImpl)vl : null;
  }

  /** For a view link accessor, the view definition at the end it leads to. */
  ViewDefImpl getOtherViewDef()
  {
    ViewLinkDefImpl vl = findViewLinkDefImpl();
    if (vl == null)
      return null;
    // A reverse accessor leads back to the link's source end.
    return (ViewDefImpl)(mReverseAccessor ? vl.getSourceOwner() : vl.getDestinationOwner());
  }

  /**
   * An accessor attribute yields the accessor's row set (kind 6) or row (kind 2) for the row.
   * A link over an entity association reads its key values from the entity of the link's end;
   * an entity accessor shown in the view is evaluated on the usage's entity.
   */
  Object get(Row row)
  {
    // Anything but an accessor over an association on a view row uses the general implementation.
    if ((mKind != 2 && mKind != 6) || !(mAttrDesc instanceof AssociationDefImpl) ||
        !(row instanceof ViewRowImpl))
      return super.get(row);
    ViewRowImpl vr = (ViewRowImpl)row;
    AssociationDefImpl accessor = (AssociationDefImpl)mAttrDesc;
    ViewLinkDefImpl vl = findViewLinkDefImpl();
    if (vl == null)
    {
      // An entity accessor without a view link is evaluated on this usage's entity; with no entity
      // the result is null.
      Row entity = mEntityRef == null ? null : vr.getEntity(mEntityRef);
      return entity == null ? null : accessor.get(entity);
    }
    Row master = row;
    // The accessor is over an entity association, so the master is the entity at the link's end
    // (the other end when reversed); without one the result is null.
    if (accessor.getAssociation() != vl)
    {
      EntityReference er = mReverseAccessor ? vl.getOtherEntityReference() : vl.getEntityReference();
      if (er != null)
        master = vr.getEntity(er);
      if (master == null)
        return null;
    }
    // mKind tells the accessor whether to return a single row or a row set.
    return accessor.get(master, (ViewObjectImpl)vr.getViewObject(), getOtherViewDef(), vl, null,
                        mReverseAccessor, mKind);
  }

  /** Typed getters and setters are looked up on the custom view row class only. */
  void initAccessors(Class rowClass)
  {
    // Set before the lookups, so they run only once per definition even when neither method
    // exists.
    mResolveAccessors = true;
    mReadMethod = JboNameUtil.findMethod(rowClass, "get" + mName, new Class[0], ViewRowImpl.class);
    // The setter must take exactly mJavaType; a setter with any other parameter type is not found.
    mWriteMethod = JboNameUtil.findMethod(rowClass, "set" + mName, new Class[] {mJavaType}, ViewRowImpl.class);
  }

  /** Transients are passivated when marked so, or when the view passivates all of them. */
  boolean isPassivatableTransientAttribute(ViewObjectImpl vo)
  {
    // With no view object only the attribute's own mark counts.
    return mPassivate || (vo != null && vo.checkPassivateViewAttributes());
  }

  void addEntityAssociationReference(EntityAssociationReference ear)
  {
    if (mAssocRefs == null)
      mAssocRefs = new ArrayList(1);
    // Each association is recorded once.
    if (!mAssocRefs.contains(ear))
      mAssocRefs.add(ear);
  }

  /** The entity associations this attribute is a foreign key of; null when none. */
  ArrayList getEntityAssociationReferences()
  {
    ViewDefImpl vd = getViewDef();
    // The view definition fills the references lazily, so they must be processed before mAssocRefs
    // is read.
    if (vd != null)
      vd.processEntityAssociations();
    return mAssocRefs;
  }

  /** True when the attribute is a foreign key joining its usage to a referenced usage. */
  boolean isJoinFK()
  {
    ArrayList refs = getEntityAssociationReferences();
    return refs != null && refs.size() > 0;
  }
}
