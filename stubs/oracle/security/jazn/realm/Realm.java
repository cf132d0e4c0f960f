// Stands in for the sign-in/authorization service's realm: its users and roles.
package oracle.security.jazn.realm;

public class Realm
{
  private final RoleManager mRoleManager = new RoleManager(this);
  private final UserManager mUserManager = new UserManager();

  public RoleManager getRoleManager()
  {
    return mRoleManager;
  }

  public UserManager getUserManager()
  {
    return mUserManager;
  }
}
