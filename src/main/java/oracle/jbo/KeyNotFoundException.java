package oracle.jbo;

/** An entity definition has no primary key attribute. */
public class KeyNotFoundException extends JboException
{
  /**
   * defName, the definition without a key attribute, is the only message parameter.
   */
  public KeyNotFoundException(String defName)
  {
    super(CSMessageBundle.class, "25025", new Object[] {defName});
  }
}
