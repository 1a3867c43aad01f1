package de.daltalix.webclient.documents;
import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.AssignedResultType;
import de.daltalix.daltalix.junior.AthleteType;
import de.daltalix.daltalix.junior.ClubShortType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.DisciplineType;
import de.daltalix.daltalix.junior.HeatParticipantsType;
import de.daltalix.daltalix.junior.LockType;
import de.daltalix.daltalix.junior.PlaceOfDisciplineType;
import de.daltalix.daltalix.junior.ResultTableType;
import de.daltalix.daltalix.junior.ScheduleItemType;
import de.daltalix.daltalix.junior.SquadInfoDataType;
import de.daltalix.daltalix.junior.SquadType;
import de.daltalix.daltalix.junior.TeamAssignmentWarningsType;
import de.daltalix.daltalix.junior.TeamType;
import de.daltalix.daltalix.junior.TeamWithAthletesType;
import de.daltalix.daltalix.junior.VersionedParticipantsType;
import de.daltalix.webclient.businesslogic.ParticipantWarningHelper;
import de.daltalix.webclient.businesslogic.exceptions.TeamAssignmentWarningsValidationException;
import de.daltalix.webclient.documents.tools.TimeSorter;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.ChangedSinceAutoDistributionContext;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;
import de.daltalix.webclient.rest.services.classes.AbstractResults;
import de.daltalix.webclient.rest.services.classes.InfoKey;
import de.daltalix.webclient.rest.services.classes.OrderedScheduleItem;
import de.daltalix.webclient.rest.services.classes.TeamOverviewSortEnum;
import de.daltalix.webclient.rest.services.common.AgeClassDisciplineCollector;
import de.daltalix.webclient.rest.services.common.AgeClassHelper;
import de.daltalix.webclient.rest.services.common.ClubHelper;
import de.daltalix.webclient.rest.services.common.ResultHelper;
import de.daltalix.webclient.rest.services.common.ScheduleHelper;
import de.daltalix.webclient.rest.services.common.SortingHelper;
import de.daltalix.webclient.rest.services.common.SquadHelper;
import de.daltalix.webclient.rest.services.common.UIInfoHelper;
import de.daltalix.webclient.rest.services.data.CompetitionInfo;
import de.daltalix.webclient.rest.services.data.results.AbstractResultTable;
import de.daltalix.webclient.rest.services.data.results.DisciplineResult;
import de.daltalix.webclient.rest.services.data.results.DisciplineResultHeading;
import de.daltalix.webclient.rest.services.helper.BibAthleteSorter;

import jakarta.xml.ws.Holder;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

public class ParticipantsListsContext {
	private final DataRetrievalPortType dr;

	/**
	 * Keeps one heading per resProvId: an existing heading with the same id is reused, otherwise a
	 * new one is appended. Either way, the heading's maximum attempt is updated from this result.
	 */
	private void addResultHeadingChecked(List<DisciplineResultHeading> resultHeadings, DisciplineResult resultItem) {
		int resProvId = resultItem.getResProvId();
		DisciplineResultHeading correspondingHeading = null;
		for (DisciplineResultHeading resultHeading : resultHeadings) {
			if (resultHeading.getResProvId() == resProvId) {
				correspondingHeading = resultHeading;
				break;
			}
		}

		if (correspondingHeading == null) {
			correspondingHeading = new DisciplineResultHeading(resultItem);
			resultHeadings.add(correspondingHeading);
		}

		correspondingHeading.setNewMaxAttemptChecked(resultItem.getResult().getAttempt());
	}


	/**
	 * Returns null when no result table type exists for resAggId.
	 */
	private String getResultUnitPattern(AbstractResultTable<?, ?> resultTableObject, String resAggId) {
		String resultUnitPattern = null;
		ResultTableType resultTableType = resultTableObject.getResultTableType(resAggId);
		if (resultTableType != null) {
			resultUnitPattern = resultTableType.getResultUnitPattern();
		}
		return resultUnitPattern;
	}

