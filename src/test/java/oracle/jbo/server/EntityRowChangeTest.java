/*
 * Exercises one shared module on the HR tables. Inserts, updates and removals through EmpView1 are
 * committed or rolled back and checked over plain JDBC. Further tests cover locking mode 3, rows
 * inserted into an unexecuted view or through another view of the same entity, validators and
 * mandatory attributes, property-change listeners, and row-set events after a failed batch
 * preparation. All tests share the module and the tables, so changes one test commits stay visible
 * to the others, which is why most tests end with a rollback and remove the view objects they
 * created.
 */
package oracle.jbo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.beans.PropertyChangeEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import oracle.jbo.ApplicationModule;
import oracle.jbo.AttrValException;
import oracle.jbo.DeleteEvent;
import oracle.jbo.InsertEvent;
import oracle.jbo.JboException;
import oracle.jbo.Key;
import oracle.jbo.NavigationEvent;
import oracle.jbo.RangeRefreshEvent;
import oracle.jbo.Row;
import oracle.jbo.RowNotFoundException;
import oracle.jbo.RowSetListener;
import oracle.jbo.ScrollEvent;
import oracle.jbo.UpdateEvent;
import oracle.jbo.ViewObject;
import oracle.jbo.server.util.PropertyChangeListener;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Rows created, changed and removed through entity-based view objects, committed or rolled back, and validated. */
public class EntityRowChangeTest
{
  private static final String URL = "jdbc:h2:mem:rowchange;DB_CLOSE_DELAY=-1";
  private static ApplicationModule am;

  @BeforeClass
  public static void start() throws Exception
  {
    am = HrTables.start(URL);
  }

  @AfterClass
  public static void stop()
  {
    HrTables.stop(am);
  }

  /**
   * Asks for at most one row and takes element 0 with no length check, so a key with no row fails
   * with an index exception instead of giving null, unlike XmlDataTest's find.
   */
  private static Row find(ViewObject vo, int key)
  {
    return vo.findByKey(new Key(new Object[] { Integer.valueOf(key) }), 1)[0];
  }

  /**
   * Reads over a separate JDBC connection, so it shows what the database holds, not the module's
   * pending values; null means no row has that EMPNO.
   */
  private static Object sal(int empno) throws Exception
  {
    return HrTables.query(URL, "SELECT SAL FROM EMP WHERE EMPNO = " + empno);
  }

  @Test
  public void createUpdateAndDeleteAreCommitted() throws Exception
  {
    ViewObject emps = am.findViewObject("EmpView1");
    emps.executeQuery();
    Row r = emps.createRow();
    emps.insertRow(r);
    // The key is set after insertRow; the commit still writes the row under EMPNO 8000.
    r.setAttribute("Empno", Integer.valueOf(8000));
    r.setAttribute("Ename", "NEWMAN");
    r.setAttribute("Sal", new BigDecimal(1200));
    r.setAttribute("Deptno", Integer.valueOf(10));
    find(emps, 7369).setAttribute("Sal", new BigDecimal(900));
    find(emps, 7900).remove();
    // One commit posts all three changes: the insert of 8000, the salary of 7369 and the delete of
    // 7900.
    am.getTransaction().commit();

    assertEquals("NEWMAN", HrTables.query(URL, "SELECT ENAME FROM EMP WHERE EMPNO = 8000"));
    assertEquals(0, new BigDecimal(900).compareTo((BigDecimal) sal(7369)));
    assertNull(sal(7900));
    emps.executeQuery();
    // 5 is the five seeded rows plus 8000 minus 7900.
    assertEquals(5, emps.getRowCount());
  }

  @Test
  public void rollbackRestoresRowsAndDatabase() throws Exception
  {
    ViewObjectImpl emps = (ViewObjectImpl) am.findViewObject("EmpView1");
    emps.executeQuery();
    Row r = emps.createRow();
    r.setAttribute("Empno", Integer.valueOf(8100));
    emps.insertRow(r);
    find(emps, 7566).setAttribute("Sal", new BigDecimal(3500));
    emps.setCurrentRow(find(emps, 7782));
    emps.removeCurrentRow();
    // postChanges writes the insert, update and delete to the database without committing, so the
    // rollback that follows must undo database rows as well as the view's rows.
    am.getTransaction().postChanges();
    am.getTransaction().rollback();

    assertNull(sal(8100));
    assertEquals(0, new BigDecimal(2975).compareTo((BigDecimal) sal(7566)));
    // After the rollback, 8100 is gone and CLARK is back, so the view again holds five rows.
    assertEquals(5, emps.getRowCount());
    assertEquals(0, new BigDecimal(2975).compareTo((BigDecimal) find(emps, 7566).getAttribute("Sal")));
    assertEquals("CLARK", find(emps, 7782).getAttribute("Ename"));
  }

