/*
 * Tests the participant endpoints on competitions created from TestData: JTFO registration import
 * with progress sent over a web socket, CSV file import, the participant list download, and the
 * DELETE endpoints that close heat and position gaps. Helpers build JTFO JSON by string
 * concatenation, send CSV bodies as text/csv, and parse the downloaded list into rows, keyed by
 * given name. Setup that no endpoint offers, such as squad placement or team lookup, runs through
 * the JAX-WS ports DR and CM inside SquadsTest.inTrx. Most tests start from
 * competitionWithThreeTeams, so their counts build on its nine athletes.
 */
package de.daltalix.webclient.rest.services;

import static de.daltalix.ServerHarness.call;
import static de.daltalix.ServerHarness.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daltalix.ServerHarness;
import de.daltalix.TestData;
import de.daltalix.daltalix.junior.AssignmentWarningTypeType;
import de.daltalix.daltalix.junior.CompetitionManagementPortType;
import de.daltalix.daltalix.junior.CompetitionType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.DisciplineType;
import de.daltalix.daltalix.junior.SquadAssignmentType;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;
import de.daltalix.webclient.ws.client.WSClients;

import jakarta.xml.ws.Holder;

import java.math.BigInteger;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ObjectNode;

/**
 * The participant endpoints on imported competitions: JTFO and CSV import, the participant list
 * download and closing gaps in the heat lists.
 */
class ParticipantsTest {

  /**
   * Shared web service ports, called only inside SquadsTest.inTrx.
   */
  private static final DataRetrievalPortType DR = WSClients.getDataRetrievalService();
  private static final CompetitionManagementPortType CM = WSClients.getCompetitionManagementService();

  /**
   * Header of the file import. Tests add columns by rewriting it, e.g. replace("\n", ";Riege\n")
   * appends a Riege column and replace(";Jahrgang", "") drops one.
   */
  private static final String CSV_HEADER = "Wettkampf;Mannschaft;Vorname;Nachname;Jahrgang;Geschlecht\n";

  /** Portal registrations: Team A (3 boys) in WK III, Team B (2 girls) and Team C (4 girls) in WK IV. */
  static String jtfoThreeTeams() {
    // Team B and Team C register for the same two WK IV disciplines. The athletes add up to 3 + 2
    // + 4 = 9 after import.
    return "[{\"wettkampfId\":101,\"mannschaften\":[" + team(701, "Team A", "m", 1001, 1002, 100, 101, 102) + "]},"
        + "{\"wettkampfId\":102,\"mannschaften\":[" + team(702, "Team B", "w", 2001, 2002, 200, 201) + ","
        + team(703, "Team C", "w", 2001, 2002, 300, 301, 302, 303) + "]}]";
  }

  /**
   * Each athlete is named "V"+id and "N"+id, e.g. 201 gives V201 N201, so tests find athletes by
   * given name. Every athlete is a starter of its own, and the same starter list is used for both
   * disciplines.
   */
  private static String team(int id, String name, String gender, int disc1, int disc2, int... athleteIds) {
    List<String> athletes = new ArrayList<>();
    List<String> starters = new ArrayList<>();
    for (int a : athleteIds) {
      athletes.add("{\"id\":" + a + ",\"vorname\":\"V" + a + "\",\"nachname\":\"N" + a + "\",\"geschlecht\":\"" + gender + "\",\"jahrgang\":2012}");
      starters.add("{\"teilnehmer\":[" + a + "]}");
    }
    String start = "\"starter\":[" + String.join(",", starters) + "]";
    return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"schule\":{\"name\":\"Schule " + name + "\"},\"teilnehmende\":[" + String.join(",", athletes)
        + "],\"starts\":[{\"disziplinId\":" + disc1 + "," + start + "},{\"disziplinId\":" + disc2 + "," + start + "}]}";
  }

  static int competitionWithThreeTeams() {
    int competitionId = TestData.importedCompetition();
    // Each call yields a new imported competition with the three teams. A failed import stops the
    // test here with the body shown.
    HttpResponse<String> response = call("POST", "/competitions/" + competitionId + "/participants/jtfoimport", jtfoThreeTeams());
    assertEquals(200, response.statusCode(), response.body());
    return competitionId;
  }

