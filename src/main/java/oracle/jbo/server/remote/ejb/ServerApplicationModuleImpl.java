/*
 * Server-side application module for EJB remoting: it takes an incoming service message, hands it
 * to the inherited sync, and turns any failure into a RemoteJboException that carries a piggyback
 * stream. createInstance sets the definition name, then initAsRoot builds the root module it wraps
 * and joins a marshaller and a piggyback manager. Both are then registered on this object. A
 * transaction handler factory passed at creation is kept and applied to each session that
 * createSession builds.
 */
package oracle.jbo.server.remote.ejb;

import java.util.Hashtable;
import java.util.Locale;

import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.PiggybackOutput;
import oracle.jbo.common.SvcMsgResponseException;
import oracle.jbo.common.remote.ejb.RemoteJboException;
import oracle.jbo.server.ApplicationModuleImpl;
import oracle.jbo.server.SessionImpl;
import oracle.jbo.server.TransactionHandlerFactory;
import oracle.jbo.server.remote.AbstractRemoteApplicationModuleImpl;
import oracle.jbo.server.remote.ObjectMarshallerImpl;
import oracle.jbo.server.remote.PiggybackManager;
import oracle.svcmsg.ServiceException;
import oracle.svcmsg.ServiceMessage;

public class ServerApplicationModuleImpl extends AbstractRemoteApplicationModuleImpl {
    /**
     * Null means sessions keep whatever transaction handler factory super.createSession gives
     * them.
     */
    private TransactionHandlerFactory mTransactionHandlerFactory = null;

    public static ServerApplicationModuleImpl createInstance(
                                              Hashtable aParams,
                                              String aAppModuleDefName,
                                              TransactionHandlerFactory aTHFactory)
    {
        ServerApplicationModuleImpl serverAm = new ServerApplicationModuleImpl();
        // The definition name is set before initAsRoot, because that call creates the root module.
        serverAm.setApplicationModuleDefName(aAppModuleDefName);
        serverAm.initAsRoot(aParams, aTHFactory);
        return serverAm;
    }

    /**
     * Process incoming messages.
     */
    public ServiceMessage doMessage(ServiceMessage inMesg) throws ServiceException
    {
        try
        {
            // Any exception from sync goes to processException, which always throws, so the null
            // below is never actually returned.
            return super.sync(inMesg);
        }
        catch (Exception ex)
        {
            processException(ex);
            return null;
        }
    } // doMessage(ServiceMessage)

    /**
     * Wrap the given exception in a piggyback stream and throw it as a RemoteJboException.
     * @param anEx - Thrown exception
     * @exception RemoteJboException
     */
    protected void processException(Exception anEx)
        throws RemoteJboException
    {
        if (Diagnostic.isOn())
        {
        }

        ApplicationModuleImpl adaptee = getAdaptee();
        Locale locale;
        // The locale falls back to null when there is no adaptee or it has no session.
        if (adaptee != null && adaptee.getSession()!=null)
            locale = adaptee.getSession().getLocale();
        else
            locale = null;
                
        PiggybackOutput pgbkOut = new PiggybackOutput(locale, adaptee);
        // The exception becomes the single entry of the piggyback, so the caller gets the error
        // inside the same stream format as normal replies.
        pgbkOut.addEntry(new SvcMsgResponseException(null, anEx));
        throw new RemoteJboException(pgbkOut.getPiggybackStream());
    } // processException(Exception)

    protected SessionImpl createSession(Hashtable envParams)
    {
        SessionImpl session = super.createSession(envParams);  
        // The session's factory is replaced only when one was supplied at creation.
        if (mTransactionHandlerFactory != null)
            session.setTransactionHandlerFactory(mTransactionHandlerFactory);
        return session;
    } // createSession(Hashtable)

    void initAsRoot(Hashtable aParams, TransactionHandlerFactory aTHFactory)
    {
        // The factory is stored before the root module is created, so sessions created from then
        // on pick it up.
        mTransactionHandlerFactory = aTHFactory;
        setAdaptee(createRootApplicationModule(aParams));

        // Create the marshaller and the piggyback manager it connects to.
        ObjectMarshallerImpl marshaller = createObjectMarshaller();
        PiggybackManager pgbkMgr = createPiggybackManager(marshaller);
        // The marshaller and the manager refer to each other, and this module keeps both.
        marshaller.setSvcMsgManager(pgbkMgr);        
        setMarshaller(marshaller);
        setSvcMsgManager(pgbkMgr);
    } // initAsRoot(Hashtable, TransactionHandlerFactory)


    protected ObjectMarshallerImpl createObjectMarshaller()
    {
        // Overrides the base marshaller with the EJB-specific one used by initAsRoot.
        return new EJBObjectMarshallerImpl();
    }
    
}
