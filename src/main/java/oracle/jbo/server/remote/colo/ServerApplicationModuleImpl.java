/*
 * Adapts an ApplicationModuleImpl to AppModuleRequestHandler for in-process calls.
 * createServerApplicationModule picks the concrete subclass from the definition's server class
 * name for platform "COLO", instantiates it reflectively and calls initAM. initAM either reuses
 * the parent's marshaller and piggyback manager or, with no parent, creates a new linked pair. The
 * ri* methods and doMessage delegate to the adaptee or superclass and turn any failure into an
 * ExceptionMarshaller carrying a serialized SvcMsgResponseException. sendServiceMessage and
 * sendWorkingSetRequests unmarshal returned messages with the shared marshaller.
 */
package oracle.jbo.server.remote.colo;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

import oracle.jbo.JboException;
import oracle.jbo.common.AppModuleRequestHandler;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JBOClass;
import oracle.jbo.common.JboServiceMessage;
import oracle.jbo.common.PiggybackOutput;
import oracle.jbo.common.PropertyMetadata;
import oracle.jbo.common.SvcMsgResponseException;
import oracle.jbo.common.colo.ExceptionMarshaller;
import oracle.jbo.common.ws.WSApplicationModuleImpl;
import oracle.jbo.server.ApplicationModuleDefImpl;
import oracle.jbo.server.ApplicationModuleImpl;
import oracle.jbo.server.remote.AbstractRemoteApplicationModuleImpl;
import oracle.jbo.server.remote.ObjectMarshallerImpl;
import oracle.jbo.server.remote.PiggybackManager;
import oracle.svcmsg.ResponseValues;
import oracle.svcmsg.ServiceMessage;

public class ServerApplicationModuleImpl extends AbstractRemoteApplicationModuleImpl implements AppModuleRequestHandler {
  /**
   * Starts true; initAM sets it to false only when the simulate-remote property is exactly "true".
   */
  private boolean mIsLocal = true;


  protected ServerApplicationModuleImpl() {
    super();
  }
  public ServerApplicationModuleImpl(ServerApplicationModuleImpl pParentServerAppModule, 
                                     ApplicationModuleImpl pAdaptee) {
    initAM(pParentServerAppModule, pAdaptee);
  }
  
  protected final static String getPlatform() {
    return "COLO";
  }
  
  protected static String getDefaultServerClassName() {
    return ServerApplicationModuleImpl.class.getName();
  }
  
