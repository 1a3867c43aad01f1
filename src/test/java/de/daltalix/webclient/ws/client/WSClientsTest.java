/*
 * Builds one competition once in setUpCompetition through the management port and keeps every ID
 * it needs in static fields. The setup creates two age classes, three disciplines, a participant
 * import of two teams, a squad, a place, a schedule item, a group, a UI value, a global parameter
 * and results. The tests read and change it through the data retrieval, discipline setup and data
 * acquisition ports. Every call runs inside inTrx, which pairs start with commit or rollback on
 * the current thread. Faults are unwrapped by fault(). Several tests write to this shared
 * competition: aggregators, heats of Ballwurf, an added athlete and a renamed squad all stay
 * committed.
 */
package de.daltalix.webclient.ws.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daltalix.ServerHarness;
import de.daltalix.daltalix.junior.AgeClassInfoType;
import de.daltalix.daltalix.junior.AgeClassType;
import de.daltalix.daltalix.junior.AssignResultAggregatorWarningType;
import de.daltalix.daltalix.junior.AssignedResultType;
import de.daltalix.daltalix.junior.AssignmentWarningTypeType;
import de.daltalix.daltalix.junior.AthleteInfoDataType;
import de.daltalix.daltalix.junior.AthleteNameType;
import de.daltalix.daltalix.junior.AthleteType;
import de.daltalix.daltalix.junior.CompetitionInfoType;
import de.daltalix.daltalix.junior.CompetitionManagementPortType;
import de.daltalix.daltalix.junior.CompetitionType;
import de.daltalix.daltalix.junior.DataAquisitionPortType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.DisciplinSetupPortType;
import de.daltalix.daltalix.junior.DisciplineGroupInfoDataType;
import de.daltalix.daltalix.junior.DisciplineGroupType;
import de.daltalix.daltalix.junior.DisciplineInfoType;
import de.daltalix.daltalix.junior.DisciplinePlaceInfoDataType;
import de.daltalix.daltalix.junior.DisciplinePlaceType;
import de.daltalix.daltalix.junior.DisciplineType;
import de.daltalix.daltalix.junior.DuplicateSquadCustomNamesType;
import de.daltalix.daltalix.junior.GenderType;
import de.daltalix.daltalix.junior.GlobalParametersInfoType;
import de.daltalix.daltalix.junior.HeatParticipantsType;
import de.daltalix.daltalix.junior.IntegerConstraints;
import de.daltalix.daltalix.junior.LockType;
import de.daltalix.daltalix.junior.MissingResultType;
import de.daltalix.daltalix.junior.ParticipantsImportStreamFormatType;
import de.daltalix.daltalix.junior.PlaceOfDisciplineType;
import de.daltalix.daltalix.junior.PosAssignmentsType;
import de.daltalix.daltalix.junior.ResultAggregatorInstanceInfoType;
import de.daltalix.daltalix.junior.ResultAggregatorInstanceType;
import de.daltalix.daltalix.junior.ResultAssignmentType;
import de.daltalix.daltalix.junior.ResultTableType;
import de.daltalix.daltalix.junior.ResultType;
import de.daltalix.daltalix.junior.ResultValueType;
import de.daltalix.daltalix.junior.ScheduleItemInfoDataType;
import de.daltalix.daltalix.junior.ScheduleItemType;
import de.daltalix.daltalix.junior.SquadInfoDataType;
import de.daltalix.daltalix.junior.SquadType;
import de.daltalix.daltalix.junior.TeamAssignmentWarningsType;
import de.daltalix.daltalix.junior.TeamType;
import de.daltalix.daltalix.junior.UiInfoKey;
import de.daltalix.daltalix.junior.UiInfoKeyValuePair;
import de.daltalix.exceptions.ApjRuntimeException;
import de.daltalix.exceptions.KnownExceptions;
import de.daltalix.junior.competitionmanagement.CompetitionManagementServiceSkeleton;
import de.daltalix.junior.resultaggregators.AbstractResultAggregator;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;

import jakarta.xml.ws.Holder;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.xml.datatype.DatatypeFactory;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The data retrieval, discipline setup and data acquisition services as the web layer calls them:
 * through WSClients, inside a client transaction, on one competition set up through the
 * competition management service (two age classes, three disciplines, two teams of three athletes
 * from a participant import, one squad, results).
 */
class WSClientsTest {

  private static final CompetitionManagementPortType CM = WSClients.getCompetitionManagementService();
  private static final DataRetrievalPortType DR = WSClients.getDataRetrievalService();
  private static final DisciplinSetupPortType DS = WSClients.getDisciplinSetupService();
  private static final DataAquisitionPortType DA = WSClients.getDataAquisistionService();

  /**
   * Used as an ID that no setup step creates, to provoke the not-found faults.
   */
  private static final int UNKNOWN_ID = 987_654_321;

