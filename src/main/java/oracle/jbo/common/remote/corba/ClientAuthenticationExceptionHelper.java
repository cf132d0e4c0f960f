/*
 * Reads and writes the ClientAuthenticationException on CORBA streams, where write sends only its
 * repository id.
 */
package oracle.jbo.common.remote.corba;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class ClientAuthenticationExceptionHelper {
  private static String _id = "IDL:oracle/jbo/common/remote/corba/ClientAuthenticationException:1.0";

  public static String id() {
    return _id;
  }

  /** The exception has no members: only the repository id travels. */
  public static ClientAuthenticationException read(InputStream in) {
    // Consumes the id string so the stream moves past the exception; the id's value is not
    // checked.
    in.read_string();
    return new ClientAuthenticationException();
  }

  public static void write(OutputStream out, ClientAuthenticationException value) {
    out.write_string(id());
  }
}
