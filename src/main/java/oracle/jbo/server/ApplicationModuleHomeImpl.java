/*
 * Creates root application modules for one definition name. The constructor stores that name and
 * builds a session from the home's environment. Each create call then asks ApplicationModuleImpl
 * for a new root module bound to that shared session.
 */
package oracle.jbo.server;

import javax.naming.NamingException;

import oracle.jbo.ApplicationModule;
import oracle.jbo.ApplicationModuleCreateException;
import oracle.jbo.ApplicationModuleHome;
import oracle.jbo.JboContext;
import oracle.jbo.JboException;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JboHome;

/**
 * <p/>
 * JNDI Home for creating ApplicationModules
 */


class ApplicationModuleHomeImpl extends JboHome
        implements ApplicationModuleHome {

    private String mAmDefName;
    private SessionImpl mSession;


    public ApplicationModuleHomeImpl(JboContext context, String amDefName)
            throws NamingException {
        super(context);
        this.mAmDefName = amDefName;
        createSession();
    }

    public ApplicationModule create()
            throws ApplicationModuleCreateException {

      try {
        return ApplicationModuleImpl.
            createRootApplicationModule(mAmDefName,
                                        (mSession));
      }
      catch (JboException e){
          // JboExceptions pass through unchanged; any other exception is wrapped in
          // ApplicationModuleCreateException.
          throw e;
      }
      catch (Exception txne) {
          throw new ApplicationModuleCreateException(txne);
      }

    }

    private void createSession()  throws NamingException {
      // A NamingException from session setup propagates out of the constructor.
      mSession = SessionImpl.init(getEnvironment());
      if (Diagnostic.isOn()) {
        Diagnostic.println(
            new StringBuffer("Connected to Oracle JBO Server - Version: ").
                append(mSession.getVersion()).toString());
      }
    }

}
