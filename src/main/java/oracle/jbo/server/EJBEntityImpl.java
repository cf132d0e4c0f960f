package oracle.jbo.server;

import oracle.jbo.Key;

/**
 * An entity that backs an EJB entity bean: the bean container knows it by its persistence key,
 * the entity's primary key.
 */
public class EJBEntityImpl extends EntityImpl
{
  public Key getPersistenceKey()
  {
    return getPrimaryKey();
  }
}
