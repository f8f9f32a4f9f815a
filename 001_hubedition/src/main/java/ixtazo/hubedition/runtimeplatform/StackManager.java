/*
 * Keeps a call stack of LocalState frames for the debugger and resolves variable names against it.
 * Frames are pushed on entry and cut back with pop. evaluate resolves timer, session, site or
 * frame-local names, then walks any trailing field path through VarValue. The Element form writes
 * the result into a request XML node or drops the node. appendXml serialises the frames for the
 * client. Session and site lookups use the SessionInfo and SitePropertiesInfo taken from AppInfo
 * at construction, which clones share.
 */
package ixtazo.hubedition.runtimeplatform;

import java.util.ArrayList;
import java.util.List;

import javax.faces.context.FacesContext;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ixtazo.hubedition.runtimeplatform.web.RtWidget;
import ixtazo.hubedition.util.LogUtils;
import ixtazo.hubedition.util.StringUtils;
import ixtazo.hubedition.util.XmlUtils;

public class StackManager
{
	private SessionInfo session;
	private SitePropertiesInfo siteProperties;

	/**
	 * Frames in call order: index 0 is the outermost call and the last element is the top, which
	 * is what getTop, pop and the level argument of evaluate count from.
	 */
	private List callStack = new ArrayList();
	
	/**
	 * A failed AppInfo lookup is only logged, leaving session and siteProperties null.
	 */
	public StackManager()
	{		
		try
		{
			AppInfo appInfo = AppInfo.getAppInfo();
			session = appInfo.getOsContext().getSession();			
			siteProperties = appInfo.getTenant().getSiteProperties();
		}
		catch (Exception ex)
		{
			DebuggerDebugger.writeMsg(ex.getMessage() + "\r\n" + LogUtils.getStackTrace(ex));
		}
	}
	
	/**
	 * Returns a snapshot whose list is copied shallowly, so later pushes and pops on either stack
	 * leave the other alone, while both share the same LocalState objects, session and site
	 * properties; the new instance's own AppInfo lookup is overwritten.
	 */
	public StackManager cloneStack()
	{
		StackManager stack = new StackManager();
		stack.session = session;
		stack.siteProperties = siteProperties;
		stack.callStack = (List)((ArrayList)callStack).clone();
		return stack;
	}
	
	/**
	 * Both overloads name the thread on first use, then make the new frame the top and return it
	 * so the caller can later pop back to it.
	 */
	public LocalState push(String eSpaceName, String functionId, String functionName, String functionType, String[] locals) throws Exception
	{
		setThreadName();
		LocalState state = new LocalState(eSpaceName, functionId, functionName, functionType, locals);
		callStack.add(state);
		return state;
	}
	
	public LocalState push(String eSpaceName, String functionId, String functionName, String functionType, Object page, VarsBag args, VarsBag locals) throws Exception
	{
		setThreadName();
		LocalState state = new LocalState(eSpaceName, functionId, functionName, functionType, page, args, locals);
		callStack.add(state);
		return state;
	}
	
	/**
	 * Unlike the other overloads, this one does not name the thread.
	 */
	public void push(LocalState state) throws Exception
	{
		callStack.add(state);
	}
	
	/**
	 * Names the thread only once, using the active thread count at that moment; for example, 3
	 * active threads give "Request (3)".
	 */
	private void setThreadName()
	{
		if (Debugger.getThreadData().getThreadName() == null)
		{
			int tCount = Debugger.getActiveThreadsCount();
			if (tCount == 1)
				Debugger.getThreadData().setThreadName("Request");
			else			
				Debugger.getThreadData().setThreadName("Request (" + tCount + ")");
		}			
	}
	
	/**
	 * Removes the given frame together with every frame above it. For five frames with state at
	 * index 2, count becomes 5 - 2 = 3, and indices 4, 3 and 2 are removed, leaving two. A null
	 * state, an empty stack or a frame not on the stack changes nothing and returns false.
	 */
	public boolean pop(LocalState state)
	{
		if (callStack.size() == 0 || (state == null))
			return false;

		int count = callStack.indexOf(state);
		if (count == -1)
			return false;

		count = callStack.size() - count;
		for (int i = 0; i < count; i++)
			callStack.remove(callStack.size() - 1);
		return true;
	}

	public void popAll()
	{
		callStack.clear();
	}

	public int getDepth()
	{
		return callStack.size();
	}

	public LocalState getTop()
	{
		if (callStack.size() == 0)
			return null;
		return (LocalState)callStack.get(callStack.size() - 1);
	}

