/*
 * Abstract CORBA server object wrapping an ApplicationModuleImpl. The home creates it
 * reflectively, wraps it in a tie built from getTieClass and getRemoteInterfaceClass, calls
 * initialize and exports it. Each ri* method delegates to the adaptee or superclass. Nested
 * modules that are found or created are exported through the same home and share this marshaller
 * and manager. Failures are serialized into a piggyback stream and thrown as RemoteJboException,
 * and riRemove releases the module and unexports the tie.
 */
package oracle.jbo.server.remote.corba;

import java.util.Locale;

import oracle.jbo.common.ObjectMarshaller;
import oracle.jbo.common.PiggybackOutput;
import oracle.jbo.common.SvcMsgResponseException;
import oracle.jbo.common.remote.corba.RemoteApplicationModule;
import oracle.jbo.common.remote.corba.RemoteApplicationModuleOperations;
import oracle.jbo.common.remote.corba.RemoteApplicationModulePOATie;
import oracle.jbo.common.remote.corba.RemoteJboException;
import oracle.jbo.server.ApplicationModuleImpl;
import oracle.jbo.server.remote.AbstractRemoteApplicationModuleImpl;
import oracle.jbo.server.remote.ObjectMarshallerImpl;
import oracle.jbo.server.remote.PiggybackManager;
import oracle.svcmsg.ResponseValues;
import oracle.svcmsg.ServiceMessage;

import org.omg.PortableServer.Servant;

public abstract class RemoteApplicationModuleImpl extends AbstractRemoteApplicationModuleImpl implements RemoteApplicationModuleOperations {
  private Servant mTiedObject;
  /**
   * The home reads these right after newInstance, so a subclass that replaces them must do so in
   * its constructor.
   */
  private Class mTieClass = RemoteApplicationModulePOATie.class;
  private Class mRemoteInterfaceClass = RemoteApplicationModuleOperations.class;
  private RemoteApplicationModuleHomeImpl mHome;

  protected Class getTieClass() {
    return mTieClass;
  }

  protected void setTieClass(Class pTieClass) {
    mTieClass = pTieClass;
  }

  protected Class getRemoteInterfaceClass() {
    return mRemoteInterfaceClass;
  }

  protected void setRemoteInterfaceClass(Class pRemoteInterfaceClass) {
    mRemoteInterfaceClass = pRemoteInterfaceClass;
  }  

  public RemoteApplicationModuleImpl() {
    super();
  }
  public RemoteApplicationModuleImpl(ApplicationModuleImpl pAdaptee) {
    super(pAdaptee);
  }
  
  /**
   * Returns null; the home resolves server classes with its own getPlatform instead.
   */
  protected String getPlatform() {
    return null;
  }
  
  /**
   * The marshaller keeps this object so that it can reach getHome() when it marshals nested
   * modules.
   */
  protected ObjectMarshallerImpl createObjectMarshaller() {
    return new CorbaObjectMarshallerImpl(this);
  }
  
  protected PiggybackManager createPiggybackManager(ObjectMarshaller pMarshaller) {
    return super.createPiggybackManager(pMarshaller);
  }
  
  /**
   * Package-private; the home calls it once per servant before exporting it.
   */
  void initialize(ApplicationModuleImpl pAdaptee, ObjectMarshallerImpl pMarshaller, PiggybackManager pManager, 
                    Servant pTiedObject, RemoteApplicationModuleHomeImpl pHome) {  
    setAdaptee(pAdaptee);
    setMarshaller(pMarshaller);
    setSvcMsgManager(pManager);
    mTiedObject = pTiedObject;
    mHome = pHome;
  }
  
  RemoteApplicationModuleHomeImpl getHome() {
    return mHome;
  }
  
  public String riGetClientProxyClassName() throws RemoteJboException {
    try {
      return getAdaptee().getClientProxyClassName();
    } catch (Exception e) {
      processException(e);
      return null;
    }
  }
  
  public RemoteApplicationModule riCreateApplicationModule(String amDefName, String configName) throws RemoteJboException {
    try {
      ApplicationModuleImpl newAm = createApplicationModule(amDefName,configName);
      // The home replaces the marshaller and manager only for root modules, so a non-root module
      // keeps these shared instances.
      RemoteApplicationModule createdAm = mHome.createRemoteApplicationModule(newAm, getSvcMsgManager(),(ObjectMarshallerImpl)getMarshaller());
      return createdAm;
    } catch (Exception e) {
      processException(e);
      return null;
    }
  }
  
  public ResponseValues riGetApplicationModuleInfo() throws RemoteJboException {
    try {
      return super.getApplicationModuleInfo();
    } catch (Exception e) {
      processException(e);
      return null;
    }
  }
  
  public RemoteApplicationModule riFindApplicationModule(String amName) throws RemoteJboException {
    try {
      ApplicationModuleImpl found = (ApplicationModuleImpl)getAdaptee().findApplicationModule(amName);
      // A module that is not found yields null without an exception.
      if(found != null) {
        return mHome.createRemoteApplicationModule(found, getSvcMsgManager(), (ObjectMarshallerImpl)getMarshaller());
      }
    } catch (Exception e) {
      processException(e);
    }
    return null;
  }

  /**
   * Synchronized so that one servant handles a single message at a time.
   */
  public synchronized ServiceMessage doMessage(ServiceMessage svcMsg) throws RemoteJboException {
    try {
      return super.sync(svcMsg);
    } catch (Exception e) {
      processException(e);
      return null;
    }
  }
  
  public void riRemove() {
    super.remove();
    // The tie reference is cleared after unexport, so a second call skips the unexport step,
    // though super.remove still runs again.
    if(mTiedObject != null) {
      preDisconnect();
      mHome.unExportAppModuleServant(mTiedObject);
      postDisconnect();
      mTiedObject = null;
    } 
  }
  

  protected void preConnect(){ 
  }
  protected void preDisconnect(){ 
  }
  protected void postConnect(){ 
  }
  protected void postDisconnect() { 
  }
  
  protected Servant getTiedServant() {
    return mTiedObject;
  }
  
  public ResponseValues riFindLocalApplicationModule(String pName) throws RemoteJboException {
    try {
      return super.findApplicationModule((String)null,pName);
    } catch (Exception e) {
      processException(e);
      return null;
    }
  }
 

  protected void processException(Exception pException) throws RemoteJboException {
    throwRemoteJboException(getAdaptee(), pException);
  }
  
  static void throwRemoteJboException(ApplicationModuleImpl pAm, Exception pException) throws RemoteJboException {
    Locale loc = null;
    // The locale stays null when there is no module or no session, and PiggybackOutput receives
    // that null.
    if (pAm != null && pAm.getSession() != null) {
      loc = pAm.getSession().getLocale();
    }
    PiggybackOutput out = new PiggybackOutput(loc, pAm);
    SvcMsgResponseException svcEx = new SvcMsgResponseException(null, pException);
    out.addEntry(svcEx);
    // The serialized SvcMsgResponseException travels inside the RemoteJboException as its
    // piggyback stream.
    throw new RemoteJboException(out.getPiggybackStream());    
  }

  private boolean isEmpty(String str) {
    return str == null || str.equals("");
  }
}
