/*
 * The three basic modes plus AUTODETECT, with a conversion that maps a basic mode to the extended
 * value of the same name.
 */
package de.daltalix.webclient.rest.classes;

public enum HandleIncompleteWarningModeEx
{
	WARN,
	COMPLETED_DISC_ONLY,
	CURRENT_STATE,
	AUTODETECT;

	public static HandleIncompleteWarningModeEx from(HandleIncompleteWarningMode mode)
	{
		// A null mode falls back to WARN, as does the default branch. As a result, from never
		// returns null or AUTODETECT.
		if (mode == null)
			return HandleIncompleteWarningModeEx.WARN;
		
		switch (mode) {
		case WARN:
			return HandleIncompleteWarningModeEx.WARN;
		case COMPLETED_DISC_ONLY:
			return HandleIncompleteWarningModeEx.COMPLETED_DISC_ONLY;
		case CURRENT_STATE:
			return HandleIncompleteWarningModeEx.CURRENT_STATE;
		default:
			return HandleIncompleteWarningModeEx.WARN;
		}
	}
}
