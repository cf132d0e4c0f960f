package oracle.jbo.common;

import java.util.ArrayList;

import oracle.jbo.ViewObject;

/**
 * The view objects whose rows were read from one XML data document.
 */
public class DataDocument
{
  /**
   * Kept in the order added; the same view object can be added more than once.
   */
  private final ArrayList mViewObjects = new ArrayList();

  /** The document's name is not kept: nothing reads it. */
  public DataDocument(String name)
  {
  }

  public void addViewObject(ViewObject vo)
  {
    mViewObjects.add(vo);
  }
}
