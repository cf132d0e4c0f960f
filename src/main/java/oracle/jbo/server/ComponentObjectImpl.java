package oracle.jbo.server;

import java.util.Hashtable;
import java.util.Map;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;

import oracle.jbo.ComponentObject;
import oracle.jbo.ComponentObjectListener;
import oracle.jbo.JboException;
import oracle.jbo.common.NamedObjectImpl;

/**
 * Base of the runtime components (application modules, view objects, view links, entity
 * references, custom components): a name in its parent, the definition it was created from, its
 * own properties and its registered listeners.
 */
public class ComponentObjectImpl extends NamedObjectImpl implements ComponentObject
{
  private DefObject mDef;
  protected HashMap mProperties;
  private HashMap mProxyClassNames;
  private ArrayList mListeners;
  private boolean mCreated;

  /** Instantiates the definition's component class, names it and attaches the definition. */
  static ComponentObjectImpl createRef(String name, DefObject def)
  {
    // The class needs an accessible no-argument constructor. Instantiation and cast failures both
    // become a JboException.
    Class cls = def.getComponentClass();
    ComponentObjectImpl comp;
    try
    {
      comp = (ComponentObjectImpl)cls.newInstance();
    }
    catch (Exception e)
    {
      throw new JboException(e);
    }
    // The name is set before setDef, so setDefForComponent sees a named component.
    comp.setName(name);
    comp.setDef(def);
    return comp;
  }

  /**
   * A missing class surfaces as NoClassDefFoundError, an Error rather than a checked exception.
   */
  static Class class$(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  protected void setName(String name)
  {
    super.setName(name);
  }

  protected void setParent(NamedObjectImpl parent)
  {
    super.setParent(parent);
  }

  DefObject getDef()
  {
    return mDef;
  }

  /** The old definition lets go of this component before the new one takes it. */
  void setDef(DefObject def)
  {
    // Setting the same definition again does nothing, so it is not released and taken back.
    if (mDef == def)
      return;
    DefObject old = mDef;
    mDef = def;
    // The old definition lets go first. For a dynamic ComponentDefImpl that removes it from its
    // package.
    if (old != null)
      old.unsetDefForComponent(this);
    if (def != null)
      def.setDefForComponent(this);
  }

  public String getDefName()
  {
    DefObject def = getDef();
    return def == null ? null : def.getName();
  }

  public String getDefFullName()
  {
    DefObject def = getDef();
    return def == null ? null : def.getFullName();
  }

  /**
   * The dotted path from the root application module, which is left out: a view object of the
   * root is "DeptView1", one of a nested module "Nested.DeptView1".
   */
  public String getFullName()
  {
    NamedObjectImpl p = getParent();
    // A parent with no parent of its own is the root and adds no prefix.
    if (p instanceof ComponentObjectImpl && p.getParent() != null)
      return ((ComponentObjectImpl)p).getFullName() + "." + getName();
    return getName();
  }

  /** The topmost application module above (or being) this component. */
  public ApplicationModuleImpl getRootApplicationModule()
  {
    ApplicationModuleImpl root = null;
    // The loop climbs to the top and keeps the last module seen, so the outermost one wins. With
    // no module above, the result is null.
    for (NamedObjectImpl o = this; o != null; o = o.getParent())
      if (o instanceof ApplicationModuleImpl)
        root = (ApplicationModuleImpl)o;
    return root;
  }

  /** The properties set on this component itself; null when there are none. */
  public HashMap getPropertiesMap()
  {
    return mProperties;
  }

  /** The definition's properties overridden by this component's. */
  public Hashtable getProperties()
  {
    // A new table is built on each call, so changes to it do not reach the component.
    Hashtable props = new Hashtable();
    // The definition goes in first, so the component's own entries overwrite equal keys.
    if (getDef() != null)
      putAll(props, getDef().getPropertiesMap());
    putAll(props, getPropertiesMap());
    return props;
  }

  private static void putAll(Hashtable to, Map from)
  {
    if (from != null)
      for (java.util.Iterator it = from.entrySet().iterator(); it.hasNext(); )
      {
        Map.Entry e = (Map.Entry)it.next();
        // Hashtable rejects null keys and values, so such entries are skipped.
        if (e.getKey() != null && e.getValue() != null)
          to.put(e.getKey(), e.getValue());
      }
  }

  /** The client proxy class set by the definition (or its base definitions). */
  public String getProxyClassName()
  {
    DefObject def = getDef();
    return def == null ? null : def.getEffectiveClientProxyClassName();
  }

  /** The client proxy class used on one remote platform. */
  protected void setProxyClassName(String platform, String className)
  {
    if (mProxyClassNames == null)
      mProxyClassNames = new HashMap(3);
    // A second call for the same platform replaces its class name.
    mProxyClassNames.put(platform, className);
  }

  /**
   * Whether the remote layer registers this component so its events reach the client: true when
   * the client has a proxy for it (a client interface or proxy class).
   */
  public boolean isRegWithPiggyMan()
  {
    DefObject def = getDef();
    // Any one of the three proxy sources is enough.
    return getProxyClassName() != null || (mProxyClassNames != null && !mProxyClassNames.isEmpty())
      || (def != null && def.getEffectiveComponentInterfaceName() != null);
  }

  public void addListener(ComponentObjectListener listener)
  {
    if (mListeners == null)
      mListeners = new ArrayList(2);
    // A listener that is already registered is not added twice.
    if (!mListeners.contains(listener))
      mListeners.add(listener);
  }

  /** Runs create() the first time the component is reached with a connected transaction. */
  void callCreate()
  {
    // The flag is set before create() runs. A create() that reaches callCreate again, or throws,
    // is therefore not run a second time.
    if (mCreated)
      return;
    mCreated = true;
    create();
  }

  /** Initialization hook for subclasses; runs once, when a connection is available. */
  protected void create()
  {
  }

  /** Detaches this component from its container, which releases its definition. */
  public void remove()
  {
    NamedObjectImpl p = getParent();
    // Only a ContainerObjectImpl parent is told. Listeners are dropped either way.
    if (p instanceof ContainerObjectImpl)
      ((ContainerObjectImpl)p).removeChild(this);
    mListeners = null;
  }
}
