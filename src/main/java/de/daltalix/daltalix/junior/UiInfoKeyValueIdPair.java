/*
 * Extends the key/value pair with a valueAsId flag, which is marshalled after the inherited key
 * and value elements.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A UI information with its key. With valueAsId the value is an ID.
 * 
 * <p>
 * Java-Klasse für UiInfoKeyValueIdPair complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UiInfoKeyValueIdPair", propOrder = { "valueAsId" })
public class UiInfoKeyValueIdPair extends UiInfoKeyValuePair {

	// A primitive, so an absent element and an explicit false look the same.
	protected boolean valueAsId;

	/**
	 * Ruft den Wert der valueAsId-Eigenschaft ab.
	 * 
	 */
	public boolean isValueAsId() {
		return valueAsId;
	}

	/**
	 * Legt den Wert der valueAsId-Eigenschaft fest.
	 * 
	 */
	public void setValueAsId(boolean value) {
		this.valueAsId = value;
	}

}
