package oracle.jbo.common;

import oracle.jbo.AttributeDef;
import oracle.jbo.StructureDef;

/**
 * The structure of a view object's rows of one subclass definition: the attributes of that
 * definition followed by the view object's dynamic attributes.
 */
public class ViewObjectSubclassDef implements StructureDef
{
  private final ViewObjectDynAttr mViewObject;
  private final StructureDef mDef;

  public ViewObjectSubclassDef(ViewObjectDynAttr viewObject, StructureDef def)
  {
    mViewObject = viewObject;
    mDef = def;
  }

  public AttributeDef[] getAttributeDefs()
  {
    AttributeDef[] defAttrs = mDef.getAttributeDefs();
    int count = mViewObject.getDynamicAttributeCount();
    int offset = mViewObject.getDynamicAttributeOffset();
    // With no dynamic attributes, the definition's own array is returned, not a copy.
    if (count == 0 || offset < 0)
      return defAttrs;
    AttributeDef[] voAttrs = mViewObject.getAttributeDefs();
    // For example, 5 definition attributes and 2 dynamic ones give 7 slots, with the dynamic ones
    // at 5 and 6.
    AttributeDef[] all = new AttributeDef[defAttrs.length + count];
    System.arraycopy(defAttrs, 0, all, 0, defAttrs.length);
    // Takes count entries from offset in the view object's list.
    System.arraycopy(voAttrs, offset, all, defAttrs.length, count);
    return all;
  }
}
