/*
 * Describes one extra squad column and the options it offers, grouped per age class. A column is
 * built with its id, type and title, then filled either by addBooleanOption for BOOLEAN columns or
 * by repeated addOption calls for CHOICE columns. Calling the method that does not match the
 * column type throws IllegalStateException. Lombok generates the getters.
 */
package de.daltalix.webclient.rest.services.classes;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Getter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

@Getter
public class AdditionalSquadColumn {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private SquadColumnId id;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private SquadColumnType type;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private String title;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private Map<Integer, List<SquadColumnOption>> ageClassIdOptions = new HashMap<>();

    public AdditionalSquadColumn(SquadColumnId id, SquadColumnType type, String title) {
        this.id = id;
        this.type = type;
        this.title = title;
    }

    /**
     * Replaces any existing list for the key with exactly two options, false as 0 and true as 1,
     * so calling it twice for the same key still leaves a single pair.
     */
    public void addBooleanOption(Optional<Integer> ageClassId) {
        if(SquadColumnType.BOOLEAN.equals(type)) {
            List<SquadColumnOption> options = new ArrayList<>();
            options.add(new SquadColumnOption("false", 0));
            options.add(new SquadColumnOption("true", 1));
            int id = 0;
            if(ageClassId.isPresent()) {
                id = ageClassId.get();
            }
            ageClassIdOptions.put(id, options);
        }
        else {
            throw new IllegalStateException("Cannot add boolean option to column of type " + type);
        }
    }

    public void addOption(Optional<Integer> ageClassId, String label, int value) {
        if(SquadColumnType.CHOICE.equals(type)) {
            int acId;
            if(ageClassId.isPresent()) {
                acId = ageClassId.get();
            }
            else {
                acId = 0;
            }
            // Appends instead of replacing: two calls with an empty id and values 1 and 2 give key
            // 0 a list of two options.
            List<SquadColumnOption> optionList = ageClassIdOptions.computeIfAbsent(acId, integer -> new ArrayList<>());
            optionList.add(new SquadColumnOption(label, value));
        }
        else {
            throw new IllegalStateException("Cannot add option to column of type " + type);
        }
    }

    public enum SquadColumnId {
        START_DISC, DELAYED_START, HEAT, PLACE
    }

    public enum SquadColumnType {
        CHOICE, BOOLEAN
    }
}