  /** Portal competition 1 (age class "WK I"): disciplines 11 (Sprint) and 12 (Weitsprung). */
  private static final String IMPORT = """
      [{"wettkampfId": 1, "mannschaften": [
        {"id": 501, "name": "Team A", "schule": {"name": "Schule A"},
         "teilnehmende": [{"id": 1, "vorname": "Anna", "nachname": "Adler", "geschlecht": "w", "jahrgang": 2012},
                          {"id": 2, "vorname": "Ben", "nachname": "Berg", "geschlecht": "m", "jahrgang": 2012},
                          {"id": 3, "vorname": "Cem", "nachname": "Cal", "geschlecht": "m", "jahrgang": 2013}],
         "starts": [{"disziplinId": 11, "starter": [{"teilnehmer": [1]}, {"teilnehmer": [2]}, {"teilnehmer": [3]}]},
                    {"disziplinId": 12, "starter": [{"teilnehmer": [1]}, {"teilnehmer": [2]}, {"teilnehmer": [3]}]}]},
        {"id": 502, "name": "Team B", "schule": {"name": "Schule B"},
         "teilnehmende": [{"id": 1, "vorname": "Dana", "nachname": "Dorn", "geschlecht": "w", "jahrgang": 2012},
                          {"id": 2, "vorname": "Eva", "nachname": "Ems", "geschlecht": "w", "jahrgang": 2012},
                          {"id": 3, "vorname": "Finn", "nachname": "Fink", "geschlecht": "m", "jahrgang": 2013}],
         "starts": [{"disziplinId": 11, "starter": [{"teilnehmer": [1]}, {"teilnehmer": [2]}, {"teilnehmer": [3]}]},
                    {"disziplinId": 12, "starter": [{"teilnehmer": [1]}, {"teilnehmer": [2]}, {"teilnehmer": [3]}]}]}]}]
      """;

  /**
   * A random UUID makes the name unique, so the test can find this competition among others with
   * getCompetitions.
   */
  private static String compName;
  /**
   * The IDs below are set once in setUpCompetition and only read afterwards.
   */
  private static int comp;
  private static int ac1;
  private static int sprint;
  private static int jump;
  private static int ball;
  private static int teamA;
  private static int teamB;
  private static int squad;
  private static int scheduleItem;
  private static int group;
  /** Athlete IDs of team A and team B, in import order. */
  private static List<Integer> a;
  private static List<Integer> b;

  interface Work<T> {
    T run() throws Exception;
  }

  /** Runs the work in a client transaction of this thread; a failure rolls it back. */
  private static <T> T inTrx(boolean readonly, Work<T> work) throws Exception {
    WSClients.startTransactionForCurrentThread(readonly);
    T result;
    try {
      result = work.run();
    } catch (Exception | AssertionError e) {
      WSClients.rollbackTransactionForCurrentThread();
      throw e;
    }
    WSClients.commitTransactionForCurrentThread();
    return result;
  }

  /** The fault code of work that must fail. */
  private static KnownExceptions fault(Work<?> work) {
    // assertThrows fails the test if the work succeeds. Otherwise inTrx has already rolled back,
    // so a failing call leaves nothing behind.
    return assertThrows(ApjRuntimeException.class, () -> inTrx(false, work)).getExceptionDetail();
  }

