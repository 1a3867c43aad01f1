/*
 * Builds one fixture competition through web-service and HTTP calls, then fetches each printable
 * discipline and squad document over HTTP and checks the PDF by its extracted text. setUp shares
 * its results with every test, including the nested Refusals tests, through static fields: the
 * competition id and name, the discipline ids by name, and a second competition imported without
 * participants. The order of setUp's steps matters: squad assignments are committed before the
 * squads are stored, heats are distributed only once the squads exist, and the 75 m results go
 * into heat 1 only after distribution. Refusals checks the status and error code each endpoint
 * gives when there is nothing valid to print.
 */
package de.daltalix.webclient.documents;

import static de.daltalix.ServerHarness.call;
import static de.daltalix.ServerHarness.callBytes;
import static de.daltalix.ServerHarness.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daltalix.ServerHarness;
import de.daltalix.TestData;
import de.daltalix.daltalix.junior.CompetitionManagementPortType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.DisciplineType;
import de.daltalix.daltalix.junior.SquadAssignmentType;
import de.daltalix.daltalix.junior.TeamType;
import de.daltalix.webclient.ws.client.WSClients;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import tools.jackson.databind.node.ObjectNode;

/**
 * The printed lists of the disciplines and squads, through HTTP, on the fixture competition with
 * its participants, one squad per team, the heats distributed and results of the first 75 m heat
 * (squad "Riege Gymnasium Nord I"); each PDF checked by its text. The disciplines get their squad
 * assignment after the import, so the import's schedule items stay beside the squads' own: the
 * heat lists and team overview are asked to ignore squads with different starts.
 */
class DisciplineListsPrintTest {

  /**
   * Both clients are used only inside the thread's transaction opened in setUp.
   */
  private static final DataRetrievalPortType DR = WSClients.getDataRetrievalService();
  private static final CompetitionManagementPortType CM = WSClients.getCompetitionManagementService();

  private static int competitionId;
  private static String competitionName;
  /**
   * Filled by setUp with ids keyed by discipline name, such as "75 m". A name that is not present
   * yields null, and the request path then contains "null".
   */
  private static final Map<String, Integer> disciplineIds = new HashMap<>();
  /** Imported without participants, its disciplines named by short names no documentation maps. */
  private static int emptyCompetitionId;

  /**
   * Runs once before all tests, the nested ones included, and every test only reads what it
   * stores.
   */
  @BeforeAll
  static void setUp() throws Exception {
    competitionId = TestData.competitionWithParticipants();
    // The competition name is read back from the server because every document's text is expected
    // to contain it.
    competitionName = json(call("GET", path("/infos"), null)).get("competition").get("name").asString();

    List<Map<String, Object>> squads = new ArrayList<>();
    // The discipline changes run in one transaction bound to this thread, which the code below
    // either commits or rolls back.
    WSClients.startTransactionForCurrentThread(false);
    try {
      for (DisciplineType discipline : DR.getDisciplines(competitionId, null, null)) {
        // no endpoint sets a squad assignment
        discipline.setSquadAssignment(SquadAssignmentType.SCHEDULE_MATRIX);
        CM.modifyDisciplin(discipline.getDisciplineId(), discipline, false, false, false, false, false);
        // The map is filled inside the loop, so it holds the same disciplines that were just
        // modified.
        disciplineIds.put(discipline.getName(), discipline.getDisciplineId());
      }
      for (TeamType team : DR.getTeams(competitionId, null, null, null)) {
        // Each team gets one squad named "Riege " plus the team name, assigned only that team and
        // that team's age class. orderIndex counts the squads already added, so the first team
        // gets 1 and the third gets 3.
        squads.add(Map.of("squad", Map.of("squadId", 0, "customName", "Riege " + team.getName(), "orderIndex", squads.size() + 1,
            "ageClass", Map.of("ageClassId", team.getAgeClass().getAgeClassId()), "assignedTeams", List.of(Map.of("teamId", team.getTeamId()))),
            "selectedIds", Map.of()));
      }
      // The commit happens before any HTTP call, so the assignments are stored before the squads
      // and the distribution that follow.
      WSClients.commitTransactionForCurrentThread();
    } catch (Exception e) {
      // On failure the transaction is rolled back and the exception is rethrown, so setUp fails
      // instead of leaving a half-built fixture.
      WSClients.rollbackTransactionForCurrentThread();
      throw e;
    }
    assertEquals(204, call("PUT", path("/squads/"), squads).statusCode());
    // Every schedule item id is passed, so the heats of all disciplines are distributed.
    assertEquals(204, call("PUT", path("/disciplines/autoDistribute"), scheduleItemIds()).statusCode());
    // The time is built from the lane number: lane 1 gives 11.21 and lane 3 gives 13.23, which the
    // heat result protocol test looks for.
    for (int lane = 1; lane <= 3; lane++) {
      HttpResponse<String> result = call("PUT", path("/disciplines/" + disciplineIds.get("75 m") + "/results/heat/1/lane/" + lane + "/attempt/1"),
          "{\"type\":\"TIME\",\"timeInSeconds\":1" + lane + ".2" + lane + "}");
      assertEquals(200, result.statusCode(), result.body());
    }

    // The same portal event is imported again with "X" put before each discipline's short name,
    // and the result becomes the competition without participants.
    ObjectNode empty = TestData.portalEvent();
    empty.get("wettkaempfe").forEach(wk -> wk.get("disziplinGruppen").forEach(group -> group.get("disziplinen")
        .forEach(d -> ((ObjectNode) d).put("kuerzel", "X" + d.get("kuerzel").asString()))));
    emptyCompetitionId = json(call("POST", "/competitions/portalimport", empty)).get("id").asInt();
  }

