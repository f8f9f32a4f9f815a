/*
 * Client stub that calls the remote checkPermission operation over SOAP through Apache Axis. Each
 * call builds a fresh Call against the endpoint stored at construction. It declares three string
 * inputs and a boolean return, then writes the answer into the caller's BooleanHolder.
 */
package ixtazo.hubedition.runtimeplatform.scclient;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.holders.BooleanHolder;

import org.apache.axis.client.Call;
import org.apache.axis.encoding.XMLType;

/**
 * Axis client of ServiceCenter's IntegratedDebugger web service (rpc style), operation
 * checkPermission.
 */
public class IntegratedDebuggerSoapBindingStub extends org.apache.axis.client.Stub
{
	public IntegratedDebuggerSoapBindingStub(URL endpointURL, javax.xml.rpc.Service service)
	{
		super.cachedEndpoint = endpointURL;
		// When no service is given, a new default Axis Service is used to create calls.
		super.service = service == null ? new org.apache.axis.client.Service() : service;
	}

	public void checkPermission(String serviceName, String userName, String espaceName, BooleanHolder result) throws RemoteException
	{
		try
		{
			Call call = _createCall();
			call.setTargetEndpointAddress(cachedEndpoint);
			call.setOperationName(new QName("http://ixtazo.hubedition/IntegratedDebugger", "checkPermission"));
			call.addParameter("serviceName", XMLType.XSD_STRING, ParameterMode.IN);
			call.addParameter("userName", XMLType.XSD_STRING, ParameterMode.IN);
			call.addParameter("espaceName", XMLType.XSD_STRING, ParameterMode.IN);
			call.setReturnType(XMLType.XSD_BOOLEAN);
			// The reply is cast to Boolean before unboxing; a SOAP fault comes out of invoke as an
			// AxisFault, which is a RemoteException.
			result.value = ((Boolean) call.invoke(new Object[] { serviceName, userName, espaceName })).booleanValue();
		}
		catch (ServiceException e)
		{
			// A failure to create the Call is wrapped, so callers handle only RemoteException.
			throw new RemoteException("Could not create the call", e);
		}
	}
}
