/*
 * JAXB binding in which field access maps templateID and parameters directly to XML elements, in
 * propOrder order.
 */
package de.daltalix.webclient.templates;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * The aggregator template and the parameters of an evaluation tree node. A parameter is a number
 * or the name of a global or template parameter.
 * 
 * <p>
 * Java-Klasse für AggregatorInfoType complex type.
 * 
 * <pre>
 * &lt;complexType name="AggregatorInfoType">
 *   &lt;sequence>
 *     &lt;element name="templateID" type="xs:int"/>
 *     &lt;element name="parameters" type="xs:string" minOccurs="0" maxOccurs="unbounded"/>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AggregatorInfoType", propOrder = { "templateID", "parameters" })
public class AggregatorInfoType {

	// A primitive int, so an object read without a templateID element holds 0.
	protected int templateID;
	// No setter exists. Callers change the list returned by getParameters, and JAXB fills the
	// field directly.
	protected List<String> parameters;

	/**
	 * Ruft den Wert der templateID-Eigenschaft ab.
	 * 
	 */
	public int getTemplateID() {
		return templateID;
	}

	/**
	 * Legt den Wert der templateID-Eigenschaft fest.
	 * 
	 */
	public void setTemplateID(int value) {
		this.templateID = value;
	}

	/**
	 * Gets the value of the parameters property. The live list is returned, created on first
	 * access.
	 * 
	 */
	public List<String> getParameters() {
		// Lazy creation means callers never get null, even when the XML had no parameters
		// elements.
		if (parameters == null) {
			parameters = new ArrayList<String>();
		}
		return this.parameters;
	}

}
