package oracle.jbo;

/** An operation is not allowed in the current state. */
public class InvalidOperException extends JboException
{
  public InvalidOperException(Class resClass, String errorCode, Object[] params)
  {
    // Bundle, code and parameters all come from the caller; there are no details.
    super(resClass, errorCode, params);
  }
}
