/*
 * Server skeleton of the module. _invoke finds the operation's index in a name table that is built
 * once. It reads the arguments in the order the stub writes them, calls the abstract operation and
 * writes the result after createReply. A RemoteJboException from any operation is turned into an
 * exception reply.
 */
package oracle.jbo.common.remote.corba;

import java.util.Hashtable;

import oracle.svcmsg.ResponseValues;
import oracle.svcmsg.ServiceMessage;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.StringValueHelper;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;

/** Server skeleton: reads the arguments of a request, calls the operation and writes the reply. */
public abstract class RemoteApplicationModulePOA extends org.omg.PortableServer.Servant
  implements RemoteApplicationModuleOperations, InvokeHandler {
  /**
   * Maps each operation name to its position in the names array. The case numbers in _invoke rely
   * on that order, so inserting a name shifts every later case.
   */
  private static Hashtable csMethods = new Hashtable();
  private static String[] __ids = { RemoteApplicationModuleHelper.id() };

  static {
    String[] names = { "riGetClientProxyClassName", "riCreateApplicationModule", "riGetApplicationModuleInfo",
                       "riFindApplicationModule", "doMessage", "riRemove", "riFindLocalApplicationModule" };
    for (int i = 0; i < names.length; i++) {
      csMethods.put(names[i], Integer.valueOf(i));
    }
  }

  public OutputStream _invoke(String method, InputStream in, ResponseHandler rh) {
    Integer m = (Integer)csMethods.get(method);
    // A name missing from the table finds null here.
    if (m == null) {
      throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_MAYBE);
    }
    OutputStream out;
    try {
      switch (m.intValue()) {
        case 0: {
          String result = riGetClientProxyClassName();
          out = rh.createReply();
          StringValueHelper.write(out, result);
          break;
        }
        case 1: {
          // The arguments are read in wire order, amDefName before configName.
          String amDefName = StringValueHelper.read(in);
          RemoteApplicationModule result = riCreateApplicationModule(amDefName, StringValueHelper.read(in));
          out = rh.createReply();
          RemoteApplicationModuleHelper.write(out, result);
          break;
        }
        case 2: {
          ResponseValues result = riGetApplicationModuleInfo();
          out = rh.createReply();
          _RemoteApplicationModuleStub.writeValue(out, result, ResponseValues.class);
          break;
        }
        case 3: {
          RemoteApplicationModule result = riFindApplicationModule(StringValueHelper.read(in));
          out = rh.createReply();
          RemoteApplicationModuleHelper.write(out, result);
          break;
        }
        case 4: {
          ServiceMessage result = doMessage((ServiceMessage)_RemoteApplicationModuleStub.readValue(in, ServiceMessage.class));
          out = rh.createReply();
          _RemoteApplicationModuleStub.writeValue(out, result, ServiceMessage.class);
          break;
        }
        // riRemove returns nothing, so its reply has no body.
        case 5:
          riRemove();
          out = rh.createReply();
          break;
        // The table holds indexes 0 to 6, so only index 6, riFindLocalApplicationModule, reaches
        // here.
        default: {
          ResponseValues result = riFindLocalApplicationModule(StringValueHelper.read(in));
          out = rh.createReply();
          _RemoteApplicationModuleStub.writeValue(out, result, ResponseValues.class);
        }
      }
    }
    catch (RemoteJboException ex) {
      // Only this declared exception becomes a reply. Any other exception is left to the ORB.
      out = rh.createExceptionReply();
      RemoteJboExceptionHelper.write(out, ex);
    }
    return out;
  }

  public String[] _all_interfaces(POA poa, byte[] objectId) {
    return (String[])__ids.clone();
  }
}
