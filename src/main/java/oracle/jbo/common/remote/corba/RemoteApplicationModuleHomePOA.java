/*
 * Server skeleton of the home, which answers only "create". It reads the SessionInfo argument as a
 * value, calls the servant's create and writes the returned module reference. Each of the two
 * declared exceptions becomes an exception reply written by its own helper. Any other operation
 * name raises BAD_OPERATION.
 */
package oracle.jbo.common.remote.corba;

import oracle.jbo.common.remote.SessionInfo;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;

/** Server skeleton of the home. */
public abstract class RemoteApplicationModuleHomePOA extends org.omg.PortableServer.Servant
  implements RemoteApplicationModuleHomeOperations, InvokeHandler {
  private static String[] __ids = { RemoteApplicationModuleHomeHelper.id() };

  public OutputStream _invoke(String method, InputStream in, ResponseHandler rh) {
    if (!method.equals("create")) {
      throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_MAYBE);
    }
    OutputStream out;
    try {
      // The argument is read before any reply is started, through the value reader the module stub
      // shares.
      RemoteApplicationModule result = create((SessionInfo)_RemoteApplicationModuleStub.readValue(in, SessionInfo.class));
      out = rh.createReply();
      RemoteApplicationModuleHelper.write(out, result);
    }
    catch (RemoteJboException ex) {
      out = rh.createExceptionReply();
      RemoteJboExceptionHelper.write(out, ex);
    }
    catch (ClientAuthenticationException ex) {
      out = rh.createExceptionReply();
      ClientAuthenticationExceptionHelper.write(out, ex);
    }
    return out;
  }

  public String[] _all_interfaces(POA poa, byte[] objectId) {
    // A copy is returned, so callers cannot change the shared id array.
    return (String[])__ids.clone();
  }
}
