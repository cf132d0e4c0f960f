package oracle.jbo.rules;

/**
 * The method validator, calling a validation method of the row class; see the server.rules class.
 */
public class JboMethodValidator extends oracle.jbo.server.rules.JboMethodValidator
{
  /**
   * This only passes the arguments on to the server.rules base class.
   */
  public JboMethodValidator(String methodName, Class rowClass, Class attrType)
  {
    super(methodName, rowClass, attrType);
  }
}
