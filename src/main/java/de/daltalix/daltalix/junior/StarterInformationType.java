/*
 * Lists the athletes who start for one athlete or team entry, optionally for one sub-team of it.
 * It binds the entry ID, the sub-team index and the athlete IDs to XML in that order.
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
 * The athletes of a team starter.
 * 
 * <p>
 * Java-Klasse für StarterInformationType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StarterInformationType", propOrder = { "athleteOrTeamId", "subTeamIndex", "athleteIdsOfStarter" })
public class StarterInformationType {

	// This is primitive, so it is 0 when unset and is always written.
	protected int athleteOrTeamId;
	// The schema type is positiveInteger, yet any BigInteger can be set; null omits the element.
	@XmlSchemaType(name = "positiveInteger")
	protected BigInteger subTeamIndex;
	// Holds athlete IDs in the order given; like any ArrayList, it accepts duplicates and nulls.
	protected List<Integer> athleteIdsOfStarter;

	/**
	 * Ruft den Wert der athleteOrTeamId-Eigenschaft ab.
	 * 
	 */
	public int getAthleteOrTeamId() {
		return athleteOrTeamId;
	}

	/**
	 * Legt den Wert der athleteOrTeamId-Eigenschaft fest.
	 * 
	 */
	public void setAthleteOrTeamId(int value) {
		this.athleteOrTeamId = value;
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
	 * Gets the value of the athleteIdsOfStarter property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the athleteIdsOfStarter property.
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Integer }
	 * 
	 */
	public List<Integer> getAthleteIdsOfStarter() {
		// Lazy creation means the getter never returns null. For example, after
		// getAthleteIdsOfStarter().add(7), the XML holds one element with the value 7.
		if (athleteIdsOfStarter == null) {
			athleteIdsOfStarter = new ArrayList<Integer>();
		}
		return this.athleteIdsOfStarter;
	}

}
