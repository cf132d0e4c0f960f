package oracle.jbo.server.remote.corba.vb;

import oracle.jbo.server.remote.corba.RemoteApplicationModuleImpl;

/** Default server class of application modules hosted by VBrokerApplicationHome. */
public class VBrokerApplicationModule extends RemoteApplicationModuleImpl {
  /**
   * Adds nothing to RemoteApplicationModuleImpl except a public no-argument constructor.
   */
  public VBrokerApplicationModule() {
    super();
  }
}
