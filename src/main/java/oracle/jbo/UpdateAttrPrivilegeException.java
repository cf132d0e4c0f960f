package oracle.jbo;

/** An attempt to set an attribute without the privilege to update it. */
public class UpdateAttrPrivilegeException extends AttrSetValException
{
  public UpdateAttrPrivilegeException(int objType, Class resClass, String errorCode,
                                      String ownerName, String attrName)
  {
    // Like ReadOnlyAttrException, this passes null as the last parent argument.
    super(objType, resClass, errorCode, ownerName, attrName, null);
  }
}
