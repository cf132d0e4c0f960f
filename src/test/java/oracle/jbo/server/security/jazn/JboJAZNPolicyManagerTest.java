package oracle.jbo.server.security.jazn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Hashtable;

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
  private static ApplicationModuleImpl am;

  @BeforeClass
  public static void start() throws Exception
  {
    Realm hr = JAZNContext.getRealmManager().createRealm("hr");
    JAZNContext.getJAZNConfig().setDefaultRealm("hr");
    RealmRole clerk = hr.getRoleManager().createRole("clerk");
    hr.getRoleManager().grantRole(hr.getUserManager().createUser("scott"), clerk);
    hr.getUserManager().createUser("adams");
    JAZNContext.getJAZNConfig().getPolicyManager().getRealmPolicy(hr)
      .grant(clerk, new JboJAZNEntityAttributePermission("test.hr.Emp.Sal/update"));
    JAZNContext.getJAZNConfig().getPolicyManager().getRealmPolicy(hr)
      .grant(clerk, new JboJAZNEntityPermission("test.hr.Emp/create"));

    am = (ApplicationModuleImpl) HrTables.start("jdbc:h2:mem:jazn;DB_CLOSE_DELAY=-1");
    Hashtable env = am.getSession().getEnvironment();
    env.put("jbo.security.enforce", "Authorization");
    env.put(PropertyMetadata.PN_POLICY_MANAGER.pName, JboJAZNPolicyManager.class.getName());
    env.put("jbo.security.context", JboJAZNContext.class.getName());
  }

  @AfterClass
  public static void stop()
  {
    HrTables.stop(am);
  }

  private static void setSal(String user)
  {
    am.getSession().getEnvironment().put(PropertyMetadata.USER_PRINCIPAL.pName, user);
    ViewObject emps = am.findViewObject("EmpView1");
    Row r = emps.findByKey(new Key(new Object[] { Integer.valueOf(7369) }), 1)[0];
    r.setAttribute("Sal", new BigDecimal(900));
  }

  @Test
  public void userInRoleGetsGrantedPermission()
  {
    setSal("hr/scott");
    am.getTransaction().rollback();
    // Empno, Ename, Sal, Deptno: the attribute grant on Sal, the entity grant (create) elsewhere
    assertArrayEquals(new byte[] { 1, 1, 2, 1 }, am.getEntityAttributesPermission("test.hr.Emp"));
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
    assertArrayEquals(new byte[4], am.getEntityAttributesPermission("test.hr.Emp"));
  }
}
