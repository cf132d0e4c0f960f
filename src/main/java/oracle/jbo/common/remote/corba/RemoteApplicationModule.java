package oracle.jbo.common.remote.corba;

/** Signature interface of the remote application module. */
public interface RemoteApplicationModule
  extends RemoteApplicationModuleOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
}
