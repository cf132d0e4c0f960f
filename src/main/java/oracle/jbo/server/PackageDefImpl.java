package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;

import oracle.jbo.mom.ContainerDefImpl;
import oracle.jbo.mom.DefinitionManager;
import oracle.jbo.mom.xml.DefElementImpl;

/**
 * A package definition (JboPackage or JboEjbPackage file, e.g. /a/b/b.xml for package a.b) or a
 * project (.jpx file). Its Containee children (FullName, else Name) name what it holds: a
 * package's definitions are loaded by name when first asked for, a project's packages with it.
 */
public class PackageDefImpl extends ContainerDefImpl
{
  private boolean mIsProject;

  public PackageDefImpl()
  {
  }

  public PackageDefImpl(DefinitionManager mgr)
  {
    super(mgr);
  }

  public void setIsProject(boolean isProject)
  {
    mIsProject = isProject;
  }

  public void loadFromXMLFile(DefElementImpl el)
  {
    super.loadFromXMLFile(el);
    String tag = el.getTagName();
    // Any tag other than the two package tags makes this a project, overriding what setIsProject
    // set earlier.
    mIsProject = !"JboPackage".equals(tag) && !"JboEjbPackage".equals(tag);
    // A package loads its definitions lazily. Without a manager there is nothing to load them
    // through.
    if (!mIsProject || mManager == null)
      return;
    ArrayList list = el.getChildrenList("Containee");
    for (int i = 0; i < list.size(); i++)
    {
      DefElementImpl c = (DefElementImpl)list.get(i);
      String name = c.readString("FullName");
      if (name == null)
        name = c.readString("Name");
      // A Containee with neither FullName nor Name is skipped.
      if (name != null)
        mManager.findDefinitionObject(name, 151, null, false);
    }
  }
}
