/*
 * Starts one module for the class against an in-memory H2 database that DB_CLOSE_DELAY=-1 keeps
 * alive between connections, and tests view object queries: where and order clauses with
 * positional binds, ad hoc statements, range paging, lookup by key, a missing definition and a
 * second pool manager chosen through a system property. The tests share the module and its rows,
 * so each removes the view objects it creates.
 */
package oracle.jbo.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import example.HrExample;
import oracle.jbo.ApplicationModule;
import oracle.jbo.Key;
import oracle.jbo.NoDefException;
import oracle.jbo.Row;
import oracle.jbo.ViewObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** An application module started through JNDI from its XML definitions, connected to H2, querying rows. */
public class ApplicationModuleStartTest
{
  private static final String URL = "jdbc:h2:mem:starttest;DB_CLOSE_DELAY=-1";
  private static ApplicationModule am;

  @BeforeClass
  public static void start() throws Exception
  {
    am = HrTables.startExample(URL, "example.model.HrModule");
  }

  @AfterClass
  public static void stop()
  {
    HrTables.stop(am);
  }

  /**
   * reset puts the row set before its first row, so the walk starts from the top wherever an
   * earlier call left it; one attribute is collected per row, in query order.
   */
  private static List names(ViewObject vo, String attr)
  {
    List l = new ArrayList();
    vo.reset();
    while (vo.hasNext())
      l.add(vo.next().getAttribute(attr));
    return l;
  }

  @Test
  public void queriesEntityAndExpertModeViewObjects()
  {
    ViewObject emps = am.findViewObject("EmpView1");
    // The where clause names the entity's alias with a positional ? that the params array fills
    // with 1000, and the descending order puts the highest salary first.
    emps.setWhereClause("Emp.SAL > ?");
    emps.setWhereClauseParams(new Object[] { new BigDecimal(1000) });
    emps.setOrderByClause("Emp.SAL DESC");
    emps.executeQuery();
    // Three employees earn over 1000: KING at 5000, then JONES and CLARK.
    assertEquals(3, emps.getRowCount());
    Row king = emps.first();
    assertEquals(Integer.valueOf(7839), king.getAttribute("Empno"));
    // Index 1 reads the same row's name, the view's second attribute.
    assertEquals("KING", king.getAttribute(1));
    // compareTo rather than equals, since BigDecimal equals also compares scale.
    assertEquals(0, new BigDecimal(5000).compareTo((BigDecimal) king.getAttribute("Sal")));
    assertEquals(List.of("KING", "JONES", "CLARK"), names(emps, "Ename"));

    ViewObject depts = am.findViewObject("DeptSummary1");
    depts.executeQuery();
    Row first = depts.first();
    assertEquals("ACCOUNTING", first.getAttribute("Dname"));
    assertEquals(2, ((Number) first.getAttribute("Headcount")).intValue());

    // Only one employee is in department 30, so after the first row there is no next one.
    ViewObject adhoc = am.createViewObjectFromQueryStmt("Adhoc", "SELECT ENAME FROM EMP WHERE DEPTNO = 30");
    adhoc.executeQuery();
    assertEquals("JAMES", adhoc.first().getAttribute(0));
    assertFalse(adhoc.hasNext());
    adhoc.remove();
  }

  @Test
  public void queryClausesWithoutFromListReadTheEntityTable()
  {
    // With no from list the statement reads the entity's own table, so all 5 rows of EMP come
    // back.
    ViewObject noFrom = am.createViewObjectFromQueryClauses("NoFrom", "example.model.Emp", "EMP.ENAME", null, null, null);
    noFrom.executeQuery();
    assertEquals(5, noFrom.getRowCount());
    noFrom.remove();
  }

  @Test
  public void bindVariablesAndClausesReachTheStatementRun()
  {
    // A new instance of the view definition, so clauses set here do not reach EmpView1.
    ViewObject emps = am.createViewObject("Clauses", "example.model.EmpView");
    emps.setWhereClause("Emp.DEPTNO = ?");
    emps.setWhereClauseParams(new Object[] { Integer.valueOf(20) });
    emps.setOrderByClause("Emp.ENAME");
    emps.executeQuery();
    // The built statement keeps the ? in its text; the value goes only to the bind.
    String sql = ((ViewObjectImpl) emps).getQuery();
    assertTrue(sql, sql.contains("Emp.DEPTNO = ?"));
    assertTrue(sql, sql.endsWith("ORDER BY Emp.ENAME"));
    assertEquals(List.of("JONES", "SMITH"), names(emps, "Ename"));

    // Changing only the params and running again gives department 10's employees, still in name
    // order.
    emps.setWhereClauseParams(new Object[] { Integer.valueOf(10) });
    emps.executeQuery();
    assertEquals(List.of("CLARK", "KING"), names(emps, "Ename"));
    emps.remove();
  }

  @Test
  public void pagesThroughTheRangeAndFindsByKey()
  {
    ViewObject emps = am.createViewObject("Paging", "example.model.EmpView");
    emps.executeQuery();
    // With a range size of 2 the range is a window of two rows from the range start.
    emps.setRangeSize(2);
    Row[] page = emps.getAllRowsInRange();
    assertEquals(2, page.length);
    assertEquals(Integer.valueOf(7369), page[0].getAttribute("Empno"));
    // Scrolling by 2 returns 2 here and moves the window to start at row 2 (0-based), which holds
    // 7782.
    assertEquals(2, emps.scrollRange(2));
    assertEquals(2, emps.getRangeStart());
    assertEquals(Integer.valueOf(7782), emps.getRowAtRangeIndex(0).getAttribute("Empno"));
    // Starting at row 4 of the five leaves one row in the window.
    emps.setRangeStart(4);
    assertEquals(1, emps.getAllRowsInRange().length);

    // Looks up at most one row by a one-value key; an unknown key gives an empty array rather than
    // an exception.
    Row[] found = emps.findByKey(new Key(new Object[] { Integer.valueOf(7900) }), 1);
    assertEquals(1, found.length);
    assertEquals("JAMES", found[0].getAttribute("Ename"));
    assertEquals(0, emps.findByKey(new Key(new Object[] { Integer.valueOf(1) }), 1).length);
    emps.remove();
  }

  @Test
  public void missingDefinitionIsReported() throws Exception
  {
    try
    {
      HrExample.startModule("example.model.NoSuchModule");
      fail();
    }
    catch (NoDefException e)
    {
      // The module name must appear in the message of the NoDefException.
      assertTrue(e.getMessage(), e.getMessage().contains("example.model.NoSuchModule"));
    }
  }

  @Test
  public void ociPoolConnectsWithUserAndPassword() throws Exception
  {
    // the pool manager is chosen once a process: the choice is cleared before and after
    Field chosen = ConnectionPoolManagerFactory.class.getDeclaredField("csManager");
    // csManager is the factory's static field holding the chosen manager; setting it to null lets
    // the system property decide when a manager is next needed.
    chosen.setAccessible(true);
    chosen.set(null, null);
    System.setProperty("jbo.ConnectionPoolManager", OCIConnectionPoolManagerImpl.class.getName());
    try
    {
      // A separate module on the OCI pool manager reads the same in-memory database, so its
      // estimate is 5 as well.
      ApplicationModule oci = HrTables.connect(URL, "example.model.HrModule");
      assertEquals(5, oci.findViewObject("EmpView1").getEstimatedRowCount());
      oci.getTransaction().disconnect();
    }
    finally
    {
      // Cleared in finally, so a failure above does not leave the OCI manager chosen for later
      // tests.
      System.clearProperty("jbo.ConnectionPoolManager");
      chosen.set(null, null);
    }
  }
}
