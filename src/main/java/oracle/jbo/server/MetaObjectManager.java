/*
 * Keeps one process-wide manager that finds, loads and caches business component definitions, and
 * exposes it through static wrappers that each reach the instance via getSingleton. Definitions
 * come either from XML through the inherited lazy-loading machinery or, when the
 * shared-data-handle property is on, from a SharedHandle keyed by full dotted name.
 * loadLazyFromSharedObject turns a fetched element into a package, a domain property map or a
 * component, attaches it to its parent package and stores it in the shared definition table.
 * loadFromXML dispatches on the element's tag name and keeps the newest TimeStamp seen in
 * mTimestamp. Initialization order matters: JDBCInteract.init runs first, then initManager reads
 * the shared handle settings before mInit is set.
 */
package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;

import java.util.Properties;

import javax.naming.NamingException;

import oracle.jbo.InvalidDefNameException;
import oracle.jbo.JboException;
import oracle.jbo.NoXMLFileException;
import oracle.jbo.SharedHandle;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JBOClass;
import oracle.jbo.common.JboEnvUtil;
import oracle.jbo.common.JboNameUtil;
import oracle.jbo.common.PropertyMetadata;
import oracle.jbo.mom.ContainerDefImpl;
import oracle.jbo.mom.DefinitionManager;
import oracle.jbo.mom.DefinitionObject;
import oracle.jbo.mom.xml.DefElementImpl;
import oracle.jbo.mom.xml.DefXMLParser;

/***************************************************************************
 * The MetaObjectManager class
 * Server-side definition manager for business component metadata.
 *
 **************************************************************************/
public class MetaObjectManager extends DefinitionManager
{
    /**
     * Package-private so instances come only from getSingleton; it leaves all setup to
     * initManager.
     */
    MetaObjectManager() {}

    //-----------------------------------------------------------------------
    //  Singleton methods
    //-----------------------------------------------------------------------

    static boolean isInitialized()
    {
        // True only after getSingleton has finished initManager on the single instance.
        return mInit;
    }

    /**
     *  Singleton method.
     */
    public static MetaObjectManager getSingleton() {
        // Fast path once initialized; the first caller falls through to the locked block.
        if(mInit)
            return mom;

        // Explicitly initialize the JDBCInteract class before creating
        // the singleton.
        synchronized (metaObjectManagerClass == null ?
                      (metaObjectManagerClass = classForName("oracle.jbo.server.MetaObjectManager")):metaObjectManagerClass) {
            // Rechecked under the lock so concurrent first callers build only one instance.
            if( mom == null )
            {
                JDBCInteract.init();
                // mom is assigned before initManager runs, so a call back into getSingleton on the
                // same thread during setup (createSharedDataHandle does this) finds mom non-null
                // and returns it, because the class-object lock is re-entrant.
                mom = new MetaObjectManager();
                mom.initManager();
                // Set last, so the unlocked fast path is taken only after initManager has run.
                mInit = true;
            }
        }
        return mom;
    }

    public static DefXMLParser getParser()
    {
        // Calling this also creates and initializes the manager on first use.
        return getSingleton().xmlDoc;
    }

    //-----------------------------------------------------------
    //  initializes the manager and the shared data handle settings
    //-----------------------------------------------------------
    protected void initManager()
    {
        super.initManager();
        // Runs after the base setup, so the shared handle status, name and instance are in place
        // before any lookup through them.
        setSharedHandleProp();
    }

    public static void setSharedHandleName(String name)
    {
        // The name selects which entry of the shared handle loadFromSharedDataHandle and
        // loadXMLFromSharedDataHandle read from.
        getSingleton().mSharedHandleName = name;
    }

    /** Add support for 8i (no command line) projectSubstitution */
    public static void set8iProjectSub(String name)
    {
        // Read by initSubExtendsFor8iProp; a non-null name there takes precedence over the global
        // substitution property.
        getSingleton().m8iProjectSubName = name;
    }

    public static String getSharedHandleName()
    {
        return getSingleton().mSharedHandleName;
    }

     public static boolean getSharedHandleStatus()
    {
        return getSingleton().mSharedHandleStat;
    }

     public static SharedHandle getSharedHandle()
    {
        return getSingleton().mSharedHandle;
    }

     public static boolean isLazyLoading()
    {
        return getSingleton().mLazyLoading;
    }

