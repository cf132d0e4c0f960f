/*
 * Abstract CORBA home that creates root application modules for one definition name and publishes
 * them as tied servants. create() opens a session from the client's context environment, makes the
 * root module and passes it to createRemoteApplicationModule. That method instantiates the server
 * class, builds the tie by reflection, initializes the server object and exports it. Subclasses
 * supply the export, unexport, IOR, platform and default-class pieces. RemoteApplicationModuleImpl
 * and CorbaObjectMarshallerImpl call back into createRemoteApplicationModule for nested modules,
 * passing the root's marshaller and manager.
 */
package oracle.jbo.server.remote.corba;

import java.lang.reflect.Constructor;

import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JBOClass;
import oracle.jbo.common.remote.SessionInfo;
import oracle.jbo.common.remote.corba.ClientAuthenticationException;
import oracle.jbo.common.remote.corba.RemoteApplicationModule;
import oracle.jbo.common.remote.corba.RemoteApplicationModuleHomePOA;
import oracle.jbo.common.remote.corba.RemoteJboException;
import oracle.jbo.server.ApplicationModuleDefImpl;
import oracle.jbo.server.ApplicationModuleImpl;
import oracle.jbo.server.SessionImpl;
import oracle.jbo.server.remote.ObjectMarshallerImpl;
import oracle.jbo.server.remote.PiggybackManager;

import org.omg.PortableServer.Servant;

public abstract class RemoteApplicationModuleHomeImpl extends RemoteApplicationModuleHomePOA {
  /**
   * Used as the definition name of every root module and also returned as the published home name.
   */
  private String mAmDefName;

  protected abstract RemoteApplicationModule exportAppModuleServant(Servant pTiedObject);

  protected abstract void unExportAppModuleServant(Servant pTiedObject);
  
  protected abstract String getPlatform();
  
  protected abstract String getDefaultServerClassName();
  
  protected abstract String createIOR(RemoteApplicationModule appMod);
  
  public RemoteApplicationModuleHomeImpl(String pAmDefName) {
    super();
    mAmDefName = pAmDefName;
  }
  
  
  public RemoteApplicationModule create(SessionInfo session) throws RemoteJboException, ClientAuthenticationException {
    // Declared before the try so the error path can pass the module, or null if creation failed,
    // for locale lookup.
    ApplicationModuleImpl createdAM = null;
    
    try {
      SessionImpl jboSession = SessionImpl.init (session.getContextEnvironment());
      createdAM = ApplicationModuleImpl.createRootApplicationModule(mAmDefName,jboSession);
      RemoteApplicationModule returnAM = createRemoteApplicationModule(createdAM);
      return returnAM;  
      
    } catch (Exception e) {
      // throwRemoteJboException always throws, so the null return is unreachable.
      RemoteApplicationModuleImpl.throwRemoteJboException(createdAM, e);
      return null;
    }
  }
  
  RemoteApplicationModule createRemoteApplicationModule(ApplicationModuleImpl appModule) throws Exception {
    return createRemoteApplicationModule(appModule, null, null);
  }
  
  //Creates the tied servant for the application module and exports it
  //For root application modules the passed ObjectMarshaller and PiggybackManager objects are ignored and replaced
  RemoteApplicationModule createRemoteApplicationModule(ApplicationModuleImpl appModule, 
                                                        PiggybackManager svcMsgManager, ObjectMarshallerImpl marshaller) throws Exception{
    String fullDefName = appModule.getDefFullName();                                                         
    Class serverClass = getServerClass(fullDefName);
    RemoteApplicationModuleImpl remoteAM = (RemoteApplicationModuleImpl)serverClass.newInstance();
    // Root modules get a new marshaller built by the new server object, which binds the marshaller
    // to remoteAM, and a manager created from it.
    if(appModule.isRoot()) {
      marshaller = remoteAM.createObjectMarshaller();
      svcMsgManager = remoteAM.createPiggybackManager(marshaller);
      marshaller.setSvcMsgManager(svcMsgManager);
    }
    
    Class tieClass = remoteAM.getTieClass();
    Diagnostic.ASSERT(tieClass != null, "TieClass is null for {0}", new Object[]{serverClass.getName()});
    Class remoteIntfClass = remoteAM.getRemoteInterfaceClass();
    Diagnostic.ASSERT(remoteIntfClass != null, "RemoteInterfaceClass is null for {0}", new Object[]{serverClass.getName()});
    // Looks up the tie constructor that takes the remote interface; the following assertion checks
    // that remoteAM implements that interface before it is passed in.
    Constructor cons = tieClass.getConstructor(remoteIntfClass);                                                
    Diagnostic.ASSERT(remoteIntfClass.isInstance(remoteAM), "{0} doesn't implement {1}", new Object[]{serverClass.getName(), remoteIntfClass.getName()});

    Servant tiedObject = (Servant)cons.newInstance(remoteAM);
    // Initialization happens before export so the servant already has its adaptee, marshaller,
    // manager and home when it becomes reachable.
    remoteAM.initialize(appModule, marshaller, svcMsgManager, tiedObject, this);
    
    Diagnostic.println("Registering ApplicationModule["+fullDefName+"]");
         
    // The hooks bracket the export; the base server class leaves them empty.
    remoteAM.preConnect();
    RemoteApplicationModule corbaRef = exportAppModuleServant(tiedObject);
    remoteAM.postConnect();  
          
    Diagnostic.println("ApplicationModule:["+fullDefName+"] is ready");
    return corbaRef;  
  }
  
  /**
   * The special "$DefaultAppModule" name, or a definition with no server class for this platform,
   * falls back to the subclass's default class.
   */
  private Class getServerClass(String pFullDefName) throws Exception {
    String className;
    if (pFullDefName.equals("$DefaultAppModule")) {
      className = getDefaultServerClassName();
    } 
    else {
      className = ApplicationModuleDefImpl.findDefObject(pFullDefName).getServerClassName(getPlatform());
    }

    if (className == null) {
      className = getDefaultServerClassName(); //use base server class
    }

    return JBOClass.forName(className);
  }
    
  public String getPublishedHomeName() {
    return mAmDefName;
  }
}
