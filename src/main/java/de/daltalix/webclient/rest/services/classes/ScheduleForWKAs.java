/*
 * Carries the WKA types of a schedule, whether scheduling is disabled, and its start and end
 * times, all set once in the constructor. Sort mappings are optional and are attached later
 * through setSortMappings; unlike the other fields, the schema does not mark them as required.
 */
package de.daltalix.webclient.rest.services.classes;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

public class ScheduleForWKAs
{
    @Schema (requiredMode = Schema.RequiredMode.REQUIRED)
    private List<WKAType> wkaTypes;
    @Schema (requiredMode = Schema.RequiredMode.REQUIRED)
    private boolean scheduleDisabled;
    /**
     * XMLGregorianCalendar is mutable and is stored by reference, so a caller's later changes show
     * through the getters.
     */
    @Schema (requiredMode = Schema.RequiredMode.REQUIRED)
    private XMLGregorianCalendar scheduleStartTime;
    @Schema (requiredMode = Schema.RequiredMode.REQUIRED)
    private XMLGregorianCalendar scheduleEndTime;
    private SortMappings sortMappings;

    public ScheduleForWKAs (List<WKAType> wkaTypes, boolean scheduleDisabled, XMLGregorianCalendar scheduleStartTime, XMLGregorianCalendar scheduleEndTime)
    {
        this.wkaTypes = wkaTypes;
        this.scheduleDisabled = scheduleDisabled;
        this.scheduleStartTime = scheduleStartTime;
        this.scheduleEndTime = scheduleEndTime;
    }

    public List<WKAType> getWkaTypes ()
    {
        return wkaTypes;
    }

    public boolean isScheduleDisabled ()
    {
        return scheduleDisabled;
    }

    public XMLGregorianCalendar getScheduleStartTime ()
    {
        return scheduleStartTime;
    }

    public XMLGregorianCalendar getScheduleEndTime ()
    {
        return scheduleEndTime;
    }

    public void setSortMappings (SortMappings sortMappings)
    {
        this.sortMappings = sortMappings;
    }

    public SortMappings getSortMappings ()
    {
        return sortMappings;
    }
}
