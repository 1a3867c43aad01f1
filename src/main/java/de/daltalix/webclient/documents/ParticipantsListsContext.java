package de.daltalix.webclient.documents;

import de.daltalix.daltalix.junior.AgeClassType;
import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.AthleteType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.PlaceOfDisciplineType;
import de.daltalix.daltalix.junior.TeamType;
import de.daltalix.webclient.businesslogic.ParticipantWarningHelper;
import de.daltalix.webclient.businesslogic.exceptions.TeamAssignmentWarningsValidationException;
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
import de.daltalix.webclient.rest.services.classes.OrderedScheduleItem;
import de.daltalix.webclient.rest.services.common.AgeClassDisciplineCollector;
import de.daltalix.webclient.rest.services.common.ClubHelper;
import de.daltalix.webclient.rest.services.common.DisciplineGroupHelper;
import de.daltalix.webclient.rest.services.common.UIInfoHelper;
import de.daltalix.webclient.rest.services.data.CompetitionInfo;
import de.daltalix.webclient.rest.services.data.results.SubTeamIdType;

import jakarta.xml.ws.Holder;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

public class ParticipantsListsContext {

    private static final String PROP_INTERMEDIATE_COMPLETED_DISCIPLINES_ONLY = "intermediateCompletedDisciplinesOnly";
    private static final String PROP_FINAL_RESULTS = "finalResults";

    // Die Properties der Starter Ergebnisse
	private static final String PROP_STARTER_RESULTS = "starterergebnisse";
	
	// Properties der erzeugten Disziplin Ergebnisse für Mannschaften
	private static final String PROP_TEAMRESULT = "mannschaftsergebnis";
	private static final String PROP_DISCIPLINE_IS_TEAM = "teamDisziplin";
	
	// Properties der Disziplinen
	private static final String PROP_DISCIPLINE_FULLNAME = "disziplinwkname";
	private static final String PROP_DISC_SPEC = "disziplinspezifisch";
	private static final String PROP_AGECLASS = "wk";
    private static final String PROP_ANNOTATION = "anmerkung";
	private static final String PROP_DISCIPLINE_NAME = "disziplinname";
	private static final String PROP_GROUP_DISCIPLINE_NAMES = "gruppendisziplinnamen";
	private static final String PROP_DISCIPLINE_STARTER_SIZE = "teilnehmerProStarter";
	private static final String PROP_DISCIPLINE_MAX_STARTER = "maximaleStarteranzahl";
	private static final String PROP_DISCIPLINE_MIN_STARTER = "minimaleStarteranzahl";
    private static final String PROP_AGECLASS_MIN_MEMBERS = "minimaleTeilnehmerzahl";
    private static final String PROP_MULTIPLE_RELAYS_PER_TEAM = "mehrereStaffelnProTeam";
    private static final String STARTER_EMPTY = "empty";

    // Die Properties der Ergebnisse
	private static final String PROP_DISCIPLINE_ATTEMPTS = "versuche";
	private static final String PROP_DISCIPLINE_BEST_ATTEMPT = "besterVersuch";
	private static final String PROP_ERGEBNIS_HEADER = "ergebnisHeader";
	private static final String PROP_LEISTUNGEN = "leistungen";
	private static final String PROP_DISQ = "disq";
	private static final String PROP_LEISTUNG = "leistung";
	private static final String PROP_PLACE = "platzierung";
	
	private static final String PROP_EVENT_NAME = "veranstaltungsname";
	private static final String PROP_EVENT_DATE = "datum";
	
	// Die Properties des Heats
	private static final String PROP_HEAT_START_TIME = "startTime";
	private static final String PROP_HEAT_PLACE = "place";
	private static final String PROP_HEAT_NO = "laufnr";
	private static final String PROP_SECONDARY_RANKING_DISC = "secondaryRankingDiscipline";

	private static final String PROP_HEAT_MIN_MEMBERS = "minTeilnehmerInStarter";
	
