// Stands in for the sign-in/authorization service's role of a realm.
package oracle.security.jazn.realm;

import java.security.Principal;

public class RealmRole implements Principal
{
  private final String mName;
  private final Realm mRealm;

  RealmRole(String name, Realm realm)
  {
    mName = name;
    mRealm = realm;
  }

  public String getName()
  {
    return mName;
  }

  public Realm getRealm()
  {
    return mRealm;
  }
}
