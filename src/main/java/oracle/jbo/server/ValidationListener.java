package oracle.jbo.server;

/**
 * An object validated by its validation manager before the transaction posts.
 */
public interface ValidationListener extends java.util.EventListener
{
  /**
   * Reports the current state only; validate() does the checking.
   */
  boolean isValid();

  void validate();
}
