package oracle.jbo;

/**
 * Receives the warnings an application module reports.
 */
public interface JboExceptionHandler
{
  /**
   * Warnings reach here instead of being thrown, per JboWarning.
   */
  void handleWarning(JboWarning warning);
}
