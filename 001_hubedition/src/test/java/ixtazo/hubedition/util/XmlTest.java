/*
 * Exercises XmlUtils loading, editing and saving to a file and to a writer, XPath node selection,
 * an XSLT transform with a parameter, and XmlTextReader's forward moves, each on a small inline
 * document.
 */
package ixtazo.hubedition.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** XML load/edit/save, XPath, XSLT and the forward reader. */
public class XmlTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loadEditSave() throws Exception
	{
		Document doc = XmlUtils.loadXml("<list><item id=\"1\">a</item></list>");
		Element item = doc.createElement("item");
		item.setAttribute("id", "2");
		doc.getDocumentElement().appendChild(item);
		// The string is parsed into child nodes, which must survive a save to file and a reload.
		XmlUtils.setInnerXml(item, "<b>x</b>");
		String file = new File(tmp.getRoot(), "d.xml").getPath();
		XmlUtils.save(file, doc);
		Document back = XmlUtils.load(file);
		assertEquals("<b>x</b>", XmlUtils.getInnerXml(XmlUtils.getLastChild(back.getDocumentElement())));
		// A negative index gives null rather than throwing.
		assertNull(XmlUtils.getChild(back.getDocumentElement(), -1));
		StringWriter w = new StringWriter();
		// The expected string has no declaration and no whitespace between elements, so the whole
		// document is compared as one line.
		XmlUtils.save(w, back, true);
		assertEquals("<list><item id=\"1\">a</item><item id=\"2\"><b>x</b></item></list>", w.toString());
	}

	@Test
	public void xpathSelects() throws Exception
	{
		Document doc = XmlUtils.loadXml("<r><i n='a'/><i n='b'/><j/></r>");
		NodeList nl = XPath.selectNodeList(doc, "/r/i");
		assertEquals(2, nl.getLength());
		assertEquals("b", ((Element) nl.item(1)).getAttribute("n"));
		assertEquals("j", XPath.selectSingleNode(doc, "//j").getNodeName());
		Enumerator e = XPath.select(doc, "//i[@n='b']");
		assertTrue(e.moveNext());
		// select yields the very node object that selectNodeList returned, and only that one.
		assertSame(nl.item(1), e.getCurrent());
		assertFalse(e.moveNext());
	}

	@Test
	public void transformWithParameter() throws Exception
	{
		Document xsl = XmlUtils.loadXml("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
				+ "<xsl:output method='text'/><xsl:param name='p'/>"
				+ "<xsl:template match='/'><xsl:value-of select='concat($p, count(//i))'/></xsl:template></xsl:stylesheet>");
		Map params = new HashMap();
		params.put("p", "n=");
		StringWriter w = new StringWriter();
		// The map supplies $p, so the text output joins n= with the count of i elements, 2.
		XslUtils.transform(XslUtils.load(xsl), XmlUtils.loadXml("<r><i/><i/></r>"), params, w);
		assertEquals("n=2", w.toString());
	}

	@Test
	public void textReaderMovesOverElements() throws Exception
	{
		XmlTextReader r = new XmlTextReader(new StringReader("<r><a x='1'>t<a/></a><b y='2'/></r>"));
		// moveToContent stops on the root r; read moves to a, and skip passes over a with its text
		// and nested element to land on b.
		r.moveToContent();
		assertEquals("r", r.getName());
		r.read();
		assertEquals("1", r.get("x"));
		r.skip();
		assertEquals("b", r.getName());
		assertEquals("2", r.get("y"));
		assertEquals(1, r.getNodeType());
		r.close();
	}
}
