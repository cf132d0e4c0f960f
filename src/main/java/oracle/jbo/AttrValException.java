package oracle.jbo;

import com.sun.java.util.collections.ArrayList;

/**
 * An attribute failed. The parameters are the owner's object type code, the owner's name, the
 * attribute name and the value.
 */
public class AttrValException extends ValidationException
{
  Object mAttrValue;
  int mRowType;
  Key mRowKey;

  public AttrValException(int objType, Class resClass, String errorCode, String ownerName,
                          String attrName)
  {
    this(objType, resClass, errorCode, ownerName, attrName, null);
  }

  public AttrValException(int objType, Class resClass, String errorCode, String ownerName,
                          String attrName, Object value)
  {
    // Parameter order {type code, owner, attribute, value} is what doEntityToVOMapping reads at 0,
    // 1 and 2.
    super(resClass, errorCode, new Object[] {new Integer(objType), ownerName, attrName, value});
    mAttrValue = value;
  }

  public AttrValException(int objType, Class resClass, String errorCode, String ownerName,
                          String attrName, Object value, Exception[] excs, boolean peers)
  {
    this(objType, resClass, errorCode, ownerName, attrName, value);
    setExceptions(excs);
    // Set after this(...) so the flag is not left at its default.
    mPeers = peers;
  }

  public AttrValException(Class resClass, String errorCode, String ownerName, String attrName,
                          Object value, ArrayList excs, boolean peers)
  {
    // excs must not be null. The type code is 0, so doEntityToVOMapping leaves such an exception
    // alone.
    this(0, resClass, errorCode, ownerName, attrName, value,
         (Exception[])excs.toArray(new Exception[excs.size()]), peers);
  }

  public Object getAttrValue()
  {
    return mAttrValue;
  }

  public boolean hasPeerExceptions()
  {
    return mPeers;
  }

  public void addToExceptions(Throwable ex)
  {
    addToDetails(ex);
  }

  /** Names the row that failed, with its object type code. */
  public void setRowKey(int rowType, Key key)
  {
    mRowType = rowType;
    mRowKey = key;
  }

  /** The key of the failed row when it is an entity row, else null. */
  public Key getEntityKey()
  {
    return (mRowType == 121) ? mRowKey : null;
  }

  /** An entity attribute failure is restated for the first view object with that attribute. */
  public void doEntityToVOMapping(ApplicationModule am, ViewObject[] vos)
  {
    super.doEntityToVOMapping(am, vos);
    Object[] params = mErrorParams;
    // Only entity-level failures (type code 121, as in getEntityKey) are restated.
    if (params == null || params.length < 3 || !new Integer(121).equals(params[0]))
    {
      return;
    }
    for (int i = 0; vos != null && i < vos.length; i++)
    {
      if (vos[i] != null && vos[i].lookupAttributeDef((String)params[2]) != null)
      {
        // Changes mErrorParams in place, so getMessage shows the view object's name afterwards.
        // View objects without the attribute are skipped.
        params[0] = new Integer(111);
        params[1] = vos[i].getName();
        return;
      }
    }
  }
}
