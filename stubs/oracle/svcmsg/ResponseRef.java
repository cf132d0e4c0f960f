// Stand-in for the maker's service-message library: response values naming an object by the id in int value 0.
package oracle.svcmsg;

public class ResponseRef extends ResponseValues implements Cloneable
{
  public ResponseRef(int operation, String name)
  {
    super(operation, name);
  }

  /** The referenced object's id, or -1 for none. */
  public int getRefId()
  {
    return (mIntValues != null && mIntValues.length > 0) ? mIntValues[0] : -1;
  }

  /** A copy that shares the value arrays. */
  public Object clone()
  {
    try
    {
      return super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      throw new InternalError(e.getMessage());
    }
  }
}
