package oracle.jbo.common.colo;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.List;

import oracle.jbo.ApplicationModule;
import oracle.jbo.ComponentObject;
import oracle.jbo.JboException;
import oracle.jbo.Session;
import oracle.jbo.Transaction;
import oracle.jbo.ViewLink;
import oracle.jbo.ViewObject;
import oracle.jbo.common.AppModuleRequestHandler;
import oracle.jbo.common.JboServiceMessage;
import oracle.jbo.common.SvcMsgRequest;
import oracle.jbo.common.SvcMsgResponseException;
import oracle.svcmsg.ResponseValues;
import oracle.svcmsg.ServiceMessage;

/**
 * Client of an application module in the same process: each call is a service message to the
 * module's server request handler (operations as in AbstractRemoteApplicationModuleImpl). Results
 * come back as the server's own objects, since colocated replies are not marshalled. A failure
 * arrives as an ExceptionMarshaller and is rethrown as the server's exception.
 */
public class ColoApplicationModuleImpl implements ApplicationModule, AppModuleRequestHandler
{
  private AppModuleRequestHandler mHandler;
  private String mName;
  private boolean mIsRoot;
  private int mRequestCount;

  protected ColoApplicationModuleImpl(AppModuleRequestHandler handler)
  {
    mHandler = handler;
  }

  public static ColoApplicationModuleImpl createClientApplicationModule(AppModuleRequestHandler serverAM)
  {
    return new ColoApplicationModuleImpl(serverAM);
  }

  /**
   * Learns the module's name and kind from the server. The environment is the client's; the
   * server module already has its session, so nothing of it is sent.
   */
  public void init(Hashtable env)
  {
    // Operation 160 answers with the name at object value 2 and the root flag at boolean value 0.
    ResponseValues info = request(160, null);
    mName = (String)info.getObjectValues()[2];
    mIsRoot = info.getBooleanValues()[0];
  }

  /** This client, which is both the module's interface and a request handler. */
  public ColoApplicationModuleImpl getApplicationModule()
  {
    return this;
  }

  public ServiceMessage sendServiceMessage(ServiceMessage svcMsg)
  {
    try
    {
      return mHandler.sendServiceMessage(svcMsg);
    }
    catch (ExceptionMarshaller em)
    {
      // The piggyback holds the server's actual exception, which is thrown in place of the
      // marshaller.
      throw serverException(em.getPiggyback(), em);
    }
  }

  /**
   * The exception in a piggyback stream (a 1 byte, then the serialized locale and response list),
   * or dflt when the stream carries none.
   */
  static RuntimeException serverException(byte[] piggyback, RuntimeException dflt)
  {
    // One marker byte and at least one byte of stream are needed; anything shorter carries no
    // exception.
    if (piggyback == null || piggyback.length < 2)
      return dflt;
    try
    {
      // Skips the leading byte, which is not part of the serialized stream.
      ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(piggyback, 1, piggyback.length - 1));
      // The locale is read and dropped; only the response list matters here.
      in.readObject();
      List entries = (List)in.readObject();
      for (int i = 0; i < entries.size(); i++)
        if (entries.get(i) instanceof SvcMsgResponseException)
          return toRuntime((Exception)((SvcMsgResponseException)entries.get(i)).getObjectValues()[0]);
    }
    catch (Exception e)
    {
      // A stream that cannot be read is reported as a JboException with that cause, not as dflt.
      return new JboException(e);
    }
    return dflt;
  }

  private static RuntimeException toRuntime(Exception e)
  {
    // Checked exceptions are wrapped so callers need not declare them.
    return (e instanceof RuntimeException) ? (RuntimeException)e : new JboException(e);
  }

  /** Sends one request to the module and returns its answer; an exception answer is thrown. */
  private ResponseValues request(int op, Object[] params)
  {
    // A new name for each call tells this request's answer apart from the other responses in the
    // reply.
    String name = "colo" + (++mRequestCount);
    JboServiceMessage msg = new JboServiceMessage();
    msg.setName(name);
    msg.addRequest(new SvcMsgRequest(name, op, null, null, params, null));
    List resps = sendServiceMessage(msg).getResponses();
    for (int i = 0; i < resps.size(); i++)
    {
      if (!(resps.get(i) instanceof ResponseValues))
        continue;
      ResponseValues r = (ResponseValues)resps.get(i);
      if (!name.equals(r.getName()))
        continue;
      if (r instanceof SvcMsgResponseException)
        throw toRuntime((Exception)r.getObjectValues()[0]);
      // An answer carries the request's operation plus 0x1000; for example, request 160 is
      // answered by 4256.
      if (r.getOperation() == op + 0x1000)
        return r;
    }
    // A reply with neither a matching answer nor an exception is a failure, not a null result.
    throw new JboException("No answer to service message request " + op);
  }

  private Object call(int op, Object[] params)
  {
    Object[] vals = request(op, params).getObjectValues();
    // The result is object value 0; with no object values, the result is null.
    return (vals == null || vals.length == 0) ? null : vals[0];
  }

  public String getName()
  {
    return mName;
  }

  public boolean isRoot()
  {
    return mIsRoot;
  }

  /** Calls are serialized on the server; a client locks on itself. */
  public Object getSyncLock()
  {
    return this;
  }

  public Session getSession()
  {
    return (Session)call(158, null);
  }

  public Transaction getTransaction()
  {
    return (Transaction)call(159, null);
  }

  public ApplicationModule findApplicationModule(String name)
  {
    return (ApplicationModule)call(153, new Object[] { name });
  }

  public ViewObject findViewObject(String name)
  {
    return (ViewObject)call(150, new Object[] { name });
  }

  public ViewLink findViewLink(String name)
  {
    return (ViewLink)call(156, new Object[] { name });
  }

  public String[] getViewObjectNames()
  {
    return (String[])call(155, null);
  }

  public ViewObject createViewObjectFromQueryStmt(String name, String query)
  {
    return (ViewObject)call(151, new Object[] { name, query });
  }

  public ViewObject createViewObject(String name, String defName)
  {
    return (ViewObject)call(161, new Object[] { name, defName });
  }

  public ViewObject createViewObjectFromQueryClauses(String name, String select, String from, String where,
                                                     String groupBy, String orderBy)
  {
    return (ViewObject)call(152, new Object[] { name, select, from, where, groupBy, orderBy });
  }

  public ComponentObject createComponentObject(String name, String defName)
  {
    return (ComponentObject)call(157, new Object[] { name, defName });
  }

  public void remove()
  {
    // Operation 126 removes the module on the server; the values of its answer are ignored.
    request(126, null);
  }
}
