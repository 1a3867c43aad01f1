/*
 * Names the one accepted format of a participants import stream. value and fromValue convert
 * between the constant and its name, and fromValue throws on any other text, including a null
 * argument.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Format of a participants import stream.
 * 
 * <p>
 * Java-Klasse für ParticipantsImportStreamFormatType.
 * 
 */
@XmlType(name = "ParticipantsImportStreamFormatType")
@XmlEnum
public enum ParticipantsImportStreamFormatType {

	JTFO_1_0;

	public String value() {
		return name();
	}

	public static ParticipantsImportStreamFormatType fromValue(String v) {
		return valueOf(v);
	}

}
