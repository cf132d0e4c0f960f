package oracle.jbo.common;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * A hash table that holds its values weakly: an entry goes away once its value is no longer
 * strongly reachable elsewhere. Keys are held strongly until then.
 */
public class WeakHashtable extends Dictionary
{
  private final Hashtable mTable;
  private final ReferenceQueue mQueue = new ReferenceQueue();

  /**
   * The key is kept in the reference so purge can find the entry after the value is gone.
   */
  private static final class Ref extends WeakReference
  {
    final Object mKey;

    Ref(Object key, Object value, ReferenceQueue q)
    {
      super(value, q);
      mKey = key;
    }
  }

  public WeakHashtable()
  {
    this(11);
  }

  public WeakHashtable(int initialCapacity)
  {
    mTable = new Hashtable(initialCapacity);
  }

  /** Drops the entries whose values were collected. */
  private void purge()
  {
    // An entry is removed only while the table still holds this very reference, so a later put
    // under the same key is not dropped when the old value is collected.
    for (Ref r; (r = (Ref) mQueue.poll()) != null; )
      if (mTable.get(r.mKey) == r)
        mTable.remove(r.mKey);
  }

  private static Object deref(Object ref)
  {
    // Null both for an absent key and for a collected value.
    return (ref != null) ? ((Ref) ref).get() : null;
  }

  public synchronized int size()
  {
    // Purging first keeps collected values out of the count, though a value may still be collected
    // right after.
    purge();
    return mTable.size();
  }

  public synchronized boolean isEmpty()
  {
    return size() == 0;
  }

  public synchronized Object get(Object key)
  {
    purge();
    return deref(mTable.get(key));
  }

  public synchronized Object put(Object key, Object value)
  {
    purge();
    // Returns the previous live value, or null when there was none or it was collected.
    return deref(mTable.put(key, new Ref(key, value, mQueue)));
  }

  public synchronized Object remove(Object key)
  {
    purge();
    return deref(mTable.remove(key));
  }

  public synchronized void clear()
  {
    mTable.clear();
    // The queue is drained too, so later purges do not look up entries that are already gone.
    while (mQueue.poll() != null)
      ;
  }

  public synchronized Enumeration keys()
  {
    return snapshot(true);
  }

  public synchronized Enumeration elements()
  {
    return snapshot(false);
  }

  /** The keys or values of the entries whose values are still live. */
  private Enumeration snapshot(boolean keys)
  {
    purge();
    // Each live value is dereferenced once and held strongly by the vector, so the snapshot stays
    // complete while it is enumerated.
    Vector v = new Vector(mTable.size());
    for (Iterator it = mTable.entrySet().iterator(); it.hasNext(); )
    {
      Map.Entry e = (Map.Entry) it.next();
      Object val = deref(e.getValue());
      if (val != null)
        v.addElement(keys ? e.getKey() : val);
    }
    return v.elements();
  }
}
