/*
 * Configuration for one type of discipline place: its id, name, color, display flags, size limits
 * and the places of that type. setMaxPlaces takes the limit from a WKA type config and rebuilds
 * the default place names to match it. maxPlaces and defaultPlaceNames therefore change together,
 * and only through that call.
 */
package de.daltalix.webclient.rest.services.classes;

import de.daltalix.webclient.config.classes.WKATypesConfig;
import de.daltalix.webclient.tools.WKANamingTool;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

public class DisciplinePlaceTyp {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private String id;

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private String name;
    /**
     * The fields without the REQUIRED schema mark, color, placePrefix and maxGroupSize among them,
     * may stay null.
     */
    private String color;
    private boolean laneType;
    private boolean placeAsLetters;
    private List<String> placePrefix;

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<String> defaultPlaceNames = new ArrayList<>();

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private int maxPlaces = 0;

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private boolean disableSizeChoice;
    private Integer maxGroupSize;

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<DisciplinePlace> disciplinePlaces;

    public List<String> getPlacePrefix() {
        return placePrefix;
    }

    public void setPlacePrefix(List<String> placePrefix) {
        this.placePrefix = placePrefix;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getMaxGroupSize() {
        return maxGroupSize;
    }

    public void setMaxGroupSize(Integer maxGroupSize) {
        this.maxGroupSize = maxGroupSize;
    }

    /**
     * Creates the list on first access and never returns null. There is no setter, so places are
     * added by changing the returned list.
     */
    public List<DisciplinePlace> getDisciplinePlaces() {
        if (disciplinePlaces == null) {
            disciplinePlaces = new ArrayList<>();
        }
        return disciplinePlaces;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isLaneType() {
        return laneType;
    }

    public boolean isPlaceAsLetters() {
        return placeAsLetters;
    }

    public void setPlaceAsLetters(boolean placeAsLetters) {
        this.placeAsLetters = placeAsLetters;
    }

    public void setLaneType(boolean laneType) {
        this.laneType = laneType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getMaxPlaces() {
        return maxPlaces;
    }

    /**
     * Generates one name per position from 1 through maxPlaces with WKANamingTool. With 3 the list
     * gets three names for positions 1, 2 and 3; with 0 or less it ends up empty. Any earlier
     * names are discarded.
     */
    public void setMaxPlaces(WKATypesConfig.WKATypeConfig wkaConfig) {
        this.maxPlaces = wkaConfig.getMaxPlaces();
        defaultPlaceNames = new ArrayList<>();
        for (int i = 1; i <= maxPlaces; i++) {
            defaultPlaceNames.add(WKANamingTool.getWKAName(wkaConfig, i));
        }
    }

    public boolean isDisableSizeChoice() {
        return disableSizeChoice;
    }

    public void setDisableSizeChoice(boolean disableSizeChoice) {
        this.disableSizeChoice = disableSizeChoice;
    }

    public List<String> getDefaultPlaceNames() {
        return defaultPlaceNames;
    }
}
