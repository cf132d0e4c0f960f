/* Stand-in for the console's base link factory: a named factory whose paths start with the path of its parent page. */
package oracle.sysman.emSDK.nav;

import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import oracle.sysman.emSDK.svc.ServiceUtil;

public abstract class BaseLinkFactory implements LinkFactory
{
  private String mName;

  public String getName()
  {
    return mName;
  }

  public void setName(String name)
  {
    mName = name;
  }

  /** Appends to path the navigator path of the page registered as this factory's parent. */
  protected void addIntegratedParentLinks(ServletContext context, HttpServletRequest request, Link link, Vector path)
  {
    LinkFactoryManager manager = (LinkFactoryManager)ServiceUtil.getService(context, LinkFactoryManager.class.getName());
    if (manager == null)
      return;
    String parentName = manager.getParentLink(getName());
    LinkFactory parent = manager.getLinkFactoryOfLink(parentName);
    if (parent == null)
      return;
    Link parentLink = (Link)link.clone();
    parentLink.setName(parentName);
    Link[] links = parent.getNavigatorPath(context, request, parentLink);
    for (int i = 0; links != null && i < links.length; i++)
      path.addElement(links[i]);
  }
}
