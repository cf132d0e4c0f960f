/*
 * Prepares an Enterprise Manager page for this target. Once per HTTP session, prepareData builds a
 * resources object and a console object from the page properties and caches both as session
 * attributes, then republishes them as request attributes on every request. Unless the request
 * names a help topic, it picks an OC4J name, may store a password, asks the console to connect,
 * and picks the help topic from the connection state. handleEvent passes every event to the base
 * handler.
 */
package oracle.jbo.server.emd;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.sysman.emSDK.conf.ConfigManager;
import oracle.sysman.emSDK.emd.comm.EMDClient;
import oracle.sysman.emSDK.svlt.PageForward;
import oracle.sysman.emSDK.svlt.PageHandler;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.help.Help;

public class BC4JServerControl extends PageHandler
{
  protected PageForward prepareData(PageInfo info)
    throws IOException, ServletException
  {
    HttpServletRequest req = info.getServletRequest();
    String str = req.getParameter("helpid");
    ServletContext servletcontext = info.getServletContext();
    // Caching in the session means createResources runs only on the first request of a session.
    BC4JServerResources bc4jServerResources = (BC4JServerResources)req.getSession().getAttribute("BC4JResourceBundle");
    if(bc4jServerResources == null)
    {
      bc4jServerResources = createResources(info);
      req.getSession().setAttribute("BC4JResourceBundle", bc4jServerResources);
    }
    req.setAttribute("BC4JResourceBundle", bc4jServerResources);

    BC4JEMConsoleImpl bc4jMgr;
    bc4jMgr = (BC4JEMConsoleImpl)req.getSession().getAttribute("BC4JManager");
    if(bc4jMgr == null)
    {
      bc4jMgr = createRes(info);

      req.getSession().setAttribute("BC4JManager", bc4jMgr);
    }
    else
    {
      // A cached console would keep the locale of the request that created it, so it is refreshed
      // here; a new one gets its locale in createRes.
      bc4jMgr.setLocale(req.getLocale());
    }
   
    Object obj = info.getProperties().get("OC4J");
    if(obj != null)
      bc4jMgr.setDefaultOC4JName(obj.toString()); 

    String s1 = BC4JEMConsoleImpl.getNameFromURI(req.getRequestURI(), "farm=");

    if(s1 != null)
      bc4jMgr.setDefaultFarmName(s1.toString());

    // A non-empty helpid means the request only wants that help topic, so the connection step is
    // skipped and the topic is used as given.
    if(str == null || str.length() == 0)
    {
	String s2 = req.getParameter("OC4J");

	// With no OC4J parameter, the default name is used, as set from the page properties above or
	// on an earlier request.
	if(s2 == null)
	    s2 = bc4jMgr.getDefaultOC4JName();

	String s3 = req.getParameter("password");
	if((s3 != null) && (s3.length() != 0))
	{
	    // A missing or empty password leaves any stored password unchanged before setOC4JName
	    // runs.
	    bc4jMgr.setPassword(s2, s3);
	}
	bc4jMgr.setOC4JName(s2);
	// The help topic depends on whether the connection attempt above succeeded.
	if(bc4jMgr.isConnected())
	    Help.setHelpTopic(req, "bc4j_on_oc4j_instance_html");
	else
	    Help.setHelpTopic(req, "bc4j_pass_admin_html");
    }
    else
    {
	Help.setHelpTopic(req, str);
    }
    
    req.setAttribute("BC4JManager", bc4jMgr);
    
    return super.prepareData(info);
  }
  
  protected PageForward handleEvent(PageInfo info)
    throws IOException, ServletException
  {
    
    ServletRequest req = info.getServletRequest();
    Object obj = null;

    String event;

    event = req.getParameter("event");
    
    // Both branches delegate to the base class, so the event parameter changes nothing here.
    if(event == null)
    {
      return super.handleEvent(info);
    }
    else
    {
      return super.handleEvent(info);
      }
    }

  
  private BC4JServerResources createResources(PageInfo info)
  {
    ServletRequest req = info.getServletRequest();
    ServletContext servletcontext = info.getServletContext();
    Map map = info.getProperties();

    BC4JServerResources bc4jres = new BC4JServerResources();
       
    EMDClient lc = EMDClient.createLocalEMDClient(servletcontext);
    bc4jres.setEMDClient(lc);
    
    bc4jres.setMetricCache(new Hashtable());
    
    // Each of these property lookups throws NullPointerException if the page properties lack that
    // key.
    String tt = map.get("type").toString();
    bc4jres.setTargetType(tt);
    
    String tn = map.get("target").toString();
    bc4jres.setTargetName(tn);
    
    String ctt1 = map.get("ctxType1").toString();
    bc4jres.setContainingTargetType(ctt1);
    
    String ctn1 = map.get("ctxName1").toString();
    bc4jres.setContainingTargetName(ctn1);
    
    Locale lo = req.getLocale();
    bc4jres.setLocale(lo);
    
    return bc4jres;
  }

  
  
  /**
   * Repeats the target setup of createResources for the console object and also gives it a host
   * name.
   */
  private BC4JEMConsoleImpl createRes(PageInfo info)
  {
    ServletRequest req = info.getServletRequest();
    ServletContext servletcontext = info.getServletContext();
    Map map = info.getProperties();
    BC4JEMConsoleImpl bc4jres = new BC4JEMConsoleImpl();

    EMDClient lc = EMDClient.createLocalEMDClient(servletcontext);

    bc4jres.setEMDClient(lc);

    bc4jres.setMetricCache(new Hashtable());

    String tt = map.get("type").toString();

    bc4jres.setTargetType(tt);

    String tn = map.get("target").toString();

    bc4jres.setTargetName(tn);

    String ctt1 = map.get("ctxType1").toString();

    bc4jres.setContainingTargetType(ctt1);// Containing Target Type

    String ctn1 = map.get("ctxName1").toString(); // Containing Target Name

    bc4jres.setContainingTargetName(ctn1);

    Locale lo = req.getLocale();

    bc4jres.setLocale(lo);

    // A configured console host takes precedence; when it is missing or empty, the request's
    // server name is used.
    String s = ConfigManager.getInstance(servletcontext).getProperty("oracle.sysman.emSDK.svlt.ConsoleServerHost");
  
    if((s == null || s.length() == 0) && req != null)
      s = req.getServerName();

    bc4jres.setHostName(s);
   
    return bc4jres;
  }
}
