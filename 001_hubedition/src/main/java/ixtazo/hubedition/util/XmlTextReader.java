/*
 * Steps forward through XML with a StAX stream reader, keeping the last event type and the name of
 * the most recent start element. read is the single point that advances the stream and updates
 * both fields; moveToContent, skip and lookForNextStartElement are loops over read that stop at
 * chosen events. getNodeType and getTypeString translate the stored event code, while get and
 * getName read from the reader's current position. Both constructors turn off external entities
 * before opening the reader.
 */
package ixtazo.hubedition.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlTextReader extends DefaultHandler {

    protected XMLStreamReader parser;
    /**
     * Starts at -1, which matches no StAX constant, so before the first read getNodeType gives 8
     * and skip treats the reader as not on a start element.
     */
    protected int eventType = -1;
    /**
     * Set only by start elements, so it keeps the last element name while other events are read.
     */
    protected String currentNodeName = null;

    public XmlTextReader(StringReader xml)
            throws ParserConfigurationException, SAXException, IOException, XMLStreamException {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // Readers created by this factory do not resolve external entities.
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        parser = factory.createXMLStreamReader(xml);
    }

    public XmlTextReader(InputStream xml)
            throws ParserConfigurationException, SAXException, IOException, XMLStreamException {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        parser = factory.createXMLStreamReader(xml);
    }

    /**
     * Reads forward until the next start element or start document event.
     */
    public void moveToContent() throws XMLStreamException {
        // Reads at least once, even when already on a start element, and stops at the first start
        // element or start document found, or at end of stream.
        while (parser.hasNext()) {
            read();
            if ((eventType == XMLStreamConstants.START_ELEMENT) || (eventType == XMLStreamConstants.START_DOCUMENT)) {
                return;
            }
        }
    }

    /**
     * Gets the value of the specified attribute
     *
     * @param name the qualified NAME of the attribute
     *
     * @return the String value of the attribute
     */
    public String get(String name) {
        // The name itself is passed to getNamespaceURI. This is only valid on a start element, and
        // StAX returns null when the attribute is absent.
        return parser.getAttributeValue(parser.getNamespaceURI(name), name);
    }

    public boolean isEOF() throws XMLStreamException {
        // True once StAX reports no further events, which happens after the end-document event.
        return !parser.hasNext();
    }

    /**
     * Maps the current StAX event to a numeric node type code.
     */
    public short getNodeType() throws XMLStreamException {
        // Events with a matching DOM type return that constant; end element, characters,
        // whitespace, end document, DTD and namespace events share 8 with any unlisted code.
        switch (eventType) {
            case XMLStreamConstants.START_ELEMENT:
                return Node.ELEMENT_NODE;
            case XMLStreamConstants.END_ELEMENT:
                return 8;
            case XMLStreamConstants.PROCESSING_INSTRUCTION:
                return Node.PROCESSING_INSTRUCTION_NODE;
            case XMLStreamConstants.CHARACTERS:
                return 8;
            case XMLStreamConstants.COMMENT:
                return Node.COMMENT_NODE;
            case XMLStreamConstants.SPACE:
                return 8;
            case XMLStreamConstants.START_DOCUMENT:
                return Node.DOCUMENT_NODE;
            case XMLStreamConstants.END_DOCUMENT:
                return 8;
            case XMLStreamConstants.ENTITY_REFERENCE:
                return Node.ENTITY_REFERENCE_NODE;
            case XMLStreamConstants.ATTRIBUTE:
                return Node.ATTRIBUTE_NODE;
            case XMLStreamConstants.DTD:
                return 8;
            case XMLStreamConstants.CDATA:
                return Node.CDATA_SECTION_NODE;
            case XMLStreamConstants.NAMESPACE:
                return 8;
            case XMLStreamConstants.NOTATION_DECLARATION:
                return Node.NOTATION_NODE;
            case XMLStreamConstants.ENTITY_DECLARATION:
                return Node.ENTITY_NODE;
        }
        return 8;//Undefined
    }

    public String getName() {
        try {
            // StAX gives a name only for start and end elements; other events throw and land in
            // the catch.
            return parser.getName().toString();
        } catch (Exception e) {
            // return null for character events
            return null;
        }
    }

    protected int lookForNextStartElement() throws XMLStreamException {
        // Does not read when already on a start element, and at end of stream returns whatever
        // event came last.
        while (parser.hasNext() && (eventType != XMLStreamConstants.START_ELEMENT)) {
            read();
        }
        return eventType;
    }

    /**
     * Reads the next event from the stream.
     */
    public void read() throws XMLStreamException {
        eventType = parser.next();
        // Recording the name here lets skip know which element it starts from.
        if (eventType == XMLStreamConstants.START_ELEMENT) {
            currentNodeName = parser.getName().toString();
        }
    }

    public void skip() throws XMLStreamException {
        // When not on a start element, skip only moves to the next start element.
        if (eventType != XMLStreamConstants.START_ELEMENT) {
            eventType = lookForNextStartElement();
            if (eventType == XMLStreamConstants.START_ELEMENT) {
                currentNodeName = parser.getName().toString();
            }
            return;
        }

        // depth counts unmatched nested starts with the same name, and the end tag that takes it
        // below 0 closes the starting element. For <a><a/></a><b/>, starting on the outer a, the
        // inner start makes 1, its end makes 0, and the outer end makes -1, so the loop stops
        // there.
        String expectedNodeName = currentNodeName;
        int depth = 0;
        read();

        // Skip to the end tag matching the current element, counting nested elements with the same name
        while (!isEOF()) {
            if (eventType == XMLStreamConstants.START_ELEMENT) {
                if (parser.getName().toString().equals(expectedNodeName)) {
                    depth++;
                }
            } else if (eventType == XMLStreamConstants.END_ELEMENT) {
                if (parser.getName().toString().equals(expectedNodeName)) {
                    depth--;
                    if (depth < 0) {
                        break;
                    }
                }
            }

            read();
        }

        // Leaves the reader on the next start element after the skipped one, "b" in the example
        // above, or at end of stream.
        if (eventType != XMLStreamConstants.START_ELEMENT) {
            eventType = lookForNextStartElement();
            if (eventType == XMLStreamConstants.START_ELEMENT) {
                currentNodeName = parser.getName().toString();
            }
        }
    }

    public void close() throws XMLStreamException {
        // StAX close frees the reader but does not close the StringReader or InputStream, which
        // stay with the caller.
        parser.close();
    }

    public static String getTypeString(int t) {
        // Gives a readable label for an event code; any unlisted code gives "UNKNOWN".
        switch (t) {
            case XMLStreamConstants.START_ELEMENT:
                return "XMLStreamConstants.START_ELEMENT";
            case XMLStreamConstants.END_ELEMENT:
                return "XMLStreamConstants.END_ELEMENT";
            case XMLStreamConstants.PROCESSING_INSTRUCTION:
                return "XMLStreamReader.PROCESSING_INSTRUCTION";
            case XMLStreamConstants.CHARACTERS:
                return "XMLStreamReader.CHARACTERS";
            case XMLStreamConstants.COMMENT:
                return "XMLStreamReader.COMMENT";
            case XMLStreamConstants.SPACE:
                return "XMLStreamReader.SPACE";
            case XMLStreamConstants.START_DOCUMENT:
                return "XMLStreamReader.START_DOCUMENT";
            case XMLStreamConstants.END_DOCUMENT:
                return "XMLStreamReader.END_DOCUMENT";
            case XMLStreamConstants.ENTITY_REFERENCE:
                return "XMLStreamReader.ENTITY_REFERENCE";
            case XMLStreamConstants.ATTRIBUTE:
                return "XMLStreamReader.ATTRIBUTE";
            case XMLStreamConstants.DTD:
                return "XMLStreamReader.DTD";
            case XMLStreamConstants.CDATA:
                return "XMLStreamReader.CDATA";
            case XMLStreamConstants.NAMESPACE:
                return "XMLStreamReader.NAMESPACE";
            case XMLStreamConstants.NOTATION_DECLARATION:
                return "XMLStreamReader.NOTATION_DECLARATION";
            case XMLStreamConstants.ENTITY_DECLARATION:
                return "XMLStreamReader.ENTITY_DECLARATION";
        }
        return "UNKNOWN";

    }
}
