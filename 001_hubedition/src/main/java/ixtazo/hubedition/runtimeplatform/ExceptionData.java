package ixtazo.hubedition.runtimeplatform;

// Managed exceptions data class. Holds data from the throwing thread, used in further handling
public class ExceptionData {
    // Ctor
    public ExceptionData(Exception e, ThreadData threaddatatouse, Object[] args) {
        // The thread id and name are copied at construction, so later changes to the thread data
        // do not alter this record.
        ThreadId = threaddatatouse.getThreadId();
        ThreadName = threaddatatouse.getThreadName();
        
        // The exception being handled
        Exception = e;
        // The stack of the thread throwing this exception
        // Clone it to avoid polluting current stack from next executions
        Stack = threaddatatouse.getStack().cloneStack();
        // Store the managed registries in the actual thread top, if there is one
        if (threaddatatouse.getStack().getTop() != null) {
            // This runs after the clone above, so the args are stored on the live stack's top
            // frame and not through this call on Stack.
            threaddatatouse.getStack().getTop().store(args);
        }
     
        // Copy current breakpoint and previous breakpoint
        if (Stack.getTop() != null) {
            BreakpointId = Stack.getTop().getCurrentBreakpointId();
            PreviousBreakpointId = Stack.getTop().getPreviousBreakpointId();
        }
    }

    // Data copied from the throwing thread
    public String ThreadId;
    public String ThreadName;
    public Exception Exception;
    public StackManager Stack;
    public String BreakpointId;
    public String PreviousBreakpointId;	
}
