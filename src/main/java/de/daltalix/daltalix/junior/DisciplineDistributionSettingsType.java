/*
 * Holds the options that steer how the participants of a discipline are spread over its heats:
 * four grouping and filling switches plus a sorting key. JAXB reads and writes the fields
 * directly, in the order genderGroup, teamGroup, ageClassGroup, fillFastedHeats, sorting. The
 * accessors serve only Java callers.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Settings for the distribution of the participants of a discipline to its heats.
 * 
 * <p>
 * Java-Klasse für DisciplineDistributionSettingsType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DisciplineDistributionSettingsType", propOrder = { "genderGroup", "teamGroup", "ageClassGroup", "fillFastedHeats", "sorting" })
public class DisciplineDistributionSettingsType {

	// The four switches are primitive booleans, so an element missing from the XML leaves the
	// value false. That cannot be told apart from an explicit false.
	protected boolean genderGroup;
	protected boolean teamGroup;
	protected boolean ageClassGroup;
	protected boolean fillFastedHeats;
	// sorting is the only element marked required, yet as a String it stays null until setSorting
	// is called; the annotation shapes the schema and does not fill the Java object.
	@XmlElement(required = true)
	protected String sorting;

	/**
	 * Ruft den Wert der genderGroup-Eigenschaft ab.
	 * 
	 */
	public boolean isGenderGroup() {
		return genderGroup;
	}

	/**
	 * Legt den Wert der genderGroup-Eigenschaft fest.
	 * 
	 */
	public void setGenderGroup(boolean value) {
		this.genderGroup = value;
	}

	/**
	 * Ruft den Wert der teamGroup-Eigenschaft ab.
	 * 
	 */
	public boolean isTeamGroup() {
		return teamGroup;
	}

	/**
	 * Legt den Wert der teamGroup-Eigenschaft fest.
	 * 
	 */
	public void setTeamGroup(boolean value) {
		this.teamGroup = value;
	}

	/**
	 * Ruft den Wert der ageClassGroup-Eigenschaft ab.
	 * 
	 */
	public boolean isAgeClassGroup() {
		return ageClassGroup;
	}

	/**
	 * Legt den Wert der ageClassGroup-Eigenschaft fest.
	 * 
	 */
	public void setAgeClassGroup(boolean value) {
		this.ageClassGroup = value;
	}

	/**
	 * Ruft den Wert der fillFastedHeats-Eigenschaft ab.
	 * 
	 */
	public boolean isFillFastedHeats() {
		return fillFastedHeats;
	}

	/**
	 * Legt den Wert der fillFastedHeats-Eigenschaft fest.
	 * 
	 */
	public void setFillFastedHeats(boolean value) {
		this.fillFastedHeats = value;
	}

	/**
	 * Ruft den Wert der sorting-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSorting() {
		return sorting;
	}

	/**
	 * Legt den Wert der sorting-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSorting(String value) {
		this.sorting = value;
	}

}
