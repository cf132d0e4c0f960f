package oracle.jbo;

/** A row's foreign key does not lead to a valid owner row. */
public class InvalidOwnerException extends JboException
{
  public InvalidOwnerException(Class resClass, String errorCode, String defName, Key key)
  {
    // defName and key become parameters 0 and 1.
    super(resClass, errorCode, new Object[] {defName, key});
  }
}
