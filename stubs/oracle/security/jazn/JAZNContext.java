// Stands in for the sign-in/authorization service's entry point: its realms, permission classes and configuration, kept in memory.
package oracle.security.jazn;

import oracle.security.jazn.policy.PermissionClassManager;
import oracle.security.jazn.realm.RealmManager;

public class JAZNContext
{
  private static final RealmManager csRealmManager = new RealmManager();
  private static final PermissionClassManager csPermClsMgr = new PermissionClassManager();
  private static final JAZNConfig csConfig = new JAZNConfig();

  public static RealmManager getRealmManager()
  {
    return csRealmManager;
  }

  public static PermissionClassManager getPermissionClassManager()
  {
    return csPermClsMgr;
  }

  public static JAZNConfig getJAZNConfig()
  {
    return csConfig;
  }
}
