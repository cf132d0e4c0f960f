package oracle.jbo;

/** A row cannot be removed while it has detail rows. */
public class RemoveWithDetailsException extends JboException
{
  public RemoveWithDetailsException()
  {
    // There are no message parameters to pass.
    super(CSMessageBundle.class, "25016", null);
  }
}
