package oracle.jbo.common.remote.ejb;

import oracle.jbo.JboException;

/**
 * Carries a server failure to an EJB client as a piggyback stream, which the client reads
 * back into the original exception.
 */
public class RemoteJboException extends JboException
{
  private byte[] mPiggyback;

  public RemoteJboException(byte[] piggyback)
  {
    super("Remote application module failure");
    // Held as given, not copied; getPiggyback returns this same array.
    mPiggyback = piggyback;
  }

  public byte[] getPiggyback()
  {
    return mPiggyback;
  }
}
