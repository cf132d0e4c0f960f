package oracle.jbo.domain;

/**
 * A LOB value that can take over the server-side LOB of the value it replaces.
 */
public interface LobInterface
{
  /**
   * serverLob is the replaced value, which holds the server-side LOB.
   */
  void syncServerLob(LobInterface serverLob);
}
