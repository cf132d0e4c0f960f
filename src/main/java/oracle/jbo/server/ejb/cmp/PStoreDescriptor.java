package oracle.jbo.server.ejb.cmp;

/**
 * Creates and finds the stores of one kind of persistent bean (an entity definition).
 */
public interface PStoreDescriptor
{
}
