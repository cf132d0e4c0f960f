package oracle.jbo;

/**
 * The transaction cleared view object row caches.
 */
public class ViewClearCacheEvent extends JboEvent
{
  /** The cleared view objects (null for all of them) are not kept: no listener reads them. */
  public ViewClearCacheEvent(Object source, ViewObject[] cleared)
  {
    // Null for cleared is allowed, since the array is never read.
    super(source);
  }
}
