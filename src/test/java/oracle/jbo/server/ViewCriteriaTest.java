/*
 * Builds view criteria on an example Emp view, applies them and checks both the SQL produced and
 * the employee names fetched, then filters already-fetched rows in memory with RowQualifier
 * expressions. The criteria tests reuse one ViewCriteria, clearing it between cases and ending
 * with applyViewCriteria(null) so the next query returns all five employees again. The helpers let
 * a test set an attribute and add a criteria row in one call, and collect names in row order.
 */
package oracle.jbo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import oracle.jbo.ApplicationModule;
import oracle.jbo.Row;
import oracle.jbo.ViewCriteria;
import oracle.jbo.ViewCriteriaRow;
import oracle.jbo.ViewObject;
import oracle.jbo.expr.JISyntaxError;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** View criteria turned into the query's where clause, and rows filtered in memory by a RowQualifier. */
public class ViewCriteriaTest
{
  /**
   * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so rows inserted
   * through HrTables.execute are seen by the application module.
   */
  private static final String URL = "jdbc:h2:mem:vctest;DB_CLOSE_DELAY=-1";
  /**
   * Attribute indexes in EmpView, as passed to the criteria rows' setAttribute(int, ...).
   */
  private static final int ENAME = 1, SAL = 2, DEPTNO = 3;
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

  private static List names(Row[] rows)
  {
    List l = new ArrayList();
    for (int i = 0; i < rows.length; i++)
      l.add(rows[i].getAttribute("Ename"));
    return l;
  }

  private static List names(ViewObject vo)
  {
    List l = new ArrayList();
    // Resets the view object first, so a list is read from the first row even after an earlier
    // walk left the iterator at the end.
    vo.reset();
    while (vo.hasNext())
      l.add(vo.next().getAttribute("Ename"));
    return l;
  }

  private static ViewCriteriaRow row(ViewCriteria vc, int attr, String value)
  {
    // Adding the new row to the criteria before returning it lets a caller set further attributes,
    // which are joined with AND inside that row.
    ViewCriteriaRow r = vc.createViewCriteriaRow();
    r.setAttribute(attr, value);
    vc.add(r);
    return r;
  }

  @Test
  public void criteriaRowsBecomeTheWhereClause()
  {
    ViewObject emps = am.createViewObject("Crit", "example.model.EmpView");
    ViewCriteria vc = emps.createViewCriteria();
    row(vc, SAL, "> 1000").setAttribute(DEPTNO, "10");
    row(vc, ENAME, "SM*");
    emps.applyViewCriteria(vc);
    emps.executeQuery();
    String sql = ((ViewObjectImpl) emps).getQuery();
    assertTrue(sql, sql.contains("Emp.SAL > 1000") && sql.contains("Emp.DEPTNO = 10") && sql.contains("LIKE 'SM%'"));
    // Each criteria row is one OR branch: SAL > 1000 with DEPTNO 10 gives CLARK and KING, and SM*
    // gives SMITH.
    assertEquals(List.of("SMITH", "CLARK", "KING"), names(emps));

    // a row joined by AND NOT excludes what it matches; an empty row adds nothing
    vc.clear();
    row(vc, SAL, "> 900");
    row(vc, DEPTNO, "IN (10, 30)").setConjunction(ViewCriteriaRow.VCROW_CONJ_AND | ViewCriteriaRow.VCROW_CONJ_NOT);
    vc.add(vc.createViewCriteriaRow());
    emps.applyViewCriteria(vc);
    emps.executeQuery();
    // SAL > 900 AND NOT DEPTNO IN (10, 30) leaves only department 20 above 900, which is JONES.
    assertEquals(List.of("JONES"), names(emps));

    // values read through the attributes' format hints; character columns compared in upper case
    vc.clear();
    vc.setUseAttributeFormatHint(true);
    ViewCriteriaRow r = row(vc, ENAME, "CL*");
    r.setAttribute(SAL, "2450");
    r.setUpperColumns(true);
    emps.applyViewCriteria(vc);
    emps.executeQuery();
    sql = ((ViewObjectImpl) emps).getQuery();
    assertTrue(sql, sql.contains("UPPER(Emp.ENAME) LIKE 'CL%'") && sql.contains("Emp.SAL = 2450"));
    assertEquals(List.of("CLARK"), names(emps));

    emps.applyViewCriteria(null);
    emps.executeQuery();
    assertEquals(5, emps.getRowCount());
    emps.remove();
  }