    public static void setLazyLoading(boolean isLazyLoading)
    {
        getSingleton().mLazyLoading = isLazyLoading;
    }

    public static void insertMetaObject(String name, Object newObject)
    {
        // Stores the object in the shared definition table under its full name, where
        // findLoadedObject finds it on later lookups.
        getSingleton().insertDefinition(name, newObject);
    }
    
    public static Object removeMetaObject(String name)
    {
        return getSingleton().removeDefinition(name);
    }

    static Object loadLazyObject(String metaObjectName, ContainerDefImpl container, boolean loadContainerIfNecessary, boolean loadProject)
    {
        // Passes the four arguments through unchanged to the inherited lazy loader.
        return getSingleton().loadLazyDefinitionObject(metaObjectName, container, loadContainerIfNecessary, loadProject);
    }

    static PackageDefImpl findPackage(String packageName) {
        // A cached entry is used first; only a miss triggers validation and a load.
        Object defObj = getSingleton().findLoadedObject(packageName);
        // if not loaded whole dot structure as name, see if pkg loads
        if( defObj == null )
        {
            // Name validation applies only when mbValidateName is set; an invalid full name fails
            // with InvalidDefNameException code 151 instead of attempting a load.
            if( (getSingleton().mbValidateName) && (!JboNameUtil.isFullNameValid(packageName)) )
                throw new InvalidDefNameException(151, packageName);
            // No container is passed and the container is not loaded first; the final true passes
            // loadProject on to the loader.
            defObj = getSingleton().loadLazyDefinitionObject(packageName, null, false, true);
        }
        
        // Anything that is not a package, such as a domain property map cached under the same
        // name, yields null.
        if( defObj instanceof PackageDefImpl )
        {
            return (PackageDefImpl) defObj;
        }
        return null;
    }

    static AttributeDefImpl findEntityAttribute(String fullEntityAttributeName)
    {
        // The name is split at its last dot, so "pkg.Dept.Name" looks up entity "pkg.Dept" and
        // attribute "Name"; a name with no dot returns null.
        int c = fullEntityAttributeName.lastIndexOf('.');
        if (c < 0) return null;
        return EntityDefImpl.findDefObject(fullEntityAttributeName.substring(0, c)).
                getAttributeDefImpl(fullEntityAttributeName.substring(c+1));
    }

    static ViewAttributeDefImpl findViewAttribute(String fullViewAttributeName)
    {
        int c = fullViewAttributeName.lastIndexOf('.');
        if (c < 0) return null;
        // Same split as findEntityAttribute, but the attribute comes from the view definition and
        // is cast to ViewAttributeDefImpl.
        return (ViewAttributeDefImpl) ViewDefImpl.findDefObject(fullViewAttributeName.substring(0, c)).
                findAttributeDef(fullViewAttributeName.substring(c+1));
    }

