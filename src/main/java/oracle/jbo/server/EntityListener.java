package oracle.jbo.server;

/**
 * Receives the events of the entities of an entity cache.
 */
public interface EntityListener extends java.util.EventListener
{
  /**
   * Called once per event. getEventType tells which of the EntityEvent types it is.
   */
  void sourceChanged(EntityEvent event);
}
