package oracle.jbo.server;

import java.util.HashMap;

/**
 * Generates and loads the "__Glue__" subclasses of custom row classes. Each row class loader
 * gets one ByteClassLoader child that defines the glue classes, so later lookups find them.
 */
class GlueCodeGen
{
  /**
   * One glue loader per parent loader, and entries are never removed. The map is reached only
   * through the synchronized getLoader.
   */
  private static HashMap csLoaders = new HashMap();

  /**
   * Synchronized so two threads cannot make two glue loaders for one parent, which would define
   * the same class twice.
   */
  private static synchronized ByteClassLoader getLoader(ClassLoader parent)
  {
    ByteClassLoader loader = (ByteClassLoader)csLoaders.get(parent);
    if (loader == null)
    {
      loader = new ByteClassLoader(parent);
      csLoaders.put(parent, loader);
    }
    return loader;
  }

  /**
   * @return the glue class already defined for (or visible to) the given loader, or null.
   */
  static Class loadClass(String className, ClassLoader parent)
  {
    try
    {
      return getLoader(parent).loadClass(className);
    }
    catch (ClassNotFoundException e)
    {
      return null;
    }
  }

  /**
   * Writes a subclass of parentClass whose getter and setter dispatch methods switch on the
   * attribute index to the named typed accessors, and defines it in the loader's glue loader.
   */
  static synchronized Class generateClass(String className, String parentClass,
    String getterCall, String[] getterNames, int[] getterIndices, Class[] getterTypes,
    String defaultGetter,
    String setterCall, String[] setterNames, int[] setterIndices, Class[] setterTypes,
    String defaultSetter, ClassLoader parent)
  {
    // a class can be defined only once per loader; another thread may have done it already
    Class c = loadClass(className, parent);
    if (c != null)
      return c;
    // The class file uses internal names with slashes: "a.b.C" becomes "a/b/C".
    ClassFile cf = new ClassFile(className.replace('.', '/'), parentClass.replace('.', '/'),
                                 getterCall, getterNames, getterIndices, getterTypes, defaultGetter,
                                 setterCall, setterNames, setterIndices, setterTypes, defaultSetter);
    // The check above and this define run under the same class lock, so each glue class is defined
    // once per loader.
    return getLoader(parent).loadFromBytes(className, cf.getBytes());
  }
}
