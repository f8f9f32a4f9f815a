/*
 * Reads XML into W3C DOM documents, writes DOM nodes back out as text, and offers small DOM
 * navigation and editing helpers. Every load path goes through newParser, a fresh Xerces
 * DOMParser, while newDocument uses a shared namespace-aware builder factory. Every save and
 * getInnerXml path funnels into the four-argument getOuterXml, which serializes a node to a string
 * with a new Transformer; the caller then writes that string. setInnerXml combines both
 * directions, parsing a fragment and importing its nodes into an existing tree.
 */
package ixtazo.hubedition.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlUtils
{
	/**
	 * Only newDocument uses this factory, since parsing goes through Xerces DOMParser instead.
	 */
	static DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
	/**
	 * getOuterXml takes a fresh Transformer from this factory on every call, so output properties
	 * set for one call never carry into the next.
	 */
	static TransformerFactory transformerFactory = TransformerFactory.newInstance();
	static Logger log = Logger.getLogger(XmlUtils.class.getName());
	static
	{
		// Applies to documents made by newDocument, so namespace-aware element and attribute
		// creation works on them.
		documentFactory.setNamespaceAware(true);
	}

	public static Document newDocument() throws ParserConfigurationException
	{
		DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
		return documentBuilder.newDocument();
	}

	/**
	 * Each call builds a new parser, so load calls share no parser state. External general and
	 * parameter entities are not resolved and no external DTD is fetched, so these never cause
	 * other files or URLs to be read.
	 */
	private static DOMParser newParser() throws SAXException
	{
		DOMParser parser = new DOMParser();
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return parser;
	}

	public static Document load(String filename) throws ParserConfigurationException,
			SAXException, IOException
	{
		DOMParser parser = newParser();
		// The string is handed to Xerces as a system identifier, so it is resolved as a file path
		// or URI and not parsed as XML text; loadXml is the entry point for text.
		parser.parse(filename);
		return parser.getDocument();
	}

	public static Document load(InputStream inputStream) throws ParserConfigurationException,
			SAXException, IOException
	{
		DOMParser parser = newParser();
		InputSource is = new InputSource(inputStream);
		parser.parse(is);
		return parser.getDocument();
	}

	public static Document load(Reader reader) throws ParserConfigurationException,
			SAXException, IOException
	{
		// A Reader that cannot mark is passed on as is, so a leading U+FEFF from it reaches the
		// parser unstripped.
		if (reader.markSupported())
		{
			// Only one character is read ahead, so a limit of 5 is enough for the reset below.
			reader.mark(5);
			if (reader.read() != 0xFEFF)
			{
				// Not a byte Order Mark, resets to original position
				// This makes sure we don't loose a valid character
				reader.reset();
			}
		}
		DOMParser parser = newParser();
		InputSource is = new InputSource(reader);
		parser.parse(is);
		return parser.getDocument();
	}

	public static Document loadXml(String xml) throws ParserConfigurationException, SAXException,
			IOException
	{
		try
		{
			// Going through the Reader overload means a leading U+FEFF in the string is skipped,
			// as StringReader supports mark.
			return load(new StringReader(xml));
		}
		catch (SAXException err)
		{
			// On a parse error the whole input and its length are logged at debug level, then the
			// same exception is rethrown; I/O and configuration errors pass through without
			// logging.
			log.debug("Error loading XML (" + xml.length() + "): " + xml);
			throw err;
		}
	}

	public static void save(PrintStream printStream, Document document)
			throws TransformerConfigurationException, TransformerException, IOException
	{
		save(printStream, document, false);
	}

	public static void save(PrintStream printStream, Document document, boolean omitXmlDeclaration)
			throws TransformerConfigurationException, TransformerException, IOException
	{
		String xml = getOuterXml(document, omitXmlDeclaration, false, null);
		// println adds a line separator after the serialized document; the Writer and OutputStream
		// overloads add nothing.
		printStream.println(xml);
	}

	public static void save(Writer writer, Document document)
			throws TransformerConfigurationException, TransformerException, IOException
	{
		save(writer, document, false);
	}

	public static void save(Writer writer, Document document, boolean omitXmlDeclaration)
			throws TransformerConfigurationException, TransformerException, IOException
	{
		String xml = getOuterXml(document, omitXmlDeclaration, false, null);
		writer.write(xml);
	}

	public static void save(Writer writer, Document document, boolean omitXmlDeclaration,
			Charset encoding) throws TransformerConfigurationException, TransformerException,
			IOException
	{
		// The charset name only goes into the XML declaration; the characters are encoded by
		// whatever the Writer itself uses. With an encoding given, omitXmlDeclaration has no
		// effect for a Document, because getOuterXml checks encoding first.
		String xml = getOuterXml(document, omitXmlDeclaration, false, encoding.name());

		writer.write(xml);
	}

	public static void save(OutputStream outputStream, Document document)
			throws TransformerConfigurationException, TransformerException, IOException
	{
		save(outputStream, document, false);
	}

	public static void save(OutputStream outputStream, Document document,
			boolean omitXmlDeclaration) throws TransformerConfigurationException,
			TransformerException, IOException
	{
		String xml = getOuterXml(document, omitXmlDeclaration, false, null);
		// Encoded as UTF-8, the transformer's default declared encoding when none is set.
		outputStream.write(xml.getBytes(StandardCharsets.UTF_8));
	}

	public static void save(String filename, Document document)
			throws TransformerConfigurationException, TransformerException, IOException
	{
		// Written as UTF-8 with an XML declaration, and closed in the finally block even when
		// serialization throws.
		FileWriter writer = new FileWriter(filename, StandardCharsets.UTF_8);
		try
		{
			String s = XmlUtils.getOuterXml(document);
			writer.write(s);
		}
		finally
		{
			writer.close();
		}
	}

	public static String getOuterXml(Node n) throws TransformerConfigurationException,
			TransformerException
	{
		return getOuterXml(n, false, false, null);
	}

	public static String getOuterXml(Node n, boolean omitXmlDeclaration)
			throws TransformerConfigurationException, TransformerException
	{
		return getOuterXml(n, omitXmlDeclaration, false, null);
	}

	public static String getOuterXml(Node n, boolean omitXmlDeclaration, boolean indent,
			String encoding) throws TransformerConfigurationException, TransformerException
	{
		Transformer t = transformerFactory.newTransformer();
		// Any node other than a Document never gets an XML declaration, whatever
		// omitXmlDeclaration says, so an element serializes as its markup alone.
		if (!(n instanceof Document))
		{
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		}
		DOMSource sc = new DOMSource(n);
		StringWriter sw = new StringWriter();
		StreamResult sr = new StreamResult(sw);

		Properties p = new Properties();
		if (indent)
			p.setProperty("indent", "yes");
		// A non-null encoding takes precedence: with both encoding and omitXmlDeclaration set, a
		// Document still gets a declaration naming the encoding.
		if (encoding != null)
			p.setProperty("encoding", encoding);
		else if (omitXmlDeclaration)
			p.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

		t.setOutputProperties(p);
		t.transform(sc, sr);

		return sw.toString();
	}

	public static String getInnerXml(Node n) throws TransformerConfigurationException,
			TransformerException
	{
		// A Document yields its full markup with declaration, the same as getOuterXml(n).
		if (n instanceof Document)
			return getOuterXml(n);
		StringBuffer sb = new StringBuffer();
		NodeList nl = n.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			// Each child is serialized on its own and trimmed, so whitespace-only text disappears
			// and edge spaces of text are lost: children " ", <b/> and " x " give "<b/>x".
			sb.append(getOuterXml(nl.item(i), true, false, null).trim());
		}
		return sb.toString().trim();
	}

	public static void setInnerXml(Node n, String xml)
			throws TransformerConfigurationException, TransformerException,
			ParserConfigurationException, SAXException, IOException
	{
		// remove children
		while (n.getChildNodes().getLength() > 0)
		{
			// Existing children go first, so a null or empty xml simply leaves n empty.
			n.removeChild(n.getFirstChild());
		}
		if (xml == null || xml.length() <= 0)
			return;
		// load xml to element
		Document d = XmlUtils.loadXml("<root>" + xml + "</root>");
		// Wrapping in <root> lets the fragment hold several top-level nodes or bare text, e.g.
		// "a<b/>" parses into a text node and an element. Since the string starts with <root>, the
		// first child is that wrapper, which is never copied itself.
		Element parent = (Element) d.getFirstChild();
		for (int i = 0; i < parent.getChildNodes().getLength(); i++)
		{
			// importNode copies deeply into n's document and leaves the parsed tree intact, so
			// indexing its children by i stays valid. n must have an owner document, which a
			// Document node does not.
			Node imported = n.getOwnerDocument().importNode(parent.getChildNodes().item(i), true);
			n.appendChild(imported);
		}
	}

	public static void removeAllAttributes(Node n)
	{
		// Nodes without attributes and non-elements are left untouched.
		if (n.getAttributes() == null || !(n instanceof Element))
			return;

		Element e = (Element) n;

		while (e.getAttributes().getLength() != 0)
		{
			// Always takes index 0, since each removal shifts the remaining attributes down in the
			// live map.
			e.removeAttributeNode((Attr) n.getAttributes().item(0));
		}
	}

	public static void removeAllChilds(Node n)
	{
		// The child list is live and shrinks with each removal, so the first child is removed
		// until none remain.
		while (n.getChildNodes().getLength() > 0)
		{
			n.removeChild(n.getFirstChild());
		}
	}

	public static Node appendItem(NamedNodeMap map, Attr arg) throws DOMException
	{
		// setNamedItem returns the attribute it replaced, or null when the name was new; then the
		// attribute just added is looked up, so a new name also yields a non-null result.
		Node returnValue = map.setNamedItem(arg);
		if (returnValue == null)
		{
			returnValue = map.getNamedItem(arg.getName());
		}
		return returnValue;
	}

	public static Node getChild(Node n, int i)
	{
		NodeList nl = getChildNodes(n);
		// An index at or past the end gives null instead of an exception.
		if (i < nl.getLength())
			return nl.item(i);
		return null;
	}

	public static Node getFirstChild(Node n)
	{
		NodeList nl = getChildNodes(n);
		if (nl.getLength() > 0)
			return nl.item(0);
		return null;
	}

	public static Element getNextSiblingElement(Node n)
	{
		// Text, comments and other non-element siblings are skipped; null when no element follows.
		Node sibling = n.getNextSibling();
		while (sibling != null)
		{
			if (sibling.getNodeType() == Node.ELEMENT_NODE)
			{
				return (Element) sibling;
			}
			sibling = sibling.getNextSibling();
		}
		return null;
	}
	
	
	public static Element getPreviousSiblingElement(Node n)
	{
		// Mirror of getNextSiblingElement, walking backwards.
		Node sibling = n.getPreviousSibling();
		while (sibling != null)
		{
			if (sibling.getNodeType() == Node.ELEMENT_NODE)
			{
				return (Element) sibling;
			}
			sibling = sibling.getPreviousSibling();
		}
		return null;
	}
	
	public static Element getChild(Element parent, String elementName)
	{
		NodeList nl = parent.getChildNodes();
		int count = nl.getLength();
		for (int i = 0; i < count; i++)
		{
			Node item = nl.item(i);
			if (item.getNodeType() == Node.ELEMENT_NODE)
			{
				// Compares the qualified node name, prefix included, among direct children only;
				// the first match wins.
				if (item.getNodeName().equals(elementName))
					return (Element) item;
			}
		}
		return null;
	}

	public static NodeList getChildNodes(Node n)
	{
		// Children are copied into a new list at call time, so later removals from n do not shift
		// this list.
		OSNodeList nl = new OSNodeList();
		NodeList children = n.getChildNodes();
		int count = children.getLength();
		for (int i = 0; i < count; i++)
		{
			nl.add(children.item(i));
		}
		return nl;
	}

	
	public static boolean hasChildNodes(Node n)
	{
		OSNodeList nl = new OSNodeList();
		NodeList children = n.getChildNodes();
		int count = children.getLength();
		for (int i = 0; i < count; i++)
		{
			nl.add(children.item(i));
			// The list gains its first entry on the first pass, so this returns true as soon as n
			// has any child of any type, and false only when it has none.
			if (nl.getLength()>0)
			{
				return true;
			}
		}
		return false;
	}
	
	public static Node getLastChild(Node n)
	{
		// Walks back from the last child to the last element child, skipping trailing text or
		// comments; null when n has no element children, even if it has text.
		Node child = n.getLastChild();
		while (child != null)
		{
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				return child;
			}
			child = child.getPreviousSibling();
		}
		return null;
	}
}
