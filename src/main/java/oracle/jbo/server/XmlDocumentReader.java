/*
 * Holds the DOM document passed to its constructor and returns that same reference from
 * getXMLDocument, so the caller and the reader share one document instance.
 */
package oracle.jbo.server;

import oracle.jbo.ApplicationModule;
import oracle.jbo.common.DataDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;
import org.w3c.dom.traversal.TreeWalker;

public class XmlDocumentReader {
    public XmlDocumentReader(Document xmlDoc) {
        mXmlDocument = xmlDoc;
    }

    public Document getXMLDocument() {
        return mXmlDocument;
    }

    public DataDocument readDataDocument(ApplicationModule am) {
        throw new UnsupportedOperationException();
    }

    public Element getChildElement(Element parent, String childName, int version) {
        throw new UnsupportedOperationException();
    }

    public TreeWalker createRowNodeWalker(ViewObjectImpl theVO, Node viewObjectNode) {
        throw new UnsupportedOperationException();
    }

    public NodeIterator createRowNodeIterator(ViewObjectImpl theVO, Node viewObjectNode) {
        throw new UnsupportedOperationException();
    }

    public NodeIterator createDeletedRowNodeIterator(ViewObjectImpl theVO, Node viewObjectNode) {
        throw new UnsupportedOperationException();
    }

    private Document mXmlDocument;

    /**
     * Public int constants that name the two version values, 0 and 1, so callers can refer to them
     * by name; getChildElement takes an int version.
     */
    public static final int CURRENT_VERSION = 0;
    public static final int OLD_VERSION = 1;
}
