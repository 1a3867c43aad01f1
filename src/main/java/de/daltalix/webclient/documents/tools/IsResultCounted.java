/*
 * Immutable limits for a team: each participant is tested against them by its overall position and
 * its position within its gender.
 */
package de.daltalix.webclient.documents.tools;

import de.daltalix.daltalix.junior.GenderType;

/**
 * How many participants of a team count for the team result ("in Wertung"): in total, and among
 * the male and among the female participants. A null limit does not constrain.
 */
public class IsResultCounted
{
	/**
	 * Shared instance with all limits null, so every participant counts.
	 */
	public static final IsResultCounted NO_CONSTRAINTS = new IsResultCounted(null, null, null);

	private final Integer inWertung;
	private final Integer inWertungM;
	private final Integer inWertungF;

	public IsResultCounted(Integer inWertung, Integer inWertungM, Integer inWertungF)
	{
		this.inWertung = inWertung;
		this.inWertungM = inWertungM;
		this.inWertungF = inWertungF;
	}

	/**
	 * The participant at 0-based position participantIndex of its team, and genderIndex among its
	 * gender, counts when both positions lie within their limits. Without a gender only the total
	 * limit applies. With inWertung 3, the fourth participant does not count.
	 */
	public boolean isResultCounted(int participantIndex, int genderIndex, GenderType gender)
	{
		// The total limit is tested first and applies to every gender.
		if (inWertung != null && participantIndex >= inWertung)
			return false;
		switch (gender)
		{
		case MALE:
			// For example, with inWertungM 2, male positions 0 and 1 count and position 2 does
			// not.
			return inWertungM == null || genderIndex < inWertungM;
		case FEMALE:
			return inWertungF == null || genderIndex < inWertungF;
		default:
			// Other gender values meet no gender limit.
			return true;
		}
	}
}