	/**
	 * Returns the live list rather than a copy, so changes made through it alter this stack.
	 */
	public List getElements()
	{
		return callStack;
	}

	/**
	 * Besides a match through indexOf, a frame also counts as contained when its function id
	 * equals that of the bottom frame or of the frame just above it; deeper frames match only
	 * through indexOf.
	 */
	public boolean contains(LocalState state)
	{
		if (callStack.size() == 0)
			return false;
		if (callStack.indexOf(state) != -1)
			return true;
		if (StringUtils.equals(((LocalState)callStack.get(0)).getFunctionId(), state.getFunctionId()))
			return true;
		if (callStack.size() > 1 && StringUtils.equals(((LocalState)callStack.get(1)).getFunctionId(), state.getFunctionId()))
			return true;
		return false;
	}
	
	/**
	 * Picks the variable kind from the name prefix, with no prefix meaning a frame-local. Passes
	 * detail -1 and returns only the value; level is a frame index counted from the bottom.
	 */
	public Object evaluate(String var, int level) throws Exception, IllegalAccessException, IllegalArgumentException
	{
		String varType;
		if (var.startsWith("Timer."))
			varType = "timer";
		else if (var.startsWith("Session."))
			varType = "session";
		else if (var.startsWith("Site."))
			varType = "site";
		else
			varType = "local";
		return evaluate(var, varType, -1, level).getValue();
	}

	/**
	 * The element's tag name is the variable kind, so an unknown tag matches no branch and yields
	 * an unfound value. Defaults are detail 0 and level -1, and level -1 finds no locals. An
	 * unfound value with ignoreIfUnavailable removes the element from its parent; otherwise the
	 * value, found or not, is stored into the element.
	 */
	public void evaluate(Element element) throws DOMException, Exception, IllegalAccessException, IllegalArgumentException
	{
		String var = element.getAttribute("name").trim();
		var = StringUtils.replace(var, ":", ".");
		
		int detail = 0;
		int level = -1;
		boolean ignoreIfUnavailable = false;
		
		if (element.getAttributes().getNamedItem("detail") != null)
			detail = Integer.parseInt(element.getAttribute("detail").trim());			
		
		if (element.getAttributes().getNamedItem("level") != null)
			level = Integer.parseInt(element.getAttribute("level").trim());			
		
		if (element.getAttributes().getNamedItem("ignoreIfUnavailable") != null)
			ignoreIfUnavailable = StringUtils.equals(element.getAttribute("ignoreIfUnavailable").toLowerCase(), "true");
		
		VarValue value = evaluate(var, element.getNodeName(), detail, level);
		
		if (value.isFound() || !ignoreIfUnavailable)
			value.store(element, detail);
		else
			element.getParentNode().removeChild(element);
	}
	
	/**
	 * headVar is the part actually looked up; whatever follows it is resolved afterwards as a
	 * field path on the found value.
	 */
	private VarValue evaluate(String var, String varType, int detail, int level) throws Exception, IllegalAccessException, IllegalArgumentException
	{
		String headVar = var;
		
		VarValue vvar = new VarValue(this, level);
		if (varType.equals("timer"))
		{
			headVar = VarValue.getHead(var);		
			vvar.setValue(Debugger.getTimers().get(headVar));
		}
		else if (varType.equals("session"))
		{
			// Session and site names keep their first two dot segments: "Session.User.Name" is
			// looked up as "Session.User", then as "User" if that gives null, and ".Name" is left
			// for evaluateFields.
			String trimmedVar = var;
			int pos = var.indexOf(".", var.indexOf(".") + 1);
			if (pos != -1)						
				trimmedVar = var.substring(0, pos);
			headVar = trimmedVar;

			Object v = session.get(trimmedVar);
			if (v == null)
				v = session.get(trimmedVar.substring(trimmedVar.indexOf(".") + 1));			
			vvar.setValue(v);			
		}
		else if (varType.equals("site"))
		{			
			String trimmedVar = var;
			int pos = var.indexOf(".", var.indexOf(".") + 1);
			if (pos != -1)						
				trimmedVar = var.substring(0, pos);
			headVar = trimmedVar;

			Object v = siteProperties.get(trimmedVar);
			if (v == null)
				v = siteProperties.get(trimmedVar.substring(trimmedVar.indexOf(".") + 1));
			vvar.setValue(v);			
		}
		else if (varType.equals("local"))
		{
			// The frame at the same level is also checked for a $page. When one exists, the value
			// gets the control id, component and page, and an unfound local is replaced by a new
			// RtWidget.
			headVar = VarValue.getHead(var);
			evaluateLocalVariable(headVar, level, vvar);

			Object page = evaluateLocalVariable("$page", level);
			if (page != null)
			{
				String id = getControlId(page, headVar);
				if (id != null)
				{
					if (!vvar.isFound())
						vvar.setValue(new RtWidget());

					// A found value that is not an RtWidget is left as it is.
					if (RtWidget.class.isInstance(vvar.getValue()))
					{
						((RtWidget)vvar.getValue()).Id = id;
						((RtWidget)vvar.getValue()).Control = getControl(page, headVar);
						((RtWidget)vvar.getValue()).Page = page;
					}
				}
			}			
		}

		// Field access runs only when the head was found, the name has more after the head, and
		// the value is not null.
		if (vvar.isFound() && headVar.length() != var.length())
			if (vvar.getValue() != null)
				vvar.evaluateFields(null, null, var.substring(headVar.length()));
		return vvar;
	}

