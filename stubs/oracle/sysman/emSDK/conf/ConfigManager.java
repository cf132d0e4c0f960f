/* Stand-in for the console's configuration: its settings are the web application's init parameters. */
package oracle.sysman.emSDK.conf;

import javax.servlet.ServletContext;

public class ConfigManager
{
  private ServletContext mContext;

  private ConfigManager(ServletContext context)
  {
    mContext = context;
  }

  public static ConfigManager getInstance(ServletContext context)
  {
    return new ConfigManager(context);
  }

  public String getProperty(String name)
  {
    return mContext.getInitParameter(name);
  }
}
