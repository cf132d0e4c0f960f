package oracle.jbo.mom;

import com.sun.java.util.collections.HashMap;

import java.io.InputStream;
import java.util.Properties;
import java.util.WeakHashMap;

import oracle.jbo.InvalidDefNameException;
import oracle.jbo.JboException;
import oracle.jbo.NoDefException;
import oracle.jbo.NoXMLFileException;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JboNameUtil;
import oracle.jbo.common.MOMProperties;
import oracle.jbo.common.PropertyMetadata;
import oracle.jbo.mom.xml.DefElementImpl;
import oracle.jbo.mom.xml.DefXMLParser;
import oracle.jbo.mom.xml.XMLContext;
import oracle.jbo.server.xml.XMLContextCustImpl;

/**
 * Finds definitions by their dotted names: a definition not loaded yet is read from its file
 * (located by an XMLContext: "a.b.Emp" is /a/b/Emp.xml on the classpath), built by the subclass
 * and cached. Its package ("a.b.b", file /a/b/b.xml) is loaded as its container when needed.
 */
public abstract class DefinitionManager
{
  protected DefXMLParser xmlDoc;
  /** When set, references between definitions are resolved on first use, not on load. */
  protected boolean mLazyLoading;
  protected boolean mbValidateName = true;
  /** When set, a definition file may hold a definition of another name (a substitute). */
  protected boolean mSubstituteStat;
  ContainerDefImpl mDynamicContainer;
  private XMLContext mContext;
  private boolean mUseSharedStore;
  private boolean m323Compatible;
  private boolean m903Compatible;
  /** Full name to definition (a domain's entry is its property map). */
  private final HashMap mDefs = new HashMap();
  /** Context class loader to that application's map. */
  private final WeakHashMap mAppMaps = new WeakHashMap();

  /** Builds a definition from its root element; null for a tag it does not know. */
  public abstract DefinitionObject loadFromXML(String objNameForErrReporting, DefElementImpl el, String tag);

  /** Loads and registers what is not a plain definition (packages, domains); null otherwise. */
  protected abstract Object loadSpecialObjects(DefElementImpl el, String name, String tag);

  protected abstract ContainerDefImpl createContainerDefObject(boolean loadFromXml);

  protected abstract String getProjectFileExtension();

  /** The DTD names of the file versions, oldest first. */
  public abstract String[] getXMLVersionArray();

  /** Loads a definition from the shared data store, used instead of files when that is on. */
  protected abstract Object loadLazyFromSharedObject(String name, ContainerDefImpl container,
                                                     boolean lookupParent, boolean loadProject);

  protected void initManager()
  {
    Properties props = getMOMProperties();
    mContext = new XMLContextCustImpl(props);
    xmlDoc = new DefXMLParser(this);
    mUseSharedStore = PropertyMetadata.SHARED_DATA_HANDLE.getPropertyAsBoolean();
    m323Compatible = "true".equalsIgnoreCase(props.getProperty("jbo.323.compatible"));
    // Setting jbo.323.compatible also turns on 903 compatibility.
    m903Compatible = m323Compatible || "true".equalsIgnoreCase(props.getProperty("jbo.903.compatible"));
    initSubExtendsPropForProject();
  }

  /** The project named by the global substitution property is loaded with substitution on. */
  protected void initSubExtendsPropForProject()
  {
    String proj = PropertyMetadata.GLOBAL_SUBSTITUTION.getProperty();
    if (proj == null || proj.trim().length() == 0)
      return;
    try
    {
      // Substitution is turned on before loading and stays on afterwards, even if loading fails.
      mSubstituteStat = true;
      loadProjectDefinition(proj.trim());
    }
    catch (Exception e)
    {
      // A failure here is only logged, under diagnostics, so manager setup still completes.
      if (Diagnostic.isOn())
      {
        Diagnostic.println("DefinitionManager: Error loading project with Sub-Extends " + proj);
        Diagnostic.printStackTrace(e);
      }
    }
  }

  public Properties getMOMProperties()
  {
    return MOMProperties.getProperties();
  }

