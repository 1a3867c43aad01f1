package de.daltalix.webclient.documents;

import de.daltalix.daltalix.junior.AgeClassType;
import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.AthleteType;
import de.daltalix.daltalix.junior.ClubShortType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.TeamType;
import de.daltalix.daltalix.junior.TeamWithAthletesType;
import de.daltalix.daltalix.junior.VersionedParticipantsType;
import de.daltalix.interfaces.jtfo.ParticipantImportJTFO1_0;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;
import de.daltalix.webclient.rest.services.classes.AdditionalSquadInfo;
import de.daltalix.webclient.rest.services.classes.InfoKey;
import de.daltalix.webclient.rest.services.common.SquadHelper;
import de.daltalix.webclient.rest.services.common.UIInfoHelper;
import de.daltalix.webclient.rest.services.data.CompetitionInfo;
import de.daltalix.webclient.rest.services.helper.AgeClassTeamSorter;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

public class ParticipantsListsContext {
	private final DataRetrievalPortType dr;

	/**
	 * Records one participation of an athlete for a schedule item. It does nothing if the athlete
	 * has no team or the schedule entry or its properties are null. The athlete's first recorded
	 * participation also adds them to their team's list, so each athlete is listed once per team.
	 */
	private void addAthleteToParticipationMap(Map<Integer, List<Map.Entry<ScheduleInfo,Properties>>> athleteParticipationMap, Map<Integer, List<AthleteType>> teamAthleteMap,
											  Map.Entry<ScheduleInfo, Properties> scheduleItemProperties, AthleteType athlete, int heatNo, int laneNo, Integer relayIndex, VersionedParticipantsType participation) {
		TeamType team = athlete.getTeam();
		if (team != null && scheduleItemProperties != null) {
			Properties scheduleProperties = scheduleItemProperties.getValue();
			if (scheduleProperties != null) {
				int teamID = team.getTeamId();
				int athleteID = athlete.getAthleteId();
				List<Map.Entry<ScheduleInfo, Properties>> participations = athleteParticipationMap.get(athleteID);
				if (participations == null) {
					participations = new ArrayList<>();
					athleteParticipationMap.put(athleteID, participations);
					List<AthleteType> athleteList = teamAthleteMap.get(teamID);
					if (athleteList == null) {
						athleteList = new ArrayList<>();
						teamAthleteMap.put(teamID, athleteList);
					}
					athleteList.add(athlete);
				}
				// Copies the schedule properties so that heat, lane and relay keys stay with this
				// participation and never change the shared schedule entry.
				Properties participationProperties = new Properties();
				participationProperties.putAll(scheduleProperties);
				participationProperties.put("laufnr", heatNo);
				participationProperties.put("bahn", laneNo);
				// Squad mode is true when the schedule item belongs to a squad.
				participationProperties.put("riegenmodus", scheduleItemProperties.getKey().getScheduleItem().getSquad() != null);
				TeamWithAthletesType partTeam = participation.getTeam();
				if (partTeam != null) {
					// add starterIndex
					BigInteger starterIndex = partTeam.getSubTeamIndex();
					if (starterIndex != null) {
						participationProperties.put("starterindex", starterIndex.intValue());
					}
					// The relay position is only stored when the participation has a team.
					if (relayIndex != null) {
						participationProperties.put("staffelPosition", relayIndex);
					}
				}
				participations.add(Map.entry(scheduleItemProperties.getKey(), participationProperties));
			}
		}
	}