  @Test
  public void quoteInACriteriaValueIsMatchedAsText() throws Exception
  {
    // The quote inside the name must stay part of the literal, or the generated SQL would break or
    // match other rows.
    HrTables.execute(URL, "INSERT INTO EMP VALUES (7950, 'O''NEIL', 1100, 20)");
    ViewObject emps = am.createViewObject("Quote", "example.model.EmpView");
    try
    {
      ViewCriteria vc = emps.createViewCriteria();
      row(vc, ENAME, "O'NEIL");
      row(vc, ENAME, "O'N*");
      emps.applyViewCriteria(vc);
      emps.executeQuery();
      // Both criteria rows match the same row, and since they are ORed it comes back once.
      assertEquals(List.of("O'NEIL"), names(emps));
    }
    finally
    {
      emps.remove();
      HrTables.execute(URL, "DELETE FROM EMP WHERE EMPNO = 7950");
    }
  }

  @Test
  public void criteriaNotForQueryFilterFetchedRows()
  {
    ViewObject emps = am.createViewObject("Mem", "example.model.EmpView");
    ViewCriteria vc = emps.createViewCriteria();
    vc.setCriteriaForQuery(false);
    row(vc, SAL, "> 1000");
    row(vc, ENAME, "J*");
    emps.applyViewCriteria(vc);
    emps.executeQuery();
    // With setCriteriaForQuery(false) the criteria become an in-memory filter, so the value never
    // reaches the SQL.
    assertFalse(((ViewObjectImpl) emps).getQuery().contains("1000"));
    // SMITH is the only row failing both Sal > 1000 and J*; JAMES passes through the name.
    assertEquals(List.of("JONES", "CLARK", "KING", "JAMES"), names(emps));

    // the qualifier made from the criteria goes when the criteria are removed
    emps.applyViewCriteria(null);
    emps.executeQuery();
    assertEquals(5, emps.getRowCount());
    emps.remove();
  }

  @Test
  public void rowQualifierLikeFollowsSqlLike()
  {
    ViewObjectImpl emps = (ViewObjectImpl) am.createViewObject("Like", "example.model.EmpView");
    emps.executeQuery();
    assertEquals(List.of("JONES", "JAMES"), names(emps.getFilteredRows(new RowQualifier("Ename LIKE 'J_%S'"))));
    // The dot is a literal character rather than a wildcard, so KING is not matched.
    assertEquals(List.of(), names(emps.getFilteredRows(new RowQualifier("Ename LIKE 'K.NG'"))));
    emps.remove();
  }

  @Test
  public void rowQualifierPicksRowsInMemory()
  {
    ViewObjectImpl emps = (ViewObjectImpl) am.createViewObject("Qual", "example.model.EmpView");
    emps.executeQuery();
    assertEquals(List.of("JONES"), names(emps.getFilteredRows(new RowQualifier("Sal > 1000 AND Deptno = 20"))));
    assertEquals(List.of("JONES", "JAMES"), names(emps.getFilteredRows(new RowQualifier("Ename LIKE 'J%'"))));
    assertEquals(List.of("SMITH", "JAMES"), names(emps.getFilteredRows(new RowQualifier("Sal < 1000 OR Ename = 'NOBODY'"))));
    // a qualifier set on the view object filters the rows as they are fetched
    emps.setRowQualifier(new RowQualifier("Deptno = 20"));
    emps.executeQuery();
    assertEquals(List.of("SMITH", "JONES"), names(emps));
    emps.setRowQualifier(null);

    // bind names read the row set's where-clause parameters by position
    emps.setWhereClause("Emp.SAL >= ?");
    emps.setWhereClauseParams(new Object[] { new BigDecimal(2450) });
    emps.executeQuery();
    // :1 and ? both name the first where-clause parameter, 2450; above it only JONES and KING
    // remain, and KING is excluded.
    assertEquals(List.of("JONES"), names(emps.getFilteredRows(new RowQualifier("Sal > :1 AND NOT (Ename = 'KING')"))));
    assertEquals(List.of("CLARK"), names(emps.getFilteredRows(new RowQualifier("Sal <= ?"))));
    try
    {
      emps.getFilteredRows(new RowQualifier("Salary > 1"));
      fail();
    }
    catch (JISyntaxError e)
    {
      // An unknown attribute name fails with a syntax error that names it.
      assertTrue(e.getMessage(), e.getMessage().contains("Salary"));
    }
    emps.remove();
  }
}
