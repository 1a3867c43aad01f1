/*
 * Carries a start time and an optional planned end for a schedule item, both as XML dateTime
 * values. ScheduleItemType extends it with identity and assignments, and @XmlSeeAlso lets JAXB
 * bind that subclass wherever this type is declared.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Information about a schedule item, used to set it.
 * 
 * <p>
 * Java-Klasse für ScheduleItemInfoDataType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ScheduleItemInfoDataType", propOrder = { "time", "plannedEnd" })
@XmlSeeAlso({ ScheduleItemType.class })
public class ScheduleItemInfoDataType {

	// Required in the schema. XMLGregorianCalendar keeps whatever time-zone offset was parsed or
	// set, or none at all.
	@XmlElement(required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar time;
	// Optional, so null omits the element; nothing here checks that it lies after time.
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar plannedEnd;

	/**
	 * Ruft den Wert der time-Eigenschaft ab.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getTime() {
		return time;
	}

	/**
	 * Legt den Wert der time-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setTime(XMLGregorianCalendar value) {
		// Stores the calendar object itself, so later changes made through the caller's reference
		// show up here.
		this.time = value;
	}

	/**
	 * Ruft den Wert der plannedEnd-Eigenschaft ab.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getPlannedEnd() {
		return plannedEnd;
	}

	/**
	 * Legt den Wert der plannedEnd-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setPlannedEnd(XMLGregorianCalendar value) {
		this.plannedEnd = value;
	}

}
