// Stand-in for ServiceCenter's IntegratedDebugger SOAP service (asked by the runtime whether a user may
// debug an eSpace), served by Axis 1.4 at http://127.0.0.1:<port>/ServiceCenter/IntegratedDebugger.
// checkPermission grants exactly the users it is deployed with (service option "users", comma separated).
package ixtazo.stubs;

import java.util.Arrays;

import org.apache.axis.MessageContext;
import org.eclipse.jetty.server.Server;

public class IntegratedDebuggerService
{
	public boolean checkPermission(String serviceName, String userName, String espaceName)
	{
		String users = (String)MessageContext.getCurrentContext().getService().getOption("users");
		return Arrays.asList(users.split(",")).contains(userName);
	}

	public static Server start(int port, String users) throws Exception
	{
		return AxisHost.start(port, "/ServiceCenter", AxisHost.rpcService("IntegratedDebugger", IntegratedDebuggerService.class, new String[] { "users", users }));
	}
}
