/*
 * Extends LightDiscipline with an optional ordered schedule item, which stays null until
 * setScheduleItem is called; the constructor passes every argument to the superclass unchanged.
 */
package de.daltalix.webclient.rest.services.classes;

import de.daltalix.daltalix.junior.DisciplineType;

public class Discipline extends LightDiscipline {
    private OrderedScheduleItem scheduleItem = null;

    public Discipline(DisciplineType discipline, int noOfTeams, int noOfStarters, Boolean allParticipantsAreRegisteredAutomatically, String attemptLabel) {
        super(discipline, noOfTeams, noOfStarters, allParticipantsAreRegisteredAutomatically, attemptLabel);
    }

    public OrderedScheduleItem getScheduleItem() {
        return scheduleItem;
    }

    public void setScheduleItem(OrderedScheduleItem orderedScheduleItem) {
        this.scheduleItem = orderedScheduleItem;
    }
}
