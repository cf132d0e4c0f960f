package oracle.jbo.domain;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Converts values between the forms JDBC and XML give (String, Number, Date, domain values) and
 * the Java class of an attribute.
 */
public class TypeFactory
{
  public static Object getInstance(Class toClass, Object value)
  {
    return getInstance(toClass, value, false);
  }

  /**
   * With newInstance, a value that already has the class is still built anew through the class's
   * constructor, so each caller gets its own instance; java.* values are returned as they are.
   */
  public static Object getInstance(Class toClass, Object value, boolean newInstance)
  {
    // A null value comes back null; a null class leaves the value as it is.
    if (value == null || toClass == null)
      return value;
    // Checked before box, since primitive class names such as int lack the java. prefix.
    boolean isJava = toClass.isPrimitive() || toClass.getName().startsWith("java.");
    toClass = box(toClass);
    // A fitting value is returned itself, unless newInstance asks for a new non-java instance.
    if (toClass.isInstance(value) && (!newInstance || isJava))
      return value;
    try
    {
      Object v = value;
      // A domain of another class is unwrapped first, since its data may already fit.
      if (v instanceof DomainInterface && !toClass.isInstance(v))
      {
        v = ((DomainInterface)v).getData();
        if (v == null || toClass.isInstance(v))
          return v;
      }
      if (toClass == String.class)
        return v.toString();
      // Empty text is no value for any other class.
      if (v instanceof String && ((String)v).trim().length() == 0)
        return null;
      if (toClass == Character.class)
        return Character.valueOf(v.toString().charAt(0));
      // A number is true when it is nonzero after truncation to int, so 0.5 gives false; text is
      // true for true in any case, or for 1.
      if (toClass == Boolean.class)
        return Boolean.valueOf(v instanceof java.lang.Number ? ((java.lang.Number)v).intValue() != 0
                               : "true".equalsIgnoreCase(v.toString().trim()) || "1".equals(v.toString().trim()));
      // Only java number classes go here; domain numbers are built by a constructor below.
      if (java.lang.Number.class.isAssignableFrom(toClass) && isJava)
      {
        // Booleans become 1 or 0; the text " 12.7 " gives 12.7, and Integer then truncates it to
        // 12.
        BigDecimal bd = v instanceof BigDecimal ? (BigDecimal)v
          : new BigDecimal(v instanceof Boolean ? (((Boolean)v).booleanValue() ? "1" : "0") : v.toString().trim());
        if (toClass == BigDecimal.class) return bd;
        if (toClass == Integer.class) return Integer.valueOf(bd.intValue());
        if (toClass == Long.class) return Long.valueOf(bd.longValue());
        if (toClass == Double.class) return Double.valueOf(bd.doubleValue());
        if (toClass == Float.class) return Float.valueOf(bd.floatValue());
        if (toClass == Short.class) return Short.valueOf(bd.shortValue());
        if (toClass == Byte.class) return Byte.valueOf(bd.byteValue());
        if (toClass == BigInteger.class) return bd.toBigInteger();
      }
      if (java.util.Date.class.isAssignableFrom(toClass) && isJava)
      {
        Timestamp ts;
        if (v instanceof java.util.Date || v instanceof java.lang.Number)
        {
          ts = new Timestamp(v instanceof java.lang.Number ? ((java.lang.Number)v).longValue()
                                                        : ((java.util.Date)v).getTime());
          if (v instanceof Timestamp)
            ts.setNanos(((Timestamp)v).getNanos());
        }
        else
        {
          String s = v.toString().trim();
          // "hh:mm:ss", "yyyy-mm-dd" or "yyyy-mm-dd hh:mm:ss[.f]"
          ts = s.indexOf('-') < 0 ? new Timestamp(Time.valueOf(s).getTime())
             : s.length() <= 10 ? new Timestamp(java.sql.Date.valueOf(s).getTime()) : Timestamp.valueOf(s);
        }
        if (toClass == Timestamp.class) return ts;
        if (toClass == java.sql.Date.class) return new java.sql.Date(ts.getTime());
        if (toClass == Time.class) return new Time(ts.getTime());
        return new java.util.Date(ts.getTime());
      }
      // Any other class is built by a one-argument public constructor taking the value, the
      // unwrapped value or its text.
      Object[] args = {value, v, v.toString()};
      // getConstructors gives no fixed order, so when several constructors fit, the one chosen can
      // vary.
      Constructor[] ctors = toClass.getConstructors();
      for (int a = 0; a < args.length; a++)
        for (int i = 0; i < ctors.length; i++)
        {
          Class[] pt = ctors[i].getParameterTypes();
          if (pt.length == 1 && box(pt[0]).isInstance(args[a]))
            return ctors[i].newInstance(new Object[] {args[a]});
        }
      throw new ClassCastException(value.getClass().getName());
    }
    catch (InvocationTargetException e)
    {
      // The constructor's own exception becomes the cause, not the reflection wrapper.
      throw new DataCreationException(toClass.getName(), e.getTargetException());
    }
    catch (Exception e)
    {
      throw new DataCreationException(toClass.getName(), e);
    }
  }

  /**
   * Builds className through its constructor that takes one paramClassName.
   */
  public static Object getInstance(String className, String paramClassName, Object value)
  {
    try
    {
      // getConstructor needs the exact parameter class; a constructor taking a supertype of it is
      // not found.
      return Class.forName(className).getConstructor(new Class[] {Class.forName(paramClassName)})
                  .newInstance(new Object[] {value});
    }
    catch (InvocationTargetException e)
    {
      throw new DataCreationException(className, e.getTargetException());
    }
    catch (Exception e)
    {
      throw new DataCreationException(className, e);
    }
  }

  /** The wrapper class of a primitive class, otherwise the class itself. */
  private static Class box(Class c)
  {
    // A one-element primitive array holds the default value, which boxes to the wrapper: int gives
    // Integer. void is excluded because it has no arrays.
    return c.isPrimitive() && c != void.class ? Array.get(Array.newInstance(c, 1), 0).getClass() : c;
  }
}
