/*
 * Stand-in for com.sun.java.util.collections, the JDK 1.1 backport of the Java 2 collections,
 * which no registry serves. It maps each type onto its java.util twin; only the members the
 * project calls with its own Iterator are declared here.
 */
package com.sun.java.util.collections;

/** A hash map whose key and value views iterate with the backport's Iterator. */
public class HashMap<K, V> extends java.util.HashMap<K, V> {
  public HashMap() {
  }

  public HashMap(int initialCapacity) {
    super(initialCapacity);
  }

  public HashMap(java.util.Map<? extends K, ? extends V> m) {
    super(m);
  }

  public Set<K> keySet() {
    final java.util.Set<K> keys = super.keySet();
    class KeySet extends java.util.AbstractSet<K> implements Set<K> {
      public Iterator<K> iterator() { return Iterator.of(keys.iterator()); }
      public int size() { return keys.size(); }
      public boolean contains(Object o) { return keys.contains(o); }
      public boolean remove(Object o) { return keys.remove(o); }
    }
    return new KeySet();
  }

  public Collection<V> values() {
    final java.util.Collection<V> values = super.values();
    class Values extends java.util.AbstractCollection<V> implements Collection<V> {
      public Iterator<V> iterator() { return Iterator.of(values.iterator()); }
      public int size() { return values.size(); }
    }
    return new Values();
  }
}
