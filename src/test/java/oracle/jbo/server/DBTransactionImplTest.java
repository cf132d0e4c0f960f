package oracle.jbo.server;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;

import oracle.jbo.ApplicationModule;
import oracle.jbo.ApplicationModuleHome;
import oracle.jbo.JboContext;
import org.junit.BeforeClass;
import org.junit.Test;

/** Transactions of modules started on the test.hr model: shared between sessions, and connected again. */
public class DBTransactionImplTest
{
  private static final String URL = "jdbc:h2:mem:dbtxntest;DB_CLOSE_DELAY=-1";

  @BeforeClass
  public static void tables() throws Exception
  {
    HrTables.tables(URL);
  }

  /** A shared transaction clearing its caches on commit, with no view cache listener added. */
  @Test
  public void sharedTransactionCommitsWithCacheClearing() throws Exception
  {
    Hashtable env = new Hashtable();
    env.put(Context.INITIAL_CONTEXT_FACTORY, JboContext.JBO_CONTEXT_FACTORY);
    env.put("DeployPlatform", "LOCAL");
    env.put("jbo.shared.txn", "DBTransactionImplTest");
    ApplicationModule am = ((ApplicationModuleHome) new InitialContext(env).lookup("test.hr.TestModule")).create();
    am.getTransaction().connect(URL, "sa", "");
    try
    {
      DBTransactionImpl txn = (DBTransactionImpl) am.getTransaction();
      txn.setClearCacheOnCommit(true);
      txn.commit();
    }
    finally
    {
      HrTables.stop(am);
    }
  }
}
