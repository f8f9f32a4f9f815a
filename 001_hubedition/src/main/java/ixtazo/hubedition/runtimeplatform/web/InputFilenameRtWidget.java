/*
 * Holds an uploaded file's bytes, type and name, writes them as the Content, Type and Filename
 * attributes and returns them for the paths content, type and filename.
 */
package ixtazo.hubedition.runtimeplatform.web;

import org.w3c.dom.Element;

import ixtazo.hubedition.runtimeplatform.VarValue;
import ixtazo.hubedition.util.StringUtils;

public class InputFilenameRtWidget extends RtWidget {
	@Override
	protected void innerToXml(Element xml, int numberElements) {
		VarValue.appendAttribute(xml, "Content", Content);
		VarValue.appendAttribute(xml, "Type", Type);
		VarValue.appendAttribute(xml, "Filename", Filename);
	}

	@Override
	protected void evaluateField(VarValue v, String attr) {
		if (StringUtils.equals(attr, "content")){
			v.setValue(Content);
		} else if (StringUtils.equals(attr, "type")) { 
			v.setValue(Type);
		} else if (StringUtils.equals(attr, "filename")) { 
			v.setValue(Filename);
		}
	}
	
	/**
	 * Content starts null, while the two strings default to empty.
	 */
	public byte[] Content;
	public String Type = "";
	public String Filename = "";
}
