/*
 * Wraps a copy of the bind values in a Key and delegates equals and hashCode to it, so two filters
 * with equal values hit the same cache entry, while a forward-only key never equals a plain one.
 * streamToString and streamStringToValues carry the values through text and back.
 */
package oracle.jbo.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

import oracle.jbo.JboException;
import oracle.jbo.Key;
import oracle.jbo.domain.NullValue;

/**
 * A row filter that is a hash key over its values, so equal bind values find the same cached
 * query collection. A NullValue counts as null.
 */
public class RowFilterKey implements RowFilter
{
  private ViewObjectImpl mViewObject;
  private Object[] mValues;
  private Key mKey; // equality and hash of the values

  public RowFilterKey(ViewObjectImpl viewObject)
  {
    this(viewObject, null);
  }

  public RowFilterKey(ViewObjectImpl viewObject, Object[] values)
  {
    mViewObject = viewObject;
    // Cloned so that later changes to the caller's array cannot shift the hash of a key already in
    // a cache; null becomes an empty array, giving a length of 0.
    mValues = values == null ? new Object[0] : (Object[])values.clone();
    mKey = new Key(mValues);
  }

  public Object[] getParamValues()
  {
    return mValues;
  }

  public int getParamLength()
  {
    return mValues.length;
  }

  public Object[] getRowInitValues()
  {
    return mValues;
  }

  public boolean isNull()
  {
    return mKey.isNull();
  }

  public boolean paramQualifies(Object[] values)
  {
    if (values == null)
      return mValues.length == 0;
    // Example: this filter holds [10, 'A', 7] and the given array is [7]; off is 2 and the tail
    // [7] is compared. A given array longer than this filter's values fails.
    int off = mValues.length - values.length;
    if (off < 0)
      return false;
    Object[] tail = new Object[values.length];
    System.arraycopy(mValues, off, tail, 0, tail.length);
    return new Key(tail).equals(new Key(values));
  }

  public boolean equals(Object other)
  {
    if (other == this)
      return true;
    if (!(other instanceof RowFilterKey)
        || (other instanceof RowFilterKeyForwardOnly) != (this instanceof RowFilterKeyForwardOnly))
      return false;
    return mKey.equals(((RowFilterKey)other).mKey);
  }

  public int hashCode()
  {
    return mKey.hashCode();
  }

  /**
   * The values as text (Base64 of their serialized form, a NullValue written as null), read back
   * by streamStringToValues.
   */
  public String streamToString()
  {
    try
    {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(bos);
      Object[] vals = new Object[mValues.length];
      for (int i = 0; i < vals.length; i++)
        vals[i] = mValues[i] instanceof NullValue ? null : mValues[i];
      oos.writeObject(vals);
      oos.close();
      return Base64.getEncoder().encodeToString(bos.toByteArray());
    }
    catch (Exception e)
    {
      throw new JboException(e);
    }
  }

  public static Object[] streamStringToValues(String str)
  {
    // Null or empty text gives no values, matching a filter built with null values.
    if (str == null || str.length() == 0)
      return new Object[0];
    try
    {
      // Whitespace around the text is trimmed before decoding; any decoding or stream failure is
      // rethrown as JboException.
      ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(str.trim())));
      return (Object[])ois.readObject();
    }
    catch (Exception e)
    {
      throw new JboException(e);
    }
  }

  public String toString()
  {
    // Example: view object Orders with values 10 and null gives RowFilterKey[Orders:10,null].
    StringBuffer sb = new StringBuffer("RowFilterKey[");
    if (mViewObject != null)
      sb.append(mViewObject.getName()).append(':');
    for (int i = 0; i < mValues.length; i++)
      sb.append(i > 0 ? "," : "").append(mValues[i]);
    return sb.append(']').toString();
  }
}
