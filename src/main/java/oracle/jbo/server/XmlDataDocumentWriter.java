/*
 * Builds DOM nodes for serializable objects inside one shared document. writeObject picks an
 * element-creating hook by the object's runtime type, then hands the new node back to the object's
 * writeAsXml to fill in. Subclasses can override the protected create hooks to change the element
 * made for row sets, rows and view objects. A view object's element takes its tag name from its
 * default row set.
 */
package oracle.jbo.server;

import oracle.jbo.common.xml.Criteria;
import oracle.jbo.common.xml.XmlOutput;
import oracle.jbo.common.xml.XmlSerializable;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XmlDataDocumentWriter implements XmlOutput {
    public XmlDataDocumentWriter() {
        // The no-argument form writes into a fresh Oracle XMLDocument.
        this(new XMLDocument());
    }

    public XmlDataDocumentWriter(Document doc) {
        mDocument = doc;
    }

    public Document getXMLDocument() {
        return mDocument;
    }

    public Node writeObject(XmlSerializable obj, Criteria criteria) {
        Node node;
        if (obj instanceof RowSetImpl)
            node = createRowSetNode((RowSetImpl)obj);
        else if (obj instanceof ViewRowImpl)
            node = createRowNode((ViewRowImpl)obj);
        else if (obj instanceof ViewObjectImpl)
            node = createViewObjectNode((ViewObjectImpl)obj);
        else
            node = mDocument.createElement(obj.getElementTagName());

        obj.writeAsXml(this, node, criteria);

        return node;
    }

    protected Node createRowSetNode(RowSetImpl rs) {
        return mDocument.createElement(rs.getElementTagName());
    }

    protected Node createRowNode(RowImpl row) {
        return mDocument.createElement(((ViewRowImpl)row).getElementTagName());
    }

    protected Node createViewObjectNode(ViewObjectImpl viewObject) {
        return createRowSetNode(viewObject.getDefaultRowSet());
    }

    private Document mDocument;
}