    /**
     * Synchronized on the manager, so at most one shared-handle load of this kind runs at a time.
     */
    protected synchronized Object loadLazyFromSharedObject(String metaObjectName, ContainerDefImpl container,
                                        boolean lookupParent, boolean loadProject)
    {
        // Only when no container was given and the caller asked for it is the parent package found
        // or loaded, so the object can be added to it below.
        if ((container == null) && (lookupParent))
        {
            container = getSingleton().loadSharedParent(metaObjectName);
        }

        // Used only as the name in error messages, e.g. "a.b.Emp" becomes "/a/b/Emp".
        String filename = "/" + metaObjectName.replace('.','/');
        try {
            DefElementImpl object = (DefElementImpl)loadXMLFromSharedDataHandle(metaObjectName);
            // A missing entry is reported as NoXMLFileException, which the first catch passes on
            // unwrapped.
            if (object == null)
                throw new NoXMLFileException(metaObjectName);
            DefObject returnObj = null;
            String xmlObject = object.getTagName();

            // Called for every tag; package and domain tags match no branch in loadFromXML and
            // give null here, but their TimeStamp is still recorded.
            returnObj =  (DefObject)getSingleton().loadFromXML(filename, object, xmlObject);

            if  ( xmlObject.equalsIgnoreCase("JboPackage") ||
                    xmlObject.equalsIgnoreCase("JboEjbPackage") )
            {
                // Packages are built from the same element and cached under the requested name,
                // bypassing the name check below.
                PackageDefImpl packageDef = new PackageDefImpl();
                packageDef.loadFromXMLFile(object);
                packageDef.setIsProject(false);

                // Save the loaded container
                insertMetaObject(metaObjectName, packageDef);
                return packageDef;
            }

            else
            {
                if (xmlObject.equalsIgnoreCase("Domain"))
                {
                    // Domains are cached as their property map; a null map is replaced by an empty
                    // one, so later lookups hit the cache instead of reloading.
                    HashMap hm = object.loadPropertiesMap();
                    if ( hm == null )
                        hm = new HashMap(1);
                    insertMetaObject(metaObjectName, hm);
                    return hm;
                }

                if (returnObj != null)
                {
                    /**
                     * If a container has been specified, its name prefixes
                     * the loaded object name. The loaded name must match the
                     * requested name unless mSubstituteStat is set.
                     */
                    String objName;
                    if (container != null)
                    {
                        // The container's own full name ends in its package's local name (see
                        // loadSharedParent), so its container part is the package path; with
                        // container "a.b.b" and object "Emp" this gives "a.b.Emp".
                        objName = container.getFullName();
                        objName =
                            JboNameUtil.getContainerPartOfName(objName) + "." +
                            (returnObj.getName());
                    }
                    else
                        objName = returnObj.getName();

                    // mSubstituteStat is set when a substitution project is loaded; it lets an
                    // element whose name differs from the requested one be accepted under the
                    // requested name.
                    if (!getSingleton().mSubstituteStat && !objName.equals(metaObjectName))
                    {
                        if (Diagnostic.isOn())
                            Diagnostic.println(" Object name in xml file " + objName +
                                               " does not match metaobj name " + metaObjectName);
                        throw new NoXMLFileException(metaObjectName);
                    }
                    else if (container != null)
                    {
                        // The full name is set to the requested name before the object is added to
                        // its container.
                        returnObj.setFullName(metaObjectName);
                        // Add ourselves to the container.
                        container.addChild(returnObj);
                    }
                    else
                        returnObj.setFullName(metaObjectName);

                    // In lazy-loading mode references are left unresolved.
                    if (!getSingleton().isLazyLoadingMode())
                    {
                        returnObj.resolveReferences();
                    }
                    // Called whether or not references were resolved.
                    returnObj.finishedLoading();
                }
            }
            return returnObj;
        } catch(NoXMLFileException e)
        {
            // A name that the shared handle does not hold is passed on as itself, so callers can
            // fall back.
            throw e;
        } catch(Exception e)
        {
            // Wrap any other failure in a JboException with the original
            // exception as the detail.
            if (Diagnostic.isOn())
            {
                // Only logged when diagnostics are on; the failure is still thrown either way.
                Diagnostic.println("Error trying to lookup XML metaObjectName'" + metaObjectName + ".xml'");
            }
            // It is rethrown as message 26000 with the original exception as its detail.
            JboException e1 = new JboException(csMessageBundleClass == null ?
                               (csMessageBundleClass = classForName("oracle.jbo.CSMessageBundle")):csMessageBundleClass, "26000", null);
            // The original exception is kept as a detail of the wrapper.
            e1.addToDetails(e);
            throw e1;
        }
    }

    // Loads the server definition types from their XML element and
    // records the latest version timestamp.
    public DefinitionObject loadFromXML(
                                        String objNameForErrReporting, // if error, error message has given name.
                                        DefElementImpl defElement,
                                        String xmlObject)
    {
        DefObject returnObj = null;
        try {
            // Tag names are compared case-insensitively; an unrecognized tag leaves returnObj null
            // without error.
            if  (xmlObject.equalsIgnoreCase("Entity") ||
                    xmlObject.equalsIgnoreCase("CmpEntity"))
            {
                returnObj = EntityDefImpl.loadFromXML( defElement);
            }
            else if (xmlObject.equalsIgnoreCase("ViewObject"))
            {
                returnObj = ViewDefImpl.loadFromXML( defElement );
            }
            else if (xmlObject.equalsIgnoreCase("Association"))
            {
                returnObj =  EntityAssociation.loadFromXML( defElement);
            }
            else if (xmlObject.equalsIgnoreCase("AppModule"))
            {
                returnObj = ApplicationModuleDefImpl.loadFromXML( defElement);
            }
            else if  (xmlObject.equalsIgnoreCase("ViewLink"))
            {
                returnObj = ViewLinkDefImpl.loadFromXML( defElement);
            }
            else if  (xmlObject.equalsIgnoreCase("ComponentObject"))
            {
                returnObj = ComponentDefImpl.loadFromXML( defElement);
            }

            // Record version timestamp
            long defTime = defElement.readLong("TimeStamp");
            // Only a larger value replaces the stored one, so mTimestamp holds the maximum seen;
            // e.g. stored 100, element 90 leaves 100.
            if (defTime > mTimestamp.longValue())
                mTimestamp =  new Long(defTime);

            return returnObj;
        } catch (JboException e)
        {
            // JboExceptions from the component loaders pass through unchanged; only other
            // exceptions are wrapped as message 26000.
            throw e;
        }catch (Exception e)
        {
            if (Diagnostic.isOn())
            {
                Diagnostic.println("Error trying to lookup XML File '" +
                                   objNameForErrReporting + ".xml'");
            }
            JboException e1 = new JboException(csMessageBundleClass == null ?
            (csMessageBundleClass = classForName("oracle.jbo.CSMessageBundle")):csMessageBundleClass, "26000", null);
            e1.addToDetails(e);
            throw e1;
        }
    } // end loadFromXML method

