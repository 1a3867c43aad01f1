/*
 * Extends the discipline group info with the group's identifier and the disciplines it contains.
 * In the XML the inherited elements come first, followed by disciplineGroupId and then one
 * disciplines element per entry.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * An existing discipline group with its disciplines.
 * 
 * <p>
 * Java-Klasse für DisciplineGroupType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DisciplineGroupType", propOrder = { "disciplineGroupId", "disciplines" })
public class DisciplineGroupType extends DisciplineGroupInfoType {

	// A primitive int, so an absent element reads back as 0.
	protected int disciplineGroupId;
	protected List<DisciplineType> disciplines;

	/**
	 * Ruft den Wert der disciplineGroupId-Eigenschaft ab.
	 * 
	 */
	public int getDisciplineGroupId() {
		return disciplineGroupId;
	}

	/**
	 * Legt den Wert der disciplineGroupId-Eigenschaft fest.
	 * 
	 */
	public void setDisciplineGroupId(int value) {
		this.disciplineGroupId = value;
	}

	/**
	 * Gets the value of the disciplines property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the disciplines property.
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link DisciplineType }
	 * 
	 */
	public List<DisciplineType> getDisciplines() {
		// The list is created on first access, so this method never returns null and even a
		// read-only call allocates an empty list. An empty list writes no disciplines elements.
		if (disciplines == null) {
			disciplines = new ArrayList<DisciplineType>();
		}
		return this.disciplines;
	}

}
