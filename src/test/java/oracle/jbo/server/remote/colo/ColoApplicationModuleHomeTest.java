/*
 * Starts the example module through a naming lookup with the business components context factory
 * and the COLO deploy platform, and connects its transaction to an H2 database shared by both
 * tests. The module handed back is the colocated client implementation, so each call below reaches
 * the server side as an in-process service message. One test queries, updates and commits; the
 * other checks that a server failure surfaces as the same exception type on the client.
 */
package oracle.jbo.server.remote.colo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;

import oracle.jbo.ApplicationModule;
import oracle.jbo.ApplicationModuleHome;
import oracle.jbo.JboContext;
import oracle.jbo.NoDefException;
import oracle.jbo.Row;
import oracle.jbo.ViewObject;
import oracle.jbo.common.colo.ColoApplicationModuleImpl;
import oracle.jbo.server.HrTables;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A colocated deployment: the module started through JNDI is reached through in-process service messages. */
public class ColoApplicationModuleHomeTest
{
  private static final String URL = "jdbc:h2:mem:colo;DB_CLOSE_DELAY=-1";
  private static ApplicationModule am;

  @BeforeClass
  public static void start() throws Exception
  {
    example.HrExample.createTables(URL);
    System.setProperty("jbo.SQLBuilder", "SQL92");
    Hashtable env = new Hashtable();
    env.put(Context.INITIAL_CONTEXT_FACTORY, JboContext.JBO_CONTEXT_FACTORY);
    env.put("DeployPlatform", "COLO");
    am = ((ApplicationModuleHome) new InitialContext(env).lookup("example.model.HrModule")).create();
    // The module comes back unconnected, so its transaction is connected to the in-memory database
    // here.
    am.getTransaction().connect(URL, "sa", "");
  }

  @AfterClass
  public static void stop()
  {
    HrTables.stop(am);
  }

  @Test
  public void queryAndCommitThroughServiceMessages() throws Exception
  {
    assertTrue(am instanceof ColoApplicationModuleImpl);
    assertEquals("HrModule", am.getName());
    ViewObject emps = am.findViewObject("EmpView1");
    // The where clause binds its ? to 2500; two employees are left, and the descending salary
    // order puts KING first.
    emps.setWhereClause("Emp.SAL > ?");
    emps.setWhereClauseParams(new Object[] { new BigDecimal(2500) });
    emps.setOrderByClause("Emp.SAL DESC");
    emps.executeQuery();
    assertEquals(2, emps.getRowCount());
    Row king = emps.next();
    assertEquals("KING", king.getAttribute("Ename"));
    king.setAttribute("Sal", new BigDecimal(5100));
    am.getTransaction().commit();
    // The update is read back with a separate query on the database; compareTo is used because
    // BigDecimal.equals also compares scale.
    assertEquals(0, new BigDecimal(5100).compareTo((BigDecimal) HrTables.query(URL, "SELECT SAL FROM EMP WHERE EMPNO = 7839")));
  }

  @Test
  public void serverFailureReachesTheClientAsItsOwnException()
  {
    try
    {
      // An unknown view definition must arrive as NoDefException itself, not wrapped.
      am.createViewObject("Bad", "example.model.NoSuchView");
      fail();
    }
    catch (NoDefException expected)
    {
    }
  }
}
