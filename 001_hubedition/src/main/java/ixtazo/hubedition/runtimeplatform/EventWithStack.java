/*
 * Base for debug events that carry a StackManager: toXml appends the stack after the field
 * attributes DebugEvent produces, so stack must be non-null when serializing.
 */
package ixtazo.hubedition.runtimeplatform;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public abstract class EventWithStack extends DebugEvent {

  protected StackManager stack;

  public StackManager getStack() {
    return stack;
  }  
  
  public EventWithStack(String id, StackManager stack) {
    super(id);
    this.stack = stack;
  }

  public Document toXml() throws IllegalAccessException, IllegalArgumentException, ParserConfigurationException {
    Document doc = super.toXml();
    stack.appendXml(doc);
    return doc;
  }
    
}