    // Finds or loads the parent package of the named object from the
    // shared data handle.
    private PackageDefImpl loadSharedParent(String childName)
    {
        // With no container part the child belongs to the dynamic objects package.
        String parentName = JboNameUtil.getContainerPartOfName(childName);
        if (parentName == null)
        {
            return getDynamicObjectsPackage();
        }

        String localPkgName = JboNameUtil.getLastPartOfName(parentName );
        // A package is stored under its path plus its own last segment, so for child "a.b.Emp" the
        // parent looked up is "a.b.b".
        parentName = parentName + "." + localPkgName;

        // Use an already loaded package if there is one, otherwise load it.
        Object parentObj;
        PackageDefImpl rc;
        // A cached non-package under that name counts as not found and causes a load, as does no
        // cache entry at all.
        if (((parentObj = findLoadedObject(parentName)) != null) &&
             !(parentObj instanceof PackageDefImpl))
            rc = null;
        else
            rc = (PackageDefImpl)parentObj;
        if (rc == null)
        {
            try {
                // Loaded without a container and without parent lookup, so this does not recurse
                // further up.
                rc = (PackageDefImpl)
                     loadLazyFromSharedObject(parentName, null, false, true);
            } catch (NoXMLFileException e)
            {
                if (Diagnostic.isOn())
                {
                    Diagnostic.println("Cannot Load parent Package : " +
                                       parentName);
                    Diagnostic.println("Business Object Browsing may be unavailable");
                }
                // fall back to the dynamic objects package.
                rc = getDynamicObjectsPackage();
            }
        }
        return rc;
    }

    /**
     * Loads the named project.
     *
     * @return Project Context from container
     */
    public static PackageDefImpl loadProject(String projName)
    {
       // Delegates to the inherited project loader and casts the result to PackageDefImpl.
       return (PackageDefImpl)getSingleton().loadProjectDefinition( projName);
    }

    /**
     * Returns the container that holds dynamically created objects.
     *
     * @return Container object
     */
    static synchronized PackageDefImpl getDynamicObjectsPackage()
    {
        // Synchronized on the class, separately from the instance lock held by
        // loadLazyFromSharedObject.
        return (PackageDefImpl)getSingleton().getDynamicObjectsContainer();
    }

    /**
     * Loads an object from the shared data handle.
     */
    public static Object loadFromSharedDataHandle(String metaObjectName)
    {
        // mSharedHandle is set only by createSharedDataHandle, which setSharedHandleProp calls
        // when the shared-data-handle property is true.
        return getSingleton().mSharedHandle.access(getSingleton().mSharedHandleName).get(metaObjectName);
    }

    public static Object loadXMLFromSharedDataHandle(String metaObjectName)
    {
        // Performs the same lookup as loadFromSharedDataHandle; loadLazyFromSharedObject casts its
        // result to DefElementImpl.
        return getSingleton().mSharedHandle.access(getSingleton().mSharedHandleName).get(metaObjectName);
    }

    /**
     * Returns Def object.
     *
     * @return Def object cast as Object so that def package needn't have access.
     */
    public static Object findMetaObject(String metaObjectName, int metaObjectType,
                                        Class objectClass,
                                        boolean failOnErr)  // false to avoid an exception being thrown
    {
        // With failOnErr false the caller gets no exception from the inherited lookup on failure.
        Object obj = getSingleton().findDefinitionObject(metaObjectName,metaObjectType,objectClass,failOnErr);
        return obj;
    }

