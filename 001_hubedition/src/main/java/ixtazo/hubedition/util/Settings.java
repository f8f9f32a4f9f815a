package ixtazo.hubedition.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Properties;

/**
 * Machine settings read once, when the class loads, from the key=value file machine.conf. Its path
 * is the system property "machine.conf" (default: machine.conf in the working directory); a missing
 * file leaves every key unset. A system property of the same name as a key overrides the file.
 */
public class Settings
{
	private static Properties settings = new Properties();

	static
	{
		String path = System.getProperty("machine.conf", "machine.conf");
		try
		{
			InputStream in = new FileInputStream(path);
			try
			{
				settings.load(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			System.err.println("Could not read the settings file " + path + ": " + e.getMessage());
		}
	}

	/**
	 * Returns null when the key is set nowhere.
	 */
	public static String get(String key)
	{
		return System.getProperty(key, settings.getProperty(key));
	}

	public static String getHost()
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch (Exception e)
		{
			return "localhost";
		}
	}
}
