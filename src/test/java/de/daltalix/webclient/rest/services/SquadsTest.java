/*
 * Exercises the squad REST endpoints over HTTP and uses web service clients for setup that no
 * endpoint offers. Every test first calls squadCompetition for a fresh imported competition. It
 * then sends squad JSON built by squad() through put or call, and reads the stored state back
 * through squads, summary and squadId. Setup writes run inside inTrx, which commits on success and
 * rolls back and rethrows on an exception. The nested Rules class covers rejected requests, age
 * classes without squad disciplines, team counts, distributed disciplines and printed schedules.
 */
package de.daltalix.webclient.rest.services;

import static de.daltalix.ServerHarness.call;
import static de.daltalix.ServerHarness.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daltalix.TestData;
import de.daltalix.daltalix.junior.CompetitionManagementPortType;
import de.daltalix.daltalix.junior.CompetitionType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.DisciplineType;
import de.daltalix.daltalix.junior.SquadAssignmentType;
import de.daltalix.webclient.ws.client.WSClients;

import jakarta.xml.ws.Holder;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import tools.jackson.databind.JsonNode;

/**
 * The squad endpoints on an imported competition with participants whose WK III disciplines
 * (75 m, Weitsprung) place their starters by squads.
 */
class SquadsTest {

  /**
   * Clients shared by all tests; every call on them in this class runs inside inTrx.
   */
  private static final DataRetrievalPortType DR = WSClients.getDataRetrievalService();
  private static final CompetitionManagementPortType CM = WSClients.getCompetitionManagementService();

  /**
   * Lets lambdas passed to inTrx call port methods that throw checked exceptions, and return a
   * value.
   */
  interface Work<T> {
    T run() throws Exception;
  }

  /**
   * Opens a transaction bound to the current thread and commits only after the work returns, so a
   * failing setup step is rolled back rather than half written; the caught exception is rethrown
   * unchanged.
   */
  static <T> T inTrx(Work<T> work) throws Exception {
    WSClients.startTransactionForCurrentThread(false);
    try {
      T result = work.run();
      WSClients.commitTransactionForCurrentThread();
      return result;
    } catch (Exception e) {
      WSClients.rollbackTransactionForCurrentThread();
      throw e;
    }
  }

  /** A competition, its WK III age class with squad disciplines, and that age class's two teams. */
  record Comp(int id, int ageClass, int otherAgeClass, List<Integer> squadDiscs, int team1, int team2) {
    /**
     * An empty rest gives the collection URL with a trailing slash; for id 7 and rest
     * "12/orderIndex" the result is /competitions/7/squads/12/orderIndex.
     */
    String path(String rest) {
      return "/competitions/" + id + "/squads/" + rest;
    }
  }

  /**
   * Imports a competition and switches every discipline whose external id starts with "JTFO_101/"
   * to SCHEDULE_MATRIX, collecting their ids in discovery order. ageClass ends as the age class of
   * the last matching discipline, and otherAgeClass as that of the last non-matching one. Both
   * stay 0 if no discipline falls on that side.
   */
  static Comp squadCompetition() throws Exception {
    int competitionId = TestData.competitionWithParticipants();
    return inTrx(() -> {
      List<Integer> squadDiscs = new ArrayList<>();
      int ageClass = 0;
      int other = 0;
      for (DisciplineType disc : DR.getDisciplines(competitionId, null, null)) {
        if (disc.getExternalCompetitionSystemId().startsWith("JTFO_101/")) {
          // no endpoint sets a squad assignment
          disc.setSquadAssignment(SquadAssignmentType.SCHEDULE_MATRIX);
          CM.modifyDisciplin(disc.getDisciplineId(), disc, false, false, false, false, false);
          squadDiscs.add(disc.getDisciplineId());
          ageClass = disc.getAgeClassId();
        } else {
          other = disc.getAgeClassId();
        }
      }
      // team1 and team2 are the first two ids in the order getTeams returns them; fewer than two
      // teams makes get(1) throw.
      List<Integer> teams = DR.getTeams(competitionId, ageClass, null, null).stream().map(t -> t.getTeamId()).toList();
      return new Comp(competitionId, ageClass, other, squadDiscs, teams.get(0), teams.get(1));
    });
  }

