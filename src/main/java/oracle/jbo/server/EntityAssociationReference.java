package oracle.jbo.server;

import oracle.jbo.PersistenceException;
import oracle.jbo.common.JboNameUtil;

/**
 * An entity association applied between two entity usages of a view: the usage holding end
 * mEndName (usually the foreign key side) and the usage holding the other end.
 */
public class EntityAssociationReference extends ComponentObjectImpl
{
  private EntityReference mEntityRef;
  private EntityReference mOtherEntityRef;
  private String mEndName;
  private String mOtherEndName;

  /**
   * Leaves both usages and both end names null until the setters fill them.
   */
  public EntityAssociationReference()
  {
  }

  EntityAssociationReference(EntityAssociation assoc, EntityReference ref, EntityReference otherRef,
                             String endName, String otherEndName)
  {
    // The name is the association's last name part plus "Ref", so "pkg.DeptEmp" gives
    // "DeptEmpRef".
    setName(JboNameUtil.getLastPartOfName(assoc.getName()) + "Ref");
    setDef(assoc);
    mEntityRef = ref;
    mOtherEntityRef = otherRef;
    mEndName = endName;
    mOtherEndName = otherEndName;
  }

  public EntityAssociation getEntityAssociation()
  {
    return (EntityAssociation)getDef();
  }

  EntityReference getEntityReference()
  {
    return mEntityRef;
  }

  void setEntityReference(EntityReference ref)
  {
    mEntityRef = ref;
  }

  EntityReference getOtherEntityReference()
  {
    return mOtherEntityRef;
  }

  void setOtherEntityReference(EntityReference ref)
  {
    mOtherEntityRef = ref;
  }

  String getEndName()
  {
    return mEndName;
  }

  void setEndName(String name)
  {
    mEndName = name;
  }

  String getOtherEndName()
  {
    return mOtherEndName;
  }

  void setOtherEndName(String name)
  {
    mOtherEndName = name;
  }

  /** The accessor of end mEndName, read on that end's entity and leading to the other end. */
  AssociationDefImpl getAccessor()
  {
    AssociationEnd end = getEntityAssociation().findEndByName(mEndName);
    // Null when no end has that name or when the end has no accessor.
    return end == null ? null : end.getAccessor();
  }

  /** The view attributes of usage ref that show the given entity attributes, in that order. */
  ViewAttributeDefImpl[] getViewAttributeDefImpls(AttributeDefImpl[] attrs, EntityReference ref)
  {
    ViewAttributeDefImpl[] vattrs = new ViewAttributeDefImpl[attrs.length];
    for (int i = 0; i < attrs.length; i++)
    {
      // Matches by attribute identity first, then by name, as EntityReference does.
      vattrs[i] = ref.findViewAttrDefByEntityAttrName(attrs[i].getName(), attrs[i]);
      if (vattrs[i] == null)
        throw new PersistenceException("26008", new String[] {ref.getName() + "." + attrs[i].getName()});
    }
    return vattrs;
  }
}