  static HttpResponse<String> sendCsv(String method, String path, String csv) {
    // The body is sent as UTF-8 so "Mädchen" and similar values arrive intact. Checked exceptions
    // from send are wrapped so callers need no throws clause.
    try {
      HttpRequest request = HttpRequest.newBuilder(ServerHarness.rest(path)).header("Content-Type", "text/csv")
          .method(method, HttpRequest.BodyPublishers.ofString(csv, StandardCharsets.UTF_8)).build();
      return ServerHarness.HTTP.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** The downloaded participant list as rows of columns, header first, without the byte order mark. */
  static List<String[]> participantList(int competitionId, String query) {
    HttpResponse<String> response = call("GET", "/competitions/" + competitionId + "/participants/" + query, null);
    assertEquals(200, response.statusCode(), response.body());
    List<String[]> rows = new ArrayList<>();
    // The byte order mark is removed and rows are split on CRLF. The limit -1 keeps trailing empty
    // columns, so "a;;" gives three fields instead of one and column indexes stay valid.
    for (String line : response.body().replace("\uFEFF", "").split("\r\n")) {
      rows.add(line.split(";", -1));
    }
    return rows;
  }

  /** Given name to row of the participant list. */
  static Map<String, String[]> athletes(int competitionId) {
    Map<String, String[]> result = new HashMap<>();
    List<String[]> rows = participantList(competitionId, "");
    // Skips the header and keys each row by column 2, Vorname. A later row with the same given
    // name replaces an earlier one.
    for (String[] row : rows.subList(1, rows.size())) {
      result.put(row[2], row);
    }
    return result;
  }

  static int disciplineId(int competitionId, String fullName) {
    for (JsonNode ageClass : json(call("GET", "/competitions/" + competitionId + "/disciplines/", null))) {
      for (JsonNode discipline : ageClass.get("disciplines")) {
        // fullName joins age class and discipline, e.g. "WK IV Mädchen 50 m", so equal discipline
        // names in two age classes are told apart. No match throws IllegalArgumentException with
        // the name.
        if (fullName.equals(discipline.get("discipline").get("fullName").asString())) {
          return discipline.get("discipline").get("disciplineId").asInt();
        }
      }
    }
    throw new IllegalArgumentException(fullName);
  }

  /** Team name to "heat/position" in the discipline's heat list. */
  static Map<String, String> heatPositions(int competitionId, int disciplineId) {
    JsonNode lanes = json(call("GET", "/competitions/" + competitionId + "/disciplines/participantlist?discId=" + disciplineId, null)).get("lanes");
    Map<String, String> result = new HashMap<>();
    // lanes is indexed position first, then heat. The value is 1-based "heat/position", so
    // lanes[0][2] gives "3/1". Every entry is read as a team.
    for (int pos = 0; pos < lanes.size(); pos++) {
      for (int heat = 0; heat < lanes.get(pos).size(); heat++) {
        for (JsonNode entry : lanes.get(pos).get(heat)) {
          result.put(entry.get("participant").get("team").get("team").get("name").asString(), (heat + 1) + "/" + (pos + 1));
        }
      }
    }
    return result;
  }

  static int teamId(int competitionId, String name) throws Exception {
    // findFirst().get() throws when no team of the competition has exactly that name.
    return SquadsTest.inTrx(() -> DR.getTeams(competitionId, null, null, null).stream().filter(t -> name.equals(t.getName())).findFirst().get().getTeamId());
  }

  /** Lets the discipline place its participants by squads (no endpoint changes this). */
  static void useSquads(int disciplineId) throws Exception {
    SquadsTest.inTrx(() -> {
      Holder<DisciplineType> discipline = new Holder<>();
      DR.getDisciplineInfo(disciplineId, null, null, discipline, new Holder<CompetitionType>());
      // Reads the discipline, sets SCHEDULE_MATRIX squad assignment and writes it back, all in one
      // transaction.
      discipline.value.setSquadAssignment(SquadAssignmentType.SCHEDULE_MATRIX);
      return CM.modifyDisciplin(disciplineId, discipline.value, false, false, false, false, false);
    });
  }

  private static void place(int competitionId, int disciplineId, int teamId, int heat, int pos) {
    // The body names only the team ID, with no subTeamIndex.
    HttpResponse<String> response = call("PUT", "/competitions/" + competitionId + "/disciplines/" + disciplineId + "/heat/" + heat + "/position/" + pos,
        "{\"athleteOrTeamId\":" + teamId + "}");
    assertEquals(200, response.statusCode(), response.body());
  }

  private static JsonNode lineError(HttpResponse<String> response) {
    assertEquals(400, response.statusCode(), response.body());
    // A 400 answer must hold exactly one line error; none or several fail the test before it is
    // returned.
    assertEquals(1, json(response).get("lineErrors").size(), response.body());
    return json(response).get("lineErrors").get(0);
  }

  @Nested
  class JtfoImport {

    @Test
    void importsTeamsAndAthletesWithProgressToTheClient() throws Exception {
      int c = TestData.importedCompetition();
      // CopyOnWriteArrayList because the listener adds on the web socket thread while the test
      // thread streams over the list. The client ID future takes the first complete message; later
      // complete calls have no effect.
      List<JsonNode> messages = new CopyOnWriteArrayList<>();
      CompletableFuture<String> clientId = new CompletableFuture<>();
      StringBuilder text = new StringBuilder();
      WebSocket ws = ServerHarness.HTTP.newWebSocketBuilder().buildAsync(URI.create("ws://localhost:" + ServerHarness.port() + "/websocket/progress"),
          new WebSocket.Listener() {
            @Override
            public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
              // a message may come in parts
              text.append(data);
              if (last) {
                // Parsing waits for the last part, then the buffer is reset for the next message.
                JsonNode message = ServerHarness.JSON.readTree(text.toString());
                text.setLength(0);
                clientId.complete(message.get("clientId").asString());
                messages.add(message);
              }
              // The Java WebSocket delivers further messages only after request, so without this
              // the listener would stop after the first one.
              webSocket.request(1);
              return null;
            }
          }).get(10, TimeUnit.SECONDS);

      // The client ID and a reference travel as headers, so the progress messages for this import
      // carry "jtfo-import". The loop waits up to 50 × 100 ms for such a message before the socket
      // is aborted.
      HttpResponse<String> response = call("POST", "/competitions/" + c + "/participants/jtfoimport", jtfoThreeTeams(),
          "statusCallbackClientId", clientId.get(10, TimeUnit.SECONDS), "statusCallbackReference", "jtfo-import");
      assertEquals(200, response.statusCode(), response.body());
      for (int i = 0; i < 50 && messages.stream().noneMatch(m -> "jtfo-import".equals(m.get("reference").asString())); i++) {
        Thread.sleep(100);
      }
      ws.abort();

      Map<String, String[]> athletes = athletes(c);
      assertEquals(9, athletes.size());
      // subList(2, 8) spans Vorname to Mannschaft; "m" is listed as "männlich". For V201, columns
      // 6 to 9 are age class, team, an empty Mannschaftseigenname and the school.
      assertEquals(List.of("V100", "N100", "2012", "männlich", "WK III Jungen", "Team A"), List.of(athletes.get("V100")).subList(2, 8));
      assertEquals(List.of("WK IV Mädchen", "Team B", "", "Schule Team B"), List.of(athletes.get("V201")).subList(6, 10));
      assertEquals("Team C", athletes.get("V303")[7]);
      assertTrue(messages.stream().anyMatch(m -> "jtfo-import".equals(m.get("reference").asString()) && m.get("progressFraction").asDouble() > 0), messages.toString());
    }

    /** The disciplines of the groups where the import's answer finds too few starters of the team. */
    private List<String> shortGroups(HttpResponse<String> response, String team) {
      // Keeps only warnings of the named team of type STARTER_PER_DISCIPLINEGROUP_UNDERSHOOT,
      // mapping each to its group's first discipline name.
      assertEquals(200, response.statusCode(), response.body());
      List<String> groups = new ArrayList<>();
      for (JsonNode t : json(response)) {
        if (team.equals(t.get("team").get("name").asString())) {
          t.get("warnings").forEach(w -> {
            if ("STARTER_PER_DISCIPLINEGROUP_UNDERSHOOT".equals(w.get("warningType").asString())) {
              groups.add(w.get("disciplineGroup").get("disciplines").get(0).get("name").asString());
            }
          });
        }
      }
      return groups;
    }

    @Test
    void warnsOfGroupsWithTooFewRegisteredStarters() throws Exception {
      // Team A's three starters fill 75 m (3 needed), not Weitsprung (6)
      ObjectNode event = TestData.portalEvent();
      ((ObjectNode) event.get("wettkaempfe").get(0).get("disziplinGruppen").get(0)).put("inWertung", 3);
      // The event is changed before the portal import, so the competition is created with that
      // group size; 201 returns the new ID.
      HttpResponse<String> created = call("POST", "/competitions/portalimport", event);
      assertEquals(201, created.statusCode(), created.body());
      int c = json(created).get("id").asInt();
      String path = "/competitions/" + c + "/participants/jtfoimport";

      assertEquals(List.of("Weitsprung"), shortGroups(call("POST", path, jtfoThreeTeams()), "Team A"));
      // with Weitsprung distributed, the registrations still fill 75 m
      DisciplinesTest.distribute(c, disciplineId(c, "WK III Jungen Weitsprung"));
      assertEquals(List.of("Weitsprung"), shortGroups(call("POST", path, jtfoThreeTeams()), "Team A"));

      // a starter taken out of 75 m (heat 0) takes its registration with it
      int teamA = teamId(c, "Team A");
      WSClients.getDisciplinSetupService().assignAthleteToHeat(teamA, BigInteger.valueOf(3), disciplineId(c, "WK III Jungen 75 m"), 0, false);
      // The validation runs straight on the port, since no import follows the change. Its
      // undershoot warnings are mapped to discipline names and compared in order, 75 m then
      // Weitsprung.
      assertEquals(List.of("75 m", "Weitsprung"), SquadsTest.inTrx(() -> DR.validateTeamDisciplineParticipations(List.of(teamA))).get(0)
          .getWarnings().stream().filter(w -> w.getWarningType() == AssignmentWarningTypeType.STARTER_PER_DISCIPLINEGROUP_UNDERSHOOT)
          .map(w -> w.getDisciplineGroup().getDisciplines().get(0).getName()).toList());
    }

    @Test
    void reimportKeepsEachTeamInItsSquad() throws Exception {
      int c = TestData.importedCompetition();
      useSquads(disciplineId(c, "WK IV Mädchen 50 m"));
      useSquads(disciplineId(c, "WK IV Mädchen Ballwurf"));
      assertEquals(200, call("POST", "/competitions/" + c + "/participants/jtfoimport", jtfoThreeTeams()).statusCode());
      // the import put both WK IV teams into one squad; the user moves Team C into a second one
      JsonNode squad = json(call("GET", "/competitions/" + c + "/squads/", null)).get("squads").get(0).get("squad");
      // The age class node is pasted as raw JSON into both entries. Team B stays in the existing
      // squad at orderIndex 1, and Team C goes into a second squad sent with squadId 0 at
      // orderIndex 2.
      String ageClass = squad.get("ageClass").toString();
      String squads = "[{\"squad\":{\"squadId\":" + squad.get("squadId").asInt() + ",\"orderIndex\":1,\"ageClass\":" + ageClass
          + ",\"assignedTeams\":[{\"teamId\":" + teamId(c, "Team B") + "}]},\"selectedIds\":{}},{\"squad\":{\"squadId\":0,\"orderIndex\":2,\"ageClass\":"
          + ageClass + ",\"assignedTeams\":[{\"teamId\":" + teamId(c, "Team C") + "}]},\"selectedIds\":{}}]";
      assertEquals(204, call("PUT", "/competitions/" + c + "/squads/", squads).statusCode());
      int oldTeamC = teamId(c, "Team C");

      // The forced re-import over assigned teams makes them anew with new IDs. Squads are
      // therefore compared by team name and orderIndex, not by ID.
      HttpResponse<String> response = call("POST", "/competitions/" + c + "/participants/jtfoimport?overridePolicy=FORCE_OVERRIDE_ASSIGNED", jtfoThreeTeams());

      assertEquals(200, response.statusCode(), response.body());
      assertTrue(oldTeamC != teamId(c, "Team C"), "the teams were made anew");
      Map<String, Integer> squadOfTeam = new HashMap<>();
      for (JsonNode s : json(call("GET", "/competitions/" + c + "/squads/", null)).get("squads")) {
        for (JsonNode t : s.get("squad").get("assignedTeams")) {
          squadOfTeam.put(t.get("name").asString(), s.get("squad").get("orderIndex").asInt());
        }
      }
      assertEquals(Map.of("Team B", 1, "Team C", 2), squadOfTeam);
    }
  }

  @Nested
  class FileImport {

    private final String path = "/participants/fileimport";

    @Test
    void refusesABadLineAndImportsTheOthersWhenToldToSkip() {
      int c = competitionWithThreeTeams();
      String csv = CSV_HEADER + "WK III Jungen;Team A;Max;Csv;2012;m\nWK IV Mädchen;Team B;Ida;Csv;2012;x\nWK IV Mädchen;Team B;Eva;Csv;2011;weiblich\n";

      JsonNode error = lineError(sendCsv("PUT", "/competitions/" + c + path, csv));
      assertEquals(3, error.get("lineNo").asInt());
      assertEquals("Geschlecht", error.get("column").asString());
      assertEquals("Ida", error.get("line").get("Vorname").asString());
      assertFalse(athletes(c).containsKey("Max"), "nothing kept");

      assertEquals(204, sendCsv("PUT", "/competitions/" + c + path + "?skipLinesWithError=true", csv).statusCode());
      Map<String, String[]> athletes = athletes(c);
      assertEquals(List.of("Max", "Csv", "2012", "männlich", "WK III Jungen", "Team A"), List.of(athletes.get("Max")).subList(2, 8));
      assertEquals(List.of("Eva", "Csv", "2011", "weiblich", "WK IV Mädchen", "Team B"), List.of(athletes.get("Eva")).subList(2, 8));
      assertFalse(athletes.containsKey("Ida"));
      assertEquals(11, athletes.size());
    }

    @Test
    void nextImportReplacesTheAthletesOfTheLastOneAndTakesTheirBibs() {
      int c = competitionWithThreeTeams();
      assertEquals(204, sendCsv("PUT", "/competitions/" + c + path, CSV_HEADER + "WK III Jungen;Team A;Max;Csv;2012;m\n").statusCode());

      // The second file adds a leading Startnummer and a trailing Mannschaftseigenname column. Max
      // from the first file import is removed while the nine JTFO athletes stay, so 9 + 1 = 10.
      // Bib 77 lands in column 1, and "W" is listed as "weiblich".
      HttpResponse<String> response = sendCsv("PUT", "/competitions/" + c + path,
          "Startnummer;" + CSV_HEADER.replace("\n", ";Mannschaftseigenname\n") + "77;WK IV Mädchen;Team C;Lia;Csv;2012;W;Die Schnellen\n");

      assertEquals(204, response.statusCode(), response.body());
      Map<String, String[]> athletes = athletes(c);
      assertFalse(athletes.containsKey("Max"));
      assertEquals(List.of("77", "Lia", "Csv", "2012", "weiblich", "WK IV Mädchen", "Team C", "Die Schnellen"), List.of(athletes.get("Lia")).subList(1, 9));
      assertEquals(10, athletes.size());
    }

    @Test
    void readsCommaSeparatedQuotedFilesAndQuotesAgainOnExport() {
      int c = competitionWithThreeTeams();
      // A byte order mark, commas, CRLF and doubled quotes inside a quoted field are all read, and
      // upper-case "M" maps to "männlich". The export separates by semicolons and quotes the name
      // again with doubled quotes.
      String csv = "\uFEFF" + CSV_HEADER.replace(';', ',').replace("\n", "\r\n") + "\"WK III Jungen\",\"Team A\",\"Anna \"\"Ann\"\"\",Csv,2012,M\r\n";

      assertEquals(204, sendCsv("PUT", "/competitions/" + c + path, csv).statusCode());

      HttpResponse<String> list = call("GET", "/competitions/" + c + "/participants/", null);
      assertTrue(list.body().contains(";\"Anna \"\"Ann\"\"\";Csv;2012;männlich;WK III Jungen;Team A;"), list.body());
    }

    @Test
    void linesOfTwoTeamsNamingOneSquadPutBothIntoIt() throws Exception {
      int c = TestData.importedCompetition();
      // Only the 50 m places by squads here. Both squads get custom names, and the Riege column
      // names "Riege 2" on a Team B line and a Team C line, so both teams must end up in the
      // second squad.
      useSquads(disciplineId(c, "WK IV Mädchen 50 m"));
      assertEquals(200, call("POST", "/competitions/" + c + "/participants/jtfoimport", jtfoThreeTeams()).statusCode());
      JsonNode squad = json(call("GET", "/competitions/" + c + "/squads/", null)).get("squads").get(0).get("squad");
      int ageClass = squad.get("ageClass").get("ageClassId").asInt();
      assertEquals(204, call("PUT", "/competitions/" + c + "/squads/", "[" + SquadsTest.squad(squad.get("squadId").asInt(), "Riege 1", 1, ageClass)
          + "," + SquadsTest.squad(0, "Riege 2", 2, ageClass) + "]").statusCode());

      HttpResponse<String> response = sendCsv("PUT", "/competitions/" + c + path, CSV_HEADER.replace("\n", ";Riege\n")
          + "WK IV Mädchen;Team B;Ida;Csv;2012;w;Riege 2\nWK IV Mädchen;Team C;Eva;Csv;2012;w;Riege 2\n");

      assertEquals(204, response.statusCode(), response.body());
      JsonNode riege2 = json(call("GET", "/competitions/" + c + "/squads/", null)).get("squads").get(1).get("squad");
      assertEquals("Riege 2", riege2.get("customName").asString());
      assertEquals(2, riege2.get("assignedTeams").size(), riege2.toString());
    }

    @Test
    void namesUnknownTeamsEmptyFieldsAndMissingColumns() {
      int c = competitionWithThreeTeams();
      JsonNode error = lineError(sendCsv("PUT", "/competitions/" + c + path, CSV_HEADER + "WK III Jungen;Team X;Max;Csv;2012;m\n"));
      assertEquals(KnownWebClientExceptions.TEAM_NOT_FOUND_IN_COMPETITION.getId().toString(), error.get("errorId").asString());
      assertEquals(2, error.get("lineNo").asInt());

      error = lineError(sendCsv("PUT", "/competitions/" + c + path, CSV_HEADER + "WK III Jungen;Team A;Max;;2012;m\n"));
      assertEquals("Nachname", error.get("column").asString());

      error = lineError(sendCsv("PUT", "/competitions/" + c + path, CSV_HEADER.replace(";Jahrgang", "") + "WK III Jungen;Team A;Max;Csv;m\n"));
      assertEquals(1, error.get("lineNo").asInt());
      assertEquals("Jahrgang", error.get("column").asString());
    }
  }

  @Test
  void downloadsAnEmptyTemplateWithRowsForEveryTeamMember() {
    int c = competitionWithThreeTeams();

    List<String[]> rows = participantList(c, "?useTeams=true");

    // The header fixes the column indexes used across these tests.
    assertEquals("ID;Startnummer;Vorname;Nachname;Jahrgang;Geschlecht;Wettkampf;Mannschaft;Mannschaftseigenname;Schule;Riege", String.join(";", rows.get(0)));
    // the age classes allow 8 members per team
    assertEquals(3 * 8, rows.size() - 1);
    // Team C's 8 rows all have an empty Vorname although four athletes are registered, so the
    // template carries no athlete data. The length check skips rows too short to have a team
    // column.
    assertEquals(8, rows.stream().filter(r -> r.length > 7 && "Team C".equals(r[7]) && r[2].isEmpty()).count());
  }

  @Nested
  class Gaps {

    @Test
    void aHeatUsedInAnyOfTheDisciplinesKeepsItsPlaceInAll() throws Exception {
      int c = competitionWithThreeTeams();
      int sprint = disciplineId(c, "WK IV Mädchen 50 m");
      int ball = disciplineId(c, "WK IV Mädchen Ballwurf");
      // The sprint uses heats 2 and 4 and the ball throw heat 3. Closing heat gaps over both
      // together renumbers the union {2, 3, 4} as 1, 2, 3. The sprint's 2 and 4 thus become 1 and
      // 3, and the ball throw's 3 becomes 2.
      place(c, sprint, teamId(c, "Team B"), 2, 1);
      place(c, sprint, teamId(c, "Team C"), 4, 1);
      place(c, ball, teamId(c, "Team B"), 3, 1);

      // The discipline IDs go in the DELETE body as a list; all of them are renumbered together.
      assertEquals(204, call("DELETE", "/competitions/" + c + "/participants/heat/gaps", List.of(sprint, ball)).statusCode());

      assertEquals(Map.of("Team B", "1/1", "Team C", "3/1"), heatPositions(c, sprint));
      assertEquals(Map.of("Team B", "2/1"), heatPositions(c, ball));
    }

    @Test
    void closingPositionGapsMovesTheParticipantsUp() throws Exception {
      int c = competitionWithThreeTeams();
      int sprint = disciplineId(c, "WK IV Mädchen 50 m");
      // Positions 2 and 4 in heat 1 close up to 1 and 2, keeping their order.
      place(c, sprint, teamId(c, "Team B"), 1, 2);
      place(c, sprint, teamId(c, "Team C"), 1, 4);

      HttpResponse<String> response = call("DELETE", "/competitions/" + c + "/participants/position/gaps", List.of(sprint));

      assertEquals(204, response.statusCode(), response.body());
      assertEquals(Map.of("Team B", "1/1", "Team C", "1/2"), heatPositions(c, sprint));
    }
  }
}
