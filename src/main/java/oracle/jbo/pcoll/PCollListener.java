package oracle.jbo.pcoll;

/**
 * Told by a PCollection about its elements being written out and read back, and asked for the
 * ids of new elements.
 */
public interface PCollListener
{
  /**
   * Called for each new element that needs an id.
   */
  public long getNextObjId();

  public void beforePassivateElement(PCollection coll, PCollPersistable elem);

  public void afterActivateElement(PCollection coll, PCollPersistable elem);
}
