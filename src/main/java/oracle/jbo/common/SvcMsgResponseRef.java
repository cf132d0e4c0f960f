package oracle.jbo.common;

import oracle.svcmsg.ResponseRef;

/**
 * A reference to a marshalled object by its id (-1 for none).
 */
public class SvcMsgResponseRef extends ResponseRef
{
  public SvcMsgResponseRef(int operation, String name, int refId)
  {
    super(operation, name);
    // A single int value: the object's id, or -1 when there is none.
    setIntValues(new int[] { refId });
  }
}
