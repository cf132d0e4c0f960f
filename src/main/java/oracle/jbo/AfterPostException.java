package oracle.jbo;

/** Listeners failed after post; their exceptions are the details. */
public class AfterPostException extends JboException
{
  /**
   * excs become the details; the message takes no parameters.
   */
  public AfterPostException(Exception[] excs)
  {
    super(CSMessageBundle.class, "28204", null, excs);
  }
}
