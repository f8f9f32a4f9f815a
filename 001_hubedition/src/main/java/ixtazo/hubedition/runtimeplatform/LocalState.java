/*
 * Captures the variables of one executing function so a debugger can read them by name at a
 * breakpoint. Values come from two sources. One is a positional name array filled through store.
 * The other is a list of VarsBag objects that are copied into a case-insensitive map or consulted
 * live. Dotted names such as "Head.Tail" are written either into a recognized widget held under
 * Head or into a CaseInsensitiveHashtable created for Head. The object also records the current
 * and previous breakpoint id and type, the visit count, the value returned by the function and how
 * it left.
 */
package ixtazo.hubedition.runtimeplatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ixtazo.hubedition.runtimeplatform.db.RecordList;
import ixtazo.hubedition.runtimeplatform.web.ListBoxRtWidget;
import ixtazo.hubedition.runtimeplatform.web.ListRecordRtWidget;
import ixtazo.hubedition.runtimeplatform.web.RecordRtWidget;
import ixtazo.hubedition.uicomponent.ComponentWithRecordList;
import ixtazo.hubedition.util.ClassUtils;
import ixtazo.hubedition.util.LogUtils;
import ixtazo.hubedition.util.StringUtils;

public class LocalState
{
	private String eSpaceName;
	private String functionId;
	private String functionType;
	private String functionName;
	private String phase;
	private String functionLeft;
	
	private Object page;
	
	/**
	 * Keys are always lower-cased names. A value is either a plain variable or the container,
	 * which is a widget or a CaseInsensitiveHashtable, that holds the tails of dotted names.
	 */
	private Map vars = new HashMap();
	/**
	 * Created lazily by add, so it stays null when no bag was supplied. hasVariable and
	 * getVariable only check "$page" when it is null.
	 */
	private List varsCollection;
	
	/**
	 * Set only by the first constructor and paired by index with the array passed to store.
	 */
	private String[] varNames;
	private Object returnValue;
	
	private int visitedBreakpoints;
	private String currentBreakpointId;
	private String previousBreakpointId;
	private String currentBreakpointExtraInfo;
	private int currentBreakpointType;
	private int previousBreakpointType;
	
	public LocalState(String eSpaceName,
			String functionId,
			String functionName,
			String functionType,
			String[] varNames)
	{
		this.eSpaceName = eSpaceName;
		this.functionId = functionId;
		this.functionName = functionName;
		this.functionType = functionType;
		this.varNames = varNames;
	}
	
	/**
	 * Registers up to three bags in order: the page, if it casts to VarsBag, then varsBag, then
	 * extensionsVarsBag. Lookups in hasVariable and getVariable search them in that order.
	 */
	public LocalState(String eSpaceName,
			String functionId,
			String functionName,
			String functionType,
			Object page,
			VarsBag varsBag,
			VarsBag extensionsVarsBag) throws Exception
	{
		this.eSpaceName = eSpaceName;
		this.functionId = functionId;
		this.functionName = functionName;
		this.functionType = functionType;		
		this.page = page;
		
		add((VarsBag)ClassUtils.safeCast(page, VarsBag.class));
		add(varsBag);		
		add(extensionsVarsBag);
	}
	
	/**
	 * Null bags are ignored, so a page that is not a VarsBag or a missing bag adds nothing.
	 */
	private void add(VarsBag varsBag) throws Exception
	{
		if (varsBag == null)
			return;
		
		if (varsCollection == null)
			varsCollection = new ArrayList();
		
		varsCollection.add(varsBag);
	}
	
	public String getESpaceName()
	{
		return eSpaceName;
	}
	
	public String getFunctionId()
	{
		return functionId;
	}	
	
	public String getFunctionType()
	{
		return functionType;
	}
	
	/**
	 * The phase, when set, becomes a prefix; phase "Preparation" with name "Main" gives
	 * "Preparation Main".
	 */
	public String getFunctionName()
	{
		if (phase != null)
			return phase + " " + functionName;
		else
			return functionName;
	}
	
	public void setFunctionName(String functionName)
	{
		this.functionName = functionName;
	}	
	
	public String getPhase()
	{
		return phase;
	}
	
	public void setPhase(String phase)
	{
		this.phase = phase;
	}
	
	public String getFunctionLeft()
	{
		return functionLeft;
	}
	
	public String getCurrentBreakpointId()
	{
		return currentBreakpointId;
	}
	
