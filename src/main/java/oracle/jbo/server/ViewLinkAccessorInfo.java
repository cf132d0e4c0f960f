package oracle.jbo.server;

/**
 * Remembers, on an accessor view object, the accessor and view link it was created for and the
 * direction of travel, so its queries and passivated state can rebuild the link clause.
 */
class ViewLinkAccessorInfo
{
  final AssociationDefImpl mAccessorDef;
  final ViewLinkDefImpl mViewLinkDef;
  /**
   * True when the accessor leads from the link's destination back to its source.
   */
  final boolean mIsReverseAccessor;

  ViewLinkAccessorInfo(AssociationDefImpl accessorDef, ViewLinkDefImpl viewLinkDef, boolean reverse)
  {
    mAccessorDef = accessorDef;
    mViewLinkDef = viewLinkDef;
    mIsReverseAccessor = reverse;
  }
}
