package ixtazo.hubedition.util;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Separators, digits and symbols for the "N" (number), "C" (currency) and "P" (percent) formats.
 * The no-argument form has the invariant culture's values. Formatting and parsing keep no state,
 * so one instance can be shared between threads once it is set up.
 */
public class NumberFormatInfo
{
	private String numberDecimalSeparator = ".";
	private int numberDecimalDigits = 2;
	private String numberGroupSeparator = ",";
	private int numberGroupSize = 3;

	private String currencyDecimalSeparator = ".";
	private int currencyDecimalDigits = 2;
	private String currencyGroupSeparator = ",";
	private int currencyGroupSize = 3;
	private String currencySymbol = "\u00a4";

	private String percentDecimalSeparator = ".";
	private int percentDecimalDigits = 2;
	private String percentGroupSeparator = ",";
	private int percentGroupSize = 3;
	private String percentSymbol = "%";

	public NumberFormatInfo()
	{
	}

	public NumberFormatInfo(Locale locale)
	{
		DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(locale);
		numberDecimalSeparator = currencyDecimalSeparator = percentDecimalSeparator = String.valueOf(symbols.getDecimalSeparator());
		numberGroupSeparator = currencyGroupSeparator = percentGroupSeparator = String.valueOf(symbols.getGroupingSeparator());
		currencySymbol = symbols.getCurrencySymbol();
	}

	public void setNumberDecimalSeparator(String value) { numberDecimalSeparator = value; }
	public void setNumberDecimalDigits(int value) { numberDecimalDigits = value; }
	public void setNumberGroupSeparator(String value) { numberGroupSeparator = value; }
	public void setNumberGroupSize(int value) { numberGroupSize = value; }

	public void setCurrencyDecimalSeparator(String value) { currencyDecimalSeparator = value; }
	public void setCurrencyDecimalDigits(int value) { currencyDecimalDigits = value; }
	public void setCurrencyGroupSeparator(String value) { currencyGroupSeparator = value; }
	public void setCurrencyGroupSize(int value) { currencyGroupSize = value; }
	public void setCurrencySymbol(String value) { currencySymbol = value; }

	public void setPercentDecimalSeparator(String value) { percentDecimalSeparator = value; }
	public void setPercentDecimalDigits(int value) { percentDecimalDigits = value; }
	public void setPercentGroupSeparator(String value) { percentGroupSeparator = value; }
	public void setPercentGroupSize(int value) { percentGroupSize = value; }
	public void setPercentSymbol(String value) { percentSymbol = value; }

	/**
	 * Integers print plainly, with a leading '-' when negative and no grouping.
	 */
	public String format(int value)
	{
		return Integer.toString(value);
	}

	/**
	 * "N" gives -n, "C" gives $n and ($n), "P" gives n % and -n % of the value times 100; each
	 * always prints its number of decimal digits, rounding halves away from zero.
	 */
	public String format(String format, BigDecimal value)
	{
		if ("C".equals(format))
		{
			BigDecimal v = value.setScale(currencyDecimalDigits, BigDecimal.ROUND_HALF_UP);
			String n = currencySymbol + formatDigits(v.abs(), currencyDecimalSeparator, currencyGroupSeparator, currencyGroupSize);
			return v.signum() < 0 ? "(" + n + ")" : n;
		}
		if ("P".equals(format))
		{
			BigDecimal v = value.movePointRight(2).setScale(percentDecimalDigits, BigDecimal.ROUND_HALF_UP);
			return (v.signum() < 0 ? "-" : "") + formatDigits(v.abs(), percentDecimalSeparator, percentGroupSeparator, percentGroupSize) + " " + percentSymbol;
		}
		if ("N".equals(format))
		{
			BigDecimal v = value.setScale(numberDecimalDigits, BigDecimal.ROUND_HALF_UP);
			return (v.signum() < 0 ? "-" : "") + formatDigits(v.abs(), numberDecimalSeparator, numberGroupSeparator, numberGroupSize);
		}
		throw new IllegalArgumentException("Unknown number format: " + format);
	}

	private static String formatDigits(BigDecimal value, String decimalSeparator, String groupSeparator, int groupSize)
	{
		String digits = value.toPlainString();
		int point = digits.indexOf('.');
		String integral = point < 0 ? digits : digits.substring(0, point);
		StringBuffer sb = new StringBuffer(integral);
		if (groupSize > 0 && groupSeparator != null && groupSeparator.length() > 0)
		{
			for (int i = integral.length() - groupSize; i > 0; i -= groupSize)
				sb.insert(i, groupSeparator);
		}
		if (point >= 0)
			sb.append(decimalSeparator).append(digits.substring(point + 1));
		return sb.toString();
	}

	/**
	 * Reads a number written with this culture's separators; bad text throws NumberFormatException.
	 */
	public BigDecimal parse(String text)
	{
		String s = text.trim();
		if (numberGroupSeparator.length() > 0)
			s = StringUtils.replace(s, numberGroupSeparator, "");
		return new BigDecimal(StringUtils.replace(s, numberDecimalSeparator, "."));
	}
}
