/*
 * Lists the kinds of result value, including twenty numbered penalty constants. JAXB reads and
 * writes each by its name, and fromValue rejects names outside this list with
 * IllegalArgumentException, so PENALTY_21 fails.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Kind of value a result holds. PENALTY_n is a time with n penalties.
 * 
 * <p>
 * Java-Klasse für ResultValueType.
 * 
 */
@XmlType(name = "ResultValueType")
@XmlEnum
public enum ResultValueType {

	DISTANCE,
	TIME,
	RANK,
	INFO,
	INFO_STRING,
	TIME_DISQ,
	DISTANCE_DISQ,
	PENALTY_1,
	PENALTY_2,
	PENALTY_3,
	PENALTY_4,
	PENALTY_5,
	PENALTY_6,
	PENALTY_7,
	PENALTY_8,
	PENALTY_9,
	PENALTY_10,
	PENALTY_11,
	PENALTY_12,
	PENALTY_13,
	PENALTY_14,
	PENALTY_15,
	PENALTY_16,
	PENALTY_17,
	PENALTY_18,
	PENALTY_19,
	PENALTY_20;

	public String value() {
		return name();
	}

	public static ResultValueType fromValue(String v) {
		return valueOf(v);
	}

}
