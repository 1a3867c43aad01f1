/*
 * Carries one yes/no answer to whether unprinted items exist; the value is set once in the
 * constructor and has no setter.
 */
package de.daltalix.webclient.rest.services.classes;

import io.swagger.v3.oas.annotations.media.Schema;

public class HasUnprintedItemsResponse {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private boolean hasUnprintedItems;

    public HasUnprintedItemsResponse(boolean hasUnprintedItems) {
        this.hasUnprintedItems = hasUnprintedItems;
    }

    public boolean isHasUnprintedItems() {
        return hasUnprintedItems;
    }
}
