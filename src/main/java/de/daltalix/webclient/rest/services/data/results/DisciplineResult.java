/*
 * Pairs one result with the display name, provider id and order index of its result table. These
 * are read once in the constructor, so later changes to the table do not reach the result.
 * DisciplineResultHeading builds its column headings from these values.
 */
package de.daltalix.webclient.rest.services.data.results;

import de.daltalix.daltalix.junior.AssignedResultType;

/**
 * One result of a row, together with the table (mapping) it was read from.
 */
public class DisciplineResult {

    private final String displayName;
    private final int resProvId;
    private final int orderIndex;
    private final AssignedResultType result;

    public DisciplineResult(ResultTable resultTable, AssignedResultType result) {
        this.displayName = resultTable.getDisplayName();
        this.resProvId = resultTable.getResProvId();
        this.orderIndex = resultTable.getOrderIndex();
        this.result = result;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getResProvId() {
        return resProvId;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public AssignedResultType getResult() {
        return result;
    }
}