    /**
     * Returns HashMap with name/value properties associated
     * with a given domain.
     *
     * @return HashMap
     */
    HashMap findDomainProperties(String domainName)
    {
        HashMap domMap = null;
        try
        {
            // The cached entry is cast to HashMap; a domain is cached as its property map by the
            // loaders.
            domMap = (HashMap) findLoadedObject(domainName);

            if ( domMap == null )
            {
                // domains in the oracle.jbo and oracle.ord packages get
                // an empty property map instead of a lookup.
                if (!domainName.startsWith("oracle.jbo.") && !domainName.startsWith("oracle.ord."))
                    domMap = (HashMap)findMetaObject(domainName, 41, hashMapClass == null ?
                            (hashMapClass = classForName("com.sun.java.util.collections.HashMap")):hashMapClass, true);
                else
                {
                    // just create an empty domain.
                    domMap = new HashMap(1);
                    // Cached in the shared table, so the next call takes the findLoadedObject
                    // path.
                    insertDefinition(domainName, domMap);
                }
            }
        }catch (Exception e){}

        // Any exception is caught above, so in that case the method returns whatever domMap held,
        // possibly null.
        return domMap;
    }

    public static DefElementImpl loadBaseElement(String metaObjectName)
    {
        // Delegates to the inherited loadBaseXMLElement on the singleton.
        return getSingleton().loadBaseXMLElement(metaObjectName);
    }

    // Inside the JServer the sub-extends settings come from the 8i
    // properties; otherwise the base implementation is used.
    protected void initSubExtendsPropForProject()
    {
        // Only inside the JServer environment is substitution driven by the 8i settings; elsewhere
        // the base implementation decides.
        if (JboEnvUtil.inJServer())
        {
            initSubExtendsFor8iProp();
        }
        else
        {
            super.initSubExtendsPropForProject();
        }
    }

    private void initSubExtendsFor8iProp()
    {
        try
        {
            // Both branches set mSubstituteStat before loading the substitution project, which
            // relaxes the name check in loadLazyFromSharedObject.
            if (m8iProjectSubName != null)
            {
                mSubstituteStat = true;

                //loads the new project with all the overridden projects.
                MetaObjectManager.loadProject(m8iProjectSubName.trim());
            }
            else
            {
               //first check for global sub extends
               String globalSubProj = PropertyMetadata.GLOBAL_SUBSTITUTION.getProperty();
               // An empty or missing global property means no substitution and mSubstituteStat is
               // left unchanged.
               if (!JboEnvUtil.isEmptyString(globalSubProj))
               {
                    globalSubProj = globalSubProj.trim();
                    mSubstituteStat = true;
                    MetaObjectManager.loadProject(globalSubProj);
               }
            }
        }
        catch(Exception e)
        {
            // Failures are not rethrown; they are only printed when diagnostics are on.
            if (Diagnostic.isOn())
            {
                Diagnostic.println("MetaObjectManager: Error loading project with Sub-Extends in 8i");
                Diagnostic.printStackTrace(e);
            }
        }
    }

    private void setSharedHandleProp()
    {
        try
        {
            // All three shared handle settings come from the property metadata at initialization.
            mSharedHandleStat = PropertyMetadata.SHARED_DATA_HANDLE.getPropertyAsBoolean();
            String sharedHandleName = PropertyMetadata.HANDLE_NAME.getProperty();
            // An empty name leaves mSharedHandleName at its prior value.
            if (!JboEnvUtil.isEmptyString(sharedHandleName))
                mSharedHandleName = sharedHandleName.trim();

            // The handle object is only created when the status property is true.
            if (mSharedHandleStat)
                createSharedDataHandle();
        }
        catch(Exception e)
        {
            // Any failure here, including a NamingException from createSharedDataHandle, is only
            // logged.
            if (Diagnostic.isOn())
            {
                Diagnostic.println("MetaObjectManager: Error Creating Shared Handle");
                Diagnostic.printStackTrace(e);
            }
        }
    }

    public static Properties getServerProperties()
    {
        // Delegates to the inherited getMOMProperties on the singleton.
        return getSingleton().getMOMProperties();
    }

