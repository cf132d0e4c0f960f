package oracle.jbo;

/** The transaction has no connection. */
public class NotConnectedException extends JboException
{
  public NotConnectedException()
  {
    // The message takes no parameters, so null is passed for them.
    super(CSMessageBundle.class, "25200", null);
  }
}
