/*
 * Writer that prefixes each output line with indentString repeated indent times before forwarding
 * text to an inner PrintWriter. The indent is written lazily: printIndent emits it only at the
 * first output of a line, and println sets lineIsEmpty so the next output indents again. The
 * Writer write methods route through print, so text written by generic Writer users is indented
 * the same way.
 */
package ixtazo.hubedition.util;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class IndentedPrintWriter extends StringWriter
{
	private PrintWriter out;
	private String indentString = "\t";
	private boolean lineIsEmpty = true;
	private int indent = 0;


	public IndentedPrintWriter(OutputStream out)
	{
		// Wrapping streams and writers in a PrintWriter with autoflush on makes every println
		// flush.
		this.out = new PrintWriter( out, true );
	}

	public IndentedPrintWriter( OutputStream out, String indentString )
	{
		this.out = new PrintWriter( out, true );
		this.indentString = indentString;
	}


	public IndentedPrintWriter( Writer out )
	{
		this.out = new PrintWriter( out, true );
	}

	public IndentedPrintWriter( Writer out, String indentString )
	{
		this.out = new PrintWriter( out, true );
		this.indentString = indentString;
	}


	public IndentedPrintWriter(PrintWriter out)
	{
		this.out = out;
	}

	public IndentedPrintWriter( PrintWriter out, String indentString )
	{
		this.out = out;
		this.indentString = indentString;
	}


	public int getIndent()
	{
		return indent;
	}

	public void setIndent( int indent )
	{
		this.indent = indent;
	}

	public void incrIndent()
	{
		indent++;
	}

	public void decrIndent()
	{
		// There is no lower bound, so extra calls drive the indent negative, which then prints no
		// prefix.
		indent--;
	}

	/**
	 * With indent 2 and "\t", print("a"), print("b"), println() produce "\t\tab" and a newline.
	 * Newlines inside printed strings do not reset lineIsEmpty; only println starts a newly
	 * indented line. A zero or negative indent writes nothing.
	 */
	private void printIndent()
	{
		if ( !lineIsEmpty )
		{
			return;
		}

		lineIsEmpty = false;

		for ( int i = 0 ; i < indent ; i++ )
		{
			out.print( indentString );
		}
	}

	public void print(boolean b)
	{
		printIndent();
		out.print( b );
	}

	public void print(char c)
	{
		printIndent();
		out.print( c );
	}

	public void print(double d)
	{
		printIndent();
		out.print( d );
	}

	public void print(float f)
	{
		printIndent();
		out.print( f );
	}

	public void print(int i)
	{
		printIndent();
		out.print( i );
	}

	public void print(long l)
	{
		printIndent();
		out.print( l );
	}

	public void print(Object object)
	{
		printIndent();
		out.print( object );
	}

	public void print( String string )
	{
		printIndent();
		out.print( string );
	}

	public void println(boolean x)
	{
		printIndent();
		out.println( x );
		lineIsEmpty = true;
	}

	public void println(char x)
	{
		printIndent();
		out.println( x );
		lineIsEmpty = true;
	}

	public void println(double x)
	{
		printIndent();
		out.println( x );
		lineIsEmpty = true;
	}

	public void println(float x)
	{
		printIndent();
		out.println( x );
		lineIsEmpty = true;
	}

	public void println(int x)
	{
		printIndent();
		out.println( x );
		lineIsEmpty = true;
	}

	public void println(long x)
	{
		printIndent();
		out.println( x );
		lineIsEmpty = true;
	}

	public void println(Object x)
	{
		printIndent();
		out.println( x );
		lineIsEmpty = true;
	}

	public void println( String x )
	{
		printIndent();
		out.println( x );
		lineIsEmpty = true;
	}

	/**
	 * A bare println skips printIndent, so blank lines carry no trailing indent whitespace.
	 */
	public void println()
	{
		out.println();
		lineIsEmpty = true;
	}

	public Writer getInnerWriter()
	{
		return out;
	}

	@Override
	public void flush()
	{
		out.flush();
	}

	@Override
	public void close()
	{
		// close only flushes, leaving the inner writer open for its owner.
		out.flush();
	}

	@Override
	public void write( String s )
	{
		this.print( s );
	}

	@Override
	public void write( String s, int off, int len )
	{
		// Only the requested slice is printed, so the indent logic sees just that text.
		this.print( s.substring( off, off + len ) );
	}

	@Override
	public void write( char[] cbuf, int off, int len )
	{
		this.print( new String( cbuf, off, len ) );
	}

	@Override
	public void write( int c )
	{
		this.print( (char) c );
	}

	public void writeLine( String line )
	{
		this.println( line );
	}
}
