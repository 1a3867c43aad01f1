/*
 * XML-bound existing athlete. It adds an id, an optional barcode, the team it belongs to and its
 * order index within that team to the inherited athlete data. These elements follow the inherited
 * ones.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * An existing athlete.
 * 
 * <p>
 * Java-Klasse für AthleteType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AthleteType", propOrder = { "athleteId", "barcode", "team", "teamOrderIndex" })
public class AthleteType extends AthleteInfoDataType {

	// Primitive, so it reads 0 when never set.
	protected int athleteId;
	// null means no barcode, and the element is omitted.
	protected Integer barcode;
	// Nested TeamType, written as a child element; null omits it.
	protected TeamType team;
	// Primitive, so an unset index reads as 0 and cannot be told apart from an explicit 0.
	protected int teamOrderIndex;

	/**
	 * Ruft den Wert der athleteId-Eigenschaft ab.
	 * 
	 */
	public int getAthleteId() {
		return athleteId;
	}

	/**
	 * Legt den Wert der athleteId-Eigenschaft fest.
	 * 
	 */
	public void setAthleteId(int value) {
		this.athleteId = value;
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

	/**
	 * Ruft den Wert der team-Eigenschaft ab.
	 * 
	 * @return possible object is {@link TeamType }
	 * 
	 */
	public TeamType getTeam() {
		return team;
	}

	/**
	 * Legt den Wert der team-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link TeamType }
	 * 
	 */
	public void setTeam(TeamType value) {
		this.team = value;
	}

	/**
	 * Ruft den Wert der teamOrderIndex-Eigenschaft ab.
	 * 
	 */
	public int getTeamOrderIndex() {
		return teamOrderIndex;
	}

	/**
	 * Legt den Wert der teamOrderIndex-Eigenschaft fest.
	 * 
	 */
	public void setTeamOrderIndex(int value) {
		this.teamOrderIndex = value;
	}

}
