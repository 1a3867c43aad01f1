/*
 * Holds an optional minimum and maximum count as an embeddable value, where null means no bound on
 * that side. Entities embed it several times with overridden column names. getSoapType copies both
 * bounds into the transfer type, turning each non-null Integer into a BigInteger and keeping null
 * as null.
 */
package de.daltalix.junior.persistence;

import jakarta.annotation.Nullable;
import jakarta.persistence.Embeddable;

import java.math.BigInteger;

@Embeddable
public class IntegerConstraints
{
    @Nullable
    private Integer maxValue = null;
    @Nullable
    private Integer minValue = null;

    public IntegerConstraints()
    {
    }

    /**
     * Copies both bounds from src, including nulls, so a bound missing in src is cleared here as
     * well.
     */
    public void copyValuesFrom(IntegerConstraints src)
    {
        minValue = src.getMinValue();
        maxValue = src.getMaxValue();
    }

    public Integer getMaxValue()
    {
        return maxValue;
    }

    public void setMaxValue(Integer maxValue)
    {
        this.maxValue = maxValue;
    }

    public Integer getMinValue()
    {
        return minValue;
    }

    public void setMinValue(Integer minValue)
    {
        this.minValue = minValue;
    }

    public de.daltalix.daltalix.junior.IntegerConstraints getSoapType()
    {
        de.daltalix.daltalix.junior.IntegerConstraints constraint =
                new de.daltalix.daltalix.junior.IntegerConstraints();
        constraint.setMaxValue(convertValue(getMaxValue()));
        constraint.setMinValue(convertValue(getMinValue()));
        return constraint;
    }

    private BigInteger convertValue(Integer value)
    {
        if (value == null)
        {
            return null;
        }
        return BigInteger.valueOf(value);
    }
}
