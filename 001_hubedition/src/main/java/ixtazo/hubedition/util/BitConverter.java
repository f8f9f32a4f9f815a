package ixtazo.hubedition.util;

public class BitConverter {
	public BitConverter() {
	}
	
	/**
	 * Returns the hexadecimal representation of the bytes, separated by dashes
	 * @param bytes the bytes to convert to string
	 * @return  the hexadecimal string
	 */
	public static String toString(byte[] bytes)
	{
		// Each byte becomes two hex digits plus a dash, so {0x0A, 0xFF} gives "0A-FF".
		StringBuffer buffer = new StringBuffer(bytes.length * 3);

		for (int i = 0; i < bytes.length; i++)
		{
			if (i != 0)
				buffer.append('-');

			int val = bytes[i];
			// Java bytes are signed, so -1 becomes 255 here.
			if (val < 0)
				val = 256 + val;

			if (val < 16)
				buffer.append('0');

			buffer.append(Integer.toHexString(val).toUpperCase());
		}

		return buffer.toString();
	}
	
	/**
	 * Returns an Int.
	 * @param bytes the bytes to convert
	 * @param startIndex The index of binary to be converted into an Int
	 * @return  An Int
	 */
	public static int toInt32(byte[] bytes, int startIndex)
	{
		// Reads every byte from startIndex to the end as one big-endian hex number, not just four
		// bytes; {0x01, 0x02} gives 258.
		byte[] tail;

		if (startIndex == 0)
			tail = bytes;
		else
		{
			tail = new byte[bytes.length - startIndex];
			int count = 0;
			for (int i = startIndex; i < bytes.length; i++, count++)
				tail[count] = bytes[i];
		}
		String str = toString(tail).replaceAll("-", "");
		// Values above Integer.MAX_VALUE are parsed as a long and truncated, so "FFFFFFFF" gives
		// -1.
		try
		{
			return Integer.valueOf(str, 16).intValue();
		}
		catch (Exception e)
		{
			/* O número é grande demais mas tem que ficar um int */
			return (int)Long.valueOf(str, 16).longValue();
		}
	}
	
	/**
	 * Returns an short.
	 * @param bytes the bytes to convert
	 * @param startIndex The index of binary to be converted into a short
	 * @return  A short
	 */
	public static short toInt16(byte[] bytes, int startIndex)
	{
		short val = (short) ((bytes[startIndex] & 0xFF) + 256 * bytes[startIndex + 1]);
		if (val < 0)
			val += 65536;
		return val;
	}
	
	/**
	 * Writes the low byte first and maps negatives into 0..65535: 258 gives {0x02, 0x01}, and -1
	 * gives {0xFF, 0xFF}.
	 */
	public static byte[] getBytes(short val) {
        byte[] result = new byte[2];
        int x = val;
        if(val<0) {
        	x += 65536;
        }
        result[0] = (byte) (x % 256);
        result[1] = (byte) (x / 256);
        return result;
    }
	
	
	/**
	 * "x" or "X" selects hex in that case, with an optional minimum digit count, so 10 with "X4"
	 * gives "000A". Any other format, or an empty one, gives decimal.
	 */
	public static String toString(byte value,
			String toStringFormat)
	{
		char special = (toStringFormat.length() > 0) ? toStringFormat.charAt(0) : '\0';

		if (Character.toLowerCase(special) == 'x')
		{
			String result = Integer.toString(value & 0xFF, 16);

			/* Set the case of the string */
			if (special == 'X')
				result = result.toUpperCase();
			else
				result = result.toLowerCase();

			if (toStringFormat.length() > 1)
			{
				int resultMinDigits = Integer.parseInt(toStringFormat.substring(1));
				while (result.length() < resultMinDigits)
					result = "0" + result;
			}

			return result;
		}

		return "" + value;
	}
}
