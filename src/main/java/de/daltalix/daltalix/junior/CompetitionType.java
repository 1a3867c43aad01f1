/*
 * XML-bound existing competition. It adds an id, a schedule-disabled flag and a schedule start and
 * end to the inherited name and date. These elements follow the inherited ones.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * An existing competition.
 * 
 * <p>
 * Java-Klasse für CompetitionType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CompetitionType", propOrder = { "id", "scheduleDisabled", "scheduleStart", "scheduleEnd" })
public class CompetitionType extends CompetitionInfoType {

	// Primitive, so it reads 0 when never set.
	protected int id;
	// Primitive boolean, false when never set. Its getter is named isScheduleDisabled, following
	// the JavaBeans rule for booleans.
	protected boolean scheduleDisabled;
	// Bound as dateTime, so unlike the inherited date it includes a time of day.
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar scheduleStart;
	// Also bound as dateTime; null omits the element.
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar scheduleEnd;

	/**
	 * Ruft den Wert der id-Eigenschaft ab.
	 * 
	 */
	public int getId() {
		return id;
	}

	/**
	 * Legt den Wert der id-Eigenschaft fest.
	 * 
	 */
	public void setId(int value) {
		this.id = value;
	}

	/**
	 * Ruft den Wert der scheduleDisabled-Eigenschaft ab.
	 * 
	 */
	public boolean isScheduleDisabled() {
		return scheduleDisabled;
	}

	/**
	 * Legt den Wert der scheduleDisabled-Eigenschaft fest.
	 * 
	 */
	public void setScheduleDisabled(boolean value) {
		this.scheduleDisabled = value;
	}

	/**
	 * Ruft den Wert der scheduleStart-Eigenschaft ab.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getScheduleStart() {
		// Returns the stored mutable calendar, not a copy.
		return scheduleStart;
	}

	/**
	 * Legt den Wert der scheduleStart-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setScheduleStart(XMLGregorianCalendar value) {
		this.scheduleStart = value;
	}

	/**
	 * Ruft den Wert der scheduleEnd-Eigenschaft ab.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getScheduleEnd() {
		return scheduleEnd;
	}

	/**
	 * Legt den Wert der scheduleEnd-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setScheduleEnd(XMLGregorianCalendar value) {
		this.scheduleEnd = value;
	}

}
