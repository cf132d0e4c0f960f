package oracle.jbo;

import com.sun.java.util.collections.ArrayList;

/** Several posting failures gathered together; they are the details. */
public class BatchDMLException extends DMLException
{
  public BatchDMLException(ArrayList excs)
  {
    // excs must not be null; its size is the count shown in the message.
    super(CSMessageBundle.class, "26051", new Object[] {new Integer(excs.size())}, null);
    setExceptions((Throwable[])excs.toArray(new Throwable[excs.size()]));
  }
}
