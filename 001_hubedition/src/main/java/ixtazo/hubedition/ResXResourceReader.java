/*
 * Parses an XML resource document into a key-to-string map inside the constructor, acting as its
 * own SAX handler. startElement and endElement track two things: the name attribute of the
 * enclosing data element, and whether parsing is inside a value element. characters stores text
 * only when both hold, so each data name maps to its value text. CompilerResourceManager builds
 * one reader per culture, and if parsing throws it falls back to the plain name=value
 * ResourceReader.
 */
package ixtazo.hubedition;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ResXResourceReader extends DefaultHandler implements IResourceReader
{
  static Logger log = Logger.getLogger(ResXResourceReader.class);
  Map<String, String> resourceContents;

  public ResXResourceReader(ByteArrayInputStream stream) throws SAXException, IOException, ParserConfigurationException
  {
    // The map must exist before parse runs, because the callbacks below store into it during the
    // parse.
    resourceContents = new HashMap();
    SAXParserFactory factory = SAXParserFactory.newInstance();
    // Do not resolve external entities or DTDs.
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    javax.xml.parsers.SAXParser saxParser = factory.newSAXParser();
    saxParser.parse(stream, this);
  }

  public ResXResourceReader(byte[] resources)
      throws SAXException, IOException, ParserConfigurationException
  {
    this(new ByteArrayInputStream(resources));
  }

  public Iterator iterator()
  {
    return resourceContents.entrySet().iterator();
  }

  public void close()
  {
  }

  /**
   * Returns null for an unknown key, and also for a data element whose value was empty, since no
   * characters event ever creates that entry.
   */
  public String getString(String key)
  {
    return resourceContents.get(key);
  }

  /**
   * Parser state shared across callbacks. The matching end tags reset it, so whitespace or text
   * outside a value inside a named data element is skipped.
   */
  String currentElement = null;
  boolean getchars = false;

  public void startElement(String uri, String localName, String qName, Attributes attributes)
      throws SAXException
  {
    super.startElement(uri, localName, qName, attributes);

    log.debug("New resx element: Uri{" + uri + "} localName {" + localName + "} qName {" + qName + "}");
    if (qName.equals("data"))
    {
        // This is null when the data element has no name attribute, and then its text is skipped.
        currentElement = attributes.getValue("name");
    }
    if (qName.equals("value"))
    {
        getchars = true;
    }
  }

  public void endElement(String uri, String localName, String qName)
      throws SAXException
  {
    super.endElement(uri, localName, qName);

    if (qName.equals("data"))
    {
    	currentElement = null;
    }
    if (qName.equals("value"))
    {
    	getchars = false;
    }
  }

  public void characters(char[] ch, int start, int length)
      throws SAXException
  {
        super.characters(ch, start, length);

        if (getchars)
            if (currentElement != null)
            {
                String val = new String(ch, start, length);

                if (resourceContents.containsKey(currentElement))
                {
                    //The xml reader may have broken the string in various characters() event.
                    //The easiest way to avoid this is to join the property with the previous one.

                    val = resourceContents.get(currentElement) + val;

                    log.debug("Changing resource <" + currentElement + "> to value <" + val + ">");
                }
                else
                {
                    log.debug("Adding resource <" + currentElement + "> with value <" + val + ">");
                }

                resourceContents.put(currentElement, val);
            }
  }


}
