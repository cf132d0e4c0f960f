package oracle.jbo.server.ejb.cmp;

/**
 * The store holding a persistent bean's state (an entity row), handed to the bean by its
 * PStoreDescriptor.
 */
public interface PStore
{
}
