/*
 * Drives the result-list endpoints over HTTP and checks the text taken from the returned PDFs, or
 * from each PDF inside a returned zip. One competition with complete results is created once in
 * setUp and shared by the read-only tests. The selection helper builds a query of every age class
 * and discipline from the disciplines endpoint, lists joins that query onto a list path, and get
 * fetches the raw bytes with the wanted Accept type. Tests that store print marks or new results
 * build their own competition so the shared one stays unchanged. The incomplete-results test first
 * distributes a participants-only competition into heats.
 */
package de.daltalix.webclient.rest.services;

import static de.daltalix.ServerHarness.call;
import static de.daltalix.ServerHarness.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daltalix.ServerHarness;
import de.daltalix.TestData;

import java.io.ByteArrayInputStream;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tools.jackson.databind.JsonNode;

/**
 * The result lists through HTTP on the fixture competition with complete results
 * (TestData.competitionWithResults): in WK III the starters of Gymnasium Nord I run 11, 12 and 13 s
 * and jump 3.10 to 3.30 m, those of Realschule Süd I run 14 to 16 s and jump 3.40 to 3.60 m. The
 * overall evaluation turns a jump into a negative time and ranks a team by its best value, so
 * Realschule Süd I (-3.60) leads Gymnasium Nord I (-3.30).
 */
class ResultsTest {

  /**
   * Set once before all tests, so the read-only tests share this competition and its query instead
   * of building new ones.
   */
  private static int competitionId;
  private static String selection;

  @BeforeAll
  static void setUp() {
    competitionId = TestData.competitionWithResults();
    // selection reads the disciplines of this competition, so the id has to be assigned first.
    selection = selection(competitionId);
  }

  /** Every age class and discipline of the competition as the lists' query. */
  static String selection(int competitionId) {
    // Every pair is appended with a leading '&', and the final substring drops the first one, e.g.
    // '&ageClassId=3&discId=7' becomes 'ageClassId=3&discId=7'.
    StringBuilder query = new StringBuilder();
    // One JSON element per age class, each holding its disciplines; all class ids and discipline
    // ids go into one flat query rather than being grouped per class.
    for (JsonNode group : json(call("GET", "/competitions/" + competitionId + "/disciplines/", null))) {
      query.append("&ageClassId=").append(group.get("ageClass").get("ageClassId").asInt());
      group.get("disciplines").forEach(d -> query.append("&discId=").append(d.get("discipline").get("disciplineId").asInt()));
    }
    // Needs at least one age class: with none, the builder is empty and substring(1) throws.
    return query.substring(1);
  }

  /**
   * Sends no body and only the Accept header, and keeps the body as bytes so PDFs and zips can be
   * parsed.
   */
  static HttpResponse<byte[]> get(String path, String accept) {
    return ServerHarness.callBytes("GET", path, null, "Accept", accept);
  }

