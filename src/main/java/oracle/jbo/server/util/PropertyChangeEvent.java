package oracle.jbo.server.util;

/**
 * The change event given to attribute and entity listeners: source, property name, old and new value.
 */
public class PropertyChangeEvent extends java.beans.PropertyChangeEvent
{
  public PropertyChangeEvent(Object source, String propertyName, Object oldValue, Object newValue)
  {
    // Same fields and behaviour as the java.beans event it extends.
    super(source, propertyName, oldValue, newValue);
  }
}
