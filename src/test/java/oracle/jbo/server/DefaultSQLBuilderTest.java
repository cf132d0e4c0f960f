/*
 * Creates the HR tables in an in-memory H2 database, then starts one shared module with
 * jbo.SQLBuilder left unset, so the default builder is used. The module is connected through a URL
 * that starts with jdbc:oracle: but names the same in-memory database. Its tests query and lock an
 * employee row, insert a department keyed from a sequence, and start a second module with the
 * OLite builder. Checks read back over plain JDBC on the H2 URL what the module committed.
 */
package oracle.jbo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.SQLException;

import oracle.jbo.ApplicationModule;
import oracle.jbo.Row;
import oracle.jbo.ViewObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The default SQL builder (jbo.SQLBuilder unset) on a jdbc:oracle: URL, a row keyed from a sequence, OLite. */
public class DefaultSQLBuilderTest
{
  private static final String URL = "jdbc:h2:mem:defaultbuilder;DB_CLOSE_DELAY=-1";
  private static ApplicationModule am;

  @BeforeClass
  public static void start() throws Exception
  {
    HrTables.tables(URL);
    // The null builder means connect sets no jbo.SQLBuilder, so the module gets the default
    // builder; only the URL prefix differs from the H2 URL the tables were made with.
    am = HrTables.connect("jdbc:oracle:mem:defaultbuilder;DB_CLOSE_DELAY=-1", "test.hr.TestModule", null);
  }

  @AfterClass
  public static void stop()
  {
    HrTables.stop(am);
  }

  @Test
  public void queriesCommitsAndLocksRows() throws Exception
  {
    ViewObject emps = am.findViewObject("EmpView1");
    // The :1 placeholder is bound from the one-element parameter array, so only department 20
    // (SMITH 800, JONES 2975) is read, and ordering by SAL descending makes JONES the first row.
    emps.setWhereClause("Emp.DEPTNO = :1");
    emps.setWhereClauseParams(new Object[] { Integer.valueOf(20) });
    emps.setOrderByClause("Emp.SAL DESC");
    emps.executeQuery();
    Row jones = emps.first();
    assertEquals("JONES", jones.getAttribute("Ename"));
    // The set alone, with no commit yet, must already hold a database lock on row 7566, so the
    // update on a separate connection below is expected to fail.
    jones.setAttribute("Sal", new BigDecimal(3000));
    try
    {
      HrTables.execute(URL, "SET LOCK_TIMEOUT 100; UPDATE EMP SET SAL = 0 WHERE EMPNO = 7566");
      fail();
    }
    catch (SQLException e)
    {
      assertEquals(50200, e.getErrorCode()); // H2's lock timeout: the row is held FOR UPDATE NOWAIT
    }
    am.getTransaction().commit();
    Object sal = HrTables.query(URL, "SELECT SAL FROM EMP WHERE EMPNO = 7566");
    // compareTo ignores scale, so 3000 matches the NUMERIC(7,2) value 3000.00 read back.
    assertEquals(0, new BigDecimal(3000).compareTo((BigDecimal) sal));
  }

  @Test
  public void rowKeyedFromSequenceIsCommitted() throws Exception
  {
    // The sequence starts at 40, a number no seeded DEPT row has, so the new department is looked
    // up under DEPTNO 40 below.
    HrTables.execute(URL, "CREATE SEQUENCE DEPT_SEQ START WITH 40");
    EntityDefImpl def = EntityDefImpl.findDefObject("test.hr.SeqDept");
    // No key attribute is set here; DEPTNO must come from the sequence for the read of DEPTNO 40
    // to find OPERATIONS.
    EntityImpl dept = def.createInstance((DBTransaction) am.getTransaction(), null);
    dept.setAttribute("Dname", "OPERATIONS");
    am.getTransaction().commit();
    assertEquals("OPERATIONS", HrTables.query(URL, "SELECT DNAME FROM DEPT WHERE DEPTNO = 40"));
  }

  @Test
  public void oLiteBuilderStartsAndQueries() throws Exception
  {
    // A second module with the OLite builder on the plain H2 URL; connect sets jbo.SQLBuilder, and
    // stop in the finally block clears it again.
    ApplicationModule lite = HrTables.connect(URL, "test.hr.TestModule", "OLite");
    try
    {
      assertEquals("OLite", ((DBTransactionImpl) lite.getTransaction()).getSQLBuilder().getDbType());
      ViewObject depts = lite.findViewObject("DeptView1");
      depts.executeQuery();
      assertEquals("ACCOUNTING", depts.first().getAttribute("Dname"));
    }
    finally
    {
      HrTables.stop(lite);
    }
  }
}
