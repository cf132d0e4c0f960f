package oracle.jbo.server;

import java.util.EventObject;

/**
 * Tells the sessions of a shared transaction that an entity cache was cleared; a null entity
 * name means every cache.
 */
public class EntityClearCacheEvent extends EventObject
{
  private String mEntityName;

  public EntityClearCacheEvent(Object source, String entityName)
  {
    super(source);
    mEntityName = entityName;
  }

  /**
   * Null when every entity cache was cleared.
   */
  public String getEntityName()
  {
    return mEntityName;
  }
}
