package oracle.jbo.server.security;

import oracle.jbo.AttributeDef;
import oracle.jbo.server.EntityDefImpl;

/** A policy manager that reads the permissions granted to the roles of a JAAS security context. */
public interface JboJAASPolicyManager extends JboPolicyManager
{
  JboJAASContext getJAASContext();

  /**
   * The permission granted to the role ("realm/role", or a role of the default realm) on the
   * target; ATTR_PERMISSIONS.length or more when none is.
   */
  byte getPermission(String role, String domain);

  /**
   * Per attribute, the highest permission any of the user's roles has on "Entity.Attr" or, when
   * a role has none there, on the entity; 0 (read only) when no role has one.
   */
  default byte[] getEntityAttributesPermission(String user, String entityName)
  {
    AttributeDef[] attrs = EntityDefImpl.findDefObject(entityName).getAttributeDefs();
    byte[] perms = new byte[attrs.length];
    // A null user gets all zeros, which is read only on every attribute.
    if (user == null)
      return perms;
    String[] roles = getJAASContext().getUserManager().getRoles(user);
    // roles are named in the user's realm ("realm/" prefix, as the user manager reads it)
    int sep = user.indexOf('/');
    // For "hr/scott" the realm is "hr/" and roles are asked as "hr/clerk". A user with no '/' or a
    // leading one uses the bare role names.
    String realm = (sep > 0) ? user.substring(0, sep + 1) : "";
    int n = JboPermission.ATTR_PERMISSIONS.length;
    for (int r = 0; r < roles.length; r++)
    {
      byte onEntity = getPermission(realm + roles[r], entityName);
      for (int k = 0; k < attrs.length; k++)
      {
        byte p = getPermission(realm + roles[r], entityName + "." + attrs[k].getName());
        // A value at or past n means no grant on the attribute, so the role's grant on the entity
        // applies.
        if (p >= n)
          p = onEntity;
        int i = attrs[k].getIndex();
        // The highest grant across roles wins. With three names, 0 to 2 are kept and 3 or more
        // never lowers or sets a value.
        if (p < n && p > perms[i])
          perms[i] = p;
      }
    }
    return perms;
  }
}
