/*
 * Exercises a Dept-to-Emp master-detail link in an HR example module: moving the master's current
 * row changes what the linked Emp view shows, and the EmpView accessor on a Dept row returns that
 * department's employees as its own row set. Department 10 holds CLARK and KING, 20 SMITH and
 * JONES, and 30 JAMES. Further cases cover the estimated detail row count before any detail query,
 * forward-only accessor row sets read a second time, a range refresh fired when the detail filter
 * values change, an entity accessor, and a many-to-many link used from its destination end.
 */
package oracle.jbo.server;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import oracle.jbo.ApplicationModule;
import oracle.jbo.DeleteEvent;
import oracle.jbo.InsertEvent;
import oracle.jbo.Key;
import oracle.jbo.NavigationEvent;
import oracle.jbo.RangeRefreshEvent;
import oracle.jbo.Row;
import oracle.jbo.RowIterator;
import oracle.jbo.RowSet;
import oracle.jbo.RowSetIterator;
import oracle.jbo.RowSetListener;
import oracle.jbo.ScrollEvent;
import oracle.jbo.UpdateEvent;
import oracle.jbo.ViewObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Dept and Emp view objects joined by a view link over an entity association: master rows drive detail rows. */
public class ViewLinkMasterDetailTest
{
  private static final String URL = "jdbc:h2:mem:masterdetail;DB_CLOSE_DELAY=-1";
  private static ApplicationModule am;

  @BeforeClass
  public static void start() throws Exception
  {
    // The shared module is used by every test, so tests that move the master leave it where later
    // tests reposition it.
    am = HrTables.start(URL);
  }

  @AfterClass
  public static void stop()
  {
    HrTables.stop(am);
  }

  private static List names(RowIterator it)
  {
    List l = new ArrayList();
    it.reset();
    while (it.hasNext())
      l.add(it.next().getAttribute("Ename"));
    return l;
  }

  @Test
  public void navigatingTheMasterChangesTheDetailRows()
  {
    ViewObjectImpl depts = (ViewObjectImpl) am.findViewObject("DeptView1");
    ViewObject emps = am.findViewObject("EmpView2");
    depts.executeQuery();
    depts.first();
    assertEquals(List.of("CLARK", "KING"), names(emps));
    depts.next();
    assertEquals(List.of("SMITH", "JONES"), names(emps));
    depts.setCurrentRow(depts.last());
    assertEquals(List.of("JAMES"), names(emps));
    // A row created in the detail takes its Deptno from the current master, department 30; the
    // rollback below discards it.
    assertEquals(Integer.valueOf(30), emps.createRow().getAttribute("Deptno"));
    am.getTransaction().rollback();
  }

  @Test
  public void accessorAttributeGivesTheDetailRowSet()
  {
    ViewObject depts = am.findViewObject("DeptView1");
    depts.executeQuery();
    depts.first();
    Row research = depts.next();
    RowIterator detail = (RowIterator) research.getAttribute("EmpView");
    assertEquals(2, detail.getRowCount());
    assertEquals(List.of("SMITH", "JONES"), names(detail));
    assertEquals(List.of("CLARK", "KING"), names((RowIterator) depts.first().getAttribute("EmpView")));
  }

  @Test
  public void accessorRowSetExecutedAgainGivesItsRowsAgain()
  {
    ViewObject depts = am.findViewObject("DeptView1");
    depts.executeQuery();
    depts.first();
    RowSet research = (RowSet) depts.next().getAttribute("EmpView");
    assertEquals(List.of("SMITH", "JONES"), names(research));
    research.executeQuery();
    assertEquals(List.of("SMITH", "JONES"), names(research));
    assertEquals(List.of("JAMES"), names((RowIterator) depts.next().getAttribute("EmpView")));
  }

  @Test
  public void detailEstimatedRowCountBeforeTheDetailRan() throws Exception
  {
    // A separate module means no detail query has run yet when the estimate is asked for.
    ApplicationModule fresh = HrTables.connect(URL, "test.hr.TestModule");
    try
    {
      RowSetIterator depts = fresh.findViewObject("DeptView1").createRowSetIterator(null);
      depts.first();
      Row research = depts.next();
      assertEquals(2, ((ViewObjectImpl) fresh.findViewObject("EmpView2")).getDetailEstimatedRowCount(new Row[] { research }));
    }
    finally
    {
      // Disconnecting releases this module's connection, which the shared module does not use.
      fresh.getTransaction().disconnect();
    }
  }

