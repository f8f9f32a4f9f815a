// Stand-in for the JBoss naming service (JNDI over jnp://localhost:1099) and the JBossMQ server behind it,
// as Logger.setupQueue looks them up. Hands on to an embedded ActiveMQ 5.x broker ("jnp", in this JVM,
// no network listener): "ConnectionFactory" gives its connection factory, any other name the queue of that name.
// The factory trusts the project's packages for ObjectMessage.getObject().
package org.jboss.naming;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;

public class NamingContextFactory implements InitialContextFactory
{
	private static BrokerService broker;

	public Context getInitialContext(Hashtable environment) throws NamingException
	{
		synchronized (NamingContextFactory.class)
		{
			if (broker == null || !broker.isStarted())
			{
				try
				{
					broker = new BrokerService();
					broker.setBrokerName("jnp");
					broker.setPersistent(false);
					broker.setUseJmx(false);
					broker.start();
				}
				catch (Exception e)
				{
					NamingException ne = new NamingException("broker did not start");
					ne.setRootCause(e);
					throw ne;
				}
			}
		}
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://jnp?create=false");
		List trusted = new ArrayList(factory.getTrustedPackages());
		trusted.add("ixtazo.hubedition");
		factory.setTrustedPackages(trusted);
		return (Context)Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] { Context.class }, (proxy, method, args) -> {
			if (method.getName().equals("close"))
				return null;
			if (!method.getName().equals("lookup"))
				throw new OperationNotSupportedException(method.getName());
			String name = args[0].toString();
			return name.equals("ConnectionFactory") ? factory : new ActiveMQQueue(name);
		});
	}
}
