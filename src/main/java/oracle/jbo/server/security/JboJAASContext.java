package oracle.jbo.server.security;

/**
 * The security context a JAAS policy manager is made for (a session names it by
 * jbo.security.context); it gives the user manager.
 */
public interface JboJAASContext
{
  /**
   * JboJAASPolicyManager asks this manager for a user's roles.
   */
  JboJAASUserManager getUserManager();
}
