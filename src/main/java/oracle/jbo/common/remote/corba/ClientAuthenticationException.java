package oracle.jbo.common.remote.corba;

/** IDL exception: the home refused the client's credentials. */
public final class ClientAuthenticationException extends org.omg.CORBA.UserException {
  public ClientAuthenticationException() {
    // The repository id is the exception's only content.
    super(ClientAuthenticationExceptionHelper.id());
  }
}
