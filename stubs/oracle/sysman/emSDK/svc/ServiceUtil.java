/* Stand-in for the console's service lookup: services are kept in the web application's context by name. */
package oracle.sysman.emSDK.svc;

import javax.servlet.ServletContext;

public class ServiceUtil
{
  public static Object getService(ServletContext context, String name)
  {
    return context.getAttribute(name);
  }
}