	/**
	 * Penalty types are rendered as the matching choice's penalty seconds rounded to whole
	 * seconds, e.g. 10.0 gives "+10". Info results map to fixed abbreviations. All other types
	 * give an empty string.
	 */
	private String getPenaltyString(AssignedResultType result, List<AbstractResults.ResultChoice> resultChoices) {
		String resultString = "";
		switch (result.getType()) {
		case PENALTY_1,PENALTY_2,PENALTY_3,PENALTY_4,PENALTY_5,PENALTY_6,PENALTY_7,PENALTY_8,PENALTY_9,PENALTY_10,PENALTY_11,PENALTY_12,PENALTY_13,PENALTY_14,PENALTY_15,PENALTY_16,PENALTY_17,PENALTY_18,PENALTY_19,PENALTY_20:
			for (AbstractResults.ResultChoice rc : resultChoices) {
				if (result.getType().equals(rc.getResultInfo())) {
					return "+" + String.format("%.0f", rc.getPenaltySec());
				}
			}
			// A penalty type with no matching entry in resultChoices is an internal inconsistency
			// and aborts.
			throw new IllegalStateException("Interner Fehler: Strafzeiten konnten nicht gefunden werden");
		case DISTANCE_DISQ, INFO_STRING, TIME_DISQ:
			return "disq.";
		case INFO:
			switch (result.getInfo()) {
			case UNG:
				return "";
			case OGV:
				return "o.g.V.";
			case AUFG:
				return "aufg.";
			case AB:
				return "n.a.S.";
			default:
				break;
			}
			// Info values other than those listed fall back to "disq.".
			return "disq.";
		default:
			break;
		}
		return resultString;
	}

	private String getResultString(AssignedResultType result, String resultUnitPattern) {
		return ResultHelper.getResultString(result, resultUnitPattern, false);
	}


