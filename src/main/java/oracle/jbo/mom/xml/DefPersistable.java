package oracle.jbo.mom.xml;

/**
 * A definition object that can be written by a DefWriter.
 */
public interface DefPersistable
{
  /**
   * Whether the object counts as new; setNew sets the flag.
   */
  boolean isNew();

  void setNew(boolean newItem);

  String getFullName();

  /** Writes the object as a whole, normally through writer.writeObject(this). */
  void writeObject(DefWriter writer) throws DefPersistenceException;

  /** Writes the object's own values. */
  void writeContents(DefWriter writer) throws DefPersistenceException;

  /** Writes the objects it contains. */
  void writeChildren(DefWriter writer) throws DefPersistenceException;
}
