/*
 * Identifies an existing discipline place by adding disciplinePlaceId to the editable place data.
 * Its XML lists the inherited elements first and disciplinePlaceId last. @XmlSeeAlso registers
 * DisciplinePlaceType, which also carries the place's disciplines.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * An existing discipline place without its disciplines.
 * 
 * <p>
 * Java-Klasse für DisciplinePlaceLightType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DisciplinePlaceLightType", propOrder = { "disciplinePlaceId" })
@XmlSeeAlso({ DisciplinePlaceType.class })
public class DisciplinePlaceLightType extends DisciplinePlaceInfoDataType {

	// A primitive int, so an identifier that was never set is 0.
	protected int disciplinePlaceId;

	/**
	 * Ruft den Wert der disciplinePlaceId-Eigenschaft ab.
	 * 
	 */
	public int getDisciplinePlaceId() {
		return disciplinePlaceId;
	}

	/**
	 * Legt den Wert der disciplinePlaceId-Eigenschaft fest.
	 * 
	 */
	public void setDisciplinePlaceId(int value) {
		this.disciplinePlaceId = value;
	}

}
