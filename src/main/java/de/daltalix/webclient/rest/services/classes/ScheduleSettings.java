/*
 * Holds whether the schedule is disabled and its optional start and end as XMLGregorianCalendar
 * values, each set separately. scheduleDisabled is a primitive that defaults to false, so a fresh
 * instance reports an enabled schedule with no start or end.
 */
package de.daltalix.webclient.rest.services.classes;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.xml.datatype.XMLGregorianCalendar;

public class ScheduleSettings {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private boolean scheduleDisabled;
    /**
     * Not required; null means no start is set, and scheduleEnd follows the same rule.
     */
    private XMLGregorianCalendar scheduleStart;
    private XMLGregorianCalendar scheduleEnd;

    public boolean isScheduleDisabled() {
        return scheduleDisabled;
    }

    public void setScheduleDisabled(boolean scheduleDisabled) {
        this.scheduleDisabled = scheduleDisabled;
    }

    public XMLGregorianCalendar getScheduleStart() {
        return scheduleStart;
    }

    public void setScheduleStart(XMLGregorianCalendar scheduleStart) {
        this.scheduleStart = scheduleStart;
    }

    public XMLGregorianCalendar getScheduleEnd() {
        return scheduleEnd;
    }

    public void setScheduleEnd(XMLGregorianCalendar scheduleEnd) {
        this.scheduleEnd = scheduleEnd;
    }
}
