/*
 * Keeps a list of HEMessage objects and moves it to and from XML, with one Msg element per message
 * under a Msgs root. The String constructor picks every Msg element anywhere in the document and
 * builds each message from its attributes; serializeToXML writes them back through HEMessage.save,
 * so its output can be reloaded by that constructor. Any failure while loading is rethrown with
 * the input XML and the stack trace in its text.
 */
package ixtazo.hubedition.runtimeplatform;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ixtazo.hubedition.util.LogUtils;
import ixtazo.hubedition.util.XPath;
import ixtazo.hubedition.util.XmlUtils;

public class HEMessageArrayList extends ArrayList implements Serializable
{
	public HEMessageArrayList(){
	}
	
	// Loads the list from an XML string containing Msg elements.
	public HEMessageArrayList(String xml)throws Exception
	{
		try
		{
			XmlUtils.newDocument();
			Document xdoc = XmlUtils.loadXml(xml);
			// Read the messages.
			NodeList nodeList = XPath.selectNodeList(xdoc,"//Msg");
			int count = nodeList.getLength();
			for(int i = 0; i < count; i++)
			{
				Element node = (Element) nodeList.item(i);
				add(new HEMessage(node));
			}
		}
		catch(Exception e)
		{
			throw new Exception("Error loading message list\r\nOriginal Xml : " + xml
				+ "\r\nException : " + e.getMessage()
				+ "\r\n"+LogUtils.getStackTrace(e),e);
		}
	}

	/**
	 * A call whose argument has static type Object, including one made through a raw List
	 * reference, resolves to this overload and throws; only an HEMessage-typed argument reaches
	 * the overload below.
	 */
	public boolean add(Object o)
	{
			throw new IllegalArgumentException("HEMessageArrayList only stores HEMessage objects");
	}
	
	public final boolean add(HEMessage value)
	{
		return(super.add(value));
	}

	public HEMessageArrayList filter(int messageType) throws Exception
	{
		HEMessageArrayList res = new HEMessageArrayList();
		Iterator it = this.iterator();
		HEMessage m = null;
		while(it.hasNext())
		{
			m = (HEMessage) it.next();
			// A message is kept only if it has every flag in messageType: Type 6 (Warning and
			// Error) passes filter(4) since 6 & 4 is 4, but fails filter(5) since 6 & 5 is 4, not
			// 5; filter(0) keeps every message.
			if(((m.Type & messageType) == messageType)) res.add(m);
		}
		return res;
	}

	// Returns the contents of the list in an XML string.
	public String serializeToXML() throws IOException, ParserConfigurationException, SAXException, TransformerConfigurationException, TransformerException
	{
		Document xdoc = null;
		XmlUtils.newDocument();
		xdoc = XmlUtils.loadXml("<?xml version=\"1.0\" encoding=\"utf-8\"?><Msgs/>");
		//For each HEMessage Add to the XML
		Iterator it = this.iterator();
		HEMessage m = null;
		while(it.hasNext())
		{
			// The element is appended to the root before save adds attributes, and save needs it
			// to belong to xdoc.
			Element message=xdoc.createElement("Msg");
			xdoc.getDocumentElement().appendChild(message);
			m = (HEMessage) it.next();
			m.save(message);
		}
		return XmlUtils.getOuterXml(xdoc);
	}

	public String toString()
	{
		StringWriter str= new StringWriter();
		PrintWriter pwrt= new PrintWriter(str);
		
		Iterator it = this.iterator();
		HEMessage m = null;
		while(it.hasNext())
		{
			m = (HEMessage) it.next();
			// Each message gives one line "Message: Detail"; a null field prints as "null".
			pwrt.print(m.Message);
			pwrt.println(": " + m.Detail);
		}
		return str.getBuffer().toString();
	}
}
