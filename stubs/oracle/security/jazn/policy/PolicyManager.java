// Stands in for the sign-in/authorization service's policy store: one global policy and one policy per realm.
package oracle.security.jazn.policy;

import java.util.HashMap;

import oracle.security.jazn.realm.Realm;

public class PolicyManager
{
  private final GlobalPolicy mGlobal = new GlobalPolicy();
  private final HashMap mRealmPolicies = new HashMap();

  public GlobalPolicy getGlobalPolicy()
  {
    return mGlobal;
  }

  /** The realm's policy, made on first use. */
  public synchronized RealmPolicy getRealmPolicy(Realm realm)
  {
    RealmPolicy p = (RealmPolicy)mRealmPolicies.get(realm);
    if (p == null)
      mRealmPolicies.put(realm, p = new RealmPolicy());
    return p;
  }
}
