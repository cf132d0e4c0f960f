package oracle.jbo.server.ejb.cmp;

/**
 * The store holding a persistent bean's state: an entity row, read and written by attribute index.
 */
public interface PStore
{
  Object getAttribute(int index);

  void setAttribute(int index, Object value);

  /** Removes the stored state. */
  void remove();
}
