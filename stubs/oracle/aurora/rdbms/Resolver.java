/*
 * Stand-in for the in-database JVM's class resolver: a spec "((pattern schema) ...)" of name
 * patterns ("*", "a.b.*" or a full name) and schemas, over one class loader. Outside the database
 * every schema shares that loader, so only the patterns count.
 */
package oracle.aurora.rdbms;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Resolver
{
  private static final Pattern csTerm = Pattern.compile("\\(\\s*([^\\s()]+)\\s+([^\\s()]+)\\s*\\)");

  private final String mSpec;
  final List mPatterns = new ArrayList();
  final ClassLoader mLoader = Thread.currentThread().getContextClassLoader() != null ?
    Thread.currentThread().getContextClassLoader() : Resolver.class.getClassLoader();
  Resolver mNext;

  public Resolver(String spec)
  {
    mSpec = spec;
    Matcher m = csTerm.matcher(spec);
    while (m.find())
      mPatterns.add(m.group(1));
  }

  /** Every class from the public schema. */
  public static Resolver defaultResolver()
  {
    return new Resolver("((* PUBLIC))");
  }

  /** Searches r after this resolver's own terms. */
  public void concatenate(Resolver r)
  {
    Resolver last = this;
    while (last.mNext != null)
      last = last.mNext;
    last.mNext = r;
  }

  public String toString()
  {
    return mNext == null ? mSpec : mSpec + " " + mNext;
  }
}
