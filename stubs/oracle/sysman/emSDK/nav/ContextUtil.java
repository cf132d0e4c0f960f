/* Stand-in for the console's link context: the containing targets (ctxNameN, ctxTypeN) a link carries. */
package oracle.sysman.emSDK.nav;

import java.util.LinkedHashMap;
import java.util.Map;

public class ContextUtil
{
  public static Map getContext(Link link)
  {
    Map context = new LinkedHashMap();
    for (int i = 1; link.getProperty("ctxName" + i) != null; i++)
    {
      context.put("ctxName" + i, link.getProperty("ctxName" + i));
      context.put("ctxType" + i, link.getProperty("ctxType" + i));
    }
    return context;
  }
}
