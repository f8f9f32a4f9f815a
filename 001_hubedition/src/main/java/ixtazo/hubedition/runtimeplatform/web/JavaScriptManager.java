/*
 * Builds the client-side validation script for a page. Callers register element ids and validator
 * ids under a parent edit-record id. getparentEditRecordValidatorsScript then emits one JavaScript
 * array of element ids for each parent that also has validators, and assigns that array, or an
 * empty one, to each validator's elementsToValidate. The static helpers return fixed snippets that
 * call the page's validation functions.
 */
package ixtazo.hubedition.runtimeplatform.web;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ixtazo.hubedition.util.StringUtils;

public class JavaScriptManager {

	/**
	 * Both maps hold lists keyed by parent id; the lists keep insertion order and accept
	 * duplicates.
	 */
	private Map/*String, List<String>*/ parentEditRecordElements;
	private Map/*String, List<String>*/ parentEditRecordValidators;
	
	public JavaScriptManager(){
		this.parentEditRecordElements = new HashMap();
		this.parentEditRecordValidators = new HashMap();
	}
	
	/**
	 * Ids are joined with commas, with a line break after every fifth one. Seven ids a to g give
	 * "a" through "e", then a new line before "f", "g". Parents without validators get no array.
	 */
	private String createElementsArraysScript() {
		String result = "";				
		for (Iterator it = this.parentEditRecordElements.keySet().iterator(); it.hasNext();) {
			String parentId = (String) it.next();

			String array = "";
			int nr = 0;
			if (this.parentEditRecordValidators.containsKey(parentId)) {
				for (Iterator elements = ((List)this.parentEditRecordElements.get(parentId)).iterator(); elements.hasNext();) {
					String elementId = (String) elements.next();
					if (nr > 0) {					
						array += ", ";
						if (nr % 5 == 0) {
							array += "\r\n";
						}
					}
					array += "\"" + elementId + "\"";
					nr++;					
				}
			}

			if (nr > 0) {
				result += parentId + "Elements = new Array(" + array + ");\r\n";
			}
		}
		return result;
	}
	
	private String createParentEditRecordValidatorsScript() {
		String result = "";
		for (Iterator it = this.parentEditRecordValidators.keySet().iterator(); it.hasNext();) {
			String parentId = (String) it.next();

			// The name parentIdElements refers to the array built by createElementsArraysScript,
			// which the output places first; a parent with validators but no elements gets an
			// empty array.
			boolean hasElements = this.parentEditRecordElements.containsKey(parentId);							
			for (Iterator vlds = ((List)this.parentEditRecordValidators.get(parentId)).iterator(); vlds.hasNext();) {
				String validatorId = (String) vlds.next();

				result += "document.getElementById(\"" + validatorId + "\").elementsToValidate = ";
				if (hasElements) {
					result += parentId + "Elements";
				} else {
					result += "new Array()";
				}

				result += ";\r\n";
			}			
		}		

		return result;
	}
	
	public String getparentEditRecordValidatorsScript() {
		String elementsArrays = this.createElementsArraysScript();
		String parentEditRecordValidatorsScript = this.createParentEditRecordValidatorsScript();
		
		// Nothing registered yields an empty string, so no empty script block is written.
		if (StringUtils.equals(parentEditRecordValidatorsScript, "") && StringUtils.equals(elementsArrays, "")){
			return "";
		}else{
			return "<script type=\"text/javascript\">\r\n<!--\r\n" + elementsArrays + "\r\n" + parentEditRecordValidatorsScript + "\r\n// -->\r\n</script>\r\n"; 
		}
	}
	
	
	public void addIdToParentEditRecord(String id, String parentId) throws Exception{
		if (!this.parentEditRecordElements.containsKey(parentId)) {
			this.parentEditRecordElements.put(parentId, new ArrayList());
		}
		((List)this.parentEditRecordElements.get(parentId)).add(id);
	}
	
	public void addValidatorToParentEditRecord(String id, String parentId) throws Exception{
		if (!this.parentEditRecordValidators.containsKey(parentId)) {
			this.parentEditRecordValidators.put(parentId, new ArrayList());
		}
		((List)this.parentEditRecordValidators.get(parentId)).add(id);
	}
	
	public static String getOnClickButtonCode(String id) {
		return "OsPage_ClientValidate('" + id + "');";
		
	}
	
	/**
	 * Ends in an open if, so the caller must append the statement to run when validation passes.
	 */
	public static String getHrefLinkButtonCode(String id) {
		return "if (OsPage_ClientValidate('" + id + "')) ";
	}

	public static String getonSubmitCode() {
		return "if (!OsValidatorOnSubmit()) return false;";
	}
	/**
	 * OsValidatorOnLoad runs while the page is parsed, so it must already be defined; submit
	 * validation runs only once OsPage_ValidationActive becomes true.
	 */
	public static String getstartupScript() {
		return  "\r\n" +
		"<script type=\"text/javascript\">\r\n" +
		"<!--\r\n" +
		"var OsPage_ValidationActive = false;\n"+
		"if(typeof(event) == 'undefined') {\n" +
		"	event = new Object();\n" +
		"	event.srcElement = new Object();\n" +
		"	event.srcElement.Validators = new Array();\n" +
		"}\n" +
		"OsValidatorOnLoad();\n" +
		"\n" +
		"function OsValidatorOnSubmit() {\n" +
		"  if (OsPage_ValidationActive) { return OsValidatorCommonOnSubmit(); }\n" +
		"  return true;\n" +
		"}\r\n" +
		"// -->\r\n" +
		"</script>\r\n";
	}
	public static String getclientScript(){
		return "\r\n<script type=\"text/javascript\" src=\"_osWebValidation.js\" charset=\"UTF-8\"></script>";
	}
	

}
