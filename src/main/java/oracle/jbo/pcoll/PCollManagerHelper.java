package oracle.jbo.pcoll;

import java.sql.Connection;

/**
 * The owner of a PCollManager (the transaction), which supplies the connection the persist
 * manager works on.
 */
public interface PCollManagerHelper
{
  /** A connection for the persist manager's own use, or null if none may be made. */
  public Connection getPersistManagerConnection();
}
