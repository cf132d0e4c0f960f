package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;

import oracle.jbo.PersistenceException;
import oracle.jbo.common.JboNameUtil;
import oracle.jbo.mom.xml.DefElementImpl;

/**
 * An association between two entity definitions, read from an "Association" element with two
 * "AssociationEnd" children. The ends are built on first use: each names its owner entity, the
 * owner's attributes that join (paired by position with the other end's) and its flags. An end's
 * accessor is the owner's accessor attribute named after the other end.
 */
public class EntityAssociation extends AssociationDefBase
{
  /** The named association, resolved; null when there is none. */
  public static EntityAssociation findEntityAssociation(String name)
  {
    EntityAssociation assoc = (EntityAssociation)MetaObjectManager.findMetaObject(name, 125,
                                                           EntityAssociation.class, false);
    // References are resolved on the first lookup. resolveReferences checks again under the lock,
    // so concurrent callers resolve only once.
    if (assoc != null && !assoc.isObjectResolved())
      assoc.resolveReferences();
    return assoc;
  }

  static EntityAssociation loadFromXML(DefElementImpl el)
  {
    EntityAssociation assoc = new EntityAssociation();
    assoc.setName(el.readString("Name"));
    assoc.createTempAssocDesc();
    ArrayList ends = el.getChildrenList("AssociationEnd");
    // Fewer than two ends is error 26000. Ends after the second are ignored.
    if (ends.size() < 2)
      throw new PersistenceException("26000", null);
    TempAssocDesc desc = assoc.mTempAssocDesc;
    AssociationDefImpl.loadFromXML((DefElementImpl)ends.get(0), assoc.getName(), desc.mSrc);
    AssociationDefImpl.loadFromXML((DefElementImpl)ends.get(1), assoc.getName(), desc.mDst);
    // As for view links: the first end is the source only when it says so.
    if (!desc.mSrc.mSource)
    {
      // Swaps the ends so that mSrc always holds the end marked as source. When neither end is
      // marked, the second end becomes the source.
      TempAssocEndDesc end = desc.mSrc;
      desc.mSrc = desc.mDst;
      desc.mDst = end;
    }
    assoc.loadProperties(el);
    // Ends are built only on first use (see resolveReferences), so the read description stays in
    // mTempAssocDesc until then.
    assoc.setObjectResolved(false);
    return assoc;
  }

  /**
   * Builds the ends from the read description, attaches the accessors and registers the
   * association with its entities. Cascade update always runs from the source end (whose key
   * the destination rows copy), so a flag on either end sets it there.
   */
  protected void resolveReferences()
  {
    synchronized (this)
    {
      // Another thread may have resolved this while the current one waited for the lock.
      if (isObjectResolved())
        return;
      TempAssocDesc desc = mTempAssocDesc;
      boolean cascadeUpdate = desc.mSrc.mCascadeUpdate || desc.mDst.mCascadeUpdate;
      AssociationEnd src = buildEnd(desc.mSrc, cascadeUpdate);
      // The destination end never gets cascade update.
      AssociationEnd dst = buildEnd(desc.mDst, false);
      setSourceEnd(src);
      setDestinationEnd(dst);
      attachAccessor(src, dst);
      // Each end's accessor is looked up on its own owner under the other end's name.
      attachAccessor(dst, src);
      EntityDefImpl srcOwner = (EntityDefImpl)src.getOwner();
      EntityDefImpl dstOwner = (EntityDefImpl)dst.getOwner();
      srcOwner.addEntityAssociation(this);
      // For a self association both calls go to the same entity definition.
      dstOwner.addEntityAssociation(this);
      if (cascadeUpdate)
        srcOwner.addCascadeUpdateAssoc(this);
      // Marked as resolved before the description is dropped. Once it is null the ends cannot be
      // rebuilt, so this block must run only once.
      setObjectResolved(true);
      mTempAssocDesc = null;
    }
  }

