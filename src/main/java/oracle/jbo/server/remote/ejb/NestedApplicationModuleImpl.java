/*
 * Serves a nested application module by delegating message handling and removal to the superclass
 * and turning every failure into a JboException.
 */
package oracle.jbo.server.remote.ejb;

import oracle.jbo.JboException;
import oracle.jbo.server.remote.AbstractRemoteApplicationModuleImpl;
import oracle.svcmsg.ServiceMessage;

public class NestedApplicationModuleImpl
  extends AbstractRemoteApplicationModuleImpl {
  
  public ServiceMessage doMessage(ServiceMessage pServiceMessage) {
    try {
      return super.sync(pServiceMessage);
    }
    catch (Exception e) {
      processException(e);
    }
    // processException always throws, passing a JboException through as is and wrapping anything
    // else, so this line is reached only when sync returns normally.
    return null;
  }
	
  public void riRemove()  {
    try {
      super.remove();
    }
    catch (Exception e) {
      processException(e);
    }
  }
  protected void processException(Exception e) {
    if(e instanceof JboException) {
      throw (JboException)e;
    }
    throw new JboException(e);
  }
}
