package oracle.jbo.server.security;

/**
 * A permission granted on an entity or an entity attribute; its value is an index into
 * ATTR_PERMISSIONS.
 */
public interface JboPermission
{
  /** Permission names by value, in the scale of AttributeDef.getUpdateableFlag(). */
  String[] ATTR_PERMISSIONS = { "read", "create", "update" };
}
