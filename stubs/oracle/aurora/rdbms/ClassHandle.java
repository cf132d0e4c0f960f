/* Stand-in for the in-database JVM's handle on a class schema object: a class name and its loader. */
package oracle.aurora.rdbms;

public class ClassHandle extends Handle
{
  private final String mName;
  private final ClassLoader mLoader;

  ClassHandle(String name, ClassLoader loader)
  {
    mName = name;
    mLoader = loader;
  }

  /** Fails when the name no longer gives a class. */
  public Class loadClass() throws ObjectTypeChangedException
  {
    try
    {
      return Class.forName(mName, true, mLoader);
    }
    catch (ClassNotFoundException e)
    {
      throw new ObjectTypeChangedException(mName);
    }
  }
}
