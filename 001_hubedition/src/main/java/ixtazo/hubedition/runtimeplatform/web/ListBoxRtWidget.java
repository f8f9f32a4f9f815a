/*
 * Exposes a record list: it is written as a List child with numberElements reduced by one and
 * returned for the path "list"; a null list writes nothing.
 */
package ixtazo.hubedition.runtimeplatform.web;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

import ixtazo.hubedition.runtimeplatform.VarValue;
import ixtazo.hubedition.runtimeplatform.db.RecordList;
import ixtazo.hubedition.util.StringUtils;

public class ListBoxRtWidget extends RtWidget {
	@Override
	protected void innerToXml(Element xml, int numberElements) throws DOMException {
		if (List != null){		
			List.toXml(this, xml, "List", numberElements - 1);
		} 
	}

	@Override	
	protected void evaluateField(VarValue v, String path) {
		if (StringUtils.equals(path, "list")) {
			v.setValue(List);
		} 
	}
	
	public RecordList List;
}
