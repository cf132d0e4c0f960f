package oracle.jbo;

import com.sun.java.util.collections.ArrayList;

/** Rows of an XML element could not be read; the row failures are the details. */
public class ReadXMLException extends JboException
{
  public ReadXMLException(String tagName, ArrayList errors)
  {
    super(CSMessageBundle.class, "27140", new Object[] {tagName, new Integer(errors.size())});
    // errors must hold only Throwables, since they become the details; a null list fails in the
    // super call.
    setExceptions((Throwable[])errors.toArray(new Throwable[errors.size()]));
  }
}
