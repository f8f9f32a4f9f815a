package ixtazo.hubedition.runtimeplatform.web;

import java.lang.reflect.InvocationTargetException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

import ixtazo.hubedition.runtimeplatform.VarValue;
import ixtazo.hubedition.util.StringUtils;

public class RtWidget {
	/**
	 * Writes Id only when set, then the subclass attributes, then Control. Control keeps this
	 * widget's depth, while subclass children use numberElements - 1.
	 */
	public void toXml(Object owner, Element parent, String name, int numberElements) throws DOMException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		Element xml = VarValue.appendChild(parent, "Widget");
		if (Id != null){
			VarValue.appendAttribute(xml, "Id", Id);
		}

		innerToXml(xml, numberElements);
		if (Control != null){ 
			VarValue.invokeToXml(Control, owner, xml, name, numberElements);
		}
	}
	
	protected void innerToXml(Element xml, int numberElements) throws DOMException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {}

	
	/**
	 * Resolves the path head in order: id, then the subclass field, then Control only if nothing
	 * matched. Control is given the whole path, so the tail is resolved here only after an id or
	 * field match.
	 */
	public void evaluateFields(VarValue v, Object owner, String attr, String path) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		String headPath = VarValue.getHead(path);
		String tailPath = VarValue.getTail(path);

		// Reset so the checks below reflect only this lookup.
		v.setFound(false);
		if (Id != null && StringUtils.equals(headPath, "id")){			
			v.setValue(Id);
		}
		
		evaluateField(v, headPath);
	
		if (!v.isFound() && Control != null){
			v.invokeEvaluateFields(Control, attr, path);
		}			
		else if (v.isFound()){
			if(tailPath != null) {
				v.evaluateFields(this, headPath, tailPath);
			}
		}
	}

	protected void evaluateField(VarValue v, String path) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {}
	
	public Object Page;
	public Object Control; 
	public String Id;
}
