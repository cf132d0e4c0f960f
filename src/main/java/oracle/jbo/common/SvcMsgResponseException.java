package oracle.jbo.common;

/**
 * An exception (operation 4102) raised for the object with the int value 0 id (-1 for none);
 * object value 0 is the exception.
 */
public class SvcMsgResponseException extends SvcMsgResponseValues
{
  public SvcMsgResponseException(String name, Exception ex, int refId)
  {
    super(4102, name);
    // One int value: the id of the object that raised the exception.
    setIntValues(new int[] { refId });
    setObjectValues(new Object[] { ex });
  }

  public SvcMsgResponseException(String name, Exception ex)
  {
    // -1 marks an exception tied to no object.
    this(name, ex, -1);
  }
}