    private static final String PROP_HEAT_SQUAD_NEXT_DISC = "riegenfolgedisziplin";
    private static final String PROP_HEAT_SQUAD_NEXT_DISC_LOOP = "letzteRiegenfolgedisziplin";

    // Properties for loops in templates
    private static final Object PROP_HEAT_SQUAD_NO_OF_DISCS = "noOfSquadDisc";
    private static final Object PROP_HEAT_SQUAD_ORDER_OF_DISCS = "discOrderInSquad";
 
    // Properties for delayed starts
    private static final Object PROP_HEAT_SQUAD_DELAYED_START = "delayedStart";

	// Die Properties der Startliste / Laufliste
	private static final String PROP_LISTENTYP = "listentyp";
	
	// Die Properties der Startliste, Disziplin-Etiketten und Laufliste
	private static final String PROP_START_LIST = "startList";
	private static final String PROP_START_LIST_NO = "startListNo";
 
	// Die Properties des Heats und der Teilnehmer
	private static final String PROP_DISCIPLINE_OF_HEAT = "discipline";
	private static final String PROP_STARTERS = "starters";
	private static final String PROP_LANE = "bahn";
	
    private static final String PROP_SQUAD_MODE = "Riegenmodus";
    private static final String PROP_SQUADS = "Riegen";
    private static final String PROP_SQUAD = "Riege";
    
    // Die Properties der Region und der Zählwertung
    private static final String PROP_FINAL_REGION = "finalregion";
    private static final String PROP_FINAL_REGION_ID = "finalregionid";
    private static final String PROP_MULTI_REGION = "mehrereRegionen";
    
	private static final String PROP_RESULTS = "ergebnisse";

	private static final String TEAM_NAME_TAG = "name";
	private static final String TEAM_TAG = "mannschaft";
	private static final String TEAM_ID_TAG = "teamId";

	private static final String WK_NAME_TAG = "wettkampfname";

	private static final String WK_AUTO_REG_TAG = "autoregistration";

	private static final String SHOW_PLACES_TAG = "showPlaces";
	
	private static final String TEAM_PARTICIPATIONS = "mannschaftsteilnahmen";

	public static final String SPECIAL_MAPPING_TEAM_RANK = "teamRank";
	public static final String SPECIAL_MAPPING_TEAM_RESULT = "teamResult";

	public static final String SPECIAL_MAPPING_TEAM_INTERMEDIATE_RESULT = "teamIntermediateResult";
	public static final String SPECIAL_MAPPING_TEAM_INTERMEDIATE_RANK = "teamIntermediateRank";

	public static final String SPECIAL_MAPPING_TEAM_ADDITIONAL_RESULT_1 = "teamAdditionalResult1";
	public static final String SPECIAL_MAPPING_TEAM_ADDITIONAL_RESULT_2 = "teamAdditionalResult2";
	public static final String SPECIAL_MAPPING_DISC_RANKING = "disciplineRanking";
	private static final String SPECIAL_MAPPING_TEAM_DISC_RANKING = "disciplineTeamRanking";
	private static final String SPECIAL_MAPPING_DISC_GROUP_POINTS = "disciplineGroupPoints";
	private static final String SPECIAL_MAPPING_DISC_GROUP_RANKING = "disciplineGroupRanking";
	private static final String SPECIAL_MAPPING_TEAM_DISC_GROUP_RANKING = "disciplineGroupTeamRanking";
	private static final String SPECIAL_MAPPING_DISC_POINTS_MAPPING_ID = "disciplinePoints";
	private static final String SPECIAL_MAPPING_DISC_RESULT_MAPPING_ID = "disciplineResult";
	private static final String SPECIAL_MAPPING_DISC_SUM = "disciplineSum";
	private static final String DISC_RESULT_MAPPING_ID = "disciplineResult";

	private static final String DISC_TEAM_RESULT_MAPPING_ID = "disciplineTeamResult";
	private static final String DISC_GROUP_TEAM_RESULT_MAPPING_ID = "disciplineGroupTeamPoints";