  public boolean isLazyLoadingMode()
  {
    return mLazyLoading;
  }

  public boolean is323Compatible()
  {
    return m323Compatible;
  }

  public boolean is903Compatible()
  {
    return m903Compatible;
  }

  /** The lock held while definitions are loaded. */
  public Object getMapLock()
  {
    // This returns mDefs itself, so a caller holding it excludes lookups, inserts and removals.
    return mDefs;
  }

  public Object findLoadedObject(String name)
  {
    synchronized (mDefs)
    {
      return mDefs.get(name);
    }
  }

  public void insertDefinition(String name, Object def)
  {
    synchronized (mDefs)
    {
      mDefs.put(name, def);
    }
  }

  public Object removeDefinition(String name)
  {
    synchronized (mDefs)
    {
      return mDefs.remove(name);
    }
  }

  /**
   * The definition of that name, loaded if need be. When it is missing or not of objectClass it
   * is an error of the given object type if failOnErr, otherwise null.
   */
  public Object findDefinitionObject(String name, int type, Class objectClass, boolean failOnErr)
  {
    Object def = findLoadedObject(name);
    if (def == null)
    {
      if (mbValidateName && !JboNameUtil.isFullNameValid(name))
      {
        if (failOnErr)
          throw new InvalidDefNameException(type, name);
        return null;
      }
      synchronized (mDefs)
      {
        // Checked again under the lock, so two threads asking for one name load it only once.
        if (mDefs.get(name) == null)
          loadLazyDefinitionObject(name, null, true, false);
        // Read from the map rather than from the return value, so only what was registered counts.
        def = mDefs.get(name);
      }
    }
    // A definition found but of the wrong class is treated like a missing one.
    if (def != null && (objectClass == null || objectClass.isInstance(def)))
      return def;
    if (failOnErr)
      throw new NoDefException(type, name, null);
    return null;
  }

  /**
   * Loads the named definition and registers it. Its container is the given one, else (when
   * loadContainerIfNecessary) its package; loadProject also tries the project file. Null when
   * there is no file for the name.
   */
  public Object loadLazyDefinitionObject(String name, ContainerDefImpl container,
                                         boolean loadContainerIfNecessary, boolean loadProject)
  {
    // With the shared store on, no file is read. Only a DefinitionObject result is registered, and
    // only if nothing is registered under that name yet.
    if (mUseSharedStore)
    {
      Object obj = loadLazyFromSharedObject(name, container, loadContainerIfNecessary, loadProject);
      if (obj instanceof DefinitionObject && findLoadedObject(name) == null)
        insertDefinition(name, obj);
      return obj;
    }
    DefElementImpl el = loadXMLElement(name);
    // A name with no definition file may be a project: name plus the project extension.
    if (el == null && loadProject)
      el = loadXMLElement(name + getProjectFileExtension());
    if (el == null)
      return null;
    String tag = el.getTagName();
    Object special = loadSpecialObjects(el, name, tag);
    if (special != null)
    {
      // Special objects register themselves; this only fills in a missing full name.
      if (special instanceof DefinitionObject && ((DefinitionObject)special).mFullName == null)
        ((DefinitionObject)special).setFullName(name);
      return special;
    }
    DefinitionObject def = loadFromXML(name, el, tag);
    if (def == null)
      return null;
    // The file's Name must equal the last part of the requested name unless substitution is on;
    // a.b.Emp must hold Emp.
    if (!mSubstituteStat && !JboNameUtil.getLastPartOfName(name).equals(def.getName()))
      throw new NoXMLFileException(name);
    if (container == null && loadContainerIfNecessary)
      container = findParentContainer(name);
    // The full name must be set before addChild, which registers the child with the manager under
    // getFullName.
    def.setFullName(name);
    if (container != null)
      container.addChild(def);
    // Registered before references are resolved, so lookups made while resolving find it already
    // loaded.
    insertDefinition(name, def);
    // In lazy mode, references wait until first use.
    if (!isLazyLoadingMode())
      def.resolveReferences();
    def.finishedLoading();
    return def;
  }

