/*
 * Exception carrying an HEMessage whose ExtraInfo is extended with a numbered trace of this
 * exception and each of its causes. Every public constructor passes through the protected one,
 * which sets the exception text to "Message: Detail" and stores the message. The HEMessage passed
 * in is modified in place, not copied.
 */
package ixtazo.hubedition.runtimeplatform;

import java.io.Serializable;

import ixtazo.hubedition.util.LogUtils;
import ixtazo.hubedition.util.StringUtils;

public class HEMessageException extends Exception implements Serializable
{
	private static String getStackTraceExceptTop(int topIndex)
	{
		try
		{
			// The stack is captured by throwing and catching a fresh Exception here, then
			// formatted by LogUtils with 3 as the count of top frames to drop.
			throw new Exception();
		}
		catch(Exception e)
		{
			return LogUtils.getStackTraceExceptTop(3,e);
		}
	}
	
	protected HEMessageException(HEMessage hemessage, Exception innerException, int nDepth, boolean bIgnoreStackTrace)
	{
		super(hemessage.Message + ": " + hemessage.Detail, innerException);
		// ExtraInfo is normalised before appending: null becomes empty, and existing text gets a
		// CRLF so the trace starts on its own line.
		if(hemessage.ExtraInfo == null){ hemessage.ExtraInfo = "";}

		if(!StringUtils.equals(hemessage.ExtraInfo, "")){ hemessage.ExtraInfo += "\r\n"; }

		if(!bIgnoreStackTrace)
		{
			// Add the info specific to the message.
			hemessage.ExtraInfo += "Exception Details:\r\n[1] "
							+ hemessage.Message + ": " + hemessage.Detail;
			hemessage.ExtraInfo += "\r\n" + getStackTraceExceptTop(1 + nDepth + 1);
	
			// Add the info of all the inner exceptions.
			if(innerException != null)
			{
				Throwable ie = innerException;
				// Entry [1] is this exception; the inner exception is [2] and each further
				// getCause adds one, so an inner exception with one cause yields [1], [2] and [3].
				int i = 2; // The Details counter/ID.
				
				while(ie != null)
				{
					hemessage.ExtraInfo += "\r\n[" + String.valueOf(i) + "] " + ie.getMessage() +
										"\r\n" + LogUtils.getStackTrace(ie);
					ie = ie.getCause();
					i += 1;
				}
			}
		}
		// save the message object associated with this exception.
		this.HEMessage = hemessage;
	}

	public HEMessageException(HEMessage hemessage, Exception innerException)
	{
		this(hemessage, innerException, 1, false);
	}

	public HEMessageException(HEMessage hemessage, boolean bIgnoreStackTrace)
	{		
		this(hemessage, null, 1, bIgnoreStackTrace);
	}

	public HEMessageException(HEMessage hemessage)
	{
		this(hemessage, false);
	}
	// The associated HEMessage object.
	public HEMessage HEMessage;

	public String toString()
	{
		return HEMessage.toString();
	}
}