  /**
   * Prefixes a path with the main competition only; tests on the empty competition build their
   * paths themselves.
   */
  private static String path(String rest) {
    return "/competitions/" + competitionId + rest;
  }

  /**
   * Collects the event ids of every wkaTypes entry in response order, so get(0) in Refusals is the
   * first listed event.
   */
  private static List<Integer> scheduleItemIds() {
    List<Integer> ids = new ArrayList<>();
    json(call("GET", path("/schedule/types"), null)).get("wkaTypes")
        .forEach(type -> type.get("events").forEach(event -> ids.add(event.get("id").asInt())));
    return ids;
  }

  /** The PDF's text with all white space as single blanks. */
  private static String text(byte[] pdf) throws Exception {
    // Collapsing white space lets the assertions match phrases that the PDF breaks across lines.
    try (PDDocument document = Loader.loadPDF(pdf)) {
      return new PDFTextStripper().getText(document).replaceAll("\\s+", " ");
    }
  }

  /**
   * The body goes into the status message so a failing request shows the server's error. A missing
   * Content-Type header becomes "", which fails the check.
   */
  private static String pdfText(HttpResponse<byte[]> response) throws Exception {
    assertEquals(200, response.statusCode(), new String(response.body()));
    assertEquals("application/pdf", response.headers().firstValue("Content-Type").orElse(""));
    return text(response.body());
  }

  /**
   * Every part is checked on its own. The lambda builds the long message only when a check fails.
   */
  private static void assertContains(String text, String... parts) {
    for (String part : parts) {
      assertTrue(text.contains(part), () -> "missing '" + part + "' in: " + text);
    }
  }

  /** The documentation upload: a PDF body. */
  private static HttpResponse<byte[]> postPdf(String path, byte[] pdf) throws Exception {
    // The raw bytes are sent with an application/pdf content type, which the JSON-based harness
    // calls are not used for.
    return ServerHarness.HTTP.send(HttpRequest.newBuilder(ServerHarness.rest(path)).header("Content-Type", "application/pdf")
        .POST(HttpRequest.BodyPublishers.ofByteArray(pdf)).build(), HttpResponse.BodyHandlers.ofByteArray());
  }

  private static void assertError(int status, String errorCode, HttpResponse<?> response) {
    // Handles both byte and string bodies, decoding bytes as UTF-8, so PDF and JSON requests share
    // one check.
    String body = response.body() instanceof byte[] bytes ? new String(bytes, StandardCharsets.UTF_8) : (String) response.body();
    assertEquals(status, response.statusCode(), body);
    assertEquals(errorCode, ServerHarness.JSON.readTree(body).get("errorCode").asString());
  }

