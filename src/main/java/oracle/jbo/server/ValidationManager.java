package oracle.jbo.server;

/**
 * Keeps the objects that need validating: a transaction or a containing entity.
 */
public interface ValidationManager
{
  /**
   * Listeners added here are validated before the transaction posts.
   */
  void addToValidationListeners(ValidationListener listener);
}
