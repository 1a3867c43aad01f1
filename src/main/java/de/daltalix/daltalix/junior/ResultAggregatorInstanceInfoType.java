/*
 * Describes a result aggregator by the template it is built from, a list of string parameters and
 * the IDs of connected aggregators, and binds them to XML. The subclass
 * ResultAggregatorInstanceType adds an ID for an existing aggregator. @XmlSeeAlso registers that
 * subclass with the JAXB context, so either type can be read or written wherever this one is
 * declared.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Information about a result aggregator, used to create or modify it.
 * 
 * <p>
 * Java-Klasse für ResultAggregatorInstanceInfoType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResultAggregatorInstanceInfoType", propOrder = { "templateID", "parameters", "connectedAggregators" })
@XmlSeeAlso({ ResultAggregatorInstanceType.class })
public class ResultAggregatorInstanceInfoType {

	// This is primitive, so it reads 0 when unset and is always written.
	protected int templateID;
	// Stays null until getParameters is first called or XML fills it; list order is kept as
	// written.
	protected List<String> parameters;
	protected List<Integer> connectedAggregators;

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
	 * Gets the value of the parameters property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the parameters property.
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link String }
	 * 
	 */
	public List<String> getParameters() {
		// Creating the list on first read means callers never see null and can add to the list
		// directly, which is why no setter is needed.
		if (parameters == null) {
			parameters = new ArrayList<String>();
		}
		return this.parameters;
	}

	/**
	 * Gets the value of the connectedAggregators property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the connectedAggregators property.
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Integer }
	 * 
	 */
	public List<Integer> getConnectedAggregators() {
		// Uses the same lazy creation as parameters. The IDs are plain Integers in an ArrayList,
		// so duplicates and nulls are not rejected.
		if (connectedAggregators == null) {
			connectedAggregators = new ArrayList<Integer>();
		}
		return this.connectedAggregators;
	}

}
