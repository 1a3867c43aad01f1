/*
 * Collects the places offered for each discipline across all squad entries into one list per
 * discipline id, keeping encounter order; disciplines without places get no key.
 */
package de.daltalix.webclient.rest.services.common;

import de.daltalix.daltalix.junior.PlaceOfDisciplineType;
import de.daltalix.daltalix.junior.SquadDisciplinePlaceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DisciplinePlaceHelper
{
	public static Map<Integer, List<PlaceOfDisciplineType>> getDiscIdsMapForPossiblePlaces(List<SquadDisciplinePlaceType> possibleDisciplinePlaces)
	{
		Map<Integer, List<PlaceOfDisciplineType>> discIdPlacesMap = new HashMap<>();
		for(SquadDisciplinePlaceType placesOfDiscipline : possibleDisciplinePlaces)
		{
			for(PlaceOfDisciplineType place : placesOfDiscipline.getDisciplinePlaces())
			{
				int disciplinId = place.getDiscipline().getDisciplineId();
				List<PlaceOfDisciplineType> places = discIdPlacesMap.get(disciplinId);
				// The first place seen for a discipline creates and registers its list, so places
				// for discipline 5 from different squads end up in one list.
				if(places == null)
				{
					places = new ArrayList<>();
					discIdPlacesMap.put(disciplinId, places);
				}
				places.add(place);
			}
		}
		return discIdPlacesMap;
	}

	private DisciplinePlaceHelper()
	{
	}
}
