package oracle.jbo;

/** A value could not be read from a result set into its Java type. */
public class AttributeLoadException extends JboException
{
  public AttributeLoadException(int index, Class javaType, boolean byFactory, Exception ex)
  {
    // The third parameter names where the failed read came from; a null type leaves a null.
    super(CSMessageBundle.class, "26050",
          new Object[] {new Integer(index), (javaType == null) ? null : javaType.getName(),
                        byFactory ? "a type factory" : "the result set"});
    addToDetails(ex);
  }
}
