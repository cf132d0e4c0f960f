package oracle.jbo;

import java.util.EventObject;

/**
 * Receives the events and exceptions a component object reports.
 */
public interface ComponentObjectListener
{
  /**
   * Implementers must keep these exact names, spelling included, or they do not implement the
   * interface.
   */
  void eventOccured(EventObject ev);

  void exceptionOccured(Exception ex);
}
