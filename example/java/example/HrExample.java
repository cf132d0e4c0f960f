/*
 * The order in main matters: the tables are made and filled before the module starts, and the
 * module's transaction connects to the same URL and user before any query runs. That connection is
 * dropped last. createTables and startModule are static and share nothing but the values passed to
 * them.
 */
package example;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;

import oracle.jbo.ApplicationModule;
import oracle.jbo.ApplicationModuleHome;
import oracle.jbo.JboContext;
import oracle.jbo.JboException;
import oracle.jbo.Row;
import oracle.jbo.ViewObject;

/**
 * The host's part of a local deployment: makes two tables in an in-memory H2 database, starts the
 * HrModule application module through JNDI from its XML definitions (example/model), connects its
 * transaction and prints the rows of two queries.
 */
public class HrExample
{
  /**
   * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after createTables closes its connection,
   * so the transaction's later connection still sees the tables and rows.
   */
  public static final String URL = "jdbc:h2:mem:hr;DB_CLOSE_DELAY=-1";

  public static void createTables(String url) throws Exception
  {
    try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement s = c.createStatement())
    {
      s.execute("CREATE TABLE DEPT (DEPTNO INT PRIMARY KEY, DNAME VARCHAR(14))");
      s.execute("CREATE TABLE EMP (EMPNO INT PRIMARY KEY, ENAME VARCHAR(10), SAL NUMERIC(7,2), "
                + "DEPTNO INT REFERENCES DEPT)");
      s.execute("INSERT INTO DEPT VALUES (10, 'ACCOUNTING'), (20, 'RESEARCH'), (30, 'SALES')");
      s.execute("INSERT INTO EMP VALUES (7369, 'SMITH', 800, 20), (7566, 'JONES', 2975, 20), "
                + "(7782, 'CLARK', 2450, 10), (7839, 'KING', 5000, 10), (7900, 'JAMES', 950, 30)");
    }
  }

  /** Looks the module's home up as a local deployment and creates the root application module. */
  public static ApplicationModule startModule(String amDefName) throws Exception
  {
    Hashtable env = new Hashtable();
    env.put(Context.INITIAL_CONTEXT_FACTORY, JboContext.JBO_CONTEXT_FACTORY);
    env.put("DeployPlatform", "LOCAL");
    ApplicationModuleHome home = (ApplicationModuleHome) new InitialContext(env).lookup(amDefName);
    return home.create();
  }

  public static void main(String[] args) throws Exception
  {
    System.setProperty("jbo.SQLBuilder", "SQL92");
    createTables(URL);
    ApplicationModule am = startModule("example.model.HrModule");
    am.getTransaction().connect(URL, "sa", "");

    ViewObject emps = am.findViewObject("EmpView1");
    // The bound value 1000 keeps three of the five employees: KING 5000, JONES 2975 and CLARK 2450
    // print in that order under the descending sort, while SMITH 800 and JAMES 950 are left out.
    emps.setWhereClause("Emp.SAL > ?");
    emps.setWhereClauseParams(new Object[] { new BigDecimal(1000) });
    emps.setOrderByClause("Emp.SAL DESC");
    emps.executeQuery();
    System.out.println("Employees earning more than 1000:");
    while (emps.hasNext())
    {
      Row r = emps.next();
      System.out.println("  " + r.getAttribute("Empno") + " " + r.getAttribute("Ename") + " " + r.getAttribute("Sal"));
    }

    ViewObject depts = am.findViewObject("DeptSummary1");
    depts.executeQuery();
    System.out.println("Departments:");
    while (depts.hasNext())
    {
      Row r = depts.next();
      // DeptSummary1 rows are read by position, so the order of the three printed values follows
      // the attribute order of that view's definition.
      System.out.println("  " + r.getAttribute(0) + " " + r.getAttribute(1) + " " + r.getAttribute(2));
    }

    try
    {
      // 'Salary' is not the attribute name used above ('Sal'), so this read ends in the catch
      // below, which prints the exception's message.
      emps.first().getAttribute("Salary");
    }
    catch (JboException e)
    {
      System.out.println("Bad attribute name: " + e.getMessage());
    }
    am.getTransaction().disconnect();
  }
}
