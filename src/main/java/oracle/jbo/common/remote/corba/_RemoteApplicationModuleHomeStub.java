/*
 * Client stub of the home. create writes the session as a value, sends the request and reads the
 * module reference from the reply. A user exception in the reply is matched by repository id to
 * one of the two declared exceptions. Any other id raises MARSHAL. A remarshal answer repeats the
 * call.
 */
package oracle.jbo.common.remote.corba;

import oracle.jbo.common.remote.SessionInfo;

import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

/** Client stub of the home. */
public class _RemoteApplicationModuleHomeStub extends ObjectImpl implements RemoteApplicationModuleHome {
  private static String[] __ids = { RemoteApplicationModuleHomeHelper.id() };

  public String[] _ids() {
    return (String[])__ids.clone();
  }

  public RemoteApplicationModule create(SessionInfo session) throws RemoteJboException, ClientAuthenticationException {
    InputStream in = null;
    try {
      OutputStream out = _request("create", true);
      _RemoteApplicationModuleStub.writeValue(out, session, SessionInfo.class);
      in = _invoke(out);
      return RemoteApplicationModuleHelper.read(in);
    }
    catch (ApplicationException ex) {
      in = ex.getInputStream();
      // The exception's stream is kept in `in` before matching, so finally releases it as well.
      if (ex.getId().equals(RemoteJboExceptionHelper.id())) {
        throw RemoteJboExceptionHelper.read(in);
      }
      if (ex.getId().equals(ClientAuthenticationExceptionHelper.id())) {
        throw ClientAuthenticationExceptionHelper.read(in);
      }
      throw new MARSHAL(ex.getId());
    }
    catch (RemarshalException ex) {
      // The retry is recursive and has no count limit.
      return create(session);
    }
    finally {
      // `in` is still null if sending failed before a reply came back.
      _releaseReply(in);
    }
  }
}
