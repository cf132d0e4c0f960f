package oracle.jbo.server;

import oracle.jbo.Key;

/**
 * A view row (named as the RowClass of a view definition) that backs an EJB entity bean: the bean
 * container knows it by its persistence key, the primary key of the row's entity.
 */
public class EJBEntityImpl extends ViewRowImpl
{
  public Key getPersistenceKey()
  {
    // The key of entity 0, the row's first entity usage.
    return getEntity(0).getPrimaryKey();
  }
}
