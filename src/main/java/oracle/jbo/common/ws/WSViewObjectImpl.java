package oracle.jbo.common.ws;

import oracle.jbo.ViewObject;

/**
 * A view object taking part in a working set.
 */
public class WSViewObjectImpl extends WSObject
{
  public WSViewObjectImpl(WSApplicationModuleImpl workingSet, ViewObject viewObject)
  {
    // Registers in the working set's table while being built; the view object becomes its impl
    // object.
    super(workingSet, viewObject);
  }
}
