/*
 * Stand-in for com.sun.java.util.collections, the JDK 1.1 backport of the Java 2 collections,
 * which no registry serves. It maps each type onto its java.util twin; only the members the
 * project calls with its own Iterator are declared here.
 */
package com.sun.java.util.collections;

/** An array list that iterates with the backport's Iterator. */
public class ArrayList<E> extends java.util.ArrayList<E> implements Collection<E> {
  public ArrayList() {
  }

  public ArrayList(int initialCapacity) {
    super(initialCapacity);
  }

  public ArrayList(java.util.Collection<? extends E> c) {
    super(c);
  }

  public Iterator<E> iterator() {
    return Iterator.of(super.iterator());
  }
}
