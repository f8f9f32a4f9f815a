/*
 * Client stub for the remote executeTimer operation, built like the debugger stub. Each call
 * creates a new Axis Call to the stored endpoint and sends the timer name and an int id. The int
 * reply is stored in the caller's IntHolder.
 */
package ixtazo.hubedition.runtimeplatform.timerhandler;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.holders.IntHolder;

import org.apache.axis.client.Call;
import org.apache.axis.encoding.XMLType;

/**
 * Axis client of an eSpace's TimerHandler web service (rpc style), operation executeTimer.
 */
public class TimerHandlerSoapBindingStub extends org.apache.axis.client.Stub
{
	public TimerHandlerSoapBindingStub(URL endpointURL, javax.xml.rpc.Service service)
	{
		super.cachedEndpoint = endpointURL;
		super.service = service == null ? new org.apache.axis.client.Service() : service;
	}

	public void executeTimer(String name, int id, IntHolder result) throws RemoteException
	{
		try
		{
			Call call = _createCall();
			call.setTargetEndpointAddress(cachedEndpoint);
			call.setOperationName(new QName("http://ixtazo.hubedition/TimerHandler", "executeTimer"));
			call.addParameter("name", XMLType.XSD_STRING, ParameterMode.IN);
			call.addParameter("id", XMLType.XSD_INT, ParameterMode.IN);
			call.setReturnType(XMLType.XSD_INT);
			// The id is boxed for invoke, and the reply is cast to Integer before unboxing.
			result.value = ((Integer) call.invoke(new Object[] { name, new Integer(id) })).intValue();
		}
		catch (ServiceException e)
		{
			// A failure to create the Call is wrapped, so callers see only RemoteException.
			throw new RemoteException("Could not create the call", e);
		}
	}
}
