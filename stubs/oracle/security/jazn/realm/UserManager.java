// Stands in for the sign-in/authorization service's users of a realm.
package oracle.security.jazn.realm;

import java.util.HashMap;

public class UserManager
{
  private final HashMap mUsers = new HashMap();

  public synchronized RealmUser createUser(String name)
  {
    RealmUser u = new RealmUser(name);
    mUsers.put(name, u);
    return u;
  }

  /** The named user; null when there is none. */
  public synchronized RealmUser getUser(String name)
  {
    return (RealmUser)mUsers.get(name);
  }
}