	/**
	 * Discipline settings that are handled per discipline.
	 */
	private static final List<String> DISC_SPEC_PROPERTIES = Arrays.asList(PROP_ANNOTATION,PROP_DISCIPLINE_MAX_STARTER,PROP_DISCIPLINE_MIN_STARTER);
	
	/**
	 * Built once when the class is loaded and shared by every instance.
	 */
	private static final Properties EMPTY_STARTER = createEmptyStarter();

	private final DataRetrievalPortType dr;

	/**
	 * Formats as two-digit day, two-digit month and four-digit year separated by dots;
	 * DateTimeFormatter is immutable, so sharing one instance is fine.
	 */
	private static DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd.MM.yyyy");

	public ParticipantsListsContext(DataRetrievalPortType dr) {
		this.dr = dr;
	}

    
	/**
	 * Builds one print document per age class that has at least one team with results, with one
	 * page per team sorted by place. Incomplete disciplines are collected across all age classes
	 * and only raise an error in WARN mode, after every document has been built.
	 */
	public PrintContext<AgeClassType, TeamResultInformation> prepareContextForTeamResultPrint(int compId, HandleIncompleteWarningModeEx handleIncompleteWarningModeParam, List<Integer> disciplineIds, List<Integer> ageClassIds) throws ApException, APJRestException, TeamAssignmentWarningsValidationException {
		HandleIncompleteWarningMode handleIncompleteWarningMode = HandleIncompleteWarningMode.fromExtended(handleIncompleteWarningModeParam);
		CompetitionInfo competitionInfo = getCompetitionInfo(compId);
		var competitionHeaderKeys = getCompetitionHeaderKeys(competitionInfo);
		var header= competitionHeaderKeys.getValue();
		boolean finalResults;
		List<PrintDocument<AgeClassType, TeamResultInformation>> documents = new ArrayList<>();
		List<AgeClassDisciplines<Discipline>> ageClassDisciplines = AgeClassDisciplineCollector.getAgeClassDisciplines(compId, dr);
		boolean printOverallResult;
		// Athletes and teams are loaded once with all filters left null and reused for every age
		// class below.
		List<AthleteType> athletes = dr.getAthletes(compId, null, null, null, null, null, null);
		List<TeamType> orginalTeams = dr.getTeams(compId, null, null, null);

		// UI infos for all teams are loaded in one call and reused for aliases, extra clubs, VL
		// and Betreuer names.
		var teamUiInfos = UIInfoHelper.loadAllUIInfos(dr, orginalTeams.stream().map(t -> t.getTeamId()).collect(Collectors.toSet()));
		Map<Integer, Integer> incompleteDisciplinesAgeClassId = new HashMap<>();

		Set<Integer> affectedTeamIds = new HashSet<>();

		for (AgeClassDisciplines<Discipline> ageClassDiscipline : ageClassDisciplines) {
			Properties replacements = new Properties();
			// Every age class starts out as final; the flags are only lowered below when missing
			// results are found, never raised again.
			replacements.put(PROP_FINAL_RESULTS, true);
			replacements.put(PROP_INTERMEDIATE_COMPLETED_DISCIPLINES_ONLY, true);
			finalResults = true;
			AgeClassType ageClass = ageClassDiscipline.getAgeClass();

			replacements.put(WK_NAME_TAG,ageClass.getName() );
			replacements.put(WK_AUTO_REG_TAG, ageClass.isAllParticipantsAreRegisteredAutomatically() );
			replacements.putAll(getDisciplineSettingsHeaderKeys(ageClass.getAgeClassId()));

			printOverallResult = false;

			Map<Integer, List<Properties>> teamResultMap = new HashMap<>();
			// Starts with every discipline of the age class; disciplines found incomplete are
			// removed below, and what remains is handed to setIncompletedDiscs.
			Set<Integer> completedDisciplinesSet = ageClassDiscipline.getDisciplines().stream().map(disc ->disc.getDiscipline().getDisciplineId()).collect(Collectors.toSet());
			Holder<Boolean> moreThanOneRegion = new Holder<>();
			Map<Integer, Integer> teamIdSortMap = new HashMap<>();
			// The overall result is only built for age classes whose id was requested.
			// teamIdSortMap and moreThanOneRegion are filled only on this path.
			if (ageClassIds.contains(ageClass.getAgeClassId()))
			{
				printOverallResult = true;
				if (ageClassDiscipline.isMissingResults()) {
					finalResults = false;
					replacements.put(PROP_FINAL_RESULTS, false);
					// Completed-disciplines-only is true only in COMPLETED_DISC_ONLY mode; every
					// other mode prints intermediate results with the current state.
					replacements.put(PROP_INTERMEDIATE_COMPLETED_DISCIPLINES_ONLY, HandleIncompleteWarningMode.COMPLETED_DISC_ONLY.equals(handleIncompleteWarningMode)); 
				}
				mergeTeamMap(teamResultMap, getSpecialResultTeamMap(ageClass, compId, athletes, orginalTeams, teamUiInfos, finalResults, handleIncompleteWarningMode, competitionInfo.hasFilterPerRegion(), competitionHeaderKeys.getKey()));
				replacements.put("gesamtergebnisse", getSpecialResult(ageClass, compId, athletes, orginalTeams, teamUiInfos, finalResults, handleIncompleteWarningMode, true, competitionInfo.hasFilterPerRegion(), moreThanOneRegion, teamIdSortMap, competitionHeaderKeys.getKey()));
			}
			List<DisciplineExtGroup> disciplineGroups = DisciplineGroupHelper.buildDisciplineExtGroups(dr, ageClassDiscipline.getDisciplines(), dr.getDisciplineGroups(compId), true);
			
			for (DisciplineExtGroup disciplineGroup : disciplineGroups) {
				boolean discGroupIncluded = false;
				for (LightDiscipline disc : disciplineGroup.getDisciplines()) {
					int disciplinId = disc.getDiscipline().getDisciplineId();
					boolean discIncluded = disciplineIds.contains(disciplinId);
					if ( discIncluded ) discGroupIncluded = true;
					// Missing results only count when the overall result is printed or the
					// discipline itself was requested. Such a discipline is recorded by id with
					// its age class id for the INCOMPLETE_RESULTS error.
					if ((printOverallResult || discIncluded) && disc.hasMissingResults()) {
						replacements.put(PROP_FINAL_RESULTS,  false);
						replacements.put(PROP_INTERMEDIATE_COMPLETED_DISCIPLINES_ONLY, HandleIncompleteWarningMode.COMPLETED_DISC_ONLY.equals(handleIncompleteWarningMode));
						incompleteDisciplinesAgeClassId.put(disciplinId, disc.getDiscipline().getAgeClassId());
						completedDisciplinesSet.remove(disciplinId);
					}
				}
				// A group is printed as soon as one of its disciplines was requested, and then
				// results for all disciplines of the group are built.
				if ( discGroupIncluded ) {
					Map<Integer, Map<SubTeamIdType, List<AthleteType>>> discIdRelayParticipantMap = new HashMap<>();
					for (LightDiscipline disc : disciplineGroup.getDisciplines()) {
						Map<SubTeamIdType, List<AthleteType>> relayParticipantMap = new HashMap<>();
						int disciplinId = disc.getDiscipline().getDisciplineId();
						// Relay participants are only fetched for disciplines with more than one
						// participant per starter. Every other discipline still gets an empty map,
						// so each discipline id of the group has an entry.
						if (disc.getDiscipline().getParticipantsPerStarter() > 1) {
							DiscInfo discInfo = new DiscInfo();
							dr.getDisciplinParticipants(disciplinId, null, false, discInfo.getHeatList(), discInfo.getParticipantsListLocked(),
								discInfo.getMaxParticipantsPerHeat(), discInfo.getListVersion());
							relayParticipantMap = getRelayParticipantMap(discInfo);
						}
						discIdRelayParticipantMap.put(disciplinId, relayParticipantMap);
					}
					// Group results count as final only when the overall result is printed and the
					// age class has no missing results.
					mergeTeamMap(teamResultMap, getDiscGroupResultTeamMap(disciplineGroup, compId, athletes, orginalTeams, teamUiInfos, discIdRelayParticipantMap, printOverallResult && finalResults, handleIncompleteWarningMode, competitionHeaderKeys.getKey()));
				}
			}
			// Unvollständige Disziplinen setzen
			setIncompletedDiscs(replacements, new Properties(), disciplineGroups, completedDisciplinesSet);

			List<Map.Entry<TeamResultInformation, Properties>> teams = new ArrayList<>();
			for (TeamType team : orginalTeams) {
				Properties teamProperties = new Properties();
				teamProperties.put(TEAM_NAME_TAG, team.getName());
				addAlias(teamUiInfos, teamProperties, team.getTeamId());
				teamProperties.put(TEAM_ID_TAG, team.getTeamId());
				List<String> clubs = new ArrayList<>();
				teamProperties.put("schulen", clubs);
				// Without a billing club the "schulen" list stays empty and no additional clubs
				// are added.
				if ( team.getBillingClub() != null) { 
					clubs.add(team.getBillingClub().getName());
					ClubHelper.addAdditionalClubs(clubs, teamUiInfos, team);
				}
				teamProperties.put("vl", teamUiInfos.get(InfoKey.getVLNameKey(team.getTeamId())));
				teamProperties.put("betreuer", teamUiInfos.get(InfoKey.getBetreuerNameKey(team.getTeamId())));
 
  			    List<Properties> teamResults = teamResultMap.get(team.getTeamId()); 
   			    // Teams without any entry in the result map get no page and are not validated. A
   			    // team with an empty result list still gets a page, just without PROP_RESULTS.
   			    if (teamResults == null) continue;
				 
				if (teamResults.size() > 0) {
					teamProperties.put(PROP_RESULTS, teamResults);
				}
				
				TeamResultInformation teamResultInfo = new TeamResultInformation(team);
				// For age classes without an overall result teamIdSortMap stays empty, so the
				// index passed here is null.
				teamResultInfo.setSortOrderIndex(teamIdSortMap.get(team.getTeamId()));
				teams.add(Map.entry(teamResultInfo, teamProperties));
				affectedTeamIds.add(team.getTeamId());
			}
			// Age classes without any team page produce no document at all.
			if ( teams.size() > 0 ) {
				teams.sort((item1, item2) -> sortPlace(item1.getKey(), item2.getKey()));
				PrintDocument<AgeClassType, TeamResultInformation> doc = new PrintDocument<>(replacements, ageClass);
				for (Map.Entry<TeamResultInformation, Properties> item : teams) {
					doc.addPage(new PrintPage<>(item.getValue(), item.getKey()));
				}
				documents.add(doc);
			}
		}
		// validate the affected teams before creating the results
		ParticipantWarningHelper.validateBeforeCreatingResults(dr, affectedTeamIds);
		
		// only throw in case of HandleIncompleteWarningMode.WARN
		// do not change the order of generating the result, since that logic checks
		// for uncompleted results
		if (HandleIncompleteWarningMode.WARN.equals(handleIncompleteWarningMode)
				&& !incompleteDisciplinesAgeClassId.isEmpty()) {
			// Already built documents are dropped; the exception carries the incomplete discipline
			// ids and the intermediate result options for their modes.
			throw new APJRestException(KnownWebClientExceptions.INCOMPLETE_RESULTS,
					getResultProviderContext(competitionHeaderKeys.getKey().getSportArtId(), incompleteDisciplinesAgeClassId));
		} 
		
		PrintContext<AgeClassType, TeamResultInformation> result = new PrintContext<>(documents);
		result.setHeader(header);
		return result;
	}
	

