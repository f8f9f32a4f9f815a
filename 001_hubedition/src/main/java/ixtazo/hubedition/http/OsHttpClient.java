/*
 * Extends the Apache Commons HttpClient so that every request carries this client's redirect
 * policy, protocol version, Connection header and optional Accept header. Failures come back as
 * OsHttpException with an HTTP-style status. Loading the class registers the https scheme with
 * OSSSLProtocolSocketFactory on the port from the ApplicationServerSecurePort setting. All three
 * executeMethod overloads lead into the one taking host configuration, method and state. That
 * overload first opens a connection from the connection manager with the configured timeout, then
 * runs the superclass execution. Setters affect only requests executed after they are called.
 */
package ixtazo.hubedition.http;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpVersion;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.log4j.Logger;

import ixtazo.hubedition.util.LogUtils;
import ixtazo.hubedition.util.Settings;
import ixtazo.hubedition.util.Version;

public class OsHttpClient extends HttpClient {

	private static Logger log;
	/**
	 * Copied onto each method by every executeMethod overload; with the default false, redirect
	 * statuses such as 302 reach the caller, and statusCodeIsError accepts them.
	 */
	private boolean InstanceFollowRedirects = false;
	public void setInstanceFollowRedirects(boolean value) {InstanceFollowRedirects = value;}
	public boolean getInstanceFollowRedirects(){return InstanceFollowRedirects;}
	
	static {
		// A missing, empty or non-numeric setting leaves 443; for example "8443" gives 8443 and
		// "abc" gives 443.
		String port = Settings.get("ApplicationServerSecurePort");
		int intPort = 443;
		if (port != null && !port.equals("")) {
			try {
				intPort = Integer.parseInt(port);
			} catch(NumberFormatException nfe) {
				intPort = 443;
			}
		}		
		Protocol.registerProtocol("https", new Protocol("https", new OSSSLProtocolSocketFactory(), intPort));
		log = Logger.getLogger(OsHttpClient.class);
	}
	
	private boolean KeepAlive = false;

	public void setKeepAlive(boolean value) {KeepAlive = value;}
	public boolean getKeepAlive() {return KeepAlive;}
	
	/**
	 * Defaults to HTTP/1.0; its major and minor numbers are copied into each method's HttpVersion
	 * when it executes.
	 */
	private Version protocolVersion = new Version(1,0);
	
	public void setProtocolVersion(Version version){protocolVersion = version;}
	public Version setProtocolVersion() {return protocolVersion;}
	
	
	/**
	 * Applied to the connection each time one is obtained; the library treats 0, the default, as
	 * no timeout.
	 */
	private int connectionTimeout = 0;
	
	public void setTimeoutValue(int value) {connectionTimeout = value;}
	
	
	public OsHttpClient(HttpConnectionManager manager) 
	{
		super(manager);
		_uri = null;
	}
	
	public OsHttpClient() 
	{
		super();
		_uri = null;
	}

	/**
	 * The stored URI replaces the URI of every method this client executes.
	 */
	public OsHttpClient(URI uri) 
	{
		super();
		_uri = uri;
	}
	
