package oracle.jbo;

/** The XML definition of an object is missing or names another object. */
public class NoXMLFileException extends JboException
{
  public NoXMLFileException(String name)
  {
    // name is the only message parameter.
    super(CSMessageBundle.class, "26001", new Object[] {name});
  }
}
