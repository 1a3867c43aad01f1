/*
 * Extends an identified discipline place with the disciplines associated with it. The XML order is
 * name, comment, typeId, indexInType, maxGroupSize, availableLanes, then disciplinePlaceId, then
 * one associatedDisciplines element per discipline.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * An existing discipline place with the disciplines that take place there.
 * 
 * <p>
 * Java-Klasse für DisciplinePlaceType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DisciplinePlaceType", propOrder = { "associatedDisciplines" })
public class DisciplinePlaceType extends DisciplinePlaceLightType {

	protected List<DisciplineType> associatedDisciplines;

	/**
	 * Gets the value of the associatedDisciplines property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the associatedDisciplines property.
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link DisciplineType }
	 * 
	 */
	public List<DisciplineType> getAssociatedDisciplines() {
		// The first call creates the list, so the result is never null and a place with no
		// disciplines yields an empty list.
		if (associatedDisciplines == null) {
			associatedDisciplines = new ArrayList<DisciplineType>();
		}
		return this.associatedDisciplines;
	}

}
