/*
 * Persistent result value of a discipline for one attempt, typed by ResultType, plus a factory for
 * an unstored placeholder. Each ResultType carries a flag telling whether the number stored with
 * it is meaningful. The placeholder uses a type whose flag is false, so its 0 carries no result.
 * Results are created complete and have only getters.
 */
package de.daltalix.junior.persistence;

import de.daltalix.junior.persistence.jaxb.IDAdapter;

import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlID;
import jakarta.xml.bind.annotation.XmlIDREF;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

/**
 * One result value of a discipline, for one attempt. Result mappers assign it to participants.
 * Aggregators make results of their own that are never stored.
 */
@Entity(name = "Result")
@Cache(isolation = CacheIsolationType.ISOLATED)
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class Result {

    /**
     * The kind of a result, with the constants of the SOAP ResultValueType. Only some kinds carry
     * a value; the others (disqualifications, infos, penalties) stand for themselves.
     */
    public enum ResultType {
        /**
         * The flag is true only for DISTANCE, TIME and RANK; the twenty penalties and the other
         * kinds are flagged false.
         */
        DISTANCE(true),
        TIME(true),
        RANK(true),
        INFO(false),
        INFO_STRING(false),
        TIME_DISQ(false),
        DISTANCE_DISQ(false),
        PENALTY_1(false),
        PENALTY_2(false),
        PENALTY_3(false),
        PENALTY_4(false),
        PENALTY_5(false),
        PENALTY_6(false),
        PENALTY_7(false),
        PENALTY_8(false),
        PENALTY_9(false),
        PENALTY_10(false),
        PENALTY_11(false),
        PENALTY_12(false),
        PENALTY_13(false),
        PENALTY_14(false),
        PENALTY_15(false),
        PENALTY_16(false),
        PENALTY_17(false),
        PENALTY_18(false),
        PENALTY_19(false),
        PENALTY_20(false);

        private final boolean valueUsed;

        ResultType(boolean valueUsed) {
            this.valueUsed = valueUsed;
        }

        public boolean isValueUsed() {
            return valueUsed;
        }
    }

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @XmlAttribute
    @XmlID
    @XmlJavaTypeAdapter(IDAdapter.class)
    private Long id = 0L;

    @XmlIDREF
    @ManyToOne
    @JoinColumn(name = "DISC_ID")
    private Disciplin disciplin;

    /**
     * Counted from 1.
     */
    @Column(name = "ATTEMPT")
    private int attempt;

    /**
     * Stored by constant name, so reordering the constants keeps stored rows valid, while renaming
     * one does not.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "RESULT_TYPE")
    private ResultType resultType;

    /**
     * A primitive double, so a result always has a number. Kinds without a value hold whatever was
     * passed, which is 0 in the placeholder.
     */
    @Column(name = "RESULT_VALUE")
    private double resultValue;

    /**
     * Used only by the persistence layer
     */
    protected Result() {
    }

    public Result(Disciplin disciplin, ResultType resultType, double resultValue) {
        // Uses attempt 0, outside the counted-from-1 range of attempt results, for a result that
        // belongs to no attempt.
        this(disciplin, 0, resultType, resultValue);
    }

    public Result(Disciplin disciplin, int attempt, ResultType resultType, double resultValue) {
        this.disciplin = disciplin;
        this.attempt = attempt;
        this.resultType = resultType;
        this.resultValue = resultValue;
    }

    /**
     * Stands for an attempt without result where a discipline's results are given per attempt:
     * id 1, no value. Never stored.
     */
    public static Result emptyResult(int attempt) {
        // Has no discipline and uses INFO_STRING, whose flag is false, so the 0 stands for no
        // value.
        Result result = new Result(null, attempt, ResultType.INFO_STRING, 0);
        // Set directly because this object never reaches the table generator that assigns ids to
        // stored results.
        result.id = 1L;
        return result;
    }

    public ID getId() {
        return new ID(id);
    }

    public int getAttempt() {
        return attempt;
    }

    public ResultType getResultType() {
        return resultType;
    }

    public double getResultValue() {
        return resultValue;
    }
}
