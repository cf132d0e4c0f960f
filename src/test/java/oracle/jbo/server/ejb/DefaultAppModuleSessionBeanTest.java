/*
 * Runs the session bean that hosts an application module against a naming context that a dynamic
 * proxy serves from the shared NAMES map. start creates the H2 tables and registers the data
 * source. It also registers a transaction manager that reports no transaction, and points the
 * initial-context factory property at Naming, so each new default InitialContext reads NAMES until
 * stop clears the properties. create writes the transaction type into NAMES before building each
 * bean, and send and count drive the bean through service messages. The last two tests call the
 * transaction map and the persistence key enumeration directly, with no bean.
 */
package oracle.jbo.server.ejb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;
import javax.transaction.TransactionManager;

import example.HrExample;
import oracle.jbo.Key;
import oracle.jbo.common.JboServiceMessage;
import oracle.jbo.common.SvcMsgRequest;
import oracle.jbo.common.SvcMsgRequestParams;
import oracle.jbo.common.remote.ejb.RemoteApplicationModule;
import oracle.jbo.common.remote.ejb.RemoteJboException;
import oracle.jbo.server.ApplicationModuleImpl;
import oracle.jbo.server.EntityDefImpl;
import oracle.jbo.server.ViewObjectImpl;
import oracle.jbo.server.ejb.cmp.PersistenceKeyEnumImpl;
import oracle.jbo.server.ejb.cmp.TransactionMap;
import oracle.svcmsg.ResponseValues;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The container's part for the stateful bean hosting the default module: its context and naming
 * (transaction type, data source), ejbCreate, service messages, the transaction calls, ejbRemove;
 * the persistence manager's module of the current transaction (TransactionMap) and a finder's keys.
 */
public class DefaultAppModuleSessionBeanTest
{
  /**
   * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes, so the
   * tables made in start stay visible to every bean and module that opens this URL later.
   */
  private static final String URL = "jdbc:h2:mem:ejbbean;DB_CLOSE_DELAY=-1";
  /**
   * Shared by every test and every Naming context; keys are full names because the proxy answers a
   * lookup by its one argument turned into a string.
   */
  static final Map NAMES = new HashMap();

  /** The container's java:comp/env naming, set for this test class only. */
  public static class Naming implements InitialContextFactory
  {
    /**
     * The environment is ignored; each call returns a new proxy over the same NAMES map, so
     * entries added later are seen by contexts made earlier.
     */
    public Context getInitialContext(Hashtable env)
    {
      return (Context)proxy(Context.class, NAMES);
    }
  }

