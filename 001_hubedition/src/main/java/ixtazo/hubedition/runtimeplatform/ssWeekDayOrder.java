/*
 * Package-private table of five int constants with name conversion. toString maps 0 to 4 to names
 * such as _last and _1st, the parse overloads map names back, and getNames lists the names in
 * value order.
 */
package ixtazo.hubedition.runtimeplatform;

final class ssWeekDayOrder {
	public static final int _last = 0;

	public static final int _1st = 1;

	public static final int _2nd = 2;

	public static final int _3rd = 3;

	public static final int _4th = 4;

	/**
	 * Any value outside 0 to 4 returns null.
	 */
	public final static String toString(int p) {
		if (p == _last)
			return "_last";
		if (p == _1st)
			return "_1st";
		if (p == _2nd)
			return "_2nd";
		if (p == _3rd)
			return "_3rd";
		if (p == _4th)
			return "_4th";

		return null;
	}

	/**
	 * Matching is exact; an unknown name throws IllegalArgumentException, and a null name throws
	 * NullPointerException.
	 */
	public final static int parse(String p) throws IllegalArgumentException {
		if (p.equals("_last"))
			return _last;
		if (p.equals("_1st"))
			return _1st;
		if (p.equals("_2nd"))
			return _2nd;
		if (p.equals("_3rd"))
			return _3rd;
		if (p.equals("_4th"))
			return _4th;

		throw new IllegalArgumentException(
				"Unknown constant for type ssWeekDayOrder: " + p);
	}

	/**
	 * With ignoreCase true, "_LAST" parses to 0.
	 */
	public final static int parse(String p, boolean ignoreCase)
			throws IllegalArgumentException {
		if (!ignoreCase)
			return parse(p);

		if (p.equalsIgnoreCase("_last"))
			return _last;
		if (p.equalsIgnoreCase("_1st"))
			return _1st;
		if (p.equalsIgnoreCase("_2nd"))
			return _2nd;
		if (p.equalsIgnoreCase("_3rd"))
			return _3rd;
		if (p.equalsIgnoreCase("_4th"))
			return _4th;

		throw new IllegalArgumentException(
				"Unknown constant for type ssWeekDayOrder: " + p);
	}

	/**
	 * Index i of the returned array holds the name of value i; for example, value[0] is _last.
	 */
	public final static String[] getNames() {
		String[] value = new String[5];
		value[0] = "_last";
		value[1] = "_1st";
		value[2] = "_2nd";
		value[3] = "_3rd";
		value[4] = "_4th";

		return value;
	}
	
}
