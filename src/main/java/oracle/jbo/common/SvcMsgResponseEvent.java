package oracle.jbo.common;

/**
 * An event on a marshalled object; int values: object id, sequence number.
 */
public class SvcMsgResponseEvent extends SvcMsgResponseValues
{
  public SvcMsgResponseEvent(int operation, String name, int objectId, int seqId)
  {
    super(operation, name);
    // The order is fixed: the id is at 0 and the sequence number at 1.
    setIntValues(new int[] { objectId, seqId });
  }
}
