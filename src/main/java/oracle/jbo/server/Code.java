package oracle.jbo.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The Code attribute of a generated method, without exception table or nested attributes.
 */
class Code extends ClassElement
{
  // ClassFile puts the "Code" UTF8 entry first in the constant pool
  private static final int NAME_INDEX = 1;

  private int mMaxStack;
  private int mMaxLocals;
  private byte[] mInstr;

  /**
   * writeShort keeps only the low 16 bits, so maxStack and maxLocals must fit in 0 to 65535.
   */
  Code(int maxStack, int maxLocals, byte[] instr)
  {
    mMaxStack = maxStack;
    mMaxLocals = maxLocals;
    mInstr = instr;
  }

  byte[] getBytes() throws IOException
  {
    ByteArrayOutputStream bb = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bb);
    out.writeShort(NAME_INDEX);
    // The 12 bytes are max stack (2), max locals (2), code length (4) and the two zero counts (2 +
    // 2). Five instruction bytes give 17.
    out.writeInt(12 + mInstr.length); // attribute length past these 6 bytes
    out.writeShort(mMaxStack);
    out.writeShort(mMaxLocals);
    out.writeInt(mInstr.length);
    out.write(mInstr);
    out.writeShort(0); // exception table length
    out.writeShort(0); // attributes count
    out.flush();
    return bb.toByteArray();
  }
}
