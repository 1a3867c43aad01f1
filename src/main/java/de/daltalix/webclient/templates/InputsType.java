/*
 * JAXB binding that wraps one AggregatorsType, adding the aggregators element level between the
 * inputs element and the input nodes.
 */
package de.daltalix.webclient.templates;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Inputs of a result template.
 * 
 * <p>
 * Java-Klasse für InputsType complex type.
 * 
 * <pre>
 * &lt;complexType name="InputsType">
 *   &lt;sequence>
 *     &lt;element name="aggregators" type="AggregatorsType"/>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InputsType", propOrder = { "aggregators" })
public class InputsType {

	// Null until set or unmarshalled. getAggregators does not create it lazily, unlike the list
	// getter of AggregatorsType, so callers have to handle null.
	protected AggregatorsType aggregators;

	/**
	 * Ruft den Wert der aggregators-Eigenschaft ab.
	 * 
	 */
	public AggregatorsType getAggregators() {
		return aggregators;
	}

	/**
	 * Legt den Wert der aggregators-Eigenschaft fest.
	 * 
	 */
	public void setAggregators(AggregatorsType value) {
		this.aggregators = value;
	}

}
