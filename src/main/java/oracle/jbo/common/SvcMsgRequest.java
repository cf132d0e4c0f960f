package oracle.jbo.common;

import oracle.svcmsg.RequestParams;

/**
 * A named request of a service message: an operation on the object with the source id.
 */
public class SvcMsgRequest extends RequestParams
{
  /**
   * The name lets the caller find this request's answer among the message's responses, which carry
   * the same name.
   */
  public SvcMsgRequest(String name, int operation, Object sourceId, int[] ints, Object[] objects,
                       boolean[] booleans)
  {
    super(name, operation, sourceId, ints, objects, booleans);
  }
}