	/**
	 * Ignores page and looks the component up in the current JSF view root under "wt" plus the id,
	 * with no parent prefix.
	 */
	public static Object getControl(Object page, String id)
	{
		return FacesContext.getCurrentInstance().getViewRoot().findComponent("wt" + id);		
	}
	
	/**
	 * Prefixes "wt" + id with the request's _PARENT_ID attribute when it is set; for example,
	 * parent "p1" and id "Btn" give "p1wtBtn".
	 */
	public static String getControlId(Object page, String id)
	{
		String parentId = (String)HttpContext.getCurrent().getRequest().getAttribute("_PARENT_ID");
		if (parentId != null)
			return parentId + "wt" + id;
		return "wt" + id;
	}
	
	private void evaluateLocalVariable(String varName, int level, VarValue vVar) throws Exception, IllegalAccessException, IllegalArgumentException
	{
		// A level below 0, or at or beyond the depth, leaves the value unfound.
		if (level >= 0 && level < callStack.size())
		{
			LocalState s = (LocalState)callStack.get(level);
			if (s.hasVariable(varName))
				vVar.setValue(s.getVariable(varName));
		}
	}

	private Object evaluateLocalVariable(String varName, int level) throws Exception, IllegalAccessException, IllegalArgumentException
	{
		if (level >= 0 && level < callStack.size())
		{
			LocalState s = (LocalState)callStack.get(level);
			if (s.hasVariable(varName))
				return s.getVariable(varName);
		}
		return null;
	}

	@Override
	public String toString()
	{
		return null;
	}

	/**
	 * Writes one StackElem per frame, from bottom to top, under a new Stack element. Because elem
	 * is reassigned each time, every frame's element is nested inside the previous one's instead
	 * of being siblings. functionHash is always written empty.
	 */
	public void appendXml(Document doc)
	{
		Element elem = doc.createElement("Stack");
		doc.getDocumentElement().appendChild(elem);

		for (int i = 0; i < callStack.size(); i++)
		{
			Element subelem = doc.createElement("StackElem");
			elem.appendChild(subelem);			
			addAttribute(subelem, "eSpace", ((LocalState)callStack.get(i)).getESpaceName());
			addAttribute(subelem, "function", ((LocalState)callStack.get(i)).getFunctionName());
			addAttribute(subelem, "functionId", ((LocalState)callStack.get(i)).getFunctionId());
			addAttribute(subelem, "functionHash", "");
			addAttribute(subelem, "type", ((LocalState)callStack.get(i)).getFunctionType());
			addAttribute(subelem, "breakpoint", ((LocalState)callStack.get(i)).getCurrentBreakpointId());
			addAttribute(subelem, "previousBreakpoint", ((LocalState)callStack.get(i)).getPreviousBreakpointId());			
			// breakpointType is written only when not Normal, and functionLeft only when non-null.
			if (((LocalState)callStack.get(i)).getCurrentBreakpointType() != BreakpointType.Normal)
				addAttribute(subelem, "breakpointType", BreakpointType.toString(((LocalState)callStack.get(i)).getCurrentBreakpointType()));
			if (((LocalState)callStack.get(i)).getFunctionLeft() != null)
				addAttribute(subelem, "functionLeft", ((LocalState)callStack.get(i)).getFunctionLeft());			
			elem = subelem;
		}
	}
	
	/**
	 * Builds the attribute through the owner document and adds it to the element's attribute map
	 * with XmlUtils.appendItem.
	 */
	private void addAttribute(Element elem, String name, String value)
	{
	    Attr att = elem.getOwnerDocument().createAttribute(name);
	    att.setNodeValue(value);
		XmlUtils.appendItem(elem.getAttributes(), att);		
	}
}
