/*
 * Exercises the heat result endpoints on one competition that the @BeforeAll prepares once for the
 * whole class. It takes a competition from ResultsTest that has participants in heats but no
 * results, maps each discipline's portal id to its discipline id, and gives the jump and the
 * sprint two attempts each. It then enters a fixed set of attempts. The helpers build the
 * lane/attempt URL, fail on any store that does not answer 200, fetch one heat, and flatten a lane
 * into "attempt:value:rank" strings so a whole lane is checked with one list. State is shared and
 * never reset, so tests that store results use the ball and run disciplines, and the refused
 * writes must leave the jump and sprint data as it was.
 */
package de.daltalix.webclient.rest.services;

import static de.daltalix.ServerHarness.call;
import static de.daltalix.ServerHarness.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import tools.jackson.databind.JsonNode;

/**
 * The heat results of a discipline on an imported competition with its participants in heats:
 * entering an attempt, reading one heat and all heats, the ranking by the discipline's result type
 * and the errors of invalid input.
 */
class CollectResultsTest {

  /**
   * Set once in the setup; every path the helpers build starts from it.
   */
  private static int competitionId;
  /** Discipline ids by their portal id, e.g. "JTFO_101/JTFO_1002" for WK III Weitsprung. */
  private static final Map<String, Integer> DISCIPLINES = new HashMap<>();

  /**
   * Both ids are read once from DISCIPLINES and both disciplines get two attempts, so each of
   * their lanes lists attempts 1 and 2.
   */
  private static int jump;
  private static int sprint;

  @BeforeAll
  static void competitionWithTwoAttempts() {
    // The competition starts with no results, so every rank checked below comes only from the
    // attempts entered here.
    competitionId = ResultsTest.competitionWithoutResults();
    // The listing groups disciplines, and each entry wraps the discipline object under
    // "discipline", hence the double get.
    for (JsonNode group : json(call("GET", "/competitions/" + competitionId + "/disciplines/", null))) {
      group.get("disciplines").forEach(disc -> DISCIPLINES.put(disc.get("discipline").get("externalCompetitionSystemId").asString(),
          disc.get("discipline").get("disciplineId").asInt()));
    }
    jump = DISCIPLINES.get("JTFO_101/JTFO_1002");
    sprint = DISCIPLINES.get("JTFO_101/JTFO_1001");
    // The settings body is a list of groups, each naming discipline ids and their attempt count.
    // Two attempts is why attempt 3 is refused in Errors and why resultsPerRow is 2.
    HttpResponse<String> response = call("PUT", "/competitions/" + competitionId + "/disciplines/settings",
        "[{\"disciplineIds\":[" + jump + "," + sprint + "],\"attempts\":2,\"specialParameters\":[]}]");
    assertEquals(204, response.statusCode(), response.body());

    // three athletes over two attempts; lane 3 has a result for the second attempt only
    put(jump, 1, 1, 1, "{\"type\":\"DISTANCE\",\"distanceInMeter\":4.10}");
    put(jump, 1, 1, 2, "{\"type\":\"DISTANCE\",\"distanceInMeter\":4.55}");
    put(jump, 1, 2, 1, "{\"type\":\"DISTANCE\",\"distanceInMeter\":4.80}");
    // The second attempt of lane 2 is an info instead of a distance, so that lane's best stays
    // 4.80.
    put(jump, 1, 2, 2, "{\"type\":\"INFO\",\"info\":\"UNG\"}");
    put(jump, 1, 3, 2, "{\"type\":\"DISTANCE\",\"distanceInMeter\":4.55}");

    // Sprint bests: lane 1 has 11.9 from its second run, lane 2 has 11.5 from its only run, and
    // lane 3 has only a DISQ info.
    put(sprint, 1, 1, 1, "{\"type\":\"TIME\",\"timeInSeconds\":12.3}");
    put(sprint, 1, 1, 2, "{\"type\":\"TIME\",\"timeInSeconds\":11.9}");
    put(sprint, 1, 2, 1, "{\"type\":\"TIME\",\"timeInSeconds\":11.5}");
    put(sprint, 1, 3, 2, "{\"type\":\"INFO\",\"info\":\"DISQ\"}");
  }

  private static String path(int disciplineId, int heatNo, int laneNo, int attempt) {
    return "/competitions/" + competitionId + "/disciplines/" + disciplineId + "/results/heat/" + heatNo + "/lane/" + laneNo
        + "/attempt/" + attempt;
  }

  /**
   * Asserting 200 here makes the setup stop at the first attempt that is not stored. The response
   * is returned so a caller can read the stored result back.
   */
  private static HttpResponse<String> put(int disciplineId, int heatNo, int laneNo, int attempt, String result) {
    HttpResponse<String> response = call("PUT", path(disciplineId, heatNo, laneNo, attempt), result);
    assertEquals(200, response.statusCode(), response.body());
    return response;
  }

  private static JsonNode heat(int disciplineId, int heatNo) {
    HttpResponse<String> response = call("GET", "/competitions/" + competitionId + "/disciplines/" + disciplineId + "/results/heat/" + heatNo, null);
    assertEquals(200, response.statusCode(), response.body());
    return json(response);
  }

