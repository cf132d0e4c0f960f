/*
 * Holds an application module definition read from XML metadata and uses it to fill application
 * module instances. loadFromXML first merges any base definition named by Extends. It then fills,
 * for view objects, view links, nested application modules and components, a map of usages and an
 * ordered list of names, and records how many usages there are in total. When an instance is
 * built, loadComponents either creates every usage in list order or, when lazy loading is on,
 * leaves creation to the per-usage load methods. Each creation decrements the instance's
 * pending-component counter. The lazy setting falls back to a process-wide default that is read
 * once from an environment property.
 */
package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;
import com.sun.java.util.collections.Iterator;

import oracle.jbo.ApplicationModule;
import oracle.jbo.ApplicationModuleCreateException;
import oracle.jbo.ComponentObject;
import oracle.jbo.JboException;
import oracle.jbo.PersistenceException;
import oracle.jbo.ViewLink;
import oracle.jbo.ViewObject;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JBOClass;
import oracle.jbo.common.PropertyMetadata;
import oracle.jbo.mom.xml.DefElementImpl;

/**
 *  <p/>
 *  Definition of an application module, loaded from its XML metadata.
 */
public class  ApplicationModuleDefImpl extends DefObject  {
 /**
  * Class objects cached on first use by classForName, so later lookups skip the reflective search.
  */
 static  Class csMessageBundleClass;
 static  Class applicationModuleImplClass;
 static  Class applicationModuleDefImplClass;
  /**
   * Resolves a class by name and turns a ClassNotFoundException into a NoClassDefFoundError, so
   * callers need no checked-exception handling.
   */
  static Class classForName(String name) {
    try{
      return Class.forName(name);
    }
      catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
    }
  }


  // Default initial capacities of internal HashMaps:
  private static final int INITIAL_NUM_OF_VOS = 8;
  private static final int INITIAL_NUM_OF_VLS = 4;
  private static final int INITIAL_NUM_OF_AMS = 2;
  private static final int INITIAL_NUM_OF_COMPS = 4;
  private static final int INITIAL_NUM_OF_REMOTE_SRVS = 2;

  // Internal flags: Handled with custom Get and Set methods:
  protected boolean mClearCacheOnCommit;
  protected boolean mClearCacheOnRollback = true;
  protected boolean mRequeryOnCommit;
  protected HashMap mValidatorTypes;
  /**
   * Each usage kind is kept twice: a map from usage name to usage object for lookup, and a list of
   * names in XML order that drives creation and the name getters. loadFromXML adds a name to the
   * list only once, so a repeated name keeps its first position while the map keeps the last usage
   * read.
   */
  protected HashMap mViewUsages = new HashMap(INITIAL_NUM_OF_VOS);
  protected ArrayList mViewUsageList = new ArrayList(INITIAL_NUM_OF_VOS);
  protected HashMap mViewLinkUsages = new HashMap(INITIAL_NUM_OF_VLS);
  protected ArrayList mViewLinkUsageList = new ArrayList(INITIAL_NUM_OF_VLS);
  private HashMap mAppModuleUsages = new HashMap(INITIAL_NUM_OF_AMS);
  private ArrayList mAppModuleUsageList = new ArrayList(INITIAL_NUM_OF_AMS);
  /**
   * Maps a platform name to a RemoteServer carrying server and client proxy class names;
   * loadFromXML stores only entries whose platform name is non-null.
   */
  protected HashMap mRemoteServers = new HashMap(INITIAL_NUM_OF_REMOTE_SRVS);
  protected HashMap mCompUsages = new HashMap(INITIAL_NUM_OF_COMPS);
  protected ArrayList mCompUsageList = new ArrayList(INITIAL_NUM_OF_COMPS);

  // set to -1 as a temporary flag in case this attribute is not
  // set in the XML file.
  private int mIsLoadComponentsLazily = -1;
  /**
   * Tri-state encoding: -1 means not specified, 0 means eager and 1 means lazy; only 1 makes
   * isLoadComponentsLazily return true.
   */
  private static final int LOAD_COMP_LAZILY_DEFAULT = -1;
  private static final int LOAD_COMP_LAZILY_FALSE = 0;
  private static final int LOAD_COMP_LAZILY_TRUE = 1;
  /**
   * Process-wide default shared by every definition; once initDefaultLoadComponentsLazily has run
   * it holds 0 or 1, never -1.
   */
  private static int mDefaultLoadComponentsLazily = LOAD_COMP_LAZILY_DEFAULT;


  /**
   * Only the exact strings "true" and "false" give 1 and 0; anything else, including null or
   * "TRUE", gives -1, meaning the value was not specified.
   */
  static int getLoadComponentsLazilyValue(String value)
  {
    int intVal;

    if ("true".equals(value))
      intVal = LOAD_COMP_LAZILY_TRUE;
    else if  ("false".equals(value))
      intVal = LOAD_COMP_LAZILY_FALSE;
    else
      intVal = LOAD_COMP_LAZILY_DEFAULT;

    return intVal;
  }

  /**
   * Total usages across the four kinds, set at the end of loadFromXML and handed to each instance
   * by loadComponents as its pending-creation counter.
   */
  private int mNumComponentsToLoad;


  /**
   * Reads the environment property only while the default is still -1; an absent or unrecognised
   * value becomes 0 (eager), so every later call does nothing.
   */
  static void initDefaultLoadComponentsLazily()
  {
    if (mDefaultLoadComponentsLazily == LOAD_COMP_LAZILY_DEFAULT)
    {
      mDefaultLoadComponentsLazily =
        getLoadComponentsLazilyValue(PropertyMetadata.ENV_LOAD_COMP_LAZILY.getProperty());

      if (mDefaultLoadComponentsLazily == LOAD_COMP_LAZILY_DEFAULT)
        mDefaultLoadComponentsLazily = LOAD_COMP_LAZILY_FALSE;

    }
  }

  /**
   * Each new definition starts from the process default; loadFromXML overrides it only when the
   * XML gives an explicit true or false.
   */
  protected ApplicationModuleDefImpl() {
    super();
    initDefaultLoadComponentsLazily();
    // Initialize mIsLoadComponentsLazily to the value of environment variable:
    mIsLoadComponentsLazily = mDefaultLoadComponentsLazily;
  }

  /**
   * Looks the definition up through MetaObjectManager with this class as the expected type,
   * passing false as the last argument where findDefObject passes true; loadFromXML uses this
   * variant to fetch the base definition named by Extends.
   */
  public static ApplicationModuleDefImpl findDefObjectNoSub(String defName) {
    return (ApplicationModuleDefImpl) MetaObjectManager.findMetaObject
      (defName, 101,
       applicationModuleDefImplClass != null ? applicationModuleDefImplClass : (applicationModuleDefImplClass = classForName("oracle.jbo.server.ApplicationModuleDefImpl")), false);
  }

  public static ApplicationModuleDefImpl findDefObject(String defName) {
    return (ApplicationModuleDefImpl) MetaObjectManager.findMetaObject
      (defName, 101,
       applicationModuleDefImplClass != null ? applicationModuleDefImplClass : (applicationModuleDefImplClass = classForName("oracle.jbo.server.ApplicationModuleDefImpl")), true);
  }

  void setComponentClass(Class interfaceTypeClass) {
    this.mComponentClass = interfaceTypeClass;
  }

  /**
   * Returns the custom class set from the ComponentClass attribute, or ApplicationModuleImpl when
   * none was given.
   */
  public Class getComponentClass() {
    return (mComponentClass != null) ? mComponentClass :
      (applicationModuleImplClass != null ? applicationModuleImplClass : (applicationModuleImplClass = classForName("oracle.jbo.server.ApplicationModuleImpl")));
  }

  /**
   * Translate the given platform string to a server class name
   * that will be instantiated by the remote proxy stub.
   * @param platformName - the platform name
   * @return Custom Server Implementation class name
   */
  public String getServerClassName(String platformName) {
    // A null platform, an unknown platform or a map value that is not a RemoteServer all give
    // null.
    if (platformName != null) {
      Object remoteServer = mRemoteServers.get(platformName);
      if (remoteServer instanceof RemoteServer) {
        return ((RemoteServer) remoteServer).getServerClassName();
      }
    }
    return null;
  }

  /**
   * Translate the given platform string to a client remote proxy class
   * name that will be loaded to talk to the oracle.jbo.server rather then the
   * regular server implementation class.
   * @param platformName - the platform name
   * @return Custom Client Proxy Stub class name
   */
  public String getClientProxyClassName(String platformName) {
    // Same lookup as getServerClassName, returning the proxy side of the RemoteServer entry; it
    // also falls back to null in the same cases.
    if (platformName != null) {
      Object remoteServer = mRemoteServers.get(platformName);
      if (remoteServer instanceof RemoteServer) {
        return ((RemoteServer) remoteServer).getProxyClassName();
      }
    }
    return null;
  }

  public boolean isClearCacheOnCommit() {
    return mClearCacheOnCommit;
  }

  public boolean isClearCacheOnRollback() {
    return mClearCacheOnRollback;
  }

  public boolean isRequeryOnCommit() {
    return mRequeryOnCommit;
  }

  /**
   * Only the value 1 counts as lazy; 0 and -1 both read as eager.
   */
  public boolean isLoadComponentsLazily() {
    return mIsLoadComponentsLazily == LOAD_COMP_LAZILY_TRUE;
  }

  public void setLoadComponentsLazily(boolean loadComponentsLazily) {
    mIsLoadComponentsLazily = (loadComponentsLazily == true)
                                ? LOAD_COMP_LAZILY_TRUE
                                : LOAD_COMP_LAZILY_FALSE;
  }

  /**
   * Raw setter used by loadFromXML, which calls it only with 0 or 1.
   */
  void setLoadComponentsLazilyValue(int value)
  {
    mIsLoadComponentsLazily = value;
  }

  void setNumComponentsToLoad(int numComponentsToLoad)
  {
    this.mNumComponentsToLoad = numComponentsToLoad;
  }

  /**
   * Names come back in XML declaration order because the list, not the map's key set, is copied; a
   * definition with no usages gives an empty array.
   */
  public String[] getViewObjectNames() {
    String[] viewObjectList = new String[mViewUsageList.size()];
    return (String[]) mViewUsageList.toArray(viewObjectList);
  }

  public String[] getViewLinkNames() {
    String[] viewLinkList = new String[mViewLinkUsageList.size()];
    return (String[]) mViewLinkUsageList.toArray(viewLinkList);
  }

  public String[] getApplicationModuleNames() {
    String[] amList = new String[mAppModuleUsageList.size()];
    return (String[]) mAppModuleUsageList.toArray(amList);
  }

  public String[] getComponentObjectNames() {
    String[] compList = new String[mCompUsageList.size()];
    return (String[]) mCompUsageList.toArray(compList);
  }

  /**
   * Looks up by usage name, the same key the load methods use.
   */
  protected boolean hasViewObject(String name) {
    return (mViewUsages.get(name) != null);
  }

  protected boolean hasViewLink(String name) {
    return (mViewLinkUsages.get(name) != null);
  }

  protected boolean hasApplicationModule(String name) {
    return (mAppModuleUsages.get(name) != null);
  }

  protected boolean hasComponentObject(String name) {
    return (mCompUsages.get(name) != null);
  }

  /**
   * Creates the view object for one usage through the instance's doCreateViewObject and counts it
   * off the instance's pending total. It then asks the instance to find each detail view link
   * registered on this usage, so links whose master is this view are requested right after it. An
   * unknown name returns null without touching the counter. The am argument must be an
   * ApplicationModuleImpl, as the casts require.
   */
  protected ViewObject loadViewObject(ApplicationModule am, String viewName) {
    ViewUsage vu = (ViewUsage) mViewUsages.get(viewName);
    if (vu == null) {
      return null;
    }
    ViewObject vo =
      ((ApplicationModuleImpl) am).doCreateViewObject(viewName,
                                                      ViewDefImpl.findDefObject(vu.getViewDefName()),
                                                      false);
    ((ApplicationModuleImpl) am).decrNumComponentsToLoad();

    //
    // create all the detail view links
    //
    ArrayList detailVls = vu.getDetailViewLinks();
    // Skipped when the usage has no detail link list.
    if (detailVls != null) {
      for (int i = 0; i < detailVls.size(); i++) {
        am.findViewLink(((ViewLinkUsage) detailVls.get(i)).mName);
      }
    }
    return vo;
  }

  /**
   * Resolves both ends by the text after the last dot of the stored usage names and fails with a
   * PersistenceException carrying the full name if either view is missing from the instance, so
   * the views must be created before their links. An existing link with this name is returned
   * without decrementing the counter. Otherwise a new link is created and counted off.
   */
  protected ViewLink loadViewLink(ApplicationModule am,
                                  String viewLinkName) {
    ViewLinkUsage vlu = (ViewLinkUsage) mViewLinkUsages.get(viewLinkName);
    if (vlu == null) {
      return null;
    }
    // For example, "pkg.AM.DeptView" gives "DeptView"; with no dot, lastIndexOf gives -1, so the
    // whole name is kept.
    String srcVoName =
      vlu.mSrcViewUsageName.substring(vlu.mSrcViewUsageName.lastIndexOf(".") +
                                      1);
    String dstVoName =
      vlu.mDstViewUsageName.substring(vlu.mDstViewUsageName.lastIndexOf(".") +
                                      1);
    ViewObject srcView =
      ((ApplicationModuleImpl) am).doFindViewObject(srcVoName);
    if (srcView == null)
      throw new PersistenceException("26008",
                                     new String[] { vlu.mSrcViewUsageName });
    ViewObject dstView =
      ((ApplicationModuleImpl) am).doFindViewObject(dstVoName);
    if (dstView == null)
      throw new PersistenceException("26008",
                                     new String[] { vlu.mDstViewUsageName });

    // Reuse the view link if it has already been created
    ViewLinkImpl vl = (ViewLinkImpl)
      ((ApplicationModuleImpl) am).doFindViewLink(viewLinkName, false);

    if (vl == null)
    {
      vl = (ViewLinkImpl)
        ((ApplicationModuleImpl) am).createViewLink(viewLinkName,
                                                    ViewLinkDefImpl.findDefObject(vlu.mViewLinkDefName), srcView, dstView,
                                                    false);
      ((ApplicationModuleImpl) am).decrNumComponentsToLoad();
      // The reversed flag is applied only to links created here, right after creation.
      if (vlu.mReversedUsage)
        vl.setReversedUsage(true);

      // reset this flag because it should not be dynamic nature anymore
      // as it get created at runtime.
      vl.mIsDynamic = false;
    }

    return vl;
  }

  /**
   * Creates a nested application module from the named usage under am and counts it off. When am
   * does not load lazily, it first walks up from am through each parent and throws
   * ApplicationModuleCreateException if any of them has the definition name the usage refers to.
   * An eager definition therefore cannot contain itself, directly or through deeper nesting. In
   * lazy mode the walk is skipped.
   */
  protected ApplicationModule loadApplicationModule(ApplicationModule am,
                                                    String appModuleName) {
    AppModuleUsage amu = (AppModuleUsage) mAppModuleUsages.get(appModuleName);
    if (amu == null) {
      return null;
    }
    String name = amu.getName();
    String defName = amu.getDefName();

    // Enforce rule: no recursion allowed for this app module def.
    ApplicationModuleImpl parentModule = (ApplicationModuleImpl)am;
    // Recursion of app module is allowed only if LoadComponentsLazily is set
    if (!((ApplicationModuleImpl)am).isLoadComponentsLazily())
    {
      // The walk ends when getParent returns null at the root.
      while (parentModule != null) {
        if (parentModule.getDefFullName().equals(defName)) {
          throw new ApplicationModuleCreateException(csMessageBundleClass != null ? csMessageBundleClass : (csMessageBundleClass = classForName("oracle.jbo.CSMessageBundle")),
                                                     "25226",
                                                     new Object[] { defName } , null);
        }
        parentModule = (ApplicationModuleImpl)(parentModule.getParent());
      }
    }
    ApplicationModuleImpl appModule =
      ((ApplicationModuleImpl) am).createApplicationModuleImpl(name,
                                                               findDefObject(defName), false);
    ((ApplicationModuleImpl) am).decrNumComponentsToLoad();
    return appModule;
  }

  /**
   * Creates the component through am and counts it off. For a ComponentObjectImpl result, it
   * copies the client proxy class name for every platform listed on the usage.
   */
  protected ComponentObject loadComponentObject(ApplicationModule am,
                                                String compName) {
    ComponentUsage cu = (ComponentUsage) mCompUsages.get(compName);
    if (cu == null) {
      return null;
    }
    ComponentObject co = am.createComponentObject(compName, cu.getCompDefName());
    ((ApplicationModuleImpl) am).decrNumComponentsToLoad();
    if (co instanceof ComponentObjectImpl) {
      for (Iterator i = cu.getPlatforms(); i.hasNext(); ) {
        String platName = (String) i.next();
        ((ComponentObjectImpl) co).setProxyClassName(platName,
                                                     cu.getProxyClassName(platName));
      }
    }

    return co;
  }

  /**
   * The instance gets its pending count first so the load methods can decrement it. In lazy mode,
   * or with no usages, nothing is created here and the counter keeps its full value. In eager mode
   * the order is view objects, then view links, then nested modules, then components; view links
   * follow view objects because loadViewLink throws when either end is missing.
   */
  protected void loadComponents(ApplicationModuleImpl amImpl) {

    amImpl.setNumComponentsToLoad(mNumComponentsToLoad);


    if (!amImpl.isLoadComponentsLazily() && mNumComponentsToLoad > 0)
    {
      int i;
      for (i = 0; i < mViewUsageList.size(); i++) {
        loadViewObject(amImpl, (String) mViewUsageList.get(i)); // VO name as key
      }
      for (i = 0; i < mViewLinkUsageList.size(); i++) {
        loadViewLink(amImpl, (String) mViewLinkUsageList.get(i)); // VL name as key
      }
      for (i = 0; i < mAppModuleUsageList.size(); i++) {
        loadApplicationModule(amImpl,
                              (String) mAppModuleUsageList.get(i)); // AM name as key
      }
      for (i = 0; i < mCompUsageList.size(); i++) {
        loadComponentObject(amImpl, (String) mCompUsageList.get(i)); // Component name as key
      }
        // Every usage must have been counted off exactly once by the loops above; any other
        // remainder raises a JboException.
        if (amImpl.getNumComponentsToLoad() != 0) {
          throw new JboException("Internal error: NumComponentsToLoad not zero after loadComponents");
        }

    }
  }

  /**
   * Set the Proxy Class names for a ViewObjectImpl on this Application Module.
   */
  void setProxyNames(ViewObjectImpl voImpl) {

    // Matches the usage by the view object's definition name rather than its instance name, then
    // copies the object and row proxy class names per platform; nothing happens when no usage
    // matches.
    ViewUsage vu = getViewUsage(voImpl);
    if (vu != null) {

      for (Iterator i = vu.getPlatforms(); i.hasNext(); ) {
        String platName = (String) i.next();
        voImpl.setProxyClassName(platName, vu.getProxyClassName(platName));
      }

      for (Iterator i = vu.getRowPlatforms(); i.hasNext(); ) {
        String platName = (String) i.next();
        voImpl.setRowProxyClassName(platName, vu.getRowProxyClassName(platName));
      }
    }
  }

  /**
   * Linear scan over all view usages comparing definition full names. When two usages share a
   * definition, the one HashMap iteration yields first is returned.
   */
  private ViewUsage getViewUsage(ViewObjectImpl voImpl) {

    String voDefName = voImpl.getViewDef().getFullName();
    ViewUsage vu;

    // could improve this linear search if needed with a hashmap lookup on voDefName string.
    for (Iterator views = mViewUsages.values().iterator(); views.hasNext(); ) {
      vu = (ViewUsage)views.next();
      if (vu.getViewDefName().equals(voDefName)) {
        return vu;
      }
    }

    return null;  //could not find the view usage for the view impl VO
  }

  //////////////////////// XML Processing Methods ////////////////////////////////////
  /**
   * Load up the main arrays with values read from the XML source.
   */
  protected static ApplicationModuleDefImpl loadFromXML(DefElementImpl mainElement) {
    // Starts from a fresh definition, which carries the process default for lazy loading.
    return loadFromXML(mainElement, new ApplicationModuleDefImpl());
  }

  //
  // Fill a new or existing AppModuleDefImpl from the XML source.
  //
  protected static ApplicationModuleDefImpl loadFromXML(DefElementImpl xmlElem,
                                                        ApplicationModuleDefImpl appModule) {
    // An Extends base is applied first by recursively loading the base element into the same
    // object, and the base definition is then recorded through findDefObjectNoSub. The flags and
    // names read below are assigned again from the child element. Usages the child declares are
    // added to the base's or replace them by name.
    String baseXmlAppModuleName =
      xmlElem.readString("Extends");
    if (baseXmlAppModuleName != null &&
      baseXmlAppModuleName.length() > 0) {
      /* The base definition handled specially, because we need a new xmlElem,
         which is for baseXmlAppModuleName, and *independent* of the child xmlElem. */
      appModule =
          loadFromXML(MetaObjectManager.loadBaseElement(baseXmlAppModuleName), appModule);
      appModule.setBaseDefObject(findDefObjectNoSub(baseXmlAppModuleName));
    }
    String appModuleName =
      xmlElem.readString("Name");
    // Name is replaced only when present, so a child without one keeps the base's name.
    if (appModuleName != null){
      appModule.setName(appModuleName);
    }
    String componentClassName =
      xmlElem.readString("ComponentClass");
    String interfaceName =
      xmlElem.readString("ComponentInterface");
    String clientProxyClassName =
      xmlElem.readString("ClientProxyName");
    appModule.setComponentInterfaceName(interfaceName);
    appModule.setClientProxyClassName(clientProxyClassName);
    appModule.mClearCacheOnCommit =
      xmlElem.readBoolean("ClearCacheOnCommit");
    appModule.mClearCacheOnRollback =
      xmlElem.readBoolean("ClearCacheOnRollback");
    appModule.mRequeryOnCommit = xmlElem.readBoolean("RequeryOnCommit");
    // Only an explicit true or false overrides the constructor default or a value set while
    // loading a base element.
    int iLoadLazily = getLoadComponentsLazilyValue(xmlElem.readString("LoadComponentsLazily"));
    if (iLoadLazily != LOAD_COMP_LAZILY_DEFAULT)
    {
      appModule.setLoadComponentsLazilyValue(iLoadLazily);
    }

    // The custom class is resolved with ApplicationModuleImpl as the expected base type; without
    // ComponentClass, any class already set stays.
    if (componentClassName != null) {
      appModule.setComponentClass(JBOClass.findCustomClass(componentClassName,
            applicationModuleImplClass != null ? applicationModuleImplClass : (applicationModuleImplClass = classForName("oracle.jbo.server.ApplicationModuleImpl"))));
    }
    // Resolves each imported view definition by full name before the usages are read.
    appModule.loadViewImports(xmlElem);

    // load all the view usages
    ArrayList vusNodes = xmlElem.getChildrenList("ViewUsage");
    DefElementImpl vuNode, remoteNode;
    ArrayList remoteNodes;
    for (int i = 0; i < vusNodes.size(); i++) {
      vuNode = (DefElementImpl) vusNodes.get(i);
      String vuName = vuNode.readString("Name");

      // A name already listed, for instance by a base definition, keeps its position, while the
      // map entry below replaces the earlier usage.
      if (!appModule.mViewUsageList.contains(vuName))
        appModule.mViewUsageList.add(vuName);
      ViewUsage vu =
        new ViewUsage(vuNode.readString("ViewObjectName"));
      remoteNodes = vuNode.getChildrenList("Remote");
      for (int j = 0; j < remoteNodes.size(); j++) {
        remoteNode = (DefElementImpl) remoteNodes.get(j);
        String platName =
          convertPlatform(remoteNode.readString("Name"));
        String clientProxyName =
          remoteNode.readString("ClientProxyName");
        // Absent or empty proxy names are skipped here, unlike component usages below, which store
        // whatever is read.
        if (clientProxyName != null && clientProxyName.length() > 0) {
          vu.setProxyClassName(platName, clientProxyName);
        }

        //Load up the ClientRowProxyName .. if one is specified.
        String clientRowProxyName =
          remoteNode.readString("ClientRowProxyName");
        if (clientRowProxyName != null && clientRowProxyName.length() > 0) {
          vu.setRowProxyClassName(platName, clientRowProxyName);
        }


      }
      appModule.mViewUsages.put(vuName, vu);
    }
    // load all the view link usages
    ArrayList vlusNodes = xmlElem.getChildrenList("ViewLinkUsage");
    for (int i = 0; i < vlusNodes.size(); i++) {
      DefElementImpl vluNode = (DefElementImpl) vlusNodes.get(i);

      String name = vluNode.readString("Name");
      String xmlSrcViewUsage =
        vluNode.readString("SrcViewUsageName");
      String xmlDstViewUsage =
        vluNode.readString("DstViewUsageName");
      // Both ends are required; a missing one throws before any part of this link is stored.
      if ((xmlSrcViewUsage == null) || (xmlDstViewUsage == null)) {
        if (Diagnostic.isOn()) {
          Diagnostic.println("Invalid Source and Destination View Usages ");
        }
        throw new JboException(csMessageBundleClass != null ? csMessageBundleClass : (csMessageBundleClass = classForName("oracle.jbo.CSMessageBundle")), "26000",
                               null);
      }

      ViewLinkUsage vlu = new ViewLinkUsage();
      vlu.mName = name;
      vlu.mReversedUsage =
          vluNode.readBoolean("Reversed");
      vlu.mViewLinkDefName =
          vluNode.readString("ViewLinkObjectName");
      vlu.mSrcViewUsageName = xmlSrcViewUsage;
      vlu.mDstViewUsageName = xmlDstViewUsage;

      // add the ViewLink to the master view usage
      String masterViewName;
      // The link is attached as a detail to the destination usage normally and to the source usage
      // when Reversed is set. For example, source "M.Emp", destination "M.Dept" and Reversed false
      // attach it to usage "Dept". That usage must already be in mViewUsages, which is why view
      // usages are read first.
      if (vlu.mReversedUsage) {
        masterViewName =
            vlu.mSrcViewUsageName.substring(vlu.mSrcViewUsageName.lastIndexOf(".") +
                                            1);
      } else {
        masterViewName =
            vlu.mDstViewUsageName.substring(vlu.mDstViewUsageName.lastIndexOf(".") +
                                            1);
      }
      ((ViewUsage) appModule.mViewUsages.get(masterViewName)).addDetailViewLink(vlu);

      appModule.mViewLinkUsages.put(name, vlu);
      if (!appModule.mViewLinkUsageList.contains(name))
        appModule.mViewLinkUsageList.add(name);
    }


    // All Remote Servers
    remoteNodes = xmlElem.getChildrenList("Remote");
    for (int i = 0; i < remoteNodes.size(); i++) {
      remoteNode = (DefElementImpl) remoteNodes.get(i);
      String platName = convertPlatform(remoteNode.readString("Name"));
      // Remote entries with no platform name are dropped.
      if (platName != null) {
        appModule.mRemoteServers.put(platName,
                                     new RemoteServer(remoteNode.readString("ServerClassName"),
                                                      remoteNode.readString("ClientProxyName")));
      }
    }

    ArrayList amNodes = xmlElem.getChildrenList("AppModuleUsage");
    for (int i = 0; i < amNodes.size(); i++) {
      DefElementImpl amNode = (DefElementImpl) amNodes.get(i);
      String name = amNode.readString("Name");
      // Same first-position rule as for view usages; the map entry is replaced by name.
      if (!appModule.mAppModuleUsageList.contains(name))
        appModule.mAppModuleUsageList.add(name);
      AppModuleUsage au =
        new AppModuleUsage(name,
                           amNode.readString("FullName"));
      appModule.mAppModuleUsages.put(name, au);
    }
    // load all the component usages
    ArrayList compNodes = xmlElem.getChildrenList("ComponentUsage");
    for (int i = 0; i < compNodes.size(); i++) {
      DefElementImpl compNode = (DefElementImpl) compNodes.get(i);

      String name = compNode.readString("Name");
      if (!appModule.mCompUsageList.contains(name))
        appModule.mCompUsageList.add(name);

      ComponentUsage cu =
        new ComponentUsage(compNode.readString("ComponentObjectName"));
      remoteNodes = compNode.getChildrenList("Remote");
      for (int j = 0; j < remoteNodes.size(); j++) {
        remoteNode = (DefElementImpl) remoteNodes.get(j);
        String platName =
          convertPlatform(remoteNode.readString("Name"));
        // Stored even when the proxy name is null or empty.
        cu.setProxyClassName(platName,
                             remoteNode.readString("ClientProxyName"));
      }
      appModule.mCompUsages.put(name, cu);
    }

    // Read in all the properties
    appModule.loadProperties(xmlElem);


    // List sizes and map sizes can be mixed because each list and its map hold the same distinct
    // names. For example, 3 view usages, 2 links, 1 nested module and no components give 6.
    int numComponentsToLoad = appModule.mViewUsageList.size() +
                              appModule.mAppModuleUsages.size() +
                              appModule.mViewLinkUsageList.size() +
                              appModule.mCompUsages.size();

    appModule.setNumComponentsToLoad(numComponentsToLoad);

    return appModule;
  }

  /**
   * Loads the definitions of all view usages, view link usages and
   * nested application module usages of this def.
   */
  public void loadContainees() {
    // Resolution goes deeper only through nested module definitions, and a nested usage whose
    // definition is this same object is not recursed into. View object and view link definitions
    // are only looked up.
    if (mViewUsages != null && mViewUsages.size() > 0){
      for(int i = 0; i < mViewUsageList.size(); i++){
        String usageName = (String) mViewUsageList.get(i);
        ViewUsage viewUsage = (ViewUsage) mViewUsages.get(usageName);
        String voName = viewUsage.getViewDefName() ;
        ViewDefImpl.findDefObject(voName);
      }
    }
    if(mViewLinkUsages != null && mViewLinkUsages.size() > 0){
      for(int i = 0; i < mViewLinkUsageList.size(); i++){
        String usageName = (String) mViewLinkUsageList.get(i);
        ViewLinkUsage viewLinkUsage = (ViewLinkUsage) mViewLinkUsages.get(usageName);
        String vlName = viewLinkUsage.mViewLinkDefName ;
        ViewLinkDefImpl.findDefObject(vlName) ;
      }
    }
    for(int i = 0; i < mAppModuleUsageList.size(); i++){
      String usageName = (String) mAppModuleUsageList.get(i);
      AppModuleUsage appModuleUsage = (AppModuleUsage) mAppModuleUsages.get(usageName);
      ApplicationModuleDefImpl amDef = ApplicationModuleDefImpl.findDefObject(appModuleUsage.getDefName());
      if (amDef != this)
        amDef.loadContainees();
    }
    return ;
  }

  private void loadViewImports(DefElementImpl mainElem)  {
    ArrayList imports = mainElem.readStringArrayList("ViewImports");
    if (imports != null){
      for (int i = 0;i < imports.size();i++){
        String fqn = (String) imports.get(i);
        ViewDefImpl.findDefObject(fqn);
      }
    }
  }

  /**
   * Returns the name unchanged, null included, so platform keys are the raw XML values.
   */
  private static String convertPlatform(String platformName) {
    return platformName;
  }

  void setDefForComponent(ComponentObjectImpl co) {
  }

  /**
   * When a component lets go of a dynamic definition, the definition removes itself from its
   * package definition under the AppModule child kind; other definitions stay registered.
   */
  void unsetDefForComponent(ComponentObjectImpl co) {
    if (isDynamic()) {
      getPackageDef().removeChild(this, "AppModule");
    }
  }
}
