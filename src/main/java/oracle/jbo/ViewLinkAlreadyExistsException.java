package oracle.jbo;

/** A view link of that name already joins the view objects. */
public class ViewLinkAlreadyExistsException extends JboException
{
  public ViewLinkAlreadyExistsException(String vlName)
  {
    // vlName is the only message parameter.
    super(CSMessageBundle.class, "25040", new Object[] {vlName});
  }
}
