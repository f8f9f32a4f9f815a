/*
 * Plain data holder for one message sent from a mobile device, exposing every field publicly with
 * no behavior or validation.
 */
package ixtazo.hubedition.runtimeplatform;

import ixtazo.hubedition.util.DateTime;

public class MobileOriginatedMessage
{	
	public String MSISDN;
	public String largeAccount;	
	public String message;
	
	public String binaryMessage;
	public String UDH;
	
	public String messageId;	
	public int priority;
	public String encoding;
	
	public String connection;	
	public String operatorCode;
	
	public DateTime sent;	
	
	public String custom1;
	public String custom2;
	public String custom3;	
}
