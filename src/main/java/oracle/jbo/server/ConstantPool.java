package oracle.jbo.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The constant pool of a generated class file. Entries keep the order they are added in.
 */
class ConstantPool extends ClassElement
{
  private ArrayList mElems = new ArrayList();

  // appends an entry; returns its 1-based pool index (no long or double entries are used)
  int addCpElem(ClassElement elem)
  {
    mElems.add(elem);
    // The size after the add is the new entry's index: the first entry gets 1, because pool index
    // 0 is never used.
    return mElems.size();
  }

  byte[] getBytes() throws IOException
  {
    ByteArrayOutputStream bb = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bb);
    // The count is one more than the entries because index 0 is unused, so 3 entries give a count
    // of 4. It must fit in a u2.
    out.writeShort(mElems.size() + 1); // constant_pool_count
    for (int i = 0; i < mElems.size(); i++)
    {
      // Each entry writes its own tag byte, in the order the entries were added, so indexes given
      // out earlier stay valid.
      out.write(((ClassElement)mElems.get(i)).getBytes());
    }
    out.flush();
    return bb.toByteArray();
  }
}
