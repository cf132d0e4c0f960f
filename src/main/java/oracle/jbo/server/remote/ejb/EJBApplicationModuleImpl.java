/*
 * Adapts a server-side application module into a session bean. Only the SessionInfo form of
 * ejbCreate initializes it: that method tags the environment with the bean type and reads a vendor
 * code and a transaction timeout. When the transaction type is global, it also builds a
 * transaction handler factory from the session context before initAsRoot. After a request with one
 * of two operation codes is processed, transactionCompleted may passivate open VOs, disconnect,
 * reconnect and restore them. The vendor code also decides whether suspendTransaction and
 * resumeTransaction act.
 */
package oracle.jbo.server.remote.ejb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.ejb.SessionSynchronization;

import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JboEnvUtil;
import oracle.jbo.common.JboObjectOutputStream;
import oracle.jbo.common.PropertyMetadata;
import oracle.jbo.common.SvcMsgRequest;
import oracle.jbo.common.remote.PiggybackReturn;
import oracle.jbo.common.remote.SessionInfo;
import oracle.jbo.common.remote.ejb.MarshallingException;
import oracle.jbo.common.remote.ejb.RemoteApplicationModule;
import oracle.jbo.common.remote.ejb.RemoteJboException;
import oracle.jbo.server.DBTransaction;
import oracle.jbo.server.DBTransactionImpl;
import oracle.jbo.server.SessionImpl;
import oracle.jbo.server.TransactionHandler;
import oracle.jbo.server.TransactionHandlerFactory;
import oracle.jbo.server.ejb.EJBTxnHandlerFactoryImpl;
import oracle.jbo.server.ejb.EJBTxnHandlerImpl;
import oracle.xml.parser.v2.XMLDocument;

