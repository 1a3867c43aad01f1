/*
 * Three warning modes, plus a mapping from the extended enum by matching name. AUTODETECT has no
 * counterpart here and maps to null.
 */
package de.daltalix.webclient.rest.classes;

public enum HandleIncompleteWarningMode
{
	WARN,
	COMPLETED_DISC_ONLY,
	CURRENT_STATE;
	
	public static HandleIncompleteWarningMode fromExtended(HandleIncompleteWarningModeEx mode)
	{
		// A null argument throws a NullPointerException at this switch.
		switch (mode) {
		case WARN:
			return HandleIncompleteWarningMode.WARN;
		case COMPLETED_DISC_ONLY:
			return HandleIncompleteWarningMode.COMPLETED_DISC_ONLY;
		case CURRENT_STATE:
			return HandleIncompleteWarningMode.CURRENT_STATE;
		default:
			return null;
		}
	}
}
