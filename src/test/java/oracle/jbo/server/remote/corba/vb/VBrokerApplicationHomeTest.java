/*
 * Starts the server in a daemon thread on a free loopback port, then has a client ORB look up the
 * published home by a corbaloc URL, retrying until the server listens. Service messages connect
 * the root module to H2 and open a nested module, then navigate a detail view object. A failed
 * nested create must arrive as RemoteJboException whose piggyback stream holds the server's
 * NoDefException. The finally block destroys the client ORB, shuts down the server's ORB, clears
 * the address properties and stops the local module, whatever the outcome.
 */
package oracle.jbo.server.remote.corba.vb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Properties;

import oracle.jbo.ApplicationModule;
import oracle.jbo.NoDefException;
import oracle.jbo.common.JboServiceMessage;
import oracle.jbo.common.SvcMsgDataRow;
import oracle.jbo.common.SvcMsgRequest;
import oracle.jbo.common.SvcMsgRequestParams;
import oracle.jbo.common.remote.SessionInfo;
import oracle.jbo.common.remote.corba.RemoteApplicationModule;
import oracle.jbo.common.remote.corba.RemoteApplicationModuleHome;
import oracle.jbo.common.remote.corba.RemoteApplicationModuleHomeHelper;
import oracle.jbo.common.remote.corba.RemoteJboException;
import oracle.jbo.common.remote.corba.vb.JboVBrokerEnv;
import oracle.jbo.server.HrTables;
import oracle.svcmsg.ResponseRef;
import oracle.svcmsg.ResponseValues;
import org.junit.Test;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TRANSIENT;

/**
 * Server.main publishes the default module's home; a client ORB reaches it over IIOP on 127.0.0.1,
 * connects the module's transaction and reads the rows of a query.
 */
public class VBrokerApplicationHomeTest
{
  private static final String URL = "jdbc:h2:mem:corba;DB_CLOSE_DELAY=-1";

  /** The responses of the reply to one request. */
  private static List send(RemoteApplicationModule am, int op, Object src, Object[] args) throws Exception
  {
    JboServiceMessage msg = new JboServiceMessage();
    msg.addRequest(new SvcMsgRequest("r", op, src, null, args, null));
    JboServiceMessage reply = (JboServiceMessage)am.doMessage(msg);
    reply.unmarshal(null);
    return reply.getResponses();
  }

  /** The attribute values of the row a navigation reply brings first. */
  private static Object[] row(List responses)
  {
    // The first response's first object value is a list of data rows; the first row's attributes
    // are returned.
    return ((SvcMsgDataRow)((List)((ResponseValues)responses.get(0)).getObjectValues()[0]).get(0)).getAttributes();
  }

  @Test(timeout = 60000)
  public void clientConnectsAndQueriesOverIIOP() throws Exception
  {
    ApplicationModule local = HrTables.start(URL);
    int port;
    // Binding port 0 picks a free loopback port; the socket is closed right away so the server can
    // bind that port.
    try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
    {
      port = free.getLocalPort();
    }
    // The server reads its address and port from these properties.
    System.setProperty("OAIAddr", "127.0.0.1");
    System.setProperty("OAPort", String.valueOf(port));
    // Daemon, so the server thread does not keep the JVM alive after the test.
    Thread server = new Thread(() -> Server.main(new String[0]));
    server.setDaemon(true);
    server.start();

    Properties props = new Properties();
    // These settings tune how strictly the client ORB checks type codes and how it encodes null
    // strings.
    props.put("jacorb.interop.strict_check_on_tc_creation", "false");
    props.put("jacorb.interop.null_string_encoding", "true");
    ORB client = ORB.init(new String[0], props);
    try
    {
      RemoteApplicationModuleHome home = null;
      // TRANSIENT means the server is not listening yet; the loop retries every 100 ms, bounded
      // only by the 60 second test timeout.
      while (home == null)
      {
        try
        {
          home = RemoteApplicationModuleHomeHelper.narrow(client.string_to_object(
            "corbaloc::127.0.0.1:" + port + "/$DefaultAppModule/$DefaultAppModule_POA/$DefaultAppModule"));
        }
        catch (TRANSIENT notYetListening)
        {
          Thread.sleep(100);
        }
      }
      RemoteApplicationModule root = home.create(new SessionInfo(null));
      // The first request gives the root module the database URL, user and empty password.
      send(root, 174, null, new Object[] { URL, "sa", "" });
      RemoteApplicationModule hr = root.riCreateApplicationModule("test.hr.TestModule", null);
      // The reply's first object value is a ref whose id names the view object in the following
      // requests.
      ResponseRef emps = (ResponseRef)((ResponseValues)send(hr, 150, null, new Object[] { "EmpView2" }).get(0)).getObjectValues()[0];
      // EmpView2 is the detail of DeptEmpLink1: its query binds the master's current department, 10
      SvcMsgRequestParams ref = new SvcMsgRequestParams(229, Integer.valueOf(emps.getRefId()), null, null, null);
      // Two navigation requests against the same ref bring CLARK and then KING.
      assertEquals("CLARK", row(send(hr, 9, ref, null))[1]);
      assertEquals("KING", row(send(hr, 11, ref, null))[1]);

      // a server failure comes back as the piggyback stream holding the original exception
      try
      {
        root.riCreateApplicationModule("example.model.NoSuchModule", null);
        fail();
      }
      catch (RemoteJboException e)
      {
        // The first byte of the piggyback is skipped; the rest is an object stream whose first
        // object is read and ignored, and whose second is the response list holding the exception.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(e.piggyback, 1, e.piggyback.length - 1));
        in.readObject();
        Object failure = ((ResponseValues)((List)in.readObject()).get(0)).getObjectValues()[0];
        assertTrue(String.valueOf(failure), failure instanceof NoDefException);
      }
      // The root module is removed before the ORBs are shut down.
      root.riRemove();
    }
    finally
    {
      client.destroy();
      // The server's ORB is shut down as well, so the next test can reuse the ports and the static
      // ORB.
      JboVBrokerEnv.theORB.shutdown(false);
      System.clearProperty("OAIAddr");
      System.clearProperty("OAPort");
      HrTables.stop(local);
    }
  }
}
