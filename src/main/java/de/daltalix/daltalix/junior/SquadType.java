/*
 * Describes an existing squad by adding an ID, an age class and its teams to the inherited custom
 * name and order index. In XML the inherited elements come first, then squadId, ageClass and
 * assignedTeams. The team list is created lazily and changed in place through its getter.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * An existing squad with its teams.
 * 
 * <p>
 * Java-Klasse für SquadType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SquadType", propOrder = { "squadId", "ageClass", "assignedTeams" })
public class SquadType extends SquadInfoDataType {

	// This is primitive, so an unset ID is 0.
	protected int squadId;
	protected AgeClassType ageClass;
	// Holds full TeamType objects. A team's own squadId is a separate field and is not kept in
	// step with this list.
	protected List<TeamType> assignedTeams;

	/**
	 * Ruft den Wert der squadId-Eigenschaft ab.
	 * 
	 */
	public int getSquadId() {
		return squadId;
	}

	/**
	 * Legt den Wert der squadId-Eigenschaft fest.
	 * 
	 */
	public void setSquadId(int value) {
		this.squadId = value;
	}

	/**
	 * Ruft den Wert der ageClass-Eigenschaft ab.
	 * 
	 * @return possible object is {@link AgeClassType }
	 * 
	 */
	public AgeClassType getAgeClass() {
		return ageClass;
	}

	/**
	 * Legt den Wert der ageClass-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link AgeClassType }
	 * 
	 */
	public void setAgeClass(AgeClassType value) {
		this.ageClass = value;
	}

	/**
	 * Gets the value of the assignedTeams property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the assignedTeams property.
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link TeamType }
	 * 
	 */
	public List<TeamType> getAssignedTeams() {
		// Returns the same list on every call once it has been created.
		if (assignedTeams == null) {
			assignedTeams = new ArrayList<TeamType>();
		}
		return this.assignedTeams;
	}

}
