/*
 * Exception carrying an HTTP status code, its text and an optional response body besides the
 * message; OsHttpClient throws it with the response status, or with -1 when a connection could not
 * be opened.
 */
package ixtazo.hubedition.http;

import org.apache.commons.httpclient.HttpException;

public class OsHttpException extends HttpException {
	private int httpStatucCode;
	private String httpStatusMessage;
	private String httpErrorResponse;
	
	/**
	 * The status text is looked up from the code, and the error response starts as "", so only the
	 * four-argument constructor sets a body.
	 */
	public OsHttpException(int httpStatusCode) {
		super("");
		httpStatucCode = httpStatusCode;
		httpStatusMessage = HttpStatusCode.toString(httpStatusCode);
		httpErrorResponse = "";
	}
	
	public OsHttpException(int httpStatusCode, String msg) {
		super(msg);
		httpStatucCode = httpStatusCode;
		httpStatusMessage = HttpStatusCode.toString(httpStatusCode);
		httpErrorResponse = "";
	}
	
	public OsHttpException(int aHttpStatucCode, String aHttpStatusMessage, String errorMessage) {
		super(errorMessage);
		httpStatucCode = aHttpStatucCode;
		httpStatusMessage = aHttpStatusMessage;
		httpErrorResponse = "";
	}
	public OsHttpException(int aHttpStatucCode, String aHttpStatusMessage, String errorMessage, String aHttpErrorResponse) {
		super(errorMessage);
		httpStatucCode = aHttpStatucCode;
		httpStatusMessage = aHttpStatusMessage;
		httpErrorResponse = aHttpErrorResponse;
	}
	
	
	public int getHttpStatusCode() {
		return httpStatucCode;
	}
	
	public String getHttpStatusMessage() {
		return httpStatusMessage;
	}
	
	public String getHttpErrorResponse() {
		return httpErrorResponse;
	}
}
