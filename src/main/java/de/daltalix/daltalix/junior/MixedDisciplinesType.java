/*
 * Ties one age class to the disciplines that belong to it, and serves as the entry type of the
 * mixed age classes warning. The age class comes first in the XML, then one disciplines element
 * per discipline.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * The disciplines of one age class.
 * 
 * <p>
 * Java-Klasse für MixedDisciplinesType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MixedDisciplinesType", propOrder = { "ageClass", "disciplines" })
public class MixedDisciplinesType {

	// Required in the schema, yet this reference stays null until setAgeClass is called.
	@XmlElement(required = true)
	protected AgeClassType ageClass;
	protected List<DisciplineType> disciplines;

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
		// Created on the first call and kept, so the result is never null and additions through it
		// go into the object that gets marshalled.
		if (disciplines == null) {
			disciplines = new ArrayList<DisciplineType>();
		}
		return this.disciplines;
	}

}