  @BeforeAll
  static void setUpCompetition() throws Exception {
    ServerHarness.port();
    compName = "WSClients " + UUID.randomUUID();
    inTrx(false, () -> {
      CompetitionInfoType competition = new CompetitionInfoType();
      competition.setName(compName);
      competition.setDate(DatatypeFactory.newInstance().newXMLGregorianCalendar("2025-06-20T00:00:00"));
      comp = CM.createCompetition(competition).getId();
      // Both age classes allow at most four team members, which the member-limit fault later runs
      // into.
      ac1 = CM.createAgeClass(ageClass("WK I", "JTFO_1"), comp).getAgeClassId();
      int ac2 = CM.createAgeClass(ageClass("WK II", "JTFO_2"), comp).getAgeClassId();
      // Sprint is timed with one attempt and at most two per heat. Weitsprung has two attempts and
      // 0 as its maximum, which the distribution test reads as no maximum. Ballwurf is the only
      // discipline of WK II and gets no starters from the import.
      sprint = CM.createDisciplin(discipline("Sprint", ac1, "JTFO_1/JTFO_11", true, 1, 2), comp).getDisciplineId();
      jump = CM.createDisciplin(discipline("Weitsprung", ac1, "JTFO_1/JTFO_12", false, 2, 0), comp).getDisciplineId();
      ball = CM.createDisciplin(discipline("Ballwurf", ac2, "JTFO_2/JTFO_21", false, 1, 0), comp).getDisciplineId();

      // the web layer hands the skeleton its servlet context before an import
      ((CompetitionManagementServiceSkeleton) CM).setServletContext(new ServletContextHandler().getServletContext());
      CM.importParticipants(comp, ParticipantsImportStreamFormatType.JTFO_1_0, IMPORT, null);
      // The teams are assumed to come back in import order;
      // dataRetrievalReturnsTheStoredCompetition checks that they are "Team A" then "Team B".
      List<TeamType> teams = DR.getTeams(comp, null, null, null);
      teamA = teams.get(0).getTeamId();
      teamB = teams.get(1).getTeamId();
      // athleteIds sorts by ID, so a and b follow the import order only as long as IDs grow in
      // that order.
      a = athleteIds(teamA);
      b = athleteIds(teamB);

      SquadInfoDataType squadInfo = new SquadInfoDataType();
      squadInfo.setCustomName("Riege 1");
      // Both teams go into one squad of WK I. The schedule item and the squad tests below depend
      // on this squad.
      squad = DA.addSquad(comp, squadInfo, ac1, List.of(teamA, teamB), false, false).getSquadId();

      DisciplinePlaceInfoDataType place = new DisciplinePlaceInfoDataType();
      place.setName("Platz 1");
      CM.createDisciplinePlace(place, List.of(sprint, jump), comp);
      List<Integer> placeMappers = DR.getPossibleDisciplinePlaces(comp, ac1).get(0).getDisciplinePlaces().stream()
          .map(PlaceOfDisciplineType::getId).toList();
      ScheduleItemInfoDataType item = new ScheduleItemInfoDataType();
      item.setTime(DatatypeFactory.newInstance().newXMLGregorianCalendar("2025-06-20T09:00:00"));
      scheduleItem = CM.setScheduleItem(item, squad, placeMappers).getScheduleItemId();
      // Distributing the schedule item fills the heats. getMissingResults later relies on those
      // heats for its heat and position.
      DS.autoDistributeDisciplineList(List.of(scheduleItem), false);
      CM.setUiInfo("wsclients.note", "Hallo", comp, false);
      GlobalParametersInfoType parameter = new GlobalParametersInfoType();
      parameter.setKey("Bonus");
      parameter.setValue(12.5);
      CM.setGlobalParameter(comp, List.of(parameter));
      // Grouping Sprint and Weitsprung makes every athlete who starts in both a group warning in
      // validateTeamDisciplineParticipations.
      group = CM.createDisciplineGroup(List.of(sprint, jump), new DisciplineGroupInfoDataType()).getDisciplineGroupId();

      // Sprint: A2 and B2 share the best time, B3 has none
      double[] times = {9.5, 8.7, 10.2, 9.1, 8.7};
      for (int i = 0; i < times.length; i++) {
        // Indices 0 to 2 go to a.get(0..2); indices 3 and 4 go to b.get(3 % 3 = 0) and b.get(4 % 3
        // = 1). B1 gets 9.1, B2 gets 8.7 and B3 gets nothing.
        setResult(sprint, (i < 3 ? a : b).get(i % 3), time(times[i]), 1);
      }
      // Weitsprung, two attempts: A1 4.10/4.50, A2 3.80, B1 4.30
      setResult(jump, a.get(0), distance(4.10), 1);
      setResult(jump, a.get(0), distance(4.50), 2);
      setResult(jump, a.get(1), distance(3.80), 1);
      setResult(jump, b.get(0), distance(4.30), 1);
      return null;
    });
  }

  /**
   * Only the name, external ID and a team member maximum of 4 are set.
   */
  private static AgeClassInfoType ageClass(String name, String externalId) {
    AgeClassInfoType ageClass = new AgeClassInfoType();
    ageClass.setName(name);
    ageClass.setExternalCompetitionSystemId(externalId);
    IntegerConstraints members = new IntegerConstraints();
    members.setMaxValue(BigInteger.valueOf(4));
    ageClass.setTeamParticipantsConstraints(members);
    return ageClass;
  }

  /**
   * timed decides whether lower values rank higher, and attempts sets the results per row. A
   * maxPerHeat of 0 is passed through unchanged.
   */
  private static DisciplineInfoType discipline(String name, int ageClass, String externalId, boolean timed, int attempts, int maxPerHeat) {
    DisciplineInfoType discipline = new DisciplineInfoType();
    discipline.setName(name);
    discipline.setAgeClassId(ageClass);
    discipline.setExternalCompetitionSystemId(externalId);
    discipline.setResultAssignment(ResultAssignmentType.BY_ATHLETE_OR_TEAM);
    discipline.setMaxParticipantsPerHeat(maxPerHeat);
    ResultTableType table = new ResultTableType();
    table.setResultsPerRow(attempts);
    table.setLowerValuesAreHigherRanked(timed);
    discipline.setResultTableType(table);
    return discipline;
  }

