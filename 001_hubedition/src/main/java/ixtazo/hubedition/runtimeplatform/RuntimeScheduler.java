/*
 * Computes when a recurring job next runs from a text schedule of zero-padded HH:MM times,
 * optionally followed by day numbers, weekday names, or an ordinal and a weekday such as "3rd
 * Fri". validateSchedule checks all four forms with one pattern, while nextRun tries them one at a
 * time and passes the regex match to one calculator. Three calculators return a span that nextRun
 * adds to the start date; the ordinal calculator returns the run date itself. Each calculator
 * first calls sortList to turn the captured lists into ordered tokens without duplicates.
 */
package ixtazo.hubedition.runtimeplatform;

import java.text.ParseException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import ixtazo.hubedition.util.DateTime;
import ixtazo.hubedition.util.Match;
import ixtazo.hubedition.util.RegexUtils;
import ixtazo.hubedition.util.StringUtils;
import ixtazo.hubedition.util.TimeSpan;

public  class RuntimeScheduler  
{

    public static boolean validateSchedule (String parameter)
    {

        if (StringUtils.equals(parameter, ""))
            return true;

        // Matching ignores case, must cover the whole text, and runs on the text as given, without
        // trimming. In the three forms that have days, every time, including the last, must be
        // followed by a space, so "09:00 Mon" passes and "9:00 Mon" fails.
        Pattern regex = Pattern.compile("(^(((2[0-3]|[0-1][0-9]):[0-5][0-9] )+)(1st|2nd|3rd|4th|last) (Mon|Tue|Wed|Thu|Fri|Sat|Sun)$)|(^(((2[0-3]|[0-1][0-9]):[0-5][0-9] )+)(((3[0-1]|[1-2][0-9]|[1-9])( |$))+)$)|(^(((2[0-3]|[0-1][0-9]):[0-5][0-9] )+)(((Mon|Tue|Wed|Thu|Fri|Sat|Sun)( |$))+)$)|(^(((2[0-3]|[0-1][0-9]):[0-5][0-9]( |$))+)$)", (Pattern.CASE_INSENSITIVE | Pattern.DOTALL));
        Match m = RegexUtils.match(regex, parameter);

        if (m != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Writes the next run after fromDate into out.nextRun. parameter must be non-null because it
     * is trimmed, and a schedule of only spaces counts as empty. In each pattern, group 1 holds
     * the time list and group 4 holds the day list or the ordinal.
     */
    public static void nextRun (String parameter, DateTime fromDate, DateTime timeZoneOffset, RuntimeScheduler_NextRunOutParams out) throws ParseException
    {
        {
            // An empty schedule never runs
            if (StringUtils.equals(parameter.trim(), ""))
            {
                out.nextRun = new DateTime(3000, 1, 1);
                return;
            }
            // Stays zero if no form matches, so an unrecognised schedule returns fromDate itself.
            TimeSpan responseValue = new TimeSpan(0, 0, 0, 0);
    
            // Trailing spaces must go because the ordinal pattern accepts none after the weekday.
            parameter = StringUtils.trimEnd(parameter, new char[]{' '});
    
            Pattern regex = Pattern.compile("^(((2[0-3]|[0-1][0-9]):[0-5][0-9] )+)(1st|2nd|3rd|4th|last) (Mon|Tue|Wed|Thu|Fri|Sat|Sun)$", (Pattern.CASE_INSENSITIVE | Pattern.DOTALL));
            Match m = RegexUtils.match(regex, parameter);
    
            if (m != null)
            {
                // Group 5 holds the weekday name; the result is already a date, so nothing is
                // added to fromDate.
                RuntimeScheduler_CalculateNextWeekdayOfMonthSpanOutParams weekdayOfMonthResult;
                calculateNextWeekdayOfMonthSpan(fromDate, m, weekdayOfMonthResult = new RuntimeScheduler_CalculateNextWeekdayOfMonthSpanOutParams());
                out.nextRun = weekdayOfMonthResult.nextRun;
                return;
            }
    
            regex = Pattern.compile("^(((2[0-3]|[0-1][0-9]):[0-5][0-9] )+)(((3[0-1]|[1-2][0-9]|[1-9])( |$))+)$", (Pattern.CASE_INSENSITIVE | Pattern.DOTALL));
            m = RegexUtils.match(regex, parameter);
    
            if (m != null)
            {
                RuntimeScheduler_CalculateNextDayOfMonthSpanOutParams dayOfMonthResult;
                calculateNextDayOfMonthSpan(fromDate, m, dayOfMonthResult = new RuntimeScheduler_CalculateNextDayOfMonthSpanOutParams());
                responseValue = dayOfMonthResult.timeSpan;
            }
            else
            {
                regex = Pattern.compile("^(((2[0-3]|[0-1][0-9]):[0-5][0-9] )+)(((Mon|Tue|Wed|Thu|Fri|Sat|Sun)( |$))+)$", (Pattern.CASE_INSENSITIVE | Pattern.DOTALL));
                m = RegexUtils.match(regex, parameter);
                if (m != null)
                {
                    RuntimeScheduler_CalculateNextWeekDaySpanOutParams weekDayResult;
                    calculateNextWeekDaySpan(fromDate, m, weekDayResult = new RuntimeScheduler_CalculateNextWeekDaySpanOutParams());
                    responseValue = weekDayResult.timeSpan;
    
                } else
                {
                    regex = Pattern.compile("^(((2[0-3]|[0-1][0-9]):[0-5][0-9]( |$))+)$", (Pattern.CASE_INSENSITIVE | Pattern.DOTALL));
                    m = RegexUtils.match(regex, parameter);
                    if (m != null)
                    {
                        RuntimeScheduler_CalculateNextTimeSpanOutParams timeResult;
                        calculateNextTimeSpan(fromDate, m, timeResult = new RuntimeScheduler_CalculateNextTimeSpanOutParams());
                        responseValue = timeResult.timeSpan;
                    }
                }
            }
            out.nextRun = fromDate.add(responseValue);
            return;
        }
    }

    /**
     * Gives the span from fromDate's clock time to the next listed time, ignoring the date. With
     * "08:00 17:30" and a start of 12:00:00, the first later time is 17:30, so the span is 5h30m.
     * With a start of 18:00:00 no time is later, so the span wraps to the next day: 24h - 18:00 +
     * 08:00 = 14h.
     */
    private static void calculateNextTimeSpan (DateTime fromDate, Match m, RuntimeScheduler_CalculateNextTimeSpanOutParams out) throws ParseException
    {
        {
            RuntimeScheduler_SortListOutParams timesResult;
            // TreeMap string order equals time order because every time is zero-padded HH:MM.
            sortList(m.group(1), listType.Time, timesResult = new RuntimeScheduler_SortListOutParams());
            String[] sortedValues = timesResult.occurrences;
            TimeSpan currentTime = new TimeSpan(fromDate.getHour(), fromDate.getMinute(), fromDate.getSecond());
            boolean firstRun = true;
            TimeSpan originalFirstValue = new TimeSpan(0, 0, 0, 0);
            for (int i = 0, loopTo = sortedValues.length; i < loopTo; i++)
            {
                String time = sortedValues[i];
                TimeSpan nextValue = TimeSpan.parse(time + ":00");
                if (firstRun)
                {
                    originalFirstValue = nextValue;
                    firstRun = false;
                }

                // Only strictly later times count, so a call made exactly at a run time moves on
                // to the next run.
                if (nextValue.compareTo(currentTime) > 0)
                {
                    out.timeSpan = nextValue.subtract(currentTime);
                    return;
                }
            }
            // No time is left today, so the span is the rest of the day plus the earliest time,
            // which comes first after sorting.
            out.timeSpan = new TimeSpan(1, 0, 0, 0).subtract(currentTime).add(originalFirstValue);
        }
    }

    /**
     * Works the same way over a week. The start and each candidate are spans of whole days plus a
     * time of day, so candidates rise in order: weekdays are sorted by index, and times are sorted
     * within each day. For example, if the start is day 3 at 10:00, no candidate is later, and the
     * first candidate is day 1 at 09:00, the span is 7d - 3d10h + 1d9h = 4d23h.
     */
    private static void calculateNextWeekDaySpan (DateTime fromDate, Match m, RuntimeScheduler_CalculateNextWeekDaySpanOutParams out) throws ParseException
    {
        {
            RuntimeScheduler_SortListOutParams timesResult;
            sortList(m.group(1), listType.Time, timesResult = new RuntimeScheduler_SortListOutParams());
            String[] sortedValues = timesResult.occurrences;
            RuntimeScheduler_SortListOutParams daysResult;
            sortList(m.group(4), listType.WeekDay, daysResult = new RuntimeScheduler_SortListOutParams());
            String[] daysOfWeek = daysResult.occurrences;
            // Candidates line up with start only if ssWeekDay.parse numbers days the same way
            // getDayOfWeek does.
            TimeSpan start = new TimeSpan(fromDate.getDayOfWeek(), fromDate.getHour(), fromDate.getMinute(), fromDate.getSecond());
            boolean firstRun = true;
            TimeSpan originalFirstValue = new TimeSpan(0, 0, 0, 0);
            for (int l = 0, loopTo = daysOfWeek.length; l < loopTo; l++)
            {
                String day = daysOfWeek[l];
                for (int j = 0, loopTo1 = sortedValues.length; j < loopTo1; j++)
                {
                    String hour = sortedValues[j];
                    TimeSpan nextValue = new TimeSpan(ssWeekDay.parse(day, true), 0, 0, 0).add(TimeSpan.parse(hour + ":00"));
                    if (firstRun)
                    {
                        originalFirstValue = nextValue;
                        firstRun = false;
                    }

                    if (nextValue.compareTo(start) > 0)
                    {
                        out.timeSpan = nextValue.subtract(start);
                        return;
                    }
                }
            }
            out.timeSpan = new TimeSpan(7, 0, 0, 0).subtract(start).add(originalFirstValue);
        }
    }

    /**
     * Works the same way within a month: day N at 09:00 becomes N days 9 hours, which matches
     * start built from getDay. A candidate is used only if its day exists in the current month.
     * For example, in a 28-day month, starting on day 20 at 10:00 with "09:00 15", nothing is
     * later, so the span is 28d - 20d10h + 15d9h = 22d23h. That lands on day 15 of the next month
     * at 09:00.
     */
    private static void calculateNextDayOfMonthSpan (DateTime fromDate, Match m, RuntimeScheduler_CalculateNextDayOfMonthSpanOutParams out) throws ParseException
    {
        {
            RuntimeScheduler_SortListOutParams timesResult;
            sortList(m.group(1), listType.Time, timesResult = new RuntimeScheduler_SortListOutParams());
            String[] sortedValues = timesResult.occurrences;
            RuntimeScheduler_SortListOutParams daysResult;
            sortList(m.group(4), listType.MonthDay, daysResult = new RuntimeScheduler_SortListOutParams());
            String[] daysOfMonth = daysResult.occurrences;
            TimeSpan start = new TimeSpan(fromDate.getDay(), fromDate.getHour(), fromDate.getMinute(), fromDate.getSecond());
            boolean firstRun = true;
            TimeSpan originalFirstValue = new TimeSpan(0, 0, 0, 0);
            for (int i = 0, loopTo = daysOfMonth.length; i < loopTo; i++)
            {
                String day = daysOfMonth[i];
                for (int j = 0, loopTo1 = sortedValues.length; j < loopTo1; j++)
                {
                    String hour = sortedValues[j];

                    TimeSpan nextValue = new TimeSpan(Integer.parseInt(day.trim()), 0, 0, 0).add(TimeSpan.parse(hour + ":00"));

                    if (firstRun)
                    {
                        originalFirstValue = nextValue;
                        firstRun = false;
                    }
                    if (nextValue.compareTo(start) > 0)
                    {
                        // A later day that this month lacks, such as 31 in a 30-day month, is
                        // passed over. Every following candidate has an equal or larger day, so
                        // the search then falls through to the wrap.
                        int daysInMonth = DateTime.daysInMonth(fromDate.getYear(), fromDate.getMonth());
                        if (Integer.parseInt(day.trim()) <= daysInMonth)
                        {
                            out.timeSpan = nextValue.subtract(start);
                            return;
                        }
                    }

                }
            }
            // Skip the following months that are too short for the first scheduled day
            int skippedDays = 0;
            DateTime temp = fromDate.addMonths(1);
            // The loop ends because the pattern caps listed days at 31 and a 31-day month always
            // comes within a few months. With "09:00 31" and a next month of 30 days, 30 is added
            // and the month after that is checked.
            for (;;)
            {
                int d = DateTime.daysInMonth(temp.getYear(), temp.getMonth());
                if (d < originalFirstValue.getDays())
                {
                    skippedDays += d;
                    temp = temp.addMonths(1);
                }
                else
                {
                    break;
                }
            }

            // Adds the rest of this month, the earliest scheduled day and time, and the lengths of
            // any skipped months.
            out.timeSpan = new TimeSpan(DateTime.daysInMonth(fromDate.getYear(), fromDate.getMonth()), 0, 0, 0).subtract(start).add(originalFirstValue).add(new TimeSpan(skippedDays, 0, 0, 0));
        }
    }

    /**
     * Returns a full date rather than a span. It lists this month's dates that fall on the
     * requested weekday and picks the requested occurrence. It uses that date if its day is later
     * than today. If the date is today, it uses the first listed time still ahead. Otherwise it
     * repeats the search in the following month at the earliest time. For "09:00 2nd Tue" asked
     * after this month's second Tuesday, the result is next month's second Tuesday at 09:00.
     */
    private static void calculateNextWeekdayOfMonthSpan (DateTime fromDate, Match m, RuntimeScheduler_CalculateNextWeekdayOfMonthSpanOutParams out) throws ParseException
    {
        {
            RuntimeScheduler_SortListOutParams timesResult;
            sortList(m.group(1), listType.Time, timesResult = new RuntimeScheduler_SortListOutParams());
            String[] sortedValues = timesResult.occurrences;

            int order = ssWeekDayOrder.parse("_" + m.group(4), true);
            int dayOfWeek = ssWeekDay.parse(m.group(5), true);
            int i = 0;
            // Maps each 1-based occurrence number to its date; after the loop, i holds the count,
            // which is the number of the last occurrence.
            HashMap dayOfMonth = new HashMap();

            DateTime temp = new DateTime(fromDate.getYear(), fromDate.getMonth(), 1);
            while (temp.getMonth() == fromDate.getMonth())
            {
               if (dayOfWeek == temp.getDayOfWeek())
               {
                  i++;
                  dayOfMonth.put(new Integer(i), temp);
               }
               temp = temp.addDays(1);
            }
            // An order of 0 means the last occurrence in the month
            if (order != ssWeekDayOrder._last)
               i = order;
            // Every month has at least four of each weekday, and the pattern allows only 1st to
            // 4th or last, so the requested key is always present.
            DateTime nextDate = (DateTime) dayOfMonth.get(new Integer(i));
    
            // Comparing day numbers alone works because both dates lie in the same month.
            if (nextDate.getDay() > fromDate.getDay())
            {
                out.nextRun = nextDate.add(TimeSpan.parse(sortedValues[0] + ":00"));
                return;
            }
            else if (nextDate.getDay() == fromDate.getDay())
            {
                boolean foundLater = false;
                TimeSpan currentTime = new TimeSpan(fromDate.getHour(), fromDate.getMinute(), fromDate.getSecond());
                for (int j = 0, loopTo = sortedValues.length; j < loopTo; j++)
                {
                    TimeSpan time = TimeSpan.parse(sortedValues[j] + ":00");

                    if (time.compareTo(currentTime) > 0)
                    {
                        foundLater = true;
                        nextDate = nextDate.add(time);
                        break;
                    }
                }

                if (foundLater)
                {
                    out.nextRun = nextDate;
                    return;
                }
            }

            i = 0;
            dayOfMonth.clear();
            // December rolls over to January of the next year, and the loop condition applies the
            // same wrap.
            DateTime nextMonthDay = new DateTime(fromDate.getMonth() == 12 ? fromDate.getYear() + 1 : fromDate.getYear(), fromDate.getMonth() == 12 ? 1 : fromDate.getMonth() + 1, 1);

            while (nextMonthDay.getMonth() == (fromDate.getMonth() == 12 ? 1 : fromDate.getMonth() + 1))
            {
               if (dayOfWeek == nextMonthDay.getDayOfWeek())
               {
                  i++;
                  dayOfMonth.put(new Integer(i), nextMonthDay);
               }
               nextMonthDay = nextMonthDay.addDays(1);
            }
            if (order != ssWeekDayOrder._last)
               i = order;
            nextDate = (DateTime) dayOfMonth.get(new Integer(i));
            out.nextRun = nextDate.add(TimeSpan.parse(sortedValues[0] + ":00"));
        }
    }

    /**
     * Splits a space-separated capture, drops empty tokens and duplicates, and returns the tokens
     * in ascending order through out.occurrences. The TreeMap key decides both order and
     * duplicates: it is the time text, the weekday index, or the day number, and the first token
     * seen is the one stored. For month days, "15 3 15" gives ["3", "15"].
     */
    private static void sortList (String parameter, int type, RuntimeScheduler_SortListOutParams out) // type: a listType value
    {
        {
            TreeMap sorted = new TreeMap();
            int i = 0;
            switch (type)
            {
                case listType.Time:
                    String[] values = StringUtils.split(parameter, ' ');
    
                    for (int j = 0, loopTo = values.length; j < loopTo; j++)
                    {
                        String value = values[j];
                        if (!sorted.containsKey(value) && !StringUtils.equals(value, ""))
                        {
                            sorted.put(value, value);

                        }
                    }
                    break;
                case listType.WeekDay:
                    values = StringUtils.split(parameter, ' ');
    
                    for (int k = 0, loopTo1 = values.length; k < loopTo1; k++)
                    {
                        String day = values[k];
                        if (!StringUtils.equals(day, "") && !sorted.containsKey(new Integer(ssWeekDay.parse(day, true))))
                        {
                            sorted.put(new Integer(ssWeekDay.parse(day, true)), day);
                        }

                    }
                    break;
                case listType.MonthDay:
                    values = StringUtils.split(parameter, ' ');
    
                    for (int m = 0, loopTo2 = values.length; m < loopTo2; m++)
                    {
                        String day = values[m];
                        if (!sorted.containsKey(new Integer(Integer.parseInt(day.trim()))) && !StringUtils.equals(day, ""))
                        {
                            sorted.put(new Integer(Integer.parseInt(day.trim())), day);
                        }
                    }
                    break;
            }
    
            out.occurrences = new String[sorted.size()];
            for (Object value : sorted.values())
            {
                out.occurrences[i++] = (String) value;
            }
        }
    }

}
