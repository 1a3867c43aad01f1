/*
 * Enumerates athlete genders for XML. Each constant's name is its XML literal, and fromValue
 * throws on any other string.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Gender of an athlete.
 * 
 * <p>
 * Java-Klasse für GenderType.
 * 
 */
@XmlType(name = "GenderType")
@XmlEnum
public enum GenderType {

	MALE,
	FEMALE,
	NOT_SPECIFIED;

	public String value() {
		return name();
	}

	public static GenderType fromValue(String v) {
		return valueOf(v);
	}

}
