package oracle.jbo.domain;

import oracle.jbo.CSMessageBundle;
import oracle.jbo.JboException;

/**
 * A value could not be made into an object of the wanted class.
 */
public class DataCreationException extends JboException
{
  private String mAttrInfo;

  public DataCreationException(String className, Throwable cause)
  {
    // A null cause gives a null message argument rather than failing.
    super(CSMessageBundle.class, "27200",
          new Object[] {className, cause == null ? null : cause.toString()});
    addToDetails(cause);
  }

  /** Names the attribute and the value that failed, for the message. */
  public void setAttrInfo(int objType, String ownerName, String attrName, Object value)
  {
    // For example, Sal, Emp and 5x give " (attribute Sal of Emp, value 5x)".
    mAttrInfo = " (attribute " + attrName + " of " + ownerName + ", value " + value + ")";
  }

  public String getMessage()
  {
    return mAttrInfo == null ? super.getMessage() : super.getMessage() + mAttrInfo;
  }
}
