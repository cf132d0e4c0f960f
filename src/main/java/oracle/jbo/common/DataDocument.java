package oracle.jbo.common;

import java.util.ArrayList;

import oracle.jbo.ViewObject;

/**
 * The view objects whose rows were read from one XML data document.
 */
public class DataDocument
{
  private final String mName;
  private final ArrayList mViewObjects = new ArrayList();

  public DataDocument(String name)
  {
    mName = name;
  }

  public void addViewObject(ViewObject vo)
  {
    mViewObjects.add(vo);
  }
}
