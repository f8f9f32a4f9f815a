/*
 * Reads a whole Reader or InputStream into memory, reads single text lines, and writes lines to a
 * Writer or OutputStream. The methods are independent static helpers, and none of them closes the
 * stream it is given.
 */
package ixtazo.hubedition.util;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import org.apache.log4j.Logger;

public class StreamUtils
{
	private static Logger log = Logger.getLogger(StreamUtils.class.getName());

	/**
	 * Joins 512-char chunks until read returns -1. On an IOException the partial text is dropped
	 * and an empty string is returned.
	 */
	public static String readToEnd(Reader reader)
	{
		// Read all content from the reader, returning a string
		StringBuffer 	sb 			= new StringBuffer();
		int				bufferSize  = 512;
		char[] 			buffer 		= new char[bufferSize];
		int read = -1;
		try
		{
			log.debug("Starting readToEnd");
			while( (read = reader.read(buffer, 0, bufferSize) ) > 0)
			{
				log.debug("Read " + read + " bytes");
				sb.append(buffer, 0, read);
			}
			log.debug("Done readToEnd");
		}
		catch (IOException ioe)
		{
			// Just return an empty string:
			return new String();
		}
		return sb.toString();
	}

    /**
     * Returns text up to the next '\n' with every '\r' dropped, so "ab\r\n" gives "ab". Reading
     * also stops at end of stream or at a char with code 0.
     */
    public static String readLine(Reader reader) throws IOException
    {
    	StringBuffer sb = new StringBuffer();
        int ch = 0;
        while( (ch = reader.read()) > 0 && ch != '\n' )
        {
        	// Ignore '\r' characters
        	if (ch != '\r')
        		sb.append((char)ch);
        }
        return sb.toString();
    }

    public static void writeLine(Writer writer, String s) throws IOException
    {
        // newLine writes the platform separator. The flush pushes the text through, because the
        // wrapper is not kept after this call.
        BufferedWriter bw = new BufferedWriter(writer);
        bw.write(s);
        bw.newLine();
        bw.flush();
    }

    public static void writeLine(OutputStream outputStream, String s) throws IOException
    {
        // Uses the platform default charset and always ends the line with a single '\n'.
        outputStream.write(s.getBytes());
        outputStream.write('\n');
    }

    public static byte[] readToEnd(InputStream is) throws IOException
    {
        // Read the content up to the end of the stream, returning a byte array unlike the readToEnd for chars
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int            read          = 0;
        int            bufferSize    = 512;
        byte[]        chunk         = new byte[bufferSize];
        while((read = is.read(chunk, 0, bufferSize)) != -1)
        {
            buffer.write(chunk, 0, read);
        }

        return buffer.toByteArray();
    }
}
