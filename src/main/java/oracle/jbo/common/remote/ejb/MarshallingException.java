package oracle.jbo.common.remote.ejb;

import oracle.jbo.JboException;

/**
 * Thrown when a value cannot be written for the remote client.
 */
public class MarshallingException extends JboException
{
  public MarshallingException()
  {
    // The message is fixed; no cause or value is kept.
    super("The value could not be marshalled");
  }
}
