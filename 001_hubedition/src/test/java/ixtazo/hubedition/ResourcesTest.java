/*
 * JUnit checks that resources survive a round trip through the writer and reader unchanged. It
 * also checks that the resource manager falls back from a specific locale to the default
 * resources.
 */
package ixtazo.hubedition;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

public class ResourcesTest
{
	@Test
	public void writtenResourcesReadBackUnchanged() throws Exception
	{
		// The values cover spaces, line breaks, backslashes, escape text meant literally and the
		// empty string, and each must read back exactly.
		String[] values = { "two words", "line1\nline2\r\n", "C:\\new\\table", "\\n stays literal \\\\", "" };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ResourceWriter writer = new ResourceWriter(out);
		for (int i = 0; i < values.length; i++)
			writer.addResource("k" + i, values[i]);
		writer.close();

		ResourceReader reader = new ResourceReader(out.toByteArray());
		for (int i = 0; i < values.length; i++)
			assertEquals(values[i], reader.getString("k" + i));
	}

	@Test
	public void resxAndNameValueResourcesWithLocaleFallback() throws Exception
	{
		Map resources = new HashMap();
		resources.put("pt_PT", "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><data name=\"Hello\"><value>Ol\u00e1 &amp; bem-vindo</value></data></root>".getBytes("UTF-8"));
		// The empty key holds the default name=value resources with backslash-escaped spaces;
		// pt_PT holds resx XML whose &amp; must be decoded.
		resources.put("", "Hello=Hello\\ there\nBye=Good\\ bye\n".getBytes("UTF-8"));
		CompilerResourceManager manager = new CompilerResourceManager(resources);

		assertEquals("Ol\u00e1 & bem-vindo", manager.getString("Hello", new Locale("pt", "PT")));
		// Bye is missing from pt_PT, so it must come from the default entries; France has no
		// entries of its own at all.
		assertEquals("Good bye", manager.getString("Bye", new Locale("pt", "PT")));
		assertEquals("Hello there", manager.getString("Hello", Locale.FRANCE));
	}
}
