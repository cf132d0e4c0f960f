package oracle.jbo.common.remote.corba;

/** Operations of the server manager interface. */
public interface RemoteApplicationModuleMgrOperations {
  /** Stops the server process. */
  void exitServer();
}
