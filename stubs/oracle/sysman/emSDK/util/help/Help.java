/* Stand-in for the console's online help: notes on the request the help topic of the page shown. */
package oracle.sysman.emSDK.util.help;

import javax.servlet.http.HttpServletRequest;

public class Help
{
  public static void setHelpTopic(HttpServletRequest request, String topic)
  {
    request.setAttribute(Help.class.getName(), topic);
  }
}
