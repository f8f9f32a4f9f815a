/*
 * Adds a validity flag to the record widget: a public method on Page, found by name suffix and
 * called by reflection, gives the value written as the Valid attribute and returned for the path
 * "valid".
 */
package ixtazo.hubedition.runtimeplatform.web;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

import ixtazo.hubedition.runtimeplatform.VarValue;
import ixtazo.hubedition.util.BooleanUtils;
import ixtazo.hubedition.util.StringUtils;

public class EditRecordRtWidget extends RecordRtWidget {
	@Override
	protected void innerToXml(Element xml, int numberElements) throws DOMException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		super.innerToXml(xml, numberElements);
		VarValue.appendAttribute(xml, "Valid", new Boolean(valid()));
	}

	@Override
	protected void evaluateField(VarValue v, String path) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		super.evaluateField(v, path);
		if (StringUtils.equals(path, "valid")) {
			v.setValue(new Boolean(valid()));
		}
	}

	/**
	 * The lookup runs only once per instance and caches the method, so later calls just invoke it;
	 * if nothing matched, the result is always false.
	 */
	private boolean valid() throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		if (!lookedUpValidMethod) {
			lookedUpValidMethod = true;
			String methodToSearch = (Id + "_valid").toLowerCase();
			String methodToSearchWithoutPageName = methodToSearch;
			// For Id "abEdit" the suffixes are "abedit_valid" and "editvalid"; the second drops
			// two characters and has no underscore, and an Id of two characters or fewer uses only
			// the first.
			if (Id.length() > 2){
				methodToSearchWithoutPageName = (Id.substring(2) + "valid").toLowerCase();	
			}
			Method methods[] = Page.getClass().getMethods();
			for (int i = 0; i < methods.length; i++){
				String methodName = methods[i].getName().toLowerCase();
				if (methodName.endsWith(methodToSearch) || methodName.endsWith(methodToSearchWithoutPageName)){
					validMethod = methods[i];
					break;
				}
			}
		}
		if (validMethod != null){
			Object[] args = new Object[0];
			return BooleanUtils.toBoolean(validMethod.invoke(Page, args));
		}
		return false;
	}
	
	private boolean lookedUpValidMethod;
	private Method validMethod;
}
