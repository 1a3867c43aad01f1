/*
 * Groups the warnings raised for one team: the team itself first, then any number of
 * AssignmentWarningType entries, in that XML order.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * The assignment warnings of a team.
 * 
 * <p>
 * Java-Klasse für TeamAssignmentWarningsType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TeamAssignmentWarningsType", propOrder = { "team", "warnings" })
public class TeamAssignmentWarningsType {

	// Required in the schema, though the setter accepts null.
	@XmlElement(required = true)
	protected TeamType team;
	// Null until first read. An empty list writes no warnings elements, so a team with no warnings
	// and a list that was never read look the same in XML.
	protected List<AssignmentWarningType> warnings;

	/**
	 * Ruft den Wert der team-Eigenschaft ab.
	 * 
	 * @return possible object is {@link TeamType }
	 * 
	 */
	public TeamType getTeam() {
		return team;
	}

	/**
	 * Legt den Wert der team-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link TeamType }
	 * 
	 */
	public void setTeam(TeamType value) {
		this.team = value;
	}

	/**
	 * Gets the value of the warnings property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the warnings property.
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link AssignmentWarningType }
	 * 
	 */
	public List<AssignmentWarningType> getWarnings() {
		// Creating the list on demand lets callers append warnings one by one to the returned
		// list.
		if (warnings == null) {
			warnings = new ArrayList<AssignmentWarningType>();
		}
		return this.warnings;
	}

}