  @BeforeClass
  public static void start() throws Exception
  {
    HrExample.createTables(URL);
    JdbcDataSource ds = new JdbcDataSource();
    ds.setURL(URL);
    ds.setUser("sa");
    NAMES.put("java:comp/env/jdbc/HrDS", ds);
    // Any InitialContext created afterwards without its own factory uses Naming, which is how the
    // bean and the persistence code find the data source and the transaction manager.
    System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Naming.class.getName());
    System.setProperty("jbo.SQLBuilder", "SQL92");
    // the persistence manager's transaction manager, outside any transaction, and its data source
    Map tm = new HashMap();
    // The key is present with a null value, so getTransaction answers null instead of throwing:
    // the proxy decides by containsKey, not by the value.
    tm.put("getTransaction", null);
    NAMES.put("java:comp/pm/TransactionManager", proxy(TransactionManager.class, tm));
    System.setProperty("ORACLE_CONNECT_STRING", "java:comp/env/jdbc/HrDS");
  }

  @AfterClass
  public static void stop()
  {
    System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
    System.clearProperty("jbo.SQLBuilder");
    System.clearProperty("ORACLE_CONNECT_STRING");
  }

  /** An object of the interface answering a method (by name, or by its one argument) from answers. */
  static Object proxy(Class c, Map answers)
  {
    // hashCode and equals go by identity. Any other call is keyed by its one argument, e.g.
    // lookup("java:comp/env/jdbc/HrDS") gives that string. A call with no or several arguments is
    // keyed by the method name, e.g. getCallerPrincipal.
    return Proxy.newProxyInstance(c.getClassLoader(), new Class[] { c }, (p, m, a) -> {
      if (m.getName().equals("hashCode"))
        return System.identityHashCode(p);
      if (m.getName().equals("equals"))
        return p == a[0];
      String key = (a != null && a.length == 1) ? String.valueOf(a[0]) : m.getName();
      // A missed lookup throws NameNotFoundException, as a naming context would, so code that
      // treats a name as optional can carry on; any other unanswered call fails with the method
      // and key.
      if (!answers.containsKey(key) && m.getName().equals("lookup"))
        throw new NameNotFoundException(key);
      if (!answers.containsKey(key))
        throw new IllegalStateException(m.getName() + " " + key);
      return answers.get(key);
    });
  }

  /** A bean of the transaction type, given a context with a remote view and a caller, then created. */
  private static DefaultAppModuleSessionBeanImpl create(String txnType, Hashtable cfg) throws Exception
  {
    // The entry is overwritten on each call, so the most recent create decides the type every
    // later lookup sees.
    NAMES.put("java:comp/env/jbo.ejb.transactiontype", txnType);
    Map ctx = new HashMap();
    // This remote view answers no methods; any call on it would throw IllegalStateException.
    ctx.put("getEJBObject", proxy(RemoteApplicationModule.class, new HashMap()));
    // The lambda is the principal's getName, which the first test expects under jbo.user.principal
    // in the module's session environment.
    ctx.put("getCallerPrincipal", (Principal)() -> "SCOTT");
    DefaultAppModuleSessionBeanImpl bean = new DefaultAppModuleSessionBeanImpl();
    // The context must be set before ejbCreate, since creation reads the caller and the remote
    // view from it.
    bean.setSessionContext((SessionContext)proxy(SessionContext.class, ctx));
    cfg.put("JDBCDataSource", "java:comp/env/jdbc/HrDS");
    bean.ejbCreate(cfg);
    return bean;
  }

  /** Sends one request through the bean; returns the reply's first response and first ref. */
  private static ResponseValues[] send(DefaultAppModuleSessionBeanImpl bean, int op, Object src, Object[] args)
    throws Exception
  {
    JboServiceMessage msg = new JboServiceMessage();
    msg.addRequest(new SvcMsgRequest("r", op, src, null, args, null));
    JboServiceMessage reply = (JboServiceMessage)bean.doMessage(msg);
    // The reply must be unmarshalled before its responses and refs are read.
    reply.unmarshal(null);
    return new ResponseValues[] { (ResponseValues)reply.getResponses().get(0),
                                  reply.getRefs().isEmpty() ? null : (ResponseValues)reply.getRefs().get(0) };
  }

  /** The estimated row count of a query view object created in the module src names. */
  private static long count(DefaultAppModuleSessionBeanImpl bean, Object src) throws Exception
  {
    // The first int of the returned ref is the new view object's id; wrapping it in request params
    // makes that view object the source of the next request.
    ResponseValues vo = send(bean, 151, src, new Object[] { "Rich", "SELECT ENAME FROM EMP WHERE SAL > 1000" })[1];
    SvcMsgRequestParams rich = new SvcMsgRequestParams(229, Integer.valueOf(vo.getIntValues()[0]), null, null, null);
    return send(bean, 61, rich, null)[0].getLongValues()[0];
  }

  @Test
  public void beanManagedBeanAnswersMessagesForNestedModule() throws Exception
  {
    Hashtable cfg = new Hashtable();
    cfg.put("jbo.ejb.txntype", "local");
    DefaultAppModuleSessionBeanImpl bean = create("Bean", cfg);
    // The caller principal from the session context ends up in the module's session environment.
    assertEquals("SCOTT", bean.getApplicationModule().getSession().getEnvironment().get("jbo.user.principal"));

    // The transaction is begun before the nested module is created, and the commit below must
    // leave the module disconnected.
    bean.beginTransaction();
    // a nested module comes back wrapped (4339) around its own description (4328)
    ResponseValues wrapped = send(bean, 154, null, new Object[] { "Hr", "example.model.HrModule" })[1];
    assertEquals(4339, wrapped.getOperation());
    assertEquals("example.model.HrModule", ((ResponseValues)wrapped.getObjectValues()[0]).getObjectValues()[4]);
    // The wrapped reply's first int identifies the nested module, which becomes the source of the
    // next requests.
    SvcMsgRequestParams hr = new SvcMsgRequestParams(235, Integer.valueOf(wrapped.getIntValues()[0]), null, null, null);
    assertArrayEquals(new Object[] { "EmpView1", "DeptSummary1" },
                      (Object[])send(bean, 155, hr, null)[0].getObjectValues()[0]);
    // Three employees of the example tables earn more than 1000.
    assertEquals(3L, count(bean, hr));
    try
    {
      // An unknown module definition must come back as RemoteJboException, and the transaction can
      // still be committed afterwards.
      send(bean, 154, null, new Object[] { "No", "example.model.NoSuchModule" });
      fail();
    }
    catch (RemoteJboException e)
    {
    }
    bean.commitTransaction();
    assertFalse(bean.getApplicationModule().getTransaction().isConnected());

    bean.ejbRemove();
    // After ejbRemove the bean no longer holds a module.
    assertNull(bean.getApplicationModule());
  }

  @Test
  public void containerManagedBeanConnectsForContainerTransaction() throws Exception
  {
    DefaultAppModuleSessionBeanImpl bean = create("Container", new Hashtable());
    // Here no beginTransaction is called: afterBegin alone must connect the module for the
    // container's transaction, and afterCompletion(true) must disconnect it.
    bean.afterBegin();
    assertEquals(3L, count(bean, null));
    bean.beforeCompletion();
    bean.afterCompletion(true);
    assertFalse(bean.getApplicationModule().getTransaction().isConnected());
    bean.ejbRemove();
  }

  @Test
  public void transactionMapOutsideTransactionGivesNewModule() throws Exception
  {
    // The transaction manager in NAMES answers getTransaction with null, so there is no current
    // transaction: the map hands out a new connected module that is not tied to any transaction,
    // and the test removes it.
    ApplicationModuleImpl am = TransactionMap.getCurrentAppModule();
    assertTrue(am.getTransaction().isConnected());
    assertFalse(TransactionMap.isAssociatedWithCurrentTransaction(am));
    am.remove();
  }

  @Test
  public void finderEnumeratesPersistenceKeysOfQueriedRows() throws Exception
  {
    // The finder binds a salary of 2500; the two matching rows give keys 7566 and 7839, in that
    // order.
    ViewObjectImpl vo = (ViewObjectImpl)EntityDefImpl.findDefObject("test.hr.Emp")
      .queryAsCollection("test.hr.EmpKeys", new Object[] { new BigDecimal(2500) });
    ApplicationModuleImpl am = (ApplicationModuleImpl)vo.getApplicationModule();
    List keys = new ArrayList();
    // Each element is a Key; its key values are flattened into one list.
    for (Enumeration e = new PersistenceKeyEnumImpl(vo, am); e.hasMoreElements(); )
      keys.addAll(Arrays.asList(((Key)e.nextElement()).getKeyValues()));
    assertEquals(Arrays.asList(7566, 7839), keys);
    am.remove();
  }
}
