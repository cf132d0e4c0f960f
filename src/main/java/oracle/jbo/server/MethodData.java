package oracle.jbo.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A public method of a generated class: name and descriptor pool indexes and its Code attribute.
 */
class MethodData extends ClassElement
{
  private int mNameIndex;
  private int mTypeIndex;
  private Code mCode;

  MethodData(int nameIndex, int typeIndex, Code code)
  {
    mNameIndex = nameIndex;
    mTypeIndex = typeIndex;
    mCode = code;
  }

  byte[] getBytes() throws IOException
  {
    ByteArrayOutputStream bb = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bb);
    // Written in class-file method_info order: access flags, name index, descriptor index,
    // attribute count, then the attributes.
    out.writeShort(1); // ACC_PUBLIC
    out.writeShort(mNameIndex);
    out.writeShort(mTypeIndex);
    out.writeShort(1); // attributes count: the code
    // Written as is, so the Code bytes must already hold their attribute name index and length.
    out.write(mCode.getBytes());
    out.flush();
    return bb.toByteArray();
  }
}