  private static List<Integer> athleteIds(int team) throws Exception {
    // Sorted ascending by ID, so the position in the list is the athlete's index in the tests.
    return DR.getAthletes(comp, null, team, null, null, null, false).stream().map(AthleteType::getAthleteId).sorted().toList();
  }

  private static ResultType time(double seconds) {
    ResultType result = new ResultType();
    result.setType(ResultValueType.TIME);
    result.setTimeInSeconds(seconds);
    return result;
  }

  private static ResultType distance(double meters) {
    ResultType result = new ResultType();
    result.setType(ResultValueType.DISTANCE);
    result.setDistanceInMeter(meters);
    return result;
  }

  /** Stores the result of the athlete's attempt, replacing one stored before. */
  private static Holder<Integer> setResult(int discipline, Integer athlete, ResultType result, int attempt) throws Exception {
    Holder<Integer> resultId = new Holder<>();
    // The athlete is given by ID and the bib argument is null. The three holders receive the
    // participant, the not-a-participant flag and the result ID; only the last is returned.
    DA.setResult(discipline, athlete, null, null, null, true, false, result, attempt, new Holder<>(), new Holder<>(), resultId);
    return resultId;
  }

  /**
   * The provider may be a discipline ID or a result aggregator instance ID; both are used below.
   * The result table type arrives in the holder.
   */
  private static List<AssignedResultType> resultTable(int provider, Holder<ResultTableType> type) throws Exception {
    Holder<List<AssignedResultType>> results = new Holder<>();
    DR.getResultTable(provider, type, results);
    return results.value;
  }

  /** Heat number to the athlete IDs at its positions (0 for a free one). */
  private static Map<Integer, List<Integer>> heats(int discipline, Holder<LockType> lock, Holder<Integer> maxPerHeat) throws Exception {
    Holder<List<HeatParticipantsType>> heatList = new Holder<>();
    DR.getDisciplinParticipants(discipline, null, true, heatList, lock, maxPerHeat, new Holder<>());
    Map<Integer, List<Integer>> result = new TreeMap<>();
    for (HeatParticipantsType heat : heatList.value) {
      result.put(heat.getHeatNo(), heat.getVersionedParticipants().stream().map(p -> p.getAthlete().getAthleteId()).toList());
    }
    return result;
  }

