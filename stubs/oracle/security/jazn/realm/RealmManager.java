// Stands in for the sign-in/authorization service's register of realms, kept in memory.
package oracle.security.jazn.realm;

import java.util.HashMap;

public class RealmManager
{
  private final HashMap mRealms = new HashMap();

  public synchronized Realm createRealm(String name)
  {
    Realm r = new Realm();
    mRealms.put(name, r);
    return r;
  }

  /** The named realm; null when there is none. */
  public synchronized Realm getRealm(String name)
  {
    return (Realm)mRealms.get(name);
  }
}
