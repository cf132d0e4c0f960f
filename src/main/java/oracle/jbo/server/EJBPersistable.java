package oracle.jbo.server;

/**
 * Marks an attribute whose value moves between a row and a container-managed bean.
 */
public interface EJBPersistable
{
}
