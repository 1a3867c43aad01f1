/*
 * Wraps a single TimingMode so that it travels as an object with one timingMode field instead of
 * as a bare enum value.
 */
package de.daltalix.webclient.rest.services.classes;

import io.swagger.v3.oas.annotations.media.Schema;

public class TimingModeWrapper {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private TimingMode timingMode;

    public TimingMode getTimingMode() {
        return timingMode;
    }

    public void setTimingMode(TimingMode timingMode) {
        this.timingMode = timingMode;
    }
}
