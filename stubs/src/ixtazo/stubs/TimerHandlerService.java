// Stand-in for an eSpace's TimerHandler SOAP service (the web service an eSpace publishes so that the
// scheduler can run one of its timers), served by Axis 1.4 at http://127.0.0.1:<port>/eSpace/TimerHandler.
// It knows the timer names it is deployed with (service option "timers", comma separated) and answers
// executeTimer(name, id) with the id of the run it was asked for, or fails for a timer it does not have.
// (No "+" string concatenation in a class Axis 1.4 serves: its parameter-name reader fails on the
// invokedynamic entries javac 9+ writes for it.)
package ixtazo.stubs;

import java.util.Arrays;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.eclipse.jetty.server.Server;

public class TimerHandlerService
{
	public int executeTimer(String name, int id) throws AxisFault
	{
		String timers = (String)MessageContext.getCurrentContext().getService().getOption("timers");
		if (!Arrays.asList(timers.split(",")).contains(name))
			throw new AxisFault("Unknown timer: ".concat(name));
		return id;
	}

	public static Server start(int port, String timers) throws Exception
	{
		return AxisHost.start(port, "/eSpace", AxisHost.rpcService("TimerHandler", TimerHandlerService.class, new String[] { "timers", timers }));
	}
}
