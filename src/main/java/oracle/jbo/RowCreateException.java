package oracle.jbo;

/** A row of an entity (true) or view object (false) could not be created. */
public class RowCreateException extends JboException
{
  public RowCreateException(boolean isEntity, String name, Throwable t)
  {
    super(CSMessageBundle.class, "25017", new Object[] {new Integer(isEntity ? 121 : 111), name});
    // The cause is kept as a detail, and t is not rethrown.
    addToDetails(t);
  }
}
