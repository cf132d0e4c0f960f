/*
 * Stand-in for com.sun.java.util.collections, the JDK 1.1 backport of the Java 2 collections,
 * which no registry serves. It maps each type onto its java.util twin; only the members the
 * project calls with its own Iterator are declared here.
 */
package com.sun.java.util.collections;

/** A set whose iterator is the backport's Iterator. */
public interface Set<E> extends java.util.Set<E>, Collection<E> {
}
