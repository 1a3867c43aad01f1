/*
 * XML-bound data object for an existing age class. It adds an id and an optional barcode to the
 * inherited age-class info. Fields are bound directly and written in the order ageClassId, barcode
 * after the inherited elements.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * An existing age class.
 * 
 * <p>
 * Java-Klasse für AgeClassType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AgeClassType", propOrder = { "ageClassId", "barcode" })
public class AgeClassType extends AgeClassInfoType {

	// Primitive int, so it reads 0 when never set and can never be null.
	protected int ageClassId;
	// Integer, so null means there is no barcode and the element is left out.
	protected Integer barcode;

	/**
	 * Ruft den Wert der ageClassId-Eigenschaft ab.
	 * 
	 */
	public int getAgeClassId() {
		return ageClassId;
	}

	/**
	 * Legt den Wert der ageClassId-Eigenschaft fest.
	 * 
	 */
	public void setAgeClassId(int value) {
		this.ageClassId = value;
	}

	/**
	 * Ruft den Wert der barcode-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getBarcode() {
		return barcode;
	}

	/**
	 * Legt den Wert der barcode-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setBarcode(Integer value) {
		this.barcode = value;
	}

}
