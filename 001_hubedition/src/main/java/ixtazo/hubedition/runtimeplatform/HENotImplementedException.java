/*
 * An HEMessageException that always adds the message and stack trace to ExtraInfo.
 */
package ixtazo.hubedition.runtimeplatform;

import java.io.Serializable;

public class HENotImplementedException extends HEMessageException implements Serializable
{
	public HENotImplementedException(HEMessage hemessage)
	{
		super(hemessage, null, 1, false);
	}
}