  /** The text of a PDF, its whitespace runs (no-break spaces too) made single spaces. */
  static String text(byte[] pdf) {
    // try-with-resources closes the document; load and extraction errors are rethrown unchecked so
    // the tests need not declare them.
    try (PDDocument document = Loader.loadPDF(pdf)) {
      // Collapsing whitespace lets assertions match a whole row such as '1 Realschule Süd I
      // Realschule Süd -3.60', however the PDF splits its cells and lines.
      return new PDFTextStripper().getText(document).replaceAll("[\\s\u00A0]+", " ");
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  static String lists(String list) {
    // Appends the shared selection, so every list covers all age classes and disciplines of the
    // shared competition.
    return "/competitions/" + competitionId + "/results/lists/" + list + "?" + selection;
  }

  private static void assertOverallRanking(String text) {
    // The lower value ranks first: Süd's best jump of 3.60 gives -3.60, which beats Nord's -3.30.
    assertTrue(text.contains("1 Realschule Süd I Realschule Süd -3.60"), text);
    assertTrue(text.contains("2 Gymnasium Nord I Gymnasium Nord -3.30"), text);
  }

  @Test
  void singleResultListsShowTheOverallRankingAndEveryDiscipline() {
    HttpResponse<byte[]> response = get(lists("single"), "application/pdf");

    // The body becomes the failure message, so a server error text shows in the report.
    assertEquals(200, response.statusCode(), new String(response.body()));
    String text = text(response.body());
    assertTrue(text.contains("Ergebnisliste Wettkampf WK III Jungen Stand Endergebnis"), text);
    assertOverallRanking(text);
    assertTrue(text.contains("Ergebnisliste Wettkampf WK IV Mädchen"), text);
    // WK IV is ranked on its own, so its team is first regardless of the WK III values.
    assertTrue(text.contains("1 Gymnasium Nord II Gymnasium Nord -3.30"), text);
    // the discipline pages rank the starters
    assertTrue(text.contains("6 Realschule Süd I (3) Realschule Süd 16.00"), text);
    // Of the six WK III starters, the slowest run of 16.00 places sixth and the best jump of 3.60
    // places first; starter rows show '(3)' after the team name.
    assertTrue(text.contains("1 Realschule Süd I (3) Realschule Süd 3.60"), text);
  }

  @Test
  void teamResultListsRankTheTeamsAndSendTheirPrintHashes() {
    HttpResponse<byte[]> response = get(lists("team"), "application/pdf");

    assertEquals(200, response.statusCode(), new String(response.body()));
    String text = text(response.body());
    assertTrue(text.contains("Mannschaftsergebnisliste Wettkampf WK III Jungen"), text);
    assertOverallRanking(text);
    // The header holds JSON whose idHashMap has one hash per age class, so the two selected age
    // classes give two entries.
    JsonNode hashes = ServerHarness.JSON.readTree(response.headers().firstValue("print-id-hashes").orElseThrow());
    assertEquals(2, hashes.get("idHashMap").size(), hashes.toString());
  }

  @Test
  void teamGroupedResultListsGiveAPagePerTeamWithItsStarters() {
    HttpResponse<byte[]> response = get(lists("teamgrouped"), "application/pdf");

    assertEquals(200, response.statusCode(), new String(response.body()));
    String text = text(response.body());
    for (String team : List.of("Realschule Süd I", "Gymnasium Nord I", "Gymnasium Nord II")) {
      // A team's page is recognised by its name followed by ' Schulen' in the text; all three
      // teams of both age classes must appear.
      assertTrue(text.contains("Mannschaftsergebnis Wettkampf") && text.contains(team + " Schulen"), team + " in " + text);
    }
    assertTrue(text.contains("Position in der Gesamtwertung 1"), text);
    assertTrue(text.contains("Realschule Süd I (3) Realschule Süd 16.00"), text);
  }

  private static List<String> zipEntries(byte[] zip) throws Exception {
    List<String> names = new ArrayList<>();
    try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
      // Entries are read in stream order, which the callers compare against an expected list, and
      // each entry's bytes are read fully before the next entry.
      for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
        names.add(entry.getName());
        // Every entry must be a readable PDF holding a team result page; otherwise text throws or
        // the assertion fails.
        assertTrue(text(in.readAllBytes()).contains("Mannschaftsergebnis"), entry.getName());
      }
    }
    return names;
  }

  @Test
  void teamGroupedResultListsAsZipHoldAPdfPerTeam() throws Exception {
    // prefixName becomes the start of the zip's file name, which is checked through
    // Content-Disposition.
    HttpResponse<byte[]> response = get(lists("teamgrouped") + "&prefixName=Ergebnisse", "application/zip");

    assertEquals(200, response.statusCode(), new String(response.body()));
    assertTrue(response.headers().firstValue("Content-Disposition").orElseThrow().contains("filename=\"Ergebnisse_2025-06-12_"));
    // Spaces in the names turn into underscores and umlauts stay; the expected order is the WK III
    // ranking, then WK IV.
    assertEquals(List.of("Realschule_Süd_I - WK_III_Jungen.pdf", "Gymnasium_Nord_I - WK_III_Jungen.pdf",
        "Gymnasium_Nord_II - WK_IV_Mädchen.pdf"), zipEntries(response.body()));
  }

