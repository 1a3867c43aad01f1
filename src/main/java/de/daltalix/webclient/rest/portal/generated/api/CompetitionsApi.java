package de.daltalix.webclient.rest.portal.generated.api;

import jakarta.ws.rs.core.Response;

/**
 * The portal's view of the competitions resource. The implementing resource carries the JAX-RS
 * annotations itself.
 */
public interface CompetitionsApi {

  /**
   * Results of all competitions of an event, as the portal takes them up (body: Results).
   */
  Response exportResults(Integer competitionId);
}