  /** Locking mode 3 (optupdate): updates and deletes compare the values read, so a row changed since is not written. */
  @Test
  public void optUpdateLockingWritesOnlyRowsUnchangedSinceRead() throws Exception
  {
    // Two rows of its own keep the seeded rows untouched; the finally block deletes them.
    HrTables.execute(URL, "INSERT INTO EMP VALUES (8200, 'OPT', 1000, 10), (8201, 'OPT', 1000, 10)");
    DBTransactionImpl txn = (DBTransactionImpl) am.getTransaction();
    txn.setLockingMode(3);
    try
    {
      ViewObjectImpl emps = (ViewObjectImpl) am.findViewObject("EmpView1");
      emps.executeQuery();
      // No one changed 8200 since it was read, so in mode 3 the update is written.
      find(emps, 8200).setAttribute("Sal", new BigDecimal(1500));
      txn.commit();
      assertEquals(0, new BigDecimal(1500).compareTo((BigDecimal) sal(8200)));

      Row moved = find(emps, 8201);
      // The row is changed over another connection after the view read it, so the values the
      // delete compares no longer match and the commit fails.
      HrTables.execute(URL, "UPDATE EMP SET ENAME = 'MOVED' WHERE EMPNO = 8201");
      moved.remove();
      try
      {
        txn.commit();
        fail();
      }
      catch (RowNotFoundException e)
      {
        // Rolling back drops the failed removal, so the next commit starts without it.
        txn.rollback();
      }
      assertEquals("MOVED", HrTables.query(URL, "SELECT ENAME FROM EMP WHERE EMPNO = 8201"));

      // The cached 8200 holds the values this module itself committed, so they still match and the
      // delete goes through.
      find(emps, 8200).remove();
      txn.commit();
      assertNull(sal(8200));
    }
    finally
    {
      // Sets mode 1 and deletes both rows, so the shared module and tables are left for the other
      // tests.
      txn.setLockingMode(1);
      HrTables.execute(URL, "DELETE FROM EMP WHERE EMPNO IN (8200, 8201)");
    }
  }

  @Test
  public void rowKeyedBeforeInsertIntoUnexecutedRowSetIsListedOnce() throws Exception
  {
    // A fresh instance whose query has never run.
    ViewObject vo = am.createViewObject("Unexecuted", "test.hr.EmpView");
    Row r = vo.createRow();
    r.setAttribute("Empno", Integer.valueOf(9001));
    vo.insertRow(r);
    // Expected count is every EMP row in the database plus the one new row; one more would mean
    // the inserted row was listed twice.
    assertEquals(((Number) HrTables.query(URL, "SELECT COUNT(*) FROM EMP")).intValue() + 1, vo.getRowCount());
    am.getTransaction().rollback();
    // The rollback discards row 9001 first, then the instance is removed from the module.
    vo.remove();
  }

  @Test
  public void rowsMadeElsewhereReachTheViewAfterListeningIsTurnedOffAndOn()
  {
    ViewObjectImpl emps = (ViewObjectImpl) am.findViewObject("EmpView1");
    ViewObject other = am.createViewObject("OtherEmps", "test.hr.EmpView");
    emps.executeQuery();
    int count = emps.getRowCount();
    // Listening is turned off and on again; EmpView1 must still be subscribed, so a row created
    // through the second view of the same entity shows up in its count.
    emps.setListenToEntityEvents(false);
    emps.setListenToEntityEvents(true);
    Row r = other.createRow();
    r.setAttribute("Empno", Integer.valueOf(8300));
    other.insertRow(r);
    assertEquals(count + 1, emps.getRowCount());
    am.getTransaction().rollback();
    other.remove();
  }

