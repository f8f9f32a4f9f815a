/*
 * Formats error details and exceptions into single log4j ERROR messages, using the logger named
 * "global" when none is given. Every logException and logStackTrace overload funnels into
 * logException(Logger, Exception, String). The getStackTrace helpers render stack frames as text
 * without logging anything.
 */
package ixtazo.hubedition.util;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class LogUtils
{
	public static void logError
	(
		Logger log,
		DateTime date,
		String errMsg,
		int errCode,
		int aptId,
		int messageId,
		String appCtx,
		String appData,
		String contextFrames
	)
	{
		if ( log == null )
		{
			log = Logger.getLogger( "global" );
		}

		// errMsg, appCtx and contextFrames are dereferenced for the initial capacity, so all three
		// must be non-null, as must date.
		StringBuffer buf = new StringBuffer( errMsg.length() + appCtx.length() + contextFrames.length() );

		// Fields are joined by ";" in the order date, errMsg, errCode, aptId, messageId, appCtx,
		// contextFrames, giving for example "date;Disk full;5;12;3;ctx;frames".
		buf.append( date.toString() );
		buf.append(";");
		buf.append( String.valueOf( errMsg ) );
		buf.append(";");
		buf.append( String.valueOf( errCode ) );
		buf.append(";");
		buf.append( String.valueOf( aptId ) );
		buf.append(";");
		buf.append( String.valueOf( messageId ) );
		buf.append(";");
		buf.append( appCtx );
		buf.append(";");
		buf.append( contextFrames );

		log.log( Level.ERROR, buf.toString() );
	}

    public static void logException( Logger log,
                                     final Exception ex,
                                     final String messageContext )
    {
        final StringWriter stringWriter = new StringWriter();
        final PrintWriter pw = new PrintWriter( stringWriter );
        // printStackTrace writes the full trace, including any cause chain, into the string
        // buffer.
        ex.printStackTrace( pw );

        final StringBuffer buffer = new StringBuffer();
        if ( messageContext != null )
        {
            // The context, when given, becomes the first line of the message.
            buffer.append( messageContext + '\n' );
        }
        buffer.append( "Exception: " ).append( ex.getClass() );
        buffer.append( " raised with reason: " ).append( ex.getMessage() );
        buffer.append( " and stack trace: \n" ).append( stringWriter.getBuffer() );

        if ( log == null )
        {
            log = Logger.getLogger( "global" );
        }

        log.error( buffer.toString() );
    }


    public static void logException( final Logger log,
                                     final Exception ex )
    {
        LogUtils.logException( log, ex, null );
    }


    public static void logException( final Logger log,
                                     final Throwable th,
                                     final String messageContext )
    {
        // Wrapping makes the logged class java.lang.Exception with th.toString() as its message,
        // and the original trace appears under "Caused by".
        LogUtils.logException( log, new Exception( th ), messageContext );
    }


    public static void logException( final Logger log,
                                     final Throwable th )
    {
        LogUtils.logException( log, new Exception( th ), null );
    }

    public static void logStackTrace( final Logger log,
                                      final Exception ex,
                                      final String messageContext )
    {
        LogUtils.logException( log, ex, messageContext );
    }


    public static void logStackTrace( final Logger log,
                                      final Throwable th,
                                      final String messageContext )
    {
        LogUtils.logException( log, new Exception( th ), messageContext );
    }

    public static String getStackTrace(Throwable t)
	{
		StackTraceElement [] frames = t.getStackTrace();
		StringBuffer buffer = new StringBuffer();
		// Each frame is prefixed with "   at " and separated by CRLF, with none after the last;
		// two frames give "   at A\r\n   at B".
		for (int i = 0; i < frames.length; i++)
		{
			buffer.append("   at ");
			buffer.append(frames[i].toString());
			if (i != frames.length -1)
				buffer.append("\r\n");
		}
		return buffer.toString();
	}

	public static String getStackTraceExceptTop(int skipCount, Throwable t)
	{
		StackTraceElement [] frames = t.getStackTrace();
		StringBuffer buffer = new StringBuffer();
		// Frames before skipCount are omitted: with 5 frames and skipCount 2, frames 2 to 4 are
		// printed, and a skipCount of 5 or more gives "".
		for (int i = skipCount; i < frames.length; i++)
		{
			buffer.append("   at ");
			buffer.append(frames[i].toString());
			if (i != frames.length -1)
				buffer.append("\r\n");
		}
		return buffer.toString();
	}
}
