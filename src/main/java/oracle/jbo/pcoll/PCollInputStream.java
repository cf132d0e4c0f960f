package oracle.jbo.pcoll;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * Reads back one passivated element, giving it the collection, the collection's listener and the
 * keys stored beside it.
 */
public class PCollInputStream extends ObjectInputStream
{
  private PCollection mColl;
  private PCollListener mListener;
  private PCollKeyInfo[] mKeyArr;

  public PCollInputStream(PCollection coll, PCollListener listener, PCollKeyInfo[] keyArr,
                          InputStream in) throws IOException
  {
    // ObjectInputStream reads the stream header here, so construction blocks until the header
    // arrives.
    super(in);
    mColl = coll;
    mListener = listener;
    mKeyArr = keyArr;
  }

  /**
   * An element reading itself reaches its collection through this stream.
   */
  public PCollection getCollection()
  {
    return mColl;
  }

  public PCollListener getListener()
  {
    return mListener;
  }

  public PCollKeyInfo[] getKeyArr()
  {
    return mKeyArr;
  }
}
