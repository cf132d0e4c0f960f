package oracle.jbo.common.ampool;

/**
 * Identifies a client session of a pooled application module; the session's state lives in the
 * passivation store between requests.
 */
public interface SessionCookie
{
  /** Id of the session's passivated state, or -1 when it has none. */
  int getPassivationId();
}
