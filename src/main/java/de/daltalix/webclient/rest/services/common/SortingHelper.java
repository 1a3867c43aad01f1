/*
 * Builds per-competition sort positions for age classes, disciplines, WKA types, WKAs and squads,
 * and supplies the comparators used to order them. generateSortMappings fetches each list from the
 * data retrieval port, sorts it with the matching comparator, then turns the sorted list into a
 * map from id to a 1-based position through listToSortMapping. The steps must run in order:
 * disciplines are ordered by the age class positions computed just before them, and WKAs by the
 * WKA type positions. compareHeats and compareSquads are also public for use on their own.
 */
package de.daltalix.webclient.rest.services.common;

import de.daltalix.daltalix.junior.AgeClassType;
import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.DisciplinePlaceType;
import de.daltalix.daltalix.junior.DisciplineType;
import de.daltalix.daltalix.junior.DuplicateSquadCustomNamesType;
import de.daltalix.daltalix.junior.SquadInfoDataType;
import de.daltalix.daltalix.junior.SquadType;
import de.daltalix.webclient.config.ConfigProvider;
import de.daltalix.webclient.rest.portal.generated.model.Mannschaftsart;
import de.daltalix.webclient.rest.portal.generated.model.Wettkampf.WettkampfModusEnum;
import de.daltalix.webclient.rest.services.classes.AdditionalSquadInfo;
import de.daltalix.webclient.rest.services.classes.OrderedScheduleItem;
import de.daltalix.webclient.rest.services.classes.SortMappings;
import de.daltalix.webclient.rest.services.common.AgeClassHelper.AdditionalAgeClassInfos;

