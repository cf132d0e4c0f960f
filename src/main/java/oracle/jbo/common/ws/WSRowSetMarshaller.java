package oracle.jbo.common.ws;

/**
 * A server row set (or a view object standing for its default row set) whose rows a client
 * holds by row handle.
 */
public interface WSRowSetMarshaller
{
  /** The client no longer holds the row of this handle. */
  void removeRowHandle(Object handle);
}
