package oracle.jbo.common;

import java.util.Hashtable;
import java.util.Vector;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.Iterator;

/**
 * Environment and property helpers.
 */
public class JboEnvUtil
{
  /**
   * The global value of a property (system properties, then MOMProperties); if unset, the
   * default PropertyMetadata defines for that name, else null.
   */
  public static String getProperty(String name)
  {
    PropertyMetadata pm = PropertyMetadata.findProperty(name);
    // A name with no PropertyMetadata entry has no default, so it gives null when unset.
    return getProperty(name, (pm != null) ? pm.pDefault : null);
  }

  public static String getProperty(String name, String dflt)
  {
    // System properties win over MOMProperties.
    String val = System.getProperty(name);
    if (val == null)
      val = MOMProperties.getProperty(name);
    return (val != null) ? val : dflt;
  }

  /** An Integer from an Integer, Number or numeric String; null for null or blank. */
  public static Integer getInteger(Object val)
  {
    // Other Numbers are truncated by intValue (2.9 gives 2); a non-numeric string throws
    // NumberFormatException.
    if (val == null || val instanceof Integer)
      return (Integer) val;
    if (val instanceof Number)
      return new Integer(((Number) val).intValue());
    String s = val.toString().trim();
    return (s.length() == 0) ? null : Integer.valueOf(s);
  }

  /** True when running in the database's own JVM, which sets oracle.server.version. */
  public static boolean inJServer()
  {
    return System.getProperty("oracle.server.version") != null;
  }

  /** True inside the application server, which sets oracle.j2ee.home. */
  public static boolean inOC4J()
  {
    return System.getProperty("oracle.j2ee.home") != null;
  }

  /**
   * Whether the session user must be authenticated: jbo.security.enforce (environment first,
   * then global) is set to something other than "None", and the environment is not yet
   * marked authorized.
   */
  public static boolean isAuthenticateUser(Hashtable env)
  {
    // An environment already marked authorized skips the check whatever enforce says; only the
    // exact string "true" counts.
    if (env != null && "true".equals(env.get("jbo.security.authorized")))
      return false;
    Object enforce = (env != null) ? env.get("jbo.security.enforce") : null;
    if (enforce == null)
      enforce = getProperty("jbo.security.enforce");
    // The comparison ignores case, so "none" also turns enforcement off.
    return enforce != null && !"None".equalsIgnoreCase(enforce.toString());
  }

  public static boolean isEmptyString(String s)
  {
    return s == null || s.trim().length() == 0;
  }

  /** Views a collections iterator as a java.util one (the backport maps onto java.util). */
  public static java.util.Iterator javaIterator(Iterator iter)
  {
    return iter;
  }

  /** Grows the list with nulls or truncates it to the given size, like Vector.setSize. */
  public static void setSizeInArrayList(ArrayList list, int size)
  {
    // Growing from 2 to 5 appends three nulls; shrinking from 5 to 2 drops the last three entries.
    int n = list.size();
    if (size > n)
    {
      list.ensureCapacity(size);
      for (; n < size; n++)
        list.add(null);
    }
    else
      list.subList(size, n).clear();
  }

  public static Vector convertArrayListToVector(ArrayList list)
  {
    // A null list gives null, not an empty Vector.
    return (list != null) ? new Vector(list) : null;
  }
}
