package oracle.jbo;

/** Listeners failed after commit; their exceptions are the details. */
public class AfterCommitException extends JboException
{
  /**
   * excs become the details; the message takes no parameters.
   */
  public AfterCommitException(Exception[] excs)
  {
    super(CSMessageBundle.class, "28203", null, excs);
  }
}
