package oracle.jbo.common;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * An object stream that writes server objects (application modules, view objects, row sets,
 * rows...) in their marshalled form, as the marshaller gives it.
 */
public class JboObjectOutputStream extends ObjectOutputStream
{
  private final ObjectMarshaller mMarshaller;

  public JboObjectOutputStream(OutputStream out, ObjectMarshaller marshaller) throws IOException
  {
    super(out);
    mMarshaller = marshaller;
    // Replacement is turned on only when there is a marshaller, so replaceObject never runs with a
    // null one; whatever marshal returns is written in place of each object.
    enableReplaceObject(marshaller != null);
  }

  protected Object replaceObject(Object obj) throws IOException
  {
    return mMarshaller.marshal(obj);
  }
}
