package oracle.jbo.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A CONSTANT_Utf8 (1) pool entry.
 */
class ConstantUTF8 extends ClassElement
{
  private String mValue;

  ConstantUTF8(String value)
  {
    mValue = value;
  }

  byte[] getBytes() throws IOException
  {
    ByteArrayOutputStream bb = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bb);
    // The tag comes before the length. writeUTF throws UTFDataFormatException when the encoded
    // value is longer than 65535 bytes.
    out.writeByte(1);
    // writeUTF writes the length and modified UTF-8 the class file format uses
    out.writeUTF(mValue);
    out.flush();
    return bb.toByteArray();
  }
}
