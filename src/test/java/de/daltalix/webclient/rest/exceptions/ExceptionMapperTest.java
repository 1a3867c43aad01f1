/*
 * Checks the JSON error body the REST layer returns for four kinds of failure: a web-client error,
 * a backend error with a known code, a backend failure without a code, and a body that cannot be
 * read. Every test goes through error(), which checks the status and the JSON content type before
 * parsing the body.
 */
package de.daltalix.webclient.rest.exceptions;

import static de.daltalix.ServerHarness.call;
import static de.daltalix.ServerHarness.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daltalix.TestData;
import de.daltalix.exceptions.KnownExceptions;

import java.net.http.HttpResponse;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import tools.jackson.databind.JsonNode;

/**
 * The error answers as the endpoints give them: status and ErrorMessage body.
 */
class ExceptionMapperTest {

  /**
   * The 404 test relies on no competition having this id.
   */
  private static final int UNKNOWN_ID = 987_654_321;

  /**
   * The body is passed as the status message so an unexpected answer shows what the server sent.
   */
  private static JsonNode error(HttpResponse<String> response, int status) {
    assertEquals(status, response.statusCode(), response.body());
    assertEquals("application/json", response.headers().firstValue("Content-Type").orElse(""));
    return json(response);
  }

  @Test
  void webClientErrorGivesItsCodesStatusAndGermanMessage() {
    // The random suffix makes the name match no competition created by other tests.
    JsonNode body = error(call("GET", "/competitions/byname?competitionName=Unbekannt-" + UUID.randomUUID(), null), 404);

    assertEquals(KnownWebClientExceptions.COMPETITION_NOT_FOUND.getId().toString(), body.get("errorId").asString());
    assertEquals("COMPETITION_NOT_FOUND", body.get("errorCode").asString());
    assertEquals("Veranstaltung wurde nicht gefunden.", body.get("message").asString());
    // This error carries a JSON null context.
    assertTrue(body.get("context").isNull());
  }

  @Nested
  class BackendError {

    @Test
    void notFoundCodeGives404() {
      JsonNode body = error(call("GET", "/competitions/" + UNKNOWN_ID + "/infos", null), 404);

      assertEquals(KnownExceptions.COMPETITION_NOT_FOUND.getId().toString(), body.get("errorId").asString());
      assertEquals("COMPETITION_NOT_FOUND", body.get("errorCode").asString());
      // The backend's message has no final period, unlike the web-client message for the same code
      // in the test above.
      assertEquals("Veranstaltung wurde nicht gefunden", body.get("message").asString());
    }

    @Test
    void withoutCodeCountsAsInternalError() {
      int competition = TestData.importedCompetition();

      // the backend wraps the failure of a missing date without a code of its own
      JsonNode body = error(call("PUT", "/competitions/" + competition, Map.of("name", "ohne Datum")), 500);

      // Without a backend code the answer uses the generic internal code and status 500.
      assertEquals("INT_GENERIC_P1", body.get("errorCode").asString());
    }
  }

  @Test
  void anythingElseIsAnInternalErrorNamingIt() {
    // "kaputt" is no JSON, so the request fails outside both known error kinds.
    JsonNode body = error(call("PUT", "/dummyExceptions/", "kaputt"), 500);

    assertEquals(KnownWebClientExceptions.INT_GENERIC_P1.getId().toString(), body.get("errorId").asString());
    assertEquals("INT_GENERIC_P1", body.get("errorCode").asString());
    assertTrue(body.get("message").asString().startsWith("Interner Fehler: "));
  }
}
