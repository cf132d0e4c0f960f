/* Stand-in for the console's page controller: prepares a page's data and forwards to its view. */
package oracle.sysman.emSDK.svlt;

import java.io.IOException;

import javax.servlet.ServletException;

public class PageHandler
{
  protected PageForward prepareData(PageInfo info)
    throws IOException, ServletException
  {
    return new PageForward(info.getView());
  }

  /** An event no subclass handles shows the page again. */
  protected PageForward handleEvent(PageInfo info)
    throws IOException, ServletException
  {
    return prepareData(info);
  }
}
