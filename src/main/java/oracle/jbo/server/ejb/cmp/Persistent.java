package oracle.jbo.server.ejb.cmp;

import javax.ejb.EntityContext;

/**
 * A container-managed bean whose state is kept in a PStore.
 */
public interface Persistent
{
  /**
   * Receives the store the descriptor found for this bean.
   */
  void setStore(PStore store);

  /** The bean's context; its primary key finds the store. */
  EntityContext getEntityContext();
}
