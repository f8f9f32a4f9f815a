package ixtazo.hubedition.util;

import gnu.regexp.REMatch;

import java.util.regex.Matcher;

/**
 * Holds one regex match from either java.util.regex or gnu.regexp; each non-default constructor
 * sets exactly one of matcher and gnuMatcher.
 */
public class Match
{
	Matcher matcher;
	int matcherPos;
	String group;
	REMatch gnuMatcher;

	Match( REMatch gnuMatcher )
	{
		this.matcher = null;
		this.matcherPos = gnuMatcher.getStartIndex();
		this.group = gnuMatcher.toString();
		this.gnuMatcher = gnuMatcher;
	}

	Match()
	{
	}

	Match( Matcher matcher )
	{
		this.matcher = matcher;
		this.matcherPos = matcher.start();
		this.group = matcher.group();
		this.gnuMatcher = null;
	}

	/**
	 * A shared Matcher may have moved on to a later match or past the last one, so the search is
	 * re-run from the stored start before groups are read.
	 */
	private void positionMatcher()
	{
		matcher.find( matcherPos );
	}

	public String group()
	{
		return group;
	}

	public String group( int g )
	{
		if ( matcher != null )
		{
			positionMatcher();
			return matcher.group( g );
		}
		else
		{
			return gnuMatcher.toString( g );
		}
	}

	public int groups()
	{
		if ( matcher != null )
		{
			return matcher.groupCount();
		}
		else
		{
			int i = 1;

			// Counts groups from 1 until one has no start index: if groups 1 and 2 matched and 3
			// did not, the result is 2.
			while ( gnuMatcher.getStartIndex( i ) != -1 )
			{
				i++;
			}

			return i - 1;
		}
	}

	public int start()
	{
		return matcherPos;
	}

	public int start( int group )
	{
		if ( matcher != null )
		{
			positionMatcher();
			return matcher.start( group );
		}
		else
		{
			return gnuMatcher.getStartIndex( group );
		}
	}
}
