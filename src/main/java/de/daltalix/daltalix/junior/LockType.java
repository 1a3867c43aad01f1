/*
 * Two lock states for XML. The constant names are the literals, and fromValue throws for any other
 * string or for null.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Lock state of a participants list.
 * 
 * <p>
 * Java-Klasse für LockType.
 * 
 */
@XmlType(name = "LockType")
@XmlEnum
public enum LockType {

	LOCKED,
	UNLOCKED;

	public String value() {
		return name();
	}

	public static LockType fromValue(String v) {
		return valueOf(v);
	}

}
