package oracle.jbo.server;

/**
 * A two-ended relation between row definitions: an entity association or a view link.
 */
public interface Association
{
  /**
   * This names the relation itself, not either of its ends.
   */
  String getName();

  /** The attributes of the named end, or null when no end has that name. */
  AttributeDefImpl[] getAttributeDefImplsByEndName(String endName);
}
