/*
 * Base for a JSF component that shows a RecordList window described by lineCount and startIndex.
 * toXml writes that state and the list as a Widget element, with a depth budget that shrinks at
 * each nested level. evaluateFields resolves a dotted field path against the same state.
 * Subclasses supply only the client widget id.
 */
package ixtazo.hubedition.uicomponent;

import javax.faces.component.UIComponentBase;

import org.w3c.dom.Element;

import ixtazo.hubedition.runtimeplatform.VarValue;
import ixtazo.hubedition.runtimeplatform.db.RecordList;

public abstract class ComponentWithRecordList extends UIComponentBase {
    
    protected RecordList dataSource = null;
    public String id;
    public int lineCount = 0;
    public int startIndex = 0;

    public void setDataSource(RecordList table)
    {
        this.dataSource = table;
    }

    public RecordList getDataSource()
    {
        return dataSource;
    }
    
    public void toXml(Object sender, Element parent, String name,
            int serverWidgetCount) {
        // serverWidgetCount is the nesting budget left; each nested list gets one less, so a call
        // with 0 still writes this Widget but passes -1 down to the list, and a negative budget
        // writes only a deferred-evaluation placeholder.
        if (serverWidgetCount >= 0) {
            Element widgetElem = VarValue.appendChild(parent, "Widget");
            // A subclass returning null gets a Widget element with no Id attribute.
            if (getClientWidgetID() != null) {
                VarValue.appendAttribute(widgetElem, "Id", getClientWidgetID());
            }
            VarValue.appendAttribute(widgetElem, "LineCount", lineCount);
            VarValue.appendAttribute(widgetElem, "StartIndex", startIndex);
            if (dataSource != null)
            {
                dataSource.toXml(this, widgetElem, "List", serverWidgetCount - 1);
            }
        } else {
            VarValue.appendDeferredEvaluationElement(parent);
        }
    }
    
    /**
     * Evaluates child fields
     * @param wrapper the wrapping VarValue object to place the result
     * @param sender wiring origin object
     * @param name wiring origin name
     * @param fieldName child field address (split by .)
     */
    public void evaluateFields(VarValue wrapper, Object sender, String name, String fieldName)
    {
        String head = VarValue.getHead(fieldName);
        String tail = VarValue.getTail (fieldName);

        // Head names are compared exactly against lowercase strings, so only lowercase segments
        // match; an unknown head, or a null id, leaves the wrapper untouched.
        if (head.equals("id"))
        {
            if (getId() != null)
            {
                wrapper.setValue(getId());
            }
        }
        else if (head.equals("linecount"))
        {
            wrapper.setValue(Integer.toString(lineCount));
        }
        else if (head.equals("startindex"))
        {
            wrapper.setValue(Integer.toString(startIndex));
        }
        else if (head.equals("list"))
        {
            wrapper.setValue(dataSource);
        }

        // The path goes down only after the head resolved and more segments remain, handing the
        // rest of the path to the wrapper with this component as sender.
        if (wrapper.isFound() && tail != null)
        {
            wrapper.evaluateFields(this, head, tail);
        }    
        
    }

    public abstract String getClientWidgetID();

}
