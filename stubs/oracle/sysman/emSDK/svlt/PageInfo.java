/* Stand-in for the console's page request: the request, the web application, the page's properties and its view. */
package oracle.sysman.emSDK.svlt;

import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class PageInfo
{
  private HttpServletRequest mRequest;
  private ServletContext mContext;
  private Map mProperties;
  private String mView;

  public PageInfo(HttpServletRequest request, ServletContext context, Map properties, String view)
  {
    mRequest = request;
    mContext = context;
    mProperties = properties;
    mView = view;
  }

  public HttpServletRequest getServletRequest()
  {
    return mRequest;
  }

  public ServletContext getServletContext()
  {
    return mContext;
  }

  public Map getProperties()
  {
    return mProperties;
  }

  public String getView()
  {
    return mView;
  }
}
