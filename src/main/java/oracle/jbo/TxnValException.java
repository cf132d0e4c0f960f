package oracle.jbo;

import com.sun.java.util.collections.ArrayList;

/** Validation of the transaction failed; the details are the failures. */
public class TxnValException extends ValidationException
{
  public TxnValException(ArrayList excs)
  {
    // The message gets the failure count, and excs must hold only Throwables.
    super(CSMessageBundle.class, "28206", new Object[] {new Integer(excs.size())});
    setExceptions((Throwable[])excs.toArray(new Throwable[excs.size()]));
  }
}
