/*
 * XML-bound result that extends ResultType with the result id, the athlete or team ids, the
 * sub-team index and the attempt number. The propOrder places these elements after the inherited
 * ones. Fields are bound directly, so the getters and setters play no part in XML mapping.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * A result together with the participant and the attempt it belongs to.
 * 
 * <p>
 * Java-Klasse für AssignedResultType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AssignedResultType", propOrder = { "resultId", "athleteId", "teamId", "subTeamIndex", "attempt" })
public class AssignedResultType extends ResultType {

	// Integer, so null means the result has no id yet.
	protected Integer resultId;
	// null when the result does not belong to a single athlete.
	protected Integer athleteId;
	// No setter exists; callers fill this list through getTeamId, which also creates it on first
	// use.
	protected List<Integer> teamId;
	// Typed as positiveInteger in the schema, so valid values start at 1. BigInteger matches the
	// unbounded schema integer.
	@XmlSchemaType(name = "positiveInteger")
	protected BigInteger subTeamIndex;
	// Primitive, so it reads 0 when never set.
	protected int attempt;

	/**
	 * Ruft den Wert der resultId-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getResultId() {
		return resultId;
	}

	/**
	 * Legt den Wert der resultId-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setResultId(Integer value) {
		this.resultId = value;
	}

	/**
	 * Ruft den Wert der athleteId-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getAthleteId() {
		return athleteId;
	}

	/**
	 * Legt den Wert der athleteId-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setAthleteId(Integer value) {
		this.athleteId = value;
	}

	/**
	 * Gets the value of the teamId property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the teamId property.
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Integer }
	 * 
	 */
	public List<Integer> getTeamId() {
		// Lazy creation means callers never get null. On a fresh object, getTeamId().add(5) stores
		// 5 in this object, because the list returned is the field itself.
		if (teamId == null) {
			teamId = new ArrayList<Integer>();
		}
		return this.teamId;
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
	 * Ruft den Wert der attempt-Eigenschaft ab.
	 * 
	 */
	public int getAttempt() {
		return attempt;
	}

	/**
	 * Legt den Wert der attempt-Eigenschaft fest.
	 * 
	 */
	public void setAttempt(int value) {
		this.attempt = value;
	}

}
