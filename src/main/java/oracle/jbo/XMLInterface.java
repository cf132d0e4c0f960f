package oracle.jbo;

import com.sun.java.util.collections.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An object whose data is written to and read from XML.
 */
public interface XMLInterface
{
  /** Writes the data, with details down to depth levels; options select what is written. */
  Node writeXML(int depth, long options);

  /** Writes the data; attrMap names the attributes (and accessors) to write. */
  Node writeXML(long options, HashMap attrMap);

  void readXML(Element element, int depth);
}
