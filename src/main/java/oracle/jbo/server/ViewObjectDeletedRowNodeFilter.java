package oracle.jbo.server;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * A NodeFilter implementation that accepts only dataset rows which are no
 * longer present in the current document, i.e. deleted rows.
 *
 */
class ViewObjectDeletedRowNodeFilter implements NodeFilter {
  private String mTagName;
  private DotNetXmlDocumentReader mDoc;

  ViewObjectDeletedRowNodeFilter(ViewObjectImpl vo, DotNetXmlDocumentReader doc) {
    // The tag name is the same for all dataset rows, so it is
    // sufficient to get it once per instantiation and cache it.
    ViewDefImpl vo_def = vo.getViewDef();
    mTagName = vo_def.getXMLRowElementTag();
    mDoc = doc;
  }

  /**
   * Nodes that are not rows get FILTER_SKIP, not FILTER_REJECT, so a tree walker still visits
   * their children.
   */
  public short acceptNode(Node node) {
    short ret;
    ret = FILTER_SKIP;

    if (node instanceof Element) {
      Element rowElem = (Element)node;
      // Reads the diffgram id. Row ids are expected to begin with the row element tag.
      String id =
        rowElem.getAttributeNS("urn:schemas-microsoft-com:xml-diffgram-v1",
                                       "id");
      if (id != null && id.startsWith(mTagName)) {

        // This is a dataset row node. Accept it only if it no longer
        // exists in the current document.

        if (mDoc.findCurrentNodeById(mTagName, id) == null) {
          // This is a deleted row! Accept it.
          ret = FILTER_ACCEPT;
        } else {
          // The row still exists, so it is not a delete.
          ret = FILTER_SKIP;
        }
      }
    }
    return ret;
  }
}
