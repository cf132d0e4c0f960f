package oracle.jbo.server;

import oracle.svcmsg.ServiceMessage;

/**
 * The remote side of an application module: it processes the service messages sent to the
 * module, hears of transaction changes, and closes the piggyback of pool messages.
 */
public interface ApplicationModuleRemoteAdapter
{
  /**
   * Handles one service message sent to the module and returns the response message.
   */
  ServiceMessage processMessage(ServiceMessage msg);

  /** The module's transaction was removed (a new one replaces it). */
  void txnRemoved(DBTransactionImpl oldTxn);

  /** The module has a new transaction. */
  void txnCreated(DBTransactionImpl txn);

  /** Adds the objects marshalled while a pool message ran to the pending response. */
  void finishServiceMessage();

  /** Drops the pending response. */
  void clearServiceMessage();
}
