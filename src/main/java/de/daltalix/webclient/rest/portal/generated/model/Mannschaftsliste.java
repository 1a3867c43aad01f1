/*
 * Is a plain ArrayList of Object for the team entries of a competition, with no typed element
 * model, so callers must cast or inspect each entry.
 */
package de.daltalix.webclient.rest.portal.generated.model;

import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModel;

import java.util.ArrayList;

/**
 * Liste der Mannschaftsmeldungen eines Wettkampfs
 * The entries are kept as Jackson reads them (maps, lists, strings, numbers).
 */
@ApiModel(description = "Liste der Mannschaftsmeldungen eines Wettkampfs")
@JsonTypeName("Mannschaftsliste")

public class Mannschaftsliste extends ArrayList<Object> {

  /**
   * Default constructor
   */
  public Mannschaftsliste() {
    super();
  }
}
