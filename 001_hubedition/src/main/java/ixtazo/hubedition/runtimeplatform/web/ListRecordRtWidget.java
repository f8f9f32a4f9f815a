/*
 * Paged list widget: LineCount and StartIndex become attributes and the record list a List child
 * with numberElements reduced by one. All three are returned for the paths linecount, startindex
 * and list.
 */
package ixtazo.hubedition.runtimeplatform.web;

import java.io.Serializable;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

import ixtazo.hubedition.runtimeplatform.VarValue;
import ixtazo.hubedition.runtimeplatform.db.RecordList;
import ixtazo.hubedition.util.StringUtils;

public class ListRecordRtWidget extends RtWidget implements Serializable{
	@Override
	protected void innerToXml(Element xml, int numberElements) throws DOMException {
		VarValue.appendAttribute(xml, "LineCount", new Integer(LineCount));
		VarValue.appendAttribute(xml, "StartIndex", new Integer(StartIndex));
		// A null List is skipped, so only the two attributes are written.
		if (List != null){		
			List.toXml(this, xml, "List", numberElements - 1);
		} 
	}

	@Override
	protected void evaluateField(VarValue v, String path) {
		if (StringUtils.equals(path, "linecount")) {
			v.setValue(new Integer(LineCount));
		} else if (StringUtils.equals(path, "startindex")) {
			v.setValue(new Integer(StartIndex));
		} else if (StringUtils.equals(path, "list")) {
			v.setValue(List);
		} 
	}
	
	public int LineCount = 0;
	public int StartIndex = 0;
	public RecordList List;
}
