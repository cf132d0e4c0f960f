package oracle.jbo.common;

import java.util.Properties;

/**
 * Global framework properties: values set here at run time, backed by the system properties.
 */
public class MOMProperties
{
  /**
   * A lookup that misses here falls to the live system properties, so values set later with
   * System.setProperty show through.
   */
  private static final Properties csProps = new Properties(System.getProperties());

  /** The live global set; its defaults are the system properties. */
  public static Properties getProperties()
  {
    return csProps;
  }

  public static String getProperty(String name)
  {
    return csProps.getProperty(name);
  }

  public static String getProperty(String name, String dflt)
  {
    return csProps.getProperty(name, dflt);
  }

  public static void setProperty(String name, String value)
  {
    // A null value removes the local entry, so any system property of that name shows again.
    if (value == null)
      csProps.remove(name);
    else
      csProps.setProperty(name, value);
  }
}
