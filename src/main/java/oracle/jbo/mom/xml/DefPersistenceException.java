package oracle.jbo.mom.xml;

/**
 * A definition could not be written.
 */
public class DefPersistenceException extends Exception
{
  /**
   * There is no cause argument; only a message is kept.
   */
  public DefPersistenceException(String message)
  {
    super(message);
  }
}
