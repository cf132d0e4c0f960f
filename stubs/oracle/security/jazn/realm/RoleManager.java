// Stands in for the sign-in/authorization service's roles of a realm and their grants to users and roles.
package oracle.security.jazn.realm;

import java.security.Principal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class RoleManager
{
  private final Realm mRealm;
  private final HashMap mRoles = new HashMap();
  private final HashMap mGrants = new HashMap();

  RoleManager(Realm realm)
  {
    mRealm = realm;
  }

  public synchronized RealmRole createRole(String name)
  {
    RealmRole r = new RealmRole(name, mRealm);
    mRoles.put(name, r);
    return r;
  }

  /** The named role; null when there is none. */
  public synchronized RealmRole getRole(String name)
  {
    return (RealmRole)mRoles.get(name);
  }

  public synchronized void grantRole(Principal grantee, RealmRole role)
  {
    Set s = (Set)mGrants.get(grantee);
    if (s == null)
      mGrants.put(grantee, s = new HashSet());
    s.add(role);
  }

  /** The roles granted to the grantee; unless direct, also the roles granted to those roles. */
  public synchronized Set getGrantedRoles(Principal grantee, boolean direct)
  {
    Set roles = new HashSet();
    Set given = (Set)mGrants.get(grantee);
    if (given == null)
      return roles;
    for (Iterator i = given.iterator(); i.hasNext(); )
    {
      RealmRole r = (RealmRole)i.next();
      if (roles.add(r) && !direct)
        roles.addAll(getGrantedRoles(r, false));
    }
    return roles;
  }
}
