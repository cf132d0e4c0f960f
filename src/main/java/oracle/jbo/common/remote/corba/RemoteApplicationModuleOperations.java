package oracle.jbo.common.remote.corba;

import oracle.svcmsg.ResponseValues;
import oracle.svcmsg.ServiceMessage;

/**
 * Operations of the remote application module interface (IDL-to-Java mapping). Strings travel as
 * CORBA::StringValue (null allowed), the messages and responses as serializable values.
 */
public interface RemoteApplicationModuleOperations {
  String riGetClientProxyClassName() throws RemoteJboException;

  /**
   * Either name may arrive null, since strings travel as StringValue.
   */
  RemoteApplicationModule riCreateApplicationModule(String amDefName, String configName) throws RemoteJboException;

  ResponseValues riGetApplicationModuleInfo() throws RemoteJboException;

  RemoteApplicationModule riFindApplicationModule(String amName) throws RemoteJboException;

  ServiceMessage doMessage(ServiceMessage svcMsg) throws RemoteJboException;

  /**
   * Declares no user exception, so its stub turns any user exception reply into MARSHAL.
   */
  void riRemove();

  ResponseValues riFindLocalApplicationModule(String pName) throws RemoteJboException;
}
