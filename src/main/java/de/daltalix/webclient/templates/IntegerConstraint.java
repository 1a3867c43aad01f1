/*
 * JAXB binding for a pair of optional integer bounds with plain accessors. The class only stores
 * the bounds and does not relate them to each other or to any value.
 */
package de.daltalix.webclient.templates;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Optional bounds of an integer value in a template.
 * 
 * <p>
 * Java-Klasse für IntegerConstraint complex type.
 * 
 * <pre>
 * &lt;complexType name="IntegerConstraint">
 *   &lt;sequence>
 *     &lt;element name="minValue" type="xs:int" minOccurs="0"/>
 *     &lt;element name="maxValue" type="xs:int" minOccurs="0"/>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IntegerConstraint", propOrder = { "minValue", "maxValue" })
public class IntegerConstraint {

	// Boxed, so null means the minValue element was absent, as distinct from a real bound of 0.
	protected Integer minValue;
	// Follows the same null rule as minValue, for the upper bound.
	protected Integer maxValue;

	/**
	 * Ruft den Wert der minValue-Eigenschaft ab.
	 * 
	 */
	public Integer getMinValue() {
		// May return null when no lower bound was given.
		return minValue;
	}

	/**
	 * Legt den Wert der minValue-Eigenschaft fest.
	 * 
	 */
	public void setMinValue(Integer value) {
		this.minValue = value;
	}

	/**
	 * Ruft den Wert der maxValue-Eigenschaft ab.
	 * 
	 */
	public Integer getMaxValue() {
		// May return null when no upper bound was given.
		return maxValue;
	}

	/**
	 * Legt den Wert der maxValue-Eigenschaft fest.
	 * 
	 */
	public void setMaxValue(Integer value) {
		this.maxValue = value;
	}

}
