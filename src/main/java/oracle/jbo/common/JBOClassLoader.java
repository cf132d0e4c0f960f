package oracle.jbo.common;

import java.io.InputStream;

/**
 * A class loader for an environment where classes are not found through the usual Java
 * loaders (such as the database's own JVM). JBOClass uses one when it is set up.
 */
public interface JBOClassLoader
{
  /**
   * JBOClass calls init once, before it loads any class through this loader.
   */
  void init();

  Class loadClassForName(String name) throws ClassNotFoundException;

  InputStream loadResourceAsStream(String name);

  ClassLoader getCurrentClassLoader();
}
