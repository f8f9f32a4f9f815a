/*
 * Resolves a watched variable path and renders its value as XML for a debugger view.
 * evaluateFields walks a name such as "rec.list[2].x" one segment at a time. It looks up
 * case-insensitive hashtable keys itself; for any other value it reflectively calls that value's
 * evaluateFields method, which writes the next value back through setValue. store then writes the
 * final value into a DOM element. It delegates to the value's own toXml method when one exists and
 * otherwise formats the value with valToString, while a depth count limits how far nested
 * structures expand.
 */
package ixtazo.hubedition.runtimeplatform;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;

import javax.xml.rpc.holders.Holder;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

import ixtazo.hubedition.runtimeplatform.db.RecordList;
import ixtazo.hubedition.util.ClassUtils;
import ixtazo.hubedition.util.DateTime;
import ixtazo.hubedition.util.LogUtils;
import ixtazo.hubedition.util.StringUtils;
import ixtazo.hubedition.util.XmlUtils;

public class VarValue
{
    static {
        // Chooses the names of the reflectively invoked methods by server type: capitalized for
        // ".Net", camel case otherwise. Any failure here aborts class initialization.
        try {
            if (StringUtils.equals(BuiltInFunction.getApplicationServerType(),
                    ".Net")) {
                toXmlMethod = "ToXml";
                evaluateFieldsMethod = "EvaluateFields";
            } else {
                toXmlMethod = "toXml";
                evaluateFieldsMethod = "evaluateFields";
            }
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * True once a value has been set for the current path. evaluateFields clears it before each
     * lookup, so an unmatched segment leaves it false.
     */
    private boolean found;
    /**
     * When set, valToString renders the value as "-optimized-" whatever its content.
     */
    private boolean optimized;
    private Object varValue;
    /**
     * Holds the value from before the last setValue, so after resolving "a.b" it is a's value. It
     * is passed as the parent argument to a value's toXml.
     */
    private Object parent;
    private StackManager stackMngr;
    private int stackLevel;

    public boolean isFound() {
        return this.found;
    }

    public void setFound(boolean found) {
        this.found = found;
    }

    public void setOptimized(boolean optimized) {
        this.optimized = optimized;
    }

    public Object getValue() {
        return this.varValue;
    }

    /**
     * Also marks the variable found, even when the new value is null or an error message.
     */
    public void setValue(Object value) {
        this.parent = this.varValue;
        this.varValue = value;
        this.found = true;
    }

    public StackManager getStack(){
        return this.stackMngr;
    }

    public int getStackLevel(){
        return this.stackLevel;
    }

    public VarValue(StackManager stackMngr, int stackLevel){
        this.stackMngr = stackMngr;
        this.stackLevel = stackLevel;
    }

    /**
     * Returns the index that ends the first path segment, or -1 for a single segment. A plain name
     * ends at its first '.' or at a '[' after position 0, so "list[3].x" gives 4. A name starting
     * with '[' ends after its matching ']', with nested brackets counted: "[a[1]].x" gives 6,
     * while "[a]" gives -1 because nothing follows. An empty name throws from charAt(0).
     */
    private static int getSeparatorPos(String varName) {
        if (varName.charAt(0) != '[') {
            int dotPos = varName.indexOf(".");
            int bracketPos = varName.indexOf("[", 1);
            if (dotPos == -1) {
                return bracketPos;
            }
            if (bracketPos == -1) {
                return dotPos;
            }
            return dotPos < bracketPos ? dotPos : bracketPos;
        }
        else {
            int bracketDepth = 0;
            for (int i = 0; i < varName.length(); i++) {
                if (varName.charAt(i) == '[') {
                    bracketDepth++;
                }
                else if (varName.charAt(i) == ']') {
                    bracketDepth--;
                }
                if (bracketDepth == 0) {
                    i++;
                    if (i < varName.length()) {
                        return i;
                    }
                    return -1;
                }
            }
            return -1;
        }
    }

    /**
     * Lower-cases the first segment, so "Rec.Name" gives "rec".
     */
    public static String getHead(String varName) {
        int sepPos = getSeparatorPos(varName);
        if (sepPos == -1) {
            return varName.toLowerCase();
        }
        return varName.substring(0, sepPos).toLowerCase();
    }

    /**
     * Returns the rest of the name with its case kept, or null for a single segment. A '.'
     * separator is dropped but a '[' stays, so "list[3].x" gives "[3].x", which then splits into
     * "[3]" and "x".
     */
    public static String getTail(String varName) {
        int sepPos = getSeparatorPos(varName);
        if (sepPos == -1) {
            return null;
        }
        if (varName.charAt(sepPos) == '.') {
            return varName.substring(sepPos + 1);
        }
        else {
            return varName.substring(sepPos);
        }
    }

    /**
     * Advances this value along varRtName and does nothing when the current value is null or
     * unresolved. Hashtable values are handled here, recursing on the tail. Any other value, or a
     * Class for static lookup, must supply the evaluateFieldsMethod taking (VarValue, Object,
     * String, String), as VarsBag.evaluateFields does, which sets the result on this object.
     */
    public void evaluateFields(Object parent, String varName, String varRtName) {
        try {
            if (this.getValue() == null ||!this.isFound()) {
                return;
            }
            this.setFound(false);
            // Accepts a leading '.' so that the first segment is not empty.
            if (varRtName.charAt(0) == '.') {
                varRtName = varRtName.substring(1);
            }
            if (CaseInsensitiveHashtable.class.isInstance(this.varValue)) {
                CaseInsensitiveHashtable var = (CaseInsensitiveHashtable)this.varValue;
                String headName = VarValue.getHead(varRtName);
                String tailName = VarValue.getTail(varRtName);
                if(var.containsKey(headName)) {
                    this.setValue(var.get(headName));
                    if (tailName != null) {
                        this.evaluateFields(this.getValue(), null, tailName);
                    }
                }
            } else {
                Class valueType = null;
                // A Class value lets a static method on that class resolve the name; reflection
                // ignores the receiver passed for a static method.
                if (Class.class.isInstance(this.varValue)) {
                    valueType = (Class)this.getValue();
                } else {
                    valueType = this.getValue().getClass();
                }
                Method meth = ClassUtils.getMethod(valueType,
                        VarValue.evaluateFieldsMethod);
                if (meth != null) {
                    Object[] args = new Object[]{this, parent, varName,
                            varRtName};
                    meth.invoke(this.varValue, args);
                }
            }
        }
        catch (Exception ex) {
            DebuggerDebugger.writeMsg(ex.getMessage() + "\r\n"
                    + LogUtils.getStackTrace(ex));
            // Errors become the displayed value. The message, taken from the cause when the target
            // threw, is stored and marks the variable found.
            this.setValue((ex instanceof InvocationTargetException ? ex.getCause() : ex).getMessage());
        }
    }
    
    /**
     * Dispatches the same way on the given parent, without checking the current value or the found
     * flag.
     */
    public void invokeEvaluateFields(Object parent, String varName, String varRtName) {
        try {
            Method meth = ClassUtils.getMethod(parent.getClass(),
                    VarValue.evaluateFieldsMethod);
            if (meth != null) {
                Object[] args = new Object[]{this, parent, varName, varRtName};
                meth.invoke(parent, args);
            }
        }
        catch (Exception ex) {
            DebuggerDebugger.writeMsg(ex.getMessage() + "\r\n"
                    + LogUtils.getStackTrace(ex));
            this.setValue((ex instanceof InvocationTargetException ? ex.getCause() : ex).getMessage());
        }
    }

    /**
     * Assigned by the static initializer above. Java runs static initializers and static field
     * initializers in source order, so giving these fields initial values here would overwrite the
     * names chosen there.
     */
    static String toXmlMethod;
    static String evaluateFieldsMethod;

    private boolean invokeToXml(Object value, Element parent,String varName, int depth) throws DOMException {
        return invokeToXml(value, this.parent, parent, varName, depth);
    }

    /**
     * Returns false when the value is null or has no toXmlMethod, so the caller falls back to
     * plain text. The method receives (parent, parentElement, varName, Integer depth), matching
     * VarsBag.toXml. If it throws, the message becomes the element's text and true is still
     * returned, so the caller adds no second rendering.
     */
    public static boolean invokeToXml(Object value, Object parent, Element parentElement, String varName, int depth) throws DOMException
   {
        if (value == null) {
            return false;
        }
        Method meth = ClassUtils.getMethod(value.getClass(),toXmlMethod);
        if (meth == null) {
          return false;
        }
        try {
           Object[] args = new Object[4];
           args[0] = parent;
           args[1] = parentElement;
           args[2] = varName;
           args[3] = new Integer(depth); 
           meth.invoke(value, args);
        }catch(InvocationTargetException e){
           DebuggerDebugger.writeMsg((( Exception) e.getCause()).getMessage()
                         + " - " + LogUtils.getStackTrace((Exception)e.getCause()));
           parentElement.setTextContent(((Exception) e.getCause()).getMessage());
        }
        catch (Exception e)
        {
            DebuggerDebugger.writeMsg(e.getMessage() + " - "
                    + LogUtils.getStackTrace(e));
            parentElement.setTextContent(e.getMessage());
        }
        return true;
    }

    /**
     * Writes the resolved value under parElement, or a fixed placeholder text when the path did
     * not resolve.
     */
    public void store(Element parElement, int depth) throws DOMException {
        if (this.isFound()){
            store(parElement, this.varValue, depth);
        } else {
            parElement.setTextContent("-unavailable in current context-");
        }
    }

    /**
     * Depth controls how far a hashtable expands. At 0 or more an Execute.Action child is added;
     * at 1 or more it gets one entry per key at depth-1, through the entry's toXml or else as an
     * attribute. At depth 0 a DeferredEvaluation marker goes inside it, and below 0 the marker
     * goes directly under parElement.
     */
    private void store(Element parElement, Object value, int depth) throws DOMException {
        if (value != null && CaseInsensitiveHashtable.class.isInstance(value)) {
            CaseInsensitiveHashtable ht = (CaseInsensitiveHashtable)value;
            if (depth >= 0) {
                // Adding blockVars structure to Variable Watch
                Element sActionElem = VarValue
                        .appendChild(parElement, "Execute.Action");
                if (depth >= 1) {
                    Object val;
                    for (Object key : ht.getKeys()) {
                        val = ht.get(key.toString());
                        if (!invokeToXml(val, sActionElem, key.toString(), depth - 1)) {
                                VarValue.appendAttribute(sActionElem, key.toString(),val, depth - 1);
                        }
                    }
                } else {
                    VarValue.appendDeferredEvaluationElement(sActionElem);
                }
            } else {
                    VarValue.appendDeferredEvaluationElement(parElement);
            }
        } else {
            if(!this.invokeToXml(value, parElement, null, depth)){
                parElement.setTextContent(valToString(depth, this.optimized, value));
            }
        }
    }

    /**
     * The optimized flag wins over every other check, then null gives "-undefined-". Strings are
     * cut when depth is 1 or less and then quoted with inner quotes doubled, so he said "hi"
     * becomes "he said ""hi""". Byte arrays show only their length, e.g. "BinaryData (3 bytes)".
     */
    public static String valToString(int depth, boolean isOptimized, Object value)
    {
        if (isOptimized) {
            return "-optimized-";
        }
        if (value == null) {
            return "-undefined-";
        }
        if (String.class.isInstance(value)) {
            String ret = (String) value;
            if (depth <= 1) {
                ret = trimString(ret);
            }
            return "\"" + StringUtils.replace(ret, "\"", "\"\"") + "\"";
        }
        if (DateTime.class.isInstance(value)) {
            return "#"
                    + BuiltInFunction.dateTimeToText(((DateTime) value)) + "#";
        }
        if (BigDecimal.class.isInstance(value)) {
            return BuiltInFunction.decimalToText(((BigDecimal) value));
        }
        if (Boolean.class.isInstance(value)) {
            return ((Boolean) value).booleanValue() ? "true" : "false";
        }
        if (isByteArray(value)) {
            byte[] byteArr = (byte[]) value;
            if (byteArr.length == 1) {
                return "BinaryData (1 byte)";
            }else {
                return "BinaryData (" + byteArr.length + " bytes)";
            }
        }
        // Holder text is already quoted before it is trimmed, which is why trimString restores the
        // closing quote.
        if (isHolder(value)) {
            String ret = holderToString(value);
            if (depth <= 1) {
                ret = trimString(ret);
            }
            return ret;
        }
        return value.toString();
    }

    private static boolean isByteArray(Object p)
    {
        // "[B" is the JVM class name of byte[].
        return p.getClass().getName().equals("[B");
    }
    
    private static boolean isHolder(Object obj) {
        return Holder.class.isInstance(obj);
    }

    /**
     * Reads the holder's public value field reflectively. A null field gives "-undefined-", a
     * string is quoted as in valToString, and a reflection failure is logged and gives an empty
     * string.
     */
    private static String holderToString(Object h)
    {
        if (h == null) {
            return null;
        }
        try {
            Field fld = h.getClass().getField("value");
            Object fvalue = fld.get(h);
            if (fvalue == null) {
                return "-undefined-";
            }
            String ret = fvalue.toString();
            if (String.class.isInstance(fvalue)) {
                return "\""
                        + StringUtils.replace(ret, "\"", "\"\"") + "\"";
            } else {
                return ret;
            }
        }
        catch (Exception ex)
        {
            DebuggerDebugger.writeMsg(ex.getMessage() + " - "
                    + LogUtils.getStackTrace(ex));
            return "";
        }
    }

    /**
     * Cuts the text to Debugger.MAX_STRING_LENGTH characters plus "...", re-appending a closing
     * quote when the original ended in one.
     */
    public static String trimString(String s) {
        if (s.length() > Debugger.MAX_STRING_LENGTH) {
            String trimmedS = s.substring(0, Debugger.MAX_STRING_LENGTH) + "...";
            if (s.endsWith("\"")) {
                trimmedS += "\"";
            }
            return trimmedS;
        }
        return s;
    }

    public static Element appendChild(Element element, String nodeName) {
        Element newChild = element.getOwnerDocument().createElement(nodeName);
        element.appendChild(newChild);
        return newChild;
    }

    /**
     * A null value is written as "-undefined-", matching valToString.
     */
    public static Element appendChild(Element element, String nodeName, Object nodeValue) throws DOMException {
        Element newChild = element.getOwnerDocument().createElement(nodeName);
        element.appendChild(newChild);
        if (nodeValue == null) {
            newChild.setTextContent("-undefined-");
        } else{
            newChild.setTextContent(nodeValue.toString());
        }
        return newChild;
    }

    /**
     * Always holds "-optimized-", because the optimized flag is passed as true.
     */
    public static Attr appendOptimizedAttribute(Element element, String attName) {
        Attr newAtt = element.getOwnerDocument().createAttribute(attName);
        XmlUtils.appendItem(element.getAttributes(), newAtt);
        newAtt.setNodeValue(valToString(-1, true, null));
        return newAtt;
    }

    /**
     * Uses depth 1, so long strings are trimmed.
     */
    public static Attr appendAttribute(Element element, String  attName, Object attValue) {
        return appendAttribute(element, attName, attValue, 1);
    }

    public static Attr appendAttribute(Element element, String attName, Object attValue, int depth) {
        Attr newAtt = element.getOwnerDocument().createAttribute(attName);
        XmlUtils.appendItem(element.getAttributes(),newAtt);
        // Attributes named with a "debug." prefix keep the raw toString of the value, neither
        // formatted nor trimmed.
        if (attName.startsWith("debug.")){
            newAtt.setNodeValue(attValue.toString());
        }else {
            newAtt.setNodeValue(valToString(depth, false, attValue));
        }
        return newAtt;
    }

    public static Element appendDeferredEvaluationElement(Element element) {
        return VarValue.appendChild(element, "DeferredEvaluation");
    }

    /**
     * True only when ClassUtils.safeCast yields a RecordList whose optimized-field list contains
     * the name. The list is searched as a comma-delimited string with commas around the name, so
     * with ",id,name," the field "name" matches while "am" does not. The match is case-sensitive.
     */
    public static boolean fieldIsOptimized(Object varValue, String fieldName){
        RecordList record = (RecordList)ClassUtils.safeCast(varValue,RecordList.class);
        boolean result = false;
        if( (record != null) && (record.getOptimizedFields() != null) ) {
            result = record.getOptimizedFields().indexOf("," + fieldName + ",") != -1;
        }
        return result;
    }
}
