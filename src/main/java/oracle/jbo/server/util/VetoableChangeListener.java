package oracle.jbo.server.util;

/**
 * Listener asked before a change; it vetoes by throwing an unchecked framework exception
 * rather than the checked PropertyVetoException.
 */
public interface VetoableChangeListener extends java.beans.VetoableChangeListener
{
  /**
   * Redeclared with no throws clause, so implementations cannot throw the checked
   * PropertyVetoException.
   */
  void vetoableChange(java.beans.PropertyChangeEvent evt);
}
