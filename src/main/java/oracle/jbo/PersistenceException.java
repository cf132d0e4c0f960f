package oracle.jbo;

/** A definition could not be loaded from its XML. */
public class PersistenceException extends JboException
{
  public PersistenceException(String errorCode, Object[] params)
  {
    // Only the code varies; the bundle is always CSMessageBundle.
    super(CSMessageBundle.class, errorCode, params);
  }
}