	/**
	 * Lädt Daten für die Erstellung der Mannschaftslisten
	 * 
	 * @param teamIdFilter Optionale Filterliste von Mannschaften
	 */
	public PrintContext<TeamInformation, ?> prepareContextForTeamListPrint(int compId, Boolean ignoreWarnings, Boolean ignoreParticipantDraftState, Boolean ignoreSquadsWithDifferentStarts, List<Integer> teamIdFilter, TeamOverviewSortEnum sortBy) throws ApException, APJRestException, TeamAssignmentWarningsValidationException {
		// A missing sort order falls back to sorting by team.
		if (sortBy == null) {
			sortBy = TeamOverviewSortEnum.TEAM;
		}

		CompetitionInfo competitionInfo = getCompetitionInfo(compId);

		// A null flag counts as false, so the draft-state warning applies unless the caller
		// explicitly passes TRUE.
		if (!Boolean.TRUE.equals(ignoreParticipantDraftState) && competitionInfo.isParticipantDraftState()) {
			throw new APJRestException(KnownWebClientExceptions.PARTICIPANT_DRAFT_STATE_WARNING);
		}

		Map.Entry<CompetitionPrintInfo, PrintHeader> competitionHeaderKeys = getCompetitionHeaderKeys(competitionInfo);
		PrintHeader header = competitionHeaderKeys.getValue();

		List<PrintDocument<TeamInformation, Object>> documents = new ArrayList<>();

		List<TeamType> orginalTeams = dr.getTeams(compId, null, null, null);

		// Maps discipline id to heat number to (ScheduleInfo, print properties). The first
		// schedule item seen for a heat becomes its entry; later items for the same heat are only
		// checked for compatibility and never stored.
		Map<Integer, Map<Integer, Map.Entry<ScheduleInfo, Properties>>> disciplineHeatScheduleMap = new HashMap<>();

		List<OrderedScheduleItem> disciplineSchedule = ScheduleHelper.getDisciplineSchedule(compId, null, dr, false);

		Map<Map.Entry<Integer, Integer>, ScheduleItemType> squadIndexDisciplineIdScheduleMap = new HashMap<>();

		// Der Startplan wird hier genutzt, um untersuchen zu können, ob
		// sich Mannschaften aus verschiedenen Startplätzen (Riegen sind
		// hier nicht gemeint) in einem Durchgang befinden und ob es dann
		// Probleme bei den Startzeiten der angemeldeten Athleten gibt.

		for (OrderedScheduleItem orderedScheduleItem : disciplineSchedule) {
			ScheduleItemType scheduleItem = orderedScheduleItem.getScheduleItem();
			for (PlaceOfDisciplineType place : scheduleItem.getDisciplinePlace()) {
				int discId = place.getDiscipline().getDisciplineId();

				SquadType squad = orderedScheduleItem.getScheduleItem().getSquad();
				if (squad != null) {
					// Key is (squad order index, discipline id); if several schedule items share
					// that pair, the last one wins.
					squadIndexDisciplineIdScheduleMap.put(Map.entry(squad.getOrderIndex(), discId), orderedScheduleItem.getScheduleItem());
				}

				Map<Integer, Map.Entry<ScheduleInfo, Properties>> heatScheduleMap = disciplineHeatScheduleMap.get(discId);
				if (heatScheduleMap == null) {
					heatScheduleMap = new HashMap<>();
					disciplineHeatScheduleMap.put(discId, heatScheduleMap);
				}
				for (BigInteger heat : place.getAssignedHeats()) {
					Map.Entry<ScheduleInfo, Properties> scheduleProps = heatScheduleMap.get(heat.intValue());
					if (scheduleProps != null) {
						if (!Boolean.TRUE.equals(ignoreSquadsWithDifferentStarts)) {
							if (!competitionInfo.getCompetition().isScheduleDisabled()) {
								// Prüfe, ob bei zwei verschiedenen Teilnehmern im
								// gleichen Durchgang der gleiche Startplatz eingetragen
								// ist (unabhängig von der zugeordneten Riege!)
								if (!areScheduleItemsCompatible(scheduleItem, scheduleProps.getKey().getScheduleItem(), heat.intValue())) {
									throw new APJRestException(KnownWebClientExceptions.MIXED_INCOMPATIBLE_SQUADS_P2, place.getDiscipline().getFullName(), heat.toString());
								}
							}
						}
					} else {
						// Anlegen der Informationen
						Properties properties = new Properties();
						properties.put("startTime", scheduleItem.getTime().toGregorianCalendar().getTime());
						properties.put("place", place.getPlace().getName());
						properties.put("disziplinname", place.getDiscipline().getName());
						properties.put("disziplinwkname", place.getDiscipline().getFullName());
						Properties discSpecProps = new Properties();
						discSpecProps.put("wk", place.getAgeClassName());
						// Copied into an ArrayList because Collections.singletonList is immutable;
						// the list must stay modifiable.
						properties.put("disziplinspezifisch", new ArrayList<>(Collections.singletonList(discSpecProps)));

						heatScheduleMap.put(heat.intValue(), Map.entry(new ScheduleInfo(scheduleItem, place.getDiscipline(), Collections.singletonList(place.getAgeClassName())), properties));
					}
				}
			}
		}

		Map<Integer, List<Map.Entry<ScheduleInfo, Properties>>> athleteParticipationMap = new HashMap<>();
		Map<Integer, Map<Integer, Map.Entry<ScheduleInfo, Properties>>> teamParticipationMap = new HashMap<>();
		Map<Integer, List<AthleteType>> teamAthleteMap = new HashMap<>();

		for (Integer discId : disciplineHeatScheduleMap.keySet()) {
			Holder<List<HeatParticipantsType>> heatList = new Holder<>();
			Holder<LockType> participantsListLocked = new Holder<>();
			Holder<Integer> maxParticipantsPerHeat = new Holder<>();
			Holder<Integer> listVersion = new Holder<>();

			dr.getDisciplinParticipants(discId, null, false, heatList, participantsListLocked, maxParticipantsPerHeat, listVersion);
			Map<Integer, Map.Entry<ScheduleInfo, Properties>> heatScheduleMap = disciplineHeatScheduleMap.get(discId);

			for (HeatParticipantsType heat : heatList.value) {
				// Heats without a schedule entry keep a null entry; addTeamToParticipationMap then
				// ignores them.
				Map.Entry<ScheduleInfo, Properties> scheduleItemEntry = null;

				if (heatScheduleMap != null) {
					scheduleItemEntry = heatScheduleMap.get(heat.getHeatNo());
				}

				// 1-based position within the heat. It advances for every participation, including
				// relay entries without a team.
				int laneNo = 1;

				for (VersionedParticipantsType participation : heat.getVersionedParticipants()) {

					AthleteType athlete = participation.getAthlete();
					TeamType team = null;

					if (athlete == null) {
						// Staffelteilnahme: Athleten der Mannschaft eintragen
						TeamWithAthletesType teamWithAthlete = participation.getTeam();
						if (teamWithAthlete != null) {
							team = teamWithAthlete.getTeam();
							// 1-based position of the athlete within the relay team.
							int relayIndex = 1;
							for (AthleteType teamAthlete : teamWithAthlete.getAthletes()) {
								addAthleteToParticipationMap(athleteParticipationMap, teamAthleteMap, scheduleItemEntry, teamAthlete, heat.getHeatNo(), laneNo, relayIndex, participation);
								relayIndex++;
							}

							addTeamToParticipationMap(teamParticipationMap, scheduleItemEntry, teamWithAthlete.getTeam());
						}
					} else {
						team = athlete.getTeam();
						addAthleteToParticipationMap(athleteParticipationMap, teamAthleteMap, scheduleItemEntry, athlete, heat.getHeatNo(), laneNo, null, participation);

						addTeamToParticipationMap(teamParticipationMap, scheduleItemEntry, team);
					}
					laneNo++;

					// Prüfung nur, wenn der Startplan nicht deaktiviert ist und
					// unterschiedliche Riegenstarts nicht ignoriert werden
					if (!Boolean.TRUE.equals(ignoreSquadsWithDifferentStarts) && !competitionInfo.getCompetition().isScheduleDisabled()) {
						if (team != null) {
							SquadInfoDataType squadInfo = team.getSquadInfo();
							if (squadInfo != null) {
								if (scheduleItemEntry != null) {
									SquadType squad = scheduleItemEntry.getKey().getScheduleItem().getSquad();
									if (squad != null) {
										if (!squad.getOrderIndex().equals(squadInfo.getOrderIndex())) {
											// Riegen weichen voneinander ab, nun schauen, ob dies zu Problemen führt
											ScheduleItemType scheduleItemType = squadIndexDisciplineIdScheduleMap.get(Map.entry(squadInfo.getOrderIndex(), discId));
											// No conflict: the team's own squad has no start
											// planned in this discipline.
											if (scheduleItemType == null) {
												// Kein Problem, kein Start in dieser Disziplin für diese Riege geplant.
											} else {
												// Prüfen, ob die Startplätze beider Riegen verträglich sind
												if (!areScheduleItemsCompatible(scheduleItemType, scheduleItemEntry.getKey().getScheduleItem(), heat.getHeatNo())) {
													DisciplineType discipline = null;
													// If several places match, the last one is used;
													// "unbekannt" is shown when none matches.
													for (PlaceOfDisciplineType place : scheduleItemType.getDisciplinePlace()) {
														if (place.getDiscipline().getDisciplineId() == discId) {
															discipline = place.getDiscipline();
														}
													}
													throw new APJRestException(KnownWebClientExceptions.MIXED_INCOMPATIBLE_SQUADS_P2, discipline == null ? "unbekannt" : discipline.getFullName(), String.valueOf(heat.getHeatNo()));
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		Set<Integer> ageClassIdsWithSquadDiscipline = new HashSet<>();

		// Squad disciplines are only needed for the squad check below, so they are loaded only
		// when sorting by squad.
		if (TeamOverviewSortEnum.SQUAD.equals(sortBy)) {
			// Squaddisziplinen ermitteln
			ageClassIdsWithSquadDiscipline.addAll(AgeClassDisciplineCollector.getAgeClassIdsWithSquadDisciplines(dr, compId).keySet());
		}

		Map<InfoKey, String> teamUiInfos = UIInfoHelper.loadAllUIInfos(dr, orginalTeams.stream().map(t -> t.getTeamId()).collect(Collectors.toSet()));
		TimeSorter timeSorter = new TimeSorter();


		Set<Integer> affectedTeamIds = new HashSet<>();

		ChangedSinceAutoDistributionContext changedDisciplines = new ChangedSinceAutoDistributionContext();

		// Orders teams by their position in the filter, e.g. filter [7, 3] puts team 7 before team
		// 3. Teams not in the filter get index -1 and sort first, but the loop below skips them.
		if (teamIdFilter != null && !teamIdFilter.isEmpty()) {
			// Sortieren, wenn mit Filter abgerufen
			orginalTeams.sort((team1, team2) -> teamIdFilter.indexOf(team1.getTeamId()) - teamIdFilter.indexOf(team2.getTeamId()));
		}

		Map<Integer, AgeClassHelper.AdditionalAgeClassInfos> ageClassIdsAdditionalInfos = new HashMap<>();

		for (TeamType team : orginalTeams) {
			// A null or empty filter selects all teams.
			if (teamIdFilter == null || teamIdFilter.isEmpty() || teamIdFilter.contains(team.getTeamId())) {
				// When sorting by squad, a team without a squad aborts the whole print if its age
				// class has a squad discipline.
				if (TeamOverviewSortEnum.SQUAD.equals(sortBy) && team.getSquadId() == null) {
					// Prüfen, ob diese Wettkampfklasse eine Squaddisziplin hat
					int ageClassId = team.getAgeClass().getAgeClassId();
					if (ageClassIdsWithSquadDiscipline.contains(ageClassId)) {
						// Abbruch
						throw new APJRestException(KnownWebClientExceptions.TEAM_WITHOUT_SQUAD);
					}
				}

				// Teams with no scheduled participant get no document and are left out of
				// affectedTeamIds, so they are not validated either.
				List<AthleteType> athletesOfTeam = teamAthleteMap.get(team.getTeamId());
				if (athletesOfTeam == null) {
					continue;
				}
	
				athletesOfTeam.sort(new BibAthleteSorter());
	
				Properties teamProperties = new Properties();
	
				teamProperties.put("name", team.getName());
				teamProperties.put("autoregistration", team.getAgeClass().isAllParticipantsAreRegisteredAutomatically());
	
				Map<Integer, Map.Entry<ScheduleInfo, Properties>> teamPropertyMap = teamParticipationMap.get(team.getTeamId());
	
				List<Map.Entry<ScheduleInfo, Properties>> teamProps;
				if (teamPropertyMap != null) {
					teamProps = new ArrayList<>(teamPropertyMap.values());
				} else {
					teamProps = new ArrayList<>();
				}
				teamProps.sort(timeSorter);
	
				teamProperties.put("mannschaftsteilnahmen", teamProps.stream().map(i -> i.getValue()).toList());
	
				addAlias(teamUiInfos, teamProperties, team.getTeamId());
	
				SquadInfoDataType squadInfo = team.getSquadInfo();
				if (squadInfo != null) {
					teamProperties.put("Riege", SquadHelper.getSquadName(squadInfo));
				}
	
				List<String> clubs = new ArrayList<>();
	
				teamProperties.put("schulen", clubs);
	
				ClubShortType billingClub = team.getBillingClub();
	
				if (billingClub != null) {
					clubs.add(billingClub.getName());
	
					ClubHelper.addAdditionalClubs(clubs, teamUiInfos, team);
				}
	
				teamProperties.put("vl", teamUiInfos.get(InfoKey.getVLNameKey(team.getTeamId())));
				teamProperties.put("betreuer", teamUiInfos.get(InfoKey.getBetreuerNameKey(team.getTeamId())));
	
				List<Properties> participants = new ArrayList<>();
	
				for (AthleteType athlete : athletesOfTeam) {
					List<Map.Entry<ScheduleInfo, Properties>> athleteParticipations = athleteParticipationMap.get(athlete.getAthleteId());
					for (Map.Entry<ScheduleInfo, Properties> athleteParticipation : athleteParticipations) {
						if (athleteParticipation.getKey().getDiscipline().isChangedSinceAutoDistribution()) {
							// The key text combines the age class list's toString with the
							// discipline name, e.g. "[M14] 75m".
							changedDisciplines.addDisciplineSchedule(athleteParticipation.getKey().getAgeClassNames().toString() + " " + athleteParticipation.getKey().getDiscipline().getName(), athleteParticipation.getKey().getScheduleItem().getScheduleItemId());
						}
					}
		
					// Sorts the list stored in athleteParticipationMap in place.
					athleteParticipations.sort(timeSorter);
					Properties partProps = getPropertiesOfAthlete(athlete);
					partProps.put("starts", athleteParticipations.stream().map(i -> i.getValue()).toList());
	
	
					participants.add(partProps);
				}
	
				teamProperties.put("teilnehmer", participants);
	
				affectedTeamIds.add(team.getTeamId());
			
				Integer ageClassId = team.getAgeClass().getAgeClassId();
				// Age information is loaded once per age class and reused for all teams of that
				// class.
				if (!ageClassIdsAdditionalInfos.containsKey(ageClassId)) {
					ageClassIdsAdditionalInfos.put(ageClassId, AgeClassHelper.getAgeInfos(dr, ageClassId));
				}
	
				Properties replacements = new Properties();
				replacements.put("mannschaft", teamProperties);
	
				if (team.getAgeClass() != null) {
					replacements.put("wettkampfname", team.getAgeClass().getName());
				}
	
				PrintDocument<TeamInformation, Object> doc = new PrintDocument<>(replacements, new TeamInformation(team));
	
				documents.add(doc);
			}
		}

		// Except for SQUAD, documents keep the team order, which is the filter order when a filter
		// is given.
		switch (sortBy) {
		case SQUAD:
			documents.sort((d1, d2) -> sortSquad(d1.getSubject(), d2.getSubject()));
			break;
		default:
			// Keine Sortierung erforderlich
			break;
		}

		// Prüfung auf zweifelhafte Teilnahmen (Warnings)
		List<TeamAssignmentWarningsType> validationResults = dr.validateTeamDisciplineParticipations(new ArrayList<>(affectedTeamIds));

		ParticipantWarningHelper.filterWarningsForDiscListPrint(validationResults, ageClassIdsAdditionalInfos, false, competitionHeaderKeys.getKey().getSportArtId());

		if (!validationResults.isEmpty()) {
			throw new TeamAssignmentWarningsValidationException(validationResults);
		}

		// && binds tighter than ||, so this reads (ignoreWarnings is TRUE) || no changed
		// disciplines. ignoreWarnings only overrides the changed-since-auto-distribution check;
		// validation warnings above have already thrown regardless of it.
		if (ignoreWarnings != null && ignoreWarnings || changedDisciplines.getDisciplines().isEmpty()) {
			PrintContext<TeamInformation, ?> result = new PrintContext<>(documents);
			result.setHeader(header);	
			return result;
		} else {
			throw new APJRestException(KnownWebClientExceptions.CHANGED_SINCE_AUTODISTRIBUTION, changedDisciplines);
		}
	}


	/**
	 * Orders documents by the squad info of their teams.
	 */
	private Integer sortSquad(TeamInformation teamInfo1, TeamInformation teamInfo2) {
		return SortingHelper.compareSquads(teamInfo1.getTeam().getSquadInfo(), teamInfo2.getTeam().getSquadInfo());
	}

	/**
	 * Adds nothing when the team or its schedule entry is missing, or when the entry has no
	 * properties.
	 */
	private void addTeamToParticipationMap(Map<Integer, Map<Integer, Map.Entry<ScheduleInfo, Properties>>> teamParticipationMap, Map.Entry<ScheduleInfo, Properties> scheduleItemProperties, TeamType team) {
		if (team == null) {
			// Es kann keine Mannschaft hinzugefügt werden
			return;
		}
		if (scheduleItemProperties == null) {
			// Ohne Startplaneintrag geht es nicht weiter
			return;
		}
		Properties scheduleProperties = scheduleItemProperties.getValue(); 
		if (scheduleProperties != null) {
			int teamID = team.getTeamId();

			Map<Integer, Map.Entry<ScheduleInfo, Properties>> participations = teamParticipationMap.computeIfAbsent(teamID, integer -> new HashMap<>());

			Properties participationProperties = new Properties();
			// Shallow copy: the top-level keys belong to this team, but nested values such as the
			// "disziplinspezifisch" list are still shared with the heat entry.
			participationProperties.putAll(scheduleProperties);
			// Keyed by schedule item id, so several athletes of one team in the same schedule item
			// give one entry; a later call replaces the earlier one.
			participations.put(scheduleItemProperties.getKey().getScheduleItem().getScheduleItemId(), Map.entry(scheduleItemProperties.getKey(), participationProperties));
		}
	}
}
