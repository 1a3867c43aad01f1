/*
 * Lists what a discipline template measures, with each XML value equal to the constant's name.
 */
package de.daltalix.webclient.templates;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Kind of result a discipline template measures.
 * 
 * <p>
 * Java-Klasse für ResultTypeType.
 * 
 */
@XmlType(name = "ResultTypeType")
@XmlEnum
public enum ResultTypeType {

	DISTANCE,

	TIME,

	RANK;

	public String value() {
		return name();
	}

	/**
	 * Throws IllegalArgumentException for any string that is not a constant name.
	 */
	public static ResultTypeType fromValue(String v) {
		return valueOf(v);
	}

}
