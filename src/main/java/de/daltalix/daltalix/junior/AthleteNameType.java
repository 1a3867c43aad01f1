/*
 * XML-bound pair of given name and surname. Both are written in that order, and both are marked
 * required.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Name of an athlete.
 * 
 * <p>
 * Java-Klasse für AthleteNameType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AthleteNameType", propOrder = { "givenName", "surName" })
public class AthleteNameType {

	// Required by the schema, but the setter accepts null without checking.
	@XmlElement(required = true)
	protected String givenName;
	// Same rule as givenName: required in the schema, but not checked here.
	@XmlElement(required = true)
	protected String surName;

	/**
	 * Ruft den Wert der givenName-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getGivenName() {
		return givenName;
	}

	/**
	 * Legt den Wert der givenName-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setGivenName(String value) {
		this.givenName = value;
	}

	/**
	 * Ruft den Wert der surName-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSurName() {
		return surName;
	}

	/**
	 * Legt den Wert der surName-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSurName(String value) {
		this.surName = value;
	}

}
