package oracle.jbo.server.emd.manager;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home of the management bean, looked up over JNDI as "BC4JManager".
 */
public interface BC4JManagerHome extends EJBHome
{
  /**
   * The client's way to get the remote interface; creation failures come back as CreateException.
   */
  BC4JManager create() throws RemoteException, CreateException;
}
