// Stands in for the sign-in/authorization service's policy: the permissions granted to each principal.
package oracle.security.jazn.policy;

import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.Subject;

public class JAZNPolicy
{
  private final HashMap mGrants = new HashMap();

  public synchronized void grant(Principal grantee, Permission perm)
  {
    List l = (List)mGrants.get(grantee);
    if (l == null)
      mGrants.put(grantee, l = new ArrayList());
    l.add(perm);
  }

  /** The permissions granted to any principal of the subject (the code source is not looked at). */
  public synchronized PermissionCollection getPermissions(Subject subject, CodeSource cs)
  {
    Permissions perms = new Permissions();
    for (Iterator p = subject.getPrincipals().iterator(); p.hasNext(); )
    {
      List l = (List)mGrants.get(p.next());
      for (int i = 0; l != null && i < l.size(); i++)
        perms.add((Permission)l.get(i));
    }
    return perms;
  }
}