	public int executeMethod(HostConfiguration hostconfig, HttpMethod method) throws OsHttpException
	{
		method.setFollowRedirects(InstanceFollowRedirects);
		return this.executeMethod(hostconfig, method, this.getState());
	}
	
	
	public int executeMethod(HostConfiguration hostconfig, HttpMethod method, HttpState state) throws OsHttpException
	{
		method.setFollowRedirects(InstanceFollowRedirects);
		method.getParams().setVersion(new HttpVersion(protocolVersion.getMajor(), protocolVersion.getMinor()));
		method.setRequestHeader("Connection", KeepAlive ? "Keep-Alive" : "close");
		if (accept != null)
			method.setRequestHeader("Accept", accept);
		HttpConnection conn = null;
		try {
			// A URI given to the constructor overrides the method's own URI; an absolute URI names the host.
			if (_uri != null)
				method.setURI(_uri);
			// Works on a copy so that setting the host from an absolute URI never changes the
			// caller's configuration or the client's own.
			HostConfiguration target = new HostConfiguration(hostconfig == null ? getHostConfiguration() : hostconfig);
			if (method.getURI().isAbsoluteURI())
				target.setHost(method.getURI());
			conn = getHttpConnectionManager().getConnection(target);
			conn.getParams().setConnectionTimeout(this.connectionTimeout);
			if (!conn.isOpen())
				conn.open();
		} catch (UnknownHostException e) {
			// Connection failures become statuses: an unknown host gives NotFound, a connect
			// timeout gives RequestTimeout, and any other I/O error is logged and gives -1;
			// ConnectTimeoutException is an IOException, so its catch must stay before the general
			// one.
			throw new OsHttpException(HttpStatusCode.NotFound, e.getMessage());
		} 	catch (ConnectTimeoutException e) {
			throw new OsHttpException(HttpStatusCode.RequestTimeout, e.getMessage());
		} catch (IOException e) {
			LogUtils.logException(log, e, "OsHttpClient::executeMethod failed to open connection to: " + getHostConfiguration().toString());
			throw new OsHttpException(-1, e.getMessage());
		} finally {
			// The open connection goes back to the manager, which hands it to the method below.
			if (conn != null)
				conn.releaseConnection();
		}

		try {
			int status = super.executeMethod(hostconfig, method, state);
			// The OsHttpException thrown here is itself an HttpException, so the catch below
			// receives it and rethrows one that also carries the response body; for example a 404
			// ends with status 404, its text and the body, while a 302 is returned.
			if(OsHttpClient.statusCodeIsError(status))
				throw new OsHttpException(status, HttpStatusCode.toString(status));
			return status;
		} catch (HttpException e) {
			String errorResponse = "";
			try {
				errorResponse = method.getResponseBodyAsString();
			}catch(IOException ioe) { }
			throw new OsHttpException(method.getStatusCode(), HttpStatusCode.toString(method.getStatusCode()), e.getMessage(), errorResponse);
		} catch (IOException e) {
			LogUtils.logException(log, e, "OsHttpClient::executeMethod: failed to execute Get on: " + getHostConfiguration().toString() + " " + String.valueOf(_uri));
			throw new OsHttpException(method.getStatusCode(), e.getMessage());
		}
	}

	public int executeMethod(HttpMethod method) throws OsHttpException
	{
		method.setFollowRedirects(InstanceFollowRedirects);
		return executeMethod(getHostConfiguration(), method, getState());
	}
	
	private URI _uri;

	/***
	 * Returns true when the status code is none of the accepted success or redirect codes.
	 */
	private static final boolean statusCodeIsError(int iCode) {
	    // For example 201 gives false and 500 gives true; any code not listed counts as an error.
	    return (iCode != HttpStatusCode.Accepted  
	    		&& iCode != HttpStatusCode.Created
	    		&& iCode != HttpStatusCode.Found
	    		&& iCode != HttpStatusCode.MultipleChoices
	    		&& iCode != HttpStatusCode.NonAuthoritativeInformation
	    		&& iCode != HttpStatusCode.OK
	    		&& iCode != HttpStatusCode.PartialContent
	    		&& iCode != HttpStatusCode.Redirect
	    		&& iCode != HttpStatusCode.RedirectMethod
	    		&& iCode != HttpStatusCode.ResetContent
	    		&& iCode != HttpStatusCode.SeeOther
	    		&& iCode != HttpStatusCode.UseProxy);
	}
	
	public void setUserAgent(String userAgent) {
		// Replaces the client's parameter set with a new HttpClientParams whose only explicit
		// value is the user agent, so values set earlier on the old set no longer apply.
		HttpClientParams p = new HttpClientParams();
		p.setParameter("http.useragent", userAgent);
		this.setParams(p);
	}
	
	private String accept = null;

	public void setAccept(String accept) {
		this.accept = accept;
	}
	
	
	public String getURI() {
		// Returns "" when no URI was given to the constructor or the URI cannot be read, since any
		// exception is caught.
		try {
			return _uri.getURI();
		}catch (Exception e){
			return "";
		}
	}

}
