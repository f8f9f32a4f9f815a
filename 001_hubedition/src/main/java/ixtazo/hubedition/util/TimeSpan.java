/*
 * Stores a duration as a signed count of whole milliseconds and converts it to and from ticks of
 * 100 nanoseconds (10,000 per millisecond), so any part of a tick value below one millisecond is
 * dropped on the way in. Factories and constructors build that count from ticks, milliseconds,
 * seconds or day/hour/minute/second parts, and the getters split it back into parts or totals.
 * Arithmetic goes through ticks and back. toString renders "[-][d.]hh:mm:ss[.fffffff]", parse
 * reads that shape back, and ordering compares the millisecond counts.
 */
package ixtazo.hubedition.util;

import java.text.ParseException;

/**
 * This class represents a duration of time.
 */
public class TimeSpan implements Comparable {

    /**
     * Shared mutable instance for a zero duration; clearStaticVariables sets it to null.
     */
    public static TimeSpan Zero = new TimeSpan(0);

    /**
     * The number of ticks per second.
     */
    public static final long TicksPerSecond = 10000000;

    /**
     * The number of ticks per millisecond.
     */
    public static final long TicksPerMillisecond = 10000;

    private static final long MILLIS_PER_DAY          = 24*60*60*1000;
    private static final long MILLIS_PER_HOUR         = 60*60*1000;
    private static final long MILLIS_PER_MINUTE       = 60*1000;
    private static final long MILLIS_PER_SECOND       = 1000;

    /**
     * The only state: whole milliseconds, negative for a negative span.
     */
    private long milliseconds;

    public TimeSpan(long ticks) {
        // Integer division truncates toward zero, so 25,000 ticks give 2 ms and -5,000 ticks give
        // 0.
        this.milliseconds   = ticks / TicksPerMillisecond;
    }

    /**
     * The boolean only sets this signature apart from the public ticks constructor; its value is
     * ignored.
     */
    private TimeSpan(long milliseconds, boolean x) {
        this.milliseconds   = milliseconds;
    }

    public static TimeSpan fromMilliseconds(double milliseconds) {
        // The cast truncates toward zero, so 2.9 gives 2 ms.
        return new TimeSpan((long)milliseconds,true);
    }

    public static TimeSpan fromMilliseconds(long milliseconds) {
        return new TimeSpan(milliseconds,true);
    }

    public static TimeSpan fromSeconds(int seconds){
        return new TimeSpan(seconds * MILLIS_PER_SECOND, true);
    }

    public TimeSpan(int hours, int minutes, int seconds) {
        // The constants are long, so each product is computed in long and large hour counts do not
        // overflow int.
        this.milliseconds = hours   * MILLIS_PER_HOUR +
                            minutes * MILLIS_PER_MINUTE +
                            seconds * MILLIS_PER_SECOND;
    }

    public TimeSpan(int days, int hours, int minutes, int seconds) {
        this.milliseconds = days    * MILLIS_PER_DAY +
                            hours   * MILLIS_PER_HOUR +
                            minutes * MILLIS_PER_MINUTE +
                            seconds * MILLIS_PER_SECOND;
    }

    public TimeSpan(int days, int hours, int minutes, int seconds, int milliseconds) {
        this.milliseconds = days        * MILLIS_PER_DAY
                            + hours     * MILLIS_PER_HOUR
                            + minutes   * MILLIS_PER_MINUTE
                            + seconds   * MILLIS_PER_SECOND
                            + milliseconds;
    }

    public int getDays() {
        // Whole days, truncated toward zero, so a negative span gives a negative count.
        return (int)(milliseconds / (double)MILLIS_PER_DAY);
    }

    public double getTotalDays() {
        return milliseconds / (double)MILLIS_PER_DAY;
    }

    public int getHours() {
        // Takes the remainder after whole days, drops its sign and divides by an hour: 90,000,000
        // ms is 1 day plus 3,600,000 ms, which gives 1 hour.
        return (int)(Math.abs(milliseconds - (long)getTotalDays() * MILLIS_PER_DAY) / MILLIS_PER_HOUR);
    }

    public double getTotalHours() {
        return milliseconds / (double)MILLIS_PER_HOUR;
    }

    public int getMinutes() {
        // Uses the same remainder scheme one unit down: the part below a whole hour, as positive
        // whole minutes.
        return (int)(Math.abs(milliseconds - (long)getTotalHours() * MILLIS_PER_HOUR) / MILLIS_PER_MINUTE);
    }

    public double getTotalMinutes() {
        return milliseconds / (double)MILLIS_PER_MINUTE;
    }

    public int getSeconds() {
        return (int)(Math.abs(milliseconds - (long)getTotalMinutes() * MILLIS_PER_MINUTE) / MILLIS_PER_SECOND);
    }

    public double getTotalSeconds() {
        return milliseconds / (double)MILLIS_PER_SECOND;
    }

