/*
 * Abstract base of the result entry views that carries the result table type and the choices
 * offered for input. Subclasses such as AllHeatsResults pass both values on through the protected
 * constructor and add their own result data. The nested ResultChoice describes one input choice,
 * and its value semantics let choices be compared and used in hash-based collections.
 */
package de.daltalix.webclient.rest.services.classes;

import de.daltalix.daltalix.junior.ResultInfo;
import de.daltalix.daltalix.junior.ResultTableType;
import de.daltalix.daltalix.junior.ResultValueType;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Objects;

/**
 * Common part of the result entry views: the result table type and the result choices offered
 * for input.
 */
public abstract class AbstractResults {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private ResultTableType resultTableType;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<ResultChoice> resultChoices;

    /**
     * Both values are stored by reference; the list is not copied.
     */
    protected AbstractResults(ResultTableType resultTableType, List<ResultChoice> resultChoices) {
        this.resultTableType = resultTableType;
        this.resultChoices = resultChoices;
    }

    public ResultTableType getResultTableType() {
        return resultTableType;
    }

    public List<ResultChoice> getResultChoices() {
        return resultChoices;
    }

    /**
     * One way a result can be entered: a value type, for INFO choices the info value, and for
     * PENALTY_n choices the penalty in seconds. Two choices are equal when all three match.
     */
    public static class ResultChoice {
        /**
         * Always set, whichever constructor is used; the other two fields depend on the
         * constructor chosen.
         */
        @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
        private ResultValueType resultInfo;
        private ResultInfo info;
        /**
         * Boxed Double: null for choices made without a penalty, and set only by the penalty
         * constructor.
         */
        private Double penaltySec;

        public ResultChoice(ResultValueType resultInfo) {
            this.resultInfo = resultInfo;
        }

        /**
         * The double argument is boxed, so a choice built this way never has a null penaltySec.
         */
        public ResultChoice(ResultValueType resultInfo, double penaltySec) {
            this.resultInfo = resultInfo;
            this.penaltySec = penaltySec;
        }

        /**
         * Leaves penaltySec null, so an info choice never equals a penalty choice of the same
         * value type.
         */
        public ResultChoice(ResultValueType resultInfo, ResultInfo info) {
            this.resultInfo = resultInfo;
            this.info = info;
        }

        /**
         * The value type of the choice, e.g. TIME or PENALTY_2.
         */
        public ResultValueType getResultInfo() {
            return resultInfo;
        }

        public ResultInfo getInfo() {
            return info;
        }

        public Double getPenaltySec() {
            return penaltySec;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ResultChoice)) {
                return false;
            }
            ResultChoice other = (ResultChoice) o;
            // Objects.equals lets two null penalties match; Double.equals treats 0.0 and -0.0 as
            // different and NaN as equal to NaN. The instanceof test also accepts subclasses.
            return resultInfo == other.resultInfo && info == other.info && Objects.equals(penaltySec, other.penaltySec);
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields that equals compares, so equal choices always land in
            // the same hash bucket.
            return Objects.hash(resultInfo, info, penaltySec);
        }
    }
}
