package oracle.jbo;

import java.util.Vector;

/**
 * Query-by-example criteria for a view object: a list of ViewCriteriaRow, one condition
 * group each.
 */
public class ViewCriteria extends Vector
{
  private ViewObject mViewObject;
  /**
   * This is true by default, so criteria apply to the query unless set otherwise.
   */
  private boolean mCriteriaForQuery = true;
  private boolean mUseAttributeFormatHint;

  public ViewCriteria(ViewObject vo)
  {
    mViewObject = vo;
  }

  /** A new empty row with a slot for each attribute of the view object; it is not added. */
  public ViewCriteriaRow createViewCriteriaRow()
  {
    // The slot count is the view object's attribute count at this call; a null view object fails
    // here.
    return new ViewCriteriaRow(mViewObject.getAttributeCount());
  }

  /** True when the criteria go into the query's where clause, false to filter rows in memory. */
  public boolean isCriteriaForQuery()
  {
    return mCriteriaForQuery;
  }

  public void setCriteriaForQuery(boolean forQuery)
  {
    mCriteriaForQuery = forQuery;
  }

  /** True when criteria values are parsed with the attributes' format hints. */
  public boolean isUseAttributeFormatHint()
  {
    return mUseAttributeFormatHint;
  }

  public void setUseAttributeFormatHint(boolean use)
  {
    mUseAttributeFormatHint = use;
  }
}
