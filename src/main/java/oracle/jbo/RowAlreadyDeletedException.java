package oracle.jbo;

/** A row to change is already deleted: it is no longer found. */
public class RowAlreadyDeletedException extends RowNotFoundException
{
  /** The row of the entity (true) or view object (false) with the key is deleted. */
  public RowAlreadyDeletedException(boolean isEntity, String name, Key key)
  {
    // The first parameter is a type code chosen by isEntity.
    super(CSMessageBundle.class, "25019",
          new Object[] {new Integer(isEntity ? 121 : 111), name, key});
  }

  /** The entity row behind the given entity usage of a view object is deleted. */
  public RowAlreadyDeletedException(String voName, String usageName)
  {
    // There is no key here: the message names only the view object and the usage.
    super(CSMessageBundle.class, "25018", new Object[] {voName, usageName});
  }
}
