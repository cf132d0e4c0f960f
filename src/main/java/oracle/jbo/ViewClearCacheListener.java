package oracle.jbo;

/**
 * Is told when the transaction has cleared the row caches of view objects.
 */
public interface ViewClearCacheListener
{
  /**
   * The event does not tell which view objects were cleared.
   */
  void cacheCleared(ViewClearCacheEvent event);
}
