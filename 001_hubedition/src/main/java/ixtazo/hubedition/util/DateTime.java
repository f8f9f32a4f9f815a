package ixtazo.hubedition.util;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import ixtazo.hubedition.runtimeplatform.db.OSResultSet;

/**
 * Represents a point in time held in a Calendar set to the default time zone. The add and subtract
 * methods return new instances.
 */
public class DateTime implements Externalizable {
	
	private static final long serialVersionUID = 1L;
	private Calendar calendar;
	
	// the smallest possible value
	private static DateTime MinValue = new DateTime(1,1,1);
	
	// the largest possible value
	private static DateTime MaxValue = new DateTime(9999,12,31);

	public DateTime() {
		
		// Externalizable also needs this public no-arg constructor before readExternal sets the
		// time.
		this(Calendar.getInstance());
	}

	public DateTime(long timeInMillis) {

		this.calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTimeInMillis(timeInMillis);
	}
	
	/**
	 * The calendar is kept, not copied, and its time zone is changed, so the caller should not go
	 * on using it.
	 */
	public DateTime(Calendar cal) {
	
		calendar = cal;
		calendar.setTimeZone(TimeZone.getDefault());
	}

	public DateTime(int year, int month, int day)
	{
		this(year, month, day, 0, 0, 0);
	}

