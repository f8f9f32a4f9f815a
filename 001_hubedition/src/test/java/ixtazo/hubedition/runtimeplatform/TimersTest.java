package ixtazo.hubedition.runtimeplatform;

import static org.junit.Assert.*;

import org.eclipse.jetty.server.Server;
import org.junit.Test;

import ixtazo.hubedition.util.DateTime;
import ixtazo.stubs.AxisHost;
import ixtazo.stubs.TimerHandlerService;

public class TimersTest
{
	private static DateTime next(String schedule, DateTime from) throws Exception
	{
		RuntimeScheduler_NextRunOutParams out = new RuntimeScheduler_NextRunOutParams();
		RuntimeScheduler.nextRun(schedule, from, null, out);
		return out.nextRun;
	}

	@Test
	public void nextRunForEachScheduleForm() throws Exception
	{
		// times only: a time equal to now does not count, after the last one it wraps to tomorrow
		assertEquals(new DateTime(2023, 6, 14, 20, 0, 0), next("20:00 08:00", new DateTime(2023, 6, 14, 8, 0, 0)));
		assertEquals(new DateTime(2023, 6, 15, 8, 0, 0), next("08:00 20:00 ", new DateTime(2023, 6, 14, 21, 30, 0)));
		// days of the month; the 31st is skipped in June, also when wrapping past it
		assertEquals(new DateTime(2023, 7, 5, 10, 0, 0), next("10:00 20 5", new DateTime(2023, 6, 20, 12, 0, 0)));
		assertEquals(new DateTime(2023, 7, 31, 9, 0, 0), next("09:00 31", new DateTime(2023, 6, 10, 12, 0, 0)));
		assertEquals(new DateTime(2023, 7, 31, 9, 0, 0), next("09:00 31", new DateTime(2023, 5, 31, 10, 0, 0)));
		// week days (2023-06-14 is a Wednesday), wrapping to next week
		assertEquals(new DateTime(2023, 6, 16, 9, 0, 0), next("09:00 mon Fri", new DateTime(2023, 6, 14, 12, 0, 0)));
		assertEquals(new DateTime(2023, 6, 19, 9, 0, 0), next("09:00 Mon Fri", new DateTime(2023, 6, 16, 10, 0, 0)));
		// nth / last week day of the month
		assertEquals(new DateTime(2023, 6, 13, 10, 0, 0), next("10:00 2nd Tue", new DateTime(2023, 6, 1, 0, 0, 0)));
		assertEquals(new DateTime(2023, 6, 5, 18, 0, 0), next("08:00 18:00 1st Mon", new DateTime(2023, 6, 5, 9, 0, 0)));
		assertEquals(new DateTime(2023, 7, 28, 10, 0, 0), next("10:00 last Fri", new DateTime(2023, 6, 30, 12, 0, 0)));
		// the empty schedule is valid and never runs
		assertTrue(RuntimeScheduler.validateSchedule(""));
		assertEquals(new DateTime(3000, 1, 1), next(" ", new DateTime(2023, 6, 1)));
		assertTrue(RuntimeScheduler.validateSchedule("08:00 18:00 last Sun"));
		assertFalse(RuntimeScheduler.validateSchedule("24:00 Mon"));
		assertFalse(RuntimeScheduler.validateSchedule("10:00 5th Mon"));
	}

	@Test
	public void timerRunsThroughItsEspaceWebService() throws Exception
	{
		Server espace = TimerHandlerService.start(0, "NightlyCleanup,SendReport");
		try
		{
			TimerHandler handler = new TimerHandler();
			handler.setUrl("http://127.0.0.1:" + AxisHost.port(espace) + "/eSpace/TimerHandler");
			assertEquals(7, handler.executeTimer("Nightly\u0001Cleanup", 7));
		}
		finally
		{
			espace.stop();
		}
	}
}
