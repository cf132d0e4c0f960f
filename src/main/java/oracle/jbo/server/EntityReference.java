package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;

import oracle.jbo.common.NamedObjectImpl;

/**
 * An entity usage of a view definition: a named use of an entity definition, its position among
 * the usages, whether it is a reference (looked-up) usage or read-only, the view attributes that
 * map onto it and the entity associations that join it to the other usages.
 */
public class EntityReference extends ComponentObjectImpl
{
  /**
   * Package-visible, and kept equal to the def by setDef.
   */
  EntityDefImpl mEOInfo;
  private int mOrderIndex;
  private boolean mReference;
  private boolean mReadOnly;
  private ArrayList mAssocRefs = new ArrayList(2);
  private ViewAttributeDefImpl[] mViewAttrs;

  void setDef(DefObject def)
  {
    super.setDef(def);
    // The def must be an EntityDefImpl. The cast runs after super.setDef, so a wrong type fails
    // with the def already set.
    mEOInfo = (EntityDefImpl)def;
  }

  public EntityDefImpl getEntityDef()
  {
    return mEOInfo;
  }

  int getOrderIndex()
  {
    return mOrderIndex;
  }

  void setOrderIndex(int index)
  {
    mOrderIndex = index;
  }

  /** A reference usage only looks its entity up (through an association); it is never posted. */
  public boolean isReference()
  {
    return mReference;
  }

  void setReference(boolean reference)
  {
    mReference = reference;
  }

  public boolean isReadOnly()
  {
    return mReadOnly;
  }

  void setReadOnly(boolean readOnly)
  {
    mReadOnly = readOnly;
  }

  /** Entities of this usage are locked with the row unless the usage is a reference. */
  boolean isLockParticipant()
  {
    // A read-only usage is still locked. Only a reference usage is left out.
    return !mReference;
  }

  /** Entities of this usage are created with a new row unless it is a reference or read-only. */
  boolean isInsertParticipant()
  {
    return !mReference && !mReadOnly;
  }

  /** Entities of this usage are removed with the row unless it is a reference or read-only. */
  boolean isDeleteParticipant()
  {
    return !mReference && !mReadOnly;
  }

  boolean hasDiscrColumns()
  {
    AttributeDefImpl[] discr = mEOInfo.getDiscrColumns();
    // Null and an empty array both mean the usage has no discriminator columns.
    return discr != null && discr.length > 0;
  }

  /** True when the view maps every primary key attribute of the entity. */
  boolean hasPrimaryKeys()
  {
    AttributeDefImpl[] pks = mEOInfo.getPrimaryKeys();
    // An entity with no primary key attributes gives true.
    for (int i = 0; i < pks.length; i++)
      if (findViewAttrDefByEntityAttrName(pks[i].getName(), pks[i]) == null)
        return false;
    return true;
  }

  /** Called once the view's attributes are resolved: the usage's attribute list is rebuilt. */
  void verifyReference()
  {
    // Drops the cached list and rebuilds it at once from the view's current attributes.
    mViewAttrs = null;
    getViewAttributeDefImpls();
  }

  ViewAttributeDefImpl createViewAttribute(String name, String aliasName, AttributeDefImpl attrDef,
                                           int index, byte attrLoad, Class javaType, boolean discrColumn,
                                           Object defaultValue, ViewDefImpl viewDef)
  {
    // Invalidates the cache. The new attribute shows up only once the view has put it in its
    // mAttrRefs.
    mViewAttrs = null;
    return new ViewAttributeDefImpl(name, aliasName, attrDef, index, attrLoad, javaType,
                                    discrColumn, defaultValue, viewDef, this);
  }

  /** The view attributes of the owning view that map onto this usage, in attribute order. */
  ViewAttributeDefImpl[] getViewAttributeDefImpls()
  {
    if (mViewAttrs == null)
    {
      ArrayList list = new ArrayList();
      NamedObjectImpl parent = getParent();
      // A usage not under a ViewDefImpl gets an empty array, and that array is cached too.
      if (parent instanceof ViewDefImpl)
      {
        ArrayList attrs = ((ViewDefImpl)parent).mAttrRefs;
        for (int i = 0; i < attrs.size(); i++)
        {
          ViewAttributeDefImpl a = (ViewAttributeDefImpl)attrs.get(i);
          // Null slots in mAttrRefs are skipped.
          if (a != null && a.getEntityReference() == this)
            list.add(a);
        }
      }
      // Cached until verifyReference or createViewAttribute clears it. Changes made to mAttrRefs
      // in the meantime are not seen.
      mViewAttrs = (ViewAttributeDefImpl[])list.toArray(new ViewAttributeDefImpl[list.size()]);
    }
    return mViewAttrs;
  }

  /** The view attribute mapping the given entity attribute (or one of that name), else null. */
  ViewAttributeDefImpl findViewAttrDefByEntityAttrName(String name, AttributeDefImpl attrDef)
  {
    ViewAttributeDefImpl[] attrs = getViewAttributeDefImpls();
    ViewAttributeDefImpl byName = null;
    for (int i = 0; i < attrs.length; i++)
    {
      AttributeDefImpl ad = attrs[i].getAttributeDefImpl();
      // An identity match wins over an earlier name match. A null attrDef never matches by
      // identity, so only names count then.
      if (ad != null && ad == attrDef)
        return attrs[i];
      // Of several name matches, the first is kept.
      if (byName == null && ad != null && ad.getName().equals(name))
        byName = attrs[i];
    }
    return byName;
  }

  /** The view attribute of this usage named by its entity attribute, else by its own name. */
  ViewAttributeDefImpl findViewAttributeDefImpl(String name)
  {
    // Matching by entity attribute name comes first. The view attribute's own name is tried only
    // when that finds nothing.
    ViewAttributeDefImpl found = findViewAttrDefByEntityAttrName(name, null);
    ViewAttributeDefImpl[] attrs = getViewAttributeDefImpls();
    for (int i = 0; found == null && i < attrs.length; i++)
      if (attrs[i].getName().equals(name))
        found = attrs[i];
    return found;
  }

  /**
   * Records an entity association joining this usage; on the usage holding the association's
   * foreign key end, that end's view attributes become join keys.
   */
  void addEntityAssociationReference(EntityAssociationReference ear)
  {
    // Duplicates are checked with equals and ignored, so the join keys are not added twice.
    if (mAssocRefs.contains(ear))
      return;
    mAssocRefs.add(ear);
    // On the other end's usage the reference is only recorded.
    if (ear.getEntityReference() != this)
      return;
    AttributeDefImpl[] keys = ear.getEntityAssociation().getAttributeDefImplsByEndName(ear.getEndName());
    for (int i = 0; keys != null && i < keys.length; i++)
    {
      ViewAttributeDefImpl va = findViewAttrDefByEntityAttrName(keys[i].getName(), keys[i]);
      // Key attributes this view does not map are skipped.
      if (va != null)
        va.addEntityAssociationReference(ear);
    }
  }

  EntityAssociationReference[] getAssociationReferences()
  {
    // A new array each call, so changing it does not touch mAssocRefs.
    return (EntityAssociationReference[])mAssocRefs.toArray(new EntityAssociationReference[mAssocRefs.size()]);
  }
}
