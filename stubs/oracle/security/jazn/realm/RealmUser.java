// Stands in for the sign-in/authorization service's user of a realm.
package oracle.security.jazn.realm;

import java.security.Principal;

public class RealmUser implements Principal
{
  private final String mName;

  RealmUser(String name)
  {
    mName = name;
  }

  public String getName()
  {
    return mName;
  }
}
