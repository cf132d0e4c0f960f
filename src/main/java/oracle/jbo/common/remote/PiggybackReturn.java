package oracle.jbo.common.remote;

import java.io.Serializable;

/**
 * A remote call's return value, serialized, with the piggyback stream of the call.
 * partial tells the client that more of the value is to come.
 */
public class PiggybackReturn implements Serializable
{
  private byte[] mValue;
  private byte[] mPiggyback;
  private boolean mPartial;

  public PiggybackReturn(byte[] value, byte[] piggyback, boolean partial)
  {
    // Value and piggyback are held as given, not copied.
    mValue = value;
    mPiggyback = piggyback;
    mPartial = partial;
  }
}
