package oracle.jbo.common;

import java.io.Serializable;

/**
 * Row handles of the master rows, one per master iterator in order, that a client sends
 * with a new detail row so the masters can be made current first.
 */
public class MasterRowHandles implements Serializable
{
  private final int[] mHandles;

  public MasterRowHandles(int[] handles)
  {
    // The array is kept as given, not copied.
    mHandles = handles;
  }

  public int[] getMasterRowHandleValues()
  {
    return mHandles;
  }
}
