/*
 * Describes an existing team for XML exchange: its ID, name and age class, plus optional
 * attributes such as an external system ID, a billing club, a squad, an athlete count and a
 * barcode. Each field maps to an element in the listed order. Optional fields use wrapper types or
 * object references, so null leaves the element out. Squad membership appears twice, as squadId
 * and as squadInfo, and nothing here keeps the two consistent.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * An existing team.
 * 
 * <p>
 * Java-Klasse für TeamType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TeamType", propOrder = { "teamId", "name", "ageClass", "externalCompetitionSystemId", "billingClub", "squadId", "squadInfo", "noOfAthletes", "barcode" })
public class TeamType {

	// This is primitive, so an unset team ID reads 0 and is still written.
	protected int teamId;
	// Required in the schema; the setter does not check for null or empty names.
	@XmlElement(required = true)
	protected String name;
	// Also required. It is held by reference, so if a shared age class object is changed
	// elsewhere, the change shows up here too.
	@XmlElement(required = true)
	protected AgeClassType ageClass;
	// Stored as free text with no format check; null omits it.
	protected String externalCompetitionSystemId;
	// Short club data, nested in full when written.
	protected ClubShortType billingClub;
	// An Integer, so a team without a squad can hold null instead of 0.
	protected Integer squadId;
	// Holds only the name and order index of a squad. When a full SquadType is set here,
	// @XmlSeeAlso on SquadInfoDataType lets JAXB write it together with its type.
	protected SquadInfoDataType squadInfo;
	// Null leaves the element out, while 0 is written as a count of zero.
	protected Integer noOfAthletes;
	// Held as an Integer, so a barcode with leading zeros loses them, and one above 2147483647
	// cannot be stored.
	protected Integer barcode;

	/**
	 * Ruft den Wert der teamId-Eigenschaft ab.
	 * 
	 */
	public int getTeamId() {
		return teamId;
	}

	/**
	 * Legt den Wert der teamId-Eigenschaft fest.
	 * 
	 */
	public void setTeamId(int value) {
		this.teamId = value;
	}

	/**
	 * Ruft den Wert der name-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Legt den Wert der name-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Ruft den Wert der ageClass-Eigenschaft ab.
	 * 
	 * @return possible object is {@link AgeClassType }
	 * 
	 */
	public AgeClassType getAgeClass() {
		return ageClass;
	}

	/**
	 * Legt den Wert der ageClass-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link AgeClassType }
	 * 
	 */
	public void setAgeClass(AgeClassType value) {
		this.ageClass = value;
	}

	/**
	 * Ruft den Wert der externalCompetitionSystemId-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getExternalCompetitionSystemId() {
		return externalCompetitionSystemId;
	}

	/**
	 * Legt den Wert der externalCompetitionSystemId-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setExternalCompetitionSystemId(String value) {
		this.externalCompetitionSystemId = value;
	}

	/**
	 * Ruft den Wert der billingClub-Eigenschaft ab.
	 * 
	 * @return possible object is {@link ClubShortType }
	 * 
	 */
	public ClubShortType getBillingClub() {
		return billingClub;
	}

	/**
	 * Legt den Wert der billingClub-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link ClubShortType }
	 * 
	 */
	public void setBillingClub(ClubShortType value) {
		this.billingClub = value;
	}

	/**
	 * Ruft den Wert der squadId-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getSquadId() {
		return squadId;
	}

	/**
	 * Legt den Wert der squadId-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setSquadId(Integer value) {
		this.squadId = value;
	}

	/**
	 * Ruft den Wert der squadInfo-Eigenschaft ab.
	 * 
	 * @return possible object is {@link SquadInfoDataType }
	 * 
	 */
	public SquadInfoDataType getSquadInfo() {
		return squadInfo;
	}

	/**
	 * Legt den Wert der squadInfo-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link SquadInfoDataType }
	 * 
	 */
	public void setSquadInfo(SquadInfoDataType value) {
		this.squadInfo = value;
	}

	/**
	 * Ruft den Wert der noOfAthletes-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getNoOfAthletes() {
		return noOfAthletes;
	}

	/**
	 * Legt den Wert der noOfAthletes-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setNoOfAthletes(Integer value) {
		this.noOfAthletes = value;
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
