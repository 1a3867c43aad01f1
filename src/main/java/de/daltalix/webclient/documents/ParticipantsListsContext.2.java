package de.daltalix.webclient.documents;

import de.daltalix.daltalix.junior.AgeClassType;
import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.AthleteType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.HeatParticipantsType;
import de.daltalix.daltalix.junior.TeamType;
import de.daltalix.daltalix.junior.UiInfoKey;
import de.daltalix.daltalix.junior.VersionedParticipantsType;
import de.daltalix.webclient.businesslogic.ParticipantWarningHelper;
import de.daltalix.webclient.businesslogic.exceptions.TeamAssignmentWarningsValidationException;
import de.daltalix.webclient.config.ConfigProvider;
import de.daltalix.webclient.config.classes.DisciplineConfigType;
import de.daltalix.webclient.rest.classes.HandleIncompleteWarningMode;
import de.daltalix.webclient.rest.classes.HandleIncompleteWarningModeEx;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;
import de.daltalix.webclient.rest.exceptions.ResultProviderContext;
import de.daltalix.webclient.rest.portal.generated.model.Wettkampf;
import de.daltalix.webclient.rest.services.classes.AgeClassDisciplines;
import de.daltalix.webclient.rest.services.classes.Discipline;
import de.daltalix.webclient.rest.services.classes.DisciplineExtGroup;
import de.daltalix.webclient.rest.services.classes.InfoKey;
import de.daltalix.webclient.rest.services.classes.LightDiscipline;
import de.daltalix.webclient.rest.services.classes.PrintHashes;
import de.daltalix.webclient.rest.services.common.AgeClassDisciplineCollector;
import de.daltalix.webclient.rest.services.common.CompetitionInformationHelper;
import de.daltalix.webclient.rest.services.common.DisciplineGroupHelper;
import de.daltalix.webclient.rest.services.common.HashGeneration;
import de.daltalix.webclient.rest.services.common.UIInfoHelper;
import de.daltalix.webclient.rest.services.data.CompetitionInfo;
import de.daltalix.webclient.rest.services.data.results.SpecialResultMapping;
import de.daltalix.webclient.rest.services.data.results.SubTeamIdType;

import jakarta.xml.ws.Holder;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * This class provides all participants info that is required to fill documents to
 * be printed. This is result lists, certificates and place ranking lists.
 */
public class ParticipantsListsContext {

	private final DataRetrievalPortType dr;

	
	public Boolean setIfMatching$(String sportartId, Wettkampf.WettkampfModusEnum wkMode, Boolean intermediateResultsWithCompletedDiscEnabled,
			Function<DisciplineConfigType, Boolean> subSettingMapping) {
		Boolean configValue = ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(sportartId, null, wkMode,
				null, subSettingMapping);
		// The caller feeds the previous return value back in to fold several configurations into
		// one. The first value is taken as is. Once two values differ the result becomes false,
		// and every later call keeps it false, so each discipline is then read on its own.
		if (intermediateResultsWithCompletedDiscEnabled == null) {
			// initialize with first value
			intermediateResultsWithCompletedDiscEnabled = configValue;
		} else if (intermediateResultsWithCompletedDiscEnabled != configValue) {
			// at least two different settings, so we cannot generate a value. Set it to false to read
			// the correct settings for each disc
			intermediateResultsWithCompletedDiscEnabled = false; 
		}
		return intermediateResultsWithCompletedDiscEnabled;
	}


	private CompetitionInfo getCompetitionInfo(int compId) throws ApException{
		return CompetitionInformationHelper.getCompetitionInfo(dr, compId);
	}
	
