/*
 * XML-bound container for the warnings of connecting a result provider to a result aggregator.
 * Fields are bound directly, so a null field writes nothing.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Warnings of the connection of a result provider to a result aggregator.
 * 
 * <p>
 * Java-Klasse für ConnectProviderToResultAggregatorWarningType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConnectProviderToResultAggregatorWarningType", propOrder = { "mixedAgeClassesWarning" })
public class ConnectProviderToResultAggregatorWarningType {

	// null means no mixed-age-class warning occurred.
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
