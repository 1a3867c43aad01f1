/*
 * Immutable label-and-value pair for one squad column option; Lombok supplies the getters and a
 * (label, value) constructor, and the schema marks both fields required.
 */
package de.daltalix.webclient.rest.services.classes;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One selectable value of an additional squad column.
 */
@Getter
@AllArgsConstructor
public class SquadColumnOption {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private String label;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private int value;
}
