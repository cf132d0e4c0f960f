package oracle.jbo.server.java.util;

/**
 * Interface <CODE>Iterator</CODE> defines the minimum behavior for
 * any iterator.<p>
 */
public interface Iterator
{
    boolean hasNext();
    Object next();
    /**
     * Declared with hasNext and next, so every implementing class must supply all three.
     */
    void remove();
}
