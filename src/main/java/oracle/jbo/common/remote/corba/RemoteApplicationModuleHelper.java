/*
 * Moves RemoteApplicationModule object references between CORBA streams, Any values and typed
 * stubs. Write and read carry the reference, insert and extract wrap them in an Any, and narrow
 * turns a generic reference into the typed interface.
 */
package oracle.jbo.common.remote.corba;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public abstract class RemoteApplicationModuleHelper {
  private static String _id = "IDL:oracle/jbo/common/remote/corba/RemoteApplicationModule:1.0";
  private static TypeCode csType;

  public static void insert(Any a, RemoteApplicationModule that) {
    OutputStream out = a.create_output_stream();
    a.type(type());
    write(out, that);
    // Writes the reference to a scratch stream, then loads the Any from it with the interface
    // TypeCode, so the Any holds the marshalled value.
    a.read_value(out.create_input_stream(), type());
  }

  public static RemoteApplicationModule extract(Any a) {
    return read(a.create_input_stream());
  }

  public static synchronized TypeCode type() {
    // Built once under the class lock with the singleton ORB and then cached; an interface
    // TypeCode needs only the repository id and the name.
    if (csType == null) {
      csType = ORB.init().create_interface_tc(id(), "RemoteApplicationModule");
    }
    return csType;
  }

  public static String id() {
    return _id;
  }

  public static RemoteApplicationModule read(InputStream in) {
    return narrow(in.read_Object(_RemoteApplicationModuleStub.class));
  }

  public static void write(OutputStream out, RemoteApplicationModule value) {
    out.write_Object(value);
  }

  /** A reference of another static type gets a stub sharing its delegate, once it proves to be one. */
  public static RemoteApplicationModule narrow(org.omg.CORBA.Object obj) {
    if (obj == null) {
      return null;
    }
    if (obj instanceof RemoteApplicationModule) {
      return (RemoteApplicationModule)obj;
    }
    if (!obj._is_a(id())) {
      throw new BAD_PARAM();
    }
    _RemoteApplicationModuleStub stub = new _RemoteApplicationModuleStub();
    stub._set_delegate(((ObjectImpl)obj)._get_delegate());
    return stub;
  }
}