    public int getMilliseconds() {
        // The part below a whole second, with the sign dropped: 1,234 ms gives 234.
        return (int)Math.abs(milliseconds - (long)getTotalSeconds() * MILLIS_PER_SECOND);
    }

    public double getTotalMilliseconds() {
        return milliseconds;
    }

    public long getTicks(){
        // Multiplying back means add and subtract lose nothing, because the ticks constructor
        // divides by 10,000 and gets the same milliseconds.
        return milliseconds * TicksPerMillisecond;
    }

    public TimeSpan add(TimeSpan other) {
        return new TimeSpan(getTicks() + other.getTicks());
    }

    public TimeSpan subtract(TimeSpan other) {
        return new TimeSpan(getTicks() - other.getTicks());
    }

    @Override
    public String toString() {
        // Only days keeps its sign and the other parts come back positive, so the sign is written
        // once, either with the days or as a leading minus.
        int days = getDays();
        int hours = getHours();
        int minutes = getMinutes();
        int seconds = getSeconds();
        int milliseconds = getMilliseconds();

        StringBuffer buffer = new StringBuffer();

        if (days != 0)
            buffer.append(days).append('.');
        else if (this.milliseconds < 0)
            buffer.append('-');

        // Only the zero append depends on the test; the next line always runs, giving two-digit
        // hours.
        if (hours < 10) buffer.append('0');
            buffer.append(hours).append(':');

        if (minutes < 10) buffer.append('0');
            buffer.append(minutes).append(':');

        if (seconds < 10) buffer.append('0');
            buffer.append(seconds);

        // A zero fraction is left out. Otherwise milliseconds are padded to three digits and four
        // zeros are added for seven tick digits, so 1 day 2 h 3 min 4 s 5 ms prints
        // 1.02:03:04.0050000.
        if (milliseconds != 0) {
            buffer.append('.');
            if (milliseconds < 10) buffer.append('0');
            if (milliseconds < 100) buffer.append('0');
            buffer.append(milliseconds).append("0000");
        }

        return buffer.toString();
    }

    /**
     * Accepts "[-][d.]h:m:s[.f]". The fraction is read as a fraction of a second; digits past the
     * milliseconds are dropped.
     */
    public static TimeSpan parse(String timeSpan) throws ParseException {
        // pos records the furthest segment reached and becomes the error offset of the
        // ParseException.
        int pos = 0;
        try {
            timeSpan = timeSpan.trim();
            String value = timeSpan;
            int days = 0, hours, minutes, seconds, milliseconds = 0;

            boolean isNegative = value.startsWith("-");
            // Skips the sign so the first number is read unsigned; the sign is applied to the
            // total at the end.
            if (isNegative) pos++;

            int indDot = value.indexOf('.');
            int indColon0 = value.indexOf(':');
            int indColon1 = value.indexOf(':', indColon0 + 1);
            int indDot2 = value.indexOf('.', indColon1 + 1);

            // A dot before the first colon marks a day count; a dot found only after the second
            // colon is the fraction, read below.
            if (indDot != -1 && indDot < indColon0) {
                days = Integer.parseInt(value.substring(pos, indDot));
                pos = indColon0;
                hours = Integer.parseInt(value.substring(indDot + 1, indColon0));
                pos = indColon0;
            } else {
                hours = Integer.parseInt(value.substring(pos, indColon0));
                pos = indColon0;
            }
            minutes = Integer.parseInt(value.substring(indColon0 + 1, indColon1));
            pos = indColon1;
            if (indDot2 != -1) {
                seconds = Integer.parseInt(value.substring(indColon1 + 1, indDot2));
                pos = indDot2;
                // Pads with zeros and keeps three digits: ".5" gives 500 ms and ".1234567" gives
                // 123.
                milliseconds = Integer.parseInt((value.substring(indDot2 + 1) + "00").substring(0, 3));
            } else {
                seconds = Integer.parseInt(value.substring(indColon1 + 1));
            }
            TimeSpan result = new TimeSpan(days, hours, minutes, seconds, milliseconds);
            // Negating the total keeps every part of "-1:30:00" negative, giving -5,400,000 ms.
            if (isNegative)
                result.milliseconds = -result.milliseconds;
            return result;
        } catch (Exception e) {
            // Missing colons, non-numeric parts and a null input all end here as one
            // ParseException.
            throw new ParseException("Error parsing timespan: " + timeSpan, pos);
        }
    }

    public int compareTo(Object o){
        // Any argument that is not a TimeSpan fails this cast with ClassCastException.
        TimeSpan other = (TimeSpan)o;
        if (this.milliseconds < other.milliseconds)
            return -1;
        else if (this.milliseconds == other.milliseconds)
            return 0;
        else
            return 1;
    }

    public static void clearStaticVariables(){
        // After this call, Zero reads as null for every caller.
        Zero = null;
    }
}
