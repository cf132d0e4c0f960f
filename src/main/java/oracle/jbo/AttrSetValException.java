/*
 * Passes its arguments unchanged to AttrValException, which puts the object type code, owner name,
 * attribute name and value into the message parameters.
 */
package oracle.jbo;

/** Setting an attribute failed. */
public class AttrSetValException extends AttrValException
{
  public AttrSetValException(int objType, Class resClass, String errorCode, String ownerName,
                             String attrName, Object value)
  {
    super(objType, resClass, errorCode, ownerName, attrName, value);
  }

  /**
   * excs become the detail exceptions, and peers is what hasPeerExceptions returns.
   */
  public AttrSetValException(int objType, Class resClass, String errorCode, String ownerName,
                             String attrName, Object value, Exception[] excs, boolean peers)
  {
    super(objType, resClass, errorCode, ownerName, attrName, value, excs, peers);
  }
}
