/*
 * Names the ways results are matched to participants. The XML holds the constant name, so renaming
 * a constant changes the accepted XML text.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * How results are assigned to the participants of a discipline.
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

	public static ResultAssignmentType fromValue(String v) {
		return valueOf(v);
	}

}
