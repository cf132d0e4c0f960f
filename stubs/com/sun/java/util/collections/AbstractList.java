/*
 * Stand-in for com.sun.java.util.collections, the JDK 1.1 backport of the Java 2 collections,
 * which no registry serves. It maps each type onto its java.util twin; only the members the
 * project calls with its own Iterator are declared here.
 */
package com.sun.java.util.collections;

/** The skeleton list of the backport: the java.util one. */
public abstract class AbstractList<E> extends java.util.AbstractList<E> {
}
