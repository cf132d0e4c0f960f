/*
 * Starts a CORBA server for one application module, or sets one up inside the caller's JVM,
 * through a lazily created singleton. startup parses command-line flags into ServerArgs. init then
 * loads metadata and initializes the ORB environment, and createHome builds the home object under
 * the root POA and optionally registers it with the naming service. Finally the POA manager is
 * activated and the ORB run loop blocks. getColocatedHome follows the same init, createHome and
 * activate order without parsing arguments, and returns a reference instead of running the ORB;
 * the root POA is resolved once and shared with VBrokerApplicationHome.
 */
package oracle.jbo.server.remote.corba.vb;

import java.util.Properties;

import oracle.jbo.JboException;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.remote.corba.RemoteApplicationModuleHome;
import oracle.jbo.common.remote.corba.RemoteApplicationModuleMgrOperations;
import oracle.jbo.common.remote.corba.vb.JboVBrokerEnv;
import oracle.jbo.server.ApplicationModuleDefImpl;
import oracle.jbo.server.MetaObjectManager;

import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.POAManagerPackage.AdapterInactive;

public class Server 
implements RemoteApplicationModuleMgrOperations {
  /**
   * Created on the first call to getSingleton; the class lock is taken only while it is still
   * null.
   */
  private static Server sSingleton;
  /**
   * Cached root POA, filled by getRootPOA the first time anyone asks and reused by every home
   * created afterwards.
   */
  private POA mRootPOA;
  private Server() {
    super();
  }
  /*
   * The singleton accessor for the server
   */
  public static Server getSingleton() {
    if( sSingleton == null ) {
      synchronized(Server.class) {
        if(sSingleton == null) {
          sSingleton= new Server();
        }
      }
    }
    return sSingleton;
  }

  public static void main(String[] args) {
    // $DefaultAppModule is the name loadApplication skips for eager loading, so starting through
    // main never preloads a definition even with -preload.
    getSingleton().startup("$DefaultAppModule", args);
  }

  public void exitServer() {
      // Ends the whole JVM with status 1, whatever ORB work is still running.
      System.exit(1);    
  }

  
  private VBrokerApplicationHome createHome(String pApplicationName,
                                             ServerArgs pServerArgs) {

    VBrokerApplicationHome appHome =
      new VBrokerApplicationHome(pApplicationName);
      
    // Registration depends on a parsed -ns argument; getColocatedHome never sets one, so a
    // colocated home is never registered.
    if(pServerArgs.isRegisterWithNamingService()) {
      appHome.bindToNamingService(pServerArgs.getNamingServiceRootContext());      
    }
    return appHome;
  }
        
  public void startup(String pApplicationName, String[] pStartupArguments) {
    ServerArgs serverArgs= 
      new ServerArgs();

    serverArgs.parse(pStartupArguments);
    // init runs first so the ORB environment is set up before createHome resolves the root POA
    // through getORB.
    init(pApplicationName, serverArgs);
    createHome(pApplicationName, serverArgs);
    if(serverArgs.isExportManager()) {
      exportManager(pApplicationName+"__Manager");     
    }
    // The home POA was created with the root POA's manager, so activating it here starts dispatch
    // for both; run then blocks this thread serving requests.
    activatePOAManager();
    getORB().run();
  }
  
  /**
   * Get the RemoteApplicationModuleHome interface for an application
   * local to the calling JVM.
   */
  public static final RemoteApplicationModuleHome getColocatedHome(
                                                        String pAppDef) {
     
    Server server= getSingleton();
    ServerArgs serverArgs= new ServerArgs();
    // Colocated is the only flag set, so init adds the locator setting while no project load,
    // preload or naming registration happens.
    serverArgs.setColocated(true);
    server.init(pAppDef, serverArgs);
    VBrokerApplicationHome appHome= 
      server.createHome(pAppDef, serverArgs );
    server.activatePOAManager();
    // Returns a reference built from the home POA and the published home name, instead of entering
    // the ORB loop as startup does.
    return appHome.getRemoteReference();
  }

  private void activatePOAManager() {
    try {
      // AdapterInactive, raised if the manager has been deactivated, is rethrown as an unchecked
      // JboException.
      getRootPOA().the_POAManager().activate();
    }
    catch (AdapterInactive ex) {
      throw new JboException(ex);
    }
  }

  POA getRootPOA() {
    // Resolved on first use from the ORB returned by getORB and kept for all later calls.
    if(mRootPOA == null) {
      try {
      mRootPOA= 
        POAHelper.narrow(getORB().resolve_initial_references("RootPOA"));
      }
      catch (InvalidName ex) {
        throw new JboException(ex);
      }
    }
    return mRootPOA;
  }
  private void usage() {
    Diagnostic.println("Usage: java "
                        + getClass().getName() 
                        + " [-load <projectname>] [-preload] [-ns <Naming Context>] ");
  }	

  private void initMetaObjectManager() {

    // load the metaobjectmanager
    MetaObjectManager.getSingleton();

  }
  public final org.omg.CORBA.ORB getORB() {
    return JboVBrokerEnv.theORB;
  }

  private void loadApplication(String pApplicationName, 
                               ServerArgs pServerArgs) {
    // Eager loading needs both -preload and a name other than the $DefaultAppModule placeholder;
    // loadContainees is then called on the definition found by that name.
    if (pServerArgs.isLoadEagerly() && 
        !pApplicationName.equals("$DefaultAppModule")) {
      
      ApplicationModuleDefImpl.findDefObject(pApplicationName).loadContainees();
    }
  }

  
  private void init(String pApplicationName, ServerArgs pServerArgs) {

    // Creating the metadata manager singleton first puts it in place before the definition lookup
    // and project load below.
    initMetaObjectManager();
    loadApplication(pApplicationName, pServerArgs);

    if(pServerArgs.isLoadProject()) {
      MetaObjectManager.loadProject(pServerArgs.getProjectName());
    }

    // construct environment to initialize VBroker
    Properties env= new Properties();

    // register with naming service, if requested
    if(pServerArgs.isRegisterWithNamingService()) {
      // SVCnameroot carries the root context given with -ns into the ORB environment.
      env.put("SVCnameroot", 
              pServerArgs.getNamingServiceRootContext());
    }
    if(pServerArgs.isColocated()) {
      // if co-located, do not allow others to locate us
      env.put("vbroker.agent.enableLocator", "false");  
    } 
    // JacORB: replies hold null strings and blank type names; a persistent POA needs an implementation name
    env.put("jacorb.interop.strict_check_on_tc_creation", "false");
    env.put("jacorb.interop.null_string_encoding", "true");
    // Set to the application name, e.g. $DefaultAppModule when started from main.
    env.put("jacorb.implname", pApplicationName);
          
    // Hands the collected properties to the shared environment holder that getORB reads its ORB
    // from.
    JboVBrokerEnv.init(null, env );
  }

  private void exportManager(String pName) {
    // exporting the manager is not supported
    throw new UnsupportedOperationException(pName);
  }
}
