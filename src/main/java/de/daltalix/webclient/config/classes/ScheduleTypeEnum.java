/*
 * Schedule types, each paired with the string stored in UI info. fromUIInfoValue matches
 * case-insensitively, so "placesandtime" gives PLACES_AND_TIME. An unknown value or null throws
 * IllegalArgumentException.
 */
package de.daltalix.webclient.config.classes;

public enum ScheduleTypeEnum {
    PLACES_AND_TIME("PlacesAndTime"),
    SQUAD_ORDER("SquadOrderOnly"),
    ORDER_ONLY("OrderOnly");

    private String uiInfoValue;

    ScheduleTypeEnum(String uiInfoValue) {
        this.uiInfoValue = uiInfoValue;
    }

    public String getUiInfoValue() {
        return uiInfoValue;
    }

    public static ScheduleTypeEnum fromUIInfoValue(String uiInfoValue) {
        for (ScheduleTypeEnum item : values()) {
            if (item.getUiInfoValue().equalsIgnoreCase(uiInfoValue)) {
                return item;
            }
        }
        throw new IllegalArgumentException("Cannot map '" + uiInfoValue + "' to ScheduleTypeEnum");
    }
}
