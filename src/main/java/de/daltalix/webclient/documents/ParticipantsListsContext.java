/*
 * Turns competition, schedule and result data, all read through the retrieval port, into nested
 * Properties maps and lists that print templates consume. Each public method returns a
 * PrintContext holding one PrintDocument per age class, team, schedule item, lane or heat. Result
 * prints walk each age class through its discipline groups, read aggregated result tables in
 * prepareResultTables, and convert the table rows into starter entries with getAggResults or
 * getAggResultsTeamMap, getStarter and setResultAndPenaltyProperties. List prints scan the ordered
 * schedule and load each discipline's heat participants once. They then spread those participants
 * into heat, lane and team structures and check that heats shared by several schedule items start
 * at the same time and place. The port is the only state kept between calls; every map and holder
 * is built fresh for each call.
 */
package de.daltalix.webclient.documents;

import de.daltalix.daltalix.junior.AgeClassType;
import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.AssignedResultType;
import de.daltalix.daltalix.junior.AthleteType;
import de.daltalix.daltalix.junior.ClubShortType;
import de.daltalix.daltalix.junior.CompetitionType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.DisciplinePlaceLightType;
import de.daltalix.daltalix.junior.DisciplineType;
import de.daltalix.daltalix.junior.GenderType;
import de.daltalix.daltalix.junior.HeatParticipantsType;
import de.daltalix.daltalix.junior.IntegerConstraints;
import de.daltalix.daltalix.junior.LockType;
import de.daltalix.daltalix.junior.PlaceOfDisciplineType;
import de.daltalix.daltalix.junior.ResultInfo;
import de.daltalix.daltalix.junior.ResultTableType;
import de.daltalix.daltalix.junior.ScheduleItemType;
import de.daltalix.daltalix.junior.SquadAssignmentType;
import de.daltalix.daltalix.junior.SquadInfoDataType;
import de.daltalix.daltalix.junior.SquadScheduleItemType;
import de.daltalix.daltalix.junior.SquadType;
import de.daltalix.daltalix.junior.TeamAssignmentWarningsType;
import de.daltalix.daltalix.junior.TeamType;
import de.daltalix.daltalix.junior.TeamWithAthletesType;
import de.daltalix.daltalix.junior.UiInfoKey;
import de.daltalix.daltalix.junior.UiInfoKeyValuePair;
import de.daltalix.daltalix.junior.VersionedParticipantsType;
import de.daltalix.interfaces.jtfo.ParticipantImportJTFO1_0;
import de.daltalix.junior.businessobjects.ResultUnit;
import de.daltalix.junior.tools.DateTool;
import de.daltalix.webclient.businesslogic.CompetitionImportLogic;
import de.daltalix.webclient.businesslogic.DisciplineSettingsLogic;
import de.daltalix.webclient.businesslogic.ParticipantWarningHelper;
import de.daltalix.webclient.businesslogic.classes.GeoRegion;
import de.daltalix.webclient.businesslogic.classes.SpecialParameterEnum;
import de.daltalix.webclient.businesslogic.exceptions.TeamAssignmentWarningsValidationException;
import de.daltalix.webclient.config.ConfigProvider;
import de.daltalix.webclient.config.classes.DisciplineConfigType;
import de.daltalix.webclient.config.classes.ScheduleTypeEnum;
import de.daltalix.webclient.config.classes.WKATypesConfig;
import de.daltalix.webclient.documents.tools.IsResultCounted;
import de.daltalix.webclient.documents.tools.TimeSorter;
import de.daltalix.webclient.mappings.GeoEbene;
import de.daltalix.webclient.mappings.RegistrationResult;
import de.daltalix.webclient.rest.classes.HandleIncompleteWarningMode;
import de.daltalix.webclient.rest.classes.HandleIncompleteWarningModeEx;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.ChangedSinceAutoDistributionContext;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;
import de.daltalix.webclient.rest.exceptions.ResultProviderContext;
import de.daltalix.webclient.rest.portal.generated.model.Mannschaftsart;
import de.daltalix.webclient.rest.portal.generated.model.Wettkampf;
import de.daltalix.webclient.rest.services.Disciplines;
import de.daltalix.webclient.rest.services.classes.AbstractResults;
import de.daltalix.webclient.rest.services.classes.AdditionalSquadInfo;
import de.daltalix.webclient.rest.services.classes.AgeClassDisciplines;
import de.daltalix.webclient.rest.services.classes.Discipline;
import de.daltalix.webclient.rest.services.classes.DisciplineExtGroup;
import de.daltalix.webclient.rest.services.classes.HeatListSortType;
import de.daltalix.webclient.rest.services.classes.InfoKey;
import de.daltalix.webclient.rest.services.classes.LightDiscipline;
import de.daltalix.webclient.rest.services.classes.OrderedScheduleItem;
import de.daltalix.webclient.rest.services.classes.PrintHashes;
import de.daltalix.webclient.rest.services.classes.ScheduleHeatList;
import de.daltalix.webclient.rest.services.classes.SpecialParameter;
import de.daltalix.webclient.rest.services.classes.TeamOverviewSortEnum;
import de.daltalix.webclient.rest.services.common.AgeClassDisciplineCollector;
import de.daltalix.webclient.rest.services.common.AgeClassHelper;
import de.daltalix.webclient.rest.services.common.BibHelper;
import de.daltalix.webclient.rest.services.common.ClubHelper;
import de.daltalix.webclient.rest.services.common.CompetitionInformationHelper;
import de.daltalix.webclient.rest.services.common.DisciplineGroupHelper;
import de.daltalix.webclient.rest.services.common.HashGeneration;
import de.daltalix.webclient.rest.services.common.ResultHelper;
import de.daltalix.webclient.rest.services.common.ScheduleHelper;
import de.daltalix.webclient.rest.services.common.SortingHelper;
import de.daltalix.webclient.rest.services.common.SquadHelper;
import de.daltalix.webclient.rest.services.common.UIInfoHelper;
import de.daltalix.webclient.rest.services.data.CompetitionInfo;
import de.daltalix.webclient.rest.services.data.MetaData;
import de.daltalix.webclient.rest.services.data.results.AbstractResultTable;
import de.daltalix.webclient.rest.services.data.results.AbstractResultTableRow;
import de.daltalix.webclient.rest.services.data.results.AthleteResultTable;
import de.daltalix.webclient.rest.services.data.results.AthleteResultTableRow;
import de.daltalix.webclient.rest.services.data.results.DisciplineResult;
import de.daltalix.webclient.rest.services.data.results.DisciplineResultHeading;
import de.daltalix.webclient.rest.services.data.results.ResultTable;
import de.daltalix.webclient.rest.services.data.results.SpecialParameterMapping;
import de.daltalix.webclient.rest.services.data.results.SpecialResultMapping;
import de.daltalix.webclient.rest.services.data.results.SubTeamIdType;
import de.daltalix.webclient.rest.services.data.results.SubTeamType;
import de.daltalix.webclient.rest.services.data.results.TeamResultTable;
import de.daltalix.webclient.rest.services.data.results.TeamResultTableRow;
import de.daltalix.webclient.rest.services.helper.AgeClassTeamSorter;
import de.daltalix.webclient.rest.services.helper.BibAthleteSorter;
import de.daltalix.webclient.rest.services.helper.ClubAgeClassTeamSorter;
import de.daltalix.webclient.templates.ResultFormatType;
import de.daltalix.webclient.templates.ResultTypeType;
import de.daltalix.webclient.tools.HeightListHelper;
import de.daltalix.webclient.tools.LaneHelper;
import de.daltalix.webclient.tools.WindHelper;

import jakarta.xml.ws.Holder;
import java.math.BigInteger;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * This class provides all participants info that is required to fill documents to
 * be printed. This is result lists, certificates and place ranking lists.
 * Builds the Properties trees that participant and result list templates read, taking data from
 * the retrieval port. Keys stay in the template's German names.
 * Builds the schedule, squad, discipline and lane-starter data used for participant lists.
 */
public class ParticipantsListsContext {

    /**
     * Template flags that each result-print document starts with as true. They are lowered to
     * false, or set to the COMPLETED_DISC_ONLY test, once a printed discipline turns out to have
     * missing results. The result builders below write the same key text as plain string literals.
     */
    private static final String PROP_INTERMEDIATE_COMPLETED_DISCIPLINES_ONLY = "intermediateCompletedDisciplinesOnly";
    private static final String PROP_FINAL_RESULTS = "finalResults";

    // Die Properties der Starter Ergebnisse
	private static final String PROP_STARTER_RESULTS = "starterergebnisse";
	
	// Properties der erzeugten Disziplin Ergebnisse für Mannschaften
	private static final String PROP_TEAMRESULT = "mannschaftsergebnis";
	/**
	 * Several constants in this block have the same text as string literals used directly in the
	 * builders below. A key renamed in only one place would therefore be split into two different
	 * template keys.
	 */
	private static final String PROP_DISCIPLINE_IS_TEAM = "teamDisziplin";
	
	// Properties der Disziplinen
	private static final String PROP_DISCIPLINE_FULLNAME = "disziplinwkname";
	/**
	 * Key of the per-age-class list inside a merged schedule item. In list prints each entry
	 * carries the age class name under the PROP_AGECLASS text plus the DISC_SPEC_PROPERTIES values
	 * of its discipline.
	 */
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
    /**
     * Marker key for a placeholder starter row: an empty slot kept in a full heat list, a padded
     * lane, or a heat with no starter in a lane list. Templates can test it to print an empty
     * line.
     */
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
    /**
     * These Object-typed keys are written by getSquadProperties. They hold the number of
     * disciplines in the squad's rotation, the 1-based position of the current discipline, and
     * whether the squad starts delayed.
     */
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
	 * Keys that createScheduleItemProperties keeps per discipline inside the disziplinspezifisch
	 * list rather than merging them. Disciplines sharing one schedule item may differ in
	 * annotation and starter limits without raising a mismatch.
	 */
	private static final List<String> DISC_SPEC_PROPERTIES = Arrays.asList(PROP_ANNOTATION,PROP_DISCIPLINE_MAX_STARTER,PROP_DISCIPLINE_MIN_STARTER);
	
	/**
	 * Shared template for heats without a starter in lane lists. setLaneStarterContext$ copies it
	 * with putAll before adding the heat number, so this static instance never receives a laufnr
	 * key.
	 */
	private static final Properties EMPTY_STARTER = createEmptyStarter();

	/**
	 * Retrieval port through which every lookup of this class goes: competition, discipline, team,
	 * result and UI info. It is the only instance state.
	 */
	private final DataRetrievalPortType dr;

	/**
	 * Day.month.four-digit-year pattern used for the "datum" header value. For example, day 5 of
	 * month 3 prints as 05.03 followed by the year.
	 */
	private static DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd.MM.yyyy");

	/**
	 * No other state is kept, so one instance can prepare several prints in sequence against the
	 * same port.
	 */
	public ParticipantsListsContext(DataRetrievalPortType dr) {
		this.dr = dr;
	}

    
	/**
	 * Team-oriented result print: one document per age class with one page per team. Each page
	 * holds the team's overall result, when its age class is selected, followed by one entry for
	 * each discipline group that has a selected discipline. Incomplete disciplines are gathered
	 * across all age classes. In WARN mode they raise INCOMPLETE_RESULTS only after every document
	 * has been built and the teams have been validated.
	 */
	public PrintContext<AgeClassType, TeamResultInformation> prepareContextForTeamResultPrint(int compId, HandleIncompleteWarningModeEx handleIncompleteWarningModeParam, List<Integer> disciplineIds, List<Integer> ageClassIds) throws ApException, APJRestException, TeamAssignmentWarningsValidationException {
		// Narrows the extended mode to the basic enum once for the whole print. Unlike
		// prepareContextForResultPrint, there is no per-age-class autodetection here.
		HandleIncompleteWarningMode handleIncompleteWarningMode = HandleIncompleteWarningMode.fromExtended(handleIncompleteWarningModeParam);
		CompetitionInfo competitionInfo = getCompetitionInfo(compId);
		// The key is the sport id wrapped in CompetitionPrintInfo, used for every configuration
		// lookup. The value is the PrintHeader shared by all documents of this print.
		var competitionHeaderKeys = getCompetitionHeaderKeys(competitionInfo);
		var header= competitionHeaderKeys.getValue();
		boolean finalResults;
		List<PrintDocument<AgeClassType, TeamResultInformation>> documents = new ArrayList<>();
		List<AgeClassDisciplines<Discipline>> ageClassDisciplines = AgeClassDisciplineCollector.getAgeClassDisciplines(compId, dr);
		boolean printOverallResult;
		// Athletes and teams of the whole competition are fetched once and reused for every age
		// class and every discipline group, instead of being queried per result table.
		List<AthleteType> athletes = dr.getAthletes(compId, null, null, null, null, null, null);
		List<TeamType> orginalTeams = dr.getTeams(compId, null, null, null);

		// Aliases, coach and responsible-person names, and additional clubs of all teams come from
		// this one map. It is keyed by InfoKey values built from team ids.
		var teamUiInfos = UIInfoHelper.loadAllUIInfos(dr, orginalTeams.stream().map(t -> t.getTeamId()).collect(Collectors.toSet()));
		// Discipline id to age class id for every printed discipline still lacking results. It is
		// filled over all age classes and becomes the INCOMPLETE_RESULTS context.
		Map<Integer, Integer> incompleteDisciplinesAgeClassId = new HashMap<>();

		// Every team that receives a page in any age class. These teams are handed to the
		// pre-result validation before the incomplete-results check.
		Set<Integer> affectedTeamIds = new HashSet<>();

		for (AgeClassDisciplines<Discipline> ageClassDiscipline : ageClassDisciplines) {
			Properties replacements = new Properties();
			// Each age class starts as final. The flags and the local finalResults are lowered
			// below when the overall result or a printed discipline of the age class is missing
			// results.
			replacements.put(PROP_FINAL_RESULTS, true);
			replacements.put(PROP_INTERMEDIATE_COMPLETED_DISCIPLINES_ONLY, true);
			finalResults = true;
			AgeClassType ageClass = ageClassDiscipline.getAgeClass();

			replacements.put(WK_NAME_TAG,ageClass.getName() );
			replacements.put(WK_AUTO_REG_TAG, ageClass.isAllParticipantsAreRegisteredAutomatically() );
			// Adds secondaryRankingDiscipline when one discipline of this age class is marked for
			// secondary ranking; otherwise adds nothing.
			replacements.putAll(getDisciplineSettingsHeaderKeys(ageClass.getAgeClassId()));

			printOverallResult = false;

			Map<Integer, List<Properties>> teamResultMap = new HashMap<>();
			// Starts with every discipline id of the age class. Ids of printed disciplines with
			// missing results are removed in the group loop, and the remainder decides which
			// groups count as completed.
			Set<Integer> completedDisciplinesSet = ageClassDiscipline.getDisciplines().stream().map(disc ->disc.getDiscipline().getDisciplineId()).collect(Collectors.toSet());
			// Filled by the team sort inside getSpecialResult. It is only passed to that call and
			// not read here.
			Holder<Boolean> moreThanOneRegion = new Holder<>();
			// Team id to the team's 0-based row position in the sorted overall ranking.
			// getSpecialResult fills it, and the page order below reads it. It stays empty when
			// the age class is not selected for the overall result.
			Map<Integer, Integer> teamIdSortMap = new HashMap<>();
			// The overall age class result is built only for age classes the caller selected.
			// Discipline groups are handled independently in the loop that follows.
			if (ageClassIds.contains(ageClass.getAgeClassId()))
			{
				printOverallResult = true;
				if (ageClassDiscipline.isMissingResults()) {
					finalResults = false;
					replacements.put(PROP_FINAL_RESULTS, false);
					// Example: with missing results in COMPLETED_DISC_ONLY mode the template gets
					// finalResults=false and intermediateCompletedDisciplinesOnly=true. In
					// CURRENT_STATE or WARN mode both flags are false.
					replacements.put(PROP_INTERMEDIATE_COMPLETED_DISCIPLINES_ONLY, HandleIncompleteWarningMode.COMPLETED_DISC_ONLY.equals(handleIncompleteWarningMode)); 
				}
				// Per-team overall entries are merged first, so each team's result list begins
				// with its overall result before any discipline group entries are appended.
				mergeTeamMap(teamResultMap, getSpecialResultTeamMap(ageClass, compId, athletes, orginalTeams, teamUiInfos, finalResults, handleIncompleteWarningMode, competitionInfo.hasFilterPerRegion(), competitionHeaderKeys.getKey()));
				// The same overall ranking is built again as a single table for the document,
				// stored under gesamtergebnisse. This call also fills teamIdSortMap with each
				// team's position. Both calls sort by the team rank mapping that getSpecialMapping
				// picks from finalResults and the mode.
				replacements.put("gesamtergebnisse", getSpecialResult(ageClass, compId, athletes, orginalTeams, teamUiInfos, finalResults, handleIncompleteWarningMode, true, competitionInfo.hasFilterPerRegion(), moreThanOneRegion, teamIdSortMap, competitionHeaderKeys.getKey()));
			}
			// Builds this age class's groups from its disciplines and the competition's discipline
			// groups. A group may contain just one discipline.
			List<DisciplineExtGroup> disciplineGroups = DisciplineGroupHelper.buildDisciplineExtGroups(dr, ageClassDiscipline.getDisciplines(), dr.getDisciplineGroups(compId), true);
			
			for (DisciplineExtGroup disciplineGroup : disciplineGroups) {
				boolean discGroupIncluded = false;
				for (LightDiscipline disc : disciplineGroup.getDisciplines()) {
					int disciplinId = disc.getDiscipline().getDisciplineId();
					boolean discIncluded = disciplineIds.contains(disciplinId);
					if ( discIncluded ) discGroupIncluded = true;
					// A discipline with missing results only matters when it is printed, either
					// because it was selected or because its age class's overall result is
					// printed. Otherwise it stays in completedDisciplinesSet and is never
					// reported.
					if ((printOverallResult || discIncluded) && disc.hasMissingResults()) {
						replacements.put(PROP_FINAL_RESULTS,  false);
						replacements.put(PROP_INTERMEDIATE_COMPLETED_DISCIPLINES_ONLY, HandleIncompleteWarningMode.COMPLETED_DISC_ONLY.equals(handleIncompleteWarningMode));
						incompleteDisciplinesAgeClassId.put(disciplinId, disc.getDiscipline().getAgeClassId());
						completedDisciplinesSet.remove(disciplinId);
					}
				}
				// Groups without any selected discipline add no team entries, even when the
				// overall result is printed.
				if ( discGroupIncluded ) {
					Map<Integer, Map<SubTeamIdType, List<AthleteType>>> discIdRelayParticipantMap = new HashMap<>();
					for (LightDiscipline disc : disciplineGroup.getDisciplines()) {
						Map<SubTeamIdType, List<AthleteType>> relayParticipantMap = new HashMap<>();
						int disciplinId = disc.getDiscipline().getDisciplineId();
						// Only relay-style disciplines, with more than one participant per
						// starter, load their heats; getRelayParticipantMap derives each
						// sub-team's athletes from them. All other disciplines map to an empty
						// map, so later lookups by discipline id never return null.
						if (disc.getDiscipline().getParticipantsPerStarter() > 1) {
							DiscInfo discInfo = new DiscInfo();
							dr.getDisciplinParticipants(disciplinId, null, false, discInfo.getHeatList(), discInfo.getParticipantsListLocked(),
								discInfo.getMaxParticipantsPerHeat(), discInfo.getListVersion());
							relayParticipantMap = getRelayParticipantMap(discInfo);
						}
						discIdRelayParticipantMap.put(disciplinId, relayParticipantMap);
					}
					// Group entries count as final only when the overall result is printed and
					// final. A group selected without its age class's overall print uses the
					// intermediate team mappings, unless the mode is CURRENT_STATE.
					mergeTeamMap(teamResultMap, getDiscGroupResultTeamMap(disciplineGroup, compId, athletes, orginalTeams, teamUiInfos, discIdRelayParticipantMap, printOverallResult && finalResults, handleIncompleteWarningMode, competitionHeaderKeys.getKey()));
				}
			}
			// Unvollständige Disziplinen setzen
			setIncompletedDiscs(replacements, new Properties(), disciplineGroups, completedDisciplinesSet);

			List<Map.Entry<TeamResultInformation, Properties>> teams = new ArrayList<>();
			// Iterates over every team of the competition, not only the teams of this age class. A
			// team only gets a page here if it appears in one of this age class's result tables.
			for (TeamType team : orginalTeams) {
				Properties teamProperties = new Properties();
				teamProperties.put(TEAM_NAME_TAG, team.getName());
				addAlias(teamUiInfos, teamProperties, team.getTeamId());
				teamProperties.put(TEAM_ID_TAG, team.getTeamId());
				List<String> clubs = new ArrayList<>();
				teamProperties.put("schulen", clubs);
				if ( team.getBillingClub() != null) { 
					clubs.add(team.getBillingClub().getName());
					ClubHelper.addAdditionalClubs(clubs, teamUiInfos, team);
				}
				teamProperties.put("vl", teamUiInfos.get(InfoKey.getVLNameKey(team.getTeamId())));
				teamProperties.put("betreuer", teamUiInfos.get(InfoKey.getBetreuerNameKey(team.getTeamId())));
 
  			    // Teams absent from every result table of this age class get no page and are not
  			    // validated.
  			    List<Properties> teamResults = teamResultMap.get(team.getTeamId()); 
   			    if (teamResults == null) continue;
				 
				if (teamResults.size() > 0) {
					teamProperties.put(PROP_RESULTS, teamResults);
				}
				
				TeamResultInformation teamResultInfo = new TeamResultInformation(team);
				// Teams with no overall ranking position get a null index, and sortPlace places
				// them after all ranked teams.
				teamResultInfo.setSortOrderIndex(teamIdSortMap.get(team.getTeamId()));
				teams.add(Map.entry(teamResultInfo, teamProperties));
				affectedTeamIds.add(team.getTeamId());
			}
			// An age class without team entries yields no document. Otherwise the pages follow the
			// overall ranking order.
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
			// Reached only when the caller passed WARN. The context lists the incomplete
			// disciplines and tells the frontend which intermediate-result modes the sport
			// configuration allows for them.
			throw new APJRestException(KnownWebClientExceptions.INCOMPLETE_RESULTS,
					getResultProviderContext(competitionHeaderKeys.getKey().getSportArtId(), incompleteDisciplinesAgeClassId));
		} 
		
		PrintContext<AgeClassType, TeamResultInformation> result = new PrintContext<>(documents);
		result.setHeader(header);
		return result;
	}
	

