/*
 * Builds ApplicationModule handles for a definition name without a remote transport. The
 * constructor opens one SessionImpl, and every create() call reuses it. Each call makes a root
 * ApplicationModuleImpl for the stored definition name and wraps it in a
 * ServerApplicationModuleImpl. That is wrapped in turn in a ColoApplicationModuleImpl initialized
 * with the home's environment, and its ApplicationModule is returned.
 */
package oracle.jbo.server.remote.colo;

import java.util.Hashtable;

import javax.naming.NamingException;

import oracle.jbo.ApplicationModule;
import oracle.jbo.ApplicationModuleCreateException;
import oracle.jbo.ApplicationModuleHome;
import oracle.jbo.JboContext;
import oracle.jbo.JboException;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JboHome;
import oracle.jbo.common.colo.ColoApplicationModuleImpl;
import oracle.jbo.server.ApplicationModuleImpl;
import oracle.jbo.server.SessionImpl;

public class ColoApplicationModuleHomeImpl extends JboHome implements ApplicationModuleHome  {
  private SessionImpl mSession;
  private String mAMDefName;
  
  public ColoApplicationModuleHomeImpl(JboContext pContext, String pAMDefName) throws NamingException {
    super(pContext);
    this.mAMDefName = pAMDefName;
    // The session is opened once here, so every module created later by this home shares it.
    createSession();
  }
  
  public ApplicationModule create()
              throws ApplicationModuleCreateException {
    try{      
      Hashtable env = getEnvironment();
      ApplicationModuleImpl amImpl = ApplicationModuleImpl.createRootApplicationModule(mAMDefName,mSession);
      ServerApplicationModuleImpl samImpl = ServerApplicationModuleImpl.createServerApplicationModule(null, amImpl);
      ColoApplicationModuleImpl camImpl = ColoApplicationModuleImpl.createClientApplicationModule(samImpl);
      camImpl.init(env);
      return camImpl.getApplicationModule();
    } catch(JboException t){
      throw t;
    } catch(Exception t){
      throw new ApplicationModuleCreateException(t);
    }
  }
    
  private void createSession() throws NamingException {      
    // Hashtable.clone gives the session its own table of entries, separate from the one create()
    // later passes to camImpl.init.
    mSession = SessionImpl.init ( (Hashtable)getEnvironment().clone());      
    if (Diagnostic.isOn()) {
        Diagnostic.println("Connected to Oracle JBO Server - Version: "+mSession.getVersion());
    }
  }
}