public class EJBApplicationModuleImpl 
  extends ServerApplicationModuleImpl 
  implements SessionBean {
  /**
   * Set by the container through setSessionContext, which the EJB lifecycle calls before
   * ejbCreate; createTxnHandlerFactory passes it to the factory.
   */
  private SessionContext mCtx;
  /**
   * Vendor code from jbo.server.ejb.vendor; it stays 0 when that key is absent or not an Integer,
   * and the value 1 turns on the timeout flag and explicit suspend and resume.
   */
  private int serverVendor = 0;
  private int mTransactionTimeout;
  
  protected SessionContext getSessionContext() {
    return mCtx;
  }
  public EJBApplicationModuleImpl() {
  }
  public void ejbActivate() throws EJBException {
  }

  public void ejbPassivate() throws EJBException {
  }
  public void ejbRemove() throws EJBException {
    super.remove();
  }
  public void setSessionContext(SessionContext pCtx) throws EJBException {
    mCtx= pCtx;  
  }
  public void ejbCreate() 
    throws CreateException, RemoteJboException {
      throw new UnsupportedOperationException();
  }
  public void ejbCreate(RemoteApplicationModule pComposite,  
	            String pCollName) 
    throws CreateException, RemoteJboException {
      throw new UnsupportedOperationException();
  }
  public void ejbCreate(RemoteApplicationModule pComposite, 
                        String pDefName,  
                        String pCollName) 
    throws CreateException, RemoteJboException {
      throw new UnsupportedOperationException();
  }
  public void ejbCreate(SessionInfo pSessionInfo) 
    throws CreateException, RemoteJboException {
      try {
      Hashtable env= pSessionInfo.getContextEnvironment();
	  
      // Add bean type to the environment. Used later to pick out classes used.
      if (this instanceof SessionSynchronization)
        env.put("jbo.server.ejb.beantype", "ContainerManaged");
      else
        env.put("jbo.server.ejb.beantype", "BeanManaged");

      try
      {
        Object ejbServerType = env.get("jbo.server.ejb.vendor");

        // A value that is not an Integer fails the cast, and the empty catch leaves serverVendor
        // at 0.
        if (ejbServerType != null)
          serverVendor = ((java.lang.Integer)ejbServerType).intValue();            
      }
      catch(Throwable th) {}

      TransactionHandlerFactory factory= null;

      // TransactionTimeout
      Integer ttimeout= JboEnvUtil.getInteger(env.get(PropertyMetadata.ENV_EJB_TRANSACTION_TIMEOUT.pName));
      // When the environment value converts to null, the declared default is converted instead.
      if (ttimeout == null)
      {
        // Use default.
        ttimeout= JboEnvUtil.getInteger(PropertyMetadata.ENV_EJB_TRANSACTION_TIMEOUT.pDefault);
      }

      mTransactionTimeout= ttimeout.intValue();
      
      // Transaction Type.
      String txtype= (String)env.get(PropertyMetadata.ENV_EJB_TXN_TYPE.pName);

      if (txtype == null) // use default
        txtype = PropertyMetadata.ENV_EJB_TXN_TYPE.pDefault;

      // Any other transaction type leaves the factory null, and initAsRoot receives null.
      if (txtype.equals("global"))
        factory= createTxnHandlerFactory();
      initAsRoot(env,factory);
    }
    catch (Exception e) {
      processException(e);
    }
  }

	//-----------------------------------------------------------------

	protected int processSvcMsgRequest(SvcMsgRequest pRequest, int pOptions)
	{
    // The request is processed first, so the transaction completion below runs only after the
    // operation's own work; the superclass result is returned unchanged.
    int op = super.processSvcMsgRequest(pRequest, pOptions);      
    // on session prepare/release operations the transaction is completed
   
    switch(pRequest.getOperation()) {


    case 176 :
    case 177 :
      {
        transactionCompleted();
      }
    }
  
    return op;
	}

  protected int getTransactionTimeout()
  {
    return mTransactionTimeout;
  }

  protected boolean useGlobalTransaction()
  {
    // Determine whether or not we need to use global transactions.
    if (JboEnvUtil.getProperty("jbo.ejb.txntype", "global").equals("global"))
      return true;
    else
      return false;
  }

  TransactionHandlerFactory createTxnHandlerFactory()
  {
    EJBTxnHandlerFactoryImpl factory= new EJBTxnHandlerFactoryImpl(mCtx);
  	// The second argument is true only for vendor code 1.
  	factory.setTransactionTimeOut(getTransactionTimeout(), serverVendor==1);
	
  	return factory;
  }

  //---------------------------------------------------------------------------

  private boolean isBeanManaged() {
    return !(this instanceof SessionSynchronization);  
  }

  /**
   * marshall given object into an instance of PiggybackReturn.
   * the object will marshalled into a byte buffer.
   */
  protected PiggybackReturn createPiggybackReturn( Object pValue, 
                                                    boolean pPartial) 
    throws MarshallingException {
    try {
      ByteArrayOutputStream baos= new ByteArrayOutputStream();
      JboObjectOutputStream oos= 
        new JboObjectOutputStream(baos, getMarshaller());
      oos.writeObject(pValue);
      oos.flush();
      baos.flush();
      // The current piggyback travels with the serialized value's bytes, and pPartial is passed
      // through.
      return new PiggybackReturn(baos.toByteArray(), getPiggyback(), pPartial);
    }
    catch (IOException ex) {
      throw new MarshallingException();
    }

  }

  protected final void resumeTransaction()
  {
    // Acts only for vendor 1 with a bean-managed bean, and only when the transaction and its
    // handler are the EJB implementations; otherwise it does nothing.
    if (suspendResumeTransactionExplicitly())
    {
      DBTransaction txn=getAdaptee().getDBTransaction();
      if (txn instanceof DBTransactionImpl)
      {
        TransactionHandler txnHandler =
                   txn.getTransactionHandler();
        if (txnHandler instanceof EJBTxnHandlerImpl)
          txnHandler.resume();
      }
    }
  }

  protected final void suspendTransaction()
  {
    if (suspendResumeTransactionExplicitly())
    {
      DBTransaction txn=getAdaptee().getDBTransaction();
      if (txn instanceof DBTransactionImpl)
      {
        TransactionHandler txnHandler =
                    txn.getTransactionHandler();
        if (txnHandler instanceof EJBTxnHandlerImpl)
          txnHandler.suspend();
      }
    }
  }

  private boolean suspendResumeTransactionExplicitly()
  {
    return (  (serverVendor == 1)
           && isBeanManaged()
           );
  }

  /**
   * The order keeps open VOs across a connection release: their state is captured as XML before
   * the disconnect and reactivated only after the reconnect.
   */
  private void transactionCompleted()
  {
    // Only if we are using global transactions and the connection
    // is to be released on completion
    if (useGlobalTransaction() && releaseConnectionOnCompletion())
    {
      // Get VL trees for VOs that are in ampool.
    XMLDocument voTrees = getAdaptee().passivateOpenVOs(true);
    
    // The tree dump is only for diagnostics; any failure while printing it is swallowed so it
    // cannot stop the reconnect.
    if (Diagnostic.isOn())
    {
      try
      {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        voTrees.print(baos);
        Diagnostic.println(baos.toString());
      }
      catch (Throwable th)
      {
      }
    }
      
    // true asks the superclass to retain state across the disconnect.
    super.disconnectWithRetainState(true);
    super.reconnectWithoutForce();
    
    getAdaptee().activateOpenVOs(voTrees);
    }
  }

  protected boolean releaseConnectionOnCompletion()
  {
    String disconnectOnCompletion =
        (String)
        ((SessionImpl)getAdaptee().getSession()).
            getEnvironment().
              get(PropertyMetadata.EJB_DISCONNECT_ON_TXN_COMPLETION.pName);

    // The session environment value wins over the default, and only "true" in any letter case
    // means release, e.g. "yes" gives false.
    if (disconnectOnCompletion != null)
        return (Boolean.valueOf(disconnectOnCompletion)).booleanValue();
    else
        return (Boolean.valueOf(PropertyMetadata.EJB_DISCONNECT_ON_TXN_COMPLETION.pDefault)).booleanValue();
  }
}
