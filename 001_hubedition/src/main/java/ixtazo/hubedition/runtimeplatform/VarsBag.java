/*
 * Base for objects that expose their own Java fields as named debugger variables. init pairs each
 * display name with the field name behind it. Lookups match display names case-insensitively and
 * read the field reflectively on the runtime class, so subclasses declare the fields. toXml and
 * evaluateFields have the signatures that VarValue invokes reflectively for rendering and path
 * resolution.
 */
package ixtazo.hubedition.runtimeplatform;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

import ixtazo.hubedition.util.ClassUtils;
import ixtazo.hubedition.util.StringUtils;

public class VarsBag
{
    private String[] varNames;
    private String[] varRtNames;
    private Map _cache;

    public String[] getVarNames() {
        return this.varNames;
    }

    /**
     * Both arrays are kept only when their lengths match, since index i of one must name the field
     * at index i of the other. Otherwise the earlier arrays, null at first, stay.
     */
    protected void init(String[] aVarNames, String[] aVarRtNames) {
        if (aVarNames.length == aVarRtNames.length) {
            this.varNames = aVarNames;
            this.varRtNames = aVarRtNames;
        }
    }

    /**
     * Linear, case-insensitive search. The first match wins if names repeat, and -1 means the name
     * is unknown or no names are set.
     */
    private int getVariableIndex(String aVarName) {
        int result = -1;
        if (this.varNames == null) {
            return result;
        }
        String varNameLower = aVarName.toLowerCase();
        for (int i = 0; i < this.varNames.length; i++) {
            if (StringUtils.equals(this.varNames[i].toLowerCase(), varNameLower)) {
                result = i;
                break;
            }
        }
        return result;
    }

    public boolean hasVariable(String aVarName) {
        return getVariableIndex(aVarName) != -1;
    }

    /**
     * Returns null for an unknown name and throws when the name is known but its field is missing.
     */
    public Object getVariableValue(String aVarName) throws Exception, IllegalAccessException, IllegalArgumentException {
        Field fld;
        if (this._cache == null) {
            this._cache = new HashMap();
        }
        if (this._cache.containsKey(aVarName)) {
            fld = (Field)this._cache.get(aVarName);
        } else {
            int idx = getVariableIndex(aVarName);
            fld = getVariableField(idx);
            if (fld == null) {
                return null;
            }
        }
        return getFieldValue(fld);
    }

    /**
     * Overridable hook that reads the field from this instance.
     */
    protected Object getFieldValue(Field fld) throws IllegalAccessException, IllegalArgumentException{
        return fld.get(this);
    }

    private Object getVariableValue(int idx) throws Exception, IllegalAccessException, IllegalArgumentException {
        return getVariableValue(this.varNames[idx]);
    }

    private Field getVariableField(int idx) throws Exception {
        if (idx != -1) {
            Field fld = ClassUtils.getField(getClass(),this.varRtNames[idx]);
            if (fld != null) {
                return fld;
            }
            throw new Exception("Field '" + this.varRtNames[idx] + "' does not exist");
        }
        return null;
    }

    /**
     * Uses the same depth scheme as VarValue's hashtable rendering and passes this bag as the
     * parent to each value's toXml.
     */
    public void toXml(Object parent, Element parElement, String name, int depth)
            throws DOMException, Exception, IllegalAccessException, IllegalArgumentException {

        if (depth >= 0) {
            Element sActionElem = VarValue.appendChild(parElement, "Execute.Action");
            if (depth >= 1) {
                for (int i = 0; i < this.varNames.length; i++) {
                    Object val = getVariableValue(i);
                    if (!VarValue.invokeToXml(val, this, sActionElem, this.varNames[i], depth - 1)) {
                        VarValue.appendAttribute(sActionElem, this.varNames[i], val,depth - 1);
                    }
                }
            } else {
                VarValue.appendDeferredEvaluationElement(sActionElem);
            }
        } else {
            VarValue.appendDeferredEvaluationElement(parElement);
        }
    }

    /**
     * Resolves the head among this bag's variables, then hands the tail back to VarValue with this
     * bag as parent. "Rec.Name" looks up "rec" and then resolves "Name" inside its value. An
     * unknown head leaves the variable not found.
     */
    public void evaluateFields(VarValue varVal, Object parent, String varName, String varRtName) throws Exception, IllegalAccessException, IllegalArgumentException {
        String headName = VarValue.getHead(varRtName);
        String tailName = VarValue.getTail(varRtName);

        varVal.setFound(false);

        if (hasVariable(headName)) {
            varVal.setValue(getVariableValue(headName));
        }
        if (varVal.isFound() && tailName != null) {
            varVal.evaluateFields(this, headName, tailName);
        }
    }
}
