package oracle.jbo;

/** The transaction already has a connection. */
public class AlreadyConnectedException extends JboException
{
  /**
   * No parameters and no details; the message comes from the code alone.
   */
  public AlreadyConnectedException()
  {
    super(CSMessageBundle.class, "25201", null);
  }
}
