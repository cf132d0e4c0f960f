package oracle.jbo;

import com.sun.java.util.collections.ArrayList;

/** One XML row element could not be read; its failures are the details. */
public class RowReadXMLException extends JboException
{
  public RowReadXMLException(Key key, String tagName, ArrayList errors)
  {
    super(CSMessageBundle.class, "27141", new Object[] {tagName, key});
    setExceptions((Throwable[])errors.toArray(new Throwable[errors.size()]));
  }

  public void setRowKey(Key key)
  {
    // Replaces the key, which is slot 1 of the parameters set in the constructor.
    mErrorParams[1] = key;
  }
}
