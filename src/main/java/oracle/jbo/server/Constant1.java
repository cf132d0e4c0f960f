package oracle.jbo.server;

/**
 * A constant pool entry holding one index, e.g. CONSTANT_Class (7) or CONSTANT_String (8).
 */
class Constant1 extends ClassElement
{
  private byte mTag;
  private int mIndex;

  Constant1(byte tag, int index)
  {
    mTag = tag;
    mIndex = index;
  }

  byte[] getBytes()
  {
    // Writes the tag byte, then the index as a big-endian u2. Only the low 16 bits are kept, so
    // the index must be 1 to 65535.
    return new byte[] { mTag, (byte)(mIndex >> 8), (byte)mIndex };
  }
}
