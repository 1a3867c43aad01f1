/*
 * Turns flat discipline lists into display groups using the competition's discipline groups. Both
 * builders first map each discipline id to the group that contains it, then walk the disciplines
 * in input order. A discipline in no group gets its own synthetic one-member group, and a grouped
 * discipline emits its whole group once, at the position of its first member. The extended builder
 * works on wrapped disciplines and can attach counting rules for each group, read from UI infos
 * through the private lookup.
 */
package de.daltalix.webclient.rest.services.common;

import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.DisciplineGroupType;
import de.daltalix.daltalix.junior.DisciplineType;
import de.daltalix.daltalix.junior.UiInfoKey;
import de.daltalix.webclient.businesslogic.SpecialParameterId;
import de.daltalix.webclient.documents.tools.IsResultCounted;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.services.classes.Discipline;
import de.daltalix.webclient.rest.services.classes.DisciplineExtGroup;
import de.daltalix.webclient.rest.services.classes.DisciplineGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class DisciplineGroupHelper
{
	public static List<DisciplineExtGroup> buildDisciplineExtGroups(DataRetrievalPortType dr,
			List<Discipline> disciplines,
			List<DisciplineGroupType> disciplineGroups,
			boolean loadIsCountedInfos)
			throws ApException, APJRestException
	{
		List<DisciplineExtGroup> discGroups = new ArrayList<>();
		// If a discipline id appears in several groups, the group iterated last wins.
		Map<Integer, DisciplineGroupType> discIdGroupMap = new HashMap<>();
		for(DisciplineGroupType discGroup : disciplineGroups)
		{
			for(DisciplineType disc : discGroup.getDisciplines())
				discIdGroupMap.put(disc.getDisciplineId(), discGroup);
		}
		// Collectors.toMap throws IllegalStateException if two disciplines share an id.
		Map<Integer, Discipline> discIdMap = disciplines.stream()
				.collect(Collectors.toMap(d -> d.getDiscipline().getDisciplineId(), Function.identity()));
		// Set.add returns true only the first time a group is met, so later members of the same
		// group are skipped instead of emitting the group again.
		Set<DisciplineGroupType> mappedGroups = new HashSet<>();
		for(Discipline disc : disciplines)
		{
			DisciplineGroupType disciplineGroupType = discIdGroupMap.get(disc.getDiscipline().getDisciplineId());
			if(disciplineGroupType == null)
			{
				disciplineGroupType = new DisciplineGroupType();
				// The synthetic group reuses the discipline id as its group id, which is also the
				// id whose UI infos are read for the counting rules.
				disciplineGroupType.setDisciplineGroupId(disc.getDiscipline().getDisciplineId());
				disciplineGroupType.setStartRecommended(false);
				disciplineGroupType.setTeamParticipantsConstraints(disc.getDiscipline().getTeamParticipantsConstraints());
				// Gender constraints are copied only for non-team result tables; team tables keep
				// only the team constraint.
				if(!disc.getDiscipline().getResultTableType().isTeam())
				{
					disciplineGroupType.setFemaleParticipantsConstraints(disc.getDiscipline().getFemaleParticipantsConstraints());
					disciplineGroupType.setMaleParticipantsConstraints(disc.getDiscipline().getMaleParticipantsConstraints());
				}
				DisciplineExtGroup discGroup = new DisciplineExtGroup(disciplineGroupType);
				// Counting rules are fetched only when requested; each fetch queries the service
				// for UI infos and resolves the matching parameters.
				if(loadIsCountedInfos)
					discGroup.setIsResultCounted(getIsResultCounted(dr, disc.getDiscipline().getDisciplineId()));
				discGroup.addDiscipline(disc);
				discGroups.add(discGroup);
			}
			else if(mappedGroups.add(disciplineGroupType))
			{
				DisciplineExtGroup disciplineGroup = new DisciplineExtGroup(disciplineGroupType);
				if(loadIsCountedInfos)
					disciplineGroup.setIsResultCounted(getIsResultCounted(dr, disciplineGroupType.getDisciplineGroupId()));
				for(DisciplineType groupDisc : disciplineGroupType.getDisciplines())
				{
					// Group members missing from the input list are left out, so a group of 1, 2
					// and 3 with only 1 and 3 supplied holds 1 and 3.
					Discipline discipline = discIdMap.get(groupDisc.getDisciplineId());
					if(discipline != null)
						disciplineGroup.addDiscipline(discipline);
				}
				discGroups.add(disciplineGroup);
			}
		}
		return discGroups;
	}

	private static IsResultCounted getIsResultCounted(DataRetrievalPortType dr, int id) throws ApException, APJRestException
	{
		UiInfoKey uiInfoKey = new UiInfoKey();
		uiInfoKey.setAssotiatedId(id);
		List<SpecialParameterId> specialParameters = SpecialParameterId.createFromUIInfo(dr.getUiInfos(Collections.singletonList(uiInfoKey)));
		// Each value stays null unless its parameter is present; a repeated parameter keeps the
		// last resolved value.
		Integer inWertung = null;
		Integer inWertungM = null;
		Integer inWertungF = null;

		for(SpecialParameterId specialParam : specialParameters)
		{
			if("inWertung".equals(specialParam.getSpecialParameterId())){
				inWertung = specialParam.resolve(dr).intValue();
			}else if("inWertungM".equals(specialParam.getSpecialParameterId()))
			{
				inWertungM = specialParam.resolve(dr).intValue();
			}else if("inWertungW".equals(specialParam.getSpecialParameterId())){
				inWertungF = specialParam.resolve(dr).intValue();
			}
		}
		return new IsResultCounted(inWertung, inWertungM, inWertungF);
	}

	public static List<DisciplineGroup> buildDisciplineGroups(List<DisciplineType> disciplines, List<DisciplineGroupType> disciplineGroups)
	{
		List<DisciplineGroup> discGroups = new ArrayList<>();
		Map<Integer, DisciplineGroupType> discIdGroupMap = new HashMap<>();
		for(DisciplineGroupType discGroup : disciplineGroups)
		{
			for(DisciplineType disc : discGroup.getDisciplines())
				discIdGroupMap.put(disc.getDisciplineId(), discGroup);
		}
		Set<DisciplineGroupType> mappedGroups = new HashSet<>();
		for(DisciplineType disc : disciplines)
		{
			DisciplineGroupType disciplineGroupType = discIdGroupMap.get(disc.getDisciplineId());
			if(disciplineGroupType == null)
			{
				disciplineGroupType = new DisciplineGroupType();
				disciplineGroupType.setStartRecommended(false);
				disciplineGroupType.setDisciplineGroupId(disc.getDisciplineId());
				disciplineGroupType.setTeamParticipantsConstraints(disc.getTeamParticipantsConstraints());
				if(!disc.getResultTableType().isTeam())
				{
					disciplineGroupType.setFemaleParticipantsConstraints(disc.getFemaleParticipantsConstraints());
					disciplineGroupType.setMaleParticipantsConstraints(disc.getMaleParticipantsConstraints());
				}
				// Unlike the extended builder, this one also lists the discipline in the synthetic
				// group type itself.
				disciplineGroupType.getDisciplines().add(disc);
				DisciplineGroup discGroup = new DisciplineGroup(disciplineGroupType);
				discGroup.addDiscipline(disc);
				discGroups.add(discGroup);
			}
			else if(mappedGroups.add(disciplineGroupType))
			{
				DisciplineGroup disciplineGroup = new DisciplineGroup(disciplineGroupType);
				// Here every discipline of the group is added, whether or not it was in the input
				// list.
				for(DisciplineType groupDisc : disciplineGroupType.getDisciplines())
				{
					disciplineGroup.addDiscipline(groupDisc);
				}
				discGroups.add(disciplineGroup);
			}
		}
		return discGroups;
	}

	private DisciplineGroupHelper()
	{
	}
}
