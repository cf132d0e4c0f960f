package oracle.jbo;

/** A name is already used by another object of the same type. The first parameter is the object type code. */
public class NameClashException extends JboException
{
  public NameClashException(int objType, String name)
  {
    // The type code is boxed so it can sit in the Object[] of message parameters.
    super(CSMessageBundle.class, "25001", new Object[] {new Integer(objType), name});
  }
}
