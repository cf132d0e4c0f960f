package oracle.jbo.server;

/**
 * The AssociationDefBase class holds the definition for an association.
 * An association object holds one source end object and one destination
 * end object (AssociationEnd). Each end contains a list of related entities
 * and attribute mappings.
 */
public abstract class AssociationDefBase extends DefObject implements Association
{

  /**
   * Create a new instance of TempAssocDesc.
  */
void createTempAssocDesc()
  {
    // Each call replaces any earlier TempAssocDesc, discarding what it held.
    mTempAssocDesc = new TempAssocDesc();
  }
  
  AssociationDefBase()
  {
  }

  public AssociationEnd getSourceEnd()
  {
    return mSourceEnd;
  }

  void setSourceEnd(AssociationEnd aSourceEnd)
  {
    mSourceEnd = aSourceEnd;
  }

  public AssociationEnd getDestinationEnd()
  {
    return mDestinationEnd;
  }

  void setDestinationEnd(AssociationEnd aDestEnd)
  {
    mDestinationEnd = aDestEnd;
  }

  /**
   * Return the AssociationEnd with the given accessor name.
   */
  AssociationEnd findEndByName(String accessorName)
  {
    // The source end is tested first, so if both ends share the accessor name the source end is
    // returned and the destination end is never reached; a name matching neither end yields null,
    // and a null name fails neither equals call.
    if ( getSourceName().equals(accessorName) )
    {
      return getSourceEnd();
    }
    else if ( getDestinationName().equals(accessorName) )
    {
      return getDestinationEnd();
    }

    return null;
  }

  /**
   * Return the definition of the entity on the source end of the association.
   */
  RowDef getSourceOwner()
  {
    // The owner is cast to RowDef without a check, so an end whose owner is not a RowDef throws
    // ClassCastException here.
    return (RowDef)(mSourceEnd.getOwner());
  }

  /**
   * Return the definition of the entity on the destination end of the association.
   */
  RowDef getDestinationOwner()
  {
    return (RowDef)mDestinationEnd.getOwner();
  }

  /**
   * Return an array of definitions of entities referenced by this association.
   * The array will contain the source and the destination rows.
   */
  public DefObject[] getDefs()
  {
    // Index 0 always holds the source owner and index 1 the destination owner; callers rely on
    // that order.
    DefObject[] rdefs = new DefObject[2];
    rdefs[0] = getSourceOwner();
    rdefs[1] = getDestinationOwner();
    return rdefs;
  }

  /**
   * Return the definition of the entity on the end of a given name in
   * an association.
   */
  RowDef findEndOwnerByName(String accessorName)
  {
    AssociationEnd theEnd = findEndByName(accessorName);
    RowDef rdef = null;

    // Null comes back when the name matches no end, rather than an exception.
    if ( theEnd != null )
      rdef = (RowDef)theEnd.getOwner();
    
    return rdef;
  }

  /**
   * Return the accessor name on the source end.
   */
  String getSourceName()
  {
    // Throws NullPointerException if the source end has not been set yet, and findEndByName
    // inherits this.
    return mSourceEnd.getName();
  }

  /**
   * Return the accessor name on the destination end.
   */
  String getDestinationName()
  {
    return mDestinationEnd.getName();
  }

  /**
   * Return the accessor of the source end of the association.
   */
  AssociationDefImpl getSourceAccessor()
  {
    return mSourceEnd.getAccessor();
  }

  /**
   * Return the accessor of the destination end of the association.
   */
  AssociationDefImpl getDestinationAccessor()
  {
    return mDestinationEnd.getAccessor();
  }

  /**
   * Return the attributes involved in the join on the source side of the association.
   */
  public AttributeDefImpl[] getAttributeDefImpls()
  {
    return mSourceEnd.getAttributeDefImpls();
  }

  /**
   * Return the attributes involved in the join on the destination side of the association.
   */
  public AttributeDefImpl[] getOtherAttributeDefImpls()
  {
    return mDestinationEnd.getAttributeDefImpls();
  }

  /**
   * Return the accessors of the association on both sides of the association.
   */
  public AssociationDefImpl[] getAccessors()
  {
    // Same ordering as getDefs: source accessor at index 0, destination accessor at index 1.
    AssociationDefImpl[] myaccessors = new AssociationDefImpl[2];

    myaccessors[0] = getSourceAccessor();
    myaccessors[1] = getDestinationAccessor();
    return myaccessors;
  }

  /**
   * Return the accessor of the association for the given accessorName.
   */
  public AssociationDefImpl findEndAccessorByName(String accessorName)
  {
    AssociationEnd theEnd = findEndByName(accessorName);
    AssociationDefImpl theDef = null;

    if ( theEnd != null )
      theDef = theEnd.getAccessor();
    
    return theDef;
  }

  /**
   * Return the attributes involved in the join for of the association
   * for the given accessorName.
   */
  public AttributeDefImpl[] getAttributeDefImplsByEndName(String accessorName)
  {
    // Returns null, not an empty array, for an unknown accessor name, so callers must check before
    // iterating.
    AssociationEnd theEnd = findEndByName(accessorName);
    AttributeDefImpl[] theAttrs = null;

    if ( theEnd != null )
      theAttrs = theEnd.getAttributeDefImpls();
    
    return theAttrs;
  }

  private AssociationEnd mSourceEnd;
  private AssociationEnd mDestinationEnd;
  TempAssocDesc mTempAssocDesc;
}
