package oracle.jbo.common.remote.corba;

import oracle.jbo.common.remote.SessionInfo;

/** Operations of the remote application module home: creates a root module for a client session. */
public interface RemoteApplicationModuleHomeOperations {
  /**
   * The two declared exceptions are the only user exceptions returned to the client.
   */
  RemoteApplicationModule create(SessionInfo session) throws RemoteJboException, ClientAuthenticationException;
}
