/*
 * Serializes application module state and committed entity lists to XML documents and converts
 * those documents to and from byte arrays. The passivate and activate methods of the Serializer
 * base fill or read the document, while storeToByteStream and processByteStream do the byte
 * conversion. Every overload keyed by a passivation id or snapshot tick throws JboException, so
 * this serializer is used only through its byte-array methods.
 */
package oracle.jbo.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import oracle.jbo.JboException;
import oracle.jbo.JboSerializationException;
import oracle.jbo.common.JboXMLUtil;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

/**
 * XML Serializer/Deserializer class
 * using a byte stream
 */
class ByteSerializer extends Serializer {

    ByteSerializer(ApplicationModuleImpl root) {
        super(root);
    }

    /**
     * Output XML tree to byte stream.
     */
    byte[] storeToByteStream(XMLDocument doc, Integer id) {
        // Prints the document into an in-memory buffer; an IOException becomes a
        // JboSerializationException.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.print(out);
            out.close();
            return out.toByteArray();
        }
        catch (IOException e) {
            throw new JboSerializationException(true, -1, "NoCache", e);
        }
    }

    /**
     * Process byte stream and return XML tree.
     */
    XMLDocument processByteStream(byte[] b) {
        try {

            // A new parser is made on each call, and any parse failure, including malformed bytes,
            // is rethrown as JboSerializationException.
            DOMParser parser = JboXMLUtil.createDOMParser(false);

            ByteArrayInputStream in = new ByteArrayInputStream(b);
            parser.parse(in);
            in.close();
            XMLDocument doc = parser.getDocument();

            return doc;
        }
        catch (Exception e) {
            throw new JboSerializationException(false, -1, "NoCache", e);
        }
    }

    /**
     * The commit list is passivated into a new empty document and then serialized;
     * replayCommittedEOsFromBytes reverses this.
     */
    byte[] snapCommittedEOsToBytes() {
        XMLDocument doc = new XMLDocument();
        passivateCommitList(doc);
        return storeToByteStream(doc, null);
    }

    void replayCommittedEOsFromBytes(byte[] savepoint) {
        XMLDocument doc = processByteStream(savepoint);
        activateCommitList(doc);
    }

    void removeCommittedEOs(byte[] savepoint) {
        processByteStream(savepoint);
    }

    /**
     * The savepoint and passivatePolicy are passed through to the base passivate, and the filled
     * document is returned as bytes.
     */
    byte[] passivateRootAMToBytes(byte[] savepoint, int passivatePolicy) {
        XMLDocument doc = new XMLDocument();

        passivate(doc, savepoint, passivatePolicy);

        return storeToByteStream(doc, null);
    }

    /**
     * Parses the savepoint and returns the bytes produced by the base activate.
     */
    byte[] activateRootAMFromBytes(byte[] savepoint) {
        return activate(processByteStream(savepoint));
    }

    byte[] activateRootAMFromBytes(byte[] savepoint, int activateOption) {
        XMLDocument doc = processByteStream(savepoint);
        return activate(doc, activateOption);
    }

    /*
     ** Extra interface methods from Serializer defining only to
     ** flag an error
     */
    int snapCommittedEOs() {
        throw new JboException("Not supported");
    }

    void replayCommittedEOs(int snapTick) {
        throw new JboException("Not supported");
    }

    void removeCommittedEOs(int snapTick) {
        throw new JboException("Not supported");
    }

    int passivateRootAM(byte[] version) {
        throw new JboException("Not supported");
    }

    int passivateRootAM(byte[] version, int passivatePolicy) {
        throw new JboException("Not supported");
    }

    int passivateRootAM(int passivationID, byte[] version) {
        throw new JboException("Not supported");
    }

    int passivateRootAM(int passivationID, byte[] version, int event) {
        throw new JboException("Not supported");
    }

    byte[] activateRootAM(int passivationID, boolean create) {
        throw new JboException("Not supported");
    }

    byte[] activateRootAM(int passivationID, boolean create, int activatePolicy) {
        throw new JboException("Not supported");
    }

    void removeRootAM(int passivationID) {
        throw new JboException("Not supported");
    }

    int reservePassivationId() {
        throw new JboException("Not supported");
    }

    byte[] activateRootAM(int passivationID) {
        throw new JboException("Not supported");
    }
}