    public static void createSharedDataHandle() throws NamingException
    {
        try
        {
            // The implementation is loaded reflectively by name and created through its
            // no-argument constructor.
            Class sharedDataHandleImplClass = JBOClass.forName("oracle.jbo.mom.xml.aurora.SharedDataHandleImpl");
            getSingleton().mSharedHandle = (SharedHandle)sharedDataHandleImplClass.newInstance();
        }
        catch(Exception e)
        {
            // Any failure, including a missing class, is rethrown as a NamingException carrying
            // the original as root cause.
            NamingException ne = new NamingException(e.getMessage());
            ne.setRootCause(e);
            throw ne;
        }
    }
    protected String getProjectFileExtension()
    {
        // Extension the inherited loader uses for project files.
        return ".jpx";
    }

    protected Object loadSpecialObjects(DefElementImpl defElement, String metaObjectName, String xmlObject)
    {
       // Mirrors the package and domain handling in loadLazyFromSharedObject for definitions
       // loaded through the inherited path.
       if  ( xmlObject.equalsIgnoreCase("JboPackage") ||
                xmlObject.equalsIgnoreCase("JboEjbPackage") )
        {
            PackageDefImpl packageDef = new

                PackageDefImpl();
                packageDef.loadFromXMLFile(defElement);
                packageDef.setIsProject(false);

                // Save the loaded container
                insertMetaObject(metaObjectName, packageDef);
                return packageDef;
        }
        else if (xmlObject.equalsIgnoreCase("Domain"))
        {
            HashMap hm = defElement.loadPropertiesMap();
            if ( hm == null ) hm = new HashMap(1);
            insertMetaObject(metaObjectName, hm);
            // The property map is what gets cached, while the caller receives the
            // ValidationBeanLoader result for the same element.
            return ValidationBeanLoader.loadFromXML(defElement);
        }
        return null;

    }

    protected ContainerDefImpl createContainerDefObject(boolean loadFromXml)
    {
        // The loadFromXml flag is not consulted; every container is a PackageDefImpl bound to this
        // manager.
        return new PackageDefImpl(this);
    }

    /**
     * Known DTD names, oldest first per the version notes, so index 0 is version 1.
     */
    final static String[] XML_VERSIONS =
            { "jbo.dtd", // ver 1
              "jbo_01_01.dtd", // ver 2
              "jbo_02_01.dtd", // ver 3
              "jbo_03_01.dtd" // ver 4
            };

    public String[] getXMLVersionArray()
    {
        return XML_VERSIONS;
    }

    /**
     * @return the latest XML (DTD) version
     */
    public static String getLatestXMLVersion()
    {
        // Delegates to the inherited getLatestDTDVersion on the singleton.
        return getSingleton().getLatestDTDVersion();
    }

     // list of custom message bundles for the current application
    public ArrayList getCustomMessageBundlesList()
    {
        // Kept per application under a fixed key; returns null until setCustomMessageBundlesList
        // has stored a list for the current application.
        return (ArrayList)getCurrentApplicationMap(true).get("oracle.jbo.CustomMessageBundles");
    }

    void setCustomMessageBundlesList(ArrayList customMessageBundles)
    {
        getCurrentApplicationMap(true).put("oracle.jbo.CustomMessageBundles", customMessageBundles);
    }

    public final Long getVersionTimestamp()
    {
        // Newest TimeStamp recorded by loadFromXML; 0 until an element with a larger one is
        // loaded.
        return mTimestamp;
    }

    // lazily resolved class references
    static Class hashMapClass;
    static Class csMessageBundleClass;
    static Class metaObjectManagerClass;

    /* resolves a class by name, failing with NoClassDefFoundError */
    static Class classForName(String name)
    {
        try
        {
            // A missing class becomes NoClassDefFoundError, an unchecked error, so callers need no
            // checked exception handling.
            return Class.forName( name);
        } catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**  Singleton def object */
    private static MetaObjectManager mom;

    /**  Singleton init completed flag */
    static boolean mInit = false;
    
    /**
     * Set from the shared-data-handle property; true means a SharedHandle is created during
     * initialization.
     */
    private boolean mSharedHandleStat;
    private String mSharedHandleName;
    private SharedHandle mSharedHandle;
    /** Add support for 8i (no command line) projectSubstitution. */
    private String m8iProjectSubName;
    /**
     * Starts at zero and only grows, since loadFromXML replaces it only with a larger value.
     */
    private Long mTimestamp = new Long(0L);
}
