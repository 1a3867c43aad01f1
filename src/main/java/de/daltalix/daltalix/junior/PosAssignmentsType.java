/*
 * Places one athlete or team, optionally one sub-team of it, at a position in a heat, and binds
 * these three values to XML in the listed order.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;

/**
 * Position of an athlete or team in a heat.
 * 
 * <p>
 * Java-Klasse für PosAssignmentsType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PosAssignmentsType", propOrder = { "athleteOrTeamID", "subTeamIndex", "positionIndex" })
public class PosAssignmentsType {

	// This is a primitive int, so an unset ID reads as 0 and is always written to XML.
	protected int athleteOrTeamID;
	// The schema declares this as positiveInteger, but the setter accepts any BigInteger,
	// including zero, negative values or null; null leaves the element out.
	@XmlSchemaType(name = "positiveInteger")
	protected BigInteger subTeamIndex;
	// This also defaults to 0 when never set, so 0 cannot be told apart from a missing position.
	protected int positionIndex;

	/**
	 * Ruft den Wert der athleteOrTeamID-Eigenschaft ab.
	 * 
	 */
	public int getAthleteOrTeamID() {
		return athleteOrTeamID;
	}

	/**
	 * Legt den Wert der athleteOrTeamID-Eigenschaft fest.
	 * 
	 */
	public void setAthleteOrTeamID(int value) {
		this.athleteOrTeamID = value;
	}

	/**
	 * Ruft den Wert der subTeamIndex-Eigenschaft ab.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getSubTeamIndex() {
		return subTeamIndex;
	}

	/**
	 * Legt den Wert der subTeamIndex-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setSubTeamIndex(BigInteger value) {
		this.subTeamIndex = value;
	}

	/**
	 * Ruft den Wert der positionIndex-Eigenschaft ab.
	 * 
	 */
	public int getPositionIndex() {
		return positionIndex;
	}

	/**
	 * Legt den Wert der positionIndex-Eigenschaft fest.
	 * 
	 */
	public void setPositionIndex(int value) {
		this.positionIndex = value;
	}

}
