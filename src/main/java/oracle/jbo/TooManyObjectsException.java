package oracle.jbo;

/** More than one row has the key that should identify one row. */
public class TooManyObjectsException extends JboException
{
  public TooManyObjectsException(String defName, Key key)
  {
    // defName and the duplicated key are the message parameters.
    super(CSMessageBundle.class, "25013", new Object[] {defName, key});
  }
}
