/*
 * Holds one result: a required kind from ResultValueType plus optional slots for a distance, a
 * time, a rank, an info constant or free info text. Nothing here ties the kind to the slot that is
 * filled, so callers use type to decide which field to read. @XmlSeeAlso registers the subclass
 * AssignedResultType, so JAXB can read and write it wherever ResultType is declared.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A single result value.
 * 
 * <p>
 * Java-Klasse für ResultType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResultType", propOrder = { "type", "distanceInMeter", "timeInSeconds", "rank", "info", "infoString" })
@XmlSeeAlso({ AssignedResultType.class })
public class ResultType {

	// Marked required in the schema and written as the constant name, but the setter still accepts
	// null.
	@XmlElement(required = true)
	@XmlSchemaType(name = "string")
	protected ResultValueType type;
	// A boxed Double, so null means absent; a distance of 0.0 is a real value and is written.
	protected Double distanceInMeter;
	// Also boxed: a time of 12.5 is stored and written as 12.5, while null leaves the element out.
	protected Double timeInSeconds;
	// Integer rather than int, so an unset rank stays null instead of 0.
	protected Integer rank;
	// Written as a plain string holding the name of the ResultInfo constant.
	@XmlSchemaType(name = "string")
	protected ResultInfo info;
	// Free text kept alongside info. Both can be set at once, because nothing clears one when the
	// other is set.
	protected String infoString;

	/**
	 * Ruft den Wert der type-Eigenschaft ab.
	 * 
	 * @return possible object is {@link ResultValueType }
	 * 
	 */
	public ResultValueType getType() {
		return type;
	}

	/**
	 * Legt den Wert der type-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link ResultValueType }
	 * 
	 */
	public void setType(ResultValueType value) {
		this.type = value;
	}

	/**
	 * Ruft den Wert der distanceInMeter-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Double }
	 * 
	 */
	public Double getDistanceInMeter() {
		return distanceInMeter;
	}

	/**
	 * Legt den Wert der distanceInMeter-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Double }
	 * 
	 */
	public void setDistanceInMeter(Double value) {
		this.distanceInMeter = value;
	}

	/**
	 * Ruft den Wert der timeInSeconds-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Double }
	 * 
	 */
	public Double getTimeInSeconds() {
		return timeInSeconds;
	}

	/**
	 * Legt den Wert der timeInSeconds-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Double }
	 * 
	 */
	public void setTimeInSeconds(Double value) {
		this.timeInSeconds = value;
	}

	/**
	 * Ruft den Wert der rank-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getRank() {
		return rank;
	}

	/**
	 * Legt den Wert der rank-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setRank(Integer value) {
		this.rank = value;
	}

	/**
	 * Ruft den Wert der info-Eigenschaft ab.
	 * 
	 * @return possible object is {@link ResultInfo }
	 * 
	 */
	public ResultInfo getInfo() {
		return info;
	}

	/**
	 * Legt den Wert der info-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link ResultInfo }
	 * 
	 */
	public void setInfo(ResultInfo value) {
		this.info = value;
	}

	/**
	 * Ruft den Wert der infoString-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getInfoString() {
		return infoString;
	}

	/**
	 * Legt den Wert der infoString-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setInfoString(String value) {
		this.infoString = value;
	}

}
