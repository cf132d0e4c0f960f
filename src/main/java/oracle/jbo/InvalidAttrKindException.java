package oracle.jbo;

/** An attribute has a kind the code does not handle. */
public class InvalidAttrKindException extends JboException
{
  public InvalidAttrKindException(String attrName)
  {
    // The attribute name is the only message parameter.
    super(CSMessageBundle.class, "25007", new Object[] {attrName});
  }
}
