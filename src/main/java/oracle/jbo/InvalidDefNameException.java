package oracle.jbo;

/** A definition name is not valid. The first parameter is the object type code. */
public class InvalidDefNameException extends JboException
{
  public InvalidDefNameException(int objType, String name)
  {
    // The type code is boxed as parameter 0 and the name follows.
    super(CSMessageBundle.class, "25004", new Object[] {new Integer(objType), name});
  }
}
