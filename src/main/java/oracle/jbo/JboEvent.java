package oracle.jbo;

import java.util.EventObject;

/**
 * Base of the framework's events; the source is the object that fired the event.
 */
public class JboEvent extends EventObject
{
  public JboEvent(Object source)
  {
    // EventObject rejects a null source with IllegalArgumentException.
    super(source);
  }
}
