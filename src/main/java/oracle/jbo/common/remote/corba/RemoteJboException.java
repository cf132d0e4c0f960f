package oracle.jbo.common.remote.corba;

/**
 * IDL exception for a server failure: piggyback is the stream of piggybacked responses, among them
 * the failure itself, which the client reads back into the original exception.
 */
public final class RemoteJboException extends org.omg.CORBA.UserException {
  public byte[] piggyback;

  public RemoteJboException(byte[] piggyback) {
    super(RemoteJboExceptionHelper.id());
    // Kept as given; the helper writes its length, so it must not be null.
    this.piggyback = piggyback;
  }
}
