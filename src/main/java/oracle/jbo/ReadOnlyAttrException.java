package oracle.jbo;

/** An attempt to set a read-only attribute. */
public class ReadOnlyAttrException extends AttrSetValException
{
  public ReadOnlyAttrException(int objType, Class resClass, String errorCode, String ownerName,
                               String attrName)
  {
    // The last parent argument is always null for this exception.
    super(objType, resClass, errorCode, ownerName, attrName, null);
  }
}
