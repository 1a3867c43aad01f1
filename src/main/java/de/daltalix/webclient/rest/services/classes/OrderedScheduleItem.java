/*
 * Wraps a schedule item with its WKAType, a position number and participant figures per
 * discipline. The position stays at -1 until setOrderNumber assigns it. Missing-result discipline
 * ids are gathered through addMissingResult, but getMissingResultsDiscIds hands them out only
 * after setTransferMissingResults(true). The transfer flag and hasParticipants are JsonIgnore and
 * stay out of JSON.
 */
package de.daltalix.webclient.rest.services.classes;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.daltalix.daltalix.junior.ScheduleItemType;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrderedScheduleItem
{
    @Schema (requiredMode = Schema.RequiredMode.REQUIRED)
    private int orderNumber;
    @Schema (requiredMode = Schema.RequiredMode.REQUIRED)
    private ScheduleItemType scheduleItem;
    @Schema (requiredMode = Schema.RequiredMode.REQUIRED)
    private WKAType wkaType;
    @JsonIgnore
    private boolean transferMissingResults = false;
    /**
     * A set, so a discipline id reported more than once is stored once.
     */
    private Set<Integer> missingResultsDiscIds = new HashSet<>();
    @JsonIgnore
    private boolean hasParticipants;
    private Map<Integer, DiscParticipantInfo> discIdParticipantsMap = new HashMap<>();
    private AdditionalSquadInfo additionalSquadInfo;

    public OrderedScheduleItem (ScheduleItemType scheduleItem, WKAType wkaType, boolean hasParticipants)
    {
        this.orderNumber = -1;
        this.scheduleItem = scheduleItem;
        this.wkaType = wkaType;
        this.hasParticipants = hasParticipants;
    }

    public int getOrderNumber ()
    {
        return orderNumber;
    }

    public ScheduleItemType getScheduleItem ()
    {
        return scheduleItem;
    }

    public WKAType getWkaType ()
    {
        return wkaType;
    }

    public boolean hasParticipants ()
    {
        return hasParticipants;
    }

    public void setOrderNumber (int orderNumber)
    {
        this.orderNumber = orderNumber;
    }

    public void addMissingResult (int discId)
    {
        missingResultsDiscIds.add(discId);
    }

    public void setTransferMissingResults (boolean transferMissingResults)
    {
        this.transferMissingResults = transferMissingResults;
    }

    public List<Integer> getMissingResultsDiscIds ()
    {
        if (!transferMissingResults) {
            // Returns null rather than an empty list while transfer is off, even if ids were
            // added; hasMissingResults still reports those ids.
            return null;
        }
        // Builds a new list on each call, in the HashSet's iteration order, which is unspecified.
        return new ArrayList<>(missingResultsDiscIds);
    }

    public boolean hasMissingResults ()
    {
        return !missingResultsDiscIds.isEmpty();
    }

    public void addDiscPlaceParticipantsInfo (int discId, DiscParticipantInfo discParticipantInfo)
    {
        // A later call for the same discipline id replaces the earlier info.
        discIdParticipantsMap.put(discId, discParticipantInfo);
    }

    public Map<Integer, DiscParticipantInfo> getDiscIdParticipantsMap ()
    {
        return discIdParticipantsMap;
    }

    public AdditionalSquadInfo getAdditionalSquadInfo ()
    {
        return additionalSquadInfo;
    }

    public void setAdditionalSquadInfo (AdditionalSquadInfo additionalSquadInfo)
    {
        this.additionalSquadInfo = additionalSquadInfo;
    }
}
