package oracle.jbo.common;

/**
 * Base of the framework's named objects: a name and the object that contains it.
 */
public class NamedObjectImpl
{
  protected String mObjName;
  /**
   * Null until setParent is called.
   */
  protected NamedObjectImpl mParent;

  public String getName()
  {
    return mObjName;
  }

  public NamedObjectImpl getParent()
  {
    return mParent;
  }

  protected void setName(String name)
  {
    mObjName = name;
  }

  protected void setParent(NamedObjectImpl parent)
  {
    mParent = parent;
  }
}
