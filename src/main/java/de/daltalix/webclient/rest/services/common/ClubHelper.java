/*
 * Looks up club data. Extra club names are stored as numbered UI infos of a team and are read
 * either from a preloaded map or from the data service. Each club's geographic region comes from
 * its "geoRegion" UI info, and the region scan also reports through the holder whether the clubs
 * span more than one region.
 */
package de.daltalix.webclient.rest.services.common;

import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.ClubShortType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.TeamType;
import de.daltalix.webclient.businesslogic.CompetitionImportLogic;
import de.daltalix.webclient.businesslogic.classes.GeoRegion;
import de.daltalix.webclient.rest.services.classes.InfoKey;

import jakarta.xml.ws.Holder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ClubHelper
{
	public static void addAdditionalClubs(List<String> clubs, Map<InfoKey, String> teamUiInfos, TeamType team)
	{
		int index = 1;
		String additionalClub = teamUiInfos.get(new InfoKey(team.getTeamId(), CompetitionImportLogic.getAdditionalClubUiInfoKey(index++)));
		while(additionalClub != null) {
			clubs.add(additionalClub);
			additionalClub = teamUiInfos.get(new InfoKey(team.getTeamId(), CompetitionImportLogic.getAdditionalClubUiInfoKey(index++)));
		}
	}

	public static Map<Integer, GeoRegion> generateClubGeoRegionMap(DataRetrievalPortType dr,
			List<ClubShortType> clubs, Holder<Boolean> moreThanOneRegion) throws ApException
	{
		Map<Integer, GeoRegion> clubIdGeoMap = new HashMap<>();

		// An empty outer Optional means no club has been seen yet, and an empty inner one means
		// the first club had no region. Later clubs are compared only with that first value, so
		// regions A, A, null set the flag, while null, null leave it false.
		Optional<Optional<GeoRegion>> singleRegion = Optional.empty();
		moreThanOneRegion.value = null;
		for(ClubShortType club : clubs)
		{
			int clubId = club.getClubId();
			GeoRegion geoRegion = clubIdGeoMap.get(clubId);
			// The containsKey check keeps a club whose region was null from being looked up again.
			if(geoRegion == null && !clubIdGeoMap.containsKey(clubId))
			{
				geoRegion = GeoRegion.parseFromUIInfo(dr.getUiInfo("geoRegion", clubId));

				if(singleRegion.isEmpty())
				{
					if(geoRegion == null)
						singleRegion = Optional.of(Optional.empty());
					else
						singleRegion = Optional.of(Optional.of(geoRegion));
				}
				else
				{
					if(geoRegion == null)
					{
						if(!singleRegion.get().isEmpty())
							moreThanOneRegion.value = true;
					}
					else if(singleRegion.get().isEmpty() || !geoRegion.equals(singleRegion.get().get()))
						moreThanOneRegion.value = true;
				}

				clubIdGeoMap.put(clubId, geoRegion);
			}
		}
		if(moreThanOneRegion.value == null)
			moreThanOneRegion.value = false;

		return clubIdGeoMap;
	}

	public static List<String> getAdditionalClubs(DataRetrievalPortType dr, int teamId) throws ApException
	{
		List<String> result = new ArrayList<>();
		int index = 1;
		String clubName;
		do {
			clubName = dr.getUiInfo(CompetitionImportLogic.getAdditionalClubUiInfoKey(index), teamId);
			result.add(clubName);
			index++;
		}while(!"".equals(clubName) && clubName != null);
		// The loop always adds the terminating null or empty value, so removing the last entry
		// leaves just the names for keys 1 to n.
		result.remove(result.size()-1);
		return result;
	}

	private ClubHelper()
	{
	}
}
