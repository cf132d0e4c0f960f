package oracle.jbo.common;

import oracle.jbo.common.ws.WSApplicationModuleImpl;
import oracle.svcmsg.ServiceMessage;

/**
 * Handles the service messages sent to one application module.
 */
public interface AppModuleRequestHandler
{
  ServiceMessage sendServiceMessage(ServiceMessage svcMsg);

  ServiceMessage sendWorkingSetRequests(String hostName, WSApplicationModuleImpl ws, ServiceMessage svcMsg);
}