	/**
	 * Builds the team overview grouped by heat, then by club. Throws when the competition has no
	 * teams.
	 */
	public PrintContext<?, ?> prepareContextForTeamOverviewListPrint(int compId, boolean interactivePDF) throws ApException, APJRestException {
		List<TeamType> teams = dr.getTeams(compId, null, null, null);
		if (teams.isEmpty()) {
			throw new APJRestException(KnownWebClientExceptions.NOTHING_TO_PRINT_TEAM);
		}
		CompetitionInfo competitionInfo = getCompetitionInfo(compId);
		PrintHeader header = getCompetitionHeaderKeys(competitionInfo).getValue();
		boolean showHeats = competitionInfo.isShowHeats();
		header.put("showHeatCaptions", showHeats);
		Map<InfoKey, String> teamUiInfos = UIInfoHelper.loadAllUIInfos(dr, teams.stream().map(t -> t.getTeamId()).collect(Collectors.toSet()));
		Map<Integer, AdditionalSquadInfo> additionalSquadInfos;
		if (showHeats) {
			additionalSquadInfos = SquadHelper.getAdditionalSquadInfos(dr, compId);
		} else {
			// Without heats every lookup misses, so all teams fall into heat 0.
			additionalSquadInfos = new HashMap<>();
		}
		// order by club
		Map<Integer, Map<Integer, List<TeamType>>> heatClubIdTeamMap = new HashMap<>();
		for (TeamType team : teams) {
			ClubShortType club = team.getBillingClub();
			int heatNo = 0;
			AdditionalSquadInfo additionalSquadInfo = additionalSquadInfos.get(team.getSquadId());
			if (additionalSquadInfo != null) {
				heatNo = additionalSquadInfo.getHeatNumber();
			}
			Map<Integer, List<TeamType>> clubIdTeamMap = heatClubIdTeamMap.computeIfAbsent(heatNo, integer -> new HashMap<>());
			// Teams without a billing club are left out of the overview.
			if (club != null) {
				int id = club.getClubId();
				List<TeamType> clubTeams = clubIdTeamMap.get(id);
				if (clubTeams == null) {
					clubTeams = new ArrayList<>();
					clubIdTeamMap.put(id, clubTeams);
				}
				clubTeams.add(team);
			}
		}
		// order and sort by heat and club
		List<Map.Entry<Integer,List<List<TeamType>>>> heatGroupedClubGroupedTeamList = new ArrayList<>();
		// Heats are read from 0 up to and including maxHeats. Heat 0 holds teams without heat
		// info. For example, maxHeats 3 reads heats 0, 1, 2 and 3, and teams in any higher heat
		// are not printed.
		int maxHeats = 1;
		if (competitionInfo.getMaxHeats() != null) {
			maxHeats = competitionInfo.getMaxHeats();
		}
		for (int i=0; i <= maxHeats; i++) {
			Map<Integer, List<TeamType>> clubIdTeamMap = heatClubIdTeamMap.get(i);
			if (clubIdTeamMap != null ) {
				List<List<TeamType>> clubGroupedTeamList = new ArrayList<>();
				for (List<TeamType> clubTeams : clubIdTeamMap.values()) {
					clubTeams.sort(new AgeClassTeamSorter());
					clubGroupedTeamList.add(clubTeams);
				}
				// order by club name
				clubGroupedTeamList.sort((c1,c2) -> c1.get(0).getBillingClub().getName().compareTo(c2.get(0).getBillingClub().getName()));
				heatGroupedClubGroupedTeamList.add(Map.entry(i, clubGroupedTeamList));
			}
		}
		List<Properties> heatProps = new ArrayList<>();
		for (Map.Entry<Integer, List<List<TeamType>>> clubGroupedTeamEntry : heatGroupedClubGroupedTeamList) {
			Properties heatProperties = new Properties();
			// Heat 0 gets no "heat" key, so it prints without a heat caption.
			if (clubGroupedTeamEntry.getKey() > 0) {
				heatProperties.put("heat", clubGroupedTeamEntry.getKey());
			}
			List<Properties> clubProps = new ArrayList<>();
			for (List<TeamType> clubTeams : clubGroupedTeamEntry.getValue()) {
				Properties properties = new Properties();
				// All teams in the group share one club id, so the first team's club stands for
				// the group.
				ClubShortType club = clubTeams.get(0).getBillingClub();
				properties.put("schulname", club.getName());
				properties.put("schulinfo", club.getComment());
				List<Properties> teamProps = new ArrayList<>();
				for (TeamType team : clubTeams) {
					Properties teamProp = new Properties();
					AgeClassType ageClass = team.getAgeClass();
					String wkName = "";
					if (ageClass != null) {
						wkName = ageClass.getName();
					}
					teamProp.put("wettkampf", wkName);
					teamProp.put("name", team.getName());
					addAlias(teamUiInfos, teamProp, team.getTeamId());
					teamProp.put("betreuer", getPersonDataWithPhone("Team_Coach", team.getTeamId(), teamUiInfos));
					teamProp.put("vl", getPersonDataWithPhone("Team_ResponsiblePerson", team.getTeamId(), teamUiInfos));
					teamProps.add(teamProp);
				}
				properties.put("mannschaften", teamProps);
				clubProps.add(properties);
			}
			heatProperties.put("schulen", clubProps);
			heatProps.add(heatProperties);
		}
		Properties props = new Properties();
		// The checkbox marker is only set for interactive PDFs.
		props.put("checkBoxMarker", interactivePDF ? "¶" : "");
		props.put("durchgaenge", heatProps);
		PrintContext<?, ?> result = new PrintContext<>(Collections.singletonList(new PrintDocument<>(props, null)));
		result.setHeader(header);
		return result;
	}

	/**
	 * Returns the person's name for this key, followed by the phone in parentheses when one is
	 * found in the contact info.
	 */
	private String getPersonDataWithPhone(String personKey, int associatedId, Map<InfoKey, String> teamUiInfos) {
		String personPhone = ParticipantImportJTFO1_0.getPersonPhone(teamUiInfos.get(InfoKey.getContactInfoKey(associatedId, personKey)));
		String result = teamUiInfos.get(InfoKey.getNameKey(associatedId, personKey));
		if (personPhone != null) {
			result = result + " (" + personPhone + ")";
		}
		return result;
	}

}
