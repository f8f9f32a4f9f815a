/*
 * Returns a fresh random (version 4) UUID from the JDK on each call.
 */
package ixtazo.hubedition.util;

import java.util.UUID;

public class RandomGUID
{
	public static UUID newGuid()
	{
		return UUID.randomUUID();
	}
}
