package oracle.jbo.common;

import java.lang.reflect.Method;

import oracle.jbo.LocaleContext;

/**
 * Helpers for dotted names ("pkg.sub.Name") and Java identifiers.
 */
public class JboNameUtil
{
  /**
   * Guarded by the class lock that getInstNameFromDefName holds; it counts up for the life of the
   * JVM.
   */
  private static int csInstCounter = 0;

  /** The part after the last dot, or the whole name. */
  public static String getLastPartOfName(String name)
  {
    if (name == null)
      return null;
    // With no dot, lastIndexOf gives -1 and +1 yields the whole name: "a.b.C" gives "C", and "C"
    // gives "C".
    return name.substring(name.lastIndexOf('.') + 1);
  }

  /** The part before the last dot, or null for a name without one. */
  public static String getContainerPartOfName(String name)
  {
    int i = (name != null) ? name.lastIndexOf('.') : -1;
    // "a.b.C" gives "a.b".
    return (i < 0) ? null : name.substring(0, i);
  }

  /** The part before the first dot, or the whole name. */
  public static String getFirstPartOfName(String name)
  {
    int i = (name != null) ? name.indexOf('.') : -1;
    // "a.b.C" gives "a".
    return (i < 0) ? name : name.substring(0, i);
  }

  /** The part after the first dot, or null for a name without one. */
  public static String getRemainingPartOfName(String name)
  {
    int i = (name != null) ? name.indexOf('.') : -1;
    // "a.b.C" gives "b.C".
    return (i < 0) ? null : name.substring(i + 1);
  }

  /**
   * A new instance name for a definition: its last part and a number unique in this JVM,
   * e.g. "DeptView_3"; each call gives another name.
   */
  public static synchronized String getInstNameFromDefName(String defName)
  {
    // A null defName yields "null_" followed by the number.
    return getLastPartOfName(defName) + "_" + (++csInstCounter);
  }

  /** True for a valid Java identifier. */
  public static boolean isNameValid(String name)
  {
    if (name == null || name.length() == 0 || !Character.isJavaIdentifierStart(name.charAt(0)))
      return false;
    for (int i = 1; i < name.length(); i++)
      if (!Character.isJavaIdentifierPart(name.charAt(i)))
        return false;
    return true;
  }

  /** True for a dotted name whose every part is a valid Java identifier. */
  public static boolean isFullNameValid(String name)
  {
    if (name == null || name.length() == 0)
      return false;
    int start = 0;
    // Empty parts fail: "a..b", ".a" and "a." are all rejected, since isNameValid refuses an empty
    // string.
    for (int dot; (dot = name.indexOf('.', start)) >= 0; start = dot + 1)
      if (!isNameValid(name.substring(start, dot)))
        return false;
    return isNameValid(name.substring(start));
  }

  /** Trims surrounding white space; null stays null. */
  public static String fastTrim(String s)
  {
    if (s == null || s.length() == 0)
      return s;
    // When neither end is white space (a char <= ' ', as trim defines it), the string is returned
    // without calling trim.
    if (s.charAt(0) > ' ' && s.charAt(s.length() - 1) > ' ')
      return s;
    return s.trim();
  }

  /**
   * Finds a method of that name and exact parameter types declared in cls or a superclass,
   * below stopClass (whose own methods are not searched). Null when there is none.
   */
  public static Method findMethod(Class cls, String name, Class[] params, Class stopClass)
  {
    // A null stopClass searches every class up to and including Object.
    for (Class c = cls; c != null && c != stopClass; c = c.getSuperclass())
    {
      Method m;
      try
      {
        m = c.getDeclaredMethod(name, params);
      }
      catch (NoSuchMethodException e)
      {
        continue;
      }
      try
      {
        // This lets a non-public method be invoked; if the call is refused, the method is still
        // returned.
        m.setAccessible(true);
      }
      catch (RuntimeException e)
      {
        // not opened to us: usable only if public
      }
      return m;
    }
    return null;
  }

  /** The locale-specific form of a property key, e.g. "LABEL_fr_FR"; the key without a locale. */
  public static String getLocaleName(LocaleContext ctxt, String key)
  {
    if (ctxt == null || ctxt.getLocale() == null)
      return key;
    // Locale.toString supplies the suffix, e.g. "fr_FR".
    return key + "_" + ctxt.getLocale();
  }
}
