/*
 * Binds the XML complex type UiInfoKeyValuePair for JAXB: a required UiInfoKey and an optional
 * string value, written from the fields in that order. The XmlSeeAlso entry registers the subclass
 * UiInfoKeyValueIdPair with the JAXB context, so it can be marshalled wherever this type is
 * expected.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A UI information with its key.
 * 
 * <p>
 * Java-Klasse für UiInfoKeyValuePair complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UiInfoKeyValuePair", propOrder = { "key", "value" })
@XmlSeeAlso({ UiInfoKeyValueIdPair.class })
public class UiInfoKeyValuePair {

	// The key is a nested UiInfoKey element, not a string, so the key text and its associated id
	// travel together.
	@XmlElement(required = true)
	protected UiInfoKey key;
	// Optional; it is null when the element is missing.
	protected String value;

	/**
	 * Ruft den Wert der key-Eigenschaft ab.
	 * 
	 * @return possible object is {@link UiInfoKey }
	 * 
	 */
	public UiInfoKey getKey() {
		return key;
	}

	/**
	 * Legt den Wert der key-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link UiInfoKey }
	 * 
	 */
	public void setKey(UiInfoKey value) {
		this.key = value;
	}

	/**
	 * Ruft den Wert der value-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Legt den Wert der value-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setValue(String value) {
		this.value = value;
	}

}
