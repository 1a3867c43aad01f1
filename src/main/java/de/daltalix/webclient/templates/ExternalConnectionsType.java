/*
 * JAXB binding that holds a single refLabel string with a plain getter and setter; ConnectionsType
 * keeps a list of these for each node.
 */
package de.daltalix.webclient.templates;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Passes a node's output on, under a ref label, to the inputs of the next evaluation template.
 * 
 * <p>
 * Java-Klasse für ExternalConnectionsType complex type.
 * 
 * <pre>
 * &lt;complexType name="ExternalConnectionsType">
 *   &lt;sequence>
 *     &lt;element name="refLabel" type="xs:string"/>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExternalConnectionsType", propOrder = { "refLabel" })
public class ExternalConnectionsType {

	// Null until it is set or unmarshalled, even though the schema requires the element.
	protected String refLabel;

	/**
	 * Ruft den Wert der refLabel-Eigenschaft ab.
	 * 
	 */
	public String getRefLabel() {
		return refLabel;
	}

	/**
	 * Legt den Wert der refLabel-Eigenschaft fest.
	 * 
	 */
	public void setRefLabel(String value) {
		this.refLabel = value;
	}

}
