package oracle.jbo.common;

import oracle.svcmsg.RequestParams;

/**
 * Parameters of a request, or (with a source id) a reference to a server object: the operation
 * says the object's kind (227 iterator, 228 row set, 229 view object, 231 component,
 * 232 application module, 233 row by handle in int parameter 0).
 */
public class SvcMsgRequestParams extends RequestParams
{
  /**
   * Without a source id, the parameters refer to no server object.
   */
  public SvcMsgRequestParams(int operation, int[] ints, Object[] objects, boolean[] booleans)
  {
    this(operation, null, ints, objects, booleans);
  }

  public SvcMsgRequestParams(int operation, Object sourceId, int[] ints, Object[] objects,
                             boolean[] booleans)
  {
    // Parameters carry no name of their own, so the base gets null.
    super(null, operation, sourceId, ints, objects, booleans);
  }
}