    private Integer sortPlace(final TeamResultInformation info1, final TeamResultInformation info2) {
    	final Integer sortOrderIndex1;
        sortOrderIndex1 = info1.getSortOrderIndex();
        final Integer sortOrderIndex2;
        sortOrderIndex2 = info2.getSortOrderIndex();
        // Missing sort indexes go last, and two missing indexes compare as equal.
        return Comparator.<Integer>nullsLast(new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return Integer.compare(o1, o2);
            }

        }).compare(sortOrderIndex1, sortOrderIndex2);
    }

	public void setIncompletedDiscs(final Properties replacements, final Properties ageClassHashProps, final List<DisciplineExtGroup> disciplineGroups, final Set<Integer> completedDisciplinesSet) {
		final List<DisciplineExtGroup> completedDisciplineList = new ArrayList<>();
		final List<DisciplineExtGroup> incompleteDisciplineList = new ArrayList<>();
		// A group counts as open as soon as one of its disciplines is missing from the set. A
		// group with no disciplines counts as completed.
		for(final DisciplineExtGroup discGroup : disciplineGroups) {
			boolean hasIncompletedDiscs = false;
			for (final LightDiscipline disc : discGroup.getDisciplines()) {
				if(!completedDisciplinesSet.contains(disc.getDiscipline().getDisciplineId())) {
					hasIncompletedDiscs = true;
					break;
				}
			}
			if(hasIncompletedDiscs) {
				incompleteDisciplineList.add(discGroup);
			} else {
				completedDisciplineList.add(discGroup);
			}
		}
		replacements.put("abgeschlosseneDisziplingruppen", completedDisciplineList);
		replacements.put("offeneDisziplingruppen", incompleteDisciplineList);
		// Only the group ids go into the hash properties, while the replacements get the full
		// group objects.
		ageClassHashProps.put("abgeschlosseneDisziplingruppen", completedDisciplineList.stream().map(disc -> disc.getDisciplineGroupID()).collect(Collectors.toList()));
		ageClassHashProps.put("offeneDisziplingruppen", incompleteDisciplineList.stream().map(disc -> disc.getDisciplineGroupID()).collect(Collectors.toList()));
	}

	private void mergeTeamMap(Map<Integer, List<Properties>> targetMap, Map<Integer, Properties> sourceMap) {
		for(Map.Entry<Integer, Properties>entry : sourceMap.entrySet()) {
			int teamId = entry.getKey().intValue();
			// Appends rather than replaces, so each team collects one Properties per source map
			// merged.
			List<Properties> items = targetMap.get(teamId);
			if (items == null) {
				items = new ArrayList<>(); 
				targetMap.put(teamId, items);
			}
			items.add(entry.getValue());
		}
	}

	/**
	 * Create the result print context for the given age classes and disciplines.
	 * 
	 * @param compId
	 *            the competition id
	 * @param handleIncompleteWarningModeParam
	 * 		  if WARN is specified, this is a validation call and if any discipline is incomplete, an exception will be raised
	 * @param discIds
	 *            the disciplines to print
	 * @param ageclassIds
	 *            the age classes to print
	 * @param teamGrouped
	 *            if true, results of disciplines that should be grouped will have results combined, otherwise not
	 * @param skipResultCheck
	 *            skip the check of the results (regular or team assignment warnings)
	 * @return the print context containing one {@link PrintDocument} object for each age-class with results, together
	 *         with the print hashes. All discipline results of the disciplines in discIds will be added as pages to
	 *         each {@link PrintDocument}.
	 * @throws ApException
	 *             if there is no competition with the given id.
	 */
	public Map.Entry<PrintContext<AgeClassType,?>, PrintHashes> prepareContextForResultPrint(final int compId, final HandleIncompleteWarningModeEx handleIncompleteWarningModeParam,
			final List<Integer> discIds, final List<Integer> ageclassIds, final boolean teamGrouped, boolean skipResultCheck)
			throws ApException, APJRestException, TeamAssignmentWarningsValidationException {
		CompetitionInfo competitionInfo = getCompetitionInfo(compId);
		Map.Entry<CompetitionPrintInfo, PrintHeader> competitionHeaderKeys = getCompetitionHeaderKeys(competitionInfo);
		final PrintHeader header = competitionHeaderKeys.getValue();
		final List<PrintDocument<AgeClassType, Object>> documents = new ArrayList<>();

		final List<AgeClassDisciplines<Discipline>> ageClassDisciplines = AgeClassDisciplineCollector.getAgeClassDisciplines(compId, dr);

		// Maps discipline id to its age class id, for every selected or overall-covered discipline
		// with missing results. It is empty when everything is complete, and it is also what the
		// thrown exception's context is built from.
		final Map<Integer, Integer> incompleteDisciplinesAgeClassIds = new HashMap<>();
		List<AthleteType> athletes = dr.getAthletes(compId, null, null, null, null, null, null);
		List<TeamType> teams = dr.getTeams(compId, null, null, null);
		final Map<InfoKey, String> teamUiInfos = UIInfoHelper.loadAllUIInfos(dr,
				teams.stream().map(t -> t.getTeamId()).collect(Collectors.toSet()));
		PrintHashes printHashes = new PrintHashes();
		// Collects the age classes with an overall print or at least one selected discipline. Only
		// their teams are checked for warnings below.
		final Set<Integer> affectedAgeClassIds= new HashSet<>(); 
		for (final AgeClassDisciplines<Discipline> ageClassDiscipline : ageClassDisciplines) {
			final Properties replacements = new Properties();
			// Defaults; they are set to false once any included discipline or the age class itself
			// has missing results.
			replacements.put("finalResults", true);
			replacements.put("intermediateCompletedDisciplinesOnly", true);
			boolean finalResults = true; // default to final results.
			final AgeClassType ageClass = ageClassDiscipline.getAgeClass();
        	replacements.put("wettkampfname", ageClass.getName());
        	replacements.put("autoregistration", ageClass.isAllParticipantsAreRegisteredAutomatically());
			final int ageClassID = ageClass.getAgeClassId();
			final HandleIncompleteWarningMode handleIncompleteWarningMode;
			// With AUTODETECT the mode is chosen per age class from its own sport settings.
			// Whenever completed-discipline intermediate results are enabled, the mode is
			// COMPLETED_DISC_ONLY, whatever the current-state setting is.
			if(HandleIncompleteWarningModeEx.AUTODETECT.equals(handleIncompleteWarningModeParam)) {
				ResultProviderContext resultProviderContext = getResultProviderContext(competitionHeaderKeys.getKey().getSportArtId(), Collections.singletonMap(0, ageClassID));
				if(resultProviderContext.isIntermediateResultsWithCompletedDiscEnabled()) {
					if(resultProviderContext.isIntermediateResultsWithCurrentStateEnabled()) {
						//UC3 break on wip disc
						handleIncompleteWarningMode = HandleIncompleteWarningMode.COMPLETED_DISC_ONLY;
					} else {
						// intermediate results with complete disciplines
						handleIncompleteWarningMode = HandleIncompleteWarningMode.COMPLETED_DISC_ONLY;
					}
				} else {
					if(resultProviderContext.isIntermediateResultsWithCurrentStateEnabled()) {
						handleIncompleteWarningMode = HandleIncompleteWarningMode.CURRENT_STATE;
					} else {
						//UC1 warning message, no prints
						handleIncompleteWarningMode = HandleIncompleteWarningMode.WARN;
					}
				}
			} else {
				handleIncompleteWarningMode = HandleIncompleteWarningMode.fromExtended(handleIncompleteWarningModeParam);
			}
			final List<Properties> results = new ArrayList<>();
			boolean printOverallResult = false;
			replacements.putAll(getDisciplineSettingsHeaderKeys(ageClassID));
			Properties ageClassResult = null;
			if (ageclassIds.contains(ageClassID)) {
				// todo: check if we want overall result print even if results are missing (this is the case
				// for non implemented modi)
				if (ageClassDiscipline.isMissingResults()) {
					finalResults = false;
					replacements.put("finalResults", false);
					replacements.put("intermediateCompletedDisciplinesOnly", HandleIncompleteWarningMode.COMPLETED_DISC_ONLY.equals(handleIncompleteWarningMode) );
				}
	
				// Marked before the disciplines are scanned, so the age class is validated even
				// when no discipline of it is selected.
				affectedAgeClassIds.add(ageClassID);
				Holder<Boolean> hasStarters = new Holder<>();
				ageClassResult = getSpecialResult(ageClass, compId, athletes, teams, teamUiInfos,
						finalResults, handleIncompleteWarningMode, teamGrouped, competitionInfo.hasFilterPerRegion(), hasStarters, null, competitionHeaderKeys.getKey()); 
				results.add(ageClassResult);
	
				printOverallResult = true;
			}
			
			final List<DisciplineExtGroup> disciplineGroups = DisciplineGroupHelper.buildDisciplineExtGroups(dr, ageClassDiscipline.getDisciplines(), dr.getDisciplineGroups(compId), true);
			// Starts as every discipline of the age class and is only pruned at line 241 for
			// disciplines with missing results that are selected or covered by the overall print.
			// Unselected disciplines therefore stay counted as completed, both for the
			// "finalResult" flags and for the open/completed group lists.
			final Set<Integer> completedDisciplinesSet = ageClassDiscipline.getDisciplines().stream().map(disc -> disc.getDiscipline().getDisciplineId()).collect(Collectors.toSet());
			
			for (final DisciplineExtGroup disciplineGroup : disciplineGroups) {
				boolean discGroupIncluded=false;
				// iterate over all disciplines in the age class
				int i = 0;
				for (final LightDiscipline disc : disciplineGroup.getDisciplines()) {
					final int disciplinId = disc.getDiscipline().getDisciplineId();
	
					final boolean discIncluded = discIds.contains(disciplinId);
					if (discIncluded) {
						discGroupIncluded = true;
						affectedAgeClassIds.add(ageClassID);
					}
	
					if ((printOverallResult || discIncluded) && disc.hasMissingResults()) {
						replacements.put("finalResults", false);
						replacements.put("intermediateCompletedDisciplinesOnly", HandleIncompleteWarningMode.COMPLETED_DISC_ONLY.equals(handleIncompleteWarningMode) );
						incompleteDisciplinesAgeClassIds.put(disciplinId, disc.getDiscipline().getAgeClassId());
						// This removal must happen before getDiscResult below reads the set for
						// the same discipline, and before the grouped loop and setIncompletedDiscs
						// read it. Keep it ahead of those reads.
						completedDisciplinesSet.remove(disciplinId);
					} 
					
					// print the discipline result, if the disc is selected
					if (discIncluded && !teamGrouped) {
						final Map<SubTeamIdType, List<AthleteType>> relayParticipantMap;
						// Relay-style disciplines with more than one participant per starter need
						// their heat lists to map sub-teams to athletes. The Holders in DiscInfo
						// are filled by this call.
						if (disc.getDiscipline().getParticipantsPerStarter().intValue() > 1) {
							final DiscInfo discInfo = new DiscInfo();
							dr.getDisciplinParticipants(disciplinId, null, false,
									discInfo.getHeatList(), discInfo.getParticipantsListLocked(),
									discInfo.getMaxParticipantsPerHeat(), discInfo.getListVersion());
							relayParticipantMap = getRelayParticipantMap(discInfo);
						} else {
							relayParticipantMap = new HashMap<>();
						}
						Map<Integer, Map<SubTeamIdType, List<AthleteType>>> discIdRelayParticipantMap = new HashMap<>();
						discIdRelayParticipantMap.put(disc.getDiscipline().getDisciplineId(), relayParticipantMap);
						Holder<Boolean> hasResults = new Holder<>();
						// A discipline page counts as final only when its age class overall result
						// is also printed and that age class has no missing results. Selecting a
						// single discipline alone never yields final results here.
						Properties discResult = getDiscResult(disc, i, athletes, teams, teamUiInfos, discIdRelayParticipantMap, compId, printOverallResult && finalResults,
								handleIncompleteWarningMode, completedDisciplinesSet.contains(disciplinId), hasResults, competitionHeaderKeys.getKey()); // only the overall results of final results are final
						if(hasResults.value) {
							printHashes.addHash(disciplinId, HashGeneration.createPrintHash(discResult));
							results.add(discResult);
						}
					}
					
					i++;
				}
	
				if(teamGrouped && discGroupIncluded) {
					// if discs are grouped, create a result page for disc group.
					Map<Integer, Map<SubTeamIdType, List<AthleteType>>> discIdRelayParticipantMap = new HashMap<>();
					boolean completedGroup = true;
					for (final LightDiscipline disc : disciplineGroup.getDisciplines()) {
						final Map<SubTeamIdType, List<AthleteType>> relayParticipantMap;
						final int disciplinId = disc.getDiscipline().getDisciplineId();
						if (disc.getDiscipline().getParticipantsPerStarter().intValue() > 1) {
							final DiscInfo discInfo = new DiscInfo();
							dr.getDisciplinParticipants(disciplinId, null, false,
									discInfo.getHeatList(), discInfo.getParticipantsListLocked(),
									discInfo.getMaxParticipantsPerHeat(), discInfo.getListVersion());
							relayParticipantMap = getRelayParticipantMap(discInfo);
						} else {
							relayParticipantMap = new HashMap<>();
						}
						discIdRelayParticipantMap.put(disciplinId, relayParticipantMap);
						if (!completedDisciplinesSet.contains(disciplinId)) {
							completedGroup = false;
						}
					}
					
					Holder<Boolean> hasResults = new Holder<>();
					Properties discResult = getDiscGroupResult(disciplineGroup, athletes, teams, teamUiInfos, discIdRelayParticipantMap, compId, printOverallResult && finalResults,
							handleIncompleteWarningMode, completedGroup, hasResults, competitionHeaderKeys.getKey());
					if(hasResults.value) {
						for (final LightDiscipline disc : disciplineGroup.getDisciplines()) {
							// The whole group page gets a single hash, registered under each
							// member discipline id. A change in any member therefore changes the
							// hash of all of them.
							printHashes.addHash(disc.getDiscipline().getDisciplineId(), HashGeneration.createPrintHash(discResult));
						}
						results.add(discResult);
					}
				}
			}
	
			// create a PrintDocument from all result pages, when it's an age class we want to print.
			if (results.size() > 0) {
				final PrintDocument<AgeClassType, Object> doc = new PrintDocument<>(replacements, ageClass);
				for (final Properties result : results) {
					doc.addPage(new PrintPage<>(result, null));
				}
				Properties ageClassHashProps = new Properties();
				setIncompletedDiscs(replacements, ageClassHashProps, disciplineGroups, completedDisciplinesSet);
				if(ageClassResult != null) {
					ageClassHashProps.put("result", ageClassResult);
					// The age class hash covers the overall result plus the completed and open
					// group ids. Finishing a discipline therefore changes the hash even if the
					// overall result is unchanged.
					printHashes.addHash(ageClassID, HashGeneration.createPrintHash(ageClassHashProps));
				}
				documents.add(doc);
			}
		}
		
		if (!skipResultCheck) {
			Set<Integer> affectedTeamIds = new HashSet<>();
			for (Integer ageClassID : affectedAgeClassIds) {
				affectedTeamIds.addAll(dr.getTeams(null, ageClassID, null, null).stream().map((t) -> t.getTeamId()).collect(Collectors.toList()));
			}
			ParticipantWarningHelper.validateBeforeCreatingResults(dr, affectedTeamIds);
		}

		// Only an explicit WARN request throws. An AUTODETECT request that resolves to WARN for an
		// age class still returns documents. The throw comes after the team assignment check, so a
		// TeamAssignmentWarningsValidationException takes precedence over INCOMPLETE_RESULTS.
		if(HandleIncompleteWarningModeEx.WARN.equals(handleIncompleteWarningModeParam) && !incompleteDisciplinesAgeClassIds.isEmpty()) {
			// configure exeption with the corresponding mode, so that in frontend a message can be shown according to the mode.
			throw new APJRestException(KnownWebClientExceptions.INCOMPLETE_RESULTS, getResultProviderContext(competitionHeaderKeys.getKey().getSportArtId(), incompleteDisciplinesAgeClassIds));
		}
		
		PrintContext<AgeClassType, ?> result = new PrintContext<AgeClassType, Object>(documents);
		// The hashes carry the same print date as the context so that both can be matched later.
		printHashes.setPrintDate(result.getPrintDate());
		result.setHeader(header);
		return Map.entry(result, printHashes);
	}

	private Map<SubTeamIdType, List<AthleteType>> getRelayParticipantMap(final DiscInfo discInfo) {
		final Map<SubTeamIdType, List<AthleteType>> athleteMap = new HashMap<>();
		final List<HeatParticipantsType> heatList = discInfo.getHeatList().value;
		if (heatList != null) {
			for (final HeatParticipantsType heat : heatList) {
				for (final VersionedParticipantsType part : heat.getVersionedParticipants()) {
					// The key is team id plus sub-team index, with null when the team is not
					// split. A later entry with the same key replaces the earlier one, and a null
					// heat list gives an empty map.
					final BigInteger subTeamIndex = part.getTeam().getSubTeamIndex();
					athleteMap.put(new SubTeamIdType(part.getTeam().getTeam().getTeamId(),
							(subTeamIndex == null) ? null : subTeamIndex.intValue()),
							part.getTeam().getAthletes());
				}
			}
		}
		return athleteMap;
	}

	/**
	 * get the discipline result
	 * @param discipline the discipline
	 * @param discOrderIndex the index of the disc, to get same charts in UC2: one chart per discipline print
	 * @param athletes athletes of the competition
	 * @param teams teams of the competition
	 * @param teamUiInfos team ui infos 
	 * @param discIdRelayParticipantMap map of the participants for disc
	 * @return the replacements of the discipline result
	 */
	private Properties getDiscResult(LightDiscipline discipline, int discOrderIndex, List<AthleteType> athletes,
			List<TeamType> teams, final Map<InfoKey, String> teamUiInfos,
			Map<Integer, Map<SubTeamIdType, List<AthleteType>>> discIdRelayParticipantMap, final int competitionId, boolean finalResults,
			HandleIncompleteWarningMode handleIncompleteWarningMode, boolean completed, Holder<Boolean> hasStarters, CompetitionPrintInfo competitionPrintInfo) throws ApException, APJRestException {
		Map.Entry<DisciplineInfo, Properties> disciplineProperties = createDisciplineProperties(discipline.getDiscipline(), null, null, false, competitionPrintInfo.getSportArtId());
		// Disziplinergebnis
		Properties replacements = disciplineProperties.getValue();
		replacements.put("gesamtergebnis", false);
		replacements.put("platzierung", false);
		// Marks the page final only if the discipline kept its place in the completed set. This is
		// independent of the finalResults argument passed to the query.
		replacements.put("finalResult", completed);
		
		int disciplinID = discipline.getDiscipline().getDisciplineId();
		// the disc results should be grouped when the menu entry is a group
		// only when grouping different menu entries should be mapped to same query
		UiInfoKey key = new UiInfoKey();
		key.setAssotiatedId(disciplinID);
		List<SpecialResultMapping> specialResultMappings = SpecialResultMapping.createFromUIInfo(dr.getUiInfos(Collections.singletonList(key)));
		
		//default mapping is used in force mode to create a generic item that does not have mapping into menu entry, so can be unset
		SpecialResultMapping discDefaultMapping = new SpecialResultMapping("disciplineResult",
				getDiscShortString(discipline.getDiscipline()), discipline.getDiscipline().getResultTableType().isTeam(),
				disciplinID, discOrderIndex);
		
		// The generic mapping is only added when no UI-info mapping equal to it already exists, so
		// a discipline is not queried twice.
		if(!specialResultMappings.contains(discDefaultMapping)) {
			specialResultMappings.add(discDefaultMapping);
		}
		boolean hasStartersValue = getAggResults(replacements, specialResultMappings, 
				"disciplineRanking", false, discipline.getDiscipline().getResultTableType().isTeam(), athletes, teams, teamUiInfos, discIdRelayParticipantMap,
				competitionId, Collections.singletonList(disciplinID), finalResults, handleIncompleteWarningMode, false, null, new Holder<>(), null, disciplineProperties.getKey(), competitionPrintInfo);
		// The caller may pass null when it does not need the starter flag.
		if(hasStarters != null) {
			hasStarters.value = hasStartersValue;
		}
		
		return replacements;
	}

}
