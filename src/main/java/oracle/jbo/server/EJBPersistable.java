package oracle.jbo.server;

import oracle.jbo.Row;

/**
 * An attribute whose value moves between a row and a container-managed bean.
 */
public interface EJBPersistable
{
  /** Copies the attribute's value from the row into the bean. */
  void storeToBean(Object bean, Row row);

  /** Copies the bean's value of the attribute into the row. */
  void beanToStore(Object bean, Row row);
}
