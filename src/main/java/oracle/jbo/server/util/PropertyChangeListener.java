package oracle.jbo.server.util;

/**
 * Listener told after an attribute value changed.
 */
public interface PropertyChangeListener extends java.beans.PropertyChangeListener
{
}
