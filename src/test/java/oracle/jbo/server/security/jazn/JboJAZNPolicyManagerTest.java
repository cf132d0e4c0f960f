/*
 * Sets up a JAZN realm hr in which scott holds the clerk role and adams holds none, grants clerk
 * update on Emp's Sal and create on Emp, and installs a JAAS configuration whose entry hr runs the
 * nested Login module. The shared module am then enforces authorization through the JAZN policy
 * manager and context. Each setSal call picks the acting user by writing the user principal into
 * the session environment, then writes the salary of employee 7369. A second module, created over
 * JNDI, shows that Login accepts the right password and refuses a wrong one.
 */
package oracle.jbo.server.security.jazn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import oracle.jbo.ApplicationModule;
import oracle.jbo.ApplicationModuleHome;
import oracle.jbo.JboContext;
import oracle.jbo.JboException;
import oracle.jbo.Key;
import oracle.jbo.Row;
import oracle.jbo.ReadOnlyAttrException;
import oracle.jbo.ViewObject;
import oracle.jbo.common.PropertyMetadata;
import oracle.jbo.server.ApplicationModuleImpl;
import oracle.jbo.server.HrTables;
import oracle.security.jazn.JAZNContext;
import oracle.security.jazn.realm.Realm;
import oracle.security.jazn.realm.RealmRole;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Entity attribute permissions granted to a role reach the session's users in that role, and only them. */
public class JboJAZNPolicyManagerTest
{
  /**
   * DB_CLOSE_DELAY=-1 keeps the named in-memory H2 database alive after its last connection
   * closes, so the module created in createLogsUserIn connects to the same data HrTables.start
   * loaded.
   */
  private static final String URL = "jdbc:h2:mem:jazn;DB_CLOSE_DELAY=-1";
  /**
   * Shared by every test; the user principal that setSal writes into its environment stays there
   * for whichever test runs next.
   */
  private static ApplicationModuleImpl am;

  /** The JAAS entry's login module: signs in hr/scott with the password tiger. */
  public static class Login implements LoginModule
  {
    /**
     * Set by initialize, which JAAS calls before login; login asks it for the name and password.
     */
    private CallbackHandler mHandler;

    public void initialize(Subject subject, CallbackHandler handler, Map shared, Map options)
    {
      mHandler = handler;
    }

    public boolean login() throws LoginException
    {
      NameCallback name = new NameCallback("user");
      PasswordCallback pwd = new PasswordCallback("password", false);
      try
      {
        // Both callbacks go in one call; any failure of the handler becomes a LoginException
        // carrying the cause's text.
        mHandler.handle(new Callback[] { name, pwd });
      }
      catch (Exception e)
      {
        throw new LoginException(e.toString());
      }
      // Name and password must both match exactly; the FailedLoginException carries the name that
      // was tried.
      if (!"hr/scott".equals(name.getName()) || !"tiger".equals(new String(pwd.getPassword())))
        throw new FailedLoginException(name.getName());
      return true;
    }

    /**
     * commit, abort and logout accept without conditions and add no principals, because initialize
     * keeps no subject; the outcome rests on login alone.
     */
    public boolean commit()
    {
      return true;
    }

    public boolean abort()
    {
      return true;
    }

    public boolean logout()
    {
      return true;
    }
  }

  @BeforeClass
  public static void start() throws Exception
  {
    Realm hr = JAZNContext.getRealmManager().createRealm("hr");
    JAZNContext.getJAZNConfig().setDefaultRealm("hr");
    RealmRole clerk = hr.getRoleManager().createRole("clerk");
    // adams is created without a role, so neither of the grants below, both made to clerk, reaches
    // him.
    hr.getRoleManager().grantRole(hr.getUserManager().createUser("scott"), clerk);
    hr.getUserManager().createUser("adams");
    // Each permission name is the entity definition, then the attribute if any, then a slash and
    // the action.
    JAZNContext.getJAZNConfig().getPolicyManager().getRealmPolicy(hr)
      .grant(clerk, new JboJAZNEntityAttributePermission("test.hr.Emp.Sal/update"));
    JAZNContext.getJAZNConfig().getPolicyManager().getRealmPolicy(hr)
      .grant(clerk, new JboJAZNEntityPermission("test.hr.Emp/create"));

    // Replaces the JVM-wide JAAS configuration: the name hr, which create passes as
    // jbo.security.loginmodule, maps to Login as REQUIRED, and any other name gets null.
    Configuration.setConfiguration(new Configuration()
    {
      public AppConfigurationEntry[] getAppConfigurationEntry(String name)
      {
        return "hr".equals(name) ? new AppConfigurationEntry[] { new AppConfigurationEntry(Login.class.getName(),
          AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, new HashMap()) } : null;
      }
    });
    // Security is switched on by putting the three class and enforcement settings into the started
    // session's environment Hashtable, not by passing them to start.
    am = (ApplicationModuleImpl) HrTables.start(URL);
    Hashtable env = am.getSession().getEnvironment();
    env.put("jbo.security.enforce", "Authorization");
    env.put(PropertyMetadata.PN_POLICY_MANAGER.pName, JboJAZNPolicyManager.class.getName());
    env.put("jbo.security.context", JboJAZNContext.class.getName());
  }