  @Test
  void dataRetrievalReturnsTheStoredCompetition() throws Exception {
    inTrx(true, () -> {
      CompetitionType competition = DR.getCompetitionInfo(comp);
      assertEquals(compName, competition.getName());
      // anyMatch, because other competitions may exist on the same server.
      assertTrue(DR.getCompetitions().stream().anyMatch(c -> c.getId() == comp && compName.equals(c.getName())));
      assertEquals(List.of("WK I", "WK II"), DR.getAgeClasses(comp, null).stream().map(AgeClassType::getName).sorted().toList());
      assertEquals(Set.of("Sprint", "Weitsprung"), DR.getDisciplines(comp, null, ac1).stream().map(DisciplineType::getName).collect(Collectors.toSet()));

      Holder<DisciplineType> discipline = new Holder<>();
      DR.getDisciplineInfo(sprint, comp, false, discipline, new Holder<>());
      assertEquals("Sprint", discipline.value.getName());
      assertEquals(2, discipline.value.getMaxParticipantsPerHeat());
      assertEquals(1, discipline.value.getResultTableType().getResultsPerRow());
      assertEquals("JTFO_1/JTFO_11", discipline.value.getExternalCompetitionSystemId());

      // Filtered by the squad, which holds both teams.
      List<TeamType> teams = DR.getTeams(comp, ac1, null, squad);
      assertEquals(List.of("Team A", "Team B"), teams.stream().map(TeamType::getName).toList());
      // The external team ID is "JTFO_" followed by the team's id in the import, 501 and 502.
      assertEquals(List.of("JTFO_501", "JTFO_502"), teams.stream().map(TeamType::getExternalCompetitionSystemId).toList());

      List<AthleteType> athletesA = DR.getAthletes(comp, null, teamA, null, null, null, false);
      assertEquals(Set.of("Anna Adler", "Ben Berg", "Cem Cal"),
          athletesA.stream().map(x -> x.getName().getGivenName() + " " + x.getName().getSurName()).collect(Collectors.toSet()));
      // Each of team A's three athletes has registrations from the import.
      assertEquals(3, DR.getAthletesWithRegistrations(teamA).size());
      Holder<AthleteType> athlete = new Holder<>();
      DR.getAthleteInfo(a.get(0), comp, teamA, false, athlete, new Holder<>());
      assertEquals(GenderType.FEMALE, athlete.value.getGender());
      assertEquals(2012, athlete.value.getYearOfBirth());
      assertEquals(teamA, athlete.value.getTeam().getTeamId());

      Holder<List<SquadType>> squads = new Holder<>();
      Holder<List<DuplicateSquadCustomNamesType>> duplicates = new Holder<>();
      DR.getSquads(comp, ac1, null, squads, duplicates);
      assertEquals(1, squads.value.size());
      assertEquals("Riege 1", squads.value.get(0).getCustomName());
      assertEquals(List.of(teamA, teamB), squads.value.get(0).getAssignedTeams().stream().map(TeamType::getTeamId).toList());
      assertEquals("Riege 1", DR.getSquadInfo(squad).getCustomName());

      Holder<ScheduleItemType> item = new Holder<>();
      DR.getScheduleItemInfo(scheduleItem, false, item, new Holder<>());
      assertEquals(squad, item.value.getSquad().getSquadId());
      assertEquals(Set.of(sprint, jump), item.value.getDisciplinePlace().stream().map(p -> p.getDiscipline().getDisciplineId()).collect(Collectors.toSet()));
      assertEquals(List.of("Platz 1"), DR.getDisciplinePlaces(comp, sprint, null).stream().map(DisciplinePlaceType::getName).toList());
      assertEquals(List.of(scheduleItem), DR.getSquadSchedule(comp, squad).get(0).getScheduleItems().stream().map(ScheduleItemType::getScheduleItemId).toList());
      assertEquals(List.of(scheduleItem), DR.getDisciplineSchedule(null, sprint, null).get(0).getScheduleItems().stream().map(ScheduleItemType::getScheduleItemId).toList());
      // B3 is the only sprinter without a result: heat 3, position 2
      List<MissingResultType> missing = DR.getMissingResults(List.of(sprint), null);
      assertEquals(1, missing.size());
      assertEquals(3, missing.get(0).getHeatNo());
      assertEquals(List.of(2), missing.get(0).getHeatPositions());
      assertEquals(1, missing.get(0).getParticipantGroup().getFirstMissingAttempt());

      assertEquals("Hallo", DR.getUiInfo("wsclients.note", comp));
      UiInfoKey key = new UiInfoKey();
      key.setKey("wsclients.note");
      key.setAssotiatedId(comp);
      assertEquals(List.of("Hallo"), DR.getUiInfos(List.of(key)).stream().map(UiInfoKeyValuePair::getValue).toList());
      assertEquals(List.of("Bonus=12.5"), DR.getGlobalParameters(comp).stream().map(p -> p.getKey() + "=" + p.getValue()).toList());
      assertEquals(List.of(group), DR.getDisciplineGroups(comp).stream().map(DisciplineGroupType::getDisciplineGroupId).toList());
      assertEquals(Set.of(sprint, jump), DR.getDisciplines(null, group, null).stream().map(DisciplineType::getDisciplineId).collect(Collectors.toSet()));
      Holder<AgeClassType> ageClass = new Holder<>();
      DR.getAgeClassInfo(ac1, comp, false, ageClass, new Holder<>());
      assertEquals("JTFO_1", ageClass.value.getExternalCompetitionSystemId());
      assertEquals(BigInteger.valueOf(4), ageClass.value.getTeamParticipantsConstraints().getMaxValue());
      // starting in both disciplines of a group
      List<TeamAssignmentWarningsType> warnings = DR.validateTeamDisciplineParticipations(List.of(teamA));
      assertEquals(teamA, warnings.get(0).getTeam().getTeamId());
      // All three athletes of team A start in both Sprint and Weitsprung of the group, so each
      // gets one warning.
      assertEquals(a, warnings.get(0).getWarnings().stream().map(w -> w.getAthlete().getAthleteId()).sorted().toList());
      assertTrue(warnings.get(0).getWarnings().stream().allMatch(w -> w.getWarningType() == AssignmentWarningTypeType.DISCIPLINEGROUP_MULTI_REGISTERED_STARTER));
      assertEquals(List.of(scheduleItem), DR.getDisciplinePlaceSchedules(comp, null).get(0).getScheduleItems().stream().map(ScheduleItemType::getScheduleItemId).toList());
      return null;
    });
    // an unknown ID answers with its fault
    assertEquals(KnownExceptions.COMPETITION_NOT_FOUND, fault(() -> DR.getCompetitionInfo(UNKNOWN_ID)));
    assertEquals(KnownExceptions.DISC_ID_NOT_FOUND, fault(() -> DR.getAthletes(comp, null, null, null, null, UNKNOWN_ID, false)));
    assertEquals(KnownExceptions.TEAM_ID_NOT_FOUND, fault(() -> DR.getAthletesWithRegistrations(UNKNOWN_ID)));
    assertEquals(KnownExceptions.PROVIDER_ID_NOT_FOUND, fault(() -> resultTable(UNKNOWN_ID, new Holder<>())));
  }

