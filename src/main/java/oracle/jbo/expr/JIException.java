package oracle.jbo.expr;

/**
 * Error raised while reading, parsing or evaluating an expression.
 */
public class JIException extends RuntimeException
{
  public JIException(String pMsg)
  {
    super(pMsg);
  }

  /**
   * Keeps pCause, so getCause still reaches the underlying exception.
   */
  public JIException(String pMsg, Throwable pCause)
  {
    super(pMsg, pCause);
  }
}
