/*
 * Assigns 0-based color indexes to age classes and squads so that each gets a distinct index
 * within its group. Age classes appearing in a schedule are collected without duplicates through
 * IdSort, sorted by name and id, and numbered in that order. Squads are numbered by order index,
 * either across the whole given list or separately inside each age class for shades.
 */
package de.daltalix.webclient.rest.services.common;

import de.daltalix.daltalix.junior.AgeClassType;
import de.daltalix.daltalix.junior.DisciplinePlaceScheduleType;
import de.daltalix.daltalix.junior.DisciplineType;
import de.daltalix.daltalix.junior.PlaceOfDisciplineType;
import de.daltalix.daltalix.junior.ScheduleItemType;
import de.daltalix.daltalix.junior.SquadType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UniqueColorHelper {

	private UniqueColorHelper() {
		// Prevents the creation of new instances.
	}

	/**
	 * Only age classes reached through a discipline of some scheduled place get a color. Names
	 * "U10" for id 9 and "U12" for id 7 give 9 to 0 and 7 to 1.
	 */
	public static Map<Integer, Integer> generateAgeClassColors(
			final List<DisciplinePlaceScheduleType> disciplinePlaceSchedules,
			final Map<Integer, String> ageClassIdNameMap) {
		Map<Integer, Integer> colorIndexMap = new HashMap<>();
		Set<IdSort> ageClassIdSorts = new HashSet<>();
		for (DisciplinePlaceScheduleType dps : disciplinePlaceSchedules) {
			for (ScheduleItemType si : dps.getScheduleItems()) {
				for (PlaceOfDisciplineType discPlace : si.getDisciplinePlace()) {
					DisciplineType discipline = discPlace.getDiscipline();
					Integer ageClassID = discipline.getAgeClassId();
					ageClassIdSorts.add(new IdSort(ageClassID, ageClassIdNameMap.get(ageClassID)));
				}
			}
		}

		List<IdSort> ageClassIds = new ArrayList<>(ageClassIdSorts);
		Collections.sort(ageClassIds);
		Integer colorIndex = 0;
		for (IdSort ageClassIdSort : ageClassIds) {
			colorIndexMap.put(ageClassIdSort.getId(), colorIndex);
			colorIndex++;
		}

		return colorIndexMap;
	}

	public static Map<Integer, Integer> generateSquadColors(final List<SquadType> squads) {
		Map<Integer, Integer> colorIndexMap = new HashMap<>();

		// Sorts the caller's list itself, so its order is changed after the call.
		squads.sort((a, b) -> a.getOrderIndex().compareTo(b.getOrderIndex()));

		Integer colorIndex = 0;
		for (SquadType squad : squads) {
			colorIndexMap.put(squad.getSquadId(), colorIndex);
			colorIndex++;
		}

		return colorIndexMap;
	}

	/**
	 * Squads are grouped by age class and kept once per squad id. Numbering restarts at 0 in each
	 * age class, so squads of different age classes can share an index. Schedule items without a
	 * squad or with a squad lacking an age class are skipped.
	 */
	public static Map<Integer, Integer> generateSquadColorShades(
			final List<DisciplinePlaceScheduleType> disciplinePlaceSchedules) {
		Map<Integer, Map<Integer, SquadType>> ageClassIdSquadMap = new HashMap<>();
		for (DisciplinePlaceScheduleType dps : disciplinePlaceSchedules) {
			for (ScheduleItemType si : dps.getScheduleItems()) {
				SquadType squad = si.getSquad();
				if (squad != null) {
					AgeClassType squadAgeClass = squad.getAgeClass();
					if (squadAgeClass != null) {
						Map<Integer, SquadType> squads = ageClassIdSquadMap.get(squadAgeClass.getAgeClassId());
						if (squads == null) {
							squads = new HashMap<>();
							ageClassIdSquadMap.put(squadAgeClass.getAgeClassId(), squads);
						}
						squads.put(squad.getSquadId(), squad);
					}
				}
			}
		}

		Map<Integer, Integer> colorIndexMap = new HashMap<>();
		for (Map<Integer, SquadType> squadIdMap : ageClassIdSquadMap.values()) {
			List<SquadType> squads = new ArrayList<>(squadIdMap.values());
			squads.sort((a, b) -> a.getOrderIndex().compareTo(b.getOrderIndex()));

			Integer colorIndex = 0;
			for (SquadType squad : squads) {
				colorIndexMap.put(squad.getSquadId(), colorIndex);
				colorIndex++;
			}
		}

		return colorIndexMap;
	}

	/**
	 * Equality and hash use only the id, so the set in generateAgeClassColors keeps one entry per
	 * age class. Ordering uses the name first and the id only to break ties.
	 */
	private static class IdSort implements Comparable<IdSort> {
		private Integer id;
		private String name;

		public IdSort(final Integer id, final String name) {
			this.id = id;
			// A missing name is stored as an empty string, so compareTo never sees null and such
			// entries sort first.
			if (name == null)
				this.name = "";
			else
				this.name = name;
		}

		public Integer getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		@Override
		public int hashCode() {
			return id.hashCode();
		}

		@Override
		public boolean equals(final Object oth) {
			if (oth instanceof IdSort) {
				return id.equals(((IdSort) oth).getId());
			}
			return false;
		}

		@Override
		public int compareTo(final IdSort oth) {
			int comp = getName().compareTo(oth.getName());
			if (comp == 0) {
				return getId().compareTo(oth.getId());
			}
			return comp;
		}
	}
}
