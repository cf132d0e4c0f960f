package oracle.jbo.server;

import com.sun.java.util.collections.HashMap;
import com.sun.java.util.collections.Iterator;

/**
 * A component usage of an application module definition: the definition it instantiates and the
 * client proxy class name of each remote platform.
 */
class ComponentUsage
{
  private String mCompDefName;
  /**
   * One class name per platform; setting a platform again replaces its name.
   */
  private HashMap mProxyNames = new HashMap(2);

  ComponentUsage(String compDefName)
  {
    mCompDefName = compDefName;
  }

  String getCompDefName()
  {
    return mCompDefName;
  }

  void setProxyClassName(String platform, String className)
  {
    mProxyNames.put(platform, className);
  }

  String getProxyClassName(String platform)
  {
    // Gives null for a platform without a proxy class.
    return (String)mProxyNames.get(platform);
  }

  /** The platforms that have a proxy class name. */
  Iterator getPlatforms()
  {
    return mProxyNames.keySet().iterator();
  }
}
