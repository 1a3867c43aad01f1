/*
 * Enum bound to XML through its constant names.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Whether squads are assigned to or removed from a discipline.
 * 
 * <p>
 * Java-Klasse für AssignmentType.
 * 
 */
@XmlType(name = "AssignmentType")
@XmlEnum
public enum AssignmentType {

	REMOVE;

	public String value() {
		return name();
	}

	/**
	 * Uses valueOf, so the match is exact and case-sensitive. An unknown string throws
	 * IllegalArgumentException, and null throws NullPointerException.
	 */
	public static AssignmentType fromValue(String v) {
		return valueOf(v);
	}

}
