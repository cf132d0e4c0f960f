package oracle.jbo.server.emd.manager;

import java.io.Serializable;

/**
 * Serializable value object for one property: name, current value, description and whether it may
 * be edited ("true"/"false").
 */
public class PropertyData implements Serializable
{
  private String mPName;
  /**
   * mPDef holds the property's current value.
   */
  private String mPDef;
  private String mPDesc;
  /**
   * Kept as the String "true" or "false", not a boolean, so readers compare text.
   */
  private String mEditable;

  public PropertyData(String pName, String pDef, String pDesc, String editable)
  {
    mPName = pName;
    mPDef = pDef;
    mPDesc = pDesc;
    mEditable = editable;
  }

  public String getPName()
  {
    return mPName;
  }

  public String getPDef()
  {
    return mPDef;
  }

  public String getPDesc()
  {
    return mPDesc;
  }

  public String getEditable()
  {
    return mEditable;
  }
}
