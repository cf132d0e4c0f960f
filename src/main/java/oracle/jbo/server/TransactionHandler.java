package oracle.jbo.server;

import java.sql.Connection;

/**
 * Carries out the transaction work of a DBTransaction on its JDBC connection: opening, commit,
 * rollback and close, and the bracketing calls around begin, suspension, activation and
 * passivation.
 */
public interface TransactionHandler
{
  void begin();

  void suspend();

  void resume();

  void beginActivation();

  void endActivation();

  /**
   * Paired with endPassivation; beginActivation is paired with endActivation in the same way.
   */
  void beginPassivation();

  void endPassivation();

  void handleOpen(Connection conn);

  /** fBegin: whether a new transaction should start after this one. */
  void handleCommit(Connection conn, boolean fBegin);

  /**
   * fBegin has the same meaning as for handleCommit: whether a new transaction starts afterwards.
   */
  void handleRollback(Connection conn, boolean fBegin);

  void handleClose(Connection conn);
}