  @AfterClass
  public static void stop()
  {
    HrTables.stop(am);
    // Removes the configuration set in start so later test classes in the same JVM do not meet
    // Login.
    Configuration.setConfiguration(null);
  }

  /** The module created through JNDI (LOCAL or COLO) with security enforced and hr/scott's credentials. */
  private static ApplicationModule create(String platform, String password) throws Exception
  {
    Hashtable env = new Hashtable();
    env.put(Context.INITIAL_CONTEXT_FACTORY, JboContext.JBO_CONTEXT_FACTORY);
    env.put("DeployPlatform", platform);
    env.put("jbo.security.enforce", "Authorization");
    env.put(PropertyMetadata.PN_POLICY_MANAGER.pName, JboJAZNPolicyManager.class.getName());
    env.put("jbo.security.context", JboJAZNContext.class.getName());
    env.put("jbo.security.loginmodule", "hr");
    env.put(Context.SECURITY_PRINCIPAL, "hr/scott");
    env.put(Context.SECURITY_CREDENTIALS, password);
    // A wrong password makes this call throw a JboException, which createLogsUserIn expects.
    return ((ApplicationModuleHome) new InitialContext(env).lookup("test.hr.TestModule")).create();
  }

  @Test
  public void createLogsUserIn() throws Exception
  {
    ApplicationModule scott = create("LOCAL", "tiger");
    // The new module has its own transaction, so it connects to the same named database as user
    // sa.
    scott.getTransaction().connect(URL, "sa", "");
    Row r = scott.findViewObject("EmpView1").findByKey(new Key(new Object[] { Integer.valueOf(7369) }), 1)[0];
    r.setAttribute("Sal", new BigDecimal(900));
    HrTables.stop(scott);
    try
    {
      create("COLO", "lion");
      fail("wrong password");
    }
    catch (JboException e)
    {
      assertEquals("33021", e.getErrorCode());
    }
  }

  private static void setSal(String user)
  {
    // The setting stays until another setSal call replaces it.
    am.getSession().getEnvironment().put(PropertyMetadata.USER_PRINCIPAL.pName, user);
    ViewObject emps = am.findViewObject("EmpView1");
    Row r = emps.findByKey(new Key(new Object[] { Integer.valueOf(7369) }), 1)[0];
    // The update permission on Sal is checked at this write; a user without it gets
    // ReadOnlyAttrException here.
    r.setAttribute("Sal", new BigDecimal(900));
  }

  @Test
  public void userInRoleGetsGrantedPermission()
  {
    setSal("hr/scott");
    // Rolling back restores 7369's salary for the other tests.
    am.getTransaction().rollback();
    // Empno, Ename, Sal, Deptno: the attribute grant on Sal, the entity grant (create) elsewhere
    assertArrayEquals(new byte[] { 1, 1, 2, 1 }, am.getEntityAttributesPermission("test.hr.Emp"));
  }

  @Test
  public void userOfDefaultRealmIsInGrantedRole()
  {
    // no realm prefix: the default realm, hr, is asked
    assertTrue(new JboJAZNUserManager(new JboJAZNContext()).isUserInRole("scott", "clerk"));
  }

  @Test
  public void userWithoutRoleIsRefused()
  {
    try
    {
      setSal("adams");
      fail("adams is not a clerk");
    }
    catch (ReadOnlyAttrException e)
    {
      // without the update permission the view row finds Sal read only
      assertEquals("27008", e.getErrorCode());
    }
    // All four bytes are zero: adams holds no permission on any Emp attribute.
    assertArrayEquals(new byte[4], am.getEntityAttributesPermission("test.hr.Emp"));
  }
}
