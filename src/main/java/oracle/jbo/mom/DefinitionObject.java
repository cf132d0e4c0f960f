package oracle.jbo.mom;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;
import com.sun.java.util.collections.Iterator;

import oracle.jbo.common.JboNameUtil;
import oracle.jbo.common.NamedObjectImpl;
import oracle.jbo.mom.xml.DefElementImpl;

/**
 * A definition read from a definition file: a name, a full (dotted) name, the container it
 * belongs to, the base definition it extends and its properties.
 */
public class DefinitionObject extends NamedObjectImpl
{
  protected String mFullName;
  protected DefinitionObject mBaseDefObject;
  protected HashMap mProperties;
  private ArrayList mExtendedDefs;
  private boolean mResolved;

  /** The set full name, else the name qualified by the parent (a container gives its package). */
  public String getFullName()
  {
    // A full name set explicitly always wins. Without one, a definition whose parent is not a
    // DefinitionObject falls back to its bare name.
    if (mFullName != null || !(mParent instanceof DefinitionObject))
      return mFullName != null ? mFullName : getName();
    String prefix = ((DefinitionObject)mParent).getFullName();
    // A container parent gives only its package part. For example, container "a.b.Pkg" and name
    // "Emp" give "a.b.Emp".
    if (mParent instanceof ContainerDefImpl)
      prefix = JboNameUtil.getContainerPartOfName(prefix);
    // A null prefix leaves the bare name, with no leading dot.
    return prefix == null ? getName() : prefix + "." + getName();
  }

  public void setFullName(String fullName)
  {
    mFullName = fullName;
  }

  /** The package part of the full name, e.g. "a.b" for "a.b.Emp". */
  public String getContainerName()
  {
    return JboNameUtil.getContainerPartOfName(getFullName());
  }

  /** Declared here so the manager and containers of this package may set it. */
  protected void setParent(NamedObjectImpl parent)
  {
    super.setParent(parent);
  }

  public DefinitionObject getBaseDefObject()
  {
    return mBaseDefObject;
  }

  /** Also records this definition among the base's extended definitions. */
  public void setBaseDefObject(DefinitionObject base)
  {
    // The definition is taken off the old base's list first, so a re-based definition is never
    // listed under two bases.
    if (mBaseDefObject != null && mBaseDefObject.mExtendedDefs != null)
      mBaseDefObject.mExtendedDefs.remove(this);
    mBaseDefObject = base;
    if (base != null)
    {
      if (base.mExtendedDefs == null)
        base.mExtendedDefs = new ArrayList(2);
      // Setting the same base again adds no duplicate entry.
      if (!base.mExtendedDefs.contains(this))
        base.mExtendedDefs.add(this);
    }
  }

  /** The definitions whose base is this one; null when there are none. */
  public ArrayList getExtendedDefObjects()
  {
    return mExtendedDefs;
  }

  public boolean hasExtendedDefObjects()
  {
    return mExtendedDefs != null && !mExtendedDefs.isEmpty();
  }

  /** True when this definition is def or one of def's base definitions. */
  public boolean isBaseDefFor(DefinitionObject def)
  {
    // The walk starts at def itself, so x.isBaseDefFor(x) is true.
    for (; def != null; def = def.mBaseDefObject)
      if (def == this)
        return true;
    return false;
  }

  /** This definition's own value, else the base definition's. */
  public Object getProperty(String name)
  {
    Object val = mProperties == null ? null : mProperties.get(name);
    // A null stored here also falls through to the base, so setting null cannot hide a base value
    // from this lookup.
    if (val == null && mBaseDefObject != null)
      val = mBaseDefObject.getProperty(name);
    return val;
  }

  public void setProperty(String name, Object value)
  {
    if (mProperties == null)
      mProperties = new HashMap();
    mProperties.put(name, value);
  }

  /** This definition's own properties; null when it has none. */
  public HashMap getPropertiesMap()
  {
    return mProperties;
  }

  public boolean isObjectResolved()
  {
    return mResolved;
  }

  public void setObjectResolved(boolean resolved)
  {
    mResolved = resolved;
  }

  /** True when the definition belongs to the manager's container of dynamic objects. */
  public boolean isDynamicDefinitionObject(DefinitionManager mgr)
  {
    // A null parent never counts as dynamic, even when the manager's dynamic container is null.
    return mParent != null && mParent == mgr.mDynamicContainer;
  }

  /** Adds the element's properties to this definition's. */
  protected void loadProperties(DefElementImpl el)
  {
    HashMap props = el.loadPropertiesMap();
    if (props == null)
      return;
    // The element's map is adopted as is when there is none yet. Otherwise later values replace
    // earlier ones of the same name.
    if (mProperties == null)
      mProperties = props;
    else
      mProperties.putAll(props);
  }

  /** Resolves references to other definitions once all are loadable; the base marks it resolved. */
  protected void resolveReferences()
  {
    mResolved = true;
  }

  /** After loading: the base definition's properties not set here are copied in. */
  protected void finishedLoading()
  {
    HashMap base = mBaseDefObject == null ? null : mBaseDefObject.getPropertiesMap();
    if (base == null)
      return;
    for (Iterator it = base.keySet().iterator(); it.hasNext(); )
    {
      Object key = it.next();
      // This uses containsKey rather than a null test, so a property set here to null keeps its
      // null and is not copied over.
      if (mProperties == null || !mProperties.containsKey(key))
        setProperty((String)key, base.get(key));
    }
  }
}
