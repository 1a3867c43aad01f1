/*
 * XML-bound athlete data used as input when creating an athlete and as the base of AthleteType.
 * Name and gender are marked required; year of birth, external id and bibs are optional.
 * @XmlSeeAlso makes the binding context aware of AthleteType, so subclass instances can be
 * marshalled when only this type is referenced. The bib list has no setter and is created lazily
 * by its getter.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Information about an athlete, used to create a new athlete.
 * 
 * <p>
 * Java-Klasse für AthleteInfoDataType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AthleteInfoDataType", propOrder = { "name", "gender", "yearOfBirth", "externalCompetitionSystemId", "bib" })
@XmlSeeAlso({ AthleteType.class })
public class AthleteInfoDataType {

	// Marked required in the schema, but setName does not check it, so a null value reaches the
	// XML layer unchanged.
	@XmlElement(required = true)
	protected AthleteNameType name;
	// Bound as a schema string, so the enum is written as its string value.
	@XmlElement(required = true)
	@XmlSchemaType(name = "string")
	protected GenderType gender;
	// Integer, so null means the year is unknown and no element is written.
	protected Integer yearOfBirth;
	// Optional free-text id; null leaves the element out.
	protected String externalCompetitionSystemId;
	// A list, so an athlete can carry several bibs. It is filled only through getBib.
	protected List<Integer> bib;

	/**
	 * Ruft den Wert der name-Eigenschaft ab.
	 * 
	 * @return possible object is {@link AthleteNameType }
	 * 
	 */
	public AthleteNameType getName() {
		return name;
	}

	/**
	 * Legt den Wert der name-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link AthleteNameType }
	 * 
	 */
	public void setName(AthleteNameType value) {
		this.name = value;
	}

	/**
	 * Ruft den Wert der gender-Eigenschaft ab.
	 * 
	 * @return possible object is {@link GenderType }
	 * 
	 */
	public GenderType getGender() {
		return gender;
	}

	/**
	 * Legt den Wert der gender-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link GenderType }
	 * 
	 */
	public void setGender(GenderType value) {
		this.gender = value;
	}

	/**
	 * Ruft den Wert der yearOfBirth-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getYearOfBirth() {
		return yearOfBirth;
	}

	/**
	 * Legt den Wert der yearOfBirth-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setYearOfBirth(Integer value) {
		this.yearOfBirth = value;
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
	 * Gets the value of the bib property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the bib property.
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Integer }
	 * 
	 */
	public List<Integer> getBib() {
		// Lazy creation turns an absent list into an empty live list. Additions through the
		// returned reference change this object.
		if (bib == null) {
			bib = new ArrayList<Integer>();
		}
		return this.bib;
	}

}
