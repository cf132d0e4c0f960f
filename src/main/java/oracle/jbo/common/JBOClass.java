package oracle.jbo.common;

import java.util.Locale;
import java.util.ResourceBundle;

import oracle.jbo.JboException;
import oracle.jbo.domain.DataCreationException;

/**
 * Class loading for the framework: through the thread's context class loader, then the
 * framework's own loader. In the database's JVM the resolver-based loader is used instead.
 */
public class JBOClass
{
  private static JBOClassLoader csLoader;

  static
  {
    // The resolver-based loader is created reflectively; if that fails, the error is only printed
    // and the usual loaders are used.
    if (JboEnvUtil.inJServer())
    {
      try
      {
        JBOClassLoader ldr = (JBOClassLoader) Class.forName("oracle.jbo.server.AuroraClassLoader").newInstance();
        ldr.init();
        csLoader = ldr;
      }
      catch (Exception e)
      {
        Diagnostic.printStackTrace(e);
      }
    }
  }

  public static Class forName(String name) throws ClassNotFoundException
  {
    // Once set, the special loader is used alone, with no fallback to the context or framework
    // loaders.
    if (csLoader != null)
      return csLoader.loadClassForName(name);
    ClassLoader ctx = Thread.currentThread().getContextClassLoader();
    if (ctx != null)
    {
      try
      {
        return Class.forName(name, true, ctx);
      }
      catch (ClassNotFoundException e)
      {
        // fall back to the framework's loader
      }
    }
    // Class.forName(name) uses this class's own loader, which is the framework's.
    return Class.forName(name);
  }

  /**
   * Loads a user-supplied class, which must extend or implement baseClass when one is given.
   */
  public static Class findCustomClass(String name, Class baseClass)
  {
    Class cls;
    try
    {
      cls = forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw new JboException(e);
    }
    // The type is checked only after loading, so a class of the wrong type raises JboException
    // wrapping ClassCastException.
    if (baseClass != null && !baseClass.isAssignableFrom(cls))
      throw new JboException(new ClassCastException(name + " is not a " + baseClass.getName()));
    return cls;
  }

  /** Loads the class of an attribute's data type. */
  public static Class findDataClass(String name) throws DataCreationException
  {
    try
    {
      if (name != null)
        return forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw new DataCreationException(name, e);
    }
    // A null name ends here, as a DataCreationException with a null name.
    throw new DataCreationException(null, new ClassNotFoundException("no class name"));
  }

  public static Object newInstance(Class cls)
  {
    try
    {
      // Needs an accessible no-argument constructor; any failure becomes a JboException.
      return cls.newInstance();
    }
    catch (Exception e)
    {
      throw new JboException(e);
    }
  }

  public static ResourceBundle loadResourceBundle(String name, Locale locale)
  {
    // A null locale means the JVM default.
    if (locale == null)
      locale = Locale.getDefault();
    ClassLoader ctx = Thread.currentThread().getContextClassLoader();
    return ResourceBundle.getBundle(name, locale, (ctx != null) ? ctx : JBOClass.class.getClassLoader());
  }
}
