package oracle.jbo.common;

import java.util.Vector;

import oracle.jbo.RowSetManagementEvent;
import oracle.jbo.RowSetManagementListener;

/**
 * Base of row sets (and row set iterators): a name and the management listeners, which are
 * told when the object is reset or closed.
 */
public abstract class RowSetHelper
{
  private String mName;
  /**
   * Created on the first add, so objects without listeners carry no vector.
   */
  private Vector mMgmtListeners;

  public String getName()
  {
    return mName;
  }

  public void setName(String name)
  {
    mName = name;
  }

  public void addManagementListener(RowSetManagementListener listener)
  {
    if (mMgmtListeners == null)
      mMgmtListeners = new Vector(2);
    // A listener added twice (by equals) is kept once and told once per event.
    if (!mMgmtListeners.contains(listener))
      mMgmtListeners.addElement(listener);
  }

  public void removeManagementListener(RowSetManagementListener listener)
  {
    // Removing a listener that was never added does nothing.
    if (mMgmtListeners != null)
      mMgmtListeners.removeElement(listener);
  }

  protected boolean hasManagementListeners()
  {
    return mMgmtListeners != null && !mMgmtListeners.isEmpty();
  }

  /** The listeners at this moment, so one may remove itself while being told. */
  static Object[] snapshot(Vector v)
  {
    return (v != null) ? v.toArray() : new Object[0];
  }

  protected void fireMgmtIteratorReset(RowSetManagementEvent event)
  {
    // Listeners added or removed during the loop do not change who is told this time.
    Object[] l = snapshot(mMgmtListeners);
    for (int i = 0; i < l.length; i++)
      ((RowSetManagementListener) l[i]).iteratorReset(event);
  }

  protected void fireMgmtIteratorClosed(RowSetManagementEvent event)
  {
    Object[] l = snapshot(mMgmtListeners);
    for (int i = 0; i < l.length; i++)
      ((RowSetManagementListener) l[i]).iteratorClosed(event);
  }
}