	public DateTime(int year, int month, int day, int hour, int minute, int second) {
	
		calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getDefault());
		// Months are 1-based here but 0-based in Calendar. Milliseconds are cleared so that equal
		// fields give equal values.
		calendar.set(year, month - 1 , day, hour, minute, second);
		calendar.set(Calendar.MILLISECOND, 0);
	}
	
	public DateTime(Date date)
	{
		this.calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getDefault());
		
		// a null date becomes 1900-01-01 00:00:00
		if (date != null)
		{
            calendar.setTime(date);
		}
		else
		{
            calendar.set(1900, 0, 1, 0, 0, 0);
			calendar.set(Calendar.MILLISECOND, 0);
		}
	}
	
	public long getTicks()
	{
		// Returns milliseconds since the epoch times ten, so one second is 10,000 ticks.
		return calendar.getTimeInMillis() * 10;
	}
	
	public int getYear()
	{
		return calendar.get(Calendar.YEAR);
	}
	
	public int getMonth()
	{
		return calendar.get(Calendar.MONTH) + 1;
	}
	
	public int getDay()
	{
		return calendar.get(Calendar.DAY_OF_MONTH);		
	}
	
	public int getHour()
	{
		return calendar.get(Calendar.HOUR_OF_DAY);
	}
	
	public int getMinute()
	{
		return calendar.get(Calendar.MINUTE);
	}
	
	public int getSecond()
	{
		return calendar.get(Calendar.SECOND);
	}
	
	private DateTime add(int operation, int value)
	{
		// clone so that this DateTime is left unchanged
		Calendar clonedCalendar = (Calendar)this.calendar.clone();
		clonedCalendar.add(operation, value);
		return new DateTime(clonedCalendar);
	}
	
	public DateTime add(TimeSpan timeSpan)
	{
		// Adds elapsed milliseconds. addDays instead adjusts the calendar field and keeps the
		// wall-clock time across a daylight-saving change.
		long newTimeInMilliSeconds = (long) (calendar.getTimeInMillis() + timeSpan.getTotalMilliseconds());
		
		return new DateTime(newTimeInMilliSeconds);
	}
	
	public DateTime subtract(TimeSpan timeSpan)
	{
		long newTimeInMilliSeconds = (long) (calendar.getTimeInMillis() - timeSpan.getTotalMilliseconds());
		
		return new DateTime(newTimeInMilliSeconds);
	}
	
	public DateTime addYears(int value)
	{
		return add(Calendar.YEAR, value);
	}
	
	public DateTime addMonths(int value)
	{
		return add(Calendar.MONTH, value);
	}
	
	public DateTime addDays(int value)
	{
		return add(Calendar.DAY_OF_MONTH, value);
	}
	
	public DateTime addHours(int value)
	{
		return add(Calendar.HOUR_OF_DAY, value);
	}
	
	public DateTime addMinutes(int value) 
	{
		return add(Calendar.MINUTE, value);
	}
	
	public DateTime addSeconds(int value)
	{
		return add(Calendar.SECOND, value);
	}
	
	public DateTime addMilliseconds(int value)
	{
		return add(Calendar.MILLISECOND, value);
	}
	
	/**
     * Returns a DateTime equivalent to the date
     * portion of this instance, with the time portion
     * set to to midnight (00:00:00).
     * @return The date portion of this instance.
     */
	public DateTime getDate()
	{
		// Rebuilt from the fields at midnight in the default time zone.
		return new DateTime(this.getYear(), this.getMonth(), this.getDay());
	}
		
	public int getDayOfWeek()
	{
		// Calendar numbers Sunday 1 to Saturday 7; this returns Sunday 0 to Saturday 6.
		return calendar.get(Calendar.DAY_OF_WEEK) -1;
	}
        
	public static DateTime getNow()
	{
		return new DateTime(Calendar.getInstance());
	}
	
	public static DateTime getToday()
	{
		Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return new DateTime(today);
	}

	/**
	 * The result is positive when this instance is later than rhs.
	 */
	public TimeSpan subtract(DateTime rhs) 
	{		
		return TimeSpan.fromMilliseconds(calendar.getTimeInMillis() - rhs.calendar.getTimeInMillis());
	}
	
	public String toString()
	{
        DateTimeFormatInfo info = new DateTimeFormatInfo();
		return info.format("dd-MM-yyyy H:mm:ss", this);
	}
	
	public Date toDate()
	{
		return calendar.getTime();
	}
	
	/**
	 * Only the millisecond instant is stored. The time zone is not, so a value read back takes the
	 * reader's default zone.
	 */
	public void readExternal(ObjectInput stream)
	throws IOException, ClassNotFoundException
	{
		calendar.setTimeInMillis(stream.readLong());
	}

	public void writeExternal(ObjectOutput stream) throws IOException
	{
		stream.writeLong(calendar.getTimeInMillis());
	}
	
	public boolean equals(Object obj)
	{
		if( obj instanceof DateTime )
		{
			DateTime dt = (DateTime)obj;
			// Calendar.equals also compares settings such as time zone and leniency, so two values
			// can be unequal here while compareTo returns 0.
			return this.calendar.equals(dt.calendar);
		}
		else
		{
			return false;
		}
	}

    public static boolean equals(DateTime dt1, DateTime dt2)
    {
        if(dt1 != null && dt2 != null)
            return dt1.equals(dt2);
        else
            return dt1 == dt2;
    }
    
    public static DateTime parse(String dateTimeExpression) throws ParseException {
        
        DateTimeFormatInfo info = new DateTimeFormatInfo();
        return info.parse(dateTimeExpression);
        
    }
	
	/**
	 * @return the value 0 if the argument Date is equal to this Date; a value less 
	 * than 0 if this Time es less than the Time paramater; and a value greater 
	 * than 0 if this Time is greater than the Time parameter.
	 */
	public int compareTo(DateTime dateTime)
	{
        // Returns only -1, 0 or 1; isLessThan and isGreaterThan test for exactly those values.
        long difference = calendar.getTimeInMillis() - dateTime.calendar.getTimeInMillis();
		
		if(difference > 0)
			return 1;
		else if(difference < 0)
			return -1;
		else 
			return 0;
	}
	
	public int hashCode()
	{
		return calendar.hashCode();
	}
	
	public Calendar getCalendar()
	{
		return (Calendar)calendar.clone();
	}
	
	public static DateTime getMinValue() {
		
		return MinValue;
	}
	
	public static DateTime getMaxValue() {
		
		return MaxValue;
	}
	
	public static int daysInMonth(int year, int month) {
		
		// Day 0 rolls back to the last day of the previous month, which lets month be 1-based. For
		// example, daysInMonth(y, 2) sets day 0 of March and reports the length of February.
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, 0); // 0 on the day feild
		
		return cal.getActualMaximum(Calendar.DATE);
	}
	
	public boolean isLessThan(DateTime rhs) {
		
		if (this.compareTo(rhs) == -1)
			return true;
		else 
			return false;
	}
	
	public boolean isGreaterThan(DateTime rhs) {
		if (this.compareTo(rhs) == 1)
			return true;
		else 
			return false;
	}

    public TimeSpan getTimeOfDay()
    {
        // Milliseconds are dropped.
        return new TimeSpan(getHour(), getMinute(), getSecond());
    }

	public DateTime toLocalTime()
	{
		// Shares this calendar rather than copying it, and resets it to the default zone.
		return new DateTime(calendar);
	}
	
	/**
     * The kind of value held, one of the constants below.
     */
	public int type = -1;
	
	// final states
	public final static int NOT_DEFINED = -1;
	public final static int DATE_TIME = 0;
	public final static int DATE = 1;
	public final static int TIME = 2;
	
	/**
     * Returns the object itself if it is a DateTime, otherwise reads the date from the result set.
     * @param o Object that may already be a DateTime
     * @param resultSet result set where read it from
     * @param intColumn the column to read
     * @return the calculated DateTime 
     * @exception Exception throws SQL or cast exceptions
     */
	public static DateTime getDateTime(Object o, OSResultSet resultSet, int intColumn) throws Exception
	{
		// The result set is read only when o is not already a DateTime; a null o reads it.
		if(o instanceof DateTime)
			return (DateTime) o;
		else
			return resultSet.getDate(intColumn);
	}
	
	public static void clearStaticVariables()
	{
		// After this, getMinValue and getMaxValue return null.
		MinValue = null;
		MaxValue = null;
	}
}
