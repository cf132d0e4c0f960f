/*
 * Tie servant: any object implementing the operations interface can be served without extending
 * the skeleton. Each operation is passed unchanged to the delegate given at construction. Results
 * and RemoteJboException then go back through the skeleton's _invoke.
 */
package oracle.jbo.common.remote.corba;

import oracle.svcmsg.ResponseValues;
import oracle.svcmsg.ServiceMessage;

/** Tie servant: the skeleton's operations go to a delegate that implements the operations interface. */
public class RemoteApplicationModulePOATie extends RemoteApplicationModulePOA {
  /**
   * Set only in the constructor. Every operation calls it, so it must not be null.
   */
  private RemoteApplicationModuleOperations mImpl;

  public RemoteApplicationModulePOATie(RemoteApplicationModuleOperations delegate) {
    mImpl = delegate;
  }

  public String riGetClientProxyClassName() throws RemoteJboException {
    return mImpl.riGetClientProxyClassName();
  }

  public RemoteApplicationModule riCreateApplicationModule(String amDefName, String configName) throws RemoteJboException {
    return mImpl.riCreateApplicationModule(amDefName, configName);
  }

  public ResponseValues riGetApplicationModuleInfo() throws RemoteJboException {
    return mImpl.riGetApplicationModuleInfo();
  }

  public RemoteApplicationModule riFindApplicationModule(String amName) throws RemoteJboException {
    return mImpl.riFindApplicationModule(amName);
  }

  public ServiceMessage doMessage(ServiceMessage svcMsg) throws RemoteJboException {
    return mImpl.doMessage(svcMsg);
  }

  public void riRemove() {
    mImpl.riRemove();
  }

  public ResponseValues riFindLocalApplicationModule(String pName) throws RemoteJboException {
    return mImpl.riFindLocalApplicationModule(pName);
  }
}
