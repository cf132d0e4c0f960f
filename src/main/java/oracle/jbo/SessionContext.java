package oracle.jbo;

/**
 * The context a session runs in (for example an EJB session); used as a key for
 * per-session state.
 */
public interface SessionContext
{
}
