/*
 * Writes records through Logger's message queue and reads them back with peekLog, keepMessage and
 * removeLog. The tests check the JMS type and priority per record kind, that a failed send is
 * logged and the logger starts again, and that ScreenLog and CyclicJobLog hand over the instance
 * on the first write and a copy on later ones. Both queue tests set up the same queue name; stop()
 * shuts the logger and the broker registered as jnp once after all tests.
 */
package ixtazo.hubedition.runtimeplatform.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import javax.jms.ObjectMessage;

import org.apache.activemq.broker.BrokerRegistry;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.AfterClass;
import org.junit.Test;

import ixtazo.hubedition.util.DateTime;

public class LoggerTest
{
	private static final String QUEUE = "queue/LoggerTest";

	@AfterClass
	public static void stop() throws Exception
	{
		Logger.stopLogger();
		BrokerRegistry.getInstance().lookup("jnp").stop();
	}

	@Test(timeout = 20000)
	public void recordsArriveWithTypeAndPriorityAndKeepOrRemoveActOnThem() throws Exception
	{
		Logger.setupQueue(QUEUE, false);
		// The error record's id is passed to the general record, which must carry it as ErrorId.
		String id = ErrorLog.staticWrite(new DateTime(), "S1", 1, 2, 3, "boom", "at x", "Mod");
		new GeneralLog().write(new DateTime(), "S1", 1, 2, 3, "hello", "INFO", "Mod", id);

		ObjectMessage m = (ObjectMessage)Logger.peekLog();
		// Error records have JMS type Error and priority 9, general records type General and
		// priority 0.
		assertEquals("Error", m.getJMSType());
		assertEquals(9, m.getJMSPriority());
		assertEquals("boom", ((ErrorLog)m.getObject()).Message);
		// keepMessage leaves the peeked record on the queue, so the next peek returns the same
		// error record; removeLog(null) then takes it and the general record comes next.
		Logger.keepMessage();
		m = (ObjectMessage)Logger.peekLog();
		assertEquals(id, ((ErrorLog)m.getObject()).Id);
		Logger.removeLog(null);
		m = (ObjectMessage)Logger.peekLog();
		assertEquals("General", m.getJMSType());
		assertEquals(0, m.getJMSPriority());
		assertEquals(id, ((GeneralLog)m.getObject()).ErrorId);
		Logger.removeLog(null);

		// A failed send is logged and starts the logger afresh: a record taken after it can still be kept.
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		ServerLog.log.addAppender(appender);
		// A plain Object as the record makes the send fail; the appender captures the logged error
		// and is removed at once so it collects nothing else.
		Logger.sendLog(new Object(), "General", 0);
		ServerLog.log.removeAppender(appender);
		assertTrue(log.toString().contains("Error on using Message Queue"));
		new GeneralLog().write(new DateTime(), "S2", 1, 2, 3, "again", "INFO", "Mod", "");
		// This peek is followed by keepMessage, so the next peek must still return the same
		// record.
		Logger.peekLog();
		Logger.keepMessage();
		assertEquals("again", ((GeneralLog)((ObjectMessage)Logger.peekLog()).getObject()).Message);
		Logger.removeLog(null);
	}

	@Test(timeout = 20000)
	public void aSecondWriteLeavesTheFirstRecordAsQueued() throws Exception
	{
		Logger.setupQueue(QUEUE, false);
		ScreenLog screen = new ScreenLog();
		screen.write(new DateTime(), 10, "Home", "S1", 1, 2, 3, "", "Web", "u");
		screen.write(new DateTime(), 20, "List", "S1", 1, 2, 3, "", "Web", "u");
		CyclicJobLog job = new CyclicJobLog();
		job.write(new DateTime(), 5, "Job1", 1, 2, "u", "", null, null);
		job.write(new DateTime(), 6, "Job2", 1, 2, "u", "", null, null);

		// The first write hands over the instance itself; the second goes into a copy.
		assertEquals("Home", screen.Screen);
		assertEquals("Job1", job.CyclicJobKey);
		// Successive peeks without keep or remove return the four records in write order.
		assertEquals("Home", ((ScreenLog)((ObjectMessage)Logger.peekLog()).getObject()).Screen);
		assertEquals("List", ((ScreenLog)((ObjectMessage)Logger.peekLog()).getObject()).Screen);
		assertEquals("Job1", ((CyclicJobLog)((ObjectMessage)Logger.peekLog()).getObject()).CyclicJobKey);
		assertEquals("Job2", ((CyclicJobLog)((ObjectMessage)Logger.peekLog()).getObject()).CyclicJobKey);
		Logger.removeLog(null);
	}

	@Test
	public void slotsCountWholeWeeksFromTheReferenceDate()
	{
		assertEquals(2, Logger.calculateIndex(new DateTime(2000, 1, 15), 4));
	}
}
