/* Stand-in for the console's registry of link factories and of each page's parent page. */
package oracle.sysman.emSDK.nav;

import java.util.Hashtable;

public class LinkFactoryManager
{
  private Hashtable mFactories = new Hashtable();
  private Hashtable mParents = new Hashtable();

  public void addLinkFactory(String name, LinkFactory factory)
  {
    mFactories.put(name, factory);
  }

  public void setParentLink(String name, String parentName)
  {
    mParents.put(name, parentName);
  }

  public String getParentLink(String name)
  {
    return name == null ? null : (String)mParents.get(name);
  }

  /** The factory of the name or of the nearest enclosing name ("a/b/c", then "a/b", then "a"). */
  public LinkFactory getLinkFactoryOfLink(String name)
  {
    for (String n = name; n != null; n = n.lastIndexOf('/') > 0 ? n.substring(0, n.lastIndexOf('/')) : null)
    {
      LinkFactory factory = (LinkFactory)mFactories.get(n);
      if (factory != null)
        return factory;
    }
    return null;
  }
}
