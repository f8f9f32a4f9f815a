/*
 * Builds Locale objects from culture names such as "en" or "en-US", rejecting any whose language
 * or country is not in Java's ISO code lists, and derives a default locale from the LANG
 * environment variable, falling back to the JVM default.
 */
package ixtazo.hubedition.util;

import java.util.Arrays;
import java.util.Locale;

public class LocaleUtils
{
	public static Locale createLocale( String rfcisoCultureName )
	{
		String[] splitCultureName = rfcisoCultureName.split( "-" );
		Locale locale = null;

		// One part gives a language-only locale and two parts a language and country; three or
		// more leave locale null, which the check below rejects.
		if ( splitCultureName.length == 1 )
		{
			locale = new Locale( rfcisoCultureName );
		}
		else if ( splitCultureName.length == 2 )
		{
			locale = new Locale( splitCultureName[0], splitCultureName[1] );
		}

		// An empty country is allowed, so "en" passes; "en-XX" fails because XX is not an ISO
		// country code.
		if ( locale == null ||
				!Arrays.asList( Locale.getISOLanguages() ).contains( locale.getLanguage() ) ||
				( !locale.getCountry().equals( "" ) && !Arrays.asList( Locale.getISOCountries() ).contains( locale.getCountry() ) ) )
		{
			throw new IllegalArgumentException( String.format( "Culture name %s is not supported.", rfcisoCultureName ) );
		}

		return locale;
	}

	public static Locale getDefaultLocale()
	{
		Locale locale = null;

		String langEnvVariable;
		try
		{
			langEnvVariable = System.getenv( "LANG" );
			
			if ( langEnvVariable != null )
			{
				// LANG like "de_DE.UTF-8" drops the encoding after the dot and turns "de_DE" into
				// "de-DE"; a value like "C" fails validation and falls through to the JVM default.
				String[] language = langEnvVariable.split( "\\." );

				try
				{
					locale = createLocale( language[0].replace( '_', '-' ) );	
				}
				catch ( IllegalArgumentException ex )
				{
					locale = null;
				}
			}

		}
		catch ( SecurityException ex )
		{
			// A SecurityException from reading the environment also ends in the JVM default.
			langEnvVariable = null;
		}

		if (locale == null)
		{
			locale = Locale.getDefault();
		}

		return locale;
	}
}
