package oracle.jbo;

/** An object was not found. */
public class NoObjException extends JboException
{
  /**
   * For callers with their own bundle and code; params are passed on as given.
   */
  public NoObjException(Class resClass, String errorCode, Object[] params)
  {
    super(resClass, errorCode, params);
  }

  /** The object of the given type code and name was not found. */
  public NoObjException(int objType, String name)
  {
    super(CSMessageBundle.class, "25003", new Object[] {new Integer(objType), name});
  }
}
