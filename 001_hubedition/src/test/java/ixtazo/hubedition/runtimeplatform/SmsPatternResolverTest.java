/*
 * Checks that resolve replaces each <token> with the listener's result in parentheses, the
 * listener getting the lowercased name and the number as ExtraInfo; a null result gives (), a
 * token with a space stays as text, and with true some tokens such as <Word> and <number> stay
 * too.
 */
package ixtazo.hubedition.runtimeplatform;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SmsPatternResolverTest
{
	@Test
	public void tokensBecomeLookedUpValuesUnlessEscaped() throws Exception
	{
		SmsPatternResolver resolver = new SmsPatternResolver();
		resolver.SitePropertyLookup.addListener((SitePropertyLookupEventHandler)(sender, e) -> e.Name.equals("none") ? null : e.Name + "=" + e.ExtraInfo);

		assertEquals("Hi (name=1), <a b> (word=1) ()!", resolver.resolve("Hi <Name>, <a b> <word> <none>!", 1));
		assertEquals("(code=2) <Word> <number> <Sentence> (x=2)", resolver.resolve("<code> <Word> <number> <Sentence> <x>", 2, true));
	}
}
