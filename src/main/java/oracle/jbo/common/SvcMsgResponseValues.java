package oracle.jbo.common;

import oracle.svcmsg.ResponseValues;

/**
 * A response of the framework's service messages.
 */
public class SvcMsgResponseValues extends ResponseValues
{
  /**
   * Base of the framework's responses; each subclass fixes the layout of its int, boolean and
   * object values.
   */
  public SvcMsgResponseValues(int operation, String name)
  {
    super(operation, name);
  }
}
