/*
 * A row filter key that also carries its creation time in milliseconds. Two keys are equal only
 * when the parent keys are equal and both were made in the same millisecond.
 */
package oracle.jbo.server;

/**
 * Query filter key for forward-only scrolling; each instance is made
 * distinct by its creation time.
 */
public class RowFilterKeyForwardOnly extends RowFilterKey {
  private long id;

  public RowFilterKeyForwardOnly(ViewObjectImpl viewObject, Object[] params) {
    super(viewObject, params);
    this.id = System.currentTimeMillis();
  }

  public RowFilterKeyForwardOnly(ViewObjectImpl viewObject) {
    // Uses a one-element parameter array holding null.
    this(viewObject, new Object[] { null });
  }

  public int hashCode() {
    // id ^ -1L is the bitwise complement of id. Its low 32 bits mask the parent hash, so keys that
    // are equal still hash alike.
    return super.hashCode() & ((int) (id ^ -1L));
  }

  public boolean equals(Object other) {
    if (!(other == null) && super.equals(other)) {
      if (other instanceof RowFilterKeyForwardOnly)
        return ((RowFilterKeyForwardOnly) other).id == id;
      return false;
    }
    return false;
  }

  public String toString() {
    return super.toString() + '_' + id;
  }
}