	/**
	 * Works out which intermediate-result modes are allowed for the age classes that own the
	 * incomplete disciplines. Each distinct, non-empty "AgeClass_Mode" UI info becomes one
	 * competition mode. When none is found, a single null mode still triggers one configuration
	 * lookup. For each setting, equal values across modes are kept and differing values fall back
	 * to false. A setting that stays null is not written into the context.
	 */
	private ResultProviderContext getResultProviderContext(String sportartId,
			Map<Integer, Integer> incompleteDisciplinesAgeClassId) throws ApException {
		Set<Wettkampf.WettkampfModusEnum> wkModes = new HashSet<>();
		// Several incomplete disciplines of the same age class collapse into a single mode lookup.
		Set<Integer> incompletedAgeClassIds = new HashSet<>(incompleteDisciplinesAgeClassId.values());
		for (Integer acId : incompletedAgeClassIds) {
			var uiInfo = dr.getUiInfo("AgeClass_Mode", acId);
			if ( uiInfo != null && !"".equals(uiInfo)) {
				wkModes.add(Wettkampf.WettkampfModusEnum.fromString(uiInfo));
			}
		}
		// there should be always at least one element
		if ( wkModes.isEmpty()) wkModes.add(null);
		// Example: two age classes whose modes allow completed-discipline results as true and
		// false end with false. Two age classes that both allow true keep true.
		Boolean intermediateResultsWithCompletedDiscEnabled = null;
		Boolean intermediateResultsWithCurrentStateEnabled = null;
		for (Wettkampf.WettkampfModusEnum wkMode : wkModes) {
			intermediateResultsWithCompletedDiscEnabled = setIfMatching$(sportartId, wkMode, intermediateResultsWithCompletedDiscEnabled, s -> s.getDisciplineLogic().getIntermediateResultsWithCompletedDiscEnabled());
			intermediateResultsWithCurrentStateEnabled = setIfMatching$(sportartId, wkMode, intermediateResultsWithCurrentStateEnabled, s -> s.getDisciplineLogic().getIntermediateResultsWithCurrentStateEnabled());
		}
		// The context's discipline list is the map's key set, so each incomplete discipline
		// appears exactly once.
		var resultProviderContext = new ResultProviderContext(new ArrayList<>(incompleteDisciplinesAgeClassId.keySet()));
		if ( intermediateResultsWithCompletedDiscEnabled != null ) resultProviderContext.setIntermediateResultsWithCompletedDiscEnabled(intermediateResultsWithCompletedDiscEnabled);
		if ( intermediateResultsWithCurrentStateEnabled != null ) resultProviderContext.setIntermediateResultsWithCurrentStateEnabled(intermediateResultsWithCurrentStateEnabled);

		return resultProviderContext;
	}

	
	/**
	 * Merges one configuration value into an accumulator across several competition modes. The
	 * first call adopts the configured value; later calls keep it while it matches and switch it
	 * to false once a different value appears. Despite its parameter name, it serves both
	 * intermediate-result settings through the mapping function.
	 */
	public Boolean setIfMatching$(String sportartId, Wettkampf.WettkampfModusEnum wkMode, Boolean intermediateResultsWithCompletedDiscEnabled,
			Function<DisciplineConfigType, Boolean> subSettingMapping) {
		// Looks up the setting by sport and mode only; discipline type and team type are left
		// open.
		Boolean configValue = ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(sportartId, null, wkMode,
				null, subSettingMapping);
		if (intermediateResultsWithCompletedDiscEnabled == null) {
			// initialize with first value
			intermediateResultsWithCompletedDiscEnabled = configValue;
		} else if (intermediateResultsWithCompletedDiscEnabled != configValue) {
			// at least two different settings, so we cannot generate a value. Set it to false to read
			// the correct settings for each disc
			intermediateResultsWithCompletedDiscEnabled = false; 
		}
		// Example: true then true gives true; true then false gives false. A null accumulator
		// always adopts the next value, so null then true gives true.
		return intermediateResultsWithCompletedDiscEnabled;
	}


	private CompetitionInfo getCompetitionInfo(int compId) throws ApException{
		return CompetitionInformationHelper.getCompetitionInfo(dr, compId);
	}
	
