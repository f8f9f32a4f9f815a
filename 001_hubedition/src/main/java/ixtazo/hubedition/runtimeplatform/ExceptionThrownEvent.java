package ixtazo.hubedition.runtimeplatform;

public class ExceptionThrownEvent extends EventWithStack {
	//Ctor
	public ExceptionThrownEvent(ExceptionData exData, boolean isUnhandled)
    {
		super(exData.ThreadId, exData.Stack);
    	// Only the message text is kept, not the exception. It is null when the exception was
    	// built without a message.
    	message = exData.Exception.getMessage();
    	this.isUnhandled = isUnhandled;
    	this.threadName = exData.ThreadName;
    }

	// Members
	protected String message; // message of the thrown exception
	protected boolean isUnhandled; //if this event could not be handled by any user defined handler, this variable is true
	protected String threadName;
}