	public void setCurrentBreakpointId(String currentBreakpointId)
	{
		// The outgoing id shifts into previousBreakpointId, so two calls with "A" then "B" leave
		// current "B" and previous "A".
		previousBreakpointId = this.currentBreakpointId;
		this.currentBreakpointId = currentBreakpointId;
	}
	
	public String getCurrentBreakpointExtraInfo()
	{
		return currentBreakpointExtraInfo;
	}
	
	public void setCurrentBreakpointExtraInfo(String currentBreakpointExtraInfo)
	{
		this.currentBreakpointExtraInfo = currentBreakpointExtraInfo;
	}
	
	public int getCurrentBreakpointType()
	{
		return currentBreakpointType;
	}
	
	public void setCurrentBreakpointType(int currentBreakpointType)
	{
		// Shifts the old type into previousBreakpointType, in the same way as
		// setCurrentBreakpointId.
		previousBreakpointType = this.currentBreakpointType;
		this.currentBreakpointType = currentBreakpointType;
	}	
	
	public String getPreviousBreakpointId()
	{
		return previousBreakpointId;
	}	
	
	public int getPreviousBreakpointType()
	{
		return previousBreakpointType;
	}
	
	public int getVisitedBreakpoints()
	{
		return visitedBreakpoints;
	}
	
	public void setVisitedBreakpoints(int visitedBreakpoints)
	{
		this.visitedBreakpoints = visitedBreakpoints;
	}
	
	public Object getPage()
	{
		return page;
	}
	
	public void store(Object[] varValues)
	{
		store(varValues, null, null);
	}

	public void store(String varName, Object varValue)
	{
		store(null, varName, varValue);
	}
	
	/**
	 * Returns true when the container is a recognized widget, even if fieldName is not the
	 * widget's field, in which case the value is dropped. False means the caller must store the
	 * value in a hashtable instead. fieldName arrives lower-cased, so it matches "list" or
	 * "record" whatever its original case.
	 */
	private boolean storeWidgetField(Object container, String fieldName, Object fieldValue)
	{
		if (container == null)
			return false;
		
		// ListRecordRtWidget is tested before RecordRtWidget and ListBoxRtWidget, so an object
		// matching several types gets its "list" field set.
		if (ListRecordRtWidget.class.isInstance(container))
		{
			ListRecordRtWidget listRecord = ((ListRecordRtWidget)container);

			if (StringUtils.equals(fieldName, "list"))
				listRecord.List = (RecordList)fieldValue;
		
			return true;
		}
		if (RecordRtWidget.class.isInstance(container))
		{
			RecordRtWidget record = ((RecordRtWidget)container);
			
			if (StringUtils.equals(fieldName, "record"))
				record.Record = fieldValue;
			
			return true;
		}
		else if (ListBoxRtWidget.class.isInstance(container))
		{
			ListBoxRtWidget listBox = ((ListBoxRtWidget)container);

			if (StringUtils.equals(fieldName, "list"))
				listBox.List = (RecordList)fieldValue;
		
			return true;
		}
		else
		{
			return storeWidgetField_Java(container, fieldName, fieldValue);
		}
	}
	
	/**
	 * Stores a field of a Widget implemented in Java
	 */
	private boolean storeWidgetField_Java(Object container, String fieldName, Object fieldValue)
	{
		// Only a "list" field is applied, through setDataSource; a non-RecordList value makes the
		// cast throw to the caller.
		if (ComponentWithRecordList.class.isInstance(container))
		{
			ComponentWithRecordList listRecord = ((ComponentWithRecordList)container);

			if (StringUtils.equals(fieldName, "list"))
				listRecord.setDataSource((RecordList)fieldValue);
		
			return true;
		}
		else
		{
			return false;
		}
	}	
	
