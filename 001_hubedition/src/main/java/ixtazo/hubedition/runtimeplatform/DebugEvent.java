/*
 * Base type for debugger events: each has an id, a creation time and, for thread events, a thread
 * id. toXml turns an event into a one-element XML document whose attributes come from its fields
 * by reflection. EventQueue sets the id and time when it queues an event, and DebuggerEvents sends
 * the serialized form to the client.
 */
package ixtazo.hubedition.runtimeplatform;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import ixtazo.hubedition.util.ClassUtils;
import ixtazo.hubedition.util.StringUtils;
import ixtazo.hubedition.util.XmlUtils;

public abstract class DebugEvent {
    /**
     * Set by EventQueue.enqueue and used there to expire events; toXml leaves it out.
     */
    protected long creationTime;
    protected long eventId;
    protected String threadId;

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long l) {
        creationTime = l;
    }

    public long getId() {
        return eventId;
    }

    public void setId(long l) {
        eventId = l;
    }

    protected DebugEvent() {
    }

    protected DebugEvent(String id) {
        threadId = id;
    }

    /**
     * Returns the simple class name, so a class a.b.ErrorEvent gives ErrorEvent; toXml uses it as
     * the root element name.
     */
    private String getTypeName() {
        String name = getClass().getName();
        int i = name.lastIndexOf(".");
        if (i != -1)
            name = name.substring(i + 1);
        return name;
    }

    public Document toXml() throws IllegalAccessException, IllegalArgumentException, ParserConfigurationException {
        Document doc = XmlUtils.newDocument();
        Element el = doc.createElement(getTypeName());
        doc.appendChild(el);

        // Each field the mask lookup returns becomes an attribute named after the field, except
        // creationTime, and null values are skipped. Example: an ErrorEvent with id 3 and msgId M
        // gets attributes eventId=3 and msgId=M, and no threadId because that field is null.
        Field[] fields = ClassUtils.getFields(getClass(), Modifier.PRIVATE | Modifier.PROTECTED);
        for (int i = 0; i < fields.length; i++) {
            Field f = fields[i];
            if (StringUtils.equals(f.getName(), "creationTime"))
                continue;
            Object val = f.get(this);
            if (val != null) {
                String sVal = val.toString();
                if (sVal != null)
                    addAttribute(doc, f.getName(), sVal);
            }
        }

        return doc;
    }

    /**
     * Needs the root element to exist, so call it only on a document built by toXml.
     */
    protected void addAttribute(Document doc, String name, String value) {
        Attr attr = doc.createAttribute(name);
        attr.setNodeValue(value);
        NamedNodeMap attrs = doc.getDocumentElement().getAttributes();
        XmlUtils.appendItem(attrs, attr);
    }

}
