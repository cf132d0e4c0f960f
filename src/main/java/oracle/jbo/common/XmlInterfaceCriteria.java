package oracle.jbo.common;

import com.sun.java.util.collections.HashMap;

import oracle.jbo.common.xml.Criteria;

/**
 * XML writing options of the XMLInterface calls: the detail depth, the attribute map
 * (attribute name to the number of levels to write) and the row option flags.
 */
public class XmlInterfaceCriteria implements Criteria
{
  private final HashMap mAttributeMap;
  private final int mDepthCount;
  private final long mRowOptions;

  /**
   * The map is kept, not copied, so later changes by the caller show through getAttributeMap.
   */
  public XmlInterfaceCriteria(HashMap attributeMap, int depthCount, long rowOptions)
  {
    mAttributeMap = attributeMap;
    mDepthCount = depthCount;
    mRowOptions = rowOptions;
  }

  public HashMap getAttributeMap()
  {
    return mAttributeMap;
  }

  public int getDepthCount()
  {
    return mDepthCount;
  }

  public long getRowOptions()
  {
    return mRowOptions;
  }
}
