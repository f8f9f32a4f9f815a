/*
 * Cursor over a list of nodes.
 */
package ixtazo.hubedition.util;

import java.util.List;

/**
 * Enumerates a list of nodes; starts before the first.
 */
public class NodeListEnumerator implements Enumerator
{
	private List nodes;
	private int index = -1;

	public NodeListEnumerator(List nodes)
	{
		this.nodes = nodes;
	}

	public boolean moveNext()
	{
		// The index stops at size, so calls past the end keep returning false; getCurrent before
		// the first moveNext or after the end throws from the list.
		if (index < nodes.size())
			index++;
		return index < nodes.size();
	}

	public void reset()
	{
		index = -1;
	}

	public Object getCurrent()
	{
		return nodes.get(index);
	}
}
