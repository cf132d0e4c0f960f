/*
 * Starts the HR module on H2 in Oracle compatibility mode and exercises transaction helpers
 * directly. It covers a sequence read, findByPrimaryKey with lock and refresh, executeCommand, a
 * prepared statement from the transaction, the database clock and dumpQueryResult. Changes the
 * module makes are rolled back; only the DEPT edits made over plain JDBC persist.
 */
package oracle.jbo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import oracle.jbo.ApplicationModule;
import oracle.jbo.Key;
import oracle.jbo.RowAlreadyDeletedException;
import oracle.jbo.SQLStmtException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Sequences, entities found by key, locked and refreshed, and the raw SQL helpers, on H2 in Oracle mode. */
public class TransactionHelpersTest
{
  private static final String URL = "jdbc:h2:mem:txnhelpers;MODE=Oracle;DB_CLOSE_DELAY=-1";
  private static ApplicationModule am;
  private static DBTransaction txn;

  @BeforeClass
  public static void start() throws Exception
  {
    am = HrTables.start(URL);
    txn = (DBTransaction) am.getTransaction();
  }

  @AfterClass
  public static void stop()
  {
    HrTables.stop(am);
  }

  /** A missing sequence fails with the query it was read by. */
  @Test
  public void missingSequenceFailsWithItsQuery()
  {
    try
    {
      // NO_SEQ does not exist, so the read fails, and the exception's message carries the SQL that
      // was run.
      new SequenceImpl("NO_SEQ", txn).getData();
      fail();
    }
    catch (SQLStmtException e)
    {
      assertEquals("27122", e.getErrorCode());
      assertTrue(e.getMessage().contains("select NO_SEQ.nextval from dual"));
    }
  }

  @Test
  public void entityFoundByKeyIsLockedAndRefreshed() throws Exception
  {
    EntityImpl dept = txn.findByPrimaryKey("test.hr.Dept", new Key(new Object[] { Integer.valueOf(30) }));
    assertEquals("SALES", dept.getAttribute("Dname"));
    // lock() takes a database row lock, so the plain JDBC update on another connection must then
    // time out.
    dept.lock();
    assertTrue(dept.isLocked());
    try
    {
      HrTables.execute(URL, "SET LOCK_TIMEOUT 100; UPDATE DEPT SET LOC = 'BOSTON' WHERE DEPTNO = 30");
      fail();
    }
    catch (SQLException e)
    {
      assertEquals(50200, e.getErrorCode()); // H2's lock timeout: the row is held FOR UPDATE
    }
    // Rolling back releases the row lock before the same row is updated over JDBC.
    am.getTransaction().rollback();

    HrTables.execute(URL, "UPDATE DEPT SET DNAME = 'MARKETING' WHERE DEPTNO = 30");
    // refresh reads the row again, so the name changed outside the module shows up.
    dept.refresh(0);
    assertEquals("MARKETING", dept.getAttribute("Dname"));

    // A key with no row gives null, not an exception.
    assertNull(txn.findByPrimaryKey("test.hr.Dept", new Key(new Object[] { Integer.valueOf(99) })));
    HrTables.execute(URL, "INSERT INTO DEPT VALUES (50, 'GONE', NULL)");
    EntityImpl gone = txn.findByPrimaryKey("test.hr.Dept", new Key(new Object[] { Integer.valueOf(50) }));
    // The row is deleted over JDBC after the module found it, so refresh raises
    // RowAlreadyDeletedException with the code checked below.
    HrTables.execute(URL, "DELETE FROM DEPT WHERE DEPTNO = 50");
    try
    {
      gone.refresh(0);
      fail();
    }
    catch (RowAlreadyDeletedException e)
    {
      assertEquals("25019", e.getErrorCode());
    }
  }

  @Test
  public void rawSqlHelpersRunStatements() throws Exception
  {
    ApplicationModuleImpl ami = (ApplicationModuleImpl) am;
    // 2 is the number of rows in department 10 (CLARK and KING).
    assertEquals(2, ami.executeCommand("UPDATE EMP SET SAL = SAL + 1 WHERE DEPTNO = 10"));
    PreparedStatement ps = txn.createPreparedStatement("SELECT SAL FROM EMP WHERE EMPNO = ?", 1);
    ps.setInt(1, 7839);
    try (ResultSet rs = ps.executeQuery())
    {
      rs.next();
      // The prepared statement runs on the module's own connection, so it sees the uncommitted
      // raise, 5000 + 1.
      assertEquals(0, new BigDecimal(5001).compareTo(rs.getBigDecimal(1)));
    }
    ps.close();
    am.getTransaction().rollback();
    Object sal = HrTables.query(URL, "SELECT SAL FROM EMP WHERE EMPNO = 7839");
    // After the rollback the JDBC read shows KING's salary back at 5000.
    assertEquals(0, new BigDecimal(5000).compareTo((BigDecimal) sal));

    long now = System.currentTimeMillis();
    Timestamp t = ((DBTransactionImpl) txn).getCurrentDbTime();
    // Only a one-minute window is checked, since the database clock and the JVM clock are read at
    // different moments.
    assertTrue(Math.abs(t.getTime() - now) < 60000);

    // The String array supplies the header names in place of the column names; columns are
    // tab-separated and each row ends with a newline, and DEPTNO < 30 with ORDER BY 1 gives
    // exactly 10 and 20.
    assertEquals("NO\tNAME\n10\tACCOUNTING\n20\tRESEARCH\n",
                 ami.dumpQueryResult("SELECT DEPTNO, DNAME FROM DEPT WHERE DEPTNO < 30 ORDER BY 1", null,
                                     new String[] { "NO", "NAME" }));
    try
    {
      // A missing table gives an SQLStmtException with its own code, distinct from the one the
      // missing sequence gave.
      ami.executeCommand("UPDATE NO_TABLE SET X = 1");
      fail();
    }
    catch (SQLStmtException e)
    {
      assertEquals("27121", e.getErrorCode());
    }
  }
}
