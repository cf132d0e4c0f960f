/*
 * Adapts a WeakHashMap to the Dictionary interface and synchronizes every method on the table,
 * since WeakHashMap itself is not thread-safe. An entry whose key has been collected drops out of
 * size, get and the enumerations without any explicit purge.
 */
package oracle.jbo.common;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

/**
 * A hash table that holds its keys weakly: an entry goes away once its key is no longer
 * strongly reachable elsewhere.
 */
public class WeakKeyHashtable extends Dictionary
{
  private final Map mMap;

  public WeakKeyHashtable()
  {
    this(16);
  }

  public WeakKeyHashtable(int initialCapacity)
  {
    mMap = new WeakHashMap(initialCapacity);
  }

  public synchronized int size()
  {
    return mMap.size();
  }

  public synchronized boolean isEmpty()
  {
    return mMap.isEmpty();
  }

  public synchronized Object get(Object key)
  {
    return mMap.get(key);
  }

  public synchronized Object put(Object key, Object value)
  {
    return mMap.put(key, value);
  }

  public synchronized Object remove(Object key)
  {
    return mMap.remove(key);
  }

  public synchronized void clear()
  {
    mMap.clear();
  }

  public synchronized Enumeration keys()
  {
    // Copies the live keys into a Vector first, so the enumeration is a snapshot that later puts
    // cannot disturb. The copy holds those keys strongly while it lives.
    return new Vector(mMap.keySet()).elements();
  }

  public synchronized Enumeration elements()
  {
    return new Vector(mMap.values()).elements();
  }
}