  /** The package container of a.b.Emp is a.b.b, from its file or else made empty. */
  private ContainerDefImpl findParentContainer(String name)
  {
    String pkg = JboNameUtil.getContainerPartOfName(name);
    // A name without a package goes to the dynamic container.
    if (pkg == null)
      return getDynamicObjectsContainer();
    // a.b.Emp gives package a.b and container definition a.b.b.
    String pkgDefName = pkg + "." + JboNameUtil.getLastPartOfName(pkg);
    Object obj = findLoadedObject(pkgDefName);
    // Loaded without looking up its own container, and a project file is also tried.
    if (obj == null)
      obj = loadLazyDefinitionObject(pkgDefName, null, false, true);
    // If there is no package file, or it is not a container, an empty container is made and
    // registered so that later lookups reuse it.
    if (!(obj instanceof ContainerDefImpl))
    {
      ContainerDefImpl c = createContainerDefObject(false);
      c.setFullName(pkgDefName);
      insertDefinition(pkgDefName, c);
      obj = c;
    }
    return (ContainerDefImpl)obj;
  }

  /** The root element of the named definition's file (no substitution). */
  public DefElementImpl loadBaseXMLElement(String name)
  {
    DefElementImpl el = loadXMLElement(name);
    if (el == null)
      throw new NoXMLFileException(name);
    return el;
  }

  /** Loads the project file (name + project extension) as a container. */
  public ContainerDefImpl loadProjectDefinition(String projName)
  {
    // An already loaded container is returned as it is. A non-container of that name is replaced
    // by the new project.
    Object obj = findLoadedObject(projName);
    if (obj instanceof ContainerDefImpl)
      return (ContainerDefImpl)obj;
    DefElementImpl el = loadXMLElement(projName + getProjectFileExtension());
    if (el == null)
      throw new NoXMLFileException(projName);
    ContainerDefImpl proj = createContainerDefObject(true);
    proj.loadFromXMLFile(el);
    proj.setFullName(projName);
    insertDefinition(projName, proj);
    return proj;
  }

  /** The container of definitions made at run time rather than loaded. */
  public synchronized ContainerDefImpl getDynamicObjectsContainer()
  {
    // Created on first use, under this manager's monitor rather than the map lock.
    if (mDynamicContainer == null)
      mDynamicContainer = createContainerDefObject(false);
    return mDynamicContainer;
  }

  public String getLatestDTDVersion()
  {
    String[] versions = getXMLVersionArray();
    // The last entry is the newest; an empty array throws ArrayIndexOutOfBoundsException.
    return versions[versions.length - 1];
  }

  /** The map of the current application (by context class loader), made if create is set. */
  public HashMap getCurrentApplicationMap(boolean create)
  {
    // Keyed by the context class loader, so each application sees its own map. The WeakHashMap can
    // drop an entry once the loader is no longer strongly reachable.
    Object key = Thread.currentThread().getContextClassLoader();
    synchronized (mAppMaps)
    {
      HashMap map = (HashMap)mAppMaps.get(key);
      if (map == null && create)
        mAppMaps.put(key, map = new HashMap());
      return map;
    }
  }

  /** Parses the file of the name; null when there is none. */
  private DefElementImpl loadXMLElement(String name)
  {
    InputStream in = null;
    try
    {
      in = (InputStream)mContext.lookup(name);
      if (in == null)
        return null;
      // One parser is shared: the lock serializes parses, and the root element is read before
      // another parse can replace the document.
      synchronized (xmlDoc)
      {
        xmlDoc.parse(in);
        return (DefElementImpl)xmlDoc.getDocument().getDocumentElement();
      }
    }
    catch (JboException e)
    {
      // A JboException passes through unchanged; any other failure is wrapped in one.
      throw e;
    }
    catch (Exception e)
    {
      throw new JboException(e);
    }
    finally
    {
      try
      {
        // The stream is closed on every path, the null-return path included; close errors are
        // ignored.
        if (in != null)
          in.close();
      }
      catch (Exception e)
      {
        // nothing left to read
      }
    }
  }
}
