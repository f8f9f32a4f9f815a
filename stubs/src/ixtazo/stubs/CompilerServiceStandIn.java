/*
 * Stand-in for the platform's compiler service, for tests and the example: no compiler service runs
 * here. It exports an RMI ixtazo.hubedition.ICompiler on a registry on this machine, listening on
 * loopback only, at the port and name of the settings CompilerService.Port and CompilerService.Uri
 * (the runtime looks it up at rmi://CompilerService.HostName:Port/Uri). It answers the tenant calls
 * from what it receives: createTenant gives each new tenant name the next id, deployTenant deploys
 * only tenants it created, tenantInvalidateCache touches the tenant's control file
 * cacheFile_t<id>.osc under IxtaZo.HubEdition.Cache.ControlPath; a wrong argument comes back as an
 * error message. Every licence/activation call is refused; any other call is not provided.
 */
package ixtazo.stubs;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

import ixtazo.hubedition.ICompiler;
import ixtazo.hubedition.ICompilerIntOutput;
import ixtazo.hubedition.runtimeplatform.HEMessage;
import ixtazo.hubedition.runtimeplatform.HEMessageArrayList;
import ixtazo.hubedition.runtimeplatform.HEMessageType;
import ixtazo.hubedition.util.Settings;

public class CompilerServiceStandIn implements InvocationHandler
{
	private final Map tenants = new HashMap(); // name -> id
	private int lastTenantId = 0;
	private Registry registry;
	private ICompiler service;

	/** Exports the service and binds it under CompilerService.Uri on a registry at CompilerService.Port. */
	public static CompilerServiceStandIn start() throws Exception
	{
		CompilerServiceStandIn standIn = new CompilerServiceStandIn();
		Loopback loopback = new Loopback();
		standIn.registry = LocateRegistry.createRegistry(Integer.parseInt(Settings.get("CompilerService.Port").trim()), null, loopback);
		standIn.service = (ICompiler) Proxy.newProxyInstance(ICompiler.class.getClassLoader(), new Class[] { ICompiler.class }, standIn);
		standIn.registry.rebind(Settings.get("CompilerService.Uri"), UnicastRemoteObject.exportObject(standIn.service, 0, loopback, loopback));
		return standIn;
	}

	public void stop() throws Exception
	{
		UnicastRemoteObject.unexportObject(service, true);
		UnicastRemoteObject.unexportObject(registry, true);
	}

	public synchronized Object invoke(Object proxy, Method m, Object[] args) throws Exception
	{
		String name = m.getName();
		if (name.startsWith("activation"))
			throw new Exception("Licence and activation calls are refused by the compiler service stand-in");
		if (name.equals("createTenant"))
		{
			String tenantName = (String) args[0];
			ICompilerIntOutput result = new ICompilerIntOutput();
			result.HEMessage = new HEMessageArrayList();
			if (tenantName == null || tenantName.trim().length() == 0)
				result.HEMessage.add(error("Invalid tenant name", "A tenant needs a name"));
			else if (tenants.containsKey(tenantName.toUpperCase()))
				result.HEMessage.add(error("Tenant '" + tenantName + "' already exists", "Choose another name"));
			else
			{
				result.IntValue = ++lastTenantId;
				tenants.put(tenantName.toUpperCase(), new Integer(result.IntValue));
				result.HEMessage.add(new HEMessage(HEMessageType.Info, "Tenant '" + tenantName + "' created", "Id " + result.IntValue, null));
			}
			return result;
		}
		HEMessageArrayList messages = new HEMessageArrayList();
		int tenantId = name.equals("deployTenant") || name.equals("tenantInvalidateCache") ? ((Integer) args[0]).intValue() : 0;
		if (name.equals("deployTenant"))
		{
			if (!tenants.containsValue(new Integer(tenantId)))
				messages.add(error("Tenant " + tenantId + " does not exist", "Only created tenants can be deployed"));
			else
				messages.add(new HEMessage(HEMessageType.Info, "Tenant " + tenantId + " deployed", "By " + args[1], null));
			return messages;
		}
		if (name.equals("tenantInvalidateCache"))
		{
			File control = new File(Settings.get("IxtaZo.HubEdition.Cache.ControlPath"), "cacheFile_t" + tenantId + ".osc");
			control.getParentFile().mkdirs();
			if (tenantId <= 0 || !(control.createNewFile() || control.setLastModified(System.currentTimeMillis())))
				messages.add(error("Cache of tenant " + tenantId + " not invalidated", control.getPath()));
			else
				messages.add(new HEMessage(HEMessageType.Info, "Cache of tenant " + tenantId + " invalidated", control.getPath(), null));
			return messages;
		}
		if (name.equals("hashCode"))
			return new Integer(System.identityHashCode(proxy));
		if (name.equals("equals"))
			return Boolean.valueOf(proxy == args[0]);
		if (name.equals("toString"))
			return "CompilerServiceStandIn";
		throw new UnsupportedOperationException(name + " is not provided by the compiler service stand-in");
	}

	private static HEMessage error(String message, String detail)
	{
		return new HEMessage(HEMessageType.Error, message, detail, null);
	}

	/** Sockets on the loopback address only, whatever host name a stub carries. */
	static class Loopback implements RMIClientSocketFactory, RMIServerSocketFactory, Serializable
	{
		public Socket createSocket(String host, int port) throws IOException
		{
			return new Socket(InetAddress.getLoopbackAddress(), port);
		}

		public ServerSocket createServerSocket(int port) throws IOException
		{
			return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		}

		public boolean equals(Object o)
		{
			return o instanceof Loopback;
		}

		public int hashCode()
		{
			return Loopback.class.hashCode();
		}
	}
}
