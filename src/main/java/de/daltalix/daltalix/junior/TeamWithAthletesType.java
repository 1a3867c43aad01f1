/*
 * Binds the XML complex type TeamWithAthletesType for JAXB, which reads and writes the fields
 * directly and emits the elements in the order team, subTeamIndex, athletes. The XML must contain
 * a team; the index and the athlete list may be missing.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * A team starter with its athletes.
 * 
 * <p>
 * Java-Klasse für TeamWithAthletesType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TeamWithAthletesType", propOrder = { "team", "subTeamIndex", "athletes" })
public class TeamWithAthletesType {

	@XmlElement(required = true)
	protected TeamType team;
	// The schema type is positiveInteger, so a valid index starts at 1. BigInteger allows any
	// size, and null means the element was absent.
	@XmlSchemaType(name = "positiveInteger")
	protected BigInteger subTeamIndex;
	protected List<AthleteType> athletes;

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
	 * Gets the value of the athletes property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the athletes property.
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link AthleteType }
	 * 
	 */
	public List<AthleteType> getAthletes() {
		// The list is made on first access, so this never returns null and a missing element reads
		// the same as an empty list. Callers add athletes by changing the returned list.
		if (athletes == null) {
			athletes = new ArrayList<AthleteType>();
		}
		return this.athletes;
	}

}
