package oracle.jbo.server.remote.corba.vb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Properties;

import oracle.jbo.NoDefException;
import oracle.jbo.common.JboServiceMessage;
import oracle.jbo.common.SvcMsgRequest;
import oracle.jbo.common.remote.SessionInfo;
import oracle.jbo.common.remote.corba.RemoteApplicationModule;
import oracle.jbo.common.remote.corba.RemoteApplicationModuleHome;
import oracle.jbo.common.remote.corba.RemoteApplicationModuleHomeHelper;
import oracle.jbo.common.remote.corba.RemoteJboException;
import oracle.jbo.common.remote.corba.vb.JboVBrokerEnv;
import oracle.svcmsg.ResponseValues;
import org.junit.Test;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;

/** A client ORB on 127.0.0.1 narrows the hosted home, creates an HrModule and calls it over IIOP. */
public class VBrokerApplicationHomeTest
{
  private static final String AM = "example.model.HrModule";

  @Test(timeout = 60000)
  public void clientCreatesModuleAndSendsMessage() throws Exception
  {
    System.setProperty("jbo.SQLBuilder", "SQL92");
    Properties server = new Properties();
    server.put("org.omg.CORBA.ORBServerId", "1");
    try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
    {
      server.put("com.sun.corba.ee.POA.ORBPersistentServerPort", String.valueOf(free.getLocalPort()));
    }
    server.put("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
    JboVBrokerEnv.init(null, server);
    // The served ORB's find_POA fails on a missing POA (a lock fault, not AdapterNonExistent), so the
    // host makes the home's persistent POA and activates the home in it, as createHomePOA would.
    POA root = Server.getSingleton().getRootPOA();
    POA homePOA = root.create_POA(JboVBrokerEnv.getPersistentPOAName(AM), root.the_POAManager(), new Policy[] {
      root.create_lifespan_policy(LifespanPolicyValue.PERSISTENT),
      root.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID) });
    VBrokerApplicationHome appHome = new VBrokerApplicationHome(AM);
    homePOA.activate_object_with_id(AM.getBytes(), appHome);
    root.the_POAManager().activate();
    String ior = JboVBrokerEnv.theORB.object_to_string(appHome.getRemoteReference());

    Properties clientProps = new Properties();
    clientProps.put("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
    ORB client = ORB.init(new String[0], clientProps);
    try
    {
      RemoteApplicationModuleHome home = RemoteApplicationModuleHomeHelper.narrow(client.string_to_object(ior));
      RemoteApplicationModule am = home.create(new SessionInfo(null));
      assertEquals(AM, am.riGetApplicationModuleInfo().getObjectValues()[0]);

      JboServiceMessage msg = new JboServiceMessage();
      msg.addRequest(new SvcMsgRequest("names", 155, null, null, null, null));
      JboServiceMessage reply = (JboServiceMessage)am.doMessage(msg);
      reply.unmarshal(null);
      ResponseValues names = (ResponseValues)reply.getResponses().get(0);
      assertEquals(0x1000 + 155, names.getOperation());
      assertArrayEquals(new Object[] { "EmpView1", "DeptSummary1" }, (Object[])names.getObjectValues()[0]);

      // a server failure comes back as the piggyback stream holding the original exception
      try
      {
        am.riCreateApplicationModule("example.model.NoSuchModule", null);
        fail();
      }
      catch (RemoteJboException e)
      {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(e.piggyback, 1, e.piggyback.length - 1));
        in.readObject();
        Object failure = ((ResponseValues)((List)in.readObject()).get(0)).getObjectValues()[0];
        assertTrue(String.valueOf(failure), failure instanceof NoDefException);
      }
      am.riRemove();
    }
    finally
    {
      client.destroy();
      JboVBrokerEnv.theORB.shutdown(false);
      System.clearProperty("jbo.SQLBuilder");
    }
  }
}