  /**
   * Builds one squad entry by string concatenation, with name inserted unescaped and selectedIds
   * always empty. A null orderIndex is written as JSON null, and a null ageClass omits the
   * ageClass key. Tests pass squadId 0 to create a squad. For example, squad(0, "A", 2, 5, 11)
   * gives
   * {"squad":{"squadId":0,"customName":"A","orderIndex":2,"ageClass":{"ageClassId":5},"assignedTeams":[{"teamId":11}]},"selectedIds":{}}.
   */
  static String squad(int squadId, String name, Integer orderIndex, Integer ageClass, int... teams) {
    List<String> teamList = new ArrayList<>();
    for (int team : teams) {
      teamList.add("{\"teamId\":" + team + "}");
    }
    return "{\"squad\":{\"squadId\":" + squadId + ",\"customName\":\"" + name + "\",\"orderIndex\":" + orderIndex
        + (ageClass == null ? "" : ",\"ageClass\":{\"ageClassId\":" + ageClass + "}")
        + ",\"assignedTeams\":[" + String.join(",", teamList) + "]},\"selectedIds\":{}}";
  }

  /**
   * All squads go as one JSON array in a single PUT, so the server judges them as one request;
   * with no squads the body is "[]".
   */
  static HttpResponse<String> put(Comp comp, String... squads) {
    return call("PUT", comp.path(""), "[" + String.join(",", squads) + "]");
  }

  /**
   * Fails the test unless the GET answers 200, and returns the array whose entries each wrap a
   * squad under "squad".
   */
  static JsonNode squads(Comp comp) {
    HttpResponse<String> response = call("GET", comp.path(""), null);
    assertEquals(200, response.statusCode(), response.body());
    return json(response).get("squads");
  }

  /** "name:orderIndex:teamIds" per listed squad, in list order. */
  static List<String> summary(Comp comp) {
    // Teams are joined by List.toString, so one squad with teams 11 and 12 at index 2 reads
    // "Name:2:[11, 12]", with a comma and a space.
    List<String> result = new ArrayList<>();
    for (JsonNode entry : squads(comp)) {
      JsonNode squad = entry.get("squad");
      List<Integer> teams = new ArrayList<>();
      squad.get("assignedTeams").forEach(t -> teams.add(t.get("teamId").asInt()));
      result.add(squad.get("customName").asString() + ":" + squad.get("orderIndex").asInt() + ":" + teams);
    }
    return result;
  }

  /**
   * Returns the id of the first listed squad with that exact name.
   */
  static int squadId(Comp comp, String name) {
    for (JsonNode entry : squads(comp)) {
      if (name.equals(entry.get("squad").get("customName").asString())) {
        return entry.get("squad").get("squadId").asInt();
      }
    }
    throw new AssertionError("no squad " + name);
  }

  /**
   * Checks the status code first, so a wrong status reports the body before the errorCode field is
   * parsed.
   */
  static void assertError(int status, String code, HttpResponse<String> response) {
    assertEquals(status, response.statusCode(), response.body());
    assertEquals(code, json(response).get("errorCode").asString());
  }

  @Test
  void updateSquadsMakesFillsAndRenamesSquads() throws Exception {
    Comp comp = squadCompetition();

    // The order indexes are sent as 2 then 1, and the summary below expects the list sorted by
    // orderIndex instead of request order.
    assertEquals(204, put(comp, squad(0, "Riege A", 2, comp.ageClass(), comp.team1()), squad(0, "Riege B", 1, comp.ageClass(), comp.team2())).statusCode());
    assertEquals(List.of("Riege B:1:[" + comp.team2() + "]", "Riege A:2:[" + comp.team1() + "]"), summary(comp));

    // an existing squad is renamed and takes the other squad's team
    HttpResponse<String> response = put(comp, squad(squadId(comp, "Riege A"), "Riege Nord", 2, comp.ageClass(), comp.team1(), comp.team2()));
    assertEquals(204, response.statusCode(), response.body());
    // Riege B was not in this request and stays with an empty team list, because team2 moved to
    // the renamed squad.
    assertEquals(List.of("Riege B:1:[]", "Riege Nord:2:[" + comp.team1() + ", " + comp.team2() + "]"), summary(comp));

    // a second squad of the same name is reported by that name
    assertEquals(204, put(comp, squad(0, "Riege B", 3, comp.ageClass())).statusCode());
    // The name appears once even though two squads carry it.
    assertEquals("[{\"customName\":\"Riege B\"}]", json(call("GET", comp.path(""), null)).get("duplicateSquadCustomNames").toString());
  }

