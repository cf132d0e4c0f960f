package oracle.jbo;

import com.sun.java.util.collections.ArrayList;

/** Validation of a row failed; the details are the row's failures. */
public class RowValException extends ValidationException
{
  public RowValException(Class resClass, String errorCode, String defName, Key key,
                         ArrayList excs, boolean peers)
  {
    // defName and key are the message parameters, in that order.
    super(resClass, errorCode, new Object[] {defName, key});
    // excs must hold only Throwables.
    setExceptions((Throwable[])excs.toArray(new Throwable[excs.size()]));
    mPeers = peers;
  }
}