  @Test
  void resultTableRanksAsTheResultTypeSays() throws Exception {
    inTrx(true, () -> {
      // times: lower ranks higher, equal values share a rank
      Holder<ResultTableType> type = new Holder<>();
      List<AssignedResultType> times = resultTable(sprint, type);
      assertTrue(type.value.isLowerValuesAreHigherRanked());
      // Sorted ascending: A2 8.7, B2 8.7, B1 9.1, A1 9.5, A3 10.2. B3 has no time and is not in
      // the table.
      assertEquals(List.of(8.7, 8.7, 9.1, 9.5, 10.2), times.stream().map(AssignedResultType::getTimeInSeconds).toList());
      // The tie shares rank 1 and rank 2 is skipped, so the next time gets 3.
      assertEquals(List.of(1, 1, 3, 4, 5), times.stream().map(AssignedResultType::getRank).toList());
      assertEquals(Set.of(a.get(1), b.get(1)), Set.of(times.get(0).getAthleteId(), times.get(1).getAthleteId()));
      assertEquals(a.get(2), times.get(4).getAthleteId());
      // B3's missing sprint time leaves the inputs incomplete.
      assertFalse(type.value.isAllInputsComplete());

      // distances: the best attempt of a row counts, higher ranks higher
      List<AssignedResultType> distances = resultTable(jump, type);
      assertFalse(type.value.isLowerValuesAreHigherRanked());
      assertEquals(2, type.value.getResultsPerRow());
      // a row holds every attempt: one without result is the empty result (id 1)
      assertEquals(List.of(a.get(0), a.get(0), b.get(0), b.get(0), a.get(1), a.get(1)), distances.stream().map(AssignedResultType::getAthleteId).toList());
      assertEquals(Arrays.asList(4.10, 4.50, 4.30, null, 3.80, null), distances.stream().map(AssignedResultType::getDistanceInMeter).toList());
      assertEquals(List.of(1, 1), List.of(distances.get(3).getResultId(), distances.get(5).getResultId()));
      // Every attempt of a row carries the row's rank.
      assertEquals(List.of(1, 1, 2, 2, 3, 3), distances.stream().map(AssignedResultType::getRank).toList());
      assertEquals(List.of(1, 2, 1, 2, 1, 2), distances.stream().map(AssignedResultType::getAttempt).toList());
      return null;
    });
  }

  @Test
  void bonusTimeAggregatorGivesScaledValuePlusOffset() throws Exception {
    inTrx(false, () -> {
      // Scale 2, Offset 10: distances count negative, times positive
      Map<Integer, Integer> aggregators = new TreeMap<>();
      for (int discipline : List.of(jump, sprint)) {
        ResultAggregatorInstanceInfoType info = new ResultAggregatorInstanceInfoType();
        info.setTemplateID(AbstractResultAggregator.BONUS_TIME_TEMPLATE_ID);
        // The parameters are passed as strings: scale "2", then offset "10".
        info.getParameters().addAll(List.of("2", "10"));
        info.getConnectedAggregators().add(discipline);
        Holder<ResultAggregatorInstanceType> created = new Holder<>();
        CM.assignResultAggregator(info, false, created, new Holder<AssignResultAggregatorWarningType>());
        aggregators.put(discipline, created.value.getID());
        assertEquals(List.of("2", "10"), DR.getResultAggregator(created.value.getID()).getParameters());
      }

      Holder<ResultTableType> type = new Holder<>();
      // Asking with an aggregator instance ID gives its computed table, which is always of time
      // type and ranks lower values higher.
      List<AssignedResultType> fromDistances = resultTable(aggregators.get(jump), type);
      assertTrue(type.value.isLowerValuesAreHigherRanked());
      // A1: 10-8.2, 10-9.0; B1: 10-8.6; A2: 10-7.6 -- ranked by the lowest time
      assertEquals(List.of(a.get(0), a.get(0), b.get(0), a.get(1)), fromDistances.stream().map(AssignedResultType::getAthleteId).toList());
      // Offset minus scale times distance: 10 - 2·4.10 = 1.8, 10 - 2·4.50 = 1.0, 10 - 2·4.30 =
      // 1.4, 10 - 2·3.80 = 2.4. The empty attempts of B1 and A2 yield no entry, so there are four,
      // not six.
      assertValues(List.of(1.8, 1.0, 1.4, 2.4), fromDistances);
      // Rows rank by their lowest value: A1 with 1.0, B1 with 1.4, A2 with 2.4.
      assertEquals(List.of(1, 1, 2, 3), fromDistances.stream().map(AssignedResultType::getRank).toList());
      assertTrue(fromDistances.stream().allMatch(r -> r.getType() == ResultValueType.TIME));

      List<AssignedResultType> fromTimes = resultTable(aggregators.get(sprint), type);
      // Scale times time plus offset: 2·8.7 + 10 = 27.4 twice, 2·9.1 + 10 = 28.2, 2·9.5 + 10 =
      // 29.0, 2·10.2 + 10 = 30.4. The tied pair again shares rank 1.
      assertValues(List.of(27.4, 27.4, 28.2, 29.0, 30.4), fromTimes);
      assertEquals(List.of(1, 1, 3, 4, 5), fromTimes.stream().map(AssignedResultType::getRank).toList());
      return null;
    });
  }

