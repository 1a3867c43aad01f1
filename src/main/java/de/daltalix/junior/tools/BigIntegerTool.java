/*
 * Converts a nullable BigInteger into a nullable Integer.
 */
package de.daltalix.junior.tools;

import java.math.BigInteger;

public class BigIntegerTool {

    /**
     * null stays null, any other value becomes its int value.
     */
    public static Integer toNullOrInteger(BigInteger value) {
        if (value == null) {
            return null;
        }
        // Out of int range, intValue keeps only the low 32 bits, so 2^31 becomes -2147483648.
        return value.intValue();
    }

    private BigIntegerTool() {
    }
}
