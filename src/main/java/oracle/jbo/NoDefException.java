package oracle.jbo;

/** A definition, of the given object type code, was not found in its owner (null when it has none). */
public class NoDefException extends JboException
{
  public NoDefException(int objType, String name, String ownerName)
  {
    // The last parameter flags whether ownerName is set: 0 for null, 1 otherwise.
    super(CSMessageBundle.class, "25058", new Object[] {new Integer(objType), name, ownerName,
                                                   new Integer(ownerName == null ? 0 : 1)});
  }
}