  /**
   * Compares time values with a tolerance of 1e-9, because values such as 10 - 8.2 are not exact
   * in floating point.
   */
  private static void assertValues(List<Double> expected, List<AssignedResultType> results) {
    assertEquals(expected.size(), results.size());
    for (int i = 0; i < expected.size(); i++) {
      assertEquals(expected.get(i), results.get(i).getTimeInSeconds(), 1e-9);
    }
  }

  @Test
  void autoDistributionFillsHeatsWithinTheMaximum() throws Exception {
    inTrx(false, () -> {
      // Flags the sprint as changed so that the renewed distribution runs; afterwards the flag
      // reads false.
      DS.setChangedSinceAutodistribution(List.of(sprint), true);
      DS.autoDistributeDisciplineList(List.of(scheduleItem), false);

      Holder<Integer> maxPerHeat = new Holder<>();
      Map<Integer, List<Integer>> sprintHeats = heats(sprint, new Holder<>(), maxPerHeat);
      assertEquals(2, maxPerHeat.value);
      // six starters, the teams taking turns (TEAM_DISTRIBUTED, the default)
      assertEquals(Map.of(1, List.of(a.get(0), b.get(0)), 2, List.of(a.get(1), b.get(1)), 3, List.of(a.get(2), b.get(2))), sprintHeats);
      // no maximum: one heat for all
      assertEquals(Map.of(1, List.of(a.get(0), b.get(0), a.get(1), b.get(1), a.get(2), b.get(2))), heats(jump, new Holder<>(), new Holder<>()));

      Holder<DisciplineType> discipline = new Holder<>();
      DR.getDisciplineInfo(sprint, null, true, discipline, new Holder<>());
      assertFalse(discipline.value.isChangedSinceAutoDistribution());
      return null;
    });
    assertEquals(KnownExceptions.SCHEDULE_ITEM_NOT_FOUND, fault(() -> {
      DS.autoDistributeDisciplineList(List.of(UNKNOWN_ID), false);
      return null;
    }));
  }

  @Test
  void disciplinSetupPutsParticipantsIntoHeatsAndPositions() throws Exception {
    inTrx(false, () -> {
      // Ballwurf has no imported starters, so its heats hold only what is assigned here: A1 and A2
      // in heat 1, A3 in heat 2.
      DS.assignAthleteToHeat(a.get(0), null, ball, 1, false);
      DS.assignAthleteToHeat(a.get(1), null, ball, 1, false);
      DS.assignAthleteToHeat(a.get(2), null, ball, 2, false);
      assertEquals(Map.of(1, List.of(a.get(0), a.get(1)), 2, List.of(a.get(2))), heats(ball, new Holder<>(), new Holder<>()));

      // moving to a taken position swaps, shifting a heat keeps the positions
      PosAssignmentsType move = new PosAssignmentsType();
      move.setAthleteOrTeamID(a.get(1));
      move.setPositionIndex(1);
      // Position index 1 is the first place of the heat, so A2 moves there and A1 takes A2's
      // former place.
      DS.setPosition(ball, List.of(move), false);
      // Heat 2 becomes heat 3 and A3 keeps its position.
      DS.shiftHeat(ball, BigInteger.TWO, BigInteger.valueOf(3));
      // Locks the participant list; the lock is read back through the holder of heats().
      DS.setParticipantListLock(ball, LockType.LOCKED);
      Holder<LockType> lock = new Holder<>();
      assertEquals(Map.of(1, List.of(a.get(1), a.get(0)), 3, List.of(a.get(2))), heats(ball, lock, new Holder<>()));
      assertEquals(LockType.LOCKED, lock.value);

      // heat 0 takes the participant out
      DS.assignAthleteToHeat(a.get(0), null, ball, 0, false);
      assertEquals(Map.of(1, List.of(a.get(1)), 3, List.of(a.get(2))), heats(ball, new Holder<>(), new Holder<>()));
      return null;
    });
    assertEquals(KnownExceptions.DISC_ID_NOT_FOUND, fault(() -> {
      DS.assignAthleteToHeat(a.get(0), null, UNKNOWN_ID, 1, false);
      return null;
    }));
    assertEquals(KnownExceptions.ATHLETE_ID_NOT_FOUND, fault(() -> {
      DS.assignAthleteToHeat(UNKNOWN_ID, null, ball, 1, false);
      return null;
    }));
  }

