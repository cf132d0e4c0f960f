/*
 * Drives passivation and activation of an HR module on an in-memory H2 database, with the file
 * store and jbo.tmpdir set through system properties for the whole class. prepare builds a known
 * state, change alters it within the same transaction, and check asserts that the prepared state
 * came back. The tests run that sequence against the file store, a second module, the memory
 * store, the snapshot stack and undo save points, then roll back. The names of files already in
 * the temp directory are recorded first, so cleanup deletes only jbo_ps_ files the tests left.
 */
package oracle.jbo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import example.HrExample;
import oracle.jbo.JboException;
import oracle.jbo.JboSerializationException;
import oracle.jbo.Key;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Application module state passivated and activated through the file store, memory store and snapshot stack. */
public class PassivationTest
{
  private static final String URL = "jdbc:h2:mem:passivationtest;DB_CLOSE_DELAY=-1";
  private static final File TMP = new File(System.getProperty("java.io.tmpdir"));
  private static List<String> files;
  private static ApplicationModuleImpl am;

  @BeforeClass
  public static void start() throws Exception
  {
    System.setProperty("jbo.passivationstore", "file");
    System.setProperty("jbo.tmpdir", TMP.getPath());
    files = Arrays.asList(TMP.list());
    HrExample.createTables(URL);
    am = newModule();
  }

  @AfterClass
  public static void stop()
  {
    HrTables.stop(am);
    System.clearProperty("jbo.passivationstore");
    System.clearProperty("jbo.tmpdir");
    // an activated undo save point keeps its file
    for (File f : TMP.listFiles())
      if (f.getName().startsWith("jbo_ps_") && !files.contains(f.getName()))
        f.delete();
  }

  private static ApplicationModuleImpl newModule() throws Exception
  {
    return (ApplicationModuleImpl) HrTables.connect(URL, "example.model.HrModule");
  }

  private static ViewObjectImpl emps(ApplicationModuleImpl m)
  {
    return (ViewObjectImpl) m.findViewObject("EmpView1");
  }

  /** The state saved: a where clause, JONES current, a pending new name. */
  private static void prepare(ApplicationModuleImpl m)
  {
    ViewObjectImpl emps = emps(m);
    // The ? is bound by position to 20, so the view holds SMITH and JONES, and last() makes JONES
    // current with a pending new name.
    emps.setWhereClause("Emp.DEPTNO = ?");
    emps.setWhereClauseParams(new Object[] { Integer.valueOf(20) });
    emps.executeQuery();
    emps.last().setAttribute("Ename", "JONESY");
  }

  /** Changes that state in the same transaction (a rollback drops the snapshot stack). */
  private static void change(ApplicationModuleImpl m)
  {
    ViewObjectImpl emps = emps(m);
    // The pending name on JONES is overwritten and the filter dropped; SMITH first in the full
    // list shows the change took effect before activation.
    emps.getCurrentRow().setAttribute("Ename", "OTHER");
    emps.setWhereClause(null);
    emps.setWhereClauseParams(null);
    emps.executeQuery();
    assertEquals("SMITH", emps.first().getAttribute("Ename"));
  }

  private static void check(ApplicationModuleImpl m)
  {
    ViewObjectImpl emps = emps(m);
    assertEquals("Emp.DEPTNO = ?", emps.getWhereClause());
    // 2 is the number of rows in department 20.
    assertEquals(2, emps.getRowCount());
    assertEquals("JONESY", emps.getCurrentRow().getAttribute("Ename"));
    // The JONESY change must still be pending, not committed, after activation.
    assertTrue(((DBTransactionImpl) m.getDBTransaction()).isDirty());
  }

  @Test
  public void fileStoreRestoresStateIntoSameAndNewModule() throws Exception
  {
    prepare(am);
    // The bytes given are stored with the state and handed back by activateState, as the next
    // assertion checks.
    int id = am.passivateState("client".getBytes());
    change(am);
    assertEquals("client", new String(am.activateState(id, true)));
    check(am);
    am.getTransaction().rollback();

    prepare(am);
    int reserved = am.reserveSnapshotId(0);
    // Passivating into a reserved id returns that same id, which a second module then activates.
    assertEquals(reserved, am.passivateState(reserved, null));
    am.getTransaction().rollback(); // frees JONES' row lock for the new module
    ApplicationModuleImpl other = newModule();
    try
    {
      other.activateState(reserved, false);
      check(other);
      other.getTransaction().commit();
      assertEquals("JONESY", emps(other).findByKey(new Key(new Object[] { 7566 }), 1)[0].getAttribute("Ename"));
      // After removeState the id no longer activates; the test expects the serialization error
      // code 25033.
      other.removeState(reserved);
      try
      {
        other.activateState(reserved, false);
        fail();
      }
      catch (JboSerializationException e)
      {
        assertEquals("25033", e.getErrorCode());
      }
      // Restores JONES' name and commits it, so the table again holds the seeded value.
      emps(other).findByKey(new Key(new Object[] { 7566 }), 1)[0].setAttribute("Ename", "JONES");
      other.getTransaction().commit();
    }
    finally
    {
      other.getTransaction().disconnect();
    }
  }

  @Test
  public void emptyChangeSetAppliesAsNothing()
  {
    DBTransactionImpl txn = (DBTransactionImpl) am.getDBTransaction();
    // Nothing is pending, so the saved change set is empty; applying and removing it must not
    // throw.
    int id = txn.commitAndSaveChangeSet();
    txn.applyChangeSet(id);
    txn.removeChangeSet(id);
  }

  @Test
  public void memoryStoreStackAndUndoSavePoints() throws Exception
  {
    ApplicationModuleImpl mem = newModule();
    // Only this test's own module gets the other store; the shared module keeps the one set for
    // the class.
    mem.setStoreForPassiveState((byte) 2);
    prepare(mem);
    int id = mem.passivateState(null);
    change(mem);
    mem.activateState(id, false);
    check(mem);
    mem.removeState(id);
    mem.getTransaction().rollback();
    mem.getTransaction().disconnect();

    prepare(am);
    id = am.passivateState(null, 1);
    change(am);
    am.activateState(id, null, 1);
    check(am);
    am.getTransaction().rollback();

    prepare(am);
    // The undo id passed in is returned as given and stays valid until it is activated, after
    // which isValidIdForUndo is false.
    assertEquals("before", am.passivateStateForUndo("before", null, 0));
    assertTrue(am.isValidIdForUndo("before"));
    change(am);
    am.activateStateForUndo("before", 0);
    check(am);
    assertFalse(am.isValidIdForUndo("before"));

    id = am.passivateState(null, 1);
    am.getTransaction().rollback(); // drops the in-memory snapshots
    try
    {
      // Activating an id whose snapshot the rollback discarded fails with the code 25054.
      am.activateState(id, null, 1);
      fail();
    }
    catch (JboException e)
    {
      assertEquals("25054", e.getErrorCode());
    }
  }
}
