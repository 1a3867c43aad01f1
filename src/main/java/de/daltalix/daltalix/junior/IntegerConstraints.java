package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;

/**
 * Defines optional minimum and maximum values of a range of integer.
 * 
 * 
 * <p>
 * Java-Klasse für IntegerConstraints complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="IntegerConstraints">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="maxValue" type="{http://www.w3.org/2001/XMLSchema}nonNegativeInteger" minOccurs="0"/>
 *         &lt;element name="minValue" type="{http://www.w3.org/2001/XMLSchema}positiveInteger" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IntegerConstraints", propOrder = { "maxValue", "minValue" })
public class IntegerConstraints {

	// Both bounds are optional, and null means no value was given. maxValue may be 0
	// (nonNegativeInteger) while minValue must be at least 1 (positiveInteger). Neither those
	// ranges nor minValue <= maxValue is enforced by this class, so minValue 5 with maxValue 3 is
	// accepted as set. maxValue is written before minValue, as propOrder requires.
	@XmlSchemaType(name = "nonNegativeInteger")
	protected BigInteger maxValue;
	@XmlSchemaType(name = "positiveInteger")
	protected BigInteger minValue;

	/**
	 * Ruft den Wert der maxValue-Eigenschaft ab.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getMaxValue() {
		return maxValue;
	}

	/**
	 * Legt den Wert der maxValue-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setMaxValue(BigInteger value) {
		this.maxValue = value;
	}

	/**
	 * Ruft den Wert der minValue-Eigenschaft ab.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getMinValue() {
		return minValue;
	}

	/**
	 * Legt den Wert der minValue-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setMinValue(BigInteger value) {
		this.minValue = value;
	}

}
