/*
 * Checks that HEMessageArrayList keeps each message's type bits, help reference, submittable flag
 * and module extra info through serializeToXML and the constructor that parses that XML, and that
 * filter selects messages by type. It also checks that HEMessageException adds its cause chain to
 * the message's ExtraInfo.
 */
package ixtazo.hubedition.runtimeplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HEMessageArrayListTest
{
	@Test
	public void combinedTypesSurviveTheXmlRoundTripAndFilterKeepsErrors() throws Exception
	{
		HEMessageArrayList list = new HEMessageArrayList();
		// Type is a bit mask, and the combined Warning | Error value must come back unchanged
		// after the XML round trip.
		list.add(new HEMessage(HEMessageType.Warning | HEMessageType.Error, "disk", "almost full", "Mod"));
		list.add(new HEMessage(null, "note", "fyi", 7, null, HEMessageType.Info, true));
		list.add(new HEMessage("E1", "fail", "x", 0, "", HEMessageType.Error, false));

		HEMessageArrayList back = new HEMessageArrayList(list.serializeToXML());
		assertEquals(3, back.size());
		HEMessage first = (HEMessage)back.get(0), second = (HEMessage)back.get(1);
		assertEquals(HEMessageType.Warning | HEMessageType.Error, first.Type);
		assertEquals("Module : Mod", first.ExtraInfo);
		assertEquals(HEMessageType.Info, second.Type);
		assertTrue(second.Submitable);
		assertEquals(7, second.HelpRef);
		assertFalse(((HEMessage)back.get(2)).Submitable);

		// A message whose type includes the Error bit is kept, so the combined warning-error
		// message stays along with the plain error, in list order.
		HEMessageArrayList errors = back.filter(HEMessageType.Error);
		assertEquals(2, errors.size());
		assertEquals("disk", ((HEMessage)errors.get(0)).Message);
		assertEquals("fail", ((HEMessage)errors.get(1)).Message);
	}

	@Test
	public void exceptionReportsACauseThatIsAnError()
	{
		HEMessage message = new HEMessage(HEMessageType.Error, "call failed", "x", "Mod");
		HEMessageException e = new HEMessageException(message, new Exception("outer", new AssertionError("inner")));
		// The inner AssertionError, the cause of the cause, must appear in ExtraInfo with a [3]
		// prefix.
		assertTrue(message.ExtraInfo, message.ExtraInfo.contains("[3] inner"));
		assertEquals(message, e.HEMessage);
	}
}
