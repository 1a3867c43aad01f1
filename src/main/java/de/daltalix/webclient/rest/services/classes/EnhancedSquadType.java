/*
 * Wraps a squad with the option value chosen in each additional squad column. setSelectedId
 * overwrites any earlier value for the same column, and a null value is stored as an entry rather
 * than removing it. The package-private constructor leaves squad null.
 */
package de.daltalix.webclient.rest.services.classes;

import de.daltalix.daltalix.junior.SquadType;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.HashMap;
import java.util.Map;

public class EnhancedSquadType {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private SquadType squad;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private Map<AdditionalSquadColumn.SquadColumnId, Integer> selectedIds = new HashMap<>();

    EnhancedSquadType() {
    }

    public EnhancedSquadType(SquadType squad) {
        this.squad = squad;
    }

    public void setSelectedId(AdditionalSquadColumn.SquadColumnId column, Integer idValue) {
        selectedIds.put(column, idValue);
    }

    public SquadType getSquad() {
        return squad;
    }

    public Map<AdditionalSquadColumn.SquadColumnId, Integer> getSelectedIds() {
        return selectedIds;
    }
}
