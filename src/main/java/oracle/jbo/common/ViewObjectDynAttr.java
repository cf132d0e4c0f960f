package oracle.jbo.common;

import oracle.jbo.AttributeDef;
import oracle.jbo.StructureDef;

/**
 * A view object's dynamic attributes: attributes added at run time, which sit together at
 * the end of its attribute list (from getDynamicAttributeOffset on).
 */
public interface ViewObjectDynAttr extends StructureDef
{
  int getDynamicAttributeCount();

  /** Index of the first dynamic attribute, or -1 when there is none. */
  int getDynamicAttributeOffset();

  /**
   * The new attribute joins the end of the list, after any earlier dynamic ones.
   */
  AttributeDef addDynamicAttribute(String name);

  boolean isDynamicAttribute(int index);

  boolean isDynamicAttribute(String name);
}
