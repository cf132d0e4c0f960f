// Stand-in for the maker's service-message library: something a service message can be sent to.
package oracle.svcmsg;

public interface SvcMsgSender
{
  /** Processes the message's requests and returns the message of their responses. */
  ServiceMessage sendServiceMessage(ServiceMessage msg);
}
