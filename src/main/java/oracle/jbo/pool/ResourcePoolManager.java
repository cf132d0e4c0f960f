package oracle.jbo.pool;

import java.util.Hashtable;

/**
 * Keeps resource pools by key. A subclass that wants its pools watched gives a positive monitor
 * interval; the monitor is then created when the manager is built.
 */
public abstract class ResourcePoolManager
{
  /** Guards the creation of pools. */
  protected final Object mLock = new Object();
  /**
   * Hashtable synchronizes each get and put. A later put under the same key replaces the pool.
   */
  private final Hashtable mPools = new Hashtable();

  protected ResourcePoolManager()
  {
    // This runs inside the base constructor, so an override sees the subclass's fields before they
    // are initialized.
    if (getMonitorSleepInterval() > 0)
      createPoolMonitor();
  }

  /** The pool kept under the key; null when there is none. */
  public Object getResourcePool(Object key)
  {
    return mPools.get(key);
  }

  public void addResourcePool(Object key, Object pool)
  {
    mPools.put(key, pool);
  }

  /** Milliseconds between two runs of the pool monitor; zero or less for no monitor. */
  protected abstract int getMonitorSleepInterval();

  protected abstract void createPoolMonitor();
}
