/*
 * Carries the two results of an aggregator-tree import: the reference-label mappings and the
 * special-parameter links. The special-parameter list is copied in the constructor, so later
 * changes to the caller's list do not show here, while refLabelIds keeps the caller's list.
 */
package de.daltalix.webclient.businesslogic.classes;

import de.daltalix.webclient.businesslogic.SpecialParameterId;

import java.util.ArrayList;
import java.util.List;

public class AggTreeImportResult {
    private List<RefLabelMapping> refLabelIds;
    private List<SpecialParameterId> specialParameters;

    public AggTreeImportResult(List<RefLabelMapping> refLabelIds, List<SpecialParameterId> specialParameters) {
        this.refLabelIds = refLabelIds;
        this.specialParameters = new ArrayList<>(specialParameters);
    }

    public List<RefLabelMapping> getRefLabelIds() {
        return refLabelIds;
    }

    public List<SpecialParameterId> getSpecialParameters() {
        return specialParameters;
    }
}
