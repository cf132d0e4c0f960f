package oracle.jbo;

/**
 * A row of an entity cache or a row set. The STATUS_ values are the row's post states.
 */
public interface Row extends AttributeList, XMLInterface
{
  /** A new row that has no attribute set yet; it is not posted. */
  byte STATUS_INITIALIZED = -1;
  byte STATUS_NEW = 0;
  byte STATUS_UNMODIFIED = 1;
  byte STATUS_MODIFIED = 2;
  byte STATUS_DELETED = 3;
  /** A removed row that may no longer be used. */
  byte STATUS_DEAD = 4;

  Key getKey();

  /**
   * Gives one of the STATUS_ constants above, INITIALIZED through DEAD (-1 to 4).
   */
  byte getPostState();

  /** Switches a new row between STATUS_NEW and STATUS_INITIALIZED. */
  void setNewRowState(byte state);

  /**
   * index is the attribute's position, not its name.
   */
  void setAttribute(int index, Object value);

  void validate();

  void remove();

  void removeAndRetain();

  void removeFromCollection();
}
