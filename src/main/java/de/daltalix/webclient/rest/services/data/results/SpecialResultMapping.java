/*
 * Result-column variant of SpecialAggMapping. getUIInfoKey writes the five-part key and
 * createFromUIInfo reads it back, so changing one means changing the other. The list returned by
 * createFromUIInfo gives the result columns their order. Equality ignores the heading, team flag
 * and order index.
 */
package de.daltalix.webclient.rest.services.data.results;

import de.daltalix.daltalix.junior.UiInfoKeyValuePair;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Maps a result provider to a column of the printed results: id names the column ("teamRank",
 * "disciplineResult", ...), displayName is its heading, team tells whether the provider ranks teams
 * and orderIndex gives the column position. Stored as the UI info
 * "InternalResultMapping_<orderIndex>_<team>_<id>_<displayName>" with the aggregator id as value.
 * Two mappings are equal when they have the same id and aggregator.
 */
public class SpecialResultMapping extends SpecialAggMapping {

    private static final String PREFIX = "InternalResultMapping";

    private String displayName;
    private boolean team;
    private int orderIndex;

    private SpecialResultMapping() {
    }

    public SpecialResultMapping(String id, String displayName, boolean team, int associatedAggregatorId,
            int orderIndex) {
        super(id, associatedAggregatorId);
        this.displayName = displayName;
        this.team = team;
        this.orderIndex = orderIndex;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isTeam() {
        return team;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    @Override
    protected String getUIInfoKey() {
        // For example, order 1, team true, id "teamRank" and heading "Team rank" give
        // "InternalResultMapping_1_true_teamRank_Team rank".
        return PREFIX + UIINFO_SEPARATOR_CHAR + orderIndex + UIINFO_SEPARATOR_CHAR + team + UIINFO_SEPARATOR_CHAR
                + getId() + UIINFO_SEPARATOR_CHAR + displayName;
    }

    /**
     * Reads the mappings among the UI infos, ordered by order index; other UI infos are skipped.
     * The display name may itself contain the separator.
     */
    public static List<SpecialResultMapping> createFromUIInfo(List<UiInfoKeyValuePair> uiInfos)
            throws APJRestException {
        List<SpecialResultMapping> result = new ArrayList<>();
        for (UiInfoKeyValuePair uiInfo : uiInfos) {
            String key = uiInfo.getKey().getKey();
            if (key.startsWith(PREFIX + UIINFO_SEPARATOR_CHAR)) {
                // Limit 5 puts everything after the fourth separator into the display name. An id
                // containing "_" would be read back with part of it moved into the display name,
                // so ids must not contain it.
                String[] split = key.split(Pattern.quote(UIINFO_SEPARATOR_CHAR), 5);
                // A key that stops after the id has four parts and throws; a trailing separator
                // instead gives an empty display name.
                if (split.length < 5) {
                    throw new APJRestException(KnownWebClientExceptions.INVALID_SPECIAL_RESULT_MAPPING);
                }
                try {
                    // Boolean.parseBoolean never throws and reads any text but "true", in any
                    // case, as false. Only the order index and the value can fail, both with
                    // NumberFormatException.
                    result.add(new SpecialResultMapping(split[3], split[4], Boolean.parseBoolean(split[2]),
                            Integer.parseInt(uiInfo.getValue()), Integer.parseInt(split[1])));
                } catch (NumberFormatException e) {
                    throw new APJRestException(KnownWebClientExceptions.INVALID_SPECIAL_RESULT_MAPPING);
                }
            }
        }
        // List.sort is stable, so mappings with the same order index keep their UI info order.
        result.sort(Comparator.comparingInt(SpecialResultMapping::getOrderIndex));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SpecialResultMapping)) {
            return false;
        }
        SpecialResultMapping other = (SpecialResultMapping) obj;
        // For example, two mappings of "teamRank" to aggregator 5 with different headings are
        // equal, and a HashSet keeps only one of them.
        return Objects.equals(getId(), other.getId())
                && getAssociatedAggregatorId() == other.getAssociatedAggregatorId();
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, as hash-based collections require.
        return Objects.hash(getId(), getAssociatedAggregatorId());
    }
}
