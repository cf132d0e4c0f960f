package oracle.jbo;

import java.io.Serializable;

import oracle.jbo.domain.NullValue;
import oracle.jbo.domain.TypeFactory;

/**
 * Identifies a row by its key attribute values. A NullValue counts as null. A key made for
 * a view row may also carry the row's handle and the signature of the view object it came
 * from, so the row can be found again directly.
 * <p>
 * String form (toStringFormat, Key(String, AttributeDef[])): the values as comma separated
 * fields, each non-null value in double quotes with quotes doubled, a null value as an
 * empty field; with the row handle, "H" + handle + ":" + signature + ";" comes first.
 */
public class Key implements Serializable
{
  private Object[] mValues;
  private Object mRowHandle;
  private long mSignature;

  public Key(Object[] values)
  {
    // The caller's array is kept, not copied; null becomes a key with no values.
    mValues = values == null ? new Object[0] : values;
  }

  /** A view row's key: values plus the row handle and the view object's signature. */
  public Key(Object[] values, Object rowHandle, long signature)
  {
    this(values);
    mRowHandle = rowHandle;
    mSignature = signature;
  }

  /** Reads the string form made by toStringFormat; defs give each value's Java type. */
  public Key(String stringFormat, AttributeDef[] defs)
  {
    String s = stringFormat;
    // A value field starts with '"' or ',' or is empty, so a leading H can only be the handle
    // prefix.
    if (s.startsWith("H"))
    {
      int colon = s.indexOf(':');
      int end = s.indexOf(';');
      // The handle always comes back as an Integer. Both ':' and ';' must be present, or substring
      // or number parsing throws.
      mRowHandle = Integer.valueOf(s.substring(1, colon));
      mSignature = Long.parseLong(s.substring(colon + 1, end));
      s = s.substring(end + 1);
    }
    mValues = new Object[defs.length];
    int pos = 0;
    for (int i = 0; i < defs.length; i++)
    {
      if (i > 0)
      {
        if (pos >= s.length() || s.charAt(pos) != ',')
          throw new JboException("Bad key string: " + stringFormat);
        pos++;
      }
      // A field not starting with a quote stays null, matching the empty field toStringFormat
      // writes for null.
      if (pos < s.length() && s.charAt(pos) == '"')
      {
        StringBuffer buf = new StringBuffer();
        for (pos++; ; pos++)
        {
          if (pos >= s.length())
            throw new JboException("Bad key string: " + stringFormat);
          char c = s.charAt(pos);
          // A quote ends the value unless another quote follows; the first of a pair is skipped
          // below.
          if (c == '"' && (pos + 1 >= s.length() || s.charAt(pos + 1) != '"'))
            break;
          if (c == '"')
            pos++;
          buf.append(c);
        }
        pos++;
        mValues[i] = TypeFactory.getInstance(defs[i].getJavaType(), buf.toString());
      }
    }
    // Extra fields or trailing text fail here; too few fields already failed at the comma check.
    if (pos != s.length())
      throw new JboException("Bad key string: " + stringFormat);
  }

  /** A copy of the key values. */
  public Object[] getKeyValues()
  {
    return mValues.clone();
  }

  public Object getAttribute(int index)
  {
    return mValues[index];
  }

  public int getAttributeCount()
  {
    return mValues.length;
  }

  public Object getRowHandle()
  {
    return mRowHandle;
  }

  public long getSignature()
  {
    return mSignature;
  }

  /** True when no key value is set. */
  public boolean isNull()
  {
    // A key with no values counts as null.
    for (int i = 0; i < mValues.length; i++)
    {
      if (value(mValues[i]) != null)
        return false;
    }
    return true;
  }

  private static Object value(Object v)
  {
    return v instanceof NullValue ? null : v;
  }

  /** The string form described above; withRowHandle adds the row handle, if there is one. */
  public String toStringFormat(boolean withRowHandle)
  {
    StringBuffer buf = new StringBuffer();
    // For example, values {10, A"B, null} with handle 5 and signature 42 give H5:42;"10","A""B",
    if (withRowHandle && mRowHandle != null)
      buf.append('H').append(mRowHandle).append(':').append(mSignature).append(';');
    for (int i = 0; i < mValues.length; i++)
    {
      if (i > 0)
        buf.append(',');
      Object v = value(mValues[i]);
      if (v != null)
      {
        // An empty string is written as "" and so stays apart from null.
        String str = v.toString();
        buf.append('"');
        for (int j = 0; j < str.length(); j++)
        {
          if (str.charAt(j) == '"')
            buf.append('"');
          buf.append(str.charAt(j));
        }
        buf.append('"');
      }
    }
    return buf.toString();
  }

  public boolean equals(Object o)
  {
    if (o == this)
      return true;
    if (!(o instanceof Key))
      return false;
    // Only the values count: row handle and signature are ignored, and NullValue equals null.
    Object[] other = ((Key) o).mValues;
    if (other.length != mValues.length)
      return false;
    for (int i = 0; i < mValues.length; i++)
    {
      Object a = value(mValues[i]);
      Object b = value(other[i]);
      if (a == null ? b != null : !a.equals(b))
        return false;
    }
    return true;
  }

  public int hashCode()
  {
    int h = 1;
    for (int i = 0; i < mValues.length; i++)
    {
      // NullValue hashes like null, so equal keys hash alike.
      Object v = value(mValues[i]);
      h = 31 * h + (v == null ? 0 : v.hashCode());
    }
    return h;
  }

  public String toString()
  {
    return "Key[" + toStringFormat(false) + "]";
  }
}
