/*
 * Lists the ways an import can treat existing participants. JAXB writes each constant by its name,
 * and fromValue maps a name back through valueOf, which throws IllegalArgumentException on an
 * unknown name.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * How an import of participants treats the participants that already exist.
 * 
 * <p>
 * Java-Klasse für OverridePolicyType.
 * 
 */
@XmlType(name = "OverridePolicyType")
@XmlEnum
public enum OverridePolicyType {

	ADD,
	CHECK_EXISTING,
	FORCE_OVERRIDE_EXISTING,
	FORCE_OVERRIDE_ASSIGNED,
	FORCE_OVERRIDE_WITH_RESULTS;

	public String value() {
		return name();
	}

	public static OverridePolicyType fromValue(String v) {
		return valueOf(v);
	}

}
