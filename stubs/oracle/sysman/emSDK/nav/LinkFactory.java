/* Stand-in for the console's link factory: builds the breadcrumb path of the pages it owns. */
package oracle.sysman.emSDK.nav;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public interface LinkFactory
{
  Link[] getNavigatorPath(ServletContext context, HttpServletRequest request, Link link);
}
