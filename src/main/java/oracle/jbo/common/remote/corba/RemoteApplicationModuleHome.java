package oracle.jbo.common.remote.corba;

/** Signature interface of the remote application module home. */
public interface RemoteApplicationModuleHome
  extends RemoteApplicationModuleHomeOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
}
