/*
 * Supplies commons-httpclient with TLS sockets made by the JVM's default SSLSocketFactory, which
 * is looked up again on each call. The plain overloads pass straight through to it. The params
 * overload adds a bounded connect by binding an unconnected socket first. equals and hashCode
 * depend only on the class, so instances of the same class compare equal.
 */
package ixtazo.hubedition.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * HTTPS sockets from the JVM's default SSL socket factory; the params form applies the connection
 * timeout.
 */
public class OSSSLProtocolSocketFactory implements SecureProtocolSocketFactory
{
	private static SSLSocketFactory getFactory()
	{
		return (SSLSocketFactory) SSLSocketFactory.getDefault();
	}

	public Socket createSocket(String host, int port) throws IOException
	{
		return getFactory().createSocket(host, port);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException
	{
		return getFactory().createSocket(host, port, localAddress, localPort);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params) throws IOException
	{
		// A null params or a timeout of 0 means no limit, so the four-argument overload connects
		// with an unbounded connect.
		int timeout = params == null ? 0 : params.getConnectionTimeout();
		if (timeout == 0)
			return createSocket(host, port, localAddress, localPort);
		Socket socket = getFactory().createSocket();
		// Binding before connect keeps the caller's local address and port; a null address with
		// port 0 lets the system choose both.
		socket.bind(new InetSocketAddress(localAddress, localPort));
		try
		{
			socket.connect(new InetSocketAddress(host, port), timeout);
		}
		catch (java.net.SocketTimeoutException e)
		{
			// The socket is closed before rethrowing, so a timed-out attempt keeps no descriptor
			// open.
			socket.close();
			throw new ConnectTimeoutException("Connect to " + host + ":" + port + " timed out");
		}
		return socket;
	}

	/**
	 * Layers TLS over an already connected socket; autoClose decides whether closing the TLS
	 * socket also closes the one underneath.
	 */
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
	{
		return getFactory().createSocket(socket, host, port, autoClose);
	}

	public boolean equals(Object obj)
	{
		return obj != null && obj.getClass().equals(getClass());
	}

	public int hashCode()
	{
		return getClass().hashCode();
	}
}
