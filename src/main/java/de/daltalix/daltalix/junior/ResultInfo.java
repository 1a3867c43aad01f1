/*
 * Lists information results as constants whose names are the XML text; fromValue throws
 * IllegalArgumentException for any other text.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Result that is not a value but an information.
 * 
 * <p>
 * Java-Klasse für ResultInfo.
 * 
 */
@XmlType(name = "ResultInfo")
@XmlEnum
public enum ResultInfo {

	AB,
	AUFG,
	DISQ,
	NA,
	UNG,
	OGV;

	public String value() {
		return name();
	}

	public static ResultInfo fromValue(String v) {
		return valueOf(v);
	}

}
