package oracle.jbo.server.emd.manager;

import java.io.Serializable;

/**
 * Serializable value object for one property group: its name, description and number of properties.
 */
public class GroupProperty implements Serializable
{
  private String mGroupName;
  private String mDescription;
  /**
   * The fields are set only by the constructor, and there are no setters, so a sent group cannot
   * change.
   */
  private int mTotalSize;

  public GroupProperty(String groupName, String description, int totalSize)
  {
    mGroupName = groupName;
    mDescription = description;
    mTotalSize = totalSize;
  }

  public String getGroupName()
  {
    return mGroupName;
  }

  public String getDescription()
  {
    return mDescription;
  }

  public int getTotalSize()
  {
    return mTotalSize;
  }
}
