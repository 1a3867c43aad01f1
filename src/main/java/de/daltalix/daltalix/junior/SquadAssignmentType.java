package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * How the squads of a discipline are distributed to its heats.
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

	public static SquadAssignmentType fromValue(String v) {
		return valueOf(v);
	}

}
