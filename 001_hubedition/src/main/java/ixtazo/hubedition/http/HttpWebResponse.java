package ixtazo.hubedition.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.log4j.Logger;

import ixtazo.hubedition.util.LogUtils;

/**
 * A class to represent an http response.
 */
public class HttpWebResponse
{
	static private Logger log = Logger.getLogger(HttpWebResponse.class.getName());

	/**
	 * The description is the constant name, so 302 gives "Found". Body, headers, method and stream
	 * stay null.
	 */
	protected HttpWebResponse(URI responseUri, int statusCode)
	{
		this.ResponseUri = responseUri;
		this.StatusCode = statusCode;
		StatusDescription = HttpStatusCode.toString(this.StatusCode);
	}

	/**
	 * Instantiates a new HttpWebResponse with the contents of the given HttpMethod
	 * @param httpMethod
	 * @throws OsHttpException in case the HttpMethod as not been used or its response cannot be read
	 */
	public HttpWebResponse(HttpMethod httpMethod) throws OsHttpException
	{
		// An unused method has no status, headers or body to copy, so construction fails with code
		// -1.
		if (!httpMethod.hasBeenUsed()) {
			log.debug("Unable to constructor an HttpWebResponse because the HttpMethod as not been used");
			throw new OsHttpException(-1, "Invalid Http method");
		}
		try
		{
			this.ResponseUri = httpMethod.getURI();
		} catch (URIException ex)
		{
			LogUtils.logException(log, ex, "Unable to constructor an HttpWebResponse");
			throw new OsHttpException(-1, ex.getMessage());
		}
		this.StatusCode = httpMethod.getStatusCode();
		this.StatusDescription = httpMethod.getStatusText();
		try
		{
			this.responseBody=httpMethod.getResponseBodyAsString();
		} catch (IOException ex)
		{
			LogUtils.logException(log, ex, "Unable to constructor an HttpWebResponse");
			throw new OsHttpException(-1, ex.getMessage());
		}
		// An empty body is kept. Only a null status text or body is reported, as 404 whatever the
		// actual status was.
		if (this.StatusDescription==null || this.responseBody==null) {
			throw new OsHttpException(HttpStatusCode.NotFound);
		}
		// Counts characters of the decoded string, not bytes or the Content-Length header. "héllo"
		// sent as UTF-8 is 6 bytes but gives 5.
		this.ContentLength=this.responseBody.length();
		Headers = new HashMap();
		Header headersResponse[] = httpMethod.getResponseHeaders();
		for (int i = 0; i < headersResponse.length; i++) {
			Header header = headersResponse[i];
			// Keys keep the name as received and values are Header objects. A repeated header name
			// keeps only its last occurrence.
			Headers.put(header.getName(), header);
		}
		this.Method = httpMethod.getName();
			// Requested after the body was read as a string. A failure here does not abort
			// construction; the stream is left null, so getResponseStream may return null.
			try {
			ResponseStream=httpMethod.getResponseBodyAsStream();
		} catch (Exception ex) {
			LogUtils.logException(log, ex, "HttpWebResponse responseStream is null. ");
			ResponseStream = null;
		}
	}

	/**
	 * Retrieves the content length.
	 * @return the content length
	 */
	public int getContentLength()
	{
		return ContentLength;
	}

	/**
	 * Retrieves all the headers
	 * @return the headers (a Map of <String header name><Header header>)
	 */
	public Map getHeaders()
	{
		// This is the internal map itself, so changes made by the caller show in later lookups.
		return Headers;
	}

	/**
	 * Retrieves the value of a given header
	 * @param name the header name
	 * @return the header value or null if not found
	 */
	public String GetResponseHeader(String name)
	{
		Header header = Headers == null ? null : (Header)Headers.get(name);
		if (header != null)
		{
			return header.getValue();
		} else
		{
			log.warn("HttpWebResponse::GetResponseHeader null response header");
			return null;
		}
	}

	/**
	 * Retrieves the http method
	 * @return the http method
	 */
	public String getMethod()
	{
		return Method;
	}

	/**
	 * Retrieves the response URI
	 * @return the response URI
	 */
	public URI getResponseUri()
	{
		return ResponseUri;
	}

	/**
	 * Retrieves the http status code
	 * @return the http status code
	 */
	public int getStatusCode()
	{
		return StatusCode;
	}

	/**
	 * Retrieves the http status description
	 * @return the http status description
	 */
	public String getStatusDescription()
	{
		return StatusDescription;
	}

	/**
	 * Retrieves the response stream
	 * @return the response stream
	 */
	public InputStream getResponseStream()
	{
		return ResponseStream;
	}

	public String getResponseBody() {
		return responseBody;
	}
	   /**
	 * Closes the response stream
	 */
	public void close()
	{
		if (ResponseStream != null)
		{
			try
			{
				ResponseStream.close();
			} catch (IOException e)
			{
				LogUtils.logException(log, e, "HttpWebResponse::close close stream had errors.");
			}
		}
	}

	/**
	 * Retrieves the response content type
	 * @return the response content type or an empty string if not defined
	 */
	public String getContentType() {
		String headerName;
		if (Headers == null) return "";
		Iterator it = Headers.keySet().iterator();
		while (it.hasNext()) {
			Object currKey = it.next();
			if (currKey instanceof String) {
				headerName = (String) currKey;
				// Names are matched ignoring case here because keys keep their received case. With
				// no such header the result is "", never null.
				if (headerName.toLowerCase().equals("content-type")) {

					if (Headers.get(headerName) instanceof Header) {
						return ((Header)Headers.get(headerName)).getValue();

					}
				}
			}
		}
		return "";
	}


	/* attributes */
	private int ContentLength;
	private String responseBody;
	private Map Headers;
	private String Method;
	private URI ResponseUri;
	private int StatusCode;
	private String StatusDescription;
	private InputStream ResponseStream;
}
