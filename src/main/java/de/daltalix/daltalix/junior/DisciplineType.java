/*
 * Describes an existing discipline by adding an identifier, full name, lock and change flags and
 * an optional barcode to the inherited discipline data. JAXB writes the inherited elements first,
 * then disciplineId, fullName, participantsLocked, changedSinceAutoDistribution and barcode in
 * that order.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * An existing discipline.
 * 
 * <p>
 * Java-Klasse für DisciplineType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DisciplineType", propOrder = { "disciplineId", "fullName", "participantsLocked", "changedSinceAutoDistribution", "barcode" })
public class DisciplineType extends DisciplineInfoType {

	// A primitive int, so an absent disciplineId reads back as 0.
	protected int disciplineId;
	// Not required, so a null fullName writes no element.
	protected String fullName;
	// participantsLocked and changedSinceAutoDistribution are primitive booleans, so a missing
	// element is read as false.
	protected boolean participantsLocked;
	protected boolean changedSinceAutoDistribution;
	// barcode is boxed, unlike the other numbers, so null means no barcode and the element is then
	// left out of the XML.
	protected Integer barcode;

	/**
	 * Ruft den Wert der disciplineId-Eigenschaft ab.
	 * 
	 */
	public int getDisciplineId() {
		return disciplineId;
	}

	/**
	 * Legt den Wert der disciplineId-Eigenschaft fest.
	 * 
	 */
	public void setDisciplineId(int value) {
		this.disciplineId = value;
	}

	/**
	 * Ruft den Wert der fullName-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFullName() {
		return fullName;
	}

	/**
	 * Legt den Wert der fullName-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFullName(String value) {
		this.fullName = value;
	}

	/**
	 * Ruft den Wert der participantsLocked-Eigenschaft ab.
	 * 
	 */
	public boolean isParticipantsLocked() {
		return participantsLocked;
	}

	/**
	 * Legt den Wert der participantsLocked-Eigenschaft fest.
	 * 
	 */
	public void setParticipantsLocked(boolean value) {
		this.participantsLocked = value;
	}

	/**
	 * Ruft den Wert der changedSinceAutoDistribution-Eigenschaft ab.
	 * 
	 */
	public boolean isChangedSinceAutoDistribution() {
		return changedSinceAutoDistribution;
	}

	/**
	 * Legt den Wert der changedSinceAutoDistribution-Eigenschaft fest.
	 * 
	 */
	public void setChangedSinceAutoDistribution(boolean value) {
		this.changedSinceAutoDistribution = value;
	}

	/**
	 * Ruft den Wert der barcode-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getBarcode() {
		return barcode;
	}

	/**
	 * Legt den Wert der barcode-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setBarcode(Integer value) {
		this.barcode = value;
	}

}
