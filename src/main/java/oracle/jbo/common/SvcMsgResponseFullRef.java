package oracle.jbo.common;

/**
 * A reference that also describes the object: int value 0 is its id, the other values are the
 * object's description.
 */
public class SvcMsgResponseFullRef extends SvcMsgResponseRef
{
  public SvcMsgResponseFullRef(int operation, String name)
  {
    // Starts with id -1, the mark for no object.
    super(operation, name, -1);
  }
}
