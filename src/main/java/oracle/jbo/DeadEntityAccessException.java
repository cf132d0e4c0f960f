package oracle.jbo;

/** A removed or discarded entity row was used. */
public class DeadEntityAccessException extends JboException
{
  public DeadEntityAccessException(String defName, Key key)
  {
    // The definition name and the key are the message parameters, in that order.
    super(CSMessageBundle.class, "25101", new Object[] {defName, key});
  }
}
