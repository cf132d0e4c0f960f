/* Stand-in for the in-database server's EJB persistence API: what identifies a persisted bean. */
package oracle.aurora.ejb.persistence;

public interface BeanIdentifier
{
  Object getPrimaryKey();

  Object getHandle();
}
