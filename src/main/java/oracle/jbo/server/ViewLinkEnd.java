/*
 * One end of a view link, built with the link's definition and the view the end sits on. Every
 * association option other than cardinality, partition flag and attributes is fixed off or null.
 * Its object name starts as an entity definition name and is turned into table details lazily, at
 * most once.
 */
package oracle.jbo.server;

class ViewLinkEnd extends AssociationEnd  {

  final ViewLinkDefImpl viewLinkDef;

  ViewLinkEnd(
    ViewLinkDefImpl viewLinkDef,
    String name,
    DefObject owner,
    DefObject destinationOwner,
    int cardinality,
    boolean isPartitionUsingWhereClause,
    AttributeDefImpl[] attributeDefImpls) {
    super(  name,
      owner,
      destinationOwner,
      false,
      false,
      false,
      false,
      false,
      cardinality,
      isPartitionUsingWhereClause,
      false,
      false,
      attributeDefImpls,
      null,
      null,
      null );
    this.viewLinkDef = viewLinkDef;
  }

  public String getDBObjectName() {
    if (!mIntersectInit)
      resolveIntersectColumns();
    return mDBObjectName;
  }
  
  /**
   * Replaces the entity definition name with that definition's source and alias, and copies
   * columns and intersect attributes from the matching association end. This is skipped without an
   * association reference or name, yet the init flag is set either way, so later calls return at
   * once.
   */
  protected synchronized void resolveIntersectColumns() {
    if (mIntersectInit)
       return;
    ViewLinkDefImpl lVLDI = (ViewLinkDefImpl) getParent();
    if (mDBObjectName != null && lVLDI.mAssocRef != null) {
      EntityDefImpl lEDI = EntityDefImpl.findDefObject(mDBObjectName);
      mDBObjectName = lEDI.getSource();
      mAliasName = lEDI.getAliasName();
      // This link's source end reads the association's source end and the other end reads its
      // destination end; when the link is reversed relative to the association, the two swap.
      AssociationEnd lAssociationEnd = 
        ((this == lVLDI.getSourceEnd()) != lVLDI.isEntityAssociationReversed())?
          lVLDI.mAssocRef.getEntityAssociation().getSourceEnd():
          lVLDI.mAssocRef.getEntityAssociation().getDestinationEnd();
      mColumns = lAssociationEnd.getColumns();
      mColumnAttrs = lAssociationEnd.getIntersectAttrs();
    }
    mIntersectInit = true;
  }
 
}