    /**
     * Orders team pages by their overall ranking index. Null indexes, meaning teams outside the
     * overall ranking, sort after every ranked team and compare equal to each other, so the stable
     * list sort keeps their input order.
     */
    private Integer sortPlace(final TeamResultInformation info1, final TeamResultInformation info2) {
    	final Integer sortOrderIndex1;
        sortOrderIndex1 = info1.getSortOrderIndex();
        final Integer sortOrderIndex2;
        sortOrderIndex2 = info2.getSortOrderIndex();
        // Example: indexes 2, null and 0 end up ordered 0, 2, null.
        return Comparator.<Integer>nullsLast(new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return Integer.compare(o1, o2);
            }

        }).compare(sortOrderIndex1, sortOrderIndex2);
    }

	/**
	 * Splits discipline groups into completed and open ones; a group is open as soon as one of its
	 * disciplines is missing from completedDisciplinesSet. The group objects go to the template
	 * under German keys. Only their group ids go into ageClassHashProps, so the print hash
	 * reflects which groups were still open.
	 */
	public void setIncompletedDiscs(final Properties replacements, final Properties ageClassHashProps, final List<DisciplineExtGroup> disciplineGroups, final Set<Integer> completedDisciplinesSet) {
		final List<DisciplineExtGroup> completedDisciplineList = new ArrayList<>();
		final List<DisciplineExtGroup> incompleteDisciplineList = new ArrayList<>();
		for(final DisciplineExtGroup discGroup : disciplineGroups) {
			boolean hasIncompletedDiscs = false;
			for (final LightDiscipline disc : discGroup.getDisciplines()) {
				// Example: with the set {5, 7}, a group of disciplines 5 and 6 is open, while a
				// group holding only discipline 7 is completed.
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
		// Both puts replace earlier values of the same keys, so calling this twice keeps only the
		// last split.
		replacements.put("abgeschlosseneDisziplingruppen", completedDisciplineList);
		replacements.put("offeneDisziplingruppen", incompleteDisciplineList);
		ageClassHashProps.put("abgeschlosseneDisziplingruppen", completedDisciplineList.stream().map(disc -> disc.getDisciplineGroupID()).collect(Collectors.toList()));
		ageClassHashProps.put("offeneDisziplingruppen", incompleteDisciplineList.stream().map(disc -> disc.getDisciplineGroupID()).collect(Collectors.toList()));
	}

	/**
	 * Appends each team's entry to that team's list in targetMap, creating the list on first use.
	 * The order of calls therefore decides the order of a team's result entries.
	 */
	private void mergeTeamMap(Map<Integer, List<Properties>> targetMap, Map<Integer, Properties> sourceMap) {
		for(Map.Entry<Integer, Properties>entry : sourceMap.entrySet()) {
			int teamId = entry.getKey().intValue();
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
		// Competition info and header are built once. The sport id in the header entry drives
		// every configuration lookup below.
		CompetitionInfo competitionInfo = getCompetitionInfo(compId);
		Map.Entry<CompetitionPrintInfo, PrintHeader> competitionHeaderKeys = getCompetitionHeaderKeys(competitionInfo);
		final PrintHeader header = competitionHeaderKeys.getValue();
		// One document per age class that ends up with at least one result page.
		final List<PrintDocument<AgeClassType, Object>> documents = new ArrayList<>();

		// Age classes with their disciplines and missing-result flags. The order of this list
		// becomes the order of the documents.
		final List<AgeClassDisciplines<Discipline>> ageClassDisciplines = AgeClassDisciplineCollector.getAgeClassDisciplines(compId, dr);

		// Discipline id to age class id of printed disciplines that still lack results. It is only
		// read when the caller passed WARN.
		final Map<Integer, Integer> incompleteDisciplinesAgeClassIds = new HashMap<>();
		List<AthleteType> athletes = dr.getAthletes(compId, null, null, null, null, null, null);
		List<TeamType> teams = dr.getTeams(compId, null, null, null);
		final Map<InfoKey, String> teamUiInfos = UIInfoHelper.loadAllUIInfos(dr,
				teams.stream().map(t -> t.getTeamId()).collect(Collectors.toSet()));
		// Collects a hash for each printed page: discipline and group pages under discipline ids,
		// overall results under the age class id.
		PrintHashes printHashes = new PrintHashes();
		// Age classes whose overall result or any of whose disciplines was printed. Unless
		// skipResultCheck is set, all teams of these age classes are validated at the end.
		final Set<Integer> affectedAgeClassIds= new HashSet<>(); 
		for (final AgeClassDisciplines<Discipline> ageClassDiscipline : ageClassDisciplines) {
			final Properties replacements = new Properties();
			replacements.put("finalResults", true);
			replacements.put("intermediateCompletedDisciplinesOnly", true);
			// Defaults to final. Lowered for the overall result when the age class reports missing
			// results.
			boolean finalResults = true; // default to final results.
			final AgeClassType ageClass = ageClassDiscipline.getAgeClass();
        	replacements.put("wettkampfname", ageClass.getName());
        	replacements.put("autoregistration", ageClass.isAllParticipantsAreRegisteredAutomatically());
			final int ageClassID = ageClass.getAgeClassId();
			final HandleIncompleteWarningMode handleIncompleteWarningMode;
			// With AUTODETECT the mode is chosen per age class from the sport configuration. If
			// completed-discipline intermediate results are enabled, the mode is
			// COMPLETED_DISC_ONLY whatever the current-state setting. Otherwise CURRENT_STATE is
			// used when current-state results are enabled, and WARN when neither is. Only the age
			// class id in the map value matters for the two flags read here.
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
				// An explicit mode from the caller applies to every age class alike.
				handleIncompleteWarningMode = HandleIncompleteWarningMode.fromExtended(handleIncompleteWarningModeParam);
			}
			final List<Properties> results = new ArrayList<>();
			boolean printOverallResult = false;
			// Adds the secondary ranking discipline name for this age class, if one is configured.
			replacements.putAll(getDisciplineSettingsHeaderKeys(ageClassID));
			Properties ageClassResult = null;
			// The overall result is built only for selected age classes, and its page comes first
			// in the document.
			if (ageclassIds.contains(ageClassID)) {
				// todo: check if we want overall result print even if results are missing (this is the case
				// for non implemented modi)
				if (ageClassDiscipline.isMissingResults()) {
					finalResults = false;
					replacements.put("finalResults", false);
					replacements.put("intermediateCompletedDisciplinesOnly", HandleIncompleteWarningMode.COMPLETED_DISC_ONLY.equals(handleIncompleteWarningMode) );
				}
	
				// The age class counts as affected for validation even if its overall page later
				// has no rows.
				affectedAgeClassIds.add(ageClassID);
				// This holder is passed in getSpecialResult's moreThanOneRegion position. After
				// the call it therefore holds the region flag set by the team sort.
				Holder<Boolean> hasStarters = new Holder<>();
				// No sort map is requested, because the pages here are tables rather than per-team
				// pages.
				ageClassResult = getSpecialResult(ageClass, compId, athletes, teams, teamUiInfos,
						finalResults, handleIncompleteWarningMode, teamGrouped, competitionInfo.hasFilterPerRegion(), hasStarters, null, competitionHeaderKeys.getKey()); 
				results.add(ageClassResult);
	
				printOverallResult = true;
			}
			
			// The group builder receives the same final true argument as in the team print, so
			// single-discipline groups still appear as their own group.
			final List<DisciplineExtGroup> disciplineGroups = DisciplineGroupHelper.buildDisciplineExtGroups(dr, ageClassDiscipline.getDisciplines(), dr.getDisciplineGroups(compId), true);
			// Starts as every discipline of the age class and is only pruned in the loop below for
			// disciplines with missing results that are selected or covered by the overall print.
			// Unselected disciplines therefore stay counted as completed, both for the
			// "finalResult" flags and for the open/completed group lists.
			final Set<Integer> completedDisciplinesSet = ageClassDiscipline.getDisciplines().stream().map(disc -> disc.getDiscipline().getDisciplineId()).collect(Collectors.toSet());
			
			// Disciplines are handled group by group so that, with teamGrouped set, one combined
			// page can be built per group after all its disciplines are scanned.
			for (final DisciplineExtGroup disciplineGroup : disciplineGroups) {
				boolean discGroupIncluded=false;
				// iterate over all disciplines in the age class
				int i = 0;
				// i is the discipline's 0-based position inside its group and becomes the order
				// index of its default result mapping; the second discipline of a group gets 1.
				for (final LightDiscipline disc : disciplineGroup.getDisciplines()) {
					final int disciplinId = disc.getDiscipline().getDisciplineId();
	
					// A selected discipline marks its age class as affected and its group as
					// needing a group page.
					final boolean discIncluded = discIds.contains(disciplinId);
					if (discIncluded) {
						discGroupIncluded = true;
						affectedAgeClassIds.add(ageClassID);
					}
	
					// As in the team print, missing results count only for printed disciplines,
					// and such disciplines are removed from completedDisciplinesSet.
					if ((printOverallResult || discIncluded) && disc.hasMissingResults()) {
						replacements.put("finalResults", false);
						replacements.put("intermediateCompletedDisciplinesOnly", HandleIncompleteWarningMode.COMPLETED_DISC_ONLY.equals(handleIncompleteWarningMode) );
						incompleteDisciplinesAgeClassIds.put(disciplinId, disc.getDiscipline().getAgeClassId());
						completedDisciplinesSet.remove(disciplinId);
					} 
					
					// print the discipline result, if the disc is selected
					if (discIncluded && !teamGrouped) {
						// Without grouping, each selected discipline gets a page of its own.
						final Map<SubTeamIdType, List<AthleteType>> relayParticipantMap;
						// Relay disciplines load their heats to learn each sub-team's athletes;
						// all other disciplines use an empty map.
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
						// finalResults is true only when the overall result is printed and final.
						// The page's own finalResult flag reflects whether the discipline is still
						// in completedDisciplinesSet.
						Properties discResult = getDiscResult(disc, i, athletes, teams, teamUiInfos, discIdRelayParticipantMap, compId, printOverallResult && finalResults,
								handleIncompleteWarningMode, completedDisciplinesSet.contains(disciplinId), hasResults, competitionHeaderKeys.getKey()); // only the overall results of final results are final
						// A page and its hash are kept only when the result tables produced at
						// least one starter row; getDiscResult sets the holder on every call.
						if(hasResults.value) {
							printHashes.addHash(disciplinId, HashGeneration.createPrintHash(discResult));
							results.add(discResult);
						}
					}
					
					i++;
				}
	
				// With grouping, one page covers the whole group once any of its disciplines was
				// selected. The group's unselected disciplines are included in that page as well.
				if(teamGrouped && discGroupIncluded) {
					// if discs are grouped, create a result page for disc group.
					Map<Integer, Map<SubTeamIdType, List<AthleteType>>> discIdRelayParticipantMap = new HashMap<>();
					// The group page counts as final only if none of its disciplines was removed
					// from completedDisciplinesSet.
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
						// Example: a group of disciplines 5 and 6 where 6 still misses results and
						// was printed gives completedGroup=false.
						if (!completedDisciplinesSet.contains(disciplinId)) {
							completedGroup = false;
						}
					}
					
					Holder<Boolean> hasResults = new Holder<>();
					Properties discResult = getDiscGroupResult(disciplineGroup, athletes, teams, teamUiInfos, discIdRelayParticipantMap, compId, printOverallResult && finalResults,
							handleIncompleteWarningMode, completedGroup, hasResults, competitionHeaderKeys.getKey());
					if(hasResults.value) {
						// The same group-page hash is stored under every discipline id of the
						// group, so any change to the group page changes the hash of each member
						// discipline.
						for (final LightDiscipline disc : disciplineGroup.getDisciplines()) {
							printHashes.addHash(disc.getDiscipline().getDisciplineId(), HashGeneration.createPrintHash(discResult));
						}
						results.add(discResult);
					}
				}
			}
	
			// create a PrintDocument from all result pages, when it's an age class we want to print.
			if (results.size() > 0) {
				// The age-class-level flags in replacements become document-wide values. Every
				// page is its own Properties object.
				final PrintDocument<AgeClassType, Object> doc = new PrintDocument<>(replacements, ageClass);
				for (final Properties result : results) {
					doc.addPage(new PrintPage<>(result, null));
				}
				Properties ageClassHashProps = new Properties();
				// Writes the open and completed group lists into the document's replacements and
				// the group ids into ageClassHashProps.
				setIncompletedDiscs(replacements, ageClassHashProps, disciplineGroups, completedDisciplinesSet);
				// The age class hash combines the overall result with the open and completed group
				// ids. Finishing a discipline therefore changes the hash even when the overall
				// table itself is unchanged.
				if(ageClassResult != null) {
					ageClassHashProps.put("result", ageClassResult);
					printHashes.addHash(ageClassID, HashGeneration.createPrintHash(ageClassHashProps));
				}
				documents.add(doc);
			}
		}
		
		// Validation covers every team of each affected age class, fetched with the age class
		// filter, not only the teams that appear on a page.
		if (!skipResultCheck) {
			Set<Integer> affectedTeamIds = new HashSet<>();
			for (Integer ageClassID : affectedAgeClassIds) {
				affectedTeamIds.addAll(dr.getTeams(null, ageClassID, null, null).stream().map((t) -> t.getTeamId()).collect(Collectors.toList()));
			}
			ParticipantWarningHelper.validateBeforeCreatingResults(dr, affectedTeamIds);
		}

		// Only an explicit WARN from the caller raises here. An age class whose mode was
		// autodetected as WARN still produces its documents.
		if(HandleIncompleteWarningModeEx.WARN.equals(handleIncompleteWarningModeParam) && !incompleteDisciplinesAgeClassIds.isEmpty()) {
			// configure exeption with the corresponding mode, so that in frontend a message can be shown according to the mode.
			throw new APJRestException(KnownWebClientExceptions.INCOMPLETE_RESULTS, getResultProviderContext(competitionHeaderKeys.getKey().getSportArtId(), incompleteDisciplinesAgeClassIds));
		}
		
		PrintContext<AgeClassType, ?> result = new PrintContext<AgeClassType, Object>(documents);
		// The hashes carry the same print date as the returned context.
		printHashes.setPrintDate(result.getPrintDate());
		result.setHeader(header);
		return Map.entry(result, printHashes);
	}

	/**
	 * Maps each relay starter, identified by team id and sub-team index, to the athletes listed
	 * for it in the heats that getDisciplinParticipants filled into discInfo. A null heat list
	 * gives an empty map. A null sub-team index stays null in the key, and a key seen twice keeps
	 * the athletes of the later heat.
	 */
	private Map<SubTeamIdType, List<AthleteType>> getRelayParticipantMap(final DiscInfo discInfo) {
		final Map<SubTeamIdType, List<AthleteType>> athleteMap = new HashMap<>();
		final List<HeatParticipantsType> heatList = discInfo.getHeatList().value;
		if (heatList != null) {
			for (final HeatParticipantsType heat : heatList) {
				for (final VersionedParticipantsType part : heat.getVersionedParticipants()) {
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
		// Starts from the discipline's header properties, built as for a print without results and
		// without height list or result format.
		Map.Entry<DisciplineInfo, Properties> disciplineProperties = createDisciplineProperties(discipline.getDiscipline(), null, null, false, competitionPrintInfo.getSportArtId());
		// Disziplinergebnis
		Properties replacements = disciplineProperties.getValue();
		// gesamtergebnis=false tells the template this is a discipline page. platzierung is false
		// here, although each starter may still receive a ranking value.
		replacements.put("gesamtergebnis", false);
		replacements.put("platzierung", false);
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
		
		// The default disciplineResult mapping, labelled with the short discipline name and
		// ordered by discOrderIndex, is added unless an equal mapping is already configured. The
		// page therefore always has at least one result column source.
		if(!specialResultMappings.contains(discDefaultMapping)) {
			specialResultMappings.add(discDefaultMapping);
		}
		// Rows are sorted by disciplineRanking. For team disciplines, sub-team rows act as
		// separate starters (subTeams is the team flag). There is no grouping, no region grouping
		// and no sort map.
		boolean hasStartersValue = getAggResults(replacements, specialResultMappings, 
				"disciplineRanking", false, discipline.getDiscipline().getResultTableType().isTeam(), athletes, teams, teamUiInfos, discIdRelayParticipantMap,
				competitionId, Collections.singletonList(disciplinID), finalResults, handleIncompleteWarningMode, false, null, new Holder<>(), null, disciplineProperties.getKey(), competitionPrintInfo);
		// Callers may pass null when they do not need to know whether any starter row was found.
		if(hasStarters != null) {
			hasStarters.value = hasStartersValue;
		}
		
		return replacements;
	}

    /**
     * Builds one page for a discipline group. It takes the header properties of the group's first
     * discipline, adds the names of all group disciplines, and fills in the group's aggregated
     * rows in grouped form, with each team row nesting its members. The group must not be empty,
     * and its first discipline also decides whether rows are team rows.
     */
    private Properties getDiscGroupResult(
            DisciplineExtGroup disciplineGroup,
            List<AthleteType> athletes,
            List<TeamType> teams,
            Map<InfoKey, String> teamUiInfos,
            Map<Integer, Map<SubTeamIdType, List<AthleteType>>> discIdRelayParticipantMap,
            int competitionId,
            boolean finalResults,
            HandleIncompleteWarningMode handleIncompleteWarningMode,
            boolean completed,
            Holder<Boolean> hasResults,
            CompetitionPrintInfo competitionPrintInfo)
            throws ApException, APJRestException {
        DisciplineType firstDisciplineOfGroup = disciplineGroup.getDisciplines().iterator().next().getDiscipline();
        Map.Entry<DisciplineInfo,Properties> disciplineProperties =
                createDisciplineProperties(firstDisciplineOfGroup,
                        null,
                        null,
                        false,
                        competitionPrintInfo.getSportArtId());
        Properties replacements = disciplineProperties.getValue();
        // The name list lets templates print every member discipline; a group of two relays yields
        // a two-entry list.
        replacements.put("gruppendisziplinnamen", disciplineGroup.getDisciplines().stream().map(d->d.getDiscipline().getName()).collect(Collectors.toList()));
        replacements.put("gesamtergebnis", false);
        replacements.put("platzierung", true);
        replacements.put("finalResult", completed);
        UiInfoKey key = new UiInfoKey();
        // Result mappings of multi-discipline groups are stored on the group id, those of
        // single-discipline groups on the discipline id.
        if (disciplineGroup.getDisciplines().size()>1) {
            key.setAssotiatedId(disciplineGroup.getDisciplineGroupID());
        } else {
            key.setAssotiatedId(disciplineGroup.getDisciplines().get(0).getDiscipline().getDisciplineId());
        }
        List<SpecialResultMapping> specialResultMappings = SpecialResultMapping.createFromUIInfo(dr.getUiInfos(Collections.singletonList(key)));
        // Snapshot of the configured mappings taken before any default is added. Defaults are
        // added only when no configured mapping already uses the disciplineResult id.
        List<SpecialResultMapping> definedSpecialResultMappings = new ArrayList<>(specialResultMappings);
        int index=0;
        for (LightDiscipline disc : disciplineGroup.getDisciplines()) {
            SpecialResultMapping discDefaultMapping = new SpecialResultMapping("disciplineResult", getDiscShortString(disc.getDiscipline()), disc.getDiscipline().getResultTableType().isTeam(), disc.getDiscipline().getDisciplineId(), index);
            // Example: if no configured mapping has the id disciplineResult, the disciplines get
            // defaults with indexes 0, 1, 2. If one is configured, no defaults are added.
            if (!specialResultMappings.contains(discDefaultMapping) && !definedSpecialResultMappings.stream().filter(srm->"disciplineResult".equals(srm.getId())).findAny().isPresent()) {
                specialResultMappings.add(discDefaultMapping);
            }
            index++;
        }
        // Multi-discipline groups rank by the group team ranking table, single disciplines by that
        // discipline's team ranking.
        String mappingIdToSort;
        if (disciplineGroup.getDisciplines().size()>1) {
            mappingIdToSort = "disciplineGroupTeamRanking";
        } else {
            mappingIdToSort = "disciplineTeamRanking";
        }
        // teamGrouped=true makes getAggResults nest member rows under each team row. The group's
        // counting rule decides which members are counted.
        boolean hasStarters = getAggResults(replacements, specialResultMappings, mappingIdToSort, false, firstDisciplineOfGroup.getResultTableType().isTeam(), athletes, teams, teamUiInfos, discIdRelayParticipantMap, competitionId, disciplineGroup.getDisciplines().stream().map(d->d.getDiscipline().getDisciplineId()).collect(Collectors.toList()), finalResults, handleIncompleteWarningMode, true, disciplineGroup.getIsResultCounted(), new Holder<>(), null, disciplineProperties.getKey(), competitionPrintInfo);
        if (hasResults!=null)  {
            hasResults.value = hasStarters;
        }

        return replacements;
    }

    /**
     * Short label for a default result column: the first space-separated word of the discipline
     * name, cut to four characters when it is longer than five. Example: a ten-letter first word
     * becomes its first four letters, while a first word of up to five letters is kept whole.
     */
    private String getDiscShortString(DisciplineType discipline) {
        String name = discipline.getName().split(" ")[0];
        if (name.length()>5) {
            name = name.substring(0, 4);
        }
        return name;
    }

    /**
     * Per-team variant of getDiscGroupResult, used by the team result print. It returns team id to
     * page properties holding the group's discipline header values, gesamtergebnis=false, and that
     * team's entry under ergebnisse.
     */
    private Map<Integer, Properties> getDiscGroupResultTeamMap(
            DisciplineExtGroup disciplineGroup,
            int competitionId,
            List<AthleteType> athletes,
            List<TeamType> orginalTeams,
            Map<InfoKey, String> teamUiInfos,
            Map<Integer, Map<SubTeamIdType, List<AthleteType>>> discIdRelayParticipantMap,
            boolean finalResults,
            HandleIncompleteWarningMode handleIncompleteWarningMode,
            CompetitionPrintInfo competitionPrintInfo)
            throws ApException, APJRestException {
        DisciplineType firstDisciplineOfGroup = disciplineGroup.getDisciplines().iterator().next().getDiscipline();
        Map<Integer, Properties> teams = new HashMap<>();
        // Same key rule as getDiscGroupResult: the group id for several disciplines, the
        // discipline id for one.
        UiInfoKey key = new UiInfoKey();
        if (disciplineGroup.getDisciplines().size()>1) {
            key.setAssotiatedId(disciplineGroup.getDisciplineGroupID());
        } else {
            key.setAssotiatedId(disciplineGroup.getDisciplines().get(0).getDiscipline().getDisciplineId());
        }
        List<SpecialResultMapping> specialResultMappings = SpecialResultMapping.createFromUIInfo(dr.getUiInfos(Collections.singletonList(key)));
        boolean isTeamDisc = firstDisciplineOfGroup.getResultTableType().isTeam();
        int index=0;
        for (LightDiscipline disc : disciplineGroup.getDisciplines()) {
            // Unlike getDiscGroupResult, a default mapping is added for every discipline that
            // lacks an equal configured one, and all defaults take the team flag of the group's
            // first discipline.
            SpecialResultMapping discDefaultMapping = new SpecialResultMapping("disciplineResult", getDiscShortString(disc.getDiscipline()), isTeamDisc, disc.getDiscipline().getDisciplineId(), index);
            if (!specialResultMappings.contains(discDefaultMapping)) {
                specialResultMappings.add(discDefaultMapping);
            }
            index++;
        }
        // The header values are shared. getAggResultsTeamMap writes result headings and the region
        // flag into discProperties before they are copied into each team's page.
        Map.Entry<DisciplineInfo,Properties> disciplineProperties = createDisciplineProperties(firstDisciplineOfGroup, null, null, false, competitionPrintInfo.getSportArtId());
        Properties discProperties = disciplineProperties.getValue();
        discProperties.put("gruppendisziplinnamen", disciplineGroup.getDisciplines().stream().map(d->d.getDiscipline().getName()).collect(Collectors.toList()));
        // Rows are sorted by disciplineRanking without region grouping, and members are counted by
        // the group's rule.
        Map<Integer, Properties> starterresults = getAggResultsTeamMap(specialResultMappings, "disciplineRanking", false, athletes, orginalTeams, teamUiInfos, discIdRelayParticipantMap, competitionId,
                disciplineGroup.getDisciplines().stream().map(d->d.getDiscipline().getDisciplineId()).collect(Collectors.toList()), finalResults,handleIncompleteWarningMode, disciplineGroup.getIsResultCounted(), discProperties, disciplineProperties.getKey(), competitionPrintInfo);
        // Each team gets its own copy of the discipline property entries, so keys added to one
        // team's page do not appear on another's.
        for (Map.Entry<Integer, Properties> entry : starterresults.entrySet()) {
            Properties teamProperties = new Properties();
            teamProperties.putAll(discProperties);
            teamProperties.put("gesamtergebnis", false);
            teamProperties.put("ergebnisse", entry.getValue());
            teams.put(entry.getKey(), teamProperties);
        }
        return teams;
    }

    /**
     * Picks the aggregator mapping id for team rank or team result. Final results and
     * CURRENT_STATE read the regular team tables; any other intermediate state reads the
     * intermediate ones. Example: finalResults=false with COMPLETED_DISC_ONLY and RANK gives
     * teamIntermediateRank.
     */
    private String getSpecialMapping(boolean finalResults, HandleIncompleteWarningMode handleIncompleteWarningMode, SpecialMappingTypeEnum specialMappingType) {
        if (finalResults || HandleIncompleteWarningMode.CURRENT_STATE.equals(handleIncompleteWarningMode)) {
            switch (specialMappingType) {
                case RANK: return "teamRank";
                case RESULT: return "teamResult";
                default:
                    throw new IllegalArgumentException("specialMappingType=" + specialMappingType);
            }
        } else {
            switch (specialMappingType) {
                case RANK: return "teamIntermediateRank";
                case RESULT: return "teamIntermediateResult";
                default:
                    throw new IllegalArgumentException("specialMappingType=" + specialMappingType);
            }
        }
    }

    /**
     * Splits the overall age class result per team for the team result print. It returns team id
     * to the age class header properties plus that team's entry under ergebnisse.
     */
    private Map<Integer, Properties> getSpecialResultTeamMap(AgeClassType ageClass, int competitionId, List<AthleteType> athletes, List<TeamType> originalTeams, Map<InfoKey, String> teamUiInfos, boolean finalResults, HandleIncompleteWarningMode handleIncompleteWarningMode, boolean groupByRegion, CompetitionPrintInfo competitionPrintInfo) throws APJRestException, ApException {
        Map<Integer, Properties> teams = new HashMap<>();

        UiInfoKey key = new UiInfoKey();
        key.setAssotiatedId(ageClass.getAgeClassId());
        List<SpecialResultMapping> specialResultMappings = SpecialResultMapping.createFromUIInfo(dr.getUiInfos(Collections.singletonList(key)));
        // acProperties is passed down so that result headings and the region flag land in it
        // before each team's page copies it.
        Properties acProperties = getSpecialResultProperties(ageClass);
        // No discipline ids are passed, so no result choices are loaded, no relay map applies, and
        // every member counts (NO_CONSTRAINTS).
        Map<Integer, Properties> starterresults = getAggResultsTeamMap(specialResultMappings, getSpecialMapping(finalResults, handleIncompleteWarningMode, SpecialMappingTypeEnum.RANK), groupByRegion, athletes, originalTeams, teamUiInfos, new HashMap<>(), competitionId, null, finalResults, handleIncompleteWarningMode, IsResultCounted.NO_CONSTRAINTS, acProperties, null, competitionPrintInfo);
        for (Map.Entry<Integer, Properties> entry : starterresults.entrySet()) {
            Properties teamProperties = new Properties();
            teamProperties.putAll(acProperties);
            teams.put(entry.getKey(), teamProperties);
            teamProperties.put("ergebnisse", entry.getValue());
        }

        return teams;
    }

    /**
     * Builds the overall age class result as one table page: age class header properties plus
     * starter rows from the mappings configured on the age class. Rows are sorted by the team rank
     * mapping that fits finalResults and the mode. moreThanOneRegion and
     * out_abstractAthleteSortMap are output holders filled by getAggResults.
     */
    private Properties getSpecialResult(AgeClassType ageClass, int competitionId, List<AthleteType> athletes, List<TeamType> originalTeams, Map<InfoKey, String> teamUiInfos, boolean finalResults, HandleIncompleteWarningMode handleIncompleteWarningMode, boolean teamGrouped, boolean groupByRegion, Holder<Boolean> moreThanOneRegion, Map<Integer, Integer> out_abstractAthleteSortMap, CompetitionPrintInfo competitionPrintInfo) throws APJRestException, ApException {
        Properties replacements = getSpecialResultProperties(ageClass);
        // The page's finalResult equals the age-class-level flag, unlike discipline pages, which
        // use their own completed flag.
        replacements.put("finalResult", finalResults);
        UiInfoKey key = new UiInfoKey();
        key.setAssotiatedId(ageClass.getAgeClassId());
        List<SpecialResultMapping> specialResultMappings = SpecialResultMapping.createFromUIInfo(dr.getUiInfos(Collections.singletonList(key)));
        // subTeams=false: sub-team rows are not printed on their own here; they appear only nested
        // when grouping is on.
        getAggResults(replacements, specialResultMappings, getSpecialMapping(finalResults, handleIncompleteWarningMode, SpecialMappingTypeEnum.RANK), groupByRegion, false, athletes, originalTeams, teamUiInfos, new HashMap<>(), competitionId, null, finalResults, handleIncompleteWarningMode, teamGrouped, IsResultCounted.NO_CONSTRAINTS, moreThanOneRegion, out_abstractAthleteSortMap, null, competitionPrintInfo);
        return replacements;
    }

    /**
     * Common header for overall result pages: marked as overall, ranked and team, with the age
     * class name in the discipline name slot.
     */
    private Properties getSpecialResultProperties(AgeClassType ageClass) {
        Properties replacements = new Properties();
        replacements.put("gesamtergebnis", true);
        replacements.put("platzierung", true);
        replacements.put("teamDisziplin", true);
        replacements.put("disziplinname", ageClass.getName());
        return replacements;
    }

    /**
     * Reads every mapped aggregator table through the port and sorts it into team or athlete
     * tables by the mapping's team flag. Result choices, which penalty strings need, are loaded
     * only when a discipline id is given; overall results get an empty list.
     */
    private ResultTables prepareResultTables(int competitionId, Integer disciplineId, List<SpecialResultMapping> specialResultMappings) throws ApException {
        List<ResultTable> teamResultTables = new ArrayList<>();
        List<ResultTable> athleteResultTables = new ArrayList<>();
        List<AbstractResults.ResultChoice> resultChoices = new ArrayList<>();
        if (disciplineId!= null) {
            resultChoices = ResultHelper.getResultChoices(dr, competitionId, disciplineId);

        }
        for (var srm : specialResultMappings) {
            Holder<ResultTableType> resultTableType = new Holder<>();
            Holder<List<AssignedResultType>> results = new Holder<>();
            // The holders receive the aggregator's table type and its assigned results.
            dr.getResultTable(srm.getAssociatedAggregatorId(), resultTableType, results);
            ResultTable resultTable = new ResultTable(srm.getId(), srm.getAssociatedAggregatorId(), srm.getDisplayName(), srm.getOrderIndex(), resultTableType.value, results.value);
            if (srm.isTeam()) {
                teamResultTables.add(resultTable);
            } else {
                athleteResultTables.add(resultTable);
            }
        }

        return new ResultTables(teamResultTables, athleteResultTables, resultChoices);
    }


    /**
     * Central conversion from aggregated result tables to the starterresults list of one page.
     * Athlete tables take precedence when present and grouping is off, giving one row per athlete.
     * Otherwise team tables give one row per team or sub-team, optionally with nested members. It
     * also writes ergebnistyp, ergebnisHeader and punkte, plus mehrereRegionen for team tables,
     * into discPropertiesToEnrich, and returns whether any starter row was produced.
     */
    private boolean getAggResults(Properties discPropertiesToEnrich, List<SpecialResultMapping> specialResultMappings, String mappingIdToSort,
                                         boolean groupTeamByRegion, boolean subTeams,
                                         List<AthleteType> athletes, List<TeamType> teams, Map<InfoKey, String> teamUiInfos,
                                         Map<Integer, Map<SubTeamIdType, List<AthleteType>>> discIdRelayParticipantMap,
                                         int competitionId, List<Integer> disciplineIds, boolean finalResults,
                                         HandleIncompleteWarningMode handleIncompleteWarningMode,
                                         boolean teamGrouped,
                                         IsResultCounted inWertung,
                                         Holder<Boolean> moreThanOneRegion,
                                         Map<Integer, Integer> out_abstractAthleteSortMap, DisciplineInfo disciplineInfo,
                                         CompetitionPrintInfo competitionPrintInfo) throws ApException, APJRestException {
        List<Properties> starters = new ArrayList<>();
        // Becomes true as soon as any printed row carries a points value.
        Holder<Boolean> hasPoints = new Holder<>();
        hasPoints.value = false;

        // Only the first discipline id selects the result choices and the relay map. More than one
        // id switches the row helpers to the discipline group aggregator ids.
        Integer firstDisciplineId = null;
        boolean disciplineGroup = false;
        if (disciplineIds != null && !disciplineIds.isEmpty()) {
            firstDisciplineId = disciplineIds.get(0);
            if (disciplineIds.size()>1) {
                disciplineGroup = true;
            }
        }
        ResultTables resultTables = prepareResultTables(competitionId, firstDisciplineId, specialResultMappings);
        List<ResultTable> teamResultTables = resultTables.getTeamResultTables();
        List<ResultTable> athleteResultTables = resultTables.getAthleteResultTables();
        List<AbstractResults.ResultChoice> resultChoices = resultTables.getResultChoices();

        List<DisciplineResultHeading> resultHeadings = new ArrayList<>();
        // When athlete tables exist but teamGrouped is set, control goes to the team branch, where
        // the athlete tables supply the nested members instead.
        if (!athleteResultTables.isEmpty() && !teamGrouped) {
            AthleteResultTable athleteResultTableObject = new AthleteResultTable(athletes, athleteResultTables);
            List<AthleteResultTableRow> athleteResultTable = athleteResultTableObject.sort(mappingIdToSort);
            int athleteOrderIndex=0;
            for (AthleteResultTableRow row : athleteResultTable) {
                // The sort map records each athlete's 0-based position under its athlete id.
                if (out_abstractAthleteSortMap!=null) {
                    out_abstractAthleteSortMap.put(row.getAbstractAthlete().getAthleteId(), athleteOrderIndex);
                }
                Properties starter = new Properties();
                starter.put("teilnehmer", getPropertiesOfAthlete(row.getAbstractAthlete()));
                TeamType team = row.getAbstractAthlete().getTeam();
                // Athletes without a team get no team name, alias or club list.
                if (team!=null) {
                    starter.put("mannschaftsname", team.getName());
                    addAlias(teamUiInfos, starter, team.getTeamId());
                    ClubShortType billingClub = team.getBillingClub();
                    List<String> clubs = new ArrayList<>();
                    starter.put("schulen", clubs);
                    if (billingClub != null) {
                        clubs.add(billingClub.getName());
                        ClubHelper.addAdditionalClubs(clubs, teamUiInfos, team);
                    }
                }
                // Athlete rows use the athlete aggregator ids (teamresult=false), so their result
                // headings are collected.
                if (setResultAndPenaltyProperties(resultChoices, row, resultHeadings, starter, false, athleteResultTableObject, false)) {
                    hasPoints.value = true;
                }
                starters.add(starter);
                athleteOrderIndex++;
            }
            // Overall pages, which have no discipline ids, take the result type of the teamResult
            // table; discipline pages take that of disciplineResult. getPrintResultType may
            // replace either from configuration.
            discPropertiesToEnrich.put("ergebnistyp", getPrintResultType(disciplineInfo,
                    competitionPrintInfo,
                    athleteResultTableObject.getResultTableType(disciplineIds==null? "teamResult" : "disciplineResult")));
        } else if (!teamResultTables.isEmpty()) {
            // Relay members come from the first discipline's heats; without them TeamResultTable
            // receives an empty map.
            Map<SubTeamIdType, List<AthleteType>> relayParticipantMap = discIdRelayParticipantMap.get(firstDisciplineId);
            if (relayParticipantMap==null) {
                relayParticipantMap = new HashMap<>();
            }
            TeamResultTable teamResultTableObject = new TeamResultTable(teams, teamResultTables, relayParticipantMap);
            ResultTableType resultTableType = teamResultTableObject.getResultTableType(disciplineIds==null? "teamResult" : "disciplineResult");
            // The sort may group rows by region and records in the holder whether more than one
            // region occurred.
            List<TeamResultTableRow> teamResultTable = teamResultTableObject.sort(mappingIdToSort, groupTeamByRegion, dr, moreThanOneRegion);
            int teamOrderIndex = 0;
            for (TeamResultTableRow row : teamResultTable) {
                // Here the sort map is keyed by team id. A team row and its sub-team rows
                // overwrite each other, leaving the position of the team's last row.
                if (out_abstractAthleteSortMap!=null) {
                    out_abstractAthleteSortMap.put(row.getAbstractAthlete().getTeam().getTeamId(), teamOrderIndex);
                }
                Holder<Boolean> rowHasPoints = new Holder<>(false);
                // A row without a sub-team index stands for a whole team; a row with one stands
                // for a single relay or sub-team starter of a team.
                if (row.getAbstractAthlete().getSubTeamIndex() == null) {
                    // Whole-team rows are printed when grouping is on or the discipline has no
                    // sub-teams. For sub-team disciplines without grouping, only the sub-team rows
                    // below appear.
                    if (teamGrouped || !subTeams) {
                        Properties starter = getStarter(finalResults, handleIncompleteWarningMode, true, resultChoices, row, resultHeadings, teamResultTableObject, rowHasPoints, disciplineGroup, moreThanOneRegion.value, teamUiInfos);
                        starters.add(starter);
                        // Whole-team rows are always marked as counted.
                        starter.put("gewertet", true);
                        if (rowHasPoints.value) {
                            hasPoints.value = true;
                        }
                        // In grouped mode the row's Properties gets a nested starter list: a copy
                        // of the team row followed by its members, each marked counted or not.
                        if (teamGrouped) {
                            List<Properties> teamStarters = new ArrayList<>();
                            // The clone is taken before the starter key is added, so the copy does
                            // not contain itself. The clone is shallow, so nested lists are shared
                            // with the original.
                            Properties starterClone = (Properties) starter.clone();
                            teamStarters.add(starterClone);
                            if (!athleteResultTables.isEmpty()) {
                                // Athlete members of the team, in ranking order. Their table's
                                // result type replaces the team's one for the print type decision.
                                resultTableType = createParticipantsOfStarter(inWertung, athleteResultTables, athletes, resultChoices, row, resultHeadings, rowHasPoints, teamStarters, disciplineGroup);
                                if (rowHasPoints.value) {
                                    hasPoints.value = true;
                                }
                            }
                            if (!teamResultTables.isEmpty()) {
                                // Sub-team members of the team, each marked counted or not
                                // according to inWertung.
                                createParticipantsOfStarter(finalResults, handleIncompleteWarningMode, inWertung, teamResultTables, teams, teamUiInfos, resultChoices, row, resultHeadings, rowHasPoints, teamStarters, relayParticipantMap, disciplineGroup);
                                if (rowHasPoints.value) {
                                    hasPoints.value = true;
                                }
                            }
                            starter.put("starter", teamStarters);
                        }
                    }
                } else {
                    // Sub-team rows become separate starters only without grouping; in grouped
                    // mode they appear only nested under their team.
                    if (!teamGrouped) {
                        Properties starter = getStarter(finalResults, handleIncompleteWarningMode, false, resultChoices, row, resultHeadings, teamResultTableObject, rowHasPoints, disciplineGroup, moreThanOneRegion.value, teamUiInfos);
                        starters.add(starter);
                        if (rowHasPoints.value) {
                            hasPoints.value = true;
                        }
                    }
                }
                teamOrderIndex++;
            }
            // The region flag is written only for team tables; athlete pages never carry it.
            discPropertiesToEnrich.put("ergebnistyp", getPrintResultType(disciplineInfo, competitionPrintInfo, resultTableType));
            discPropertiesToEnrich.put("mehrereRegionen", moreThanOneRegion.value);
        } else {
            // No tables at all: the default print type and an empty starter list.
            discPropertiesToEnrich.put("ergebnistyp", PrintResultType.DEFAULT);
        }
        // Headings are collected while rows are converted, with one heading per result provider,
        // and then sorted.
        Collections.sort(resultHeadings);
        discPropertiesToEnrich.put("ergebnisHeader", resultHeadings);
        discPropertiesToEnrich.put("starterresults", starters);
        discPropertiesToEnrich.put("punkte", hasPoints.value);
        // Also true when rows exist but none of them carries a result.
        return !starters.isEmpty();
    }

    /**
     * Adds mannschaftsalias only when the team has an alias, because Properties rejects null
     * values.
     */
    private void addAlias(Map<InfoKey, String> teamUiInfos, Properties properties, int teamId) {
		String aliasName = teamUiInfos.get(InfoKey.getAliasInfoKey(teamId));
		if (aliasName != null) {
		    properties.put("mannschaftsalias", aliasName);
		}
	}

    /**
     * Team-keyed variant of getAggResults, used by the team result print. It returns team id to an
     * ergebnisse Properties holding the team row (mannschaftsergebnis), member or sub-team rows
     * (starterergebnisse), the print result type and punkte. Headings and the region flag go into
     * disciplineProperties. Without team tables the map stays empty, so athlete-only tables
     * produce no team entries.
     */
    private Map<Integer, Properties> getAggResultsTeamMap(List<SpecialResultMapping> specialResultMappings, String mappingIdToSort, boolean groupByRegion, List<AthleteType> athletes, List<TeamType> originalTeams, Map<InfoKey, String> teamUiInfos, Map<Integer, Map<SubTeamIdType, List<AthleteType>>> discIdRelayParticipantMap, int competitionId, List<Integer> disciplineIds, boolean finalResults, HandleIncompleteWarningMode handleIncompleteWarningMode, IsResultCounted inWertung, Properties disciplineProperties, DisciplineInfo disciplineInfo, CompetitionPrintInfo competitionPrintInfo) throws ApException, APJRestException {
        Map<Integer, Properties> teams = new HashMap<>();
        Integer firstDisciplineId = null;
        boolean disciplineGroup = false;
        if(disciplineIds != null && !disciplineIds.isEmpty()) {
            firstDisciplineId = disciplineIds.get(0);
            if(disciplineIds.size() > 1)
                disciplineGroup = true;
        }
        ResultTables resultTables = prepareResultTables(competitionId, firstDisciplineId, specialResultMappings);
        List<ResultTable> teamResultTables = resultTables.getTeamResultTables();
        List<ResultTable> athleteResultTables = resultTables.getAthleteResultTables();
        List<AbstractResults.ResultChoice> resultChoices = resultTables.getResultChoices();
        // A null first discipline id looks up the null key and falls back to an empty map.
        Map<SubTeamIdType, List<AthleteType>> relayParticipantMap = discIdRelayParticipantMap.get(firstDisciplineId);
        if(relayParticipantMap == null)
            relayParticipantMap = new HashMap<>();
        if(!teamResultTables.isEmpty()) {
            TeamResultTable teamResultTableObject = new TeamResultTable(originalTeams, teamResultTables, relayParticipantMap);
            Holder<Boolean> moreThanOneRegion = new Holder<>();
            List<TeamResultTableRow> teamResultTable = teamResultTableObject.sort(mappingIdToSort, groupByRegion, dr, moreThanOneRegion);
            List<DisciplineResultHeading> resultHeadings = new ArrayList<>();
            for(TeamResultTableRow row : teamResultTable) {
                Holder<Boolean> hasPoints = new Holder<>();
                TeamType team = row.getAbstractAthlete().getTeam();
                // Several rows of one team, the team row and its sub-team rows, share a single
                // ergebnisse entry.
                Properties ergebnisse = teams.get(team.getTeamId());
                if(null == ergebnisse) {
                    ergebnisse = new Properties();
                    // The initial type comes from the team table's disciplineResult mapping; it is
                    // replaced below when athlete tables supply the members.
                    ergebnisse.put("ergebnistyp", getPrintResultType(disciplineInfo, competitionPrintInfo, teamResultTableObject.getResultTableType("disciplineResult")));
                    ergebnisse.put("punkte", false);
                    teams.put( team.getTeamId(), ergebnisse);
                }
                // Team rows fill mannschaftsergebnis and pull in the athlete members; sub-team
                // rows are appended one at a time.
                if(row.getAbstractAthlete().getSubTeamIndex() == null) {
                    ergebnisse.put("mannschaftsergebnis", getStarter(finalResults, handleIncompleteWarningMode, true, resultChoices, row, resultHeadings, teamResultTableObject, hasPoints, disciplineGroup, moreThanOneRegion.value, teamUiInfos));
                    if(!athleteResultTables.isEmpty()) {
                        // The athletes are appended to the same starterergebnisse list that
                        // sub-team rows use.
                        ResultTableType resultType = createParticipantsOfStarter(inWertung, athleteResultTables, athletes, resultChoices, row, resultHeadings, hasPoints, getOrCreateStarterResults(ergebnisse), disciplineGroup);
                        ergebnisse.put("ergebnistyp", getPrintResultType(disciplineInfo, competitionPrintInfo, resultType));
                    }
                } else {
                    List<Properties> starterresults = getOrCreateStarterResults(ergebnisse);
                    Properties starter = getStarter(finalResults, handleIncompleteWarningMode, false, resultChoices, row, resultHeadings, teamResultTableObject, hasPoints, disciplineGroup, false, teamUiInfos);
                    // The counted flag uses the sub-team's position among the rows already added
                    // for this team, in sort order. Example: a team's third sub-team row is
                    // checked with index 2.
                    starter.put("gewertet", inWertung.isResultCounted(starterresults.size(), 0, GenderType.NOT_SPECIFIED));
                    starterresults.add(starter);
                }
                // punkte stays true once any row of the team has had points.
                if(hasPoints.value)
                    ergebnisse.put("punkte", true);
            }
            Collections.sort(resultHeadings);
            disciplineProperties.put("ergebnisHeader", resultHeadings);
            disciplineProperties.put("mehrereRegionen", moreThanOneRegion.value);
        }
        return teams;
    }

    // Adds the sub-team rows belonging to the team of the given row as starters
    private void createParticipantsOfStarter(boolean finalResults, HandleIncompleteWarningMode handleIncompleteWarningMode, IsResultCounted inWertung, List<ResultTable> participantResultTables, List<TeamType> teams, Map<InfoKey, String> teamUiInfos, List<AbstractResults.ResultChoice> resultChoices, TeamResultTableRow row, List<DisciplineResultHeading> resultHeadings, Holder<Boolean> hasPoints, List<Properties> starterresults, Map<SubTeamIdType, List<AthleteType>> relayParticipantMap, boolean disciplineGroup) throws APJRestException, ApException {
        // Picks the given team's rows that have a sub-team index from the sub-team tables and
        // appends them as starters in disciplineRanking order. Each gets a counted flag from its
        // position among this team's sub-teams. Matched rows are removed from the sorted list
        // while iterating.
        TeamResultTable teamResultTableObject = new TeamResultTable(teams, participantResultTables, relayParticipantMap);
        List<TeamResultTableRow> teamResultTable = teamResultTableObject.sort("disciplineRanking");
        Iterator<TeamResultTableRow> it = teamResultTable.iterator();
        int participantCount = 0;
        while(it.hasNext()) {
            TeamResultTableRow athRow = it.next();
            if(athRow.getAbstractAthlete().getSubTeamIndex() != null && row.getAbstractAthlete().getTeam().getTeamId() == athRow.getAbstractAthlete().getTeam().getTeamId()) {
                Holder<Boolean> subTeamHasPoints = new Holder<>();
                Properties starterresult = getStarter(finalResults, handleIncompleteWarningMode, false, resultChoices, athRow, resultHeadings, teamResultTableObject, subTeamHasPoints, disciplineGroup, false, teamUiInfos);
                if(subTeamHasPoints.value)
                    hasPoints.value = true;
                // Example: with a rule accepting indexes 0 and 1, the team's first two sub-teams
                // are counted and the third is not.
                starterresult.put("gewertet", inWertung.isResultCounted(participantCount, 0, GenderType.NOT_SPECIFIED));
                participantCount++;
                starterresults.add(starterresult);
                it.remove();
            }
        }
    }

	/**
	 * Appends the athletes of the row's team as member rows, in group or discipline ranking order,
	 * and returns the athlete table's disciplineResult type. Each member's counted flag is checked
	 * with its position among the team's members and, for male and female athletes, its position
	 * within its gender.
	 */
	private ResultTableType createParticipantsOfStarter(IsResultCounted inWertung, List<ResultTable> participantResultTables, List<AthleteType> athletes, List<AbstractResults.ResultChoice> resultChoices, TeamResultTableRow row, List<DisciplineResultHeading> resultHeadings, Holder<Boolean> hasPoints, List<Properties> starterresults, boolean disciplineGroup) throws APJRestException, ApException {
	    AthleteResultTable athleteResultTableObject = new AthleteResultTable(athletes, participantResultTables);
	    List<AthleteResultTableRow> athleteResultTable = athleteResultTableObject.sort(disciplineGroup ? "disciplineGroupRanking" : "disciplineRanking");
	    Iterator<AthleteResultTableRow> it = athleteResultTable.iterator();
	    int participantCount = 0;
	    int participantCountM = 0;
	    int participantCountW = 0;
	    while(it.hasNext()) {
	        AthleteResultTableRow athRow = it.next();
	        if(row.getAbstractAthlete().getTeam().getTeamId() == athRow.getAbstractAthlete().getTeam().getTeamId()) {
	            Properties starterresult = new Properties();
	            starterresult.put("teilnehmer", getPropertiesOfAthlete(athRow.getAbstractAthlete()));
	            // Example: members in order F, M, F are checked as (0, 0, female), (1, 0, male)
	            // and (2, 1, female). An unspecified gender passes 0 and advances neither gender
	            // counter.
	            switch(athRow.getAbstractAthlete().getGender()) {
	            case FEMALE:
	                starterresult.put("gewertet", inWertung.isResultCounted(participantCount, participantCountW, GenderType.FEMALE));
	                participantCountW++;
	                break;
	            case MALE:
	                starterresult.put("gewertet", inWertung.isResultCounted(participantCount, participantCountM, GenderType.MALE));
	                participantCountM++;
	                break;
	            case NOT_SPECIFIED:
	            default:
                    starterresult.put("gewertet", inWertung.isResultCounted(participantCount, 0, GenderType.NOT_SPECIFIED));
	                break;
	            }
	            participantCount++;
	            // Member rows use the discipline result ids, or the group points and ranking ids
	            // when disciplineGroup is set.
	            if(setResultAndPenaltyProperties(resultChoices, athRow, resultHeadings, starterresult, false, athleteResultTableObject, disciplineGroup))
	                hasPoints.value = true;
	            starterresults.add(starterresult);
	            it.remove();
	        }
	    }
        return athleteResultTableObject.getResultTableType("disciplineResult");
	}

    /**
     * Decides how results print. A configured override for the discipline's type, mode and team
     * type wins. Otherwise tables where lower values rank higher print as RANK_POINTS when their
     * unit is the rank pattern and as TIME when it is not, and all other tables print as DEFAULT.
     * Without disciplineInfo, as for overall results, no override is looked up.
     */
    private PrintResultType getPrintResultType(DisciplineInfo disciplineInfo, CompetitionPrintInfo competitionPrintInfo, ResultTableType resultTableType) {
        if(disciplineInfo != null) {
            PrintResultType overridePrintResultType = ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(competitionPrintInfo == null ? null : competitionPrintInfo.getSportArtId(), disciplineInfo.getDisciplineType(), disciplineInfo.getWkMode(), disciplineInfo.getTeamType(), d -> d.getDisciplineDocumentSettings().getOverridePrintResultType());
            if(overridePrintResultType != null)
                return overridePrintResultType;
        }
        // Boolean.TRUE.equals treats a missing ranking direction as higher-is-better.
        if(resultTableType != null && Boolean.TRUE.equals(resultTableType.isLowerValuesAreHigherRanked())) {
            if(ResultUnit.UNIT_PATTERN_RANK.equals(resultTableType.getResultUnitPattern()))
                return PrintResultType.RANK_POINTS;
            else
                return PrintResultType.TIME;
        } else
            return PrintResultType.DEFAULT;
    }

    /**
     * Lazily creates the starterergebnisse list of a team's entry, so team rows and sub-team rows
     * append to the same list.
     */
    private List<Properties> getOrCreateStarterResults(Properties ergebnisse) {
        List<Properties> starterresults = (List<Properties>)ergebnisse.get("starterergebnisse");
        if(starterresults == null) {
            starterresults = new ArrayList<>();
            ergebnisse.put("starterergebnisse", starterresults);
        }
        return starterresults;
    }

    /**
     * Converts one team or sub-team row into a starter. It adds relay members and starter index
     * for sub-teams, then team name, alias, id, optional region and clubs. Team rank and team
     * result follow, with up to two additional results. Discipline results, points, sum and
     * ranking come last from setResultAndPenaltyProperties. hasPoints receives whether a points
     * value was found.
     */
    private Properties getStarter(boolean finalResults, HandleIncompleteWarningMode handleIncompleteWarningMode, boolean teamresult, List<AbstractResults.ResultChoice> resultChoices, TeamResultTableRow row, List<DisciplineResultHeading> resultHeadings, AbstractResultTable<?, ?> resultTableObject, Holder<Boolean> hasPoints, boolean disciplineGroup, boolean addRegionInfo, Map<InfoKey, String> teamUiInfos) throws APJRestException, ApException {
        Properties starter = new Properties();
        // subteam values
        SubTeamType subTeam = row.getAbstractAthlete();
        // Sub-team rows list that relay's athletes and its index.
        if(subTeam.getSubTeamIndex() != null) {
            List<Properties> relayMembers = new ArrayList<>();
            for(AthleteType athlete : subTeam.getAthletes())
                relayMembers.add(getPropertiesOfAthlete(athlete));
            starter.put("staffelteilnehmer", relayMembers);
            starter.put("starterindex", subTeam.getSubTeamIndex());
        }
        TeamType team = subTeam.getTeam();
        starter.put("mannschaftsname", team.getName());
        addAlias(teamUiInfos, starter, team.getTeamId());
        starter.put("teamId", team.getTeamId());
        // Region info is added only when the caller asks for it, which happens for whole-team rows
        // when the sort found more than one region.
        if(addRegionInfo) {
            GeoRegion geoRegion = row.getGeoRegion();
            if(geoRegion != null) {
                starter.put("finalregionid", geoRegion.getId());
                starter.put("finalregion", geoRegion.getDisplayName());
            }
        }
        // clubs is always a list, even without a billing club, so templates can iterate it.
        List<String> clubs = new ArrayList<>();
        starter.put("schulen", clubs);
        ClubShortType billingClub = team.getBillingClub();
        if(billingClub != null) {
            clubs.add(billingClub.getName());
            ClubHelper.addAdditionalClubs(clubs, teamUiInfos, team);
        }
        // team values
        String specialMappingTeamRank = getSpecialMapping(finalResults, handleIncompleteWarningMode, SpecialMappingTypeEnum.RANK);
        List<DisciplineResult> rankList = row.getResultsWithDisplayName(specialMappingTeamRank);
        if(rankList != null) {
            // Only the first result of the rank mapping is used.
            AssignedResultType rank = rankList.get(0).getResult();
            String resultString = getResultString(rank, resultTableObject.getResultTableType(specialMappingTeamRank).getResultUnitPattern());
            if(null == resultString)
                resultString = "";
            starter.put("platzierung", resultString);
        }
        String specialMappingTeamResult = getSpecialMapping(finalResults, handleIncompleteWarningMode, SpecialMappingTypeEnum.RESULT);
        // Result provider id to attempt to result properties. It is stored under leistungen only
        // when a team result exists. setResultAndPenaltyProperties stores its own map under the
        // same key when discipline results exist.
        Map<Integer, Map<Integer, Properties>> resultMap = new HashMap<>();
        List<DisciplineResult> resultList = row.getResultsWithDisplayName(specialMappingTeamResult);
        if(resultList != null) {
            DisciplineResult disciplineResult = resultList.get(0);
            AssignedResultType result = disciplineResult.getResult();
            String resultString = getResultString(result, resultTableObject.getResultTableType(specialMappingTeamResult).getResultUnitPattern());
            Properties resultProperties = new Properties();
            // A team result without a displayable string is printed as disqualified.
            if(resultString == null) {
                resultProperties.put("disq", true);
            } else {
                resultProperties.put("disq", false);
                resultProperties.put("leistung", resultString);
            }
            Map<Integer, Properties> attempts = resultMap.computeIfAbsent(disciplineResult.getResProvId(), integer -> new HashMap<>());
            attempts.put(result.getAttempt(), resultProperties);
            starter.put("leistungen", resultMap);
            addResultHeadingChecked(resultHeadings, disciplineResult);
        }
        // Additional team results join the same provider-and-attempt map, each under its own
        // provider id.
        appendAdditionalResult(row, resultTableObject, resultMap, "teamAdditionalResult1", resultHeadings);
        appendAdditionalResult(row, resultTableObject, resultMap, "teamAdditionalResult2", resultHeadings);
        hasPoints.value = setResultAndPenaltyProperties(resultChoices, row, resultHeadings, starter, teamresult, resultTableObject, disciplineGroup);
        return starter;
    }

    /**
     * Adds the first result of an additional team mapping to resultMap under its provider id and
     * attempt, and registers its heading. A result that cannot be formatted is stored as an empty
     * string.
     */
    private void appendAdditionalResult(TeamResultTableRow row, AbstractResultTable<?, ?> resultTableObject, Map<Integer, Map<Integer, Properties>> resultMap, String specialMappingId, List<DisciplineResultHeading> resultHeadings) {
        List<DisciplineResult> additionalResultList = row.getResultsWithDisplayName(specialMappingId);
        if(additionalResultList != null) {
            DisciplineResult additionalResult = additionalResultList.get(0);
            AssignedResultType result = additionalResult.getResult();
            Map<Integer, Properties> attempts = resultMap.computeIfAbsent(additionalResult.getResProvId(), integer -> new HashMap<>());
            Properties resultProperties = new Properties();
            String resultString = getResultString(result, resultTableObject.getResultTableType(specialMappingId).getResultUnitPattern());
            // Properties does not accept null values
            if(resultString == null)
                resultString = "";
            resultProperties.put("leistung", resultString);
            attempts.put(result.getAttempt(), resultProperties);
            addResultHeadingChecked(resultHeadings, additionalResult);
        }
    }

    /**
     * Fills a starter's leistungen (all discipline results by provider and attempt, with penalty
     * strings), punkte, summe and platzierung from the row's aggregated results. Returns true when
     * a points result exists. Team rows read the team aggregator ids, in group or
     * single-discipline variants; athlete and sub-team rows read the disciplineResult ids.
     */
    private boolean setResultAndPenaltyProperties(List<AbstractResults.ResultChoice> resultChoices, AbstractResultTableRow<?> row, List<DisciplineResultHeading> resultHeadings, Properties starter, boolean teamresult, AbstractResultTable<?, ?> resultTableObject, boolean disciplineGroup) {
        Boolean hasPoints = false;
        String resAggId;
        // Example: a team row on a group page reads disciplineGroupTeamPoints; the same row on a
        // single-discipline page reads disciplineTeamResult.
        if(teamresult) {
            resAggId = disciplineGroup ? "disciplineGroupTeamPoints" : "disciplineTeamResult";
        } else {
            resAggId = "disciplineResult";
        }
        List<DisciplineResult> resultList = row.getResultsWithDisplayName(resAggId);
        if(resultList != null) {
            Map<Integer, Map<Integer, Properties>> resultMap = new HashMap<>();
            // Every result entry becomes one cell; several attempts of the same provider share the
            // inner map.
            for(DisciplineResult resultItem : resultList) {
                AssignedResultType result = resultItem.getResult();
                String resultString = getResultString(result, getResultUnitPattern(resultTableObject, resAggId));
                Properties resultProperties = new Properties();
                resultProperties.put("disq", false);
                // A result without a formatted value prints an en dash when marked UNG and nothing
                // otherwise. disq stays false; the penalty string carries the reason.
                if(resultString == null) {
                    if(ResultInfo.UNG.equals(result.getInfo())) {
                        resultString = "–";    // U+2013
                    } else {
                        resultString = "";
                    }
                }
                resultProperties.put("disziplinInfo", resultItem.getDisplayName());
                resultProperties.put("leistung", resultString);
                // Penalty text depends on the result type and, for penalty types, on the loaded
                // result choices.
                resultProperties.put("sanktionen", getPenaltyString(result, resultChoices));
                int resProvId = resultItem.getResProvId();
                Map<Integer, Properties> attempts = resultMap.computeIfAbsent(resProvId, integer -> new HashMap<>());
                int attempt = result.getAttempt();
                attempts.put(attempt, resultProperties);
                // Disziplin-Ergebnisse
                if(!teamresult) {
                    // Headings come from athlete and sub-team rows only; team rows get theirs from
                    // the team result in getStarter.
                    addResultHeadingChecked(resultHeadings, resultItem);
                }
            }
            starter.put("leistungen", resultMap);
        }
        // Gesamt-Ergebnis
        resAggId = disciplineGroup ? "disciplineGroupPoints" : "disciplinePoints";
        // Points use the group or single-discipline id. A result that cannot be formatted prints
        // "disq" when marked DISQ and is empty otherwise, and it counts as having points either
        // way.
        resultList = row.getResultsWithDisplayName(resAggId);
        if(resultList != null) {
            AssignedResultType result = resultList.get(0).getResult();
            String resultString = getResultString(result, getResultUnitPattern(resultTableObject, resAggId));
            if(resultString == null) {
                if(ResultInfo.DISQ.equals(result.getInfo())) {
                    resultString = "disq";
                } else {
                    resultString = "";
                }
            }
            starter.put("punkte", resultString);
            hasPoints = true;
        }
        // Gesamt-Summe
        resAggId = "disciplineSum";
        // The sum has no group variant and does not affect hasPoints.
        resultList = row.getResultsWithDisplayName(resAggId);
        if(resultList != null) {
            AssignedResultType result = resultList.get(0).getResult();
            String resultString = getResultString(result, getResultUnitPattern(resultTableObject, resAggId));
            if(resultString == null) {
                if(ResultInfo.DISQ.equals(result.getInfo())) {
                    resultString = "disq";
                } else {
                    resultString = "";
                }
            }
            starter.put("summe", resultString);
        }
        // The ranking follows the same team-or-athlete and group-or-single split as the results.
        if(teamresult) {
            resAggId = disciplineGroup ? "disciplineGroupTeamRanking" : "disciplineTeamRanking";
        } else {
            resAggId = "disciplineRanking";
        }
        resultList = row.getResultsWithDisplayName(resAggId);
        if(resultList != null) {
            AssignedResultType result = resultList.get(0).getResult();
            String resultString = getResultString(result, getResultUnitPattern(resultTableObject, resAggId));
            if(null == resultString)
                resultString = "";
            starter.put("platzierung", resultString);
        }
        return hasPoints;
    }

	/**
	 * Keeps one heading per result provider. It finds the heading with the same provider id, or
	 * appends a new one, and then passes this result's attempt to it. Because it is called for
	 * every result, the heading sees every attempt number of its provider.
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
	 * Returns null when the table has no entry for the aggregator id, so getResultString receives
	 * no unit pattern instead of failing.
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
	 * Penalty column text. Penalty types print the matching result choice's seconds, rounded to
	 * whole seconds, with a plus sign. Disqualifying types print "disq.", and info results print
	 * the abbreviation for their info code. Everything else prints nothing.
	 */
	private String getPenaltyString(AssignedResultType result, List<AbstractResults.ResultChoice> resultChoices) {
		switch (result.getType()) {
		case PENALTY_1,PENALTY_2,PENALTY_3,PENALTY_4,PENALTY_5,PENALTY_6,PENALTY_7,PENALTY_8,PENALTY_9,PENALTY_10,PENALTY_11,PENALTY_12,PENALTY_13,PENALTY_14,PENALTY_15,PENALTY_16,PENALTY_17,PENALTY_18,PENALTY_19,PENALTY_20:
			for (AbstractResults.ResultChoice rc : resultChoices) {
				if (result.getType().equals(rc.getResultInfo())) {
					// Example: a choice with 5.0 seconds yields "+5". The %.0f format rounds half
					// up, so 2.5 yields "+3".
					return "+" + String.format("%.0f", rc.getPenaltySec());
				}
			}
			// Reached when no result choice matches the penalty type, for instance when the
			// choices list is empty because no discipline id was given.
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
			// Info codes other than the four listed fall through to "disq.".
			default:
				break;
			}
			return "disq.";
		default:
			break;
		}
		return "";
	}

	/**
	 * Formats with the table's unit pattern. The false flag differs from the heat-list print,
	 * which passes true.
	 */
	private String getResultString(AssignedResultType result, String resultUnitPattern) {
		return ResultHelper.getResultString(result, resultUnitPattern, false);
	}


	/**
	 * Lädt Daten für die Erstellung der Mannschaftslisten
	 * 
	 * @param teamIdFilter Optionale Filterliste von Mannschaften
	 */
	public PrintContext<TeamInformation, ?> prepareContextForTeamListPrint(int compId, Boolean ignoreWarnings, Boolean ignoreParticipantDraftState, Boolean ignoreSquadsWithDifferentStarts, List<Integer> teamIdFilter, TeamOverviewSortEnum sortBy) throws ApException, APJRestException, TeamAssignmentWarningsValidationException {
		// TEAM is the default order, meaning documents keep the team order unless squad sorting is
		// requested.
		if (sortBy == null) {
			sortBy = TeamOverviewSortEnum.TEAM;
		}

		CompetitionInfo competitionInfo = getCompetitionInfo(compId);

		// A draft competition stops the print unless the caller explicitly ignores the draft
		// state; null counts as not ignored.
		if (!Boolean.TRUE.equals(ignoreParticipantDraftState) && competitionInfo.isParticipantDraftState()) {
			throw new APJRestException(KnownWebClientExceptions.PARTICIPANT_DRAFT_STATE_WARNING);
		}

		Map.Entry<CompetitionPrintInfo, PrintHeader> competitionHeaderKeys = getCompetitionHeaderKeys(competitionInfo);
		PrintHeader header = competitionHeaderKeys.getValue();

		List<PrintDocument<TeamInformation, Object>> documents = new ArrayList<>();

		List<TeamType> orginalTeams = dr.getTeams(compId, null, null, null);

		// Discipline id to heat number to a pair of schedule info and schedule properties, taken
		// from the first schedule item that assigns that heat.
		Map<Integer, Map<Integer, Map.Entry<ScheduleInfo, Properties>>> disciplineHeatScheduleMap = new HashMap<>();

		List<OrderedScheduleItem> disciplineSchedule = ScheduleHelper.getDisciplineSchedule(compId, null, dr, false);

		// Squad order index and discipline id to the schedule item where that squad does the
		// discipline. A later item for the same pair replaces the earlier one.
		Map<Map.Entry<Integer, Integer>, ScheduleItemType> squadIndexDisciplineIdScheduleMap = new HashMap<>();

		// Der Startplan wird hier genutzt, um untersuchen zu können, ob
		// sich Mannschaften aus verschiedenen Startplätzen (Riegen sind
		// hier nicht gemeint) in einem Durchgang befinden und ob es dann
		// Probleme bei den Startzeiten der angemeldeten Athleten gibt.

		for (OrderedScheduleItem orderedScheduleItem : disciplineSchedule) {
			// First pass: walk the schedule to learn each discipline heat's start time, place and
			// names.
			ScheduleItemType scheduleItem = orderedScheduleItem.getScheduleItem();
			for (PlaceOfDisciplineType place : scheduleItem.getDisciplinePlace()) {
				int discId = place.getDiscipline().getDisciplineId();

				SquadType squad = orderedScheduleItem.getScheduleItem().getSquad();
				if (squad != null) {
					squadIndexDisciplineIdScheduleMap.put(Map.entry(squad.getOrderIndex(), discId), orderedScheduleItem.getScheduleItem());
				}

				Map<Integer, Map.Entry<ScheduleInfo, Properties>> heatScheduleMap = disciplineHeatScheduleMap.get(discId);
				if (heatScheduleMap == null) {
					heatScheduleMap = new HashMap<>();
					disciplineHeatScheduleMap.put(discId, heatScheduleMap);
				}
				// A heat already claimed by an earlier schedule item is checked against it for the
				// same time and a compatible place, unless squad differences are ignored or the
				// schedule is disabled. The earlier item's data is kept in either case.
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
						// disziplinspezifisch is a mutable list holding one entry with the age
						// class name, the same structure that list prints use.
						properties.put("disziplinspezifisch", new ArrayList<>(Collections.singletonList(discSpecProps)));

						// ScheduleInfo keeps the item, the discipline and the single age class
						// name, which feeds the changed-since-distribution message.
						heatScheduleMap.put(heat.intValue(), Map.entry(new ScheduleInfo(scheduleItem, place.getDiscipline(), Collections.singletonList(place.getAgeClassName())), properties));
					}
				}
			}
		}

		// Athlete id to the athlete's participations, in the order they were found.
		Map<Integer, List<Map.Entry<ScheduleInfo, Properties>>> athleteParticipationMap = new HashMap<>();
		// Team id to schedule item id to the team's participation in that item.
		Map<Integer, Map<Integer, Map.Entry<ScheduleInfo, Properties>>> teamParticipationMap = new HashMap<>();
		// Team id to the team's athletes, in the order they were first seen.
		Map<Integer, List<AthleteType>> teamAthleteMap = new HashMap<>();

		for (Integer discId : disciplineHeatScheduleMap.keySet()) {
			Holder<List<HeatParticipantsType>> heatList = new Holder<>();
			Holder<LockType> participantsListLocked = new Holder<>();
			Holder<Integer> maxParticipantsPerHeat = new Holder<>();
			Holder<Integer> listVersion = new Holder<>();

			// Second pass: load the participants of every discipline that appears in the schedule.
			dr.getDisciplinParticipants(discId, null, false, heatList, participantsListLocked, maxParticipantsPerHeat, listVersion);
			Map<Integer, Map.Entry<ScheduleInfo, Properties>> heatScheduleMap = disciplineHeatScheduleMap.get(discId);

			for (HeatParticipantsType heat : heatList.value) {
				Map.Entry<ScheduleInfo, Properties> scheduleItemEntry = null;

				if (heatScheduleMap != null) {
					// Heats without a schedule entry get null, and the add methods then record
					// nothing for them.
					scheduleItemEntry = heatScheduleMap.get(heat.getHeatNo());
				}

				// Lane numbers are positions within the heat, starting at 1 and advanced for every
				// participation entry.
				int laneNo = 1;

				for (VersionedParticipantsType participation : heat.getVersionedParticipants()) {

					AthleteType athlete = participation.getAthlete();
					TeamType team = null;

					// Relay participations carry a team instead of an athlete; each member is
					// recorded with its relay position 1, 2 and so on.
					if (athlete == null) {
						// Staffelteilnahme: Athleten der Mannschaft eintragen
						TeamWithAthletesType teamWithAthlete = participation.getTeam();
						if (teamWithAthlete != null) {
							team = teamWithAthlete.getTeam();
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
											// Example: a squad-2 team runs in a heat scheduled for
											// squad 1. If squad 2 has no item for this discipline,
											// or its item has the same time and place, nothing is
											// raised.
											if (scheduleItemType == null) {
												// Kein Problem, kein Start in dieser Disziplin für diese Riege geplant.
											} else {
												// Prüfen, ob die Startplätze beider Riegen verträglich sind
												if (!areScheduleItemsCompatible(scheduleItemType, scheduleItemEntry.getKey().getScheduleItem(), heat.getHeatNo())) {
													// Looks up the discipline only for the error
													// message; "unbekannt" is printed when the item has
													// no place for it.
													DisciplineType discipline = null;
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

		// Only squad sorting needs to know which age classes use squad disciplines.
		if (TeamOverviewSortEnum.SQUAD.equals(sortBy)) {
			// Squaddisziplinen ermitteln
			ageClassIdsWithSquadDiscipline.addAll(AgeClassDisciplineCollector.getAgeClassIdsWithSquadDisciplines(dr, compId).keySet());
		}

		Map<InfoKey, String> teamUiInfos = UIInfoHelper.loadAllUIInfos(dr, orginalTeams.stream().map(t -> t.getTeamId()).collect(Collectors.toSet()));
		TimeSorter timeSorter = new TimeSorter();


		Set<Integer> affectedTeamIds = new HashSet<>();

		ChangedSinceAutoDistributionContext changedDisciplines = new ChangedSinceAutoDistributionContext();

		// With a filter the pages follow the filter order, because teams sort by their index in
		// the filter list.
		if (teamIdFilter != null && !teamIdFilter.isEmpty()) {
			// Sortieren, wenn mit Filter abgerufen
			orginalTeams.sort((team1, team2) -> teamIdFilter.indexOf(team1.getTeamId()) - teamIdFilter.indexOf(team2.getTeamId()));
		}

		Map<Integer, AgeClassHelper.AdditionalAgeClassInfos> ageClassIdsAdditionalInfos = new HashMap<>();

		for (TeamType team : orginalTeams) {
			// An empty or null filter selects every team.
			if (teamIdFilter == null || teamIdFilter.isEmpty() || teamIdFilter.contains(team.getTeamId())) {
				// Squad sorting requires every team of an age class with squad disciplines to have
				// a squad; a single missing squad aborts the whole print.
				if (TeamOverviewSortEnum.SQUAD.equals(sortBy) && team.getSquadId() == null) {
					// Prüfen, ob diese Wettkampfklasse eine Squaddisziplin hat
					int ageClassId = team.getAgeClass().getAgeClassId();
					if (ageClassIdsWithSquadDiscipline.contains(ageClassId)) {
						// Abbruch
						throw new APJRestException(KnownWebClientExceptions.TEAM_WITHOUT_SQUAD);
					}
				}

				// Teams with no athlete in any scheduled heat get no page.
				List<AthleteType> athletesOfTeam = teamAthleteMap.get(team.getTeamId());
				if (athletesOfTeam == null) {
					continue;
				}
	
				athletesOfTeam.sort(new BibAthleteSorter());
	
				Properties teamProperties = new Properties();
	
				teamProperties.put("name", team.getName());
				teamProperties.put("autoregistration", team.getAgeClass().isAllParticipantsAreRegisteredAutomatically());
	
				// Team participations are held once per schedule item, so a team running several
				// heats of one item is listed once.
				Map<Integer, Map.Entry<ScheduleInfo, Properties>> teamPropertyMap = teamParticipationMap.get(team.getTeamId());
	
				List<Map.Entry<ScheduleInfo, Properties>> teamProps;
				if (teamPropertyMap != null) {
					teamProps = new ArrayList<>(teamPropertyMap.values());
				} else {
					teamProps = new ArrayList<>();
				}
				// Both team and athlete starts are ordered by TimeSorter before being handed to
				// the template.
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
					// teamAthleteMap only holds athletes that were added together with their
					// participation list, so this list exists for every athlete here.
					List<Map.Entry<ScheduleInfo, Properties>> athleteParticipations = athleteParticipationMap.get(athlete.getAthleteId());
					for (Map.Entry<ScheduleInfo, Properties> athleteParticipation : athleteParticipations) {
						// Disciplines changed since auto distribution are collected by age class
						// names and discipline name. They are reported at the end unless warnings
						// are ignored.
						if (athleteParticipation.getKey().getDiscipline().isChangedSinceAutoDistribution()) {
							changedDisciplines.addDisciplineSchedule(athleteParticipation.getKey().getAgeClassNames().toString() + " " + athleteParticipation.getKey().getDiscipline().getName(), athleteParticipation.getKey().getScheduleItem().getScheduleItemId());
						}
					}
		
					athleteParticipations.sort(timeSorter);
					Properties partProps = getPropertiesOfAthlete(athlete);
					partProps.put("starts", athleteParticipations.stream().map(i -> i.getValue()).toList());
	
	
					participants.add(partProps);
				}
	
				teamProperties.put("teilnehmer", participants);
	
				affectedTeamIds.add(team.getTeamId());
			
				// Age class details are loaded once per age class for the warning filter below.
				Integer ageClassId = team.getAgeClass().getAgeClassId();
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

		// Only squad ordering re-sorts the documents; otherwise they keep the team order, which
		// may be the filter order.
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

		// Removes warnings that are not relevant for this print before deciding whether to abort.
		ParticipantWarningHelper.filterWarningsForDiscListPrint(validationResults, ageClassIdsAdditionalInfos, false, competitionHeaderKeys.getKey().getSportArtId());

		if (!validationResults.isEmpty()) {
			throw new TeamAssignmentWarningsValidationException(validationResults);
		}

		// The print is returned when ignoreWarnings is true or no discipline changed. A changed
		// discipline with ignoreWarnings null or false raises CHANGED_SINCE_AUTODISTRIBUTION.
		if (ignoreWarnings != null && ignoreWarnings || changedDisciplines.getDisciplines().isEmpty()) {
			PrintContext<TeamInformation, ?> result = new PrintContext<>(documents);
			result.setHeader(header);	
			return result;
		} else {
			throw new APJRestException(KnownWebClientExceptions.CHANGED_SINCE_AUTODISTRIBUTION, changedDisciplines);
		}
	}


	private Integer sortSquad(TeamInformation teamInfo1, TeamInformation teamInfo2) {
		return SortingHelper.compareSquads(teamInfo1.getTeam().getSquadInfo(), teamInfo2.getTeam().getSquadInfo());
	}

	/**
	 * Records a team's participation in one schedule item as a copy of the item's schedule
	 * properties. Nothing is recorded without a team or without a schedule entry.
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

			// Keyed by schedule item id, so a later heat of the same item replaces the earlier
			// entry.
			Map<Integer, Map.Entry<ScheduleInfo, Properties>> participations = teamParticipationMap.computeIfAbsent(teamID, integer -> new HashMap<>());

			Properties participationProperties = new Properties();
			participationProperties.putAll(scheduleProperties);
			participations.put(scheduleItemProperties.getKey().getScheduleItem().getScheduleItemId(), Map.entry(scheduleItemProperties.getKey(), participationProperties));
		}
	}

	/**
	 * Records one athlete participation as a copy of the heat's schedule properties, with heat,
	 * lane and squad-mode flag added. Team participations also get starter index and relay
	 * position. An athlete's first participation adds the athlete to its team's list, so that list
	 * has no duplicates.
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
				Properties participationProperties = new Properties();
				participationProperties.putAll(scheduleProperties);
				participationProperties.put("laufnr", heatNo);
				participationProperties.put("bahn", laneNo);
				// Lowercase key, unlike the "Riegenmodus" key used in the heat-list print.
				participationProperties.put("riegenmodus", scheduleItemProperties.getKey().getScheduleItem().getSquad() != null);
				TeamWithAthletesType partTeam = participation.getTeam();
				if (partTeam != null) {
					// add starterIndex
					BigInteger starterIndex = partTeam.getSubTeamIndex();
					if (starterIndex != null) {
						participationProperties.put("starterindex", starterIndex.intValue());
					}
					if (relayIndex != null) {
						participationProperties.put("staffelPosition", relayIndex);
					}
				}
				participations.add(Map.entry(scheduleItemProperties.getKey(), participationProperties));
			}
		}
	}

	/**
	 * Builds one document listing teams by heat and club. Teams with a billing club are grouped
	 * per heat, using 0 when heats are not shown or unknown. Clubs are sorted by name and teams
	 * within a club by AgeClassTeamSorter. Each team shows age class, name, alias, and coach and
	 * responsible person with phone.
	 */
	public PrintContext<?, ?> prepareContextForTeamOverviewListPrint(int compId, boolean interactivePDF) throws ApException, APJRestException {
		List<TeamType> teams = dr.getTeams(compId, null, null, null);
		// A competition without teams has nothing to print.
		if (teams.isEmpty()) {
			throw new APJRestException(KnownWebClientExceptions.NOTHING_TO_PRINT_TEAM);
		}
		CompetitionInfo competitionInfo = getCompetitionInfo(compId);
		PrintHeader header = getCompetitionHeaderKeys(competitionInfo).getValue();
		boolean showHeats = competitionInfo.isShowHeats();
		header.put("showHeatCaptions", showHeats);
		Map<InfoKey, String> teamUiInfos = UIInfoHelper.loadAllUIInfos(dr, teams.stream().map(t -> t.getTeamId()).collect(Collectors.toSet()));
		Map<Integer, AdditionalSquadInfo> additionalSquadInfos;
		// Heat numbers are loaded only when heats are shown; otherwise every team falls into heat
		// 0.
		if (showHeats) {
			additionalSquadInfos = SquadHelper.getAdditionalSquadInfos(dr, compId);
		} else {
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
		// Heats 0 through maxHeats are scanned in ascending order, with maxHeats defaulting to 1.
		// Heats without teams produce nothing.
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
			// Heat 0 gets no heat key, so templates print it without a caption.
			if (clubGroupedTeamEntry.getKey() > 0) {
				heatProperties.put("heat", clubGroupedTeamEntry.getKey());
			}
			List<Properties> clubProps = new ArrayList<>();
			for (List<TeamType> clubTeams : clubGroupedTeamEntry.getValue()) {
				Properties properties = new Properties();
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
		// Marker placed in the document when an interactive PDF is requested; an empty string
		// otherwise.
		props.put("checkBoxMarker", interactivePDF ? "¶" : "");
		props.put("durchgaenge", heatProps);
		PrintContext<?, ?> result = new PrintContext<>(Collections.singletonList(new PrintDocument<>(props, null)));
		result.setHeader(header);
		return result;
	}

	/**
	 * Joins the stored name with the phone parsed from the contact info, as the name followed by
	 * the phone in parentheses. Without a phone the name alone is returned.
	 */
	private String getPersonDataWithPhone(String personKey, int associatedId, Map<InfoKey, String> teamUiInfos) {
		String personPhone = ParticipantImportJTFO1_0.getPersonPhone(teamUiInfos.get(InfoKey.getContactInfoKey(associatedId, personKey)));
		String result = teamUiInfos.get(InfoKey.getNameKey(associatedId, personKey));
		if (personPhone != null) {
			result = result + " (" + personPhone + ")";
		}
		return result;
	}

    /**
     *
     * @param compId the competition id
     * @param ignoreWarnings ignorieren von Warnungen und Durchführen des Drucks
     * @param ignoreParticipantDraftState ignorieren des Status "Unfertig" und Druck durchführen
     * @param ignoreSquadsWithDifferentStarts ignorieren vom unterschiedlichen Start Bedingungen bei Riegen und Beginn/Ende Riegen gleichzeitiger Disziplinen
     * @param scheduleHeatListFilters filter mit scheduleItem der Mehrfachläufe des Zeitplans und einer Liste von zum Druck ausgewählten Läufe.
     *                            Wenn null für einen scheduleItem alle Läufe ausgedruckt
     *
     * @return an entry of a PrintContext with StartListInfo subjects and its PrintHashes
     *
     * @throws APJRestException
     * @throws TeamAssignmentWarningsValidationException
     */
    public Map.Entry<PrintContext<?, ?>, PrintHashes> prepareContextForListPrint(int compId, Boolean ignoreWarnings, Boolean ignoreParticipantDraftState, Boolean ignoreSquadsWithDifferentStarts, List<ScheduleHeatList> scheduleHeatListFilters, Disciplines.PartStructureType structure, boolean fullHeatList, HeatListSortType sortType, boolean withResults) throws ApException, APJRestException, TeamAssignmentWarningsValidationException {
        // Documents for the HEAT or LANE structure. They are replaced by per-heat documents when
        // fullHeatList is set.
        final List<PrintDocument<StartListInfo, Object>> documents = new ArrayList<>();
        // Participants per discipline, loaded once even when a discipline appears in several
        // schedule items.
        final Map<Integer, DiscInfo> discInfoMap = new HashMap<>();
        final List<ScheduleItem> scheduleItems = new ArrayList<>();
        Map<Integer, AgeClassHelper.AdditionalAgeClassInfos> ageClassIdsAdditionalInfos = new HashMap<>();

        List<OrderedScheduleItem> disciplineSchedule = ScheduleHelper.getDisciplineSchedule(compId, null, dr, false);
        // Schedule item id to the heats to print. An item missing from the map prints all its
        // heats, and so does an entry with an empty set, which comes from a null heat list.
        // Example: filters for item 7 with heats [2, 3] and item 9 with null heats print heats 2
        // and 3 of item 7, every heat of item 9, and no other item.
        Map<Integer, Set<Integer>> heatFilterMap = new HashMap<>();
        if( scheduleHeatListFilters != null && ! scheduleHeatListFilters.isEmpty() ) {
            for( ScheduleHeatList shl : scheduleHeatListFilters ) {
                Integer scheduleItemId = shl.getScheId();
                List<Integer> orginalHeatFilter = shl.getHeats();
                if(orginalHeatFilter != null && orginalHeatFilter.isEmpty()) {
                    // ein leerer Heatfilter wird ignoriert und gar nichts heraus gefiltert, nicht einfach einen leeren Eintag in der heatFilterMap hinterlassen!
                    continue;
                }
                Set<Integer> heats = heatFilterMap.computeIfAbsent(scheduleItemId, integer -> new HashSet<>());
                if( orginalHeatFilter != null ) {
                    heats.addAll(orginalHeatFilter);
                }

            }
            // Wenn die HeatFilterMap leer ist, dann sollte nichts gedruckt werden.
            if( heatFilterMap.isEmpty() ) {
                // Filters were given, but each of them was empty, so nothing is selected.
                throw new APJRestException(KnownWebClientExceptions.NOTHING_TO_PRINT);
            }
        }
        List<UiInfoKey> formatKeys = new ArrayList<>();
        // Built from every schedule item that has a squad, before the participant and filter
        // checks, so the squad checks can also see items that are not printed.
        Map<Map.Entry<Integer, Integer>, ScheduleItemType> squadIndexDisciplineIdScheduleMap = new HashMap<>();
        for(OrderedScheduleItem item : disciplineSchedule ) {
            SquadType squad = item.getScheduleItem().getSquad();
            if(squad != null) {
                for(PlaceOfDisciplineType place : item.getScheduleItem().getDisciplinePlace()) {
                    squadIndexDisciplineIdScheduleMap.put(Map.entry(squad.getOrderIndex(), place.getDiscipline().getDisciplineId()), item.getScheduleItem());
                }
            }
            // Schedule items without participants never become documents.
            if( ! item.hasParticipants() ) {
                continue;
            }
            if( ! heatFilterMap.isEmpty() ) {
                if( heatFilterMap.containsKey(item.getScheduleItem().getScheduleItemId()) ) {
                    scheduleItems.add(createScheduleItem$(item, formatKeys));
                }
            }
            else {
                scheduleItems.add(createScheduleItem$(item, formatKeys));
            }
        }
        if( scheduleItems.isEmpty() ) {
            throw new APJRestException(KnownWebClientExceptions.NOTHING_TO_PRINT);
        }
        // One bulk query fetches the result format UI infos of all printed disciplines.
        List<UiInfoKeyValuePair> resultFormatUiInfos = dr.getUiInfos(formatKeys);
        // Height lists per discipline turn distance disciplines into high-jump lists in
        // createDisciplineProperties.
        Map<Integer, String> discHeightMap = HeightListHelper.getHeightMap(resultFormatUiInfos, dr);
        Map<Integer, ResultFormatType> discResultFormatInfoMap = getResultFormatInfoMap(resultFormatUiInfos);
        // Documents follow the schedule order number, not the start time.
        scheduleItems.sort((sche1, sche2) -> Integer.compare(sche1.getScheduleItem().getOrderNumber(), sche2.getScheduleItem().getOrderNumber()));

        ChangedSinceAutoDistributionContext changedDisciplines = new ChangedSinceAutoDistributionContext();

        // First pass: flag changed disciplines and load each discipline's participants exactly
        // once.
        for(ScheduleItem scheduleItem : scheduleItems) {
            for(PlaceOfDisciplineType place: scheduleItem.getDisciplines()) {
                DisciplineType discipline = place.getDiscipline();
                int disciplinId = discipline.getDisciplineId();
                Boolean changedSinceAutoDistribution = discipline.isChangedSinceAutoDistribution();
                // Checked for every place, so a changed discipline can be reported once per
                // schedule item even when its participants are already loaded.
                if( changedSinceAutoDistribution != null && changedSinceAutoDistribution.booleanValue() ) {
                    changedDisciplines.addDisciplineSchedule(discipline.getFullName(), scheduleItem.getScheduleItem().getScheduleItem().getScheduleItemId());
                }
                if(discInfoMap.containsKey(disciplinId)) {
                    continue;
                }
                DiscInfo discInfo = new DiscInfo();
                Integer ageClassID;
                // The age classes collected here also define which teams are validated.
                if( (ageClassID = discipline.getAgeClassId() ) != null ) {
                    if(!ageClassIdsAdditionalInfos.containsKey(ageClassID)) {
                        ageClassIdsAdditionalInfos.put(ageClassID, AgeClassHelper.getAgeInfos(dr, ageClassID));
                    }
                }

                dr.getDisciplinParticipants(disciplinId, null, false, discInfo.getHeatList(), discInfo.getParticipantsListLocked(), discInfo.getMaxParticipantsPerHeat(), discInfo.getListVersion());
                discInfoMap.put(disciplinId, discInfo);
            }
        }
        // Erzeuge alle TeamIds, deren Altersklasse von dem Druck betroffen ist
        Set<Integer> affectedTeamIds = new HashSet<>();
        // Every team of an affected age class is validated, including teams not in any printed
        // heat.
        dr.getTeams(compId, null, null, null).stream().forEach(t -> {
                AgeClassType ageClass = t.getAgeClass();
                if(ageClass != null) {
                    int ageClassID = ageClass.getAgeClassId();
                    if( ageClassIdsAdditionalInfos.containsKey(ageClassID) ) {
                        affectedTeamIds.add(t.getTeamId());
                    }
                }
            }
        );

        CompetitionInfo competitionInfo = getCompetitionInfo(compId);
        if (!Boolean.TRUE.equals(ignoreParticipantDraftState)) {
            if (competitionInfo.isParticipantDraftState())
                throw new APJRestException(KnownWebClientExceptions.PARTICIPANT_DRAFT_STATE_WARNING);
        }
        Map.Entry<CompetitionPrintInfo, PrintHeader> competitionHeaderInfos = getCompetitionHeaderKeys(competitionInfo);
        CompetitionPrintInfo competitionPrintInfo = competitionHeaderInfos.getKey();
        PrintHeader header = competitionHeaderInfos.getValue();

        List<TeamAssignmentWarningsType> validationResults = dr.validateTeamDisciplineParticipations(new ArrayList<>(affectedTeamIds));
        ParticipantWarningHelper.filterWarningsForDiscListPrint(validationResults, ageClassIdsAdditionalInfos, false, competitionPrintInfo.getSportArtId() );
        if( ! validationResults.isEmpty() ) {
            throw new TeamAssignmentWarningsValidationException(validationResults);
        }

        // Same rule as the team list: the print continues only when ignoreWarnings is true or no
        // discipline changed.
        if(!( (ignoreWarnings != null && ignoreWarnings)
                || changedDisciplines.getDisciplines().isEmpty())) {
            throw new APJRestException(KnownWebClientExceptions.CHANGED_SINCE_AUTODISTRIBUTION, changedDisciplines);
        }
        // UI infos are loaded only for the validated teams, which covers every team that can
        // appear as a starter.
        Map<InfoKey, String> teamUiInfos = UIInfoHelper.loadAllUIInfos(dr, affectedTeamIds);


        // Highest lane number across all printed places; it bounds the loop of the LANE structure.
        int maxlane = 0;
        // Mapping Bahn => Starter
        Map<Integer, Map<Integer, LaneStarter> > lanesMap = new HashMap<>();
        // Disciplines with at least one heat; only these add age class entries to
        // disziplinspezifisch.
        Set<Integer> discIdWithStarters = new HashSet<>();
        // Discipline id and heat to the schedule item that printed the heat first. Later items
        // with the same heat are checked for compatibility and skipped.
        Map<Map.Entry<Integer, Integer>, ScheduleItemType> printedDisciplineHeats = new HashMap<>();
        // Squad id to the disciplines of the squad's age class in schedule order, used for the
        // next-discipline hint.
        Map<Integer, List<DisciplineType>> squadDiscs = getSquadDiscList(disciplineSchedule);
        Map<String, WKATypesConfig.WKATypeConfig> idWKAConfigMap = ConfigProvider.getWKAConfigMap();

        // Place names on heats appear only for squad-order schedules with more than one discipline
        // place.
        boolean showPlaces = false;
        if( ScheduleTypeEnum.SQUAD_ORDER.equals( CompetitionInformationHelper.getScheduleTypeFromUIInfo(dr, compId, ScheduleTypeEnum.PLACES_AND_TIME)) ) {
            showPlaces = dr.getDisciplinePlaces(compId, null, null).size() > 1;
        }

        PrintHashes printHashes = new PrintHashes();

        // Second pass: build the heats of each schedule item.
        for(ScheduleItem scheduleItem: scheduleItems) {
            ScheduleItemType scheduleTypeItem = scheduleItem.getScheduleItem().getScheduleItem();
            maxlane = LaneHelper.getMaxLane( maxlane, scheduleTypeItem.getDisciplinePlace());
            // Heat number to the heat being built for this schedule item. Disciplines of the item
            // with the same heat number share one heat.
            Map<Integer, Map.Entry<HeatInfo, Properties> > heatNoMap = new HashMap<>();
            Set<Integer> discsProcessed = new HashSet<>();
            // Abbildung von der HeatNo → maxAnzahlAnAteleten(hier Bahnen)
            Map<BigInteger, Map.Entry<Integer, Boolean>> heatToMaxPositionMap = getHeatMaxPosition(scheduleItem);

            for(PlaceOfDisciplineType place: scheduleItem.getDisciplines()) {
                DisciplineType discipline = place.getDiscipline();
                int disciplinId = discipline.getDisciplineId();
                // A discipline appearing at several places of one item is processed only once.
                if(!discsProcessed.add(disciplinId)) {
                    continue;
                }
                DiscInfo discInfo = discInfoMap.get(disciplinId);
                if(discInfo.getHeatList().value.isEmpty() == false) {
                    discIdWithStarters.add(disciplinId);
                }

                // Starter key to attempt to formatted result. Team starters use team id and
                // sub-team index; athletes use athlete id and null.
                Map<SubTeamIdType, Map<Integer, String>> starterAttemptResultMap = new HashMap<>();
                if (withResults) {
                    // Results whose result id is 1 map to null; all others are formatted with the
                    // unit pattern and the true flag.
                    starterAttemptResultMap = ResultHelper.getResultAttemptMap(disciplinId, dr, (res, rtt) -> {
                        if (res.getResultId().intValue() != 1)
                            return ResultHelper.getResultString(res, rtt.getResultUnitPattern(), true);
                        else
                            return null;
                    });
                }

                Properties squadProperties = getSquadProperties(scheduleItem, squadDiscs, discipline.getDisciplineId());
                boolean allRegMode = false;
                int maxHeatNo = 0;
                boolean team = discipline.getResultTableType().isTeam();
                for(HeatParticipantsType hpt: discInfo.getHeatList().value) {
                    int heatNo = hpt.getHeatNo();
                    if( heatNo > maxHeatNo) {
                        maxHeatNo = heatNo;
                    }
                    // Integer.MAX_VALUE when neither lanes nor a group size limit the heat.
                    int discMaxPosition = getMaxPosition$(heatNo, heatToMaxPositionMap);
                    // Prüfe ob ein Heatfilter gesetzt ist und heatNo in diesem Filter vertreten ist.
                    Set<Integer> heatFilter = heatFilterMap.get(scheduleTypeItem.getScheduleItemId());
                    // A heat filter for this item skips heats not listed in it; an empty set keeps
                    // every heat.
                    if( heatFilter != null && (! heatFilter.isEmpty()) && ( ! heatFilter.contains(heatNo) ) ) {
                        continue;
                    }
                    Map.Entry<Integer, Integer> disciplineHeatKey = Map.entry(disciplinId, heatNo);
                    ScheduleItemType existingScheduleItem = printedDisciplineHeats.get(disciplineHeatKey);
                    if( existingScheduleItem != null ) {
                        // A heat already printed by another item raises only when checks are
                        // active and time or place differ; otherwise it is silently skipped.
                        if (!Boolean.TRUE.equals(ignoreSquadsWithDifferentStarts) && !competitionInfo.getCompetition().isScheduleDisabled()) {
                            if(!areScheduleItemsCompatible(scheduleTypeItem, existingScheduleItem, heatNo)) {
                                throw new APJRestException(KnownWebClientExceptions.MIXED_INCOMPATIBLE_SQUADS_P2, place.getDiscipline().getFullName(), String.valueOf(heatNo));
                            }
                        }
                        continue;
                    }
                    printedDisciplineHeats.put(disciplineHeatKey, scheduleTypeItem);

                    Map.Entry<HeatInfo, Properties> heat = heatNoMap.get(heatNo);
                    // The first discipline reaching a heat number creates the heat with time, list
                    // id, place and squad properties; later disciplines reuse it.
                    if( heat == null ) {
                        Properties heatprops = new Properties();
                        heatprops.put("laufnr", heatNo);
                        heatprops.put("listId",  getListId(discipline, heatNo));
                        heatprops.put("startTime", scheduleTypeItem.getTime().toGregorianCalendar().getTime());
                        AdditionalSquadInfo additionalSquadInfo = scheduleItem.getScheduleItem().getAdditionalSquadInfo();
                        if( additionalSquadInfo != null ) {
                            heatprops.put("heat", additionalSquadInfo.getHeatNumber());
                        }
                        // place is first set to an empty string because Properties rejects null
                        // and not every heat has an assigned place.
                        DisciplinePlaceLightType disciplinePlace = getPlaceFromScheduleItem(scheduleTypeItem, heatNo);
                        heatprops.put("place", "");
                        heatprops.putAll(squadProperties);
                        if(disciplinePlace != null) {
                            heatprops.put("place", disciplinePlace.getName());
                        }
                        heat = Map.entry(
                                new HeatInfo(heatNo, scheduleTypeItem, disciplinePlace, discipline, false, 0),
                                heatprops
                        );
                        heatNoMap.put(heatNo, heat);
                    }

                    // Lane number to the starter of this heat, shared by every discipline in the
                    // heat. A second starter on the same lane replaces the first in this map, and
                    // the LaneStarter below then raises LANE_ALREADY_OCCUPIED.
                    Map<Integer, Map.Entry<StarterInfo, Properties> > laneStarterMap = heat.getKey().getLaneStarterMap();
                    // Smallest member count over the heat's team starters. It stays
                    // Integer.MAX_VALUE when no team starter was added.
                    int minTeammembersInHeat = Integer.MAX_VALUE;
                    int laneNo = 0;
                    for( VersionedParticipantsType part: hpt.getVersionedParticipants() ) {
                        // Lane numbers count every entry, including skipped placeholders.
                        // Exceeding the limit means more starters than lanes on a lane place
                        // (LANES_NOT_MATCHING) or more than the group size elsewhere
                        // (GROUP_SIZE_EXCEEDED). A map entry exists whenever the limit is finite.
                        if( ++laneNo > discMaxPosition) {
                            if(heatToMaxPositionMap.get(BigInteger.valueOf(heatNo)).getValue()) {
                                throw new APJRestException(KnownWebClientExceptions.LANES_NOT_MATCHING);
                            }
                            throw new APJRestException(KnownWebClientExceptions.GROUP_SIZE_EXCEEDED);
                        }

                        Properties starter = new Properties();
                        SquadInfoDataType squad = null;
                        if( team ) {
                            TeamWithAthletesType teamWithAthletes = part.getTeam();
                            TeamType starterTeam = teamWithAthletes.getTeam();
                            // Team id 0 marks an empty slot. It is skipped unless a full heat list
                            // without results is printed; then it is kept as an empty starter.
                            if(starterTeam.getTeamId() == 0) {
                                if(!fullHeatList || withResults) {
                                    continue;
                                }
                                starter.put("empty", true);
                            }
                            else {
                                squad = starterTeam.getSquadInfo();
                            }
                            starter.put("mannschaftsname", starterTeam.getName());
                            addAlias(teamUiInfos, starter, starterTeam.getTeamId());
                            starter.put("wk", place.getAgeClassName());
                            BigInteger subteamIndex = teamWithAthletes.getSubTeamIndex();
                            Integer subteamIndexInt = null;
                            if(subteamIndex != null) {
                                subteamIndexInt = subteamIndex.intValue();
                                starter.put("starterindex", subteamIndexInt);
                            }
                            List<Properties> participants = new ArrayList<>();
                            starter.put("teilnehmer", participants);
                            String bibs = "";
                            for(AthleteType ath: teamWithAthletes.getAthletes()) {
                                participants.add(getPropertiesOfAthlete(ath));
                                bibs = BibHelper.concatBibs(ath, bibs);
                            }
                            // Example: relay starters with 4, 3 and 4 members give 3 for the heat.
                            minTeammembersInHeat = Math.min(minTeammembersInHeat, participants.size());

                            starter.put("startnr", bibs);

                            // Results of a relay starter are found by its team id and sub-team
                            // index; a starter without results gets an empty map.
                            Map<Integer, String> leistungen = starterAttemptResultMap.get(new SubTeamIdType(starterTeam.getTeamId(), subteamIndexInt));
                            if (leistungen == null)
                                leistungen = new HashMap<>();
                            starter.put("leistungen", leistungen);
                        }
                        else {
                            AthleteType ath = part.getAthlete();
                            // Athlete id 0 marks an empty slot and is treated like the team
                            // placeholder.
                            if(ath.getAthleteId() == 0) {
                                if(!fullHeatList || withResults) {
                                    continue;
                                }
                                starter.put("empty", true);
                            }
                            TeamType teamOfAthlete = ath.getTeam();
                            starter.put("teilnehmer", getPropertiesOfAthlete(ath));
                            if(teamOfAthlete == null) {
                                starter.put("mannschaftsname", "");
                            }
                            else {
                                starter.put("mannschaftsname", teamOfAthlete.getName());
                                addAlias(teamUiInfos, starter, teamOfAthlete.getTeamId());
                                squad = teamOfAthlete.getSquadInfo();
                            }
                            starter.put("wk", place.getAgeClassName());

                            Map<Integer, String> leistungen = starterAttemptResultMap.get(new SubTeamIdType(ath.getAthleteId(), null));
                            if (leistungen == null)
                                leistungen = new HashMap<>();
                            starter.put("leistungen", leistungen);
                        }
                        // allRegMode turns on only after a starter from an all-registration place
                        // has been processed.
                        if(Boolean.TRUE.equals(place.isAgeClassAllRegMode())) {
                            allRegMode = true;
                        }
                        starter.put("bahn", laneNo);
                        starter.put("meldeleistung", RegistrationResult.formatResult(part.getRegistrationResult(), discipline.getResultTableType().getResultUnitPattern()));
                        // The squad info travels with the starter so the heat's squad list can be
                        // built later.
                        laneStarterMap.put(laneNo, Map.entry( new StarterInfo(squad), starter));

                        // lanesMap gathers the same starter Properties by lane, schedule item and
                        // heat for the LANE structure.
                        Map<Integer, LaneStarter> scheduleItemStarterMap = lanesMap.get(laneNo);
                        if(scheduleItemStarterMap == null) {
                            scheduleItemStarterMap = new HashMap<>();
                            lanesMap.put(laneNo, scheduleItemStarterMap);
                        }
                        Integer scheduleItemId = scheduleTypeItem.getScheduleItemId();
                        LaneStarter lane = scheduleItemStarterMap.get(scheduleItemId);
                        if(lane == null) {
                            lane = new LaneStarter();
                            scheduleItemStarterMap.put(scheduleItemId, lane);
                        }
                        lane.addStarter(heatNo, starter);
                    }
                    // These heat values are rewritten by every discipline that fills the heat, so
                    // the last one wins.
                    heat.getValue().put("minTeilnehmerInStarter", Integer.valueOf(minTeammembersInHeat));
                    heat.getValue().put("autoregistration", allRegMode);
                    heat.getValue().put("showPlaces", showPlaces && ! place.isAgeClassReadOnlySchedule());
                }
                // The item's maxHeatNo only grows; it bounds the number of per-heat rows in lane
                // lists.
                if (maxHeatNo > scheduleItem.getMaxHeatNo())
                    scheduleItem.setMaxHeatNo(maxHeatNo);
            }
            // HEAT structure: one document per schedule item, holding its heats in ascending
            // number.
            if( Disciplines.PartStructureType.HEAT.equals(structure) ) {
                Map.Entry<MergedDiscInfo, Properties> scheduleInfo = createScheduleItemProperties(scheduleItem, discHeightMap, discResultFormatInfoMap, discIdWithStarters, withResults, idWKAConfigMap, competitionPrintInfo.getSportArtId());
                Properties properties = scheduleInfo.getValue();
                List<Map.Entry<HeatInfo, Properties>> heats = new ArrayList<>();
                int index = 0;
                // Probes heat numbers 0, 1, 2 and upward until every heat has been taken. Example:
                // heats {1, 3} are found at probes 1 and 3.
                while(heatNoMap.size() > 0) {
                    int heatNo = index++;
                    Map.Entry<HeatInfo, Properties> heat = heatNoMap.remove(heatNo);
                    if( heat != null) {
                        heats.add(heat);

                        Map<Integer, SquadInfoDataType> squadMap = null;
                        // Squad names per heat are collected only in squad mode.
                        if(Boolean.TRUE.equals(properties.get("Riegenmodus"))) {
                            squadMap = new HashMap<>();
                        }
                        DisciplinePlaceLightType disciplinePlace = heat.getKey().getDisciplinePlace();
                        List<Properties> starters = new ArrayList<>();
                        heat.getValue().put("starters", starters);
                        Map<Integer, Map.Entry<StarterInfo, Properties> > laneStarterMap = heat.getKey().getLaneStarterMap();
                        // Starters are taken in lane order from lane 1, skipping empty lanes the
                        // same way.
                        int laneIndex = 1;
                        while(laneStarterMap.size() > 0) {
                            Map.Entry<StarterInfo, Properties> starter = laneStarterMap.remove(laneIndex++);
                            if( starter != null) {
                                starters.add(starter.getValue());
                                if(squadMap != null) {
                                    SquadInfoDataType squad = starter.getKey().getSquadInfo();
                                    if(squad != null) {
                                        squadMap.put(squad.getOrderIndex(), squad);
                                    }
                                }
                            }
                        }
                        // Without results, lanes after the last occupied one are padded with empty
                        // rows up to the highest available lane. Example: starters on lanes 1 to 4
                        // of a six-lane place add empty rows for lanes 5 and 6.
                        if( (! withResults) && disciplinePlace != null && disciplinePlace.getAvailableLanes() != null
                                && ! disciplinePlace.getAvailableLanes().isEmpty()) {
                            for(int lane = laneIndex; lane <= Collections.max(disciplinePlace.getAvailableLanes()).intValue(); ++lane) {
                                Properties starter = createEmptyStarter();
                                starter.put("bahn", lane);
                                starters.add(starter);
                            }
                        }

                        // The first squad in SortingHelper order decides the heat's sort position.
                        List<SquadInfoDataType> sortedSquads = sortSquads(squadMap);
                        if(sortedSquads.size() > 0) {
                            heat.getKey().setPrimarySortSquad(sortedSquads.get(0));

                            // With several squads in one heat, each squad's own schedule item for
                            // every discipline of this item must match the first squad's item in
                            // time and place.
                            if (!Boolean.TRUE.equals(ignoreSquadsWithDifferentStarts) && !competitionInfo.getCompetition().isScheduleDisabled() && sortedSquads.size() > 1) {
                                for (PlaceOfDisciplineType place : scheduleItem.getScheduleItem().getScheduleItem().getDisciplinePlace()) {
                                    DisciplineType discipline = place.getDiscipline();
                                    ScheduleItemType mainScheduleItem = null;
                                    for (SquadInfoDataType squad : sortedSquads) {
                                        ScheduleItemType scheduleItemType = squadIndexDisciplineIdScheduleMap.get(Map.entry(squad.getOrderIndex(), discipline.getDisciplineId()));
                                        if (scheduleItemType == null) {
                                            continue;
                                        }
                                        if (mainScheduleItem == null) {
                                            mainScheduleItem = scheduleItemType;
                                        } else if (!areScheduleItemsCompatible(scheduleItemType, mainScheduleItem, heatNo)) {
                                            throw new APJRestException(KnownWebClientExceptions.MIXED_INCOMPATIBLE_SQUADS_P2, discipline.getFullName(), String.valueOf(heatNo));
                                        }
                                    }
                                }
                            }
                        }
                        heat.getValue().put("Riegen", sortedSquads.stream().map(s -> SquadHelper.getSquadName(s)).collect(Collectors.toList() ) );
                        // One hash per heat number, computed over the heat's properties.
                        printHashes.addHash(heatNo, HashGeneration.createPrintHash( heat.getValue() ));
                    }
                }
                properties.put("heats", heats.stream().map(i1 -> i1.getValue()).toList());
                // Heat documents are plain run lists; start list variants are created in the
                // fullHeatList step.
                properties.put("startList", false);
                properties.put("startListNo", 0);
                documents.add(new PrintDocument<>(properties, new StartListInfo(heats, scheduleInfo.getKey())));
            }
        }
        // LANE structure: one document per occupied lane across all schedule items, plus a
        // turnaround set when any item's configuration asks for it.
        if(Disciplines.PartStructureType.LANE.equals(structure)) {
            boolean turnaroundListRequired = false;
            int laneIndex = 0;
            for(int l = 1; l <= maxlane; ++l) {
                Map<Integer, LaneStarter> scheduleLaneMap = lanesMap.get(l);
                if(scheduleLaneMap != null) {
                    ++laneIndex;
                    Properties laneProps = new Properties();
                    laneProps.put("bahn", l);
                    laneProps.put("index", laneIndex);
                    List<Properties> discProps = new ArrayList<>();
                    for(ScheduleItem scheduleItem: scheduleItems) {
                        LaneStarter lane = scheduleLaneMap.get(scheduleItem.getScheduleItem().getScheduleItem().getScheduleItemId());
                        // The height and format maps are empty here, so lane lists never become
                        // high-jump or points lists.
                        Map.Entry<MergedDiscInfo, Properties> scheProp = createScheduleItemProperties(scheduleItem, new HashMap<>(), new HashMap<>(), discIdWithStarters, withResults, idWKAConfigMap, competitionPrintInfo.getSportArtId());
                        if(ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(competitionPrintInfo.getSportArtId(), scheProp.getKey().getDisciplineType(), scheProp.getKey().getWkMode(), scheProp.getKey().getTeamType(), d -> d.getDisciplineDocumentSettings().getPrintTurnaroundLists())) {
                            turnaroundListRequired = true;
                        }
                        setLaneStarterContext$(discProps, scheduleItem, lane, scheProp.getValue());
                    }
                    laneProps.put("disciplines", discProps);
                    documents.add(new PrintDocument<>(laneProps, null));
                }
            }
            // lanecount counts only lanes that have starters.
            header.put("lanecount", laneIndex);
            // The turnaround documents repeat the lane loop but include only schedule items
            // configured for turnaround lists.
            if (turnaroundListRequired) {
                laneIndex = 0;
                for(int l = 1; l <= maxlane; ++l) {
                    Map<Integer, LaneStarter> scheduleLaneMap = lanesMap.get(l);
                    if (scheduleLaneMap != null) {
                        ++laneIndex;
                        Properties laneProps = new Properties();
                        laneProps.put("bahn", l);
                        laneProps.put("index", laneIndex);
                        laneProps.put("turnaround", true);
                        List<Properties> discProps = new ArrayList<>();
                        for (ScheduleItem scheduleItem : scheduleItems) {
                            LaneStarter lane = scheduleLaneMap.get(scheduleItem.getScheduleItem().getScheduleItem().getScheduleItemId());
                            Map.Entry<MergedDiscInfo, Properties> scheProp = createScheduleItemProperties(scheduleItem, new HashMap<>(), new HashMap<>(), discIdWithStarters, withResults, idWKAConfigMap, competitionPrintInfo.getSportArtId());
                            if (ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(competitionPrintInfo.getSportArtId(), scheProp.getKey().getDisciplineType(), scheProp.getKey().getWkMode(), scheProp.getKey().getTeamType(), d -> d.getDisciplineDocumentSettings().getPrintTurnaroundLists())) {
                                setLaneStarterContext$(discProps, scheduleItem, lane, scheProp.getValue());
                            }
                        }
                        laneProps.put("disciplines", discProps);
                        documents.add(new PrintDocument<>(laneProps, null));
                    }
                }
            }
            // Holds the turnaround lane count, or the regular count when no turnaround list is
            // needed, because laneIndex is then unchanged.
            header.put("turnaroundlanecount", laneIndex);
        }
        // Neither structure produced a document.
        if(documents.isEmpty()) {
            throw new APJRestException(KnownWebClientExceptions.NOTHING_TO_PRINT);
        }
        // Full heat lists flatten every heat document into one document per heat, attaching the
        // schedule item's properties to each heat under the discipline key.
        if( fullHeatList ) {
            List<Map.Entry<StartListInfo, Map.Entry<HeatInfo, Properties>>> heats = new ArrayList<>();

            for(PrintDocument<StartListInfo, ?> doc: documents) {
                // heats is removed from the item properties so that each heat document does not
                // carry all of its sibling heats.
                doc.getReplacements().remove("heats");

                StartListInfo startListInfo = doc.getSubject();
                for( Map.Entry<HeatInfo, Properties> heatObj: startListInfo.getHeats() ) {
                    Properties discProperties = doc.getReplacements();
                    if( ListType.RUN.equals(doc.getSubject().getMergedDiscInfo().getListType()) ) {
                        // Supervisor sort marks run-list heats as start list 0 and writes those
                        // flags into the shared item properties.
                        if (HeatListSortType.SUPERVISOR.equals(sortType)) {
                            heatObj.getKey().setStartList(true);
                            heatObj.getKey().setStartListNo(0);
                            discProperties.put("startList", heatObj.getKey().isStartList());
                            discProperties.put("startListNo", heatObj.getKey().getStartListNo());
                        } else if( ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(competitionPrintInfo.getSportArtId(), startListInfo.getMergedDiscInfo().getDisciplineType(), startListInfo.getMergedDiscInfo().getWkMode(), startListInfo.getMergedDiscInfo().getTeamType(), d -> d.getDisciplineDocumentSettings().getPrintRelayChangeLists()) && doc.getSubject().getMergedDiscInfo().isTeam() ) {
                            // Relay change lists: for team disciplines with this setting, copies
                            // numbered 0 to participantsPerStarter minus 1 are added before the
                            // heat itself. Example: four per starter gives start lists 0 to 3 plus
                            // the heat.
                            heats.add(Map.entry(startListInfo, cloneHeatStarterList(heatObj, discProperties, 0)));
                            Integer tnPerStarer = doc.getSubject().getMergedDiscInfo().getParticipantsPerStarter();
                            if( tnPerStarer == null) {
                                tnPerStarer = 0;
                            }
                            for(int i = 1; i < tnPerStarer.intValue(); ++i) {
                                heats.add(Map.entry(startListInfo, cloneHeatStarterList(heatObj, discProperties, i)));
                            }
                        }
                    }
                    heatObj.getValue().put("discipline", discProperties);
                    heats.add(Map.entry(startListInfo, heatObj));
                }
            }
            // Squad-order schedules keep their schedule order; all others are sorted with the
            // chosen sorter.
            boolean groupBySquad = ScheduleTypeEnum.SQUAD_ORDER.equals( CompetitionInformationHelper.getScheduleTypeFromUIInfo(dr, compId, ScheduleTypeEnum.PLACES_AND_TIME));
            if(!groupBySquad) {
                Collections.sort(heats, sortType.getSorter());
            }
            documents.clear();
            for(Map.Entry<StartListInfo, Map.Entry<HeatInfo, Properties>> heat: heats) {
                PrintDocument<StartListInfo, Object> printDoc = new PrintDocument<>(heat.getValue().getValue(), heat.getKey());
                documents.add(printDoc);
            }
        }
        PrintContext<StartListInfo, ?> result = new PrintContext<>(documents);

        printHashes.setPrintDate(result.getPrintDate());
        result.setHeader(header);
        return Map.entry(result, printHashes);
    }

    /**
     * Two schedule items can share a heat only when they start at the same time and, if the
     * existing item assigns a place to that heat, the new item has a place with the same id.
     * Example: same time, existing place id 4, new item places 4 and 5 → compatible.
     */
    private boolean areScheduleItemsCompatible(ScheduleItemType newScheduleItem, ScheduleItemType existingScheduleItem, int heatNo)
    {
        if (!newScheduleItem.getTime().equals(existingScheduleItem.getTime()))
        {
            return false;
        }
        DisciplinePlaceLightType existingPlace = getPlaceFromScheduleItem(existingScheduleItem, heatNo);
        if (existingPlace != null)
        {
            int placeId = existingPlace.getDisciplinePlaceId();
            if (!newScheduleItem.getDisciplinePlace().stream().anyMatch(p -> p.getPlace().getDisciplinePlaceId() == placeId))
            {
                return false;
            }
        }
        return true;
    }
    /**
     * Reverse lookup from UI info values to result formats. For every format with a string form,
     * each UI info whose value equals that string maps its discipline id to the format.
     */
    private Map<Integer, ResultFormatType> getResultFormatInfoMap(List<UiInfoKeyValuePair> resultFormatUiInfos)
    {
        Map<Integer, ResultFormatType> resultFormatMap = new HashMap<>();
        for (ResultFormatType resultFormat : ResultFormatType.values())
        {
            String resultFormatString = CompetitionImportLogic.convertResultFormat(resultFormat);
            if (resultFormatString != null)
            {
                for (UiInfoKeyValuePair uiInfo : resultFormatUiInfos)
                {
                    if (resultFormatString.equals(uiInfo.getValue()))
                    {
                        Integer discId = uiInfo.getKey().getAssotiatedId();
                        resultFormatMap.put(discId, resultFormat);
                    }
                }
            }
        }
        return resultFormatMap;
    }
    /**
     * Squad hints for a heat: the number of disciplines in the squad's rotation, the next
     * discipline's name and position, whether the rotation wraps, and the delayed-start flag.
     */
    private Properties getSquadProperties(ScheduleItem scheduleItem, Map<Integer, List<DisciplineType>> squadDiscs, int currentDiscId)
    {
        Properties squadProperties = new Properties();
        SquadType squad = scheduleItem.getScheduleItem().getScheduleItem().getSquad();
        if (squad != null)
        {
            List<DisciplineType> squadDiscList = squadDiscs.getOrDefault(squad.getSquadId(), Collections.emptyList());
            // Example: for squad disciplines A, B, C, the hint after A is B with 1 and after B is
            // C with 2. After C it wraps to A with 3 and letzteRiegenfolgedisziplin true.
            Map.Entry<DisciplineType, Integer> nextDisc = getNextDiscipline(currentDiscId, squadDiscList);
            squadProperties.put("letzteRiegenfolgedisziplin", false);
            squadProperties.put(PROP_HEAT_SQUAD_NO_OF_DISCS, squadDiscList.size());
            // The wrap also applies when the current discipline is not in the squad's list.
            if (nextDisc == null && !squadDiscList.isEmpty())
            {
                nextDisc = Map.entry(squadDiscList.get(0), squadDiscList.size());
                squadProperties.put("letzteRiegenfolgedisziplin", true);
            }
            if (nextDisc != null)
            {
                squadProperties.put("riegenfolgedisziplin", nextDisc.getKey().getName());
                squadProperties.put(PROP_HEAT_SQUAD_ORDER_OF_DISCS, nextDisc.getValue());
            }
        }
        AdditionalSquadInfo additionalSquadInfo = scheduleItem.getScheduleItem().getAdditionalSquadInfo();
        if (additionalSquadInfo != null)
        {
            squadProperties.put(PROP_HEAT_SQUAD_DELAYED_START, additionalSquadInfo.hasDelayedStart());
        }
        return squadProperties;
    }
    /**
     * Returns the discipline after currentDiscId together with the 1-based position of
     * currentDiscId, or null when it is last or absent.
     */
    private Map.Entry<DisciplineType, Integer> getNextDiscipline(int currentDiscId, List<DisciplineType> discList)
    {
        if (discList == null)
        {
            return null;
        }
        Iterator<DisciplineType> it = discList.iterator();
        int index = 0;
        while (it.hasNext())
        {
            index++;
            if (it.next().getDisciplineId() == currentDiscId)
            {
                if (it.hasNext())
                {
                    return Map.entry(it.next(), index);
                }
                return null;
            }
        }
        return null;
    }
    /**
     * Squad id to the disciplines of its schedule items in schedule order, limited to disciplines
     * of the squad's own age class. A null age class on both sides also counts as a match.
     */
    private Map<Integer, List<DisciplineType>> getSquadDiscList(List<OrderedScheduleItem> scheduleItems)
    {
        Map<Integer, List<DisciplineType>> squadDiscs = new HashMap<>();
        for (OrderedScheduleItem scheduleItem : scheduleItems)
        {
            SquadType squad = scheduleItem.getScheduleItem().getSquad();
            if (squad != null)
            {
                for (PlaceOfDisciplineType place : scheduleItem.getScheduleItem().getDisciplinePlace())
                {
                    DisciplineType discipline = place.getDiscipline();
                    AgeClassType ageClass = squad.getAgeClass();
                    Integer ageClassID = null;
                    if (ageClass != null)
                    {
                        ageClassID = ageClass.getAgeClassId();
                    }
                    if (Objects.equals(ageClassID, discipline.getAgeClassId()))
                    {
                        squadDiscs.computeIfAbsent(squad.getSquadId(), integer -> new ArrayList<>()).add(discipline);
                    }
                }
            }
        }
        return squadDiscs;
    }
    /**
     * A null map, meaning squad mode is off, gives an empty list.
     */
    private List<SquadInfoDataType> sortSquads(Map<Integer, SquadInfoDataType> squadMap)
    {
        if (squadMap == null)
        {
            return new ArrayList<>();
        }
        List<SquadInfoDataType> sortedSquads = new ArrayList<>(squadMap.values());
        sortedSquads.sort((SquadInfoDataType first, SquadInfoDataType second) -> SortingHelper.compareSquads(first, second));
        return sortedSquads;
    }
    private int getMaxPosition$(int heatNo, Map<BigInteger, Map.Entry<Integer, Boolean>> heatToMaxPositionMap)
    {
        Map.Entry<Integer, Boolean> max = heatToMaxPositionMap.get(BigInteger.valueOf(heatNo));
        if (max == null)
        {
            return Integer.MAX_VALUE;
        }
        return max.getKey();
    }
    /**
     * Heat number to its position limit and whether the place uses lanes. Lane places are limited
     * by their highest lane, other places by their max group size; places with neither leave their
     * heats unlimited. A later place assigning the same heat overwrites the earlier entry.
     */
    public Map<BigInteger, Map.Entry<Integer, Boolean>> getHeatMaxPosition(ScheduleItem scheduleItem)
    {
        Map<BigInteger, Map.Entry<Integer, Boolean>> heatToMaxPositionLaneMap = new HashMap<>();
        for (PlaceOfDisciplineType place : scheduleItem.getDisciplines())
        {
            Integer discMaxPosition = null;
            boolean laneDisc = false;
            DisciplinePlaceLightType placeOfDisc = place.getPlace();
            List<BigInteger> availableLanes = placeOfDisc.getAvailableLanes();
            if (!availableLanes.isEmpty())
            {
                discMaxPosition = Collections.max(availableLanes).intValue();
                laneDisc = true;
            }
            else if (placeOfDisc.getMaxGroupSize() != null)
            {
                discMaxPosition = placeOfDisc.getMaxGroupSize().intValue();
            }
            if (discMaxPosition != null)
            {
                for (BigInteger heatNo : place.getAssignedHeats())
                {
                    heatToMaxPositionLaneMap.put(heatNo, Map.entry(discMaxPosition, laneDisc));
                }
            }
        }
        return heatToMaxPositionLaneMap;
    }
    /**
     * Wraps the schedule item with its places and adds one Disciplin_ResultFormat key per distinct
     * discipline of the item to formatKeys; keys may repeat across items.
     */
    private ScheduleItem createScheduleItem$(OrderedScheduleItem item, List<UiInfoKey> formatKeys)
    {
        ScheduleItem scheduleItem = new ScheduleItem(item);
        HashSet<Integer> discProcessed = new HashSet<>();
        for (PlaceOfDisciplineType place : item.getScheduleItem().getDisciplinePlace())
        {
            scheduleItem.addDiscipline(place);
            int disciplinID = place.getDiscipline().getDisciplineId();
            if (discProcessed.add(disciplinID))
            {
                UiInfoKey newResultFormatKey = new UiInfoKey();
                newResultFormatKey.setAssotiatedId(disciplinID);
                newResultFormatKey.setKey("Disciplin_ResultFormat");
                formatKeys.add(newResultFormatKey);
            }
        }
        return scheduleItem;
    }
    /**
     * Makes a start-list copy of a heat: a fresh HeatInfo with the start-list flags and shallow
     * clones of the heat's and the item's properties. The flags and the discipline entry differ
     * per copy, while the starter lists stay shared.
     */
    private Map.Entry<HeatInfo, Properties> cloneHeatStarterList(Map.Entry<HeatInfo, Properties> heat, Properties discProperties, int listNo)
    {
        Properties startListProperties = (Properties) discProperties.clone();
        HeatInfo heatInfo = new HeatInfo(heat.getKey());
        heatInfo.setStartList(true);
        heatInfo.setStartListNo(listNo);
        startListProperties.put("startList", heatInfo.isStartList());
        startListProperties.put("startListNo", heatInfo.getStartListNo());
        Map.Entry<HeatInfo, Properties> startHeat = Map.entry(heatInfo, (Properties) heat.getValue().clone());
        startHeat.getValue().put("discipline", startListProperties);
        return startHeat;
    }
    /**
     * Returns the place of the first entry in the item that has the heat assigned, or null.
     */
    private DisciplinePlaceLightType getPlaceFromScheduleItem(ScheduleItemType scheduleItem, int heatNo)
    {
        BigInteger heat = BigInteger.valueOf(heatNo);
        for (PlaceOfDisciplineType place : scheduleItem.getDisciplinePlace())
        {
            if (place.getAssignedHeats().contains(heat))
            {
                return place.getPlace();
            }
        }
        return null;
    }
    /**
     * Barcode and heat number joined by a dash; heat 3 gives the barcode followed by "-3".
     */
    private Object getListId(DisciplineType discipline, int heatNo)
    {
        return discipline.getBarcode() + "-" + heatNo;
    }
    /**
     * Builds the print header from competition data and metadata, returning the sport id for
     * configuration lookups alongside it. Each metadata key is written only when present.
     */
    private Map.Entry<CompetitionPrintInfo, PrintHeader> getCompetitionHeaderKeys(CompetitionInfo competitionInfo) throws ApException
    {
        PrintHeader header = new PrintHeader();
        header.put("scheduleDisabled", competitionInfo.getCompetition().isScheduleDisabled());
        // Heat captions show only when heats are enabled and the schedule is disabled.
        header.put("showHeats", competitionInfo.isShowHeats() && competitionInfo.getCompetition().isScheduleDisabled());

        // get sportartId for the print-properties
        String sportartId = null;
        // Missing sportartId metadata leaves the sport id null.
        MetaData<String> meta = competitionInfo.getMeta("sportartId", String.class);
        if (meta != null)
        {
            sportartId = meta.getValue().toString();
        }

        MetaData<String> metaName = competitionInfo.getMeta("sportartName", String.class);
        if (metaName != null)
        {
            header.put("sportartName", metaName.getValue().toString());
        }
        String finaleStr = GeoEbene.getRoundString(competitionInfo, false);
        if (finaleStr != null)
        {
            header.put("ebenenfinale", finaleStr);
        }
        meta = competitionInfo.getMeta("ebenenRegion", String.class);
        if (meta != null)
        {
            header.put("finalregion", meta.getValue());
        }
        meta = competitionInfo.getMeta("saisonName", String.class);
        if (meta != null)
        {
            header.put("schuljahrName", meta.getValue());
        }
        meta = competitionInfo.getMeta("beauftragter", String.class);
        if (meta != null)
        {
            header.put("beauftragter", meta.getValue());
        }

        XMLGregorianCalendar compDate = competitionInfo.getCompetition().getDate();
        if (compDate != null)
        {
            Date date = compDate.toGregorianCalendar().getTime();
            header.setEventDate(date);
            header.put("datum", DateTool.formatDate(date, DATE_FORMAT));
        }
        else
        {
            header.put("datum", ""); // dummy entry in case of missing date in competition
        }
        header.setEventName(competitionInfo.getCompetition().getName());
        header.put("veranstaltungsname", header.getEventName());
        return Map.entry(new CompetitionPrintInfo(sportartId), header);
    }
    /**
     * Returns secondaryRankingDiscipline with the name of the first discipline of the age class
     * whose SECONDARY_RANKING parameter exceeds 0.5, or empty Properties when none does. UI info
     * queries stop at the first match.
     */
    private Properties getDisciplineSettingsHeaderKeys(int ageClassID) throws APJRestException, ApException
    {
        Properties header = new Properties();
        List<DisciplineType> disciplines = dr.getDisciplines(null, null, ageClassID);
        String secondaryRankingDiscipline = null;
        for (DisciplineType disc : disciplines)
        {
            UiInfoKey key = new UiInfoKey();
            key.setAssotiatedId(disc.getDisciplineId());
            List<UiInfoKeyValuePair> discUiInfos = dr.getUiInfos(Collections.singletonList(key));
            for (SpecialParameter specialParameterMapping : DisciplineSettingsLogic.getValuesForSpecialParameters(SpecialParameterMapping.createFromUIInfo(discUiInfos), dr))
            {
                if (SpecialParameterEnum.SECONDARY_RANKING.getId().equals(specialParameterMapping.getId()) && specialParameterMapping.getValue() > 0.5)
                {
                    secondaryRankingDiscipline = disc.getName();
                    break;
                }
            }
            if (secondaryRankingDiscipline != null)
            {
                break;
            }
        }
        if (secondaryRankingDiscipline != null)
        {
            header.put("secondaryRankingDiscipline", secondaryRankingDiscipline);
        }
        return header;
    }
    /**
     * Adds one schedule item's entry to a lane page. It is either marked as an empty lane, or gets
     * one row per heat from 1 to maxHeatNo, filled with the lane's starter or a copy of the empty
     * starter.
     */
    private void setLaneStarterContext$(List<Properties> discProps, ScheduleItem scheduleItem, LaneStarter lane, Properties discProp)
    {
        if (lane == null)
        {
            discProp.put("emptylane", true); // set empty lane marker
        }
        else
        {
            discProp.put("emptylane", false); // clear empty lane marker
            List<Properties> heatStarters = new ArrayList<>();
            for (int h = 1; h <= scheduleItem.getMaxHeatNo(); h++)
            {
                Properties heatStarter = lane.getStarter().get(h);
                if (heatStarter == null)
                {
                    heatStarter = new Properties();
                    heatStarter.putAll(EMPTY_STARTER);
                }
                // The starter Properties is the same object used in the heat documents, so it
                // gains laufnr there as well.
                heatStarter.put("laufnr", h);
                heatStarters.add(heatStarter);
            }
            discProp.put("heats", heatStarters);
        }
        discProps.add(discProp);
    }
    private static Properties createEmptyStarter()
    {
        Properties starter = new Properties();
        starter.put("empty", true);
        return starter;
    }

	/**
	 * Collecting all disciplines, merge the properties to be printed to the template
	 * @param scheduleItem
	 * @return merged discipline info of the current schedule item and the merged properties
	 * @throws ApException getUiInfos, getAgeClassInfo
	 *  
	 */		
	private Map.Entry<MergedDiscInfo, Properties> createScheduleItemProperties(ScheduleItem scheduleItem, Map<Integer, String> discHeightMap, Map<Integer, ResultFormatType> resultFormatMap, 
			Set<Integer> discIdWithStarters, boolean withResults, Map<String, WKATypesConfig.WKATypeConfig> idWKAConfigMap, final String sportArtId) throws APJRestException, ApException {

		// Merges the header properties of all disciplines in a schedule item. Per-discipline
		// values go into disziplinspezifisch, the minimum team size takes the lowest value, and
		// all other keys must agree or DISC_MISMATCH_P2 is raised. The disciplines must also agree
		// on list type, discipline type, mode, team flag and participants per starter. Team type
		// may differ, and is then dropped. The merged values select the document settings from
		// configuration.
		final Properties mergedProperties = new Properties(); //common key of all disciplines of the order/competition list
		final Set<Integer> discProcessed = new HashSet<>();
		// Squad mode holds only if no discipline of the item is NO_SQUAD.
		boolean squadMode = true;

		ListType listType = null;
		String disciplineType = null;
		Wettkampf.WettkampfModusEnum wkMode = null;
		Mannschaftsart teamType = null;
		Boolean isTeam = null;
		boolean mixedTeamType = false;
		Integer participantsPerStarter = null;		
		List<String> ageClassNames = new ArrayList<>();

		List<Properties> discSpecList = new ArrayList<>();
		for (PlaceOfDisciplineType place : scheduleItem.getScheduleItem().getScheduleItem().getDisciplinePlace()) {
			final DisciplineType discipline = place.getDiscipline();
			final int disciplinID = discipline.getDisciplineId();

			if (!discProcessed.add(disciplinID)) {
				continue; //Discipline already processed
			}         

			final Properties discSpecProps = new Properties();
			// inLanes follows the last place type found in the WKA configuration.
			final WKATypesConfig.WKATypeConfig wkaTypeConfig = idWKAConfigMap.get(place.getPlace().getTypeId());
			if (wkaTypeConfig != null) {
				mergedProperties.put("inLanes", wkaTypeConfig.isIsLaneType());
			}
			if (SquadAssignmentType.NO_SQUAD.equals(discipline.getSquadAssignment()) ) {
				squadMode = false;
			}	

			final Map.Entry<DisciplineInfo, Properties> disciplineInfo = createDisciplineProperties(discipline, discHeightMap.get(disciplinID), resultFormatMap.get(disciplinID), withResults, sportArtId);
			final Properties disciplineProperties = disciplineInfo.getValue();
			for (Map.Entry<Object, Object> prop : disciplineProperties.entrySet()) {
				final Object key = prop.getKey();
				Object originalValue = mergedProperties.get(key);
				if (DISC_SPEC_PROPERTIES.contains(key)) {
					discSpecProps.put(key, prop.getValue());
				} else if ("minimaleTeilnehmerzahl".equals(key)) {
					// Example: minimum team sizes 3 and 2 merge to 2.
					if (originalValue == null || ((Integer) originalValue) > ((Integer) prop.getValue())) {
						mergedProperties.put(key, prop.getValue()); // use lower minimum
					}					
				} else {
					// disziplinwkname is compared but never stored, so this check never fires for
					// it and differing full names are allowed.
					if ((originalValue != null) && !originalValue.equals(prop.getValue())) {					
						throw new APJRestException(KnownWebClientExceptions.DISC_MISMATCH_P2, discipline.getFullName(), (ageClassNames.toString() + " " + mergedProperties.getProperty("disziplinname")));
					}
					if (!"disziplinwkname".equals(key)) {
						mergedProperties.put(key, prop.getValue()); 
					} 
				}				
			}       
			listType = checkSame(listType, disciplineInfo.getKey().getListType(), discipline);
			disciplineType = checkSame(disciplineType, disciplineInfo.getKey().getDisciplineType(), discipline);
			wkMode = checkSame(wkMode, disciplineInfo.getKey().getWkMode(), discipline);
			// A team type mismatch only sets mixedTeamType; the item then uses no team type for
			// configuration lookups.
			try {
				teamType = checkSame(teamType, disciplineInfo.getKey().getTeamType(), discipline);
			} catch(APJRestException ex) {
				//Different team type for different (combined) disciplines with athletes is possible
				if (KnownWebClientExceptions.DISC_MISMATCH_P1.getId().toString().equals(ex.getErrorId())) {
					mixedTeamType = true;
				}
			}			
			isTeam = checkSame(isTeam, disciplineInfo.getKey().isTeam(), discipline);
			participantsPerStarter = checkSame(participantsPerStarter, disciplineInfo.getKey().getParticipantsPerStarter(), discipline);

			// Discipline specific properties
			if (discIdWithStarters.contains(disciplinID)) {
				String ageClassName = place.getAgeClassName();
				discSpecProps.put("wk", ageClassName);
				ageClassNames.add(ageClassName);
				discSpecList.add(discSpecProps);
			}
		}
		if (mixedTeamType) {	
			teamType = null;
		}

		mergedProperties.put("disziplinspezifisch", discSpecList);
		mergedProperties.put("ZPLfdNr", scheduleItem.getScheduleItem().getOrderNumber());
		// maxLaufNr is read at call time; in the heat loop that is after every discipline of the
		// item has been processed.
		mergedProperties.put("maxLaufNr", scheduleItem.getMaxHeatNo());
		mergedProperties.put("Riegenmodus", squadMode);
		mergedProperties.put("printGenderCol", ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
				sportArtId, disciplineType, wkMode, teamType, d -> d.getDisciplineDocumentSettings().getPrintGenderCol()));		
		mergedProperties.put("footnoteTemplates", ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
				sportArtId, disciplineType, wkMode, teamType, d -> d.getDisciplineDocumentSettings().getFootnoteTemplatesPartlist()));

		mergedProperties.put("printTallylists", ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
				sportArtId, disciplineType, wkMode, teamType, d -> d.getDisciplineDocumentSettings().getPrintTallylists()));
		mergedProperties.put("printNextDisciplineOfSquad", ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
				sportArtId, disciplineType, wkMode, teamType, d -> d.getDisciplineDocumentSettings().getPrintNextDisciplineOfSquad()));    				
		mergedProperties.put("printPlaceOnRunLists", ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
				sportArtId, disciplineType, wkMode, teamType, d -> d.getDisciplineDocumentSettings().getPrintPlaceOnRunLists()));
		mergedProperties.put("disqIfParticipantUntershoot", ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
				sportArtId, disciplineType, wkMode, teamType, d -> d.getDisciplineDocumentSettings().getDisqIfParticipantUntershoot()));    				

		mergedProperties.put("registrationResultTemplate", ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
				sportArtId, disciplineType, wkMode, teamType,  d ->d.getDisciplineDocumentSettings().getRegistrationResultTemplate()));

		String reporterName = ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
				sportArtId, disciplineType, wkMode, teamType, d -> d.getDisciplineDocumentSettings().getReporterName());
		// reporterName is added only when configured, because Properties rejects null values.
		if (reporterName != null) {
			mergedProperties.put("reporterName", reporterName);
		}

		mergedProperties.put("refereeName", ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(sportArtId,
				disciplineType, wkMode, teamType, d -> d.getDisciplineDocumentSettings().getRefereeName()));

		return Map.entry(new MergedDiscInfo(listType, disciplineType, isTeam, participantsPerStarter, wkMode, teamType), mergedProperties);
	}

	/**
	 * Returns newValue when curValue is null or equal to it; otherwise raises DISC_MISMATCH_P1.
	 * Example: "A" then "A" passes, while "A" then null raises.
	 */
	private <T> T checkSame(T curValue, T newValue, DisciplineType discipline) throws APJRestException {
		if (curValue != null) {
			if (!curValue.equals(newValue)) {
				throw new APJRestException(KnownWebClientExceptions.DISC_MISMATCH_P1, discipline.getFullName());			
			}    	
		}
		return newValue;
	}

	/**
	 * 
	 * @param discipline DisciplineType
	 * @param withResults boolean
	 * @return Entry of discipline info and the properties of the discipline
	 * @throws ApException getUiInfos, getAgeClassInfo
	 * @throws APJRestException getAgeInfos, getMatchingDisciplineSettings
	 */
	private Map.Entry<DisciplineInfo, Properties> createDisciplineProperties(DisciplineType discipline, String heightList, ResultFormatType resultFormat, boolean withResults, final String sportArtId) throws ApException, APJRestException {
		// Header values of one discipline: names, team flag, starter limits, attempts, annotation,
		// list type, wind, penalty and bib settings, and attempt labels. Also returns
		// DisciplineInfo for configuration lookups.
		final Properties properties = new Properties();
		properties.put("disziplinname", discipline.getName());
		properties.put("disziplinwkname", discipline.getFullName());

		boolean teamDisc = discipline.getResultTableType().isTeam();
		properties.put("teamDisziplin", teamDisc);
		Integer participantsPerStarter = discipline.getParticipantsPerStarter();
		properties.put("teilnehmerProStarter",  participantsPerStarter);
		IntegerConstraints teamParticipantsConstraints = discipline.getTeamParticipantsConstraints();
		// Missing constraints or bounds count as 0.
		int maxStarter = 0;
		int minStarter = 0;
		if (teamParticipantsConstraints != null) {
			BigInteger maxValue = teamParticipantsConstraints.getMaxValue();
			if (maxValue != null) {
				maxStarter = maxValue.intValue();
			}
			BigInteger minValue = teamParticipantsConstraints.getMinValue();
			if (minValue != null) {
				minStarter = minValue.intValue();
			}
		}
		properties.put("maximaleStarteranzahl", maxStarter);
		properties.put("minimaleStarteranzahl", minStarter);		
		// Example: a team discipline allowing 2 starters per team gets mehrereStaffelnProTeam
		// true.
		properties.put("mehrereStaffelnProTeam", teamDisc && (maxStarter > 1 ));

		UiInfoKey key = new UiInfoKey();
		ResultTypeType discResultInfo = null;
		String disciplineType ="";
		key.setAssotiatedId(discipline.getDisciplineId());
		// Default value. Disciplin_PrintAttempts turns it on with a fixed number of attempt
		// columns, but only without results.
		properties.put("besterVersuch", false);
		for (UiInfoKeyValuePair uiInfo : dr.getUiInfos(Collections.singletonList(key))) {
			if ("Disciplin_Type".contentEquals(uiInfo.getKey().getKey())) {
				disciplineType = uiInfo.getValue();			
			}

			if (!withResults && "Disciplin_PrintAttempts".contentEquals(uiInfo.getKey().getKey())) {
				properties.put("versuche", Integer.valueOf(uiInfo.getValue()));
				properties.put("besterVersuch", true);					
			}
			if ("Disciplin_ResultType".contentEquals(uiInfo.getKey().getKey())) {
				discResultInfo = CompetitionImportLogic.convertResultType(uiInfo.getValue());
			}
			if ("Disciplin_Annotation".contentEquals(uiInfo.getKey().getKey())) {
				properties.put("anmerkung", uiInfo.getValue());
			}
		}
		int attempts = discipline.getResultTableType().getResultsPerRow();

		// Several results per row, or printing with results, override the UI info: versuche
		// becomes resultsPerRow and besterVersuch false. Example: PrintAttempts 3 with one result
		// per row gives 3 with best attempt; six results per row gives 6 without.
		if ((attempts > 1) || withResults) {
			properties.put("versuche", attempts);
			properties.put("besterVersuch", false);	
		}
		final AgeClassHelper.AdditionalAgeClassInfos ageInfos;
		Integer ageClassId = discipline.getAgeClassId();
		// Age class minimum team size, 0 when unset; the age class must have team constraints.
		if (ageClassId != null) {		
			ageInfos = AgeClassHelper.getAgeInfos(dr, ageClassId);			
			Holder<AgeClassType> ageClassHolder = new Holder<>();
			Holder<CompetitionType> competitionHolder = new Holder<>();
			dr.getAgeClassInfo(ageClassId, null, null, ageClassHolder, competitionHolder);

			AgeClassType ageClass = ageClassHolder.value;
			BigInteger minValue = ageClass.getTeamParticipantsConstraints().getMinValue();
			if (minValue == null) {
				minValue = BigInteger.ZERO;
			}    			
			properties.put("minimaleTeilnehmerzahl", minValue.intValue());
		} else {
			ageInfos = new AgeClassHelper.AdditionalAgeClassInfos(null, null, null);
		}

		// Run list unless the result type is DISTANCE. Then it is a high-jump list with a height
		// list, a points list for point formats, and a technical list otherwise.
		ListType listType = ListType.RUN;
		if (ResultTypeType.DISTANCE.equals(discResultInfo)) {				
			if (heightList != null) {
				listType = ListType.HIGHJUMP;
				properties.put("heightList", HeightListHelper.getHeights(heightList));
			} else if (ResultFormatType.RF_POINTS.equals(resultFormat) || ResultFormatType.RF_DECIMAL_POINTS.equals(resultFormat) || ResultFormatType.RF_HALF_DECIMAL_POINTS.equals(resultFormat) || 
					ResultFormatType.RF_TARGET_POINTS.equals(resultFormat) || ResultFormatType.RF_TARGET_POINT_COLLECTION.equals(resultFormat)) {
				listType = ListType.POINTS;
			} else {
				listType = ListType.TECHNICAL;
			}				
		}

		properties.put("listentyp", listType);
		properties.put("wind", WindHelper.discHasWind(ageInfos.getWkKlasse(), disciplineType));

		// Fallback when neither the UI info nor multiple results per row set versuche.
		if (!properties.containsKey("versuche")) {				
			properties.put("versuche", attempts);
		}
		properties.put("penaltiesActive", ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
				sportArtId, disciplineType, ageInfos.getWkMode(), ageInfos.getTeamType(), d -> d.getDisciplineLogic().getPenaltiesActive()));
		properties.put("hasBibs", ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
				sportArtId, disciplineType, ageInfos.getWkMode(), ageInfos.getTeamType(),         		    		
				d -> d.getDisciplineLogic().getHasBibs()));

		List<String> attemptNamesDefault = ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
				sportArtId, disciplineType, ageInfos.getWkMode(), ageInfos.getTeamType(),
				d -> d.getDisciplineDocumentSettings().getAttemptNamesDefault());
		// Labels come as plural then singular, so both lists need at least two entries.
		properties.put("attemptsNameDefaultPlural", attemptNamesDefault.get(0));
		properties.put("attemptsNameDefaultSingular", attemptNamesDefault.get(1));

		List<String> attemptNamesTime = ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
				sportArtId, disciplineType, ageInfos.getWkMode(), ageInfos.getTeamType(),
				d -> d.getDisciplineDocumentSettings().getAttemptNamesTime());
		properties.put("attemptsNameTimePlural", attemptNamesTime.get(0));
		properties.put("attemptsNameTimeSingular", attemptNamesTime.get(1));

		return Map.entry(new DisciplineInfo(listType, disciplineType, teamDisc, participantsPerStarter, ageInfos.getWkMode(), ageInfos.getTeamType()), properties);
	}

	/*
	 * Set all properties of an athlete
	 *  @return properties of one athlete
	 */
	private Properties getPropertiesOfAthlete(AthleteType ath) {

		// Name parts, initial, gender, bibs and year of birth; jahrgang is added only when known.
		final Properties result = new Properties();

		result.put("vorname", ath.getName().getGivenName());
		String lastname = ath.getName().getSurName();
		String lastinitial = "";
		// Example: a surname starting with M gives "M."; an empty or null surname gives an empty
		// string.
		if (lastname != null && lastname.length() > 0) {
			lastinitial = lastname.charAt(0) + ".";
		}
		result.put("lastinitial", lastinitial);
		result.put("nachname", lastname);
		result.put("geschlecht", ath.getGender());
		result.put("startnr", BibHelper.concatBibs(ath, ""));
		Integer yearOfBirth = ath.getYearOfBirth();
		if (yearOfBirth != null) {
			result.put("jahrgang", yearOfBirth);
		}

		return result;
	}

    /**
     * Builds one document of squad-assigned teams grouped by heat, each with squad name,
     * delayed-start flag, start place and start discipline. Unless ignored, every team of an age
     * class with squad disciplines must be in a squad.
     */
    public PrintContext<?, ?> prepareContextForSquadOverviewListPrint(final int compId, final boolean ignoreTeamsWithoutSquad) throws ApException, APJRestException {
        final List<SquadScheduleItemType> squadSchedule = dr.getSquadSchedule(compId, null);

        if (squadSchedule.isEmpty()) {
            throw new APJRestException(KnownWebClientExceptions.NOTHING_TO_PRINT_SQUAD);
        }

        // Wettkampfinformationen für Wettkampfname und -art
        final CompetitionInfo competitionInfo = getCompetitionInfo(compId);

        // Header
        // ======
        final Map.Entry<CompetitionPrintInfo, PrintHeader> competitionHeaderKeys = getCompetitionHeaderKeys(competitionInfo);
        final PrintHeader header = competitionHeaderKeys.getValue();

        final boolean showHeats = competitionInfo.isShowHeats();
        header.put("showHeatCaptions", showHeats);

        // Beschriftung der Plätze aus der Sportart-Konfiguration
        header.put("placeCaption",
                ConfigProvider.getSportsConfig()
                        .getMatchingDisciplineSettingsConfig(competitionHeaderKeys.getKey().getSportArtId(), c -> c.getPlaceLabel())
        );

        // Durchgänge lesen ?
        final Map<Integer, AdditionalSquadInfo> additionalSquadInfos;
        if (showHeats) {
            // nur laden, wenn notwendig
            additionalSquadInfos = SquadHelper.getAdditionalSquadInfos(dr, compId);
        } else {
            additionalSquadInfos = new HashMap<>();
        }

        // mindestens ein Platz außerhalb eines AK-Lese-Plans muss im Plan sein
        boolean hasPlaces = false;

        // Alle Teams (incl. Pausenriege)
        final Map<Integer, List<Map.Entry<TeamType, Properties>>> heatGroupedTeamMap = new HashMap<>();
        // IDs aller in Riegen eingeteilten Teams
        final Set<Integer> teamIds = new HashSet<>();

        for (final SquadScheduleItemType ssi : squadSchedule) {
            final SquadType squad = ssi.getSquad();
            if (squad != null) {
                // The start place and discipline are the first place of the squad's first schedule
                // item, which must exist.
                final PlaceOfDisciplineType placeOfDisciplineType = ssi.getScheduleItems().get(0).getDisciplinePlace().get(0);
                final String startDiscName = placeOfDisciplineType.getDiscipline().getName();

                // ermittle Durchgang,.. => nur, wenn auch gebraucht
                final AdditionalSquadInfo additionalSquadInfo = additionalSquadInfos.get(squad.getSquadId());
                // Heat 0 and no delayed start when heat data are absent or were not loaded.
                int heatNo = 0;
                boolean delayedStart = false;

                if (additionalSquadInfo != null) {
                    heatNo = additionalSquadInfo.getHeatNumber();
                    delayedStart = additionalSquadInfo.hasDelayedStart();
                }

                // Sammle alle Teams je Durchgang...
                for (final TeamType team : squad.getAssignedTeams()) {
                    teamIds.add(team.getTeamId());

                    final Properties teamProperties = new Properties();
                    teamProperties.put("riege", SquadHelper.getSquadName(squad));
                    teamProperties.put("pausenriege", delayedStart);

                    // bei AK-Lese-Plänen werden Platz und Startdisziplin nicht angezeigt
                    if (!placeOfDisciplineType.isAgeClassReadOnlySchedule()) {
                        // Read-only age class schedules show "-" instead and do not count towards
                        // showing places.
                        hasPlaces = true;
                        teamProperties.put("place", placeOfDisciplineType.getPlace().getName());
                        teamProperties.put("startDisziplin", startDiscName);
                    } else {
                        teamProperties.put("place", "-");
                        teamProperties.put("startDisziplin", "-");
                    }

                    // nach Durchgang gruppieren
                    heatGroupedTeamMap.computeIfAbsent(heatNo, integer -> new ArrayList<>()).add(Map.entry(team, teamProperties));
                }
            }
        }

        // es dürfen keine Teams ohne Riege fehlen, außer dies wird ignoriert
        if (!ignoreTeamsWithoutSquad) {
            // Alle relevanten AK-IDs und deren Disziplinen...
            final Map<Integer, List<DisciplineType>> ageClassIdsWithSquadDisciplines = AgeClassDisciplineCollector.getAgeClassIdsWithSquadDisciplines(dr, compId);
            final List<TeamType> orginalTeams = dr.getTeams(compId, null, null, null);
            // Example: a team of an age class with squad disciplines that no squad lists aborts
            // the print with TEAM_WITHOUT_SQUAD_OVERVIEW.
            if (orginalTeams.stream()
                    // relevante Altersklasse
                    .filter(t -> ageClassIdsWithSquadDisciplines.containsKey(t.getAgeClass().getAgeClassId()))
                    // hat keine Riege
                    .anyMatch(t -> !teamIds.contains(t.getTeamId()))
            ) {
                throw new APJRestException(KnownWebClientExceptions.TEAM_WITHOUT_SQUAD_OVERVIEW);
            }
        }

        // keine Teams in Riegen => nichts zu drucken
        if (heatGroupedTeamMap.isEmpty()) {
            throw new APJRestException(KnownWebClientExceptions.NOTHING_TO_PRINT_SQUAD_TEAM);
        }

        // Starts und Plätze nur bei Riegenreihenfolge anzeigen
        if (ScheduleTypeEnum.SQUAD_ORDER.equals(CompetitionInformationHelper.getScheduleTypeFromUIInfo(dr, compId, ScheduleTypeEnum.PLACES_AND_TIME))) {
            // Places stay on only for squad-order schedules with more than one discipline place.
            if (hasPlaces) {
                // Plätze nur bei mehr als einem Disziplinplatz anzeigen
                hasPlaces = dr.getDisciplinePlaces(compId, null, null).size() > 1;
            }
            header.put("showStarts", true);
        } else {
            hasPlaces = false;
        }
        header.put("showPlaces", hasPlaces);

        // noch nach Verein/AK sortieren...
        final ClubAgeClassTeamSorter clubAgeTeamSorter = new ClubAgeClassTeamSorter();

        final List<Map.Entry<Integer, List<Map.Entry<TeamType, Properties>>>> heatGroupedTeamList = new ArrayList<>();
        final int maxHeats;
        // ohne Angabe: ein Durchgang
        if (competitionInfo.getMaxHeats() == null) {
            maxHeats = 1;
        } else {
            maxHeats = competitionInfo.getMaxHeats();
        }
        // Heats 0 through maxHeats in ascending order; heat 0 collects the teams without heat
        // data.
        for (int i = 0; i <= maxHeats; i++) {
            final List<Map.Entry<TeamType, Properties>> teamList = heatGroupedTeamMap.get(i);
            if (teamList != null) {
                // nach Verein/AK sortieren
                teamList.sort((e1, e2) -> clubAgeTeamSorter.compare(e1.getKey(), e2.getKey()));

                heatGroupedTeamList.add(Map.entry(i, teamList));
            }
        }

        // UI-Infos der Teams für eventuelle Alias laden
        final Map<InfoKey, String> teamUiInfos = UIInfoHelper.loadAllUIInfos(dr, teamIds);

        final List<Properties> heatProps = new ArrayList<>();
        for (final Map.Entry<Integer, List<Map.Entry<TeamType, Properties>>> teamEntry : heatGroupedTeamList) {
            final Properties heatProperties = new Properties();
            if (teamEntry.getKey() > 0) {
                heatProperties.put("heat", teamEntry.getKey());
            }
            final List<Properties> teamProps = new ArrayList<>();
            for (final Map.Entry<TeamType, Properties> teamInfo : teamEntry.getValue()) {
                final Properties properties = new Properties();
                final TeamType team = teamInfo.getKey();
                // Every squad team must have a billing club here.
                final ClubShortType club = team.getBillingClub();
                properties.put("schulname", club.getName());
                properties.put("schulinfo", club.getComment());

                final AgeClassType ageClass = team.getAgeClass();
                String wkName = "";
                if (ageClass != null) {
                    wkName = ageClass.getName();
                }
                properties.put("wettkampf", wkName);
                properties.put("name", team.getName());

                // eventuell Alias
                addAlias(teamUiInfos, properties, team.getTeamId());

                // enthält alle bisherigen Infos...
                properties.putAll(teamInfo.getValue());

                teamProps.add(properties);
            }

            heatProperties.put("teams", teamProps);
            heatProps.add(heatProperties);
        }

        final Properties squadList = new Properties();
        squadList.put("durchgaenge", heatProps);

        final PrintContext<?,?> result = new PrintContext<>(Collections.singletonList(new PrintDocument<>(squadList, null)));
        result.setHeader(header);

        return result;
    }

    /**
     * Chooses team rank or team result in getSpecialMapping.
     */
    private enum SpecialMappingTypeEnum {
        RANK, RESULT;
    }
	
 
	/**
	 * Starters of one lane within one schedule item, keyed by heat number. A second starter for
	 * the same heat raises LANE_ALREADY_OCCUPIED.
	 */
	@SuppressWarnings("unused")
	private class LaneStarter {
		private Map<Integer,Properties> starters = new HashMap<>();
		
		public Map<Integer,Properties> getStarter() {
			return starters;
		}
		
		private void addStarter(Integer heatNo, Properties starter) throws APJRestException {
			if ( starters.get(heatNo) != null ) {
				throw new APJRestException(KnownWebClientExceptions.LANE_ALREADY_OCCUPIED);
			}
			starters.put(heatNo, starter);
		}
	}
	
	/**
	 * Schedule item wrapper for list prints. It holds the item's places in order, where a
	 * discipline may appear more than once, and the highest heat number found, which starts at 0
	 * and is raised while heats are built.
	 */
	private class ScheduleItem {
		private OrderedScheduleItem scheduleItem;
		private int maxHeatNo;
		private List<PlaceOfDisciplineType> disciplines = new ArrayList<>();
		
		public ScheduleItem(OrderedScheduleItem scheduleItem) {
			this.scheduleItem = scheduleItem;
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
	
	/**
	 * Receives the heats of one discipline through the holders that getDisciplinParticipants fills.
	 */
	private static class DiscInfo {
		/**
		 * Stays null until getDisciplinParticipants fills it.
		 */
		private final Holder<List<HeatParticipantsType>> heatList = new Holder<>();
		private final Holder<LockType> participantsListLocked = new Holder<>();
		private final Holder<Integer> maxParticipantsPerHeat = new Holder<>();
		private final Holder<Integer> listVersion = new Holder<>();

		public Holder<List<HeatParticipantsType>> getHeatList() {
			return heatList;
		}

		public Holder<LockType> getParticipantsListLocked() {
			return participantsListLocked;
		}

		public Holder<Integer> getMaxParticipantsPerHeat() {
			return maxParticipantsPerHeat;
		}

		public Holder<Integer> getListVersion() {
			return listVersion;
		}
	}

	/**
	 * The result tables of one print, split into team and athlete tables, with the result choices
	 * of the discipline (empty without a discipline).
	 */
	private static class ResultTables {
		private final List<ResultTable> teamResultTables;
		private final List<ResultTable> athleteResultTables;
		private final List<AbstractResults.ResultChoice> resultChoices;

		public ResultTables(List<ResultTable> teamResultTables, List<ResultTable> athleteResultTables, List<AbstractResults.ResultChoice> resultChoices) {
			this.teamResultTables = teamResultTables;
			this.athleteResultTables = athleteResultTables;
			this.resultChoices = resultChoices;
		}

		public List<ResultTable> getTeamResultTables() {
			return teamResultTables;
		}

		public List<ResultTable> getAthleteResultTables() {
			return athleteResultTables;
		}

		public List<AbstractResults.ResultChoice> getResultChoices() {
			return resultChoices;
		}
	}
	
}
