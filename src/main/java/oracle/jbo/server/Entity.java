package oracle.jbo.server;

import oracle.jbo.Key;
import oracle.jbo.Row;
import oracle.jbo.StructureDef;

/**
 * An entity row: it validates, posts and takes part in the transaction, and contains other
 * entities as their validation and post manager.
 */
public interface Entity extends Row, ValidationListener, ValidationManager, TransactionListener,
                                TransactionPostListener, TransactionManager
{
  /**
   * EJBEntityImpl hands this key out as the persistence key of its row.
   */
  Key getPrimaryKey();

  StructureDef getStructureDef();

  /** Refreshes the row from the database or from its original values, as refreshType says. */
  void refresh(int refreshType);
}
