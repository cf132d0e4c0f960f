package oracle.jbo;

/** Listeners failed after rollback; their exceptions are the details. */
public class AfterRollbackException extends JboException
{
  /**
   * excs become the details; the message takes no parameters.
   */
  public AfterRollbackException(Exception[] excs)
  {
    super(CSMessageBundle.class, "28205", null, excs);
  }
}
