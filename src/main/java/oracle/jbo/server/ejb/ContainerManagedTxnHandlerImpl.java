package oracle.jbo.server.ejb;

import oracle.jbo.server.DefaultJTATxnHandlerImpl;

/**
 * Handler for a bean whose transactions the EJB container manages. The container reports the
 * transaction's progress to the bean (SessionSynchronization), and the bean forwards it here.
 */
public class ContainerManagedTxnHandlerImpl extends DefaultJTATxnHandlerImpl
{
  /** Nothing to register: the container's callbacks arrive through the bean. */
  protected void doRegister()
  {
  }

  /** The container's transaction has begun; the DB transaction has nothing to do until it ends. */
  public void afterBegin()
  {
  }

  /** Posts the pending changes before the container completes its transaction. */
  public void beforeCompletion()
  {
    postChanges();
  }

  /**
   * The container's outcome decides the DB side: a commit runs commit(), anything else runs
   * rollback(), so both transactions end the same way.
   */
  public void afterCompletion(boolean committed)
  {
    if (committed)
      commit();
    else
      rollback();
  }
}
