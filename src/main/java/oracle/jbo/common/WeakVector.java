package oracle.jbo.common;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * A vector that holds its elements weakly. A collected element leaves a null slot, so
 * elementAt may return null; slots of collected elements are reclaimed on addElement.
 */
public class WeakVector
{
  private final Vector mRefs;

  public WeakVector(int initialCapacity)
  {
    mRefs = new Vector(initialCapacity);
  }

  public synchronized int size()
  {
    return mRefs.size();
  }

  public synchronized Object elementAt(int index)
  {
    // Null when the element was collected; indexes shift when addElement or removeElement drop
    // slots.
    return ((WeakReference) mRefs.elementAt(index)).get();
  }

  public synchronized void addElement(Object obj)
  {
    // Walks backwards so a removal does not shift slots that are still to be checked.
    for (int i = mRefs.size() - 1; i >= 0; i--)
      if (((WeakReference) mRefs.elementAt(i)).get() == null)
        mRefs.removeElementAt(i);
    mRefs.addElement(new WeakReference(obj));
  }

  private int indexOf(Object obj)
  {
    for (int i = 0; i < mRefs.size(); i++)
    {
      Object o = ((WeakReference) mRefs.elementAt(i)).get();
      // Compares by equals and skips collected slots, so searching for null finds nothing.
      if (o != null && o.equals(obj))
        return i;
    }
    return -1;
  }

  public synchronized boolean contains(Object obj)
  {
    return indexOf(obj) >= 0;
  }

  public synchronized boolean removeElement(Object obj)
  {
    int i = indexOf(obj);
    if (i < 0)
      return false;
    mRefs.removeElementAt(i);
    return true;
  }

  public synchronized void removeAllElements()
  {
    mRefs.removeAllElements();
  }
}