  @Test
  void heatListsShowEveryHeatWithItsSquadAndStarters() throws Exception {
    // An empty selection list still yields all four disciplines' lists, as the asserted titles
    // show.
    String text = pdfText(callBytes("POST", path("/disciplines/participantheatlists?ignoreSquadsWithDifferentStarts=true"), "[]"));

    assertContains(text, competitionName, "Laufliste 75 m", "Laufliste 50 m", "Wettkampfliste Weitsprung", "Wettkampfliste Ballwurf",
        "Riege Gymnasium Nord I", "Riege Realschule Süd I", "N9001", "N9006", "N9103", "Realschule Süd I");
  }

  @Test
  void heatResultProtocolShowsTheHeatsResults() throws Exception {
    String text = pdfText(callBytes("GET", path("/disciplines/" + disciplineIds.get("75 m") + "/heats/1/results"), null,
        "Accept", "application/pdf"));

    assertContains(text, competitionName, "Ergebnisprotokoll 75 m", "Riege Gymnasium Nord I", "N9001", "11.21", "13.23");
    // N9004 is not expected in this document, which shows the protocol is limited to the requested
    // heat.
    assertFalse(text.contains("N9004"), text);
  }

  @Test
  void laneListsShowEachLanesStarters() throws Exception {
    // The lane lists are requested without the ignoreSquadsWithDifferentStarts flag.
    String text = pdfText(callBytes("POST", path("/disciplines/participantlanelists"), "[]"));

    assertContains(text, competitionName, "Bahnliste Bahn 1", "Bahnliste Bahn 3", "75 m", "50 m", "V9001 N.", "V9101 N.", "Gymnasium Nord II");
  }

  @Test
  void teamOverviewShowsEachTeamWithTeacherCoachAndStarts() throws Exception {
    String text = pdfText(callBytes("GET", path("/disciplines/teamoverview?ignoreSquadsWithDifferentStarts=true"), null,
        "Accept", "application/pdf"));

    assertContains(text, competitionName, "Mannschaftsübersicht", "Gymnasium Nord I", "Realschule Süd I", "Gymnasium Nord II",
        "Lea Lehr", "Bo Betreu", "75 m (WK III Jungen)", "Ballwurf (WK IV Mädchen)", "N9005");
  }