  private AssociationEnd buildEnd(TempAssocEndDesc e, boolean cascadeUpdate)
  {
    EntityDefImpl owner = EntityDefImpl.findDefObject(e.mOwner);
    AttributeDefImpl[] attrs = new AttributeDefImpl[e.mAttributes.size()];
    for (int i = 0; i < attrs.length; i++)
    {
      String name = (String)e.mAttributes.get(i);
      // Looks the attribute up on the owner by its last name part first.
      attrs[i] = owner.getAttributeDefImpl(JboNameUtil.getLastPartOfName(name));
      // Only a name with a dot after its first character falls back to the full-name lookup.
      if (attrs[i] == null && name.indexOf('.') > 0)
        attrs[i] = MetaObjectManager.findEntityAttribute(name);
      if (attrs[i] == null)
        throw new PersistenceException("26008", new String[] {name});
    }
    // intersection attributes are kept by full name, resolved when the end first needs them
    ArrayList columns = null;
    // Intersection columns are kept only when both the database object name and the columns are
    // given; otherwise they are null.
    if (e.mDBObjectName != null && e.mColumns != null)
    {
      columns = new ArrayList(e.mColumns.size());
      for (int i = 0; i < e.mColumns.size(); i++)
      {
        String name = (String)e.mColumns.get(i);
        // A bare column is qualified with the database object name, so "COL" with "TAB" becomes
        // "TAB.COL". Dotted names are kept as they are.
        columns.add(name.indexOf('.') > 0 ? name : e.mDBObjectName + "." + name);
      }
    }
    return new AssociationEnd(e.mAssocEndName, this, owner, e.mHasContainer, e.mCascadeDelete,
                              e.mDeleteContainee, cascadeUpdate, e.mLockTopContainer, e.mCardinality,
                              true, e.mSuppressEvent, e.mUpdateHistoryColumn, attrs,
                              e.mDBObjectName, e.mAliasName, columns);
  }

  /** Gives the end its accessor and tells the accessor which ends it joins. */
  private void attachAccessor(AssociationEnd end, AssociationEnd other)
  {
    AssociationDefImpl accessor = ((EntityDefImpl)end.getOwner()).getAssociationDefImpl(other.getName());
    // An owner without such an accessor leaves the end without one, and the association still
    // resolves.
    if (accessor == null)
      return;
    end.setAccessor(accessor);
    accessor.setAssociation(this);
    accessor.setEndName(end.getName());
    accessor.setOtherEndName(other.getName());
  }

  AssociationEnd getSourceAssociationEnd()
  {
    return getSourceEnd();
  }

  /** True when rows of the named end are owned by (contained in) the other end's row. */
  boolean hasContainer(String endName)
  {
    AssociationEnd end = findEndByName(endName);
    return end != null && end.hasContainer();
  }

  boolean isSelfAssociation()
  {
    // Compares the definition objects by identity.
    return getSourceOwner() == getDestinationOwner();
  }

  /** Source attributes with no destination partner, restricted by bind values; null if none. */
  AttributeDefImpl[] getBindVariables()
  {
    return unpaired(getSourceEnd(), getDestinationEnd());
  }

  /** Destination attributes with no source partner, restricted by bind values; null if none. */
  AttributeDefImpl[] getOtherBindVariables()
  {
    return unpaired(getDestinationEnd(), getSourceEnd());
  }

  private static AttributeDefImpl[] unpaired(AssociationEnd end, AssociationEnd other)
  {
    AttributeDefImpl[] attrs = end.getAttributeDefImpls();
    int paired = other.getAttributeDefImpls().length;
    // Attributes pair up by position. Those past the other end's count are unpaired: with 3 source
    // attributes and 2 destination attributes, only source attribute 2 is returned. With no extra
    // attributes the result is null, not an empty array.
    if (attrs.length <= paired)
      return null;
    AttributeDefImpl[] rest = new AttributeDefImpl[attrs.length - paired];
    System.arraycopy(attrs, paired, rest, 0, rest.length);
    return rest;
  }

  /** The entity attributes named by full names ("package.Entity.Attribute"). */
  AttributeDefImpl[] getEntityAttributeDefImpls(ArrayList names)
  {
    AttributeDefImpl[] attrs = new AttributeDefImpl[names.size()];
    for (int i = 0; i < attrs.length; i++)
    {
      attrs[i] = MetaObjectManager.findEntityAttribute((String)names.get(i));
      // An unknown name is error 26008, reported with that name.
      if (attrs[i] == null)
        throw new PersistenceException("26008", new String[] {(String)names.get(i)});
    }
    return attrs;
  }

  Class getComponentClass()
  {
    return EntityAssociationReference.class;
  }

  void setDefForComponent(ComponentObjectImpl comp)
  {
    // A definition is resolved before any component uses it.
    if (!isObjectResolved())
      resolveReferences();
  }

  /** Only a dynamic definition leaves its package when a component releases it. */
  void unsetDefForComponent(ComponentObjectImpl comp)
  {
    if (isDynamic())
      getPackageDef().removeChild(this, "Association");
  }
}