import jakarta.xml.ws.Holder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class SortingHelper {

	private SortingHelper() {
		// Prevents the creation of new instances.
	}

	// sort ordered Riegen, which may or may not have custom names
	public static int compareSquads(final SquadInfoDataType squad1, final SquadInfoDataType squad2) {
		if (squad1 == null) {
			if (squad2 == null)
				return 0;
			return 1;
		} else if (squad2 == null)
			return -1;

		final String customName1 = squad1.getCustomName();
		final String customName2 = squad2.getCustomName();
		if ((customName1 == null) || customName1.isEmpty()) {
			if ((customName2 == null) || customName2.isEmpty())
				return squad1.getOrderIndex().intValue() - squad2.getOrderIndex().intValue();
			return -1;
		} else {
			if ((customName2 == null) || customName2.isEmpty())
				return 1;
			return compareSquadName(customName1, customName2);
		}

	}

	public static SortMappings generateSortMappings(final int compId, final DataRetrievalPortType dr)
			throws ApException {
		// Sorted as a copy so the list returned by the port is left as it was.
		List<AgeClassType> ageClasses = new ArrayList<>(dr.getAgeClasses(compId, null));

		Map<Integer, AdditionalAgeClassInfos> ageClassInfoMapping = new HashMap<>();
		for (final AgeClassType ageclass : ageClasses) {
			// Extra infos are looked up once per age class up front, because the comparator needs
			// them on every comparison and fails on an id missing from this map.
			ageClassInfoMapping.put(ageclass.getAgeClassId(), AgeClassHelper.getAgeInfos(dr, ageclass.getAgeClassId()));
		}

		SortMappings sortMappings = new SortMappings();
		Collections.sort(ageClasses, (a1, a2) -> sortAgeClass(a1, a2, ageClassInfoMapping));
		sortMappings.getAgeClassIdSortMapping().putAll(listToSortMapping(ageClasses, a -> a.getAgeClassId()));

		// Disziplinen
		Map<Integer, Integer> ageClassSortMapping = sortMappings.getAgeClassIdSortMapping();
		List<DisciplineType> disciplines = dr.getDisciplines(compId, null, null);
		Collections.sort(disciplines, (d1, d2) -> sortDiscipline(d1, d2, ageClassSortMapping));
		sortMappings.getDisciplineIdSortMapping().putAll(listToSortMapping(disciplines, d -> d.getDisciplineId()));

		// WKA Typen
		sortMappings.getWkaTypeSortMapping()
				.putAll(listToSortMapping(ConfigProvider.getWKATypesConfig().getWkaTypes(), w -> w.getId()));

		// WKAs
		List<DisciplinePlaceType> sortedDisciplinePlaces = new ArrayList<>(dr.getDisciplinePlaces(compId, null, null));
		Map<String, Integer> wkaTypeSortMapping = sortMappings.getWkaTypeSortMapping();
		// WKAs whose type id has no configured position sort before all typed ones.
		Collections.sort(sortedDisciplinePlaces, (d1, d2) -> sortDisciplinePlace(d1, d2, wkaTypeSortMapping));
		sortMappings.getWkaSortMapping()
				.putAll(listToSortMapping(sortedDisciplinePlaces, d -> d.getDisciplinePlaceId()));

		// Riegen
		Holder<List<SquadType>> squads = new Holder<>();
		Holder<List<DuplicateSquadCustomNamesType>> duplicateNames = new Holder<>();
		dr.getSquads(compId, null, null, squads, duplicateNames);
		List<SquadType> sortedSquads = new ArrayList<>(squads.value);
		// Uses compareSquads, so the squad id positions follow the same rules as the squad lists
		// elsewhere.
		Collections.sort(sortedSquads, (s1, s2) -> compareSquads(s1, s2));
		sortMappings.getSquadIdSortMapping().putAll(listToSortMapping(sortedSquads, s -> s.getSquadId()));
		return sortMappings;
	}

	/**
	 * Generates order mapping for a list of items.
	 *
	 * @param <T>      entity type
	 * @param <S>      primary key type
	 * @param list     list
	 * @param idMapper mapper from entity to primary key
	 * @return mapping for entity primary keys to sort index (starting with 1)
	 */
	private static <T, S> Map<S, Integer> listToSortMapping(final List<T> list, final Function<T, S> idMapper) {
		// Positions follow list order, so [A, B, C] maps A to 1, B to 2 and C to 3. A repeated id
		// keeps the later position.
		Map<S, Integer> result = new HashMap<>();
		int index = 1;
		for (final T item : list) {
			result.put(idMapper.apply(item), index);
			index++;
		}
		return result;
	}

	/**
	 * Keys in order: competition mode with null first and then enum order; WkKlasse descending
	 * with null first; team type; and finally age class name. Both age class ids must be present
	 * in the mapping.
	 */
	public static int sortAgeClass(final AgeClassType a1, final AgeClassType a2,
			final Map<Integer, AdditionalAgeClassInfos> ageClassInfoMapping) {
		AdditionalAgeClassInfos additionalAgeClassInfos1 = ageClassInfoMapping.get(a1.getAgeClassId());
		AdditionalAgeClassInfos additionalAgeClassInfos2 = ageClassInfoMapping.get(a2.getAgeClassId());

		WettkampfModusEnum mode1 = additionalAgeClassInfos1.getWkMode();
		WettkampfModusEnum mode2 = additionalAgeClassInfos2.getWkMode();
		int comp = 0;
		if (mode1 == null) {
			if (mode2 != null)
				comp = -1;
		} else {
			if (mode2 == null)
				comp = 1;
			else
				comp = mode1.compareTo(mode2);
		}

		if (comp == 0) {
			String class1 = additionalAgeClassInfos1.getWkKlasse();
			String class2 = additionalAgeClassInfos2.getWkKlasse();
			if (class1 == null) {
				if (class2 != null)
					comp = -1;
			} else {
				if (class2 == null)
					comp = 1;
				else
					comp = -class1.compareTo(class2);
			}
			if (comp == 0) {
				int type1 = getAgeClassType(additionalAgeClassInfos1.getTeamType());
				int type2 = getAgeClassType(additionalAgeClassInfos2.getTeamType());
				// Reversed, so a higher team type ordinal sorts first. A null team type maps to
				// values().length, the highest value, and therefore sorts before every set type.
				comp = type2 - type1;
				if (comp == 0)
					comp = a1.getName().compareTo(a2.getName());
			}
		}
		return comp;
	}

	/**
	 * Orders disciplines by the position of their age class, then by the age class sort index,
	 * then by name. At both of the first two levels a missing value sorts first.
	 */
	private static int sortDiscipline(final DisciplineType d1, final DisciplineType d2,
			final Map<Integer, Integer> ageClassSortMapping) {
		Integer ac1 = ageClassSortMapping.get(d1.getAgeClassId());
		Integer ac2 = ageClassSortMapping.get(d2.getAgeClassId());
		int comp = 0;
		if (ac1 == null) {
			if (ac2 != null)
				comp = -1;
		} else if (ac2 == null)
			comp = 1;
		else {
			comp = ac1.compareTo(ac2);
		}
		if (comp == 0) {
			Integer s1 = d1.getAgeClassSortIndex();
			Integer s2 = d2.getAgeClassSortIndex();
			if (s1 == null) {
				if (s2 != null)
					comp = -1;
			} else if (s2 == null)
				comp = 1;
			else {
				comp = s1.compareTo(s2);
			}
			if (comp == 0) {
				comp = d1.getName().compareTo(d2.getName());
			}
		}
		return comp;
	}

	/**
	 * Orders WKAs by the position of their type, with an unknown type first, then by name.
	 */
	private static int sortDisciplinePlace(final DisciplinePlaceType d1, final DisciplinePlaceType d2,
			final Map<String, Integer> wkaTypeSortMapping) {
		Integer type1 = wkaTypeSortMapping.get(d1.getTypeId());
		Integer type2 = wkaTypeSortMapping.get(d2.getTypeId());
		int comp = 0;
		if (type1 == null) {
			if (type2 != null)
				comp = -1;
		} else if (type2 == null)
			comp = 1;
		else {
			comp = type1.compareTo(type2);
		}
		if (comp == 0)
			comp = d1.getName().compareTo(d2.getName());
		return comp;
	}

	private static int getAgeClassType(final Mannschaftsart a) {
		if (a == null)
			return Mannschaftsart.values().length;
		return a.ordinal();
	}

	/**
	 * Numeric names sort before non-numeric ones and compare by value, so "2" comes before "10".
	 * Two non-numeric names compare lexicographically, and a numeric name against a non-numeric
	 * one returns -1.
	 */
	private static int compareSquadName(final String customName1, final String customName2) {
		Integer number1 = null;
		try {
			number1 = Integer.valueOf(customName1);
		} catch (NumberFormatException e) {
			// not a number -> do nothing
		}
		Integer number2 = null;
		try {
			number2 = Integer.valueOf(customName2);
		} catch (NumberFormatException e) {
			// not a number -> do nothing
		}

		if (number1 == null) {
			if (number2 == null)
				return customName1.compareTo(customName2);
			return 1;
		} else if (number2 == null) {
			return -1;
		} else {
			return number1 - number2;
		}
	}

	/**
	 * Items without additional squad info sort first. All others sort by ascending heat number.
	 */
	public static int compareHeats(final OrderedScheduleItem s1, final OrderedScheduleItem s2) {
		final AdditionalSquadInfo additionalSquadInfo1 = s1.getAdditionalSquadInfo();
		final AdditionalSquadInfo additionalSquadInfo2 = s2.getAdditionalSquadInfo();
		if (additionalSquadInfo1 == null) {
			if (additionalSquadInfo2 == null) {
				return 0;
			}
			return -1;
		} else if (additionalSquadInfo2 == null) {
			return 1;
		}

		return Integer.compare(additionalSquadInfo1.getHeatNumber(), additionalSquadInfo2.getHeatNumber());
	}

}
