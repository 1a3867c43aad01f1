/*
 * Lists the squad assignment modes a discipline template can name; value and fromValue map between
 * constants and their names.
 */
package de.daltalix.webclient.templates;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Squad assignment of a discipline template.
 * 
 * <p>
 * Java-Klasse für SquadAssignmentType.
 * 
 */
@XmlType(name = "SquadAssignmentType")
@XmlEnum
public enum SquadAssignmentType {

	NO_SQUAD,

	SCHEDULE_MATRIX,

	ALL_SQUADS_IN_ONE_HEAT,

	RANDOM_DISTRIBUTION,

	TEAM_DISTRIBUTED,

	TEAM_GROUPED;

	public String value() {
		return name();
	}

	/**
	 * A strict valueOf lookup: the string must match a constant exactly, including case.
	 */
	public static SquadAssignmentType fromValue(String v) {
		return valueOf(v);
	}

}
