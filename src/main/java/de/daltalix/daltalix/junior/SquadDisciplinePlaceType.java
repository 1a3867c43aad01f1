/*
 * Wraps one list of PlaceOfDisciplineType, with each entry written as a repeated disciplinePlaces
 * element.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * The discipline places that are possible for a squad.
 * 
 * <p>
 * Java-Klasse für SquadDisciplinePlaceType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SquadDisciplinePlaceType", propOrder = { "disciplinePlaces" })
public class SquadDisciplinePlaceType {

	// Null until the getter runs or XML supplies entries; an empty list and a null field both
	// produce no elements.
	protected List<PlaceOfDisciplineType> disciplinePlaces;

	/**
	 * Gets the value of the disciplinePlaces property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the disciplinePlaces property.
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link PlaceOfDisciplineType }
	 * 
	 */
	public List<PlaceOfDisciplineType> getDisciplinePlaces() {
		// Creating the list here means the getter never returns null, so a caller fills the object
		// by adding to the returned list. The order in which entries are added is the order they
		// are written.
		if (disciplinePlaces == null) {
			disciplinePlaces = new ArrayList<PlaceOfDisciplineType>();
		}
		return this.disciplinePlaces;
	}

}
