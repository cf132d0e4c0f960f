/*
 * Stand-in for com.sun.java.util.collections, the JDK 1.1 backport of the Java 2 collections,
 * which no registry serves. It maps each type onto its java.util twin; only the members the
 * project calls with its own Iterator are declared here.
 */
package com.sun.java.util.collections;

/** An iterator of the backport: the java.util one. */
public interface Iterator<E> extends java.util.Iterator<E> {
  /** Views a java.util iterator as a backport iterator. */
  static <E> Iterator<E> of(final java.util.Iterator<E> it) {
    return new Iterator<E>() {
      public boolean hasNext() { return it.hasNext(); }
      public E next() { return it.next(); }
      public void remove() { it.remove(); }
    };
  }
}
