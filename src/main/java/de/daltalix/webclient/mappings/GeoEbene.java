/*
 * Maps geo levels to German display texts. getWertungString looks up the region-filter label for a
 * portal level, and getRoundString gives the final's name for a competition's stored level and
 * round. Both depend on the constant names matching the portal enum and the stored level id.
 */
package de.daltalix.webclient.mappings;

import de.daltalix.webclient.businesslogic.CompetitionImportLogic;
import de.daltalix.webclient.rest.services.data.CompetitionInfo;
import de.daltalix.webclient.rest.services.data.MetaData;

/**
 * Texts for the portal's geo levels (de.daltalix.webclient.rest.portal.generated.model.GeoEbene,
 * same constant names).
 */
public enum GeoEbene
{
	KREIS("Kreisfinale", "Getrennte Wertung nach Regionen"),
	BEZIRK("Bezirksfinale", "Getrennte Wertung nach Kreisen"),
	LAND("Landesfinale", "Getrennte Wertung nach Bezirken"),
	BUND("Bundesfinale", "Getrennte Wertung nach Ländern");

	/**
	 * Name of the final at this level, for example "Kreisfinale".
	 */
	private final String finale;
	/**
	 * Label of the region filter: results are ranked per region of the level below.
	 */
	private final String wertung;

	private GeoEbene(String finale, String wertung)
	{
		this.finale = finale;
		this.wertung = wertung;
	}

	public static String getWertungString(de.daltalix.webclient.rest.portal.generated.model.GeoEbene geoEbene)
	{
		// A portal constant without a same-named constant here makes valueOf throw
		// IllegalArgumentException.
		return valueOf(geoEbene.name()).wertung;
	}

	/**
	 * The final of the competition's geo level, e.g. "Landesfinale", with withRound followed by its
	 * round, e.g. "Landesfinale (Runde 3)". Null when the competition has no known geo level.
	 */
	public static String getRoundString(CompetitionInfo competitionInfo, boolean withRound)
	{
		MetaData<String> geoEbeneId = competitionInfo.getMeta(CompetitionImportLogic.GEO_EBENE_ID, String.class);
		if (geoEbeneId == null)
		{
			return null;
		}
		// A stored level id that names no constant falls through to null.
		for (GeoEbene geoEbene : values())
		{
			if (geoEbene.name().equals(geoEbeneId.getValue()))
			{
				MetaData<Long> runde = competitionInfo.getMeta(CompetitionImportLogic.RUNDE, Long.class);
				// Without withRound, or without a stored round, only the final's name is returned.
				if (withRound && runde != null)
				{
					return geoEbene.finale + " (Runde " + runde.getValue() + ")";
				}
				return geoEbene.finale;
			}
		}
		return null;
	}
}