  /** The attempts of a lane as "attempt:value:rank", with "-" for what is not set. */
  private static List<String> attempts(JsonNode laneResult) {
    // Each entry of "results" is one attempt; an attempt without a result has a null type and a
    // null rank.
    List<String> attempts = new ArrayList<>();
    for (JsonNode result : laneResult.get("results")) {
      // The value is taken from the first non-null field of distanceInMeter, timeInSeconds and
      // info. A distance sent as 4.10 comes back as a JSON number and prints as "DISTANCE=4.1".
      String value = result.get("type").isNull() ? "-"
          : result.get("type").asString() + "=" + (!result.get("distanceInMeter").isNull() ? result.get("distanceInMeter").asString()
              : !result.get("timeInSeconds").isNull() ? result.get("timeInSeconds").asString() : result.get("info").asString());
      attempts.add(result.get("attempt").asInt() + ":" + value + ":" + (result.get("rank").isNull() ? "-" : result.get("rank").asInt()));
    }
    return attempts;
  }

  /**
   * Looks the lane up by its laneNo instead of its array position, and fails the test with an
   * AssertionError if no entry has that number.
   */
  private static JsonNode lane(JsonNode heatResults, int laneNo) {
    for (JsonNode laneResult : heatResults.get("results")) {
      if (laneResult.get("laneNo").asInt() == laneNo) {
        return laneResult;
      }
    }
    throw new AssertionError("no lane " + laneNo);
  }

  /**
   * Checks both the HTTP status and the errorCode of the error body, and passes the body as the
   * failure message.
   */
  private static void assertError(int status, String code, HttpResponse<String> response) {
    assertEquals(status, response.statusCode(), response.body());
    assertEquals(code, json(response).get("errorCode").asString(), response.body());
  }

  @Test
  void setResultForLaneStoresTheAttemptAndReplacesItWhenSetAgain() {
    // The setup enters nothing for the ball discipline, so the result stored here is the only one
    // it has.
    int ball = DISCIPLINES.get("JTFO_102/JTFO_2002");
    HttpResponse<String> response = put(ball, 1, 1, 1, "{\"type\":\"DISTANCE\",\"distanceInMeter\":21.5}");
    assertEquals(21.5, json(response).get("distanceInMeter").asDouble());

    put(ball, 1, 1, 1, "{\"type\":\"DISTANCE\",\"distanceInMeter\":23.75}");

    // The second PUT on the same attempt replaces the first value. As the only result, it ranks 1.
    assertEquals(List.of("1:DISTANCE=23.75:1"), attempts(lane(heat(ball, 1), 1)));
  }

  @Test
  void getHeatResultsGivesEveryLaneWithItsAttemptsAndRanks() {
    JsonNode results = heat(jump, 1);

    // resultsPerRow matches the two attempts configured in the setup.
    assertEquals(2, results.get("resultTableType").get("resultsPerRow").asInt());
    // All six lanes of heat 1 are returned, including lanes without any result.
    assertEquals(6, results.get("results").size());
    JsonNode lane1 = lane(results, 1);
    assertEquals(jump, lane1.get("disciplineId").asInt());
    assertEquals(1, lane1.get("heatNo").asInt());
    assertTrue(lane1.get("participant").get("team").get("subTeamIndex").isNumber());
    // the longest jump ranks first; equal bests share a rank
    assertEquals(List.of("1:DISTANCE=4.1:2", "2:DISTANCE=4.55:2"), attempts(lane1));
    // Lane 2's best of 4.80 ranks 1 on every attempt, including the UNG. Lane 1's best of 4.55
    // ties lane 3's single 4.55, so both rank 2.
    assertEquals(List.of("1:DISTANCE=4.8:1", "2:INFO=UNG:1"), attempts(lane(results, 2)));
    // an attempt without result comes back empty
    assertEquals(List.of("1:-:-", "2:DISTANCE=4.55:2"), attempts(lane(results, 3)));
    // Lane 4 got no results, so both of its attempts have no value and no rank.
    assertEquals(List.of("1:-:-", "2:-:-"), attempts(lane(results, 4)));
  }

  @Test
  void getAllHeatResultsGivesTheLanesOfTheScheduleItemByHeat() {
    // The all-heats endpoint is addressed by the schedule item id from
    // DisciplinesTest.scheduleItem, put in place of the discipline id.
    HttpResponse<String> response = call("GET", "/competitions/" + competitionId + "/disciplines/" + DisciplinesTest.scheduleItem(competitionId, jump) + "/results/", null);

    assertEquals(200, response.statusCode(), response.body());
    // In laneResults the outer index follows the lane (index 1 is lane 2, index 2 is lane 3) and
    // the inner index 0 is heat 1.
    JsonNode laneResults = json(response).get("laneResults");
    assertEquals(6, laneResults.size());
    JsonNode lane2heat1 = laneResults.get(1).get(0);
    assertEquals(2, lane2heat1.get("laneNo").asInt());
    assertEquals(List.of("1:DISTANCE=4.8:1", "2:INFO=UNG:1"), attempts(lane2heat1));
    assertEquals(List.of("1:-:-", "2:DISTANCE=4.55:2"), attempts(laneResults.get(2).get(0)));
  }

