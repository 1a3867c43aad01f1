/*
 * XML-bound container for the warnings of a result-aggregator assignment. Because the fields are
 * bound directly, a null field simply produces no element.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Warnings of the assignment of a result aggregator.
 * 
 * <p>
 * Java-Klasse für AssignResultAggregatorWarningType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AssignResultAggregatorWarningType", propOrder = { "mixedAgeClassesWarning" })
public class AssignResultAggregatorWarningType {

	// null means no mixed-age-class warning occurred; the setter accepts null without checks.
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
