package ixtazo.hubedition.util;

import java.util.Collection;
import java.util.List;

public class ArrayUtils
{
	/**
	 * A null source adds nothing.
	 */
	public static void addAll(List dest, Collection src)
	{
		if (src != null)
			dest.addAll(src);
	}
}
