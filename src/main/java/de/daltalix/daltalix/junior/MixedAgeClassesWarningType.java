/*
 * Holds a list of MixedDisciplinesType entries for a mixed age classes warning. Each entry names
 * an age class and its disciplines, and this class holds nothing besides that list.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Warning that a result aggregator mixes disciplines of several age classes.
 * 
 * <p>
 * Java-Klasse für MixedAgeClassesWarningType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MixedAgeClassesWarningType", propOrder = { "mixedDisciplines" })
public class MixedAgeClassesWarningType {

	protected List<MixedDisciplinesType> mixedDisciplines;

	/**
	 * Gets the value of the mixedDisciplines property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the mixedDisciplines property.
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link MixedDisciplinesType }
	 * 
	 */
	public List<MixedDisciplinesType> getMixedDisciplines() {
		// The list is created on the first call, so it is never null. A warning built without
		// entries still returns an empty list and writes no mixedDisciplines element.
		if (mixedDisciplines == null) {
			mixedDisciplines = new ArrayList<MixedDisciplinesType>();
		}
		return this.mixedDisciplines;
	}

}
