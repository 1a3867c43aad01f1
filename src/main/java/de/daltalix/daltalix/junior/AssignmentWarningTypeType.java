/*
 * Enumerates the kinds of team-assignment warnings, with each XML value equal to the constant
 * name. value and fromValue convert between the two forms.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Kind of problem found in a team assignment.
 * 
 * <p>
 * Java-Klasse für AssignmentWarningTypeType.
 * 
 */
@XmlType(name = "AssignmentWarningTypeType")
@XmlEnum
public enum AssignmentWarningTypeType {

	NO_STARTERS,
	NO_OF_PARTICIPANTS_UNDERSHOOT,
	MALE_PARTICIPANTS_UNDERSHOOT,
	FEMALE_PARTICIPANTS_UNDERSHOOT,
	STARTER_PER_DISCIPLINEGROUP_UNDERSHOOT,
	MALE_STARTER_PER_DISCIPLINEGROUP_UNDERSHOOT,
	FEMALE_STARTER_PER_DISCIPLINEGROUP_UNDERSHOOT,
	STARTER_PER_DISCIPLINEGROUP_LIMIT_EXCEED,
	MALE_STARTER_PER_DISCIPLINEGROUP_LIMIT_EXCEED,
	FEMALE_STARTER_PER_DISCIPLINEGROUP_LIMIT_EXCEED,
	DISCIPLINEGROUP_NOT_REGISTERED_STARTER,
	DISCIPLINEGROUP_MULTI_REGISTERED_STARTER,
	TOO_MANY_REGISTERED_STARTERS_IN_TEAM,
	SKIPPED_RELAY;

	/**
	 * Returns the constant name, so renaming a constant changes its XML value.
	 */
	public String value() {
		return name();
	}

	/**
	 * fromValue("NO_STARTERS") returns NO_STARTERS. Any other spelling, such as lower case, throws
	 * IllegalArgumentException.
	 */
	public static AssignmentWarningTypeType fromValue(String v) {
		return valueOf(v);
	}

}