  @Test
  void dataAquisitionAddsAthletesBibsSquadsAndResults() throws Exception {
    AthleteInfoDataType info = new AthleteInfoDataType();
    AthleteNameType name = new AthleteNameType();
    name.setGivenName("Gina");
    name.setSurName("Groß");
    info.setName(name);
    info.setGender(GenderType.FEMALE);
    info.setYearOfBirth(2013);
    // The bib 77 given at creation is replaced by 78 with setBibToAthlete, so only 78 is read
    // back.
    info.getBib().add(77);
    int added = inTrx(false, () -> {
      AthleteType athlete = DA.addAthlete(info, teamB, comp, false, null);
      DA.setBibToAthlete(athlete.getAthleteId(), 78, true, false, false);

      SquadInfoDataType squadInfo = new SquadInfoDataType();
      squadInfo.setCustomName("Riege Eins");
      // The current order index is copied so that only the name changes.
      squadInfo.setOrderIndex(DR.getSquadInfo(squad).getOrderIndex());
      DA.modifySquad(squad, squadInfo, ac1, List.of(teamA, teamB), false, false, false, false, false);
      return athlete.getAthleteId();
    });
    inTrx(true, () -> {
      Holder<AthleteType> athlete = new Holder<>();
      DR.getAthleteInfo(added, comp, null, false, athlete, new Holder<>());
      assertEquals("Groß", athlete.value.getName().getSurName());
      assertEquals(List.of(78), athlete.value.getBib());
      assertEquals(teamB, athlete.value.getTeam().getTeamId());
      assertEquals("Riege Eins", DR.getSquadInfo(squad).getCustomName());
      return null;
    });

    // a result by bib for an athlete without entry in the discipline is only a warning
    Holder<Integer> participant = new Holder<>();
    Holder<Boolean> notAParticipant = new Holder<>();
    Holder<Integer> resultId = new Holder<>();
    inTrx(false, () -> {
      // The athlete is looked up by bib 78 with no athlete ID. The added athlete has no Sprint
      // entry, so the participant is reported with the flag set and no result is stored.
      DA.setResult(sprint, null, null, null, 78, true, false, time(7.0), 1, participant, notAParticipant, resultId);
      return null;
    });
    assertEquals(added, participant.value);
    assertTrue(notAParticipant.value);
    assertNull(resultId.value);

    // a member over the age class's maximum of 4, a taken bib, an attempt beyond the discipline's
    info.getBib().set(0, 78);
    // Team B already has its three imported athletes plus the added one, which reaches the maximum
    // of 4. A fifth fails on the member limit. With the fourth argument true, the same call fails
    // on the taken bib instead.
    assertEquals(KnownExceptions.TEAM_MEMBER_LIMIT_EXCEEDED_P1, fault(() -> DA.addAthlete(info, teamB, comp, false, null)));
    assertEquals(KnownExceptions.BIB_ALREADY_ASSIGNED_P1, fault(() -> DA.addAthlete(info, teamB, comp, true, null)));
    // Sprint allows one attempt per row, so attempt 2 is refused.
    assertEquals(KnownExceptions.ATTEMPT_NOT_ALLOWED_P2, fault(() -> setResult(sprint, a.get(0), time(9.0), 2)));
    assertEquals(KnownExceptions.TEAM_ID_NOT_FOUND, fault(() -> DA.addAthlete(info, UNKNOWN_ID, comp, true, null)));
    assertEquals(KnownExceptions.DISC_ID_NOT_FOUND, fault(() -> setResult(UNKNOWN_ID, a.get(0), time(9.0), 1)));
  }

  @Test
  void transactionsArePairedPerThread() throws Exception {
    // Opened outside inTrx so that the second start can be seen failing. The finally block closes
    // it in every case.
    WSClients.startTransactionForCurrentThread(true);
    try {
      assertEquals(KnownWebClientExceptions.TRX_START_ERR_ALREADYSTARTED,
          assertThrows(APJRestException.class, () -> WSClients.startTransactionForCurrentThread(true)).getExceptionCode());
    } finally {
      WSClients.rollbackTransactionForCurrentThread();
    }
    // With no transaction open, commit and rollback each fail with their own code.
    assertEquals(KnownWebClientExceptions.NOT_IN_TRX_COMMIT,
        assertThrows(APJRestException.class, WSClients::commitTransactionForCurrentThread).getExceptionCode());
    assertEquals(KnownWebClientExceptions.NOT_IN_TRX_ROLLBACK,
        assertThrows(APJRestException.class, WSClients::rollbackTransactionForCurrentThread).getExceptionCode());
  }
}
