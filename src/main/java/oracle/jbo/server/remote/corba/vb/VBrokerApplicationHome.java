/*
 * Publishes an application module home as a CORBA object and exports the module servants it hands
 * out. The constructor finds or creates a persistent, user-ID child POA named after the published
 * home name. For a newly created POA, it also activates this home there with that name's bytes as
 * object ID. getRemoteReference rebuilds the reference from the same ID and bindToNamingService
 * rebinds it under the name. Module servants go through the root POA instead, so their IDs are
 * assigned by that POA.
 */
package oracle.jbo.server.remote.corba.vb;

import oracle.jbo.JboException;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.remote.corba.RemoteApplicationModule;
import oracle.jbo.common.remote.corba.RemoteApplicationModuleHelper;
import oracle.jbo.common.remote.corba.RemoteApplicationModuleHome;
import oracle.jbo.common.remote.corba.RemoteApplicationModuleHomeHelper;
import oracle.jbo.common.remote.corba.vb.JboVBrokerEnv;
import oracle.jbo.server.remote.corba.RemoteApplicationModuleHomeImpl;

import org.omg.CORBA.Policy;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAPackage.AdapterAlreadyExists;
import org.omg.PortableServer.POAPackage.AdapterNonExistent;
import org.omg.PortableServer.POAPackage.InvalidPolicy;
import org.omg.PortableServer.POAPackage.ObjectNotActive;
import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;
import org.omg.PortableServer.Servant;

public class VBrokerApplicationHome 
  extends RemoteApplicationModuleHomeImpl {
  /**
   * Child POA that holds this home; it shares the root POA's manager, so it dispatches only after
   * Server activates that manager.
   */
  POA mHomePOA;
  public VBrokerApplicationHome(String pApplicationName) {
    super(pApplicationName);
    createHomePOA();
  }

  private void createHomePOA() {
    POA rootPOA= Server.getSingleton().getRootPOA();
    try {      
        // false means no adapter activator is invoked, so a missing POA raises AdapterNonExistent
        // and mHomePOA stays null.
        mHomePOA= rootPOA.find_POA(getPersistentPOAName(), false);
    }
    catch (AdapterNonExistent ex) {
        // if POA is not found proceed with POA creation
    }
    // The home is activated only in a POA created here; when find_POA returned an existing one,
    // bindToPOA is not called.
    if(mHomePOA == null) {
      try {
        Policy[] policies= new Policy[2];
        // PERSISTENT lets references outlive the POA's process, and USER_ID is what lets
        // activate_object_with_id use the home name as the object ID.
        policies[0]= 
          rootPOA.create_lifespan_policy(LifespanPolicyValue.PERSISTENT);
        policies[1]= 
          rootPOA.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID);
        mHomePOA= 
          rootPOA.create_POA(getPersistentPOAName(), 
                             rootPOA.the_POAManager(), 
                             policies);
        bindToPOA();
      }
      catch (AdapterAlreadyExists ex) {
        // this should not have happened
        throw new JboException(ex);
      }
      catch (InvalidPolicy ex) {
        // this should not have happened
        throw new JboException(ex);
      }
    }

  }

  
  protected RemoteApplicationModule exportAppModuleServant(
                                         Servant pServant) {
    RemoteApplicationModule remoteRef= null;
    try {
      POA rootPOA= Server.getSingleton().getRootPOA();
      // With the root POA's default policies, servant_to_reference activates the servant
      // implicitly on first use and returns its existing reference on later calls.
      remoteRef= 
        RemoteApplicationModuleHelper.narrow(
          rootPOA.servant_to_reference(pServant));
      
    }
    catch (Exception e) {
      throw new JboException(e);
    }
    return remoteRef;
  }
  protected void unExportAppModuleServant(Servant pServant)  {
    
      try {
        POA rootPOA= Server.getSingleton().getRootPOA();
        // The ID is looked up from the servant, so this must go through the same root POA that
        // exported it.
        rootPOA.deactivate_object(rootPOA.servant_to_id(pServant));
      } 
      catch (ServantNotActive ex) {
        // if the servant is not active might as well ignore
      }
      catch (Exception e) {
        // catch and rethrow Exceptions and Errors like corba NO_IMPLEMENT
        throw new JboException(e);
      }
  }
  
  protected String createIOR( RemoteApplicationModule pAppModule) {
  
    return Server.getSingleton().getORB().object_to_string(pAppModule);  
  }

  protected final String getPlatform() {
    return "VB";
  }
  
  protected final String getDefaultServerClassName() {
     return VBrokerApplicationModule.class.getName();
  }


  RemoteApplicationModuleHome getRemoteReference() {
    try {
      return 
        RemoteApplicationModuleHomeHelper.narrow(
          mHomePOA.id_to_reference(this.getPublishedHomeName().getBytes()));
    }
    catch (ObjectNotActive ex) {
      // should we destroy POA at this point?
      throw new JboException(ex);
    }
    catch (WrongPolicy ex) {
      // should we destroy POA at this point?
      throw new JboException(ex);
    }
  }
  
  private void bindToPOA() {
    try {
      mHomePOA.activate_object_with_id(this.getPublishedHomeName().getBytes(), this);
      
    }
    catch(Exception ex) {
      throw new JboException(ex);  
    }
  }

  void bindToNamingService(String pNamingServiceContext) {

    try {
      NamingContextExt nsRoot= 
            NamingContextExtHelper.narrow(
                JboVBrokerEnv.theORB.resolve_initial_references("NameService"));
 
      // rebind replaces any existing binding of the same name instead of failing, and to_name
      // parses the published name as a stringified name, so each slash starts a new component.
      nsRoot.rebind(
        nsRoot.to_name(this.getPublishedHomeName()), 
        getRemoteReference());
      Diagnostic.println("Registered "
                                + this.getPublishedHomeName() 
                                + " at context "
                                + pNamingServiceContext);
    }
    catch (Exception e) {
      // Catch all of this since registration failed;
      // clients can still connect in bind mode
      e.printStackTrace();
      Diagnostic.println("Unable to register "
                                + this.getPublishedHomeName()
                                + " to naming context "
                                + pNamingServiceContext);
      Diagnostic.println("Use bind mode to connect");
    }
  }

  private String getPersistentPOAName() {
    // Ties the POA name to the same published home name that serves as the object ID.
    return JboVBrokerEnv.getPersistentPOAName(this.getPublishedHomeName());  
  }
}