	/**
	 * Collects the competition modes of every age class with an incomplete discipline and derives
	 * from sport and mode whether intermediate results with completed disciplines or with the
	 * current state are allowed.
	 */
	private ResultProviderContext getResultProviderContext(String sportartId,
			Map<Integer, Integer> incompleteDisciplinesAgeClassId) throws ApException {
		Set<Wettkampf.WettkampfModusEnum> wkModes = new HashSet<>();
		Set<Integer> incompletedAgeClassIds = new HashSet<>(incompleteDisciplinesAgeClassId.values());
		for (Integer acId : incompletedAgeClassIds) {
			var uiInfo = dr.getUiInfo("AgeClass_Mode", acId);
			// Age classes without a stored mode, or with an empty one, add no mode.
			if ( uiInfo != null && !"".equals(uiInfo)) {
				wkModes.add(Wettkampf.WettkampfModusEnum.fromString(uiInfo));
			}
		}
		// there should be always at least one element
		if ( wkModes.isEmpty()) wkModes.add(null);
		// Both flags start as null; a flag still null after the loop means no mode produced a
		// value, and the context keeps its own default.
		Boolean intermediateResultsWithCompletedDiscEnabled = null;
		Boolean intermediateResultsWithCurrentStateEnabled = null;
		for (Wettkampf.WettkampfModusEnum wkMode : wkModes) {
			intermediateResultsWithCompletedDiscEnabled = setIfMatching$(sportartId, wkMode, intermediateResultsWithCompletedDiscEnabled, s -> s.getDisciplineLogic().getIntermediateResultsWithCompletedDiscEnabled());
			intermediateResultsWithCurrentStateEnabled = setIfMatching$(sportartId, wkMode, intermediateResultsWithCurrentStateEnabled, s -> s.getDisciplineLogic().getIntermediateResultsWithCurrentStateEnabled());
		}
		// Only the discipline ids go into the context; the age class ids served just to look up
		// the modes.
		var resultProviderContext = new ResultProviderContext(new ArrayList<>(incompleteDisciplinesAgeClassId.keySet()));
		if ( intermediateResultsWithCompletedDiscEnabled != null ) resultProviderContext.setIntermediateResultsWithCompletedDiscEnabled(intermediateResultsWithCompletedDiscEnabled);
		if ( intermediateResultsWithCurrentStateEnabled != null ) resultProviderContext.setIntermediateResultsWithCurrentStateEnabled(intermediateResultsWithCurrentStateEnabled);

		return resultProviderContext;
	}
	
 
	@SuppressWarnings("unused")
	private class LaneStarter {
		private Map<Integer,Properties> starters = new HashMap<>();
		
