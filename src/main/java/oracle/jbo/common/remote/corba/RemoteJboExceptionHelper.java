/*
 * Marshals RemoteJboException as three parts: its repository id string, the piggyback length as a
 * long, then the piggyback bytes. read takes them back in the same order.
 */
package oracle.jbo.common.remote.corba;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class RemoteJboExceptionHelper {
  private static String _id = "IDL:oracle/jbo/common/remote/corba/RemoteJboException:1.0";

  public static String id() {
    return _id;
  }

  /** Reads the repository id, then the octet sequence. */
  public static RemoteJboException read(InputStream in) {
    // The caller has already matched the id, so it is read here only to move past it.
    in.read_string();
    byte[] piggyback = new byte[in.read_long()];
    in.read_octet_array(piggyback, 0, piggyback.length);
    return new RemoteJboException(piggyback);
  }

  public static void write(OutputStream out, RemoteJboException value) {
    out.write_string(id());
    out.write_long(value.piggyback.length);
    out.write_octet_array(value.piggyback, 0, value.piggyback.length);
  }
}
