package oracle.jbo.server;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * A NodeFilter implementation that accepts only dataset row elements of a DOM tree.
 *
 */
class ViewObjectRowNodeFilter implements NodeFilter {
  private String mTagName;
  private Node lastProcessedNode;

  ViewObjectRowNodeFilter(ViewObjectImpl vo) {
    // The tag name is the same for all dataset rows, so it is
    // sufficient to get it once per instantiation and cache it.
    ViewDefImpl vo_def = vo.getViewDef();
    mTagName = vo_def.getXMLRowElementTag();
  }

  /**
   * Accepts only elements whose diffgram id starts with the row tag. Other nodes are skipped, not
   * rejected, so their children are still examined.
   */
  public short acceptNode(Node node) {
    short ret;
    ret = FILTER_SKIP;

    if (node instanceof Element) {
      Element rowElem = (Element)node;
      String id =
        rowElem.getAttributeNS("urn:schemas-microsoft-com:xml-diffgram-v1",
                                       "id");
      if (id != null && id.startsWith(mTagName)) {

        // This is a dataset row node, accept it.
        ret = FILTER_ACCEPT;
      }
    }
    return ret;
  }
}
