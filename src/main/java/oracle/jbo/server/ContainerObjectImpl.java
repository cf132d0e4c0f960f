package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;

/**
 * A component that contains other components. Subclasses file each child in their own tables;
 * the plain components go in mComponents (by name) and mComponentList (in creation order).
 */
public class ContainerObjectImpl extends ComponentObjectImpl
{
  protected HashMap mComponents = new HashMap(10);
  protected ArrayList mComponentList = new ArrayList(10);

  /** Makes this container the child's parent. */
  protected void addChild(ComponentObjectImpl child)
  {
    child.setParent(this);
  }

  /** Lets go of a child of this container. */
  protected void removeChild(ComponentObjectImpl child)
  {
    // A child that has since been given another parent keeps it. Only a child still pointing here
    // is cleared.
    if (child.getParent() == this)
      child.setParent(null);
  }

  /** Removes the plain components still held, then this container itself. */
  public void remove()
  {
    // Iterates over a copy so the list may change while the children remove themselves.
    Object[] comps = mComponentList.toArray();
    for (int i = 0; i < comps.length; i++)
      ((ComponentObjectImpl)comps[i]).remove();
    // Children go first, and this container is removed only after all of them.
    super.remove();
  }
}
