/*
 * Data holder for the heat view of a discipline. It carries the places, result table and result
 * type, lock state, participants nested in lanes, the places assigned to heats and those still
 * available, and flags for lane mode, mixed age classes and edits after automatic distribution.
 * Every setter stores the given reference and every getter returns it, so the lists and the map
 * are shared with the caller rather than copied.
 */
package de.daltalix.webclient.rest.services.classes;

import de.daltalix.daltalix.junior.DisciplinePlaceLightType;
import de.daltalix.daltalix.junior.LockType;
import de.daltalix.daltalix.junior.PlaceOfDisciplineType;
import de.daltalix.daltalix.junior.ResultTableType;
import de.daltalix.webclient.templates.ResultTypeType;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DisciplineHeats {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<EnhancedPlaceOfDisciplineType> places;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private ResultTableType resultTableType;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private ResultTypeType resultType;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private LockType locked;
    /**
     * Participants nested three levels deep; this class only stores the structure and does not
     * check its shape.
     */
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<List<List<DisciplineParticipant>>> lanes;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<DisciplinePlaceLightType> placesOfHeats;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<PlaceOfDisciplineType> availablePlaces;
    /**
     * Starts false and changes only through its setter; nothing in this class resets it.
     */
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private boolean changedSinceAutoDistribution;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private boolean inLanes;
    /**
     * Maps a squad id to a color index. It starts as an empty map rather than null, so it can be
     * read before any setter runs, but setSquadIdColorIndexMap may replace it with any map,
     * including null.
     */
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private Map<Integer, Integer> squadIdColorIndexMap = new HashMap<>();
    /**
     * False unless set. The object fields above, such as places and lanes, stay null until their
     * setters run.
     */
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private boolean mixedAgeClass = false;

    public List<EnhancedPlaceOfDisciplineType> getPlaces() {
        return places;
    }

    public void setPlaces(List<EnhancedPlaceOfDisciplineType> places) {
        this.places = places;
    }

    public boolean isChangedSinceAutoDistribution() {
        return changedSinceAutoDistribution;
    }

    public void setChangedSinceAutoDistribution(boolean changedSinceAutoDistribution) {
        this.changedSinceAutoDistribution = changedSinceAutoDistribution;
    }

    public ResultTableType getResultTableType() {
        return resultTableType;
    }

    public void setResultTableType(ResultTableType resultTableType) {
        this.resultTableType = resultTableType;
    }

    public LockType getLocked() {
        return locked;
    }

    public void setLocked(LockType locked) {
        this.locked = locked;
    }

    public List<List<List<DisciplineParticipant>>> getLanes() {
        return lanes;
    }

    /**
     * Replaces the whole nested list, so this object no longer sees a list that a caller obtained
     * earlier.
     */
    public void setLanes(List<List<List<DisciplineParticipant>>> lanes) {
        this.lanes = lanes;
    }

    public List<DisciplinePlaceLightType> getPlacesOfHeats() {
        return placesOfHeats;
    }

    public void setPlacesOfHeats(List<DisciplinePlaceLightType> placesOfHeats) {
        this.placesOfHeats = placesOfHeats;
    }

    public ResultTypeType getResultType() {
        return resultType;
    }

    public void setResultType(ResultTypeType resultType) {
        this.resultType = resultType;
    }

    public List<PlaceOfDisciplineType> getAvailablePlaces() {
        return availablePlaces;
    }

    public void setAvailablePlaces(List<PlaceOfDisciplineType> availablePlaces) {
        this.availablePlaces = availablePlaces;
    }

    public boolean isInLanes() {
        return inLanes;
    }

    public void setInLanes(boolean inLanes) {
        this.inLanes = inLanes;
    }

    public void setSquadIdColorIndexMap(Map<Integer, Integer> squadIdColorIndexMap) {
        this.squadIdColorIndexMap = squadIdColorIndexMap;
    }

    public Map<Integer, Integer> getSquadIdColorIndexMap() {
        return squadIdColorIndexMap;
    }

    public boolean isMixedAgeClass() {
        return mixedAgeClass;
    }

    public void setMixedAgeClass(boolean mixedAgeClass) {
        this.mixedAgeClass = mixedAgeClass;
    }
}
