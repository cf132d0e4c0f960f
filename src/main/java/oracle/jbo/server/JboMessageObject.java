package oracle.jbo.server;

/**
 * A message delivered to a row under a topic (see EntityImpl.OnMessage).
 */
public class JboMessageObject implements java.io.Serializable
{
}
