package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;
import com.sun.java.util.collections.Iterator;

/**
 * A view usage of an application module definition: its view definition, the proxy class names
 * of the view object and of its rows per platform, and the view link usages whose detail it is.
 */
class ViewUsage extends ComponentUsage
{
  /**
   * Holds one proxy class name per platform; setting a platform again replaces its earlier name.
   */
  private HashMap mRowProxyNames = new HashMap(2);
  private ArrayList mDetailViewLinks;

  ViewUsage(String viewDefName)
  {
    super(viewDefName);
  }

  String getViewDefName()
  {
    return getCompDefName();
  }

  void setRowProxyClassName(String platform, String className)
  {
    mRowProxyNames.put(platform, className);
  }

  String getRowProxyClassName(String platform)
  {
    return (String)mRowProxyNames.get(platform);
  }

  Iterator getRowPlatforms()
  {
    // Platforms come back in no set order.
    return mRowProxyNames.keySet().iterator();
  }

  /** Records a view link usage to create once this usage's view object exists. */
  void addDetailViewLink(ViewLinkUsage vlu)
  {
    if (mDetailViewLinks == null)
      mDetailViewLinks = new ArrayList(2);
    // A usage already recorded, compared by equals, is skipped, so each detail view link is
    // created once.
    if (!mDetailViewLinks.contains(vlu))
      mDetailViewLinks.add(vlu);
  }

  /** Null when there are none. */
  ArrayList getDetailViewLinks()
  {
    return mDetailViewLinks;
  }
}
