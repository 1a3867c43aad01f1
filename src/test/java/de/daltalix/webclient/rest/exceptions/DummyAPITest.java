/*
 * Sends a changes map together with one value of each input enum to the dummy exceptions endpoint,
 * and expects 204 with an empty body.
 */
package de.daltalix.webclient.rest.exceptions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.daltalix.ServerHarness;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class DummyAPITest {

  @Test
  void acceptsTheInputEnumsAndAnswersWithoutPayload() {
    HttpResponse<String> response = ServerHarness.call("PUT", "/dummyExceptions/",
        "{\"changed\": {\"disciplines\": {\"Sprint\": [1]}}, \"enums\": {\"teamOverviewSort\": \"TEAM\", \"heatListSortType\": \"PLACE\","
            + " \"overridePolicy\": \"ADD\", \"handleIncompleteWarningMode\": \"WARN\"}}");

    assertEquals(204, response.statusCode());
    assertEquals("", response.body());
  }
}