  @Test
  void getSquadsListsTheAdditionalColumnsOfASquadOrderSchedule() throws Exception {
    Comp comp = squadCompetition();
    inTrx(() -> {
      // The additional columns checked below are expected with this ScheduleMode value set for the
      // competition.
      CM.setUiInfo("ScheduleMode", "SquadOrderOnly", comp.id(), false);
      return null;
    });
    // A null order index is sent for the squad.
    assertEquals(204, put(comp, squad(0, "Riege A", null, comp.ageClass(), comp.team1())).statusCode());

    HttpResponse<String> response = call("GET", comp.path(""), null);
    assertEquals(200, response.statusCode(), response.body());
    JsonNode body = json(response);
    List<String> columns = new ArrayList<>();
    body.get("additionalSquadColumns").forEach(c -> columns.add(c.get("id").asString()));
    assertEquals(List.of("DELAYED_START", "START_DISC", "PLACE"), columns);
    // Index 1 is START_DISC by the order asserted above; its options are keyed by the age class id
    // as a string.
    JsonNode startDisc = body.get("additionalSquadColumns").get(1).get("ageClassIdOptions").get(String.valueOf(comp.ageClass()));
    List<Integer> options = new ArrayList<>();
    startDisc.forEach(o -> options.add(o.get("value").asInt()));
    // The options are the squad discipline ids in the order squadCompetition collected them.
    assertEquals(comp.squadDiscs(), options);
    JsonNode selected = body.get("squads").get(0).get("selectedIds");
    // the imported items keep the first option's place busy longer, so the squad starts with the second
    assertEquals(options.get(1), selected.get("START_DISC").asInt());
    assertEquals(0, selected.get("DELAYED_START").asInt());
  }

  @Test
  void setSquadOrderIndexMovesTheSquadAndShiftsTheOthers() throws Exception {
    Comp comp = squadCompetition();
    assertEquals(204, put(comp, squad(0, "Riege A", 1, comp.ageClass(), comp.team1()), squad(0, "Riege B", 2, comp.ageClass(), comp.team2())).statusCode());

    // Moving Riege B to index 1 pushes Riege A from 1 to 2.
    HttpResponse<String> response = call("PUT", comp.path(squadId(comp, "Riege B") + "/orderIndex"), "{\"orderIndex\":1}");

    assertEquals(204, response.statusCode(), response.body());
    assertEquals(List.of("Riege B:1:[" + comp.team2() + "]", "Riege A:2:[" + comp.team1() + "]"), summary(comp));
  }

  @Test
  void deleteSquadFreesItsTeams() throws Exception {
    Comp comp = squadCompetition();
    assertEquals(204, put(comp, squad(0, "Riege A", 1, comp.ageClass(), comp.team1(), comp.team2())).statusCode());
    // a new squad cannot take a team of another squad
    assertError(500, "TEAM_ASSIGNED_TO_OTHER_SQUAD_P2", put(comp, squad(0, "Riege B", 2, comp.ageClass(), comp.team2())));

    HttpResponse<String> response = call("DELETE", comp.path(String.valueOf(squadId(comp, "Riege A"))), null);

    assertEquals(204, response.statusCode(), response.body());
    // Deleting the only squad leaves the list empty, and team2 becomes free again for the request
    // that failed above.
    assertEquals(List.of(), summary(comp));
    assertEquals(204, put(comp, squad(0, "Riege B", 2, comp.ageClass(), comp.team2())).statusCode());
    assertEquals(List.of("Riege B:2:[" + comp.team2() + "]"), summary(comp));
  }