	/**
	 * Runs in two passes. The first, on the Java runtime only, copies the dotted names of each
	 * bag. The second copies the positional values. Because the positional pass runs second, it
	 * overwrites any equal key from the bags. functionLeft and returnValue are recorded on every
	 * call, even when the values are rejected.
	 */
	public void store(Object[] varValues, String functionLeft, Object returnValue)
	{
		// Read Vars collection to the local variables list
		if (RuntimePlatformUtils.isJava() && varsCollection != null)
		{
			for (Iterator it = varsCollection.iterator(); it.hasNext();)
			{
				VarsBag varsBag = (VarsBag) it.next();
				
				// Names without a tail are skipped here; getVariable still reaches them by
				// searching the bags.
				for (int i = 0; i < varsBag.getVarNames().length; i++)
				{
					try
					{
						String varName = varsBag.getVarNames()[i];
						String varHead = VarValue.getHead(varName);
						String varTail = VarValue.getTail(varName);
						
						if (varTail != null)
						{
							Object value = varsBag.getVariableValue(varName);
						
							// The head's value in the bag wins. The vars map is only a fallback,
							// so a container built earlier in this loop can receive further tails.
							Object parent = varsBag.getVariableValue(varHead);
							if (parent == null)
								parent = vars.get(varHead.toLowerCase());
							
							if (!storeWidgetField(parent, varTail.toLowerCase(), value))
							{
								// If parent is neither a recognized widget nor a
								// CaseInsensitiveHashtable, this cast throws. The catch below logs
								// it and only this one variable is lost.
								CaseInsensitiveHashtable valuesTable = (CaseInsensitiveHashtable)parent;
								if (valuesTable == null)
								{
									valuesTable = new CaseInsensitiveHashtable();
									vars.put(varHead.toLowerCase(), valuesTable);
								}								
								valuesTable.put(varTail, value);
							}
						}
					}
					catch (Exception ex)
					{			
						DebuggerDebugger.writeMsg(ex.getMessage() + "\r\n" + LogUtils.getStackTrace(ex));
					}
				}
			}
		}
		
		// A length mismatch rejects the whole array with a logged error rather than pairing the
		// values partially.
		if (varNames != null && varValues != null)
		{
			if (varNames.length == varValues.length)
			{
				for (int i = 0; i < varNames.length; i++)
				{
					try
					{
						String varName = varNames[i];
						Object value = varValues[i];
						String varHead = VarValue.getHead(varName);
						String varTail = VarValue.getTail(varName);
						
						// With names {"Count","Rec.Name"} and values {3,"x"}, "count" maps to 3.
						// "rec" then becomes a new table holding Name="x", unless "rec" already
						// holds a widget.
						if (varTail == null)
						{
							vars.put(varName.toLowerCase(), value);
						}
						else
						{
							Object parent = vars.get(varHead.toLowerCase());
							
							if (!storeWidgetField(parent, varTail.toLowerCase(), value))
							{
								CaseInsensitiveHashtable valuesTable = (CaseInsensitiveHashtable)parent;
							
								if (valuesTable == null)
								{
									valuesTable = new CaseInsensitiveHashtable();
									vars.put(varHead.toLowerCase(), valuesTable);
								}								
								valuesTable.put(varTail, value);
							}
						}
					}
					catch(Exception ex)
					{
						DebuggerDebugger.writeMsg(ex.getMessage() + "\r\n" + LogUtils.getStackTrace(ex));
					}
				}
			}
			else
			{
				DebuggerDebugger.writeMsg("ERROR: varNames and varValues have different lengths (" + getFunctionName() + ")");
			}
		}
		
		this.functionLeft = functionLeft;
		this.returnValue = returnValue;
	}
	
	/**
	 * "$return" always exists, even before store has set a return value. Other names are matched
	 * case-insensitively in vars, but are passed unchanged to each bag.
	 */
	public boolean hasVariable(String varName)
	{
		if(StringUtils.equals(varName, "$return"))
			return true;
		
		if (vars.containsKey(varName.toLowerCase()))
			return true;

		if (varsCollection != null)
		{
			for (Iterator it = varsCollection.iterator(); it.hasNext();)
			{
				VarsBag varsBag = (VarsBag) it.next();

				if (varsBag.hasVariable(varName))
					return true;
			}
		}
		else if(StringUtils.equals(varName, "$page"))
		{
			return page != null;
		}
		
		return false;
	}
	
	/**
	 * Follows the same lookup order as hasVariable. It returns null both for an unknown name and
	 * for a variable whose value is null.
	 */
	public Object getVariable(String varName) throws Exception, IllegalAccessException, IllegalArgumentException
	{
		if(StringUtils.equals(varName, "$return"))
			return returnValue;
		
		if (vars.containsKey(varName.toLowerCase()))
			return vars.get(varName.toLowerCase());
		
		if (varsCollection != null)
		{
			for (Iterator it = varsCollection.iterator(); it.hasNext();)
			{
				VarsBag varsBag = (VarsBag) it.next();
				
				if (varsBag.hasVariable(varName))
					return varsBag.getVariableValue(varName);
			}
		}
		else if(StringUtils.equals(varName, "$page"))
		{
			return page;
		}
		
		return null;		
	}
}
