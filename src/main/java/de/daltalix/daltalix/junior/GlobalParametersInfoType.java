/*
 * Holds one competition parameter as a string key and a numeric value, used when setting it.
 * GlobalParametersType extends it without adding fields, and @XmlSeeAlso makes JAXB aware of that
 * subclass.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A global parameter of a competition, used to set it.
 * 
 * <p>
 * Java-Klasse für GlobalParametersInfoType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GlobalParametersInfoType", propOrder = { "key", "value" })
@XmlSeeAlso({ GlobalParametersType.class })
public class GlobalParametersInfoType {

	// key is required in the schema but stays null here until set.
	@XmlElement(required = true)
	protected String key;
	// A primitive double, so an absent value element reads as 0.0 and cannot be told apart from an
	// explicit zero.
	protected double value;

	/**
	 * Ruft den Wert der key-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Legt den Wert der key-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setKey(String value) {
		this.key = value;
	}

	/**
	 * Ruft den Wert der value-Eigenschaft ab.
	 * 
	 */
	public double getValue() {
		return value;
	}

	/**
	 * Legt den Wert der value-Eigenschaft fest.
	 * 
	 */
	public void setValue(double value) {
		this.value = value;
	}

}
