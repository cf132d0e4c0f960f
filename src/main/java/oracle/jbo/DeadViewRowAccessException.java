package oracle.jbo;

/** A removed view row was used. */
public class DeadViewRowAccessException extends JboException
{
  public DeadViewRowAccessException(String voName, Key key)
  {
    // The view object name and the row key are the message parameters.
    super(CSMessageBundle.class, "25102", new Object[] {voName, key});
  }
}
