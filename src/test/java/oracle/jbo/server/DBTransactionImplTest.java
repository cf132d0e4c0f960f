package oracle.jbo.server;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;

import example.HrExample;
import oracle.jbo.ApplicationModule;
import oracle.jbo.ApplicationModuleHome;
import oracle.jbo.JboContext;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

/** Transactions of modules started on the test.hr model: shared between sessions, and connected again. */
public class DBTransactionImplTest
{
  private static final String URL = "jdbc:h2:mem:dbtxntest;DB_CLOSE_DELAY=-1";

  @BeforeClass
  public static void tables() throws Exception
  {
    // Tables are made once; each test starts and stops its own module.
    HrTables.tables(URL);
  }

  /** A shared transaction clearing its caches on commit, with no view cache listener added. */
  @Test
  public void sharedTransactionCommitsWithCacheClearing() throws Exception
  {
    Hashtable env = new Hashtable();
    env.put(Context.INITIAL_CONTEXT_FACTORY, JboContext.JBO_CONTEXT_FACTORY);
    env.put("DeployPlatform", "LOCAL");
    // Names the shared transaction this module joins.
    env.put("jbo.shared.txn", "DBTransactionImplTest");
    ApplicationModule am = ((ApplicationModuleHome) new InitialContext(env).lookup("test.hr.TestModule")).create();
    // User sa with an empty password is H2's default account.
    am.getTransaction().connect(URL, "sa", "");
    try
    {
      DBTransactionImpl txn = (DBTransactionImpl) am.getTransaction();
      // Set before commit so the commit takes the cache clearing path.
      txn.setClearCacheOnCommit(true);
      txn.commit();
    }
    finally
    {
      HrTables.stop(am);
    }
  }

  /** A transaction connected through a DataSource, so with no JDBC URL, connected again by force. */
  @Test
  public void dataSourceConnectionReconnects() throws Exception
  {
    // The default builder is Oracle's, so SQL92 is chosen for H2.
    System.setProperty("jbo.SQLBuilder", "SQL92");
    ApplicationModule am = HrExample.startModule("test.hr.TestModule");
    JdbcDataSource ds = new JdbcDataSource();
    ds.setURL(URL);
    ds.setUser("sa");
    try
    {
      DBTransactionImpl2 txn = (DBTransactionImpl2) am.getTransaction();
      txn.connectToDataSource(ds, false);
      // True forces a new connection although the current one is open; with no URL it can only
      // come from the DataSource.
      txn.reconnect(true);
      // Rows are readable again after reconnecting.
      assertEquals(5, am.findViewObject("EmpView1").getEstimatedRowCount());
    }
    finally
    {
      HrTables.stop(am);
    }
  }
}
