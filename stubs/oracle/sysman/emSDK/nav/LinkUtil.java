/* Stand-in for the console's link helpers: console URLs of pages and the link of a page's target. */
package oracle.sysman.emSDK.nav;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import oracle.cabo.servlet.Page;

public class LinkUtil
{
  /** The page's console URL: context entries, target and type joined by '$', each '_' written "*_". */
  public static String getDestination(HttpServletRequest request, Page page, String target, String type, Map context, String pageName)
  {
    StringBuffer url = new StringBuffer(request.getContextPath()).append("/console/").append(page.getName());
    for (Iterator it = context.entrySet().iterator(); it.hasNext();)
    {
      Map.Entry e = (Map.Entry)it.next();
      url.append('$').append(e.getKey()).append('=').append(escape((String)e.getValue()));
    }
    return url.append("$target=").append(escape(target)).append("$type=").append(escape(type)).toString();
  }

  /** Appends a link to the link's target, named by the target. */
  public static void addTargetLinks(ServletContext context, HttpServletRequest request, Link link, Vector path)
  {
    String target = link.getProperty("target");
    Link targetLink = new Link();
    targetLink.setName(link.getName());
    targetLink.setText(target);
    targetLink.setDestination(getDestination(request, new Page(link.getName()), target, link.getProperty("type"),
                                             ContextUtil.getContext(link), link.getName()));
    path.addElement(targetLink);
  }

  private static String escape(String s)
  {
    return s == null ? "" : s.replace("_", "*_");
  }
}
