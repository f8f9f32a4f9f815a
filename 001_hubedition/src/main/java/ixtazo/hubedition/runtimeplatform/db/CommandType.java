/*
 * Maps three int constants to and from their names. toString turns a value into its name, the
 * parse overloads turn a name back into a value, and getNames lists the names in declaration
 * order.
 */
package ixtazo.hubedition.runtimeplatform.db;

public final class CommandType
{
	public final static int StoredProcedure = 0x00000004;

	public final static int TableDirect = 0x00000200;

	public final static int Text = 0x00000001;

	/**
	 * Any value other than the three constants yields null; for example, toString(2) returns null.
	 */
	public final static String toString(int p)
	{
		if (p == StoredProcedure)
			return "StoredProcedure";
		if (p == TableDirect)
			return "TableDirect";
		if (p == Text)
			return "Text";

		return null;
	}

	/**
	 * Matching is exact and case-sensitive, so "text" throws here.
	 */
	public final static int parse(String p) throws IllegalArgumentException
	{
		if (p.equals("StoredProcedure"))
			return StoredProcedure;
		if (p.equals("TableDirect"))
			return TableDirect;
		if (p.equals("Text"))
			return Text;

		throw new IllegalArgumentException("Unknown constant for type CommandType: " + p);
	}

	/**
	 * When ignoreCase is false this defers to the exact parse; when it is true, "text" returns
	 * Text.
	 */
	public final static int parse(String p, boolean ignoreCase)
		throws IllegalArgumentException
	{
		if (!ignoreCase)
			return parse(p);

		if (p.equalsIgnoreCase("StoredProcedure"))
			return StoredProcedure;
		if (p.equalsIgnoreCase("TableDirect"))
			return TableDirect;
		if (p.equalsIgnoreCase("Text"))
			return Text;

		throw new IllegalArgumentException("Unknown constant for type CommandType: " + p);
	}

	public final static String[] getNames()
	{
		// A new array is built on each call, so a caller that changes it affects no other caller.
		String[] value = new String[3];
		value[0] = "StoredProcedure";
		value[1] = "TableDirect";
		value[2] = "Text";

		return value;
	}
};
