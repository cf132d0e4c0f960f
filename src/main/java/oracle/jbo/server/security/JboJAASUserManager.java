package oracle.jbo.server.security;

/** Tells the roles of a user ("realm/user", or a user of the default realm). */
public interface JboJAASUserManager
{
  /**
   * The policy manager prefixes each returned role with the user's realm before asking for
   * permissions.
   */
  String[] getRoles(String user);
}
