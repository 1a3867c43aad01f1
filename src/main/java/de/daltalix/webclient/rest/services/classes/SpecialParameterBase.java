/*
 * Holds a special parameter's id, its parameter index, the set of result aggregator ids it is
 * stored under, and its value. The protected constructor seeds the set with one aggregator id, and
 * more ids are added through the live set from getAssociatedAggregatorIds(). The public
 * no-argument constructor leaves id null, index and value 0, and the set empty.
 */
package de.daltalix.webclient.rest.services.classes;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Value of a special parameter (e.g. the number of scored attempts) and where it is stored: the
 * parameter at parameterIndex of each associated result aggregator.
 */
public class SpecialParameterBase {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private String id;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private int parameterIndex;
    /**
     * A LinkedHashSet, so ids keep the order in which they were first added and a repeated id
     * leaves one entry; e.g. adding 4, 9, 4 gives [4, 9].
     */
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private Set<Integer> associatedAggregatorIds = new LinkedHashSet<>();
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private double value;

    public SpecialParameterBase() {
    }

    protected SpecialParameterBase(String id, int parameterIndex, int associatedAggregatorId, double value) {
        this.id = id;
        this.parameterIndex = parameterIndex;
        // The int is boxed on add. This works because Java runs the field initializer that creates
        // the set before the constructor body.
        this.associatedAggregatorIds.add(associatedAggregatorId);
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getParameterIndex() {
        return parameterIndex;
    }

    public void setParameterIndex(int parameterIndex) {
        this.parameterIndex = parameterIndex;
    }

    /**
     * Merging settings of several disciplines adds their aggregator ids here; each id is kept once.
     */
    public Set<Integer> getAssociatedAggregatorIds() {
        return associatedAggregatorIds;
    }

    /**
     * Replaces the whole set; after this, ordering and duplicate handling depend on the Set passed
     * in.
     */
    public void setAssociatedAggregatorIds(Set<Integer> associatedAggregatorIds) {
        this.associatedAggregatorIds = associatedAggregatorIds;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