		public Map<Integer,Properties> getStarter() {
			return starters;
		}
		
		private void addStarter(Integer heatNo, Properties starter) throws APJRestException {
			// A second starter for the same heat number raises LANE_ALREADY_OCCUPIED and leaves
			// the first starter in place.
			if ( starters.get(heatNo) != null ) {
				throw new APJRestException(KnownWebClientExceptions.LANE_ALREADY_OCCUPIED);
			}
			starters.put(heatNo, starter);
		}
	}
	
	/**
	 * Groups the disciplines placed under one schedule entry together with the highest heat number
	 * seen for it.
	 */
	private class ScheduleItem {
		private OrderedScheduleItem scheduleItem;
		private int maxHeatNo;
		private List<PlaceOfDisciplineType> disciplines = new ArrayList<>();
		
		public ScheduleItem(OrderedScheduleItem scheduleItem) {
			this.scheduleItem = scheduleItem;
			// Zero until set, so an entry with no heats reports 0.
			this.maxHeatNo = 0;
		}
		
		public void addDiscipline(PlaceOfDisciplineType discipline) {
			disciplines.add(discipline);
		}

		public List<PlaceOfDisciplineType> getDisciplines() {
			return disciplines;
		}
 
		public int getMaxHeatNo() {
			return maxHeatNo;
		}
		
		public void setMaxHeatNo(int maxHeatNo) {
			this.maxHeatNo = maxHeatNo;
		}

		public OrderedScheduleItem getScheduleItem() {
			return scheduleItem;
		}
	}
	
}
