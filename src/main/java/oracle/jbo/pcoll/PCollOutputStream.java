package oracle.jbo.pcoll;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Serializes one passivated element. The element puts its keys here while it writes itself, and
 * the collection stores them beside the element's bytes.
 */
public class PCollOutputStream extends ObjectOutputStream
{
  /**
   * Null until the element sets its keys while writing itself.
   */
  private PCollKeyInfo[] mKeyArr;

  public PCollOutputStream(OutputStream out) throws IOException
  {
    // ObjectOutputStream writes the stream header here, at once.
    super(out);
  }

  public void setKeyArr(PCollKeyInfo[] keyArr)
  {
    mKeyArr = keyArr;
  }

  public PCollKeyInfo[] getKeyArr()
  {
    return mKeyArr;
  }
}
