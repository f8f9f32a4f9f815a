/*
 * Ordered list of Match objects; only classes in this package can add to it.
 */
package ixtazo.hubedition.util;

import java.util.ArrayList;

public class MatchCollection
{
	private ArrayList matches = new ArrayList();

	void add(Match m)
	{
		matches.add(m);
	}

	public int size()
	{
		return matches.size();
	}

	public Match get(int i)
	{
		return (Match) matches.get(i);
	}
}
