package ixtazo.hubedition.runtimeplatform;

public class AtBreakpointEvent extends EventWithStack {

	public AtBreakpointEvent(ThreadData tdata) {
		super(tdata.getThreadId(), tdata.getStack());

		int intType = tdata.getStack().getTop().getCurrentBreakpointType(); 
		// breakpointType stays null for Normal breakpoints.
		if (intType != BreakpointType.Normal) {
			breakpointType = BreakpointType.toString(intType);
		}
			
		extraInfo  = tdata.getStack().getTop().getCurrentBreakpointExtraInfo();
		threadName = tdata.getThreadName();
	}
	
	protected String breakpointType; //the type of breakpoint located in the current position of the stack
	protected String extraInfo; // optional information on the breakpoint.
	protected String threadName;

}
