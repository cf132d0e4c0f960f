/*
 * Stand-in for the in-database JVM's handle on a schema object. A class lookup asks the loader of
 * each resolver in turn whose name patterns match.
 */
package oracle.aurora.rdbms;

public abstract class Handle
{
  /** The class name matched by the resolver and loadable through it, else null. */
  public static ClassHandle lookupClass(String name, Resolver resolver)
  {
    for (Resolver r = resolver; r != null; r = r.mNext)
      for (int i = 0; i < r.mPatterns.size(); i++)
      {
        String p = (String)r.mPatterns.get(i);
        boolean match = p.endsWith("*") ? name.startsWith(p.substring(0, p.length() - 1)) : name.equals(p);
        if (match)
          try
          {
            Class.forName(name, false, r.mLoader);
            return new ClassHandle(name, r.mLoader);
          }
          catch (ClassNotFoundException e)
          {
          }
      }
    return null;
  }
}
