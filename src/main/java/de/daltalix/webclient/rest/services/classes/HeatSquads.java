/*
 * Collects the squads assigned to one heat, keyed by squad id, and orders heats by their heat
 * number. Squads are added one at a time, can be narrowed to a given id set with filterSquads, and
 * are read back sorted by SortingHelper.compareSquads.
 */
package de.daltalix.webclient.rest.services.classes;

import de.daltalix.daltalix.junior.SquadInfoDataType;
import de.daltalix.webclient.rest.services.common.SortingHelper;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HeatSquads implements Comparable<HeatSquads>
{
    @Schema (requiredMode = Schema.RequiredMode.REQUIRED)
    private int heatNo;
    private Map<Integer, SquadInfoDataType> squadIdSquadsMap;

    public HeatSquads (int heatNo)
    {
        this.heatNo = heatNo;
        this.squadIdSquadsMap = new HashMap<>();
    }

    public void addSquad (int id, SquadInfoDataType squad)
    {
        // Adding the same id again replaces the earlier squad.
        squadIdSquadsMap.put(id, squad);
    }

    public int getHeatNo ()
    {
        return heatNo;
    }

    public List<SquadInfoDataType> getAssignedSquads ()
    {
        // Copies the map values so that sorting leaves the map untouched; a new list is built on
        // every call.
        List<SquadInfoDataType> assignedSquads = new ArrayList<>(squadIdSquadsMap.values());
        assignedSquads.sort((s1, s2) -> SortingHelper.compareSquads(s1, s2));
        return assignedSquads;
    }

    @Override
    public int compareTo (HeatSquads o)
    {
        // Compares heat numbers only, so two objects with the same number but different squads
        // compare as equal.
        return Integer.compare(getHeatNo(), o.getHeatNo());
    }

    public void filterSquads (Set<Integer> squadIds)
    {
        // Removes entries through the iterator, because removing from the map inside the loop
        // would throw ConcurrentModificationException. Example: ids {1,2,3} filtered by {2,5}
        // leave only squad 2.
        Iterator<Map.Entry<Integer, SquadInfoDataType>> iterator = squadIdSquadsMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, SquadInfoDataType> item = iterator.next();
            if (!squadIds.contains(item.getKey())) {
                iterator.remove();
            }
        }
    }
}
