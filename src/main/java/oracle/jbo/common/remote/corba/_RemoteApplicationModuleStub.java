/*
 * Client stub of the module. Each operation opens a request that expects a response, writes its
 * arguments in the order the skeleton reads them, sends through call and reads the result. A
 * RemarshalException repeats the operation by recursion with the same arguments. finally releases
 * the reply stream on every path, including when it is still null. writeValue and readValue are
 * package helpers that the skeletons also use for serializable values.
 */
package oracle.jbo.common.remote.corba;

import oracle.svcmsg.ResponseValues;
import oracle.svcmsg.ServiceMessage;

import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.StringValueHelper;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

/** Client stub: marshals each operation as a request; a remarshal answer repeats the call. */
public class _RemoteApplicationModuleStub extends ObjectImpl implements RemoteApplicationModule {
  private static String[] __ids = { RemoteApplicationModuleHelper.id() };

  public String[] _ids() {
    return (String[])__ids.clone();
  }

  /** Sends the request; the user exception of the reply is rethrown. */
  private InputStream call(OutputStream out) throws RemoteJboException, RemarshalException {
    try {
      return _invoke(out);
    }
    catch (ApplicationException ex) {
      if (ex.getId().equals(RemoteJboExceptionHelper.id())) {
        throw RemoteJboExceptionHelper.read(ex.getInputStream());
      }
      throw new MARSHAL(ex.getId());
    }
  }

  /**
   * The ORB's streams must be CORBA 2.3 streams, which can carry values; any other stream fails
   * the cast.
   */
  static void writeValue(OutputStream out, java.io.Serializable value, Class type) {
    ((org.omg.CORBA_2_3.portable.OutputStream)out).write_value(value, type);
  }

  static Object readValue(InputStream in, Class type) {
    return ((org.omg.CORBA_2_3.portable.InputStream)in).read_value(type);
  }

  public String riGetClientProxyClassName() throws RemoteJboException {
    InputStream in = null;
    try {
      in = call(_request("riGetClientProxyClassName", true));
      // The result is a StringValue, so null can come back.
      return StringValueHelper.read(in);
    }
    catch (RemarshalException ex) {
      return riGetClientProxyClassName();
    }
    finally {
      _releaseReply(in);
    }
  }

  public RemoteApplicationModule riCreateApplicationModule(String amDefName, String configName) throws RemoteJboException {
    InputStream in = null;
    try {
      OutputStream out = _request("riCreateApplicationModule", true);
      // amDefName is written before configName, which is the order the skeleton reads them.
      StringValueHelper.write(out, amDefName);
      StringValueHelper.write(out, configName);
      in = call(out);
      return RemoteApplicationModuleHelper.read(in);
    }
    catch (RemarshalException ex) {
      return riCreateApplicationModule(amDefName, configName);
    }
    finally {
      _releaseReply(in);
    }
  }

  public ResponseValues riGetApplicationModuleInfo() throws RemoteJboException {
    InputStream in = null;
    try {
      in = call(_request("riGetApplicationModuleInfo", true));
      return (ResponseValues)readValue(in, ResponseValues.class);
    }
    catch (RemarshalException ex) {
      return riGetApplicationModuleInfo();
    }
    finally {
      _releaseReply(in);
    }
  }

  public RemoteApplicationModule riFindApplicationModule(String amName) throws RemoteJboException {
    InputStream in = null;
    try {
      OutputStream out = _request("riFindApplicationModule", true);
      StringValueHelper.write(out, amName);
      in = call(out);
      return RemoteApplicationModuleHelper.read(in);
    }
    catch (RemarshalException ex) {
      return riFindApplicationModule(amName);
    }
    finally {
      _releaseReply(in);
    }
  }

  public ServiceMessage doMessage(ServiceMessage svcMsg) throws RemoteJboException {
    InputStream in = null;
    try {
      OutputStream out = _request("doMessage", true);
      // The message travels as a serializable value both ways.
      writeValue(out, svcMsg, ServiceMessage.class);
      in = call(out);
      return (ServiceMessage)readValue(in, ServiceMessage.class);
    }
    catch (RemarshalException ex) {
      return doMessage(svcMsg);
    }
    finally {
      _releaseReply(in);
    }
  }

  /**
   * riRemove declares no user exception, so it calls _invoke directly instead of call. Any user
   * exception in its reply becomes MARSHAL.
   */
  public void riRemove() {
    InputStream in = null;
    try {
      in = _invoke(_request("riRemove", true));
    }
    catch (ApplicationException ex) {
      // riRemove raises no user exception
      throw new MARSHAL(ex.getId());
    }
    catch (RemarshalException ex) {
      // Repeats after a remarshal answer. The reply has no body, so it is only released.
      riRemove();
    }
    finally {
      _releaseReply(in);
    }
  }

  public ResponseValues riFindLocalApplicationModule(String pName) throws RemoteJboException {
    InputStream in = null;
    try {
      OutputStream out = _request("riFindLocalApplicationModule", true);
      // pName is the only argument of this request.
      StringValueHelper.write(out, pName);
      in = call(out);
      return (ResponseValues)readValue(in, ResponseValues.class);
    }
    catch (RemarshalException ex) {
      return riFindLocalApplicationModule(pName);
    }
    finally {
      _releaseReply(in);
    }
  }
}
