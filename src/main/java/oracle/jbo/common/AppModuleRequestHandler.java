package oracle.jbo.common;

import oracle.svcmsg.ServiceMessage;

/**
 * Handles the service messages sent to one application module.
 */
public interface AppModuleRequestHandler
{
  /**
   * Passes svcMsg to the module and returns its answer as a service message.
   */
  ServiceMessage sendServiceMessage(ServiceMessage svcMsg);
}
