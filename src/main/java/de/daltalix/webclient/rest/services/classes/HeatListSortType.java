/*
 * Maps each heat-list sort choice to a comparator over start-list entries whose value pairs heat
 * info with properties. getSorter creates a new comparator on each call.
 */
package de.daltalix.webclient.rest.services.classes;

import de.daltalix.webclient.documents.HeatInfo;
import de.daltalix.webclient.documents.StartListInfo;
import de.daltalix.webclient.documents.tools.DiscPlaceSorter;
import de.daltalix.webclient.documents.tools.ScheduleSorter;
import de.daltalix.webclient.documents.tools.SquadSorter;

import java.util.Comparator;
import java.util.Map;
import java.util.Properties;

public enum HeatListSortType
{
    PLACE, SUPERVISOR, SQUAD;

    public Comparator<Map.Entry<StartListInfo, Map.Entry<HeatInfo, Properties>>> getSorter ()
    {
        switch (this) {
            case PLACE:
                return new DiscPlaceSorter();
            case SUPERVISOR:
                return new ScheduleSorter();
            case SQUAD:
                return new SquadSorter();
        }
        // Reached only if a constant has no matching case, since the switch returns for all three
        // current values.
        throw new IllegalStateException("Sorter not supported for: " + this);
    }
}
