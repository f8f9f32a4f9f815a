package ixtazo.hubedition.util;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A NodeList that holds the nodes added to it, not a live view of the document.
 */
public class OSNodeList implements NodeList
{
	private ArrayList nodes = new ArrayList();

	public void add(Node n)
	{
		nodes.add(n);
	}

	public Node item(int index)
	{
		return index >= 0 && index < nodes.size() ? (Node) nodes.get(index) : null;
	}

	public int getLength()
	{
		return nodes.size();
	}
}
