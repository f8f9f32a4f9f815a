/*
 * Compiles XSLT stylesheets into Transformer objects through one shared factory and runs them over
 * DOM nodes. A stylesheet can come from a system identifier, an InputStream or an already parsed
 * DOM Document. transform then applies a compiled Transformer to a node, setting the caller's
 * parameters first and writing the result to a Writer.
 */
package ixtazo.hubedition.util;

import java.io.InputStream;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XslUtils
{
	static TransformerFactory transformerFactory = TransformerFactory.newInstance();

	public static Transformer load(String stylesheetName)
			throws TransformerConfigurationException
	{
		// The string is a system identifier, so relative xsl:include and xsl:import references
		// resolve against it; the stream overload has no such base.
		StreamSource xslSource = new StreamSource(stylesheetName);
		return transformerFactory.newTransformer(xslSource);
	}

	public static Transformer load(InputStream stylesheetStream)
			throws TransformerConfigurationException
	{
		StreamSource xslSource = new StreamSource(stylesheetStream);
		return transformerFactory.newTransformer(xslSource);
	}

	public static Transformer load(Document stylesheet)
			throws TransformerConfigurationException
	{
		DOMSource xslSource = new DOMSource(stylesheet);
		return transformerFactory.newTransformer(xslSource);
	}

	public static void transform(Transformer xsl, Node document, Map parameters, Writer writer)
			throws TransformerException
	{
		// Parameters left from an earlier call on the same Transformer are cleared first, so only
		// this map applies; a null map runs with none. Keys must be Strings or the cast fails.
		xsl.clearParameters();

		if (parameters != null)
		{
			Set keys = parameters.keySet();
			for (Iterator iterator = keys.iterator(); iterator.hasNext();)
			{
				String key = (String) iterator.next();
				xsl.setParameter(key, parameters.get(key));
			}
		}
		xsl.transform(new DOMSource(document), new StreamResult(writer));
	}
}
