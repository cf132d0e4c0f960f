package oracle.jbo.expr;

/**
 * An expression that does not follow the grammar, or names an unknown variable.
 */
public class JISyntaxError extends JIException
{
  /**
   * This extends JIException, so a handler for JIException also catches syntax errors.
   */
  public JISyntaxError(String pMsg)
  {
    super(pMsg);
  }
}
