package oracle.jbo.pcoll;

/**
 * An element of a PCollection (a node or a user object) that can be written to the persist
 * manager and read back. Ids are assigned lazily: 0 means not yet assigned.
 */
public interface PCollPersistable
{
  /** False while the object must stay in memory. */
  public boolean canBePersisted();

  /**
   * True once the object has a stored copy with the persist manager.
   */
  public boolean getHasBeenPersisted();

  public void setHasBeenPersisted(boolean hasBeenPersisted);

  /** True when the object changed since it was last written. */
  public boolean getPCollChanged();

  public void setPCollChanged(boolean changed);

  public long getPersistentId();

  /**
   * 0 means no id yet. Node ids from a persistent store are negative.
   */
  public void setPersistentId(long id);

  /** Id of the collection node holding the object. */
  public long getPCollParentId();

  public void setPCollParentId(long id);
}
