package ixtazo.hubedition.runtimeplatform;

import ixtazo.hubedition.util.DateTime;

/**
 * calculateNextRun hands its result back through the nextRun field of its out-params, not as a
 * return value.
 */
public interface ISsTimer
{
	/**
	 * Gets timer's schedule
	 * <returns>The current timer schedule</returns>
	 */
	String getSchedule();

	/**
	 * Sets timer's schedule
	 * <param name="value">timer schedule to be set</param>
	 */
	void setSchedule(String value);

	/**
	 * The last time this timer was run.
	 */
	DateTime getLastRun();

	/**
	 * The next time this timer is scheduled to run
	 */
	DateTime getNextRun();

	/// <summary>
	/// Run this timer
	/// </summary>

	void execute(HeContext context);

	/// <summary>
	/// This method calculates the next run based on the last run (and on the current schedule)
	/// </summary>
	/// <param name="outParams">receives the next run moment</param>
	void calculateNextRun(ISsTimer_CalculateNextRunOutParams outParams);
}
