/*
 * Drives the console model against management beans registered with the in-process RMI registry
 * under a host, port and password. agent builds an agent client whose connect metric lists, per
 * row, component, process type, instance, name and port. After setOC4JName the console connects to
 * the port of the row for that process on its configured host name. setOC4JName answers 3 after a
 * wrong password and 1 after the right one, and the pool table and pool page then read and write
 * the bean's pools.
 */
package oracle.jbo.server.emd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import com.evermind.server.rmi.BC4JManagerBean;
import com.evermind.server.rmi.RMIServer;

import oracle.jbo.server.emd.manager.PoolInfo;
import oracle.jbo.server.emd.manager.PoolStaticticsInfo;
import oracle.jbo.server.emd.manager.PropertyData;
import oracle.sysman.emSDK.emd.comm.EMDClient;
import oracle.sysman.emSDK.emd.comm.MetricQuery;
import oracle.sysman.emSDK.emd.dtd.MetricResult;
import oracle.sysman.emSDK.emd.dtd.TargetMetadata;

import org.junit.Test;

/** The console reaches the management bean of the server at the RMI port the agent reports, and shows its pools. */
public class BC4JEMConsoleImplTest
{
  /**
   * Each pool gets twelve parameters: the first seven hold the number "10" and the last five the
   * flag "false", so the pool page has seven inputs and five checkboxes to set.
   */
  private static void putPool(BC4JManagerBean bean, String name, long id)
  {
    PoolStaticticsInfo statistics = new PoolStaticticsInfo();
    statistics.setPoolName(name);
    Vector parameters = new Vector();
    for (int i = 0; i < 12; i++)
      parameters.addElement(new PropertyData("p" + i, i < 7 ? "10" : "false", "parameter " + i, "true"));
    bean.putPool(new PoolInfo(name, id, 2), statistics, parameters);
  }

  /** An agent that knows the target and reports each row's RMI port for its OC4J process. */
  static EMDClient agent(String target, String[]... rmiPorts)
  {
    EMDClient client = new EMDClient();
    client.putTarget("oracle_bc4j", target, new TargetMetadata("Business Components"));
    MetricResult ports = new MetricResult(new String[] { "opmn_ias_component", "opmn_process_type",
                                                         "opmn_ias_instance", "name", "port.value" });
    // Rows are added as given, so each array must follow the column order of ports.
    for (int i = 0; i < rmiPorts.length; i++)
      ports.addRow(rmiPorts[i]);
    client.putMetric(new MetricQuery("oracle_bc4j", target, "opmn_connect"), ports);
    return client;
  }

  @Test
  public void connectsWithTheAdminPasswordAndShowsAndSetsThePools()
  {
    BC4JManagerBean bean = new BC4JManagerBean();
    putPool(bean, "hr.HrModule", 1);
    putPool(bean, "sales.SalesModule", 2);
    // The bean is found by this host, port and password; the console must be set to the same host
    // name and be given the same password.
    bean.deploy(RMIServer.register("as1.example", 23791, "secret"), "ADFBCManager");

    EMDClient client = agent("bc4j1", new String[] { "OC4J", "OC4J_Home", "as1", "RMI", "23791" });

    BC4JEMConsoleImpl console = new BC4JEMConsoleImpl();
    console.setEMDClient(client);
    console.setMetricCache(new Hashtable());
    console.setTargetType("oracle_bc4j");
    console.setTargetName("bc4j1");
    console.setContainingTargetType("oracle_ias");
    console.setContainingTargetName("as1");
    console.setLocale(Locale.ENGLISH);
    console.setHostName("as1.example");

    // The password is kept per process name and must be set before setOC4JName connects.
    console.setPassword("OC4J_Home", "wrong");
    assertEquals(3, console.setOC4JName("OC4J_Home"));
    console.setPassword("OC4J_Home", "secret");
    assertEquals(1, console.setOC4JName("OC4J_Home"));
    assertTrue(console.isConnected());
    assertEquals("Up", console.getStatus());

    // Rows follow the order the pools were put.
    LinkTables pools = console.getAppModuleTable();
    assertEquals(2, pools.getRowCount());
    assertEquals("hr.HrModule", pools.getDataAt(0, 0));
    assertEquals("sales.SalesModule", pools.getDataAt(1, 0));

    // the pool page sets the parameters it is sent; the next read shows them
    assertEquals("hr.HrModule", console.getPoolNameFromId("1"));
    Hashtable form = new Hashtable();
    form.put("pID", "1");
    // paraInput1 to paraInput7 get 21 to 27, so the first parameter reads back as "21".
    for (int i = 1; i < 8; i++)
      form.put("paraInput" + i, String.valueOf(20 + i));
    // check2 set to "on" turns the second flag of the first pool to "true".
    form.put("check2", "on");
    HttpServletRequest request = (HttpServletRequest)Proxy.newProxyInstance(
      getClass().getClassLoader(), new Class[] { HttpServletRequest.class }, (p, m, a) -> form.get(a[0]));
    assertEquals("OK", console.processPoolAdmin(request));
    assertEquals("21", console.getPoolParaValues()[0][0]);
    assertEquals("true", console.getPoolCheckStatus()[0][1]);
  }

  @Test
  public void linksFollowTheInstanceSwitchedBackTo()
  {
    // One instance runs two processes, each with its own port and its own bean.
    EMDClient client = agent("bc4j2", new String[] { "OC4J", "Home", "as2", "RMI", "23801" },
                             new String[] { "OC4J", "Other", "as2", "RMI", "23802" });
    for (int port = 23801; port <= 23802; port++)
      new BC4JManagerBean().deploy(RMIServer.register("as2.example", port, "welcome"), "ADFBCManager");

    BC4JEMConsoleImpl console = new BC4JEMConsoleImpl();
    console.setEMDClient(client);
    console.setTargetType("oracle_bc4j");
    console.setTargetName("bc4j2");
    console.setContainingTargetType("oracle_ias");
    console.setContainingTargetName("as2");
    console.setHostName("as2.example");
    // Each switch reconnects to the chosen process's port with the default password these beans
    // were registered with.
    assertEquals(1, console.setOC4JName("Home"));
    assertEquals(1, console.setOC4JName("Other"));
    assertEquals(1, console.setOC4JName("Home"));
    // The URL follows the last process chosen, Home, and writes the underscore in a type as "*_"
    // inside the path.
    assertEquals("/emd/console/ias/oracle_bc4j/bc4j$ctxName1=as2$ctxType1=oracle*_ias$target=bc4j2"
                 + "$type=oracle*_bc4j?OC4J=Home&event=stopserver", console.getStopServerURL());
  }
}
