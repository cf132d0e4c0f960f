package oracle.jbo.server.ejb.cmp;

/**
 * Creates, finds and queries the stores of one kind of persistent bean.
 */
public interface PStoreDescriptor
{
  /** A new store, attached to the bean when it is not null. */
  PStore createStore(Persistent bean);

  /** The store of the bean's primary key, attached to the bean; null when there is none. */
  PStore loadStore(Persistent bean);

  boolean exists(Object key);

  /** The stores chosen by the named query with these parameters. */
  Object queryAsCollection(String name, Object[] params);
}
