package ixtazo.hubedition.util;

/**
 * Pulse and wait on an object's monitor; the caller holds its lock.
 */
public class Monitor
{
	public static void pulse(Object o)
	{
		o.notify();
	}

	public static void pulseAll(Object o)
	{
		o.notifyAll();
	}

	public static void wait(Object o, long ms)
	{
		try
		{
			o.wait(ms);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