  @Nested
  class Ranking {

    @Test
    void theShortestTimeRanksFirstAndOnlyInfosGiveNoRank() {
      // Lane 2's 11.5 beats lane 1's best of 11.9, so lane 2 ranks 1 and lane 1 ranks 2. Lane 3
      // holds only a DISQ info, so it gets no rank.
      JsonNode results = heat(sprint, 1);

      assertEquals(List.of("1:TIME=12.3:2", "2:TIME=11.9:2"), attempts(lane(results, 1)));
      assertEquals(List.of("1:TIME=11.5:1", "2:-:-"), attempts(lane(results, 2)));
      assertEquals(List.of("1:-:-", "2:INFO=DISQ:-"), attempts(lane(results, 3)));
    }

    @Test
    void resultChoicesFollowTheResultType() {
      // The first choice names the discipline's result type; info choices follow as "INFO <code>".
      List<String> jumpChoices = choices(heat(jump, 1));
      List<String> sprintChoices = choices(heat(sprint, 1));

      assertEquals("DISTANCE", jumpChoices.get(0));
      assertTrue(jumpChoices.contains("INFO UNG"), jumpChoices.toString());
      assertEquals("TIME", sprintChoices.get(0));
      // The choices differ by result type: the sprint offers DISQ but not UNG, while the jump
      // offers UNG.
      assertTrue(sprintChoices.contains("INFO DISQ") && !sprintChoices.contains("INFO UNG"), sprintChoices.toString());
    }

    private List<String> choices(JsonNode results) {
      List<String> choices = new ArrayList<>();
      // A choice is rendered as its resultInfo, followed by its info code when that is not null.
      results.get("resultChoices").forEach(c -> choices.add(c.get("resultInfo").asString() + (c.get("info").isNull() ? "" : " " + c.get("info").asString())));
      return choices;
    }
  }

  @Nested
  class Errors {

    @Test
    void aValueOutsideTheResultFormatIsRefused() {
      // Lane 4 of the sprint has no results. A distance sent to a time discipline is refused, and
      // so is a TIME without timeInSeconds, both with 500.
      assertError(500, "RESULT_NOT_ALLOWED_P2", call("PUT", path(sprint, 1, 4, 1), "{\"type\":\"DISTANCE\",\"distanceInMeter\":4.0}"));
      assertError(500, "RESULT_NOT_ALLOWED_P2", call("PUT", path(sprint, 1, 4, 1), "{\"type\":\"TIME\"}"));
      // Attempt 3 lies beyond the two attempts configured for the sprint.
      assertError(500, "ATTEMPT_NOT_ALLOWED_P2", call("PUT", path(sprint, 1, 4, 3), "{\"type\":\"TIME\",\"timeInSeconds\":12.0}"));
      // None of the refused writes stored anything, so lane 4 still has two empty attempts.
      assertEquals(List.of("1:-:-", "2:-:-"), attempts(lane(heat(sprint, 1), 4)));
    }

    @Test
    void aLaneOfAnUnknownHeatHasNoParticipant() {
      // No team sits in lane 1 of heat 9, so the store gets 404. Reading that heat gives an empty
      // list instead of an error.
      assertError(404, "TEAM_ID_NOT_FOUND", call("PUT", path(jump, 9, 1, 1), "{\"type\":\"DISTANCE\",\"distanceInMeter\":4.0}"));
      assertEquals(0, heat(jump, 9).get("results").size());
    }

    @Test
    void aDisciplineOfAnotherCompetitionIsNotFound() {
      // Adding 100000 gives a competition id other than the one that holds the jump discipline.
      String otherCompetition = "/competitions/" + (competitionId + 100_000) + "/disciplines/";
      assertError(404, "DISC_NOT_FOUND_IN_COMPETITION", call("GET", otherCompetition + jump + "/results/heat/1", null));
      assertError(404, "DISC_NOT_FOUND_IN_COMPETITION", call("GET", otherCompetition + DisciplinesTest.scheduleItem(competitionId, jump) + "/results/", null));
      // An unknown discipline id gives DISC_ID_NOT_FOUND, not the error for a discipline of
      // another competition.
      assertError(404, "DISC_ID_NOT_FOUND", call("GET", "/competitions/" + competitionId + "/disciplines/987654321/results/heat/1", null));
    }

    @Test
    void aLockedParticipantListStillTakesResults() {
      int run = DISCIPLINES.get("JTFO_102/JTFO_2001");
      // markPrinted with body "true" marks the run discipline's participant list. The store that
      // follows must still answer 200.
      assertEquals(204, call("PUT", "/competitions/" + competitionId + "/disciplines/markPrinted?disciplineIds=" + run, "true").statusCode());

      put(run, 1, 2, 1, "{\"type\":\"TIME\",\"timeInSeconds\":8.4}");

      assertEquals(List.of("1:TIME=8.4:1"), attempts(lane(heat(run, 1), 2)));
    }
  }
}
