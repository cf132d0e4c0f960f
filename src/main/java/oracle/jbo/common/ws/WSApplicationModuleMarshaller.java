package oracle.jbo.common.ws;

import java.io.Serializable;

import oracle.jbo.common.ObjectMarshaller;
import oracle.svcmsg.ServiceMessage;

/**
 * Marshals an application module's objects and responses for its remote client, and runs the
 * client's working sets against the module.
 */
public interface WSApplicationModuleMarshaller
{
  WSApplicationModuleImpl getCurrentWorkingSet();

  /**
   * Binds ws for doWork; finishSyncWorkingSet ends the binding.
   */
  void syncWorkingSet(WSApplicationModuleImpl ws);

  void finishSyncWorkingSet(WSApplicationModuleImpl ws, boolean success);

  ServiceMessage sendWorkingSetRequests(String responseName, WSApplicationModuleImpl ws, ServiceMessage requests);

  /** Name of the request being answered. */
  String getResponseName();

  /** The id the client knows obj by, or -1. */
  int getRemoteObjectId(Object obj);

  Object marshal(Object obj);

  Object marshalForActivate(Object implObj);

  void addResponse(Serializable result);

  void setDataModelRefresh(boolean refresh);

  ObjectMarshaller getObjectMarshaller();
}
