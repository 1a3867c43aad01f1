/*
 * Binds the XML complex type VersionedParticipantsType for JAXB, with the elements athlete, team
 * and registrationResult written from the fields in that order. All three are optional. The
 * athlete-or-team choice is not enforced here: the two fields are independent, and setting one
 * does not clear the other.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The participant at one position of a heat, either an athlete or a team.
 * 
 * <p>
 * Java-Klasse für VersionedParticipantsType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VersionedParticipantsType", propOrder = { "athlete", "team", "registrationResult" })
public class VersionedParticipantsType {

	protected AthleteType athlete;
	// A team position holds a TeamWithAthletesType, so the team comes with its members and an
	// optional sub-team index.
	protected TeamWithAthletesType team;
	// A boxed Double, so a participant without a registration result has null rather than 0.0.
	protected Double registrationResult;

	/**
	 * Ruft den Wert der athlete-Eigenschaft ab.
	 * 
	 * @return possible object is {@link AthleteType }
	 * 
	 */
	public AthleteType getAthlete() {
		return athlete;
	}

	/**
	 * Legt den Wert der athlete-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link AthleteType }
	 * 
	 */
	public void setAthlete(AthleteType value) {
		this.athlete = value;
	}

	/**
	 * Ruft den Wert der team-Eigenschaft ab.
	 * 
	 * @return possible object is {@link TeamWithAthletesType }
	 * 
	 */
	public TeamWithAthletesType getTeam() {
		return team;
	}

	/**
	 * Legt den Wert der team-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link TeamWithAthletesType }
	 * 
	 */
	public void setTeam(TeamWithAthletesType value) {
		this.team = value;
	}

	/**
	 * Ruft den Wert der registrationResult-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Double }
	 * 
	 */
	public Double getRegistrationResult() {
		return registrationResult;
	}

	/**
	 * Legt den Wert der registrationResult-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Double }
	 * 
	 */
	public void setRegistrationResult(Double value) {
		this.registrationResult = value;
	}

}
