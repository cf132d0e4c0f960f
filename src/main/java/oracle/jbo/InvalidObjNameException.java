package oracle.jbo;

/** A name is not valid for its object type. The first parameter is the object type code. */
public class InvalidObjNameException extends JboException
{
  public InvalidObjNameException(int objType, String name)
  {
    // The type code is boxed as parameter 0 and the name follows.
    super(CSMessageBundle.class, "25002", new Object[] {new Integer(objType), name});
  }
}
