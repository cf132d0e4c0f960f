package oracle.jbo.common.colo;

import oracle.jbo.JboException;

/**
 * Carries a failure of a colocated server module to its client as a piggyback stream.
 */
public class ExceptionMarshaller extends JboException
{
  private byte[] mPiggyback;

  public ExceptionMarshaller(byte[] piggyback)
  {
    super("Colocated application module failure");
    // The array is held as given; when it is null, the client rethrows this exception itself.
    mPiggyback = piggyback;
  }

  public byte[] getPiggyback()
  {
    return mPiggyback;
  }
}
