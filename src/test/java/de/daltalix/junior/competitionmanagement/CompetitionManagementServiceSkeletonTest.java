/*
 * Drives the competition management SOAP endpoint of the shared test server with hand-built
 * envelopes and reads each answer as a DOM document. The helpers build the request XML, call the
 * endpoint with a chosen HttpClient, and pick out texts or fault strings by tag name.
 * exportCompetition turns a competition back into its XML stream, which is how the tests check
 * what was stored. The nested groups cover the plain operations, the refusal of unsupported
 * aggregator inputs, and a client transaction held across several calls in one HTTP session.
 */
package de.daltalix.junior.competitionmanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daltalix.ServerHarness;
import de.daltalix.exceptions.KnownExceptions;
import de.daltalix.exceptions.Languages;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.net.CookieManager;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The competition management web service, called with plain SOAP 1.1 envelopes over HTTP. A client
 * that keeps the HTTP session cookie keeps its client transaction between calls.
 */
class CompetitionManagementServiceSkeletonTest {

  /**
   * The namespace of the operation elements, also used as the prefix of the SOAPAction header.
   */
  private static final String NS = "http://www.meetsoft.example/MeetSoft/Junior/";
  /**
   * An id that no competition of these tests is expected to have, used to get
   * COMPETITION_NOT_FOUND from every operation.
   */
  private static final int UNKNOWN_ID = 987654;

  /** One SOAP client: its own cookie store, so its own session. */
  private static HttpClient newClient() {
    // Each CookieManager keeps its own cookies, so every client made here has its own HTTP session
    // and with it its own transaction state.
    return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
  }

  /**
   * The shared client for calls that must stay outside any test's transaction; tests that begin a
   * transaction create their own client.
   */
  private static final HttpClient CLIENT = newClient();