  @Nested
  class Rules {

    @Test
    void aRejectedSquadRollsBackTheWholeRequest() throws Exception {
      Comp comp = squadCompetition();

      // The first squad is valid and the second lacks an age class; the empty list afterwards
      // shows neither was stored.
      assertError(400, "SQUAD_WITHOUT_AGECLASS", put(comp, squad(0, "Riege A", 1, comp.ageClass(), comp.team1()), squad(0, "Riege B", 2, null, comp.team2())));
      assertEquals(List.of(), summary(comp));
    }

    @Test
    void squadsOfAnAgeClassWithoutSquadDisciplinesAreNotMade() throws Exception {
      Comp comp = squadCompetition();

      // The request is accepted with 204, yet nothing is stored for an age class whose disciplines
      // were not given a squad assignment.
      assertEquals(204, put(comp, squad(0, "Riege M", 1, comp.otherAgeClass())).statusCode());
      assertEquals(List.of(), summary(comp));
    }

    @Test
    void theListCountsTheParticipantsOfEachTeam() throws Exception {
      Comp comp = squadCompetition();
      // The second squad discipline is switched to TEAM_DISTRIBUTED, while the first keeps
      // SCHEDULE_MATRIX.
      int teamDisc = comp.squadDiscs().get(1);
      inTrx(() -> {
        Holder<DisciplineType> disc = new Holder<>();
        // The holder is filled with the current discipline so that only its squad assignment
        // changes; the competition holder is unused.
        DR.getDisciplineInfo(teamDisc, null, null, disc, new Holder<CompetitionType>());
        disc.value.setSquadAssignment(SquadAssignmentType.TEAM_DISTRIBUTED);
        return CM.modifyDisciplin(teamDisc, disc.value, false, false, false, false, false);
      });
      assertEquals(204, put(comp, squad(0, "Riege A", 1, comp.ageClass(), comp.team1())).statusCode());

      HttpResponse<String> response = call("GET", comp.path(""), null);

      assertEquals(200, response.statusCode(), response.body());
      // three athletes each, in the squad and without one
      JsonNode participants = json(response).get("teamIdParticipantsMap");
      assertEquals(3, participants.get(String.valueOf(comp.team1())).asInt());
      assertEquals(3, participants.get(String.valueOf(comp.team2())).asInt());
    }

    @Test
    void aSquadIsScheduledInADistributedDiscipline() throws Exception {
      Comp comp = squadCompetition();
      // After the first squad discipline goes through DisciplinesTest.distribute, a squad for it
      // is still made and listed.
      DisciplinesTest.distribute(comp.id(), comp.squadDiscs().get(0));

      assertEquals(204, put(comp, squad(0, "Riege A", 1, comp.ageClass(), comp.team1())).statusCode());
      assertEquals(List.of("Riege A:1:[" + comp.team1() + "]"), summary(comp));
    }

    @Test
    void changesAfterPrintingNeedIgnorePrinted() throws Exception {
      Comp comp = squadCompetition();
      assertEquals(204, put(comp, squad(0, "Riege A", 1, comp.ageClass(), comp.team1())).statusCode());
      int squadId = squadId(comp, "Riege A");
      // Marks the first squad discipline as printed through the REST API, with "true" as the body.
      assertEquals(204, call("PUT", "/competitions/" + comp.id() + "/disciplines/markPrinted?disciplineIds=" + comp.squadDiscs().get(0), "true").statusCode());

      // Deleting a squad of a printed discipline answers 409, and the size check below shows the
      // squad was kept.
      assertError(409, "SCHEDULE_CHANGE_PRINTED", call("DELETE", comp.path(String.valueOf(squadId)), null));
      assertEquals(1, squads(comp).size());
      // The same delete goes through once ignorePrinted=true is added.
      assertEquals(204, call("DELETE", comp.path(squadId + "?ignorePrinted=true"), null).statusCode());
      assertTrue(squads(comp).isEmpty());
    }
  }
}
