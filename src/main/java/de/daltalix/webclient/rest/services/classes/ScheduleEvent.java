/*
 * Extends SimpleScheduleEvent with display data for one schedule item: its id, the ids of linked
 * items, age class, title, color index, squad info and participant info, all set through setters.
 * Only id takes part in equals and hashCode, so two events with the same id count as one in a set
 * even if every other field, inherited ones included, differs.
 */
package de.daltalix.webclient.rest.services.classes;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Objects;

/**
 * A schedule item shown as an event of a WKA type. Events are equal when they stand for the same
 * schedule item, so an item listed at several places of one type is shown once.
 */
public class ScheduleEvent extends SimpleScheduleEvent {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private int id;
    /**
     * Null until set; like every field here except id, it is not required in the schema.
     */
    private List<Integer> linkedItemIds;
    private Integer ageClassId;
    private String title;
    private Integer colorIndex;
    private ScheduleSquadInfo squadInfo;
    private DiscParticipantInfo participantInfo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<Integer> getLinkedItemIds() {
        return linkedItemIds;
    }

    public void setLinkedItemIds(List<Integer> linkedItemIds) {
        this.linkedItemIds = linkedItemIds;
    }

    public Integer getAgeClassId() {
        return ageClassId;
    }

    public void setAgeClassId(Integer ageClassId) {
        this.ageClassId = ageClassId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getColorIndex() {
        return colorIndex;
    }

    public void setColorIndex(Integer colorIndex) {
        this.colorIndex = colorIndex;
    }

    public ScheduleSquadInfo getSquadInfo() {
        return squadInfo;
    }

    public void setSquadInfo(ScheduleSquadInfo squadInfo) {
        this.squadInfo = squadInfo;
    }

    public DiscParticipantInfo getParticipantInfo() {
        return participantInfo;
    }

    public void setParticipantInfo(DiscParticipantInfo participantInfo) {
        this.participantInfo = participantInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ScheduleEvent)) {
            return false;
        }
        // Any ScheduleEvent with the same id is equal, including a subclass instance; inherited
        // fields such as start and wkas are ignored.
        return id == ((ScheduleEvent) o).id;
    }

    @Override
    public int hashCode() {
        // Must stay based on id alone to agree with equals. Changing id while an event sits in a
        // HashSet or HashMap leaves it filed under the old hash.
        return Objects.hash(id);
    }
}
