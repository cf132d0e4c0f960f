package oracle.jbo.mom;

import com.sun.java.util.collections.HashMap;

import oracle.jbo.mom.xml.DefElementImpl;

/**
 * A definition that contains others (a package or a project). A container made by the manager
 * also registers its children with the manager under their full names.
 */
public class ContainerDefImpl extends DefinitionObject
{
  protected DefinitionManager mManager;
  /** Child name to child. */
  protected HashMap mChildren = new HashMap();

  public ContainerDefImpl()
  {
  }

  public ContainerDefImpl(DefinitionManager mgr)
  {
    mManager = mgr;
  }

  public void addChild(DefinitionObject child)
  {
    addChild(child, null);
  }

  /** kind is the child's tag (e.g. "ViewObject"). */
  public void addChild(DefinitionObject child, String kind)
  {
    child.setParent(this);
    // Children are keyed by short name, so a later child with the same name replaces the earlier
    // one here.
    mChildren.put(child.getName(), child);
    if (mManager != null)
      mManager.insertDefinition(child.getFullName(), child);
  }

  public void removeChild(DefinitionObject child, String kind)
  {
    // Only this exact instance is removed. Another object of the same name stays, both here and in
    // the manager.
    if (mChildren.get(child.getName()) != child)
      return;
    mChildren.remove(child.getName());
    if (mManager != null && mManager.findLoadedObject(child.getFullName()) == child)
      mManager.removeDefinition(child.getFullName());
  }

  /** Reads the container's Name and properties. */
  public void loadFromXMLFile(DefElementImpl el)
  {
    String name = el.readString("Name");
    if (name != null)
      setName(name);
    loadProperties(el);
  }
}
