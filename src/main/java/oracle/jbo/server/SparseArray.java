package oracle.jbo.server;

import java.util.BitSet;

/**
 * Attribute values by index that tells a value set to null apart from one never set.
 */
public class SparseArray
{
  private Object[] mValues;
  /**
   * Bit i is set exactly when index i was set, even when it was set to null.
   */
  private BitSet mSet;

  public SparseArray(int size)
  {
    // A negative size is treated as 0.
    mValues = new Object[size < 0 ? 0 : size];
    mSet = new BitSet(mValues.length);
  }

  /** The value at index, or null when it is not populated. */
  public Object get(int index)
  {
    return (index >= 0 && index < mValues.length) ? mValues[index] : null;
  }

  public void set(int index, Object value)
  {
    if (index >= mValues.length)
    {
      // Grows to at least twice the old length. Example: length 4 and set(9) give 10 slots; set(5)
      // gives 8.
      Object[] a = new Object[Math.max(index + 1, mValues.length * 2)];
      System.arraycopy(mValues, 0, a, 0, mValues.length);
      mValues = a;
    }
    mValues[index] = value;
    mSet.set(index);
  }

  public boolean isPopulated(int index)
  {
    // Indexes beyond the array were never set, so their bits read false.
    return index >= 0 && mSet.get(index);
  }

  /** Makes the index unpopulated again. */
  public void clear(int index)
  {
    if (index >= 0 && index < mValues.length)
    {
      mValues[index] = null;
      mSet.clear(index);
    }
  }

  public boolean isEmpty()
  {
    return mSet.isEmpty();
  }

  /** One "index: value" line per populated index, each indented by the given number of blanks. */
  public String toString(int indent)
  {
    StringBuffer sb = new StringBuffer();
    // Populated indexes in ascending order; every line starts with a newline, so the text begins
    // with one.
    for (int i = mSet.nextSetBit(0); i >= 0; i = mSet.nextSetBit(i + 1))
    {
      sb.append('\n');
      for (int j = 0; j < indent; j++)
        sb.append(' ');
      sb.append(i).append(": ").append(mValues[i]);
    }
    return sb.toString();
  }
}
