/*
 * Holds one user-facing message (text, detail, help reference, extra info, type flags and whether
 * it may be submitted) and converts it to and from the attributes of a DOM element. The Element
 * constructor fills the fields through load, and save writes them back as attributes, so save's
 * output can be read again by that constructor. Type is a bit set of HEMessageType flags, written
 * as a comma-separated list of names and parsed back one name at a time. toString gives a
 * multi-line text dump of the fields.
 */
package ixtazo.hubedition.runtimeplatform;

import java.io.Serializable;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ixtazo.hubedition.util.StringUtils;
import ixtazo.hubedition.util.XmlUtils;

public class HEMessage implements Serializable
{
	public String Id;

	public String Message;

	public String Detail;

	/**
	 * Reference to a help entry; 0 when there is none.
	 **/
	public int HelpRef;

	public String ExtraInfo;

	public int Type; // HEMessageType flags, several may be combined

	public boolean Submitable;

	/**
	 * initializes a HEMessage object of the given type, noting in ExtraInfo
	 * the module it refers to.
	 */
	public HEMessage(int type, String message, String detail, String module)
	{
		this.Id = "";
		this.Message = message;
		this.Detail = detail;
		this.HelpRef = 0;
		
		// With a null module ExtraInfo stays null, which save and toString both skip.
		if(module != null) {
		    this.ExtraInfo = "Module : " + module;
		}
		this.Type = type;
		this.Submitable = true;
	}
	
	/**
	 * initializes a HEMessage object.
	 *
	 */
	public HEMessage(String id, String message, String detail, int helpref,
					 String extrainfo, int type, boolean submitable)
	{ 
		this.Id = id;
		this.Message = message;
		this.Detail = detail;
		this.HelpRef = helpref;
		this.ExtraInfo = extrainfo;
		this.Type = type;
		this.Submitable = submitable;
	}


	/**
	 * When element is null, every field keeps its Java default (null strings, Type 0, HelpRef 0,
	 * Submitable false); otherwise load fills them from the attributes.
	 */
	public HEMessage(Element element)
	{
		if(element != null)
		{
			load(element);
		}
	}

	public HEMessage()
	{		
		this.Id = "";
		this.Message = "";
		this.Detail = "";
		this.HelpRef = 0;
		this.ExtraInfo = "";
		this.Type = HEMessageType.Error;
		this.Submitable = true;
	}

	private void load(Element node)
	{
		if(node == null) return;

			this.Id = getAttributeValue(node, "Id");
			this.Message = getAttributeValue(node, "Message");
			this.Detail = getAttributeValue(node, "Detail");

			// Type holds one or more type names separated by commas, in any case. An unknown name,
			// or a missing attribute, throws out of the constructor.
			for(String type : getAttributeValue(node, "Type").split(","))
				this.Type |= HEMessageType.parse(type.trim(), true);

			// The value is lower-cased, so "True", "YES", "false" and "No" are all recognised; a
			// missing attribute or any other text leaves Submitable unchanged, which for the
			// Element constructor means false.
			String attrSubmitable = getAttributeValue(node, "Submitable");

			if(attrSubmitable != null) attrSubmitable = attrSubmitable.toLowerCase();
			if(StringUtils.equals(attrSubmitable, "true") || StringUtils.equals(attrSubmitable, "yes"))
			{
				this.Submitable = true;
			}
			else if(StringUtils.equals(attrSubmitable, "false") || StringUtils.equals(attrSubmitable, "no"))
			{
				this.Submitable = false;
			}

		// A missing attribute makes getAttributeValue return null, and parsing that or a
		// non-numeric value throws, so HelpRef falls back to 0; " 12 " is trimmed and parses to
		// 12.
		try{ this.HelpRef = Integer.parseInt(getAttributeValue(node, "HelpRef").trim()); }
		catch(Exception e){ this.HelpRef = 0; }

		try{ this.ExtraInfo = getAttributeValue(node, "ExtraInfo"); } catch(Exception e){ this.ExtraInfo = null; }
	}

	/**
	 * Attributes are created from node's owner document, so node must belong to one; a null Id,
	 * Message or Detail is written as an empty value.
	 */
	public void save(Element node)
	{
		Document xmlDoc = node.getOwnerDocument();

		// Id
		Attr attr = xmlDoc.createAttribute("Id");
		if( Id == null ) attr.setNodeValue("");
		else attr.setNodeValue( Id.toString() );
		XmlUtils.appendItem( node.getAttributes(),attr );			


		// Message
		attr = xmlDoc.createAttribute("Message");
		if( Message == null ) attr.setNodeValue("");
		else attr.setNodeValue( Message.toString() );
		XmlUtils.appendItem( node.getAttributes(),attr );			


		// Detail
		attr = xmlDoc.createAttribute("Detail");
		if( Detail == null ) attr.setNodeValue("");
		else attr.setNodeValue( Detail.toString() );
		XmlUtils.appendItem( node.getAttributes(),attr );			


			// Type
		attr = xmlDoc.createAttribute("Type");
		// Type 6 is written as "Warning, Error", which load splits on commas and trims before
		// parsing each name.
		attr.setNodeValue(HEMessageType.toString(Type));
		XmlUtils.appendItem( node.getAttributes(),attr );

			// Submitable
		attr = xmlDoc.createAttribute("Submitable");
		// Written as "Yes" or "No", both of which load accepts regardless of case.
		if(Submitable) attr.setNodeValue("Yes");
		else attr.setNodeValue("No");
		XmlUtils.appendItem( node.getAttributes(),attr );

		// HelpRef
		if( HelpRef != 0 )
		{
			// HelpRef 0 writes no attribute, and on reading a missing HelpRef becomes 0 again.
			attr = xmlDoc.createAttribute("HelpRef");
			attr.setNodeValue( String.valueOf(HelpRef) );
			XmlUtils.appendItem( node.getAttributes(),attr );			
		}
		
		if( ExtraInfo != null && ExtraInfo.length()>0)
		{
			attr = xmlDoc.createAttribute("ExtraInfo");
			attr.setNodeValue( ExtraInfo.toString() );
			XmlUtils.appendItem( node.getAttributes(),attr );			
		}
	}

	/**
	 * Returns null for an absent attribute; load relies on that null to reach its fallbacks.
	 */
	protected String getAttributeValue(Element el, String attrName)
	{
		if(el.getAttributes().getNamedItem(attrName) == null) return null;
		return el.getAttributes().getNamedItem(attrName).getNodeValue();
	}

	/**
	 * One CRLF-terminated line per field; lines for a null Message, Detail or ExtraInfo are
	 * omitted, and Type is shown by its flag names.
	 */
	public String toString()
	{
		String res = "";
		res += "Id : " + Id +  "\r\n";
		res += "Type : " + HEMessageType.toString(this.Type) +  "\r\n";
		if(this.Message!= null) res += "Message : " + this.Message +"\r\n";
		if(this.Detail!= null) res += "Detail : " + this.Detail +"\r\n";
		res += "HelpRef : " + String.valueOf(this.HelpRef) + "\r\n";
		if(this.ExtraInfo != null) res += "ExtraInfo : " +this.ExtraInfo + "\r\n";
		res += "Submitable : " + ((this.Submitable == true) ? "Yes" : "No") + "\r\n";
		return res;
	}

}