  private static Document call(HttpClient client, String operation, String parameters) throws Exception {
    // The operation element carries the namespace, and parameters are inserted as raw XML, so any
    // text in them must already be escaped, as xml does for the import stream.
    String envelope = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body><j:" + operation + " xmlns:j=\"" + NS + "\">"
        + parameters + "</j:" + operation + "></S:Body></S:Envelope>";
    HttpRequest request = HttpRequest.newBuilder(ServerHarness.uri("/CompetitionManagementService"))
        .header("Content-Type", "text/xml; charset=utf-8").header("SOAPAction", "\"" + NS + operation + "\"")
        .POST(HttpRequest.BodyPublishers.ofString(envelope, StandardCharsets.UTF_8)).build();
    // The body is parsed whatever the HTTP status, so a SOAP fault, which SOAP 1.1 sends with
    // status 500, still yields a document with a faultstring.
    HttpResponse<byte[]> response = client.send(request, HttpResponse.BodyHandlers.ofByteArray());
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(response.body()));
  }

  /** Calls the operation and fails on a fault. */
  private static Document ok(String operation, String parameters) throws Exception {
    return ok(CLIENT, operation, parameters);
  }

  private static Document ok(HttpClient client, String operation, String parameters) throws Exception {
    Document answer = call(client, operation, parameters);
    // Uses the operation name as the failure message, so a failed assert names the call.
    assertNull(text(answer, "faultstring"), operation);
    return answer;
  }

  /** The fault text of the call, null without a fault. */
  private static String fault(HttpClient client, String operation, String parameters) throws Exception {
    // Returns null when the answer has no faultstring, so comparing the result with a message
    // checks both that the call failed and why.
    return text(call(client, operation, parameters), "faultstring");
  }

  private static String message(KnownExceptions code, String... parameters) {
    // Faults are compared with the English text of the known exception, with its parameters filled
    // in.
    return code.getFormattedMsg(Languages.EN, parameters);
  }

  private static String text(Document document, String tag) {
    NodeList nodes = document.getElementsByTagName(tag);
    // The factory is not namespace aware, so tags match as written, and the first matching element
    // in document order wins wherever it is nested.
    return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
  }

  private static int id(Document document, String tag) {
    // Throws NumberFormatException when the tag is missing, because text then returns null.
    return Integer.parseInt(text(document, tag));
  }

  /** The text of the child of each element with the given tag. */
  private static List<String> texts(Document document, String tag, String child) {
    List<String> result = new ArrayList<>();
    NodeList nodes = document.getElementsByTagName(tag);
    for (int i = 0; i < nodes.getLength(); i++) {
      // Searches all descendants, not only direct children, so a deeper element with the same name
      // also counts.
      NodeList children = ((Element) nodes.item(i)).getElementsByTagName(child);
      for (int j = 0; j < children.getLength(); j++) {
        result.add(children.item(j).getTextContent());
      }
    }
    return result;
  }

  private static String xml(String text) {
    // & is replaced first, so the ampersands that &lt; and &gt; add are not escaped a second time.
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  private static String exportXml(int competitionId) throws Exception {
    // The export answer holds the competition's XML as escaped text in XmlStream; ok makes the
    // test fail on a fault.
    return text(ok("exportCompetition", "<CompetitionID>" + competitionId + "</CompetitionID>"), "XmlStream");
  }

  private static Document export(int competitionId) throws Exception {
    // Parses the exported stream itself, so its elements can be searched with text and texts.
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(exportXml(competitionId))));
  }

  private static String unique(String prefix) {
    return prefix + " " + UUID.randomUUID();
  }

  private static int createCompetition(HttpClient client, String name) throws Exception {
    // The new competition's id is read from the first id element of the answer.
    return id(ok(client, "createCompetition", "<CompetitionInfo><name>" + name + "</name><date>2026-06-01</date></CompetitionInfo>"), "id");
  }

  private static String ageClassInfo(String name, String externalId) {
    // Team size limits of 2 to 8 and empty gender constraints for every age class; only the name
    // and external id change between tests.
    return "<AgeClassInfo><teamParticipantsConstraints><maxValue>8</maxValue><minValue>2</minValue></teamParticipantsConstraints>"
        + "<maleParticipantsConstraints/><femaleParticipantsConstraints/><name>" + name + "</name>"
        + "<externalCompetitionSystemId>" + externalId + "</externalCompetitionSystemId>"
        + "<allParticipantsAreRegisteredAutomatically>false</allParticipantsAreRegisteredAutomatically><readOnlySchedule>false</readOnlySchedule></AgeClassInfo>";
  }

  private static String disciplineInfo(String name, int attempts, int ageClassId, String externalId) {
    // Every discipline is assigned by lane and ranks lower values higher; only the name, attempts
    // per row, age class and external id change.
    return "<DisciplinInfo><teamParticipantsConstraints/><maleParticipantsConstraints/><femaleParticipantsConstraints/><name>" + name + "</name>"
        + "<resultAssignment>BY_LANE</resultAssignment><resultTableType><resultsPerRow>" + attempts + "</resultsPerRow><team>false</team>"
        + "<lowerValuesAreHigherRanked>true</lowerValuesAreHigherRanked><resultUnitPattern>0.00</resultUnitPattern>"
        + "<allInputsComplete>false</allInputsComplete></resultTableType><ageClassId>" + ageClassId + "</ageClassId>"
        + "<resultPerRowConstraint/><externalCompetitionSystemId>" + externalId + "</externalCompetitionSystemId></DisciplinInfo>";
  }

  private static int createDiscipline(int competitionId, int ageClassId, String name, int attempts) throws Exception {
    // The external id ties the discipline to portal discipline 34 of competition 12, which matches
    // the wettkampfId and disziplinId in REGISTRATIONS.
    return id(ok("createDisciplin", disciplineInfo(name, attempts, ageClassId, "JTFO_12/JTFO_34") + "<CompetitionID>" + competitionId + "</CompetitionID>"),
        "disciplineId");
  }

  /** Age class of portal competition 12 with its discipline 34 (a sprint), as a JTFO import expects. */
  private record Setup(int competition, int ageClass, int discipline) {
  }

  /**
   * Creates the competition, an age class with external id JTFO_12 and a sprint with one attempt,
   * all through the shared client and outside any transaction.
   */
  private static Setup setUp(String name) throws Exception {
    int competition = createCompetition(CLIENT, name);
    int ageClass = id(ok("createAgeClass", ageClassInfo("U12", "JTFO_12") + "<CompetitionID>" + competition + "</CompetitionID>"), "ageClassId");
    return new Setup(competition, ageClass, createDiscipline(competition, ageClass, "Sprint 50 m", 1));
  }

  /**
   * Two teams for portal competition 12, with three starts in discipline 34: two single starters
   * in the first team and one in the second.
   */
  private static final String REGISTRATIONS = """
      [{"wettkampfId": 12, "mannschaften": [
        {"id": 501, "name": "Gymnasium Nord I", "schule": {"name": "Gymnasium Nord"},
         "verantwortlichePerson": {"vorname": "Eva", "nachname": "Lang", "email": "eva@example.org"},
         "teilnehmende": [{"id": 9001, "vorname": "Ida", "nachname": "Berg", "geschlecht": "w", "jahrgang": 2011},
                          {"id": 9002, "vorname": "Max", "nachname": "Stein", "geschlecht": "m", "jahrgang": 2012}],
         "starts": [{"disziplinId": 34, "starter": [{"teilnehmer": [9001]}, {"teilnehmer": [9002]}]}]},
        {"id": 502, "name": "Realschule Süd I", "schule": {"name": "Realschule Süd"},
         "teilnehmende": [{"id": 9003, "vorname": "Ole", "nachname": "Hahn", "geschlecht": "m", "jahrgang": 2011}],
         "starts": [{"disziplinId": 34, "starter": [{"teilnehmer": [9003]}]}]}]}]
      """;

  private static String importParticipants(int competitionId) {
    // The JSON is embedded as element text, so it is escaped with xml first.
    return "<competitionId>" + competitionId + "</competitionId><importStreamFormat>JTFO_1_0</importStreamFormat><importStream>"
        + xml(REGISTRATIONS) + "</importStream>";
  }

  /**
   * Parameters of a writable beginTransaction with an empty progress reference.
   */
  private static final String BEGIN = "<readonly>false</readonly><progressReference/>";

  /**
   * Calls each operation through the shared client and checks its answer, or the exported
   * competition where the answer does not show the result.
   */
  @Nested
  class Operations {

    @Test
    void createsCompetitionAgeClassDisciplineAndPlace() throws Exception {
      String name = unique("Sportfest");
      Document competition = ok("createCompetition", "<CompetitionInfo><name>" + name + "</name><date>2026-06-01</date></CompetitionInfo>");
      assertEquals(name, text(competition, "name"));
      // startsWith leaves room for a time or zone after the date in the answer.
      assertTrue(text(competition, "date").startsWith("2026-06-01"));
      int competitionId = id(competition, "id");

      // The name is sent with a trailing tab and space, and the next assert shows that the service
      // stores it without them.
      Document ageClass = ok("createAgeClass", ageClassInfo("U12\t ", "AK1") + "<CompetitionID>" + competitionId + "</CompetitionID>");
      assertEquals("U12", text(ageClass, "name"));
      assertEquals("8", text(ageClass, "maxValue"));
      int ageClassId = id(ageClass, "ageClassId");

      Document discipline = ok("createDisciplin", disciplineInfo("Sprint 50 m", 2, ageClassId, "D1") + "<CompetitionID>" + competitionId + "</CompetitionID>");
      // The full name joins the age class name and the discipline name with a space.
      assertEquals("U12 Sprint 50 m", text(discipline, "fullName"));
      assertEquals("2", text(discipline, "resultsPerRow"));
      // squadAssignment is not sent, so TEAM_DISTRIBUTED is the value the service fills in.
      assertEquals("TEAM_DISTRIBUTED", text(discipline, "squadAssignment"));
      int disciplineId = id(discipline, "disciplineId");

      Document place = ok("createDisciplinePlace", "<DisciplinePlaceInfo><name>Bahn 1</name><typeId>RUN</typeId><maxGroupSize>6</maxGroupSize>"
          + "<availableLanes>1</availableLanes><availableLanes>2</availableLanes></DisciplinePlaceInfo>"
          + "<AssociatedDisciplines>" + disciplineId + "</AssociatedDisciplines><CompetitionId>" + competitionId + "</CompetitionId>");
      assertEquals("Bahn 1", text(place, "name"));
      // The lanes come back in the order in which they were sent.
      assertEquals(List.of("1", "2"), texts(place, "DisciplinePlace", "availableLanes"));
      assertEquals(String.valueOf(disciplineId), text(place, "disciplineId"));
      assertEquals("true", text(place, "changedSinceAutoDistribution"));
    }

    @Test
    void globalParameterAndUiInfoAreStored() throws Exception {
      int competitionId = createCompetition(CLIENT, unique("Parameter"));
      // Neither value is returned by these calls, so the export is where they are checked.
      ok("setGlobalParameter", "<CompetitionId>" + competitionId + "</CompetitionId><Parameters><key>zeitbonus</key><value>2.5</value></Parameters>");
      ok("setUiInfo", "<Key>farbe</Key><Value>blau</Value><AssotiatedId>" + competitionId + "</AssotiatedId>");

      Document exported = export(competitionId);
      assertEquals(List.of("zeitbonus"), texts(exported, "globalParameter", "key"));
      assertEquals(List.of("2.5"), texts(exported, "globalParameter", "value"));
      assertEquals(List.of("farbe"), texts(exported, "uiInfo", "infoKey"));
      assertEquals(List.of("blau"), texts(exported, "uiInfo", "infoValue"));
    }

    @Test
    void exportedCompetitionIsImportedAsSecondCompetition() throws Exception {
      Setup setup = setUp(unique("Vorlage"));
      String copyName = unique("Kopie");
      // The exported XML is escaped so that it travels as text in arg2; the answer's arg3 holds
      // the new competition's id.
      Document imported = ok("importCompetition", "<arg0>" + copyName + "</arg0><arg1>2026-07-01</arg1><arg2>" + xml(exportXml(setup.competition())) + "</arg2>");

      int copyId = id(imported, "arg3");
      // A different id shows that a second competition was created, not the first one overwritten.
      assertTrue(copyId != setup.competition());
      Document copy = export(copyId);
      // The name and date come from the call's arguments, while the age class, discipline and
      // external id come from the exported XML.
      assertEquals(List.of(copyName), texts(copy, "competition", "name"));
      assertTrue(text(copy, "date").startsWith("2026-07-01"));
      assertEquals(List.of("U12"), texts(copy, "ageClass", "name"));
      assertEquals(List.of("Sprint 50 m"), texts(copy, "disciplin", "name"));
      assertEquals(List.of("JTFO_12/JTFO_34"), texts(copy, "disciplin", "extCSId"));
    }

    @Test
    void jtfoRegistrationsImportTwoTeams() throws Exception {
      Setup setup = setUp(unique("Meldungen"));
      // The import can resolve the portal ids because setUp gave the age class and the discipline
      // the external ids that the registrations name.
      ok("importParticipants", importParticipants(setup.competition()));

      Document exported = export(setup.competition());
      // Sorted, because the order in which the export lists teams, clubs and athletes is not part
      // of the check.
      assertEquals(List.of("Gymnasium Nord I", "Realschule Süd I"), texts(exported, "team", "name").stream().sorted().toList());
      assertEquals(List.of("Gymnasium Nord", "Realschule Süd"), texts(exported, "club", "name").stream().sorted().toList());
      assertEquals(List.of("Berg", "Hahn", "Stein"), texts(exported, "athlete", "surName").stream().sorted().toList());
      // One registration per start: two from the first team and one from the second.
      assertEquals(3, texts(exported, "registration", "disciplin").size());
    }

    @Test
    void removeCompetitionRunsInClientTransactionWithProgressReference() throws Exception {
      Setup setup = setUp(unique("Weg"));
      ok("importParticipants", importParticipants(setup.competition()));
      // Adds a place linked to the discipline, so the competition being removed also has
      // participants and a place.
      ok("createDisciplinePlace", "<DisciplinePlaceInfo><name>Bahn 1</name></DisciplinePlaceInfo><AssociatedDisciplines>" + setup.discipline()
          + "</AssociatedDisciplines><CompetitionId>" + setup.competition() + "</CompetitionId>");
      String remove = "<CompetitionID>" + setup.competition() + "</CompetitionID>";

      // its progress reports need a client transaction; alone it is refused and removes nothing
      assertEquals(message(KnownExceptions.NOT_IN_TRANSACTION), fault(CLIENT, "removeCompetition", remove));
      // The export still succeeds, so the refused call left the competition in place.
      assertNotNull(exportXml(setup.competition()));

      // A fresh client, so its session holds only this transaction.
      HttpClient client = newClient();
      ok(client, "beginTransaction", BEGIN);
      ok(client, "removeCompetition", remove);
      ok(client, "commitTransaction", "");
      // Checked through the shared client after the commit: the competition is gone.
      assertEquals(message(KnownExceptions.COMPETITION_NOT_FOUND), fault(CLIENT, "exportCompetition", remove));
    }

    @Test
    void unknownCompetitionIdAnswersCompetitionNotFound() throws Exception {
      String id = "<CompetitionID>" + UNKNOWN_ID + "</CompetitionID>";
      String notFound = message(KnownExceptions.COMPETITION_NOT_FOUND);
      // Every operation given the unknown id answers the same not-found fault.
      assertEquals(notFound, fault(CLIENT, "createAgeClass", ageClassInfo("U10", "X") + id));
      // The age class id is unknown here as well.
      assertEquals(notFound, fault(CLIENT, "createDisciplin", disciplineInfo("Lauf", 1, UNKNOWN_ID, "X") + id));
      assertEquals(notFound, fault(CLIENT, "createDisciplinePlace", "<DisciplinePlaceInfo><name>Bahn</name></DisciplinePlaceInfo><CompetitionId>" + UNKNOWN_ID + "</CompetitionId>"));
      assertEquals(notFound, fault(CLIENT, "setGlobalParameter", "<CompetitionId>" + UNKNOWN_ID + "</CompetitionId><Parameters><key>a</key><value>1</value></Parameters>"));
      assertEquals(notFound, fault(CLIENT, "exportCompetition", id));
      assertEquals(notFound, fault(CLIENT, "importParticipants", importParticipants(UNKNOWN_ID)));
      // Outside a transaction, removeCompetition is otherwise refused with NOT_IN_TRANSACTION;
      // here the unknown id is reported instead.
      assertEquals(notFound, fault(CLIENT, "removeCompetition", id));
    }
  }

  /**
   * Checks that assignResultAggregator and connectProviderToResultAggregator refuse a discipline
   * the aggregator template cannot take, and that a refusal leaves nothing in the export.
   */
  @Nested
  class AggregatorInputs {

    /** BonusTime takes at most 100000000 results per row. */
    private static final int TOO_MANY_ATTEMPTS = 100_000_001;

    /**
     * An aggregator request for template 1 with its two parameters and the given discipline as its
     * only input.
     */
    private String bonusTime(int input) {
      return "<ResultAggregator><templateID>1</templateID><parameters>2</parameters><parameters>100</parameters>"
          + "<connectedAggregators>" + input + "</connectedAggregators></ResultAggregator>";
    }

    @Test
    void unsupportedInputsAreRefusedAndRolledBack() throws Exception {
      Setup setup = setUp(unique("Wertung"));
      // A discipline with one attempt per row more than BonusTime accepts.
      int tooLong = createDiscipline(setup.competition(), setup.ageClass(), "Dauerlauf", TOO_MANY_ATTEMPTS);
      String refused = message(KnownExceptions.RESULT_INPUT_TYPE_NOT_SUPPORTED_P1, "Bonuszeit (-Scale*X+Offset)");

      // The refusal comes at assignment, and the export shows no aggregator at all, so nothing of
      // the failed call remains.
      assertEquals(refused, fault(CLIENT, "assignResultAggregator", bonusTime(tooLong)));
      assertTrue(texts(export(setup.competition()), "resultAggregator", "templateId").isEmpty());

      // With the sprint as its input the assignment succeeds; the new aggregator's id is read from
      // the ID element.
      int aggregator = id(ok("assignResultAggregator", bonusTime(setup.discipline())), "ID");
      // Connecting the too long discipline afterwards is refused as well, and the export still
      // lists only the sprint as input, written as ID followed by its discipline id.
      assertEquals(refused, fault(CLIENT, "connectProviderToResultAggregator", "<AggregatorId>" + aggregator + "</AggregatorId><ProviderId>" + tooLong + "</ProviderId>"));
      assertEquals(List.of("ID" + setup.discipline()), texts(export(setup.competition()), "resultAggregator", "inputDisciplines"));
    }
  }

  /**
   * A transaction begun by one client spans that client's later calls in the same session and
   * nests: each begin raises a level, each commit lowers it, and only the outermost commit stores.
   */
  @Nested
  class ClientTransaction {

    /**
     * A successful export counts as stored, a fault as not stored.
     */
    private boolean stored(int competitionId) throws Exception {
      // asked by another client, outside the transaction
      return fault(CLIENT, "exportCompetition", "<CompetitionID>" + competitionId + "</CompetitionID>") == null;
    }

    @Test
    void callsOfTheClientJoinItAndAreStoredByTheCommit() throws Exception {
      HttpClient client = newClient();
      ok(client, "beginTransaction", BEGIN);
      // Created inside the transaction, so it is not visible to other clients until the outermost
      // commit.
      int competitionId = createCompetition(client, unique("Client"));
      // a nested begin and commit only lower the level again
      ok(client, "beginTransaction", BEGIN);
      ok(client, "createAgeClass", ageClassInfo("U10", "A") + "<CompetitionID>" + competitionId + "</CompetitionID>");
      ok(client, "commitTransaction", "");
      // After the inner commit the competition is still not stored, because only the level went
      // down.
      assertFalse(stored(competitionId));

      ok(client, "commitTransaction", "");
      assertTrue(stored(competitionId));
      // A third commit finds no transaction left and is refused.
      assertEquals(message(KnownExceptions.CLIENT_COMMIT_FAILED), fault(client, "commitTransaction", ""));
    }

    @Test
    void innerRollbackMakesOuterCommitFail() throws Exception {
      HttpClient client = newClient();
      ok(client, "beginTransaction", BEGIN);
      int competitionId = createCompetition(client, unique("Client"));
      ok(client, "beginTransaction", BEGIN);
      // The inner rollback ends the whole transaction rather than only the inner level.
      ok(client, "rollbackTransaction", "");

      // The outer commit then fails, whatever its message, and nothing created in the transaction
      // is stored.
      assertNotNull(fault(client, "commitTransaction", ""));
      assertFalse(stored(competitionId));
      // After the failed commit no transaction remains, so a rollback is refused as well.
      assertEquals(message(KnownExceptions.CLIENT_ROLLBACK_FAILED), fault(client, "rollbackTransaction", ""));
    }

    @Test
    void nestedBeginMustKeepTheReadOnlyMode() throws Exception {
      HttpClient client = newClient();
      ok(client, "beginTransaction", BEGIN);
      // A read-only begin inside a writable transaction is refused.
      assertEquals(message(KnownExceptions.WRITE_AND_READ_TRX_MIXING_NOT_ALLOWED), fault(client, "beginTransaction", "<readonly>true</readonly>"));
      // The rollback succeeds, so the refused begin left the outer transaction open.
      ok(client, "rollbackTransaction", "");
    }
  }
}
