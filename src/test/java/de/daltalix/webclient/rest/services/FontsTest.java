/*
 * Checks that GET /fonts/ttf/{name} serves a bundled font byte for byte with content type
 * font/ttf, and answers 404 for an unknown name.
 */
package de.daltalix.webclient.rest.services;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.daltalix.ServerHarness;

import java.io.InputStream;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class FontsTest {

  @Test
  void bundledFontIsServed() throws Exception {
    HttpResponse<byte[]> response = ServerHarness.callBytes("GET", "/fonts/ttf/DejaVuSans", null);

    assertEquals(200, response.statusCode());
    assertEquals("font/ttf", response.headers().firstValue("Content-Type").orElse(""));
    // The expected bytes come from the classpath resource, so the served body must equal that file
    // exactly.
    try (InputStream font = Fonts.class.getClassLoader().getResourceAsStream("documents/fonts/DejaVuSans.ttf")) {
      assertArrayEquals(font.readAllBytes(), response.body());
    }
  }

  @Test
  void unknownFontIsNotFound() {
    assertEquals(404, ServerHarness.call("GET", "/fonts/ttf/Unbekannt", null).statusCode());
  }
}