  @Test
  void teamOverviewUploadPackageHoldsOnePdfPerTeam() throws Exception {
    HttpResponse<byte[]> response = callBytes("GET", path("/disciplines/teamoverview?ignoreSquadsWithDifferentStarts=true"), null,
        "Accept", "application/octet-stream");
    assertEquals(200, response.statusCode(), new String(response.body()));

    Map<String, String> texts = new HashMap<>();
    // readAllBytes on a ZipInputStream reads only to the end of the current entry, so each map
    // value is one team's PDF.
    try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(response.body()))) {
      for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
        texts.put(entry.getName(), text(zip.readAllBytes()));
      }
    }
    // Three entries are expected, one per team of the fixture.
    assertEquals(3, texts.size(), texts.keySet().toString());
    String nord = texts.get("4711/501/WK_III_Jungen - Gymnasium_Nord_I.pdf");
    assertContains(nord, competitionName, "Gymnasium Nord I", "N9001", "Lea Lehr");
    assertFalse(nord.contains("N9004"), nord);
    assertContains(texts.get("4711/601/WK_IV_Mädchen - Gymnasium_Nord_II.pdf"), "Gymnasium Nord II", "N9101");
  }

  @Test
  void participantOverviewListsEveryDisciplinesParticipants() throws Exception {
    HttpResponse<byte[]> response = callBytes("GET", path("/disciplines/participantoverview?prefixName=Teilnehmer"), null,
        "Accept", "application/pdf");

    assertContains(pdfText(response), competitionName, "Teilnehmerliste 75 m", "Teilnehmerliste Ballwurf", "Riege Realschule Süd I",
        "N9004", "N9102");
    // The prefixName value starts the file name given in Content-Disposition.
    assertTrue(response.headers().firstValue("Content-Disposition").orElse("").contains("Teilnehmer_2025-06-12_"));
  }

  @Test
  void documentationPutsTheUploadedPdfBeforeTheDisciplinesDescriptions() throws Exception {
    // A one-page blank PDF serves as the uploaded cover. Because it is empty, its page can be told
    // apart from the description pages.
    ByteArrayOutputStream cover = new ByteArrayOutputStream();
    try (PDDocument document = new PDDocument()) {
      document.addPage(new PDPage());
      document.save(cover);
    }
    HttpResponse<byte[]> response = postPdf(path("/disciplines/documentation?prefixName=Doku"), cover.toByteArray());

    String text = pdfText(response);
    assertContains(text, "Disziplinbeschreibung: Sprint", "Disziplinbeschreibung: Weitsprung", "Disziplinbeschreibung: Wurf");
    try (PDDocument document = Loader.loadPDF(response.body())) {
      // Five pages are expected: the blank cover followed by the description pages.
      assertEquals(5, document.getNumberOfPages());
      PDFTextStripper firstPage = new PDFTextStripper();
      // Extracting only page 1 and finding no text shows that the uploaded PDF comes first.
      firstPage.setEndPage(1);
      assertEquals("", firstPage.getText(document).trim());
      // The prefixName value also becomes the document title.
      assertEquals("Doku", document.getDocumentInformation().getTitle());
    }
  }

  @Test
  void squadOverviewListsEachSquadsTeam() throws Exception {
    String text = pdfText(callBytes("GET", path("/squads/overviewlist"), null, "Accept", "application/pdf"));

    assertContains(text, competitionName, "Riegenübersicht", "Riege Gymnasium Nord I", "Riege Realschule Süd I", "Realschule Süd",
        "WK IV Mädchen", "Gymnasium Nord II");
  }

  @Nested
  class Refusals {

    @Test
    void heatResultProtocolWithMissingResultsAsksFirst() {
      // Heat 2 of 75 m has no results in setUp, so the server answers 409 instead of printing.
      assertError(409, "MISSING_RESULTS_WARNING",
          call("GET", path("/disciplines/" + disciplineIds.get("75 m") + "/heats/2/results"), null, "Accept", "application/pdf"));
    }

    @Test
    void documentationRefusesAnUploadThatIsNoPdf() throws Exception {
      assertError(400, "INVALID_PDF_DOCUMENT_UPLOADED", postPdf(path("/disciplines/documentation"), "kein PDF".getBytes()));
    }

    @Test
    void heatListsWithOnlyEmptyHeatSelectionsHaveNothingToPrint() {
      // One selection with an empty heats list leaves nothing to print, unlike the empty selection
      // list used above, which prints everything.
      assertError(404, "NOTHING_TO_PRINT",
          call("POST", path("/disciplines/participantheatlists"), "[{\"scheId\":" + scheduleItemIds().get(0) + ",\"heats\":[]}]"));
    }

    @Test
    void listsOfACompetitionWithoutParticipantsHaveNothingToPrint() {
      String empty = "/competitions/" + emptyCompetitionId;
      assertError(404, "NOTHING_TO_PRINT", call("GET", empty + "/disciplines/participantoverview", null, "Accept", "application/pdf"));
      assertError(404, "NOTHING_TO_PRINT_SQUAD_TEAM", call("GET", empty + "/squads/overviewlist", null, "Accept", "application/pdf"));
      // Only the status is checked for the team overview.
      assertEquals(404, call("GET", empty + "/disciplines/teamoverview", null, "Accept", "application/pdf").statusCode());
    }

    @Test
    void documentationOfDisciplinesWithoutDescriptionHasNothingToPrint() throws Exception {
      // Even an empty upload gets 404 rather than the invalid-PDF 400, because this competition's
      // disciplines have no description.
      assertError(404, "NOTHING_TO_PRINT_DISC_DOCU", postPdf("/competitions/" + emptyCompetitionId + "/disciplines/documentation", new byte[0]));
    }
  }
}
