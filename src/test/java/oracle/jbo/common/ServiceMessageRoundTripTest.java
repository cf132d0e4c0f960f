package oracle.jbo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import oracle.jbo.ApplicationModule;
import oracle.jbo.server.ApplicationModuleImpl;
import oracle.svcmsg.ResponseRef;
import oracle.svcmsg.ResponseValues;
import oracle.svcmsg.SvcMsgSender;
import oracle.jbo.server.HrTables;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Service messages sent to a module whose colocated handler simulates a remote client: requests and
 * replies travel as bytes, server objects as references, through the server's object marshaller.
 */
public class ServiceMessageRoundTripTest
{
  private static final String URL = "jdbc:h2:mem:svcmsgtest;DB_CLOSE_DELAY=-1";
  private static ApplicationModule am;

  @BeforeClass
  public static void start() throws Exception
  {
    // Set before the module starts so requests and replies go through bytes. It is cleared after
    // the class.
    System.setProperty("jbo.simulate.remote", "true");
    am = HrTables.startExample(URL, "example.model.HrModule");
  }

  @AfterClass
  public static void stop()
  {
    HrTables.stop(am);
    System.clearProperty("jbo.simulate.remote");
  }

  /** The response of the list with the operation, named name when name is given. */
  private static ResponseValues find(List l, String name, int op)
  {
    // The first match wins; a null name matches any response with the operation.
    for (int i = 0; i < l.size(); i++)
    {
      ResponseValues r = (ResponseValues)l.get(i);
      if (r.getOperation() == op && (name == null || name.equals(r.getName())))
        return r;
    }
    return null;
  }

  @Test
  public void valuesAndReferencesComeBackOut()
  {
    JboServiceMessage msg = new JboServiceMessage();
    // The reply carries a reference to the view object, not its rows.
    msg.addRequest(new SvcMsgRequest("find", 150, null, null, new Object[] { "EmpView1" }, null));
    JboServiceMessage reply = (JboServiceMessage)((SvcMsgSender)am).sendServiceMessage(msg);
    ResponseRef ref = (ResponseRef)find(reply.getResponses(), "find", 4246).getObjectValues()[0];
    // The reference id is the handle later requests use to name the view object.
    int id = ref.getRefId();
    assertTrue(id >= 0);
    // the view object's description travels among the message's refs, ahead of the responses
    ResponseValues desc = find(reply.getRefs(), null, 4325);
    assertNotNull(desc);
    assertEquals(id, desc.getIntValues()[0]);
    assertEquals("EmpView1", desc.getObjectValues()[1]);
    ObjectMarshaller m = ((ApplicationModuleImpl)am).getObjectMarshaller();
    // Unmarshalled through the server's marshaller, the reference yields the module's own view
    // object.
    assertSame(am.findViewObject("EmpView1"), SvcMsgDataRow.unMarshalValue(ref, m));

    // a request that names the view object by that reference, itself sent as bytes
    JboServiceMessage count = new JboServiceMessage();
    // The view object is named by the reference id alone.
    count.addRequest(new SvcMsgRequest("count", 61, new SvcMsgRequestParams(229, Integer.valueOf(id), null, null, null),
                                       null, null, null));
    // Marshalling turns the requests into bytes, which empties the request list before sending.
    count.marshal(null, am, m);
    assertTrue(count.getRequests().isEmpty());
    reply = (JboServiceMessage)((SvcMsgSender)am).sendServiceMessage(count);
    // EmpView1 has 5 rows with no where clause.
    assertEquals(5L, find(reply.getResponses(), "count", 4157).getLongValues()[0]);
  }
}
