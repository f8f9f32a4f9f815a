/*
 * Exercises OsHttpClient against an in-process HttpServer on a loopback port. The handler echoes
 * the method, body, protocol and the Accept, User-Agent and Connection headers. It copies the
 * query into Etag and the path into Location, and answers 404 for /missing, 302 for /loop and 200
 * otherwise. The tests cover a request sent to the client's own URI, keep-alive HTTP/1.1 posts
 * through a pooled manager, Version equality, and how HTTP errors, redirect loops and refused
 * connections become OsHttpException.
 */
package ixtazo.hubedition.http;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import ixtazo.hubedition.util.Version;

/** Outbound HTTP against a loopback server that echoes what it received. */
public class OsHttpClientTest
{
	static HttpServer server;
	static String base;

	@BeforeClass
	public static void start() throws IOException
	{
		// Port 0 picks a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws IOException
			{
				byte[] b = (x.getRequestMethod() + " " + new String(x.getRequestBody().readAllBytes()) + " " + x.getProtocol()
						+ " accept=" + x.getRequestHeaders().getFirst("Accept") + " ua=" + x.getRequestHeaders().getFirst("User-Agent")
						+ " conn=" + x.getRequestHeaders().getFirst("Connection")).getBytes();
				String path = x.getRequestURI().getPath();
				// String.valueOf turns a missing query into the text "null".
				x.getResponseHeaders().set("Etag", String.valueOf(x.getRequestURI().getQuery()));
				// Location echoes the path, so /loop redirects to itself without end.
				x.getResponseHeaders().set("Location", path);
				x.sendResponseHeaders(path.equals("/missing") ? 404 : path.equals("/loop") ? 302 : 200, b.length);
				x.getResponseBody().write(b);
				x.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stop()
	{
		server.stop(0);
	}

	@Test
	public void getThroughClientUri() throws Exception
	{
		OsHttpClient client = new OsHttpClient(new URI(base + "/echo?q=1", true));
		client.setUserAgent("agent/1");
		client.setAccept("text/plain");
		GetMethod get = new GetMethod();
		assertEquals(200, client.executeMethod(get));
		HttpWebResponse r = new HttpWebResponse(get);
		// A GET has no body, hence two spaces after GET; a default client is expected to send
		// HTTP/1.0 with Connection: close.
		assertEquals("GET  HTTP/1.0 accept=text/plain ua=agent/1 conn=close", r.getResponseBody());
		assertEquals("q=1", r.GetResponseHeader("Etag"));
	}

	@Test
	public void equalVersionsAreOneKey()
	{
		java.util.HashSet versions = new java.util.HashSet();
		versions.add(new Version(1, 1));
		versions.add(new Version("1.1"));
		assertEquals(1, versions.size());
	}

	@Test(timeout = 20000)
	public void postsWithAbsoluteUriAndReleasesConnections() throws Exception
	{
		MultiThreadedHttpConnectionManager manager = new MultiThreadedHttpConnectionManager();
		OsHttpClient client = new OsHttpClient(manager);
		// Keep-alive with HTTP/1.1 should show as conn=Keep-Alive. Three posts exceed the
		// manager's default of two connections per host, so a connection that was not released
		// would block until the timeout.
		client.setKeepAlive(true);
		client.setProtocolVersion(new Version(1, 1));
		try
		{
			for (int i = 0; i < 3; i++)
			{
				PostMethod post = new PostMethod(base + "/post");
				post.setRequestEntity(new StringRequestEntity("n" + i, "text/plain", "UTF-8"));
				assertEquals(200, client.executeMethod(post));
				String body = post.getResponseBodyAsString();
				assertTrue(body, body.startsWith("POST n" + i + " HTTP/1.1 ") && body.endsWith(" conn=Keep-Alive"));
			}
		}
		finally
		{
			// Shutting down closes the pooled connections even when an assertion fails.
			manager.shutdown();
		}
	}

	@Test
	public void errorsAsOsHttpException() throws Exception
	{
		OsHttpClient client = new OsHttpClient();
		try
		{
			client.executeMethod(client.getHostConfiguration(), new GetMethod(base + "/missing"));
			fail();
		}
		catch (OsHttpException e)
		{
			assertEquals(404, e.getHttpStatusCode());
			assertEquals(HttpStatusCode.toString(404), e.getHttpStatusMessage());
			// The exception keeps the error response body, which is the echo of the failed GET.
			assertTrue(e.getHttpErrorResponse(), e.getHttpErrorResponse().startsWith("GET  HTTP/1.0"));
		}
		// With redirects followed, /loop keeps pointing at itself, so the client gives up with a
		// message mentioning redirect and still reports the 302 status text.
		client.setInstanceFollowRedirects(true);
		try
		{
			client.executeMethod(new GetMethod(base + "/loop"));
			fail();
		}
		catch (OsHttpException e)
		{
			assertEquals(HttpStatusCode.toString(302), e.getHttpStatusMessage());
			assertTrue(e.getMessage(), e.getMessage().contains("redirect"));
		}
		int port;
		// Opening and then closing a server socket leaves a port with nothing listening, so the
		// connect is refused and no HTTP status exists.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
		{
			port = s.getLocalPort();
		}
		try
		{
			client.executeMethod(new GetMethod("http://127.0.0.1:" + port + "/"));
			fail();
		}
		catch (OsHttpException e)
		{
			assertEquals(-1, e.getHttpStatusCode());
		}
	}
}
