/*
 * Binds one named template parameter and its numeric default to XML, with the fields read and
 * written in the order name, then defaultValue, as propOrder fixes.
 */
package de.daltalix.webclient.templates;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A template parameter with its default value.
 * 
 * <p>
 * Java-Klasse für ParametersType complex type.
 * 
 * <pre>
 * &lt;complexType name="ParametersType">
 *   &lt;sequence>
 *     &lt;element name="name" type="xs:string"/>
 *     &lt;element name="defaultValue" type="xs:double"/>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ParametersType", propOrder = { "name", "defaultValue" })
public class ParametersType {

	// Null until it is set or unmarshalled; nothing here checks that names within one
	// ParameterListType are distinct.
	protected String name;
	// A primitive, so an instance whose default was never set reports 0.0 rather than null, and
	// callers cannot tell "unset" from a real zero.
	protected double defaultValue;

	/**
	 * Ruft den Wert der name-Eigenschaft ab.
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Legt den Wert der name-Eigenschaft fest.
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Ruft den Wert der defaultValue-Eigenschaft ab.
	 * 
	 */
	public double getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Legt den Wert der defaultValue-Eigenschaft fest.
	 * 
	 */
	public void setDefaultValue(double value) {
		this.defaultValue = value;
	}

}
