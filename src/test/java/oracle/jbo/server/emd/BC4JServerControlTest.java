/*
 * Calls the page handler twice with the same servlet context, each time for a new session, and
 * reads back the console it stores in the request attributes under "BC4JManager". The first
 * request brings the right password and the second brings none, so the second console must not
 * connect with the first user's password.
 */
package oracle.jbo.server.emd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import com.evermind.server.rmi.BC4JManagerBean;
import com.evermind.server.rmi.RMIServer;

import oracle.sysman.emSDK.emd.comm.EMDClient;
import oracle.sysman.emSDK.svlt.PageInfo;

import org.junit.Test;

/** The console page signs each user in to the server with the password that user gave. */
public class BC4JServerControlTest
{
  /** Attributes are kept in attributes; any other call answers from values by its first argument or its name. */
  private static Object proxy(Class type, Hashtable attributes, Hashtable values)
  {
    // setAttribute and getAttribute are backed by attributes. Any other call with no arguments
    // answers values by method name, e.g. getServerName; with arguments it answers by the first
    // one, e.g. getParameter("OC4J") gives "Home".
    return Proxy.newProxyInstance(BC4JServerControlTest.class.getClassLoader(), new Class[] { type }, (p, m, a) -> {
      if (m.getName().equals("setAttribute"))
        return attributes.put(a[0], a[1]);
      if (m.getName().equals("getAttribute"))
        return attributes.get(a[0]);
      return a == null ? values.get(m.getName()) : values.get(a[0]);
    });
  }

  /** Shows the page to a new session, with the password given if any, and returns its manager. */
  private static BC4JEMConsoleImpl show(ServletContext context, String password) throws Exception
  {
    Hashtable values = new Hashtable();
    // Each call gets a fresh session proxy, so nothing stored for the first user is seen by the
    // second.
    values.put("getSession", proxy(HttpSession.class, new Hashtable(), new Hashtable()));
    values.put("getRequestURI", "/emd/console/ias/oracle_bc4j/bc4j");
    values.put("getLocale", Locale.ENGLISH);
    values.put("getServerName", "as3.example");
    values.put("OC4J", "Home");
    // With no password entry, getParameter("password") answers null.
    if (password != null)
      values.put("password", password);
    Hashtable attributes = new Hashtable();
    Hashtable properties = new Hashtable();
    properties.put("type", "oracle_bc4j");
    properties.put("target", "bc4j3");
    properties.put("ctxType1", "oracle_ias");
    properties.put("ctxName1", "as3");
    HttpServletRequest request = (HttpServletRequest)proxy(HttpServletRequest.class, attributes, values);
    new BC4JServerControl().prepareData(new PageInfo(request, context, properties, "bc4j"));
    return (BC4JEMConsoleImpl)attributes.get("BC4JManager");
  }

  @Test
  public void anotherUserIsNotSignedInWithTheFirstUsersPassword() throws Exception
  {
    new BC4JManagerBean().deploy(RMIServer.register("as3.example", 23811, "secret"), "ADFBCManager");
    EMDClient client = BC4JEMConsoleImplTest.agent("bc4j3", new String[] { "OC4J", "Home", "as3", "RMI", "23811" });
    Hashtable application = new Hashtable();
    // The agent client is kept among the context's attributes under its class name.
    application.put(EMDClient.class.getName(), client);
    ServletContext context = (ServletContext)proxy(ServletContext.class, application, new Hashtable());

    assertTrue(show(context, "secret").isConnected());
    // Same context and server, but no password of its own: this console must stay unconnected.
    assertFalse(show(context, null).isConnected());
  }
}
