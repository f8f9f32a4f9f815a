/*
 * Wraps an arbitrary record object. toXml writes it through VarValue.invokeToXml as a Record child
 * with numberElements reduced by one, and evaluateField returns it for the path "record";
 * subclasses extend both methods.
 */
package ixtazo.hubedition.runtimeplatform.web;

import java.lang.reflect.InvocationTargetException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

import ixtazo.hubedition.runtimeplatform.VarValue;
import ixtazo.hubedition.util.StringUtils;

public class RecordRtWidget extends RtWidget {
	@Override
	protected void innerToXml(Element xml, int numberElements) throws DOMException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		if (Record != null){		
			VarValue.invokeToXml(Record, this, xml, "Record", numberElements - 1);
		 }
		 
	}

	@Override
	protected void evaluateField(VarValue v, String path) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		if (StringUtils.equals(path, "record")) {
			v.setValue(Record);		
		}
	}
	
	public Object Record;
}
