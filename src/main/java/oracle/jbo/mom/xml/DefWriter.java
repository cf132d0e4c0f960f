package oracle.jbo.mom.xml;

/**
 * Writes definition objects: an object's writeContents and writeChildren write its values.
 */
public interface DefWriter
{
  /** Writes the object, calling its writeContents and writeChildren. */
  void writeObject(DefPersistable obj) throws DefPersistenceException;

  /**
   * Writes one named value of the object being written, as from writeContents.
   */
  void writeString(String name, String value) throws DefPersistenceException;

  void writeInt(String name, int value) throws DefPersistenceException;
}
