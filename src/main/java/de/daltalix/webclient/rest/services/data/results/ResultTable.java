/*
 * Holds one result table as fetched for a result mapping: the mapping id and display name, the
 * result provider id, the order index, the table type and the assigned results. Everything is
 * fixed at construction except the provider id, which has a setter.
 */
package de.daltalix.webclient.rest.services.data.results;

import de.daltalix.daltalix.junior.AssignedResultType;
import de.daltalix.daltalix.junior.ResultTableType;

import java.util.List;

public class ResultTable {

    private String id;
    private String displayName;
    private int resProvId;
    private int orderIndex;
    private ResultTableType resultTableType;
    private List<AssignedResultType> resultTable;

    /**
     * The parameter order differs from the field order: the provider id comes second and the
     * display name third.
     */
    public ResultTable(String id, int resProvId, String displayName, int orderIndex,
            ResultTableType resultTableType,
            List<AssignedResultType> resultTable) {
        this.id = id;
        this.displayName = displayName;
        this.resultTableType = resultTableType;
        this.resultTable = resultTable;
        this.resProvId = resProvId;
        this.orderIndex = orderIndex;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ResultTableType getResultTableType() {
        return resultTableType;
    }

    public List<AssignedResultType> getResultTable() {
        return resultTable;
    }

    public int getResProvId() {
        return resProvId;
    }

    public void setResProvId(int resProvId) {
        this.resProvId = resProvId;
    }

    public int getOrderIndex() {
        return orderIndex;
    }
}
