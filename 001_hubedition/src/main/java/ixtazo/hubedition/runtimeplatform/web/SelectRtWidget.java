/*
 * Carries one special list value, written as the SpecialListValue attribute and returned for the
 * path "speciallistvalue"; it defaults to an empty string, not null.
 */
package ixtazo.hubedition.runtimeplatform.web;

import org.w3c.dom.Element;

import ixtazo.hubedition.runtimeplatform.VarValue;
import ixtazo.hubedition.util.StringUtils;

public class SelectRtWidget extends RtWidget {
	@Override
	protected void innerToXml(Element xml, int numberElements) {
		VarValue.appendAttribute(xml, "SpecialListValue", SpecialListVal);
	}

	@Override
	protected void evaluateField(VarValue v, String path) {
		if (StringUtils.equals(path, "speciallistvalue")) {
			v.setValue(SpecialListVal);		
		} 
	}

	public String SpecialListVal = "";
}
