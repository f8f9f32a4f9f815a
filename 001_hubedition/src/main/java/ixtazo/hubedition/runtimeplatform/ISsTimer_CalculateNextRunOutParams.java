/*
 * Carries the next-run moment out of ISsTimer.calculateNextRun through a public field.
 */
package ixtazo.hubedition.runtimeplatform;

import ixtazo.hubedition.util.DateTime;

public class ISsTimer_CalculateNextRunOutParams {

	public DateTime nextRun;

}
