package oracle.jbo.mom;

import java.util.Vector;

import oracle.jbo.common.JBOClass;

/**
 * A named property value with the name of its Java type.
 */
public class PropertyNameValueDef
{
  protected String mName;
  protected String mTypeName;
  protected Object mValue;

  public PropertyNameValueDef()
  {
  }

  public PropertyNameValueDef(String name, String typeName, Object value)
  {
    mName = name;
    mTypeName = typeName;
    mValue = value;
  }

  public PropertyNameValueDef(PropertyNameValueDef other)
  {
    // The other's value object is shared, not copied.
    this(other.mName, other.mTypeName, other.mValue);
  }

  public String getName()
  {
    return mName;
  }

  public String getTypeName()
  {
    return mTypeName;
  }

  public Object getValue()
  {
    return mValue;
  }

  /** The class named by the type name. */
  public Class getType() throws ClassNotFoundException
  {
    return JBOClass.forName(mTypeName);
  }

  /** The elements' strings joined with sep, e.g. "a,b". */
  public static String convertToText(Vector values, String sep)
  {
    StringBuffer sb = new StringBuffer();
    // An empty vector gives "", and a null element appears as "null".
    for (int i = 0; i < values.size(); i++)
    {
      if (i > 0)
        sb.append(sep);
      sb.append(values.get(i));
    }
    return sb.toString();
  }
}
