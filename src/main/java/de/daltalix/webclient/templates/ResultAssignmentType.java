/*
 * Lists the ways results are matched to participants; each constant's XML value is its own name.
 */
package de.daltalix.webclient.templates;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * How results of a discipline template are assigned to the participants.
 * 
 * <p>
 * Java-Klasse für ResultAssignmentType.
 * 
 */
@XmlType(name = "ResultAssignmentType")
@XmlEnum
public enum ResultAssignmentType {

	BY_ATHLETE_OR_TEAM,

	BY_BIB,

	BY_LANE;

	public String value() {
		return name();
	}

	/**
	 * Uses valueOf, so an unknown or differently cased string throws IllegalArgumentException and
	 * null throws NullPointerException.
	 */
	public static ResultAssignmentType fromValue(String v) {
		return valueOf(v);
	}

}