  /**
   * The special name "$DefaultAppModule", and any definition that names no server class for
   * "COLO", both fall back to this class.
   */
  protected static Class getServerClass(String pFullDefName) throws Exception {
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
  
  protected static ServerApplicationModuleImpl createServerApplicationModule(ServerApplicationModuleImpl pParentServerAppModule, 
                                                                             ApplicationModuleImpl pAdaptee) {         
    try {
      // The chosen class is created through its no-argument constructor, then initAM wires the
      // adaptee, marshaller and manager.
      ServerApplicationModuleImpl samImpl = (ServerApplicationModuleImpl)getServerClass(pAdaptee.getDefFullName()).newInstance();
      samImpl.initAM(pParentServerAppModule, pAdaptee);
      return samImpl;
    } catch(Exception e) {
      Throwable realException = e;
      // Unwrapping gives the JboException the underlying cause instead of the reflection wrapper.
      if(realException instanceof InvocationTargetException) {
        realException = ((InvocationTargetException)realException).getTargetException();
      } 
      throw new JboException(realException);
    }
  }
  
  
  
  protected void initAM(ServerApplicationModuleImpl pParentServerAppModule, ApplicationModuleImpl pAdaptee) { 
    setAdaptee(pAdaptee);     
    // Child handlers reuse the parent's marshaller and manager. A root creates the marshaller
    // first, because the manager is built from it and then set back on it, leaving each referring
    // to the other.
    if(pParentServerAppModule != null) {
      setMarshaller(pParentServerAppModule.getMarshaller());
      setSvcMsgManager(pParentServerAppModule.getSvcMsgManager());
    }
    else {
      ObjectMarshallerImpl marshaller = createObjectMarshaller();
      PiggybackManager svcMsgManager = createPiggybackManager(marshaller);
      marshaller.setSvcMsgManager(svcMsgManager);
      setMarshaller(marshaller);
      setSvcMsgManager(svcMsgManager); 
    }
    // A null or any other value takes the else branch, which marks the manager local.
    String shouldSimulate = PropertyMetadata.PN_SIMULATE_REMOTE.getProperty();
    if(shouldSimulate != null && shouldSimulate.equals("true")) {
      mIsLocal = false;
      if(Diagnostic.isOn()) {
        Diagnostic.println("ServerApplicationModuleImpl simulating remote, mIsLocal = "+mIsLocal);
      }
    }
    else {
      getSvcMsgManager().setLocal(true);
    } 
  }
  
  
  public boolean isLocal() {
    return mIsLocal;
  }
  
  public String riGetClientProxyClassName() {
    return getAdaptee().getClientProxyClassName();
  }
  
  public AppModuleRequestHandler riCreateApplicationModule(String amDefName, String configName) throws ExceptionMarshaller {
    try {
      // Passing this as parent makes the new child handler share this module's marshaller and
      // manager.
      return createServerApplicationModule(this, createApplicationModule(amDefName, configName));
    } catch (Exception e) {
      // processException always throws, so the null return is never reached and only satisfies the
      // compiler.
      processException(e);
      return null;
    }
  }
  
  public ResponseValues riGetApplicationModuleInfo() throws ExceptionMarshaller {
    try {
      return super.getApplicationModuleInfo();
    } catch (Exception e) {
      processException(e);
      return null;
    }
  }
  
  public AppModuleRequestHandler riFindApplicationModule(String amName) throws ExceptionMarshaller {
    try {
      ApplicationModuleImpl found = (ApplicationModuleImpl)getAdaptee().findApplicationModule(amName);
      // A missing module is reported as null rather than as an exception.
      if(found == null) {
        return null;
      }
      else {
        return createServerApplicationModule(this, found);
      }
    } catch (Exception e) {
      processException(e);
      return null;
    }
  }

  public ServiceMessage sendServiceMessage(ServiceMessage svcMsg) {
    try {
      ServiceMessage returnVals = doMessage(svcMsg);  
      ((JboServiceMessage)returnVals).unmarshal(getMarshaller());
      return returnVals;
    } catch(JboException t){
      throw t;
    } catch(Exception t){
      throw new JboException(t);
    }
  } 
  

  /**
   * Synchronized so that one instance processes a single message at a time.
   */
  public synchronized ServiceMessage doMessage(ServiceMessage svcMsg) throws ExceptionMarshaller {
    try {
      return super.sync(svcMsg);
    } catch (Exception e) {
      processException(e);
      return null;
    }
  }
      
  public ServiceMessage sendWorkingSetRequests(String pHostName, WSApplicationModuleImpl pWS, ServiceMessage svcMsg) {
    try {
      ServiceMessage returnVals = super.sendWorkingSetRequests(pHostName,pWS,svcMsg);
      ((JboServiceMessage)returnVals).unmarshal(getMarshaller());
      return returnVals;
    } catch(JboException t){
      throw t;
    } catch(Exception t){
      throw new JboException(t);
    }
  }
  
  public void riRemove() {
    super.remove();
  }


  protected void preConnect(){ 
  }
  protected void preDisconnect(){ 
  }
  protected void postConnect(){ 
  }
  protected void postDisconnect() { 
  }
  
  public ResponseValues riFindLocalApplicationModule(String pName) throws ExceptionMarshaller {
    try {
      return super.findApplicationModule((String)null,pName);
    } catch (Exception e) {
      processException(e);
      return null;
    }
  }
  
  public AppModuleRequestHandler createServant(ResponseValues response){   
    try {
      // Only the entry at index 1 of the names array is used; a null name or an unknown module
      // yields null.
      String[] appModuleNames = getAppModuleNamesFromResponse(response);
      String name = appModuleNames[1];
      if(name != null) {    
        ApplicationModuleImpl found = (ApplicationModuleImpl)getAdaptee().findApplicationModule(name);
        if(found != null) {
          return createServerApplicationModule(this, found);
        }
      } 
    }catch (Exception e) {
      processException(e);
    }
    return null;
  }


  protected void processException(Exception pException) throws ExceptionMarshaller {
    throwExceptionMarshaller(getAdaptee(), pException);
  }
  
  static void throwExceptionMarshaller(ApplicationModuleImpl pAm, Exception pException) throws ExceptionMarshaller {
    Locale loc = null;
    // The locale stays null when there is no module or no session.
    if (pAm != null && pAm.getSession() != null) {
      loc = pAm.getSession().getLocale();
    }
    PiggybackOutput out = new PiggybackOutput(loc, pAm);
    // The exception is packed into a piggyback stream and thrown as an ExceptionMarshaller, so the
    // caller receives it in serialized form.
    SvcMsgResponseException svcEx = new SvcMsgResponseException(null, pException);
    out.addEntry(svcEx);
    throw new ExceptionMarshaller(out.getPiggybackStream());    
  }

  private boolean isEmpty(String str) {
    return str == null || str.equals("");
  }
}
