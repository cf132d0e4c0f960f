package oracle.jbo.domain;

import oracle.jbo.Transaction;

/**
 * A value type of an attribute that wraps a plain JDBC value.
 */
public interface DomainInterface
{
  /** The wrapped value, as it is bound to SQL. */
  Object getData();

  /** Tells the value which row owns it, its transaction and the attribute's factory arguments. */
  void setContext(DomainOwnerInterface owner, Transaction trans, Object factoryArguments);
}
