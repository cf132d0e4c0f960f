package oracle.jbo.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import example.HrExample;
import oracle.jbo.ApplicationModule;

/** DEPT(DEPTNO, DNAME, LOC) and EMP for the test.hr model, and its TestModule started and connected. */
public class HrTables
{
  public static ApplicationModule start(String url) throws Exception
  {
    // Fails on a URL whose tables already exist, because CREATE TABLE runs unconditionally.
    tables(url);
    return connect(url, "test.hr.TestModule");
  }

  /** DEPT and EMP with their rows, at url. */
  static void tables(String url) throws Exception
  {
    // DB_CLOSE_DELAY=-1 in the URLs keeps an H2 in-memory database alive after this connection
    // closes, so the tables outlive it.
    try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement s = c.createStatement())
    {
      s.execute("CREATE TABLE DEPT (DEPTNO INT PRIMARY KEY, DNAME VARCHAR(14) NOT NULL, LOC VARCHAR(13))");
      s.execute("CREATE TABLE EMP (EMPNO INT PRIMARY KEY, ENAME VARCHAR(10), SAL NUMERIC(7,2), "
                + "DEPTNO INT REFERENCES DEPT)");
      s.execute("INSERT INTO DEPT VALUES (10, 'ACCOUNTING', 'NEW YORK'), (20, 'RESEARCH', 'DALLAS'), "
                + "(30, 'SALES', 'CHICAGO')");
      // Department 20 holds SMITH and JONES, 10 holds CLARK and KING, and 30 holds JAMES. The
      // tests' expected counts and sums rest on these rows.
      s.execute("INSERT INTO EMP VALUES (7369, 'SMITH', 800, 20), (7566, 'JONES', 2975, 20), "
                + "(7782, 'CLARK', 2450, 10), (7839, 'KING', 5000, 10), (7900, 'JAMES', 950, 30)");
    }
  }

  /** The example's tables at url, and the module amDefName started on them. */
  public static ApplicationModule startExample(String url, String amDefName) throws Exception
  {
    HrExample.createTables(url);
    return connect(url, amDefName);
  }

  /** The module started through JNDI with the SQL92 builder and connected to url. */
  static ApplicationModule connect(String url, String amDefName) throws Exception
  {
    return connect(url, amDefName, "SQL92");
  }

  /** The module started through JNDI with the builder named (null: the default one) and connected to url. */
  static ApplicationModule connect(String url, String amDefName, String builder) throws Exception
  {
    // The property is JVM-wide. A null builder leaves any earlier value in place, so each connect
    // with a builder needs a matching stop.
    if (builder != null)
      System.setProperty("jbo.SQLBuilder", builder);
    ApplicationModule am = HrExample.startModule(amDefName);
    am.getTransaction().connect(url, "sa", "");
    return am;
  }

  public static void stop(ApplicationModule am)
  {
    am.getTransaction().disconnect();
    // Cleared so that the next connect with a null builder gets the default builder.
    System.clearProperty("jbo.SQLBuilder");
  }

  /** A statement run over plain JDBC, on a connection of its own. */
  public static void execute(String url, String sql) throws Exception
  {
    // A new JDBC connection is in auto-commit mode, so the statement is committed before this
    // returns and the module sees it.
    try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement s = c.createStatement())
    {
      s.execute(sql);
    }
  }

  /** The first column of the first row of a query run over plain JDBC, null when there is no row. */
  public static Object query(String url, String sql) throws Exception
  {
    try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement s = c.createStatement();
         java.sql.ResultSet rs = s.executeQuery(sql))
    {
      return rs.next() ? rs.getObject(1) : null;
    }
  }
}
