/*
 * Takes any bundle class, code and parameters, or builds a fixed message from the method call's
 * details.
 */
package oracle.jbo;

/** A method was given an invalid argument. */
public class InvalidParamException extends JboException
{
  public InvalidParamException(Class resClass, String errorCode, Object[] params)
  {
    super(resClass, errorCode, params);
  }

  /**
   * Uses code 25006 from CSMessageBundle with method, parameter name, value and reason as
   * parameters, in that order.
   */
  public InvalidParamException(String method, String param, Object value, String reason)
  {
    super(CSMessageBundle.class, "25006", new Object[] {method, param, value, reason});
  }
}
