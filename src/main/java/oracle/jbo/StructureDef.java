package oracle.jbo;

/**
 * A definition made of attribute definitions (an entity, a view definition ...).
 */
public interface StructureDef
{
  /**
   * ViewObject inherits this alongside its indexed getAttributeDef.
   */
  AttributeDef[] getAttributeDefs();
}