  @Test
  public void validatorsAndMandatoryAttributesRejectBadValues()
  {
    ViewObjectImpl emps = (ViewObjectImpl) am.findViewObject("EmpView1");
    emps.executeQuery();
    Row king = find(emps, 7839);
    try
    {
      // 20000 is rejected by a validator on Sal; the exception carries the rejected value and the
      // row keeps 5000.
      king.setAttribute("Sal", new BigDecimal(20000));
      fail();
    }
    catch (AttrValException e)
    {
      assertEquals(new BigDecimal(20000), e.getAttrValue());
    }
    assertEquals(0, new BigDecimal(5000).compareTo((BigDecimal) king.getAttribute("Sal")));

    ViewObject depts = am.findViewObject("DeptView1");
    depts.executeQuery();
    Row d = depts.createRow();
    try
    {
      // PARIS is refused at set time, before the row is even inserted, while BOSTON is accepted
      // below.
      d.setAttribute("Loc", "PARIS");
      fail();
    }
    catch (AttrValException e)
    {
      assertEquals("PARIS", e.getAttrValue());
    }
    d.setAttribute("Deptno", Integer.valueOf(40));
    d.setAttribute("Loc", "BOSTON");
    depts.insertRow(d);
    try
    {
      // Dname is never set, and DEPT declares it NOT NULL; the commit fails with an
      // AttrValException carrying the code checked below, not with a SQL error.
      am.getTransaction().commit();
      fail();
    }
    catch (AttrValException e)
    {
      assertEquals("27014", e.getErrorCode());
    }
    // Drops the pending department 40.
    am.getTransaction().rollback();
  }

  /** A change listener on an attribute with no veto listener is told the value before the set. */
  @Test
  public void changeListenerGetsTheOldValue()
  {
    List<PropertyChangeEvent> events = new ArrayList<>();
    // Records every event into the list; the assertion reads only the first.
    PropertyChangeListener l = events::add;
    EntityDefImpl emp = EntityDefImpl.findDefObject("test.hr.Emp");
    // Registered on the entity definition for Ename and removed in the finally block through
    // Ename's attribute definition.
    emp.addPropertyChangeListener("Ename", l);
    try
    {
      ViewObject emps = am.findViewObject("EmpView1");
      emps.executeQuery();
      find(emps, 7900).setAttribute("Ename", "JAMESON");
      assertEquals("JAMES", events.get(0).getOldValue());
    }
    finally
    {
      // Without this removal, later sets of Ename in other tests would keep adding events to this
      // list.
      emp.getAttributeDefImpl("Ename").removePropertyChangeListener(l);
      am.getTransaction().rollback();
    }
  }

  /** An iterator's range prepared for a batch of service messages, as a remote client's request does. */
  @Test
  public void eventsStillFireAfterAPreparationWhoseQueryFailed()
  {
    ViewObjectImpl emps = (ViewObjectImpl) am.createViewObject("BatchEmps", "test.hr.EmpView");
    // A column that does not exist makes the batch-mode preparation's query fail; the JboException
    // is expected and swallowed.
    emps.setWhereClause("NOSUCH = 1");
    try
    {
      emps.getDefaultRowSet().getDefaultRowSetIterator().prepareRangeForBatchMode(true, -1, 0, 10, false);
      fail();
    }
    catch (JboException e)
    {
    }
    // With the bad clause cleared the query runs; the test then checks that a listener added
    // afterwards still receives rowInserted.
    emps.setWhereClause(null);
    emps.executeQuery();
    final List<String> events = new ArrayList<>();
    emps.addListener(new RowSetListener()
    {
      public void rangeRefreshed(RangeRefreshEvent e) {}
      public void rangeScrolled(ScrollEvent e) {}
      public void rowInserted(InsertEvent e) { events.add("inserted"); }
      public void rowDeleted(DeleteEvent e) {}
      public void rowUpdated(UpdateEvent e) {}
      public void navigated(NavigationEvent e) {}
    });
    Row r = emps.createRow();
    r.setAttribute("Empno", Integer.valueOf(8400));
    emps.insertRow(r);
    assertTrue(events.contains("inserted"));
    am.getTransaction().rollback();
    emps.remove();
  }
}
