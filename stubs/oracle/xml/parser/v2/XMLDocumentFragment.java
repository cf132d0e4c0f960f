/* Stand-in for the outside XML parser's XMLDocumentFragment: a xerces DOM document fragment. */
package oracle.xml.parser.v2;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.DocumentFragmentImpl;

public class XMLDocumentFragment extends DocumentFragmentImpl
{
  XMLDocumentFragment(CoreDocumentImpl doc)
  {
    super(doc);
  }
}
