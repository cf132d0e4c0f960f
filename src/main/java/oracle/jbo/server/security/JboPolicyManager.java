package oracle.jbo.server.security;

/**
 * Answers what a user may do with the attributes of an entity; a session enforcing security
 * asks it for each entity behind a view object.
 */
public interface JboPolicyManager
{
  /**
   * The permission of each attribute of the entity for the user, by attribute index, in the
   * scale of AttributeDef.getUpdateableFlag().
   */
  byte[] getEntityAttributesPermission(String user, String entityName);
}
