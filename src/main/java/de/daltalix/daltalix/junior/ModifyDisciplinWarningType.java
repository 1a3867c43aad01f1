/*
 * Carries an optional mixed-age-classes warning raised when a discipline is changed, bound to XML
 * through its field. It has the same shape as the warning type for assigned result aggregators, so
 * both can hold the same kind of warning object.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Warnings of the modification of a discipline.
 * 
 * <p>
 * Java-Klasse für ModifyDisciplinWarningType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ModifyDisciplinWarningType", propOrder = { "mixedAgeClassesWarning" })
public class ModifyDisciplinWarningType {

	// Null means no warning; the setter stores the reference it is given without copying it.
	protected MixedAgeClassesWarningType mixedAgeClassesWarning;

	/**
	 * Ruft den Wert der mixedAgeClassesWarning-Eigenschaft ab.
	 * 
	 * @return possible object is {@link MixedAgeClassesWarningType }
	 * 
	 */
	public MixedAgeClassesWarningType getMixedAgeClassesWarning() {
		return mixedAgeClassesWarning;
	}

	/**
	 * Legt den Wert der mixedAgeClassesWarning-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link MixedAgeClassesWarningType }
	 * 
	 */
	public void setMixedAgeClassesWarning(MixedAgeClassesWarningType value) {
		this.mixedAgeClassesWarning = value;
	}

}
