/*
 * Lists the result formats for entering and printing results, with each XML value equal to the
 * constant's name; HeightListHelper looks for RF_HEIGHT.
 */
package de.daltalix.webclient.templates;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * How the results of a discipline template are entered and printed.
 * 
 * <p>
 * Java-Klasse für ResultFormatType.
 * 
 */
@XmlType(name = "ResultFormatType")
@XmlEnum
public enum ResultFormatType {

	RF_DEFAULT,

	RF_POINTS,

	RF_HEIGHT,

	RF_TARGET_POINTS,

	RF_TARGET_POINT_COLLECTION,

	RF_DECIMAL_POINTS,

	RF_HALF_DECIMAL_POINTS,

	RF_UNKNOWN;

	public String value() {
		return name();
	}

	/**
	 * Unknown strings throw IllegalArgumentException through valueOf; they are not mapped to
	 * RF_UNKNOWN.
	 */
	public static ResultFormatType fromValue(String v) {
		return valueOf(v);
	}

}
