package oracle.jbo;

/** A definition, of the given object type code, was not found in its owner. */
public class NoDefException extends JboException
{
  public NoDefException(int objType, String name, String ownerName)
  {
    super(CSMessageBundle.class, "25058", new Object[] {new Integer(objType), name, ownerName});
  }
}
