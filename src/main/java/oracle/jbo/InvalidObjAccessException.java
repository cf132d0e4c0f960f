package oracle.jbo;

/** An object is used in a state that does not allow it. The first parameter is the object type code. */
public class InvalidObjAccessException extends JboException
{
  public InvalidObjAccessException(int objType, String name)
  {
    // The type code is boxed as parameter 0 and the name follows.
    super(CSMessageBundle.class, "25005", new Object[] {new Integer(objType), name});
  }
}