  @Test
  void teamGroupedUploadPackageFilesThePdfsByEventAndTeam() throws Exception {
    // The octet-stream type asks for a different layout: folders per event and team, with the age
    // class first in each file name.
    HttpResponse<byte[]> response = get(lists("teamgrouped"), "application/octet-stream");

    assertEquals(200, response.statusCode(), new String(response.body()));
    assertEquals(List.of("4711/502/WK_III_Jungen - Realschule_Süd_I.pdf", "4711/501/WK_III_Jungen - Gymnasium_Nord_I.pdf",
        "4711/601/WK_IV_Mädchen - Gymnasium_Nord_II.pdf"), zipEntries(response.body()));
  }

  @Test
  void printHashesChangeWithAResultAndPrintedMarksShowInTheDisciplines() {
    // A fresh competition, because this test stores print marks and a new result that would alter
    // the shared one.
    int competition = TestData.competitionWithResults();
    String path = "/competitions/" + competition + "/results/lists/team";
    String query = "?" + selection(competition);
    JsonNode hashes = json(call("GET", path + "/printhashes" + query, null));
    JsonNode ageClasses = json(call("GET", "/competitions/" + competition + "/disciplines/", null));
    int ageClassId = ageClasses.get(0).get("ageClass").get("ageClassId").asInt();
    // idHashMap is keyed by the age class id written as a string.
    String hash = hashes.get("idHashMap").get(String.valueOf(ageClassId)).asString();
    // Two requests without any change in between return the same hashes, so a later difference can
    // only come from changed data.
    assertEquals(hashes.get("idHashMap"), json(call("GET", path + "/printhashes" + query, null)).get("idHashMap"));

    // markPrinted takes the hash JSON exactly as returned, after which the disciplines endpoint
    // reports the stored hash as the class's printState.
    assertEquals(204, call("PUT", path + "/markPrinted", hashes).statusCode());
    JsonNode printState = json(call("GET", "/competitions/" + competition + "/disciplines/", null)).get(0).get("printState");
    assertEquals(hash, printState.get("hash").asString());

    // Index 1 of the first age class's disciplines is taken as the jump, following the fixture's
    // discipline order.
    int jump = ageClasses.get(0).get("disciplines").get(1).get("discipline").get("disciplineId").asInt();
    // Stores a 4.5 m attempt for heat 1, lane 1, which changes the data behind the hash of this
    // age class.
    assertEquals(200, call("PUT", "/competitions/" + competition + "/disciplines/" + jump + "/results/heat/1/lane/1/attempt/1",
        "{\"type\":\"DISTANCE\",\"distanceInMeter\":4.5}").statusCode());
    assertNotEquals(hash, json(call("GET", path + "/printhashes" + query, null)).get("idHashMap").get(String.valueOf(ageClassId)).asString());

    // markUnprinted takes age class ids rather than hashes, and afterwards printState is null.
    assertEquals(204, call("PUT", path + "/markUnprinted", List.of(ageClassId)).statusCode());
    assertTrue(json(call("GET", "/competitions/" + competition + "/disciplines/", null)).get(0).get("printState").isNull());
  }

  /** A competition with the fixture's participants distributed into heats, without results. */
  static int competitionWithoutResults() {
    // autoDistribute places the participants into heats for every schedule item and leaves every
    // attempt empty.
    int competition = TestData.competitionWithParticipants();
    List<Integer> scheduleItemIds = new ArrayList<>();
    json(call("GET", "/competitions/" + competition + "/schedule/", null)).get("scheduleItems")
        .forEach(item -> scheduleItemIds.add(item.get("scheduleItem").get("scheduleItemId").asInt()));
    assertEquals(204, call("PUT", "/competitions/" + competition + "/disciplines/autoDistribute", scheduleItemIds).statusCode());
    return competition;
  }

  @Test
  void incompleteResultsAreRefusedWhenWarningsAreAsked() {
    int competition = competitionWithoutResults();

    // In WARN mode the server refuses the list with 409 instead of printing it with missing
    // results.
    HttpResponse<String> response = call("GET", "/competitions/" + competition + "/results/lists/team?handleIncompleteWarningMode=WARN&"
        + selection(competition), null);

    assertEquals(409, response.statusCode(), response.body());
    assertEquals("INCOMPLETE_RESULTS", json(response).get("errorCode").asString());
    // The error context lists the result providers still lacking results; four are expected here.
    assertEquals(4, json(response).get("context").get("resultProviderIds").size());
  }
}
