/*
 * Extends the aggregator description with the ID of an existing aggregator. JAXB writes the
 * inherited elements first and the ID element after them.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * An existing result aggregator.
 * 
 * <p>
 * Java-Klasse für ResultAggregatorInstanceType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResultAggregatorInstanceType", propOrder = { "id" })
public class ResultAggregatorInstanceType extends ResultAggregatorInstanceInfoType {

	// Written as an element named ID rather than by the field name. As an int it is 0 when never
	// set and is still written.
	@XmlElement(name = "ID")
	protected int id;

	/**
	 * Ruft den Wert der id-Eigenschaft ab.
	 * 
	 */
	public int getID() {
		return id;
	}

	/**
	 * Legt den Wert der id-Eigenschaft fest.
	 * 
	 */
	public void setID(int value) {
		this.id = value;
	}

}
