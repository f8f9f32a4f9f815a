/*
 * Builds random passwords by drawing each character independently and uniformly from a fixed
 * alphabet, using one shared SecureRandom.
 */
package ixtazo.hubedition.runtimeplatform;

import java.security.SecureRandom;

public class RandomHelper
{
	private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final String NON_ALPHA = "!@#$%^&*()-_=+[]{};:,.<>/?";
	private static SecureRandom random = new SecureRandom();

	/**
	 * Letters and digits, plus punctuation when includeNonAlphaChars is set.
	 */
	public static String generatePassword(int length, boolean includeNonAlphaChars)
	{
		// The mixed alphabet has 88 characters, 62 alphanumeric plus 26 punctuation, so
		// punctuation is likely but not certain in a given password.
		String chars = includeNonAlphaChars ? ALPHANUMERIC + NON_ALPHA : ALPHANUMERIC;
		StringBuffer sb = new StringBuffer(length);
		// A length of 0 gives an empty string.
		for (int i = 0; i < length; i++)
			sb.append(chars.charAt(random.nextInt(chars.length())));
		return sb.toString();
	}
}