  @Test
  public void accessorWalkedForwardOnlyGivesEachRowOnceWhenReadAgain()
  {
    ViewObject depts = am.findViewObject("DeptView1");
    List expected = List.of(List.of("CLARK", "KING"), List.of("SMITH", "JONES"), List.of("JAMES"));
    // The first pass executes each accessor row set and makes it forward-only; the second pass
    // runs the master again and must still see each employee once per department.
    for (int pass = 0; pass < 2; pass++)
    {
      List got = new ArrayList();
      depts.executeQuery();
      while (depts.hasNext())
      {
        RowSet emps = (RowSet) depts.next().getAttribute("EmpView");
        if (pass == 0)
        {
          emps.executeQuery();
          emps.setForwardOnly(true);
        }
        got.add(names(emps));
      }
      assertEquals(expected, got);
    }
  }

  /** Filter values that switch the detail to another query collection refresh its range, and its listeners hear of it. */
  @Test
  public void rowFilterValuesSelectingOtherRowsFireARangeRefresh()
  {
    ViewObject depts = am.findViewObject("DeptView1");
    ViewObjectImpl emps = (ViewObjectImpl) am.findViewObject("EmpView2");
    depts.executeQuery();
    depts.first();
    assertEquals(List.of("CLARK", "KING"), names(emps));
    // department 30's rows already fetched, as a remote client's filtered row set holds them
    ViewRowSetImpl sales = emps.getDefaultRowSet().getRowSetForFilter(new Object[] { Integer.valueOf(30) }, null);
    assertEquals(1, sales.getRowCount());
    List refreshed = new ArrayList();
    RowSetListener listener = new RowSetListener()
    {
      public void rangeRefreshed(RangeRefreshEvent e) { refreshed.add(e); }
      public void rangeScrolled(ScrollEvent e) {}
      public void rowInserted(InsertEvent e) {}
      public void rowDeleted(DeleteEvent e) {}
      public void rowUpdated(UpdateEvent e) {}
      public void navigated(NavigationEvent e) {}
    };
    emps.addListener(listener);
    emps.setRowFilterValues(new Object[] { Integer.valueOf(30) });
    emps.removeListener(listener);
    // Exactly one range refresh is heard for the single change of filter values.
    assertEquals(1, refreshed.size());
    assertEquals("JAMES", emps.getDefaultRowSet().getDefaultRowSetIterator().getRowAtRangeIndex(0).getAttribute("Ename"));
    sales.closeRowSet();
    // Puts the master back on its first row for the tests that follow.
    depts.first();
  }

  /** An entity accessor named apart from its other end gives the rows of that end. */
  @Test
  public void entityAccessorGivesTheRowsOfItsOtherEnd()
  {
    ViewObject depts = am.findViewObject("DeptView1");
    // findByKey with a maximum of one row returns department 20 alone.
    ViewRowImpl research = (ViewRowImpl) depts.findByKey(new Key(new Object[] { Integer.valueOf(20) }), 1)[0];
    // Staff is reached through the row's first entity, not through the view link.
    assertEquals(List.of("SMITH", "JONES"), names((RowIterator) research.getEntity(0).getAttribute("Staff")));
  }

  /** A link over a many-to-many association, used from its destination end, joins each end through its own intersect columns. */
  @Test
  public void reversedManyToManyLinkJoinsThroughTheIntersectTable() throws Exception
  {
    HrTables.execute(URL, "CREATE TABLE ASSIGNMENT (DEPTNO INT, EMPNO INT, PRIMARY KEY (DEPTNO, EMPNO))");
    // The first employee row has one assignment, to department 20, and the third has two, to 10
    // and 30.
    HrTables.execute(URL, "INSERT INTO ASSIGNMENT VALUES (10, 7782), (30, 7782), (20, 7369)");
    ViewObject emps = am.createViewObject("AssignedEmps", "test.hr.EmpView");
    ViewObject depts = am.createViewObject("AssignedDepts", "test.hr.DeptView");
    ((ApplicationModuleImpl) am).createViewLink("EmpDeptAssignLink1", "test.hr.EmpDeptAssignLink", emps, depts);
    emps.executeQuery();
    emps.first();
    assertEquals(1, depts.getRowCount());
    assertEquals("RESEARCH", depts.first().getAttribute("Dname"));
    emps.next();
    emps.next();
    // After two next() calls the master is on the third employee, whose two assignments give
    // ACCOUNTING and SALES.
    assertEquals(2, depts.getRowCount());
    assertEquals("ACCOUNTING", depts.first().getAttribute("Dname"));
    assertEquals("SALES", depts.next().getAttribute("Dname"));
  }
}
