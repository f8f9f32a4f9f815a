/*
 * Checks Ping against a loopback listener on Echo.ECHO_PORT that echoes every accepted connection.
 * pingHost must succeed while that listener runs and fail once it is closed, and checkSum must add
 * words with the high bit set as unsigned.
 */
package ixtazo.hubedition.runtimeplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Assume;
import org.junit.Test;

public class PingTest
{
	@Test
	public void hostAnswersOnlyWhileAnEchoServiceRuns() throws Exception
	{
		ServerSocket echo = null;
		try
		{
			echo = new ServerSocket(Echo.ECHO_PORT, 50, InetAddress.getLoopbackAddress());
		}
		catch (IOException e)
		{
			// Ports below 1024 usually need elevated rights, so a failed bind skips the test
			// instead of failing it.
			Assume.assumeNoException("port 7 cannot be bound", e);
		}
		// Copied to a local that is never reassigned so the lambda can capture it.
		ServerSocket server = echo;
		Thread thread = new Thread(() -> {
			try
			{
				// The loop ends only when accept throws after server.close(); the empty catch is
				// that exit.
				while (true)
					try (Socket s = server.accept())
					{
						s.getInputStream().transferTo(s.getOutputStream());
					}
			}
			catch (IOException e)
			{
			}
		});
		thread.start();
		try
		{
			assertTrue(Ping.pingHost("127.0.0.1"));
		}
		finally
		{
			server.close();
			// Joining first means no echo thread can still answer the negative ping below.
			thread.join();
		}
		assertFalse(Ping.pingHost("127.0.0.1"));
	}

	@Test
	public void checksumAddsWordsWithTheHighBitSetAsUnsigned()
	{
		// 0x0800 + 0xABCD + 0x0001 = 0xB3CE, whose ones' complement is 0x4C31.
		assertEquals((short)0x4C31, Ping.checkSum(new short[] { 0x0800, 0, (short)0xABCD, 1 }));
	}
}
