package oracle.jbo.server;

/**
 * A constant pool entry holding two indexes, e.g. CONSTANT_Methodref (10) or
 * CONSTANT_NameAndType (12).
 */
class Constant2 extends ClassElement
{
  private byte mTag;
  private int mIndex1;
  private int mIndex2;

  Constant2(byte tag, int index1, int index2)
  {
    mTag = tag;
    mIndex1 = index1;
    mIndex2 = index2;
  }

  byte[] getBytes()
  {
    // Writes the tag, then both indexes as big-endian u2 values, each cut to 16 bits. For example,
    // tag 10 with indexes 3 and 7 gives the bytes 10, 0, 3, 0, 7.
    return new byte[] { mTag, (byte)(mIndex1 >> 8), (byte)mIndex1,
                        (byte)(mIndex2 >> 8), (byte)mIndex2 };
  }
}
