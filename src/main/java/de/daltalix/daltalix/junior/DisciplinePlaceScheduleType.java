/*
 * Pairs one discipline place with the schedule items planned for it. The place is held as
 * DisciplinePlaceLightType, so its disciplines are not included. The items follow the place in the
 * XML.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * The schedule items of a discipline place.
 * 
 * <p>
 * Java-Klasse für DisciplinePlaceScheduleType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DisciplinePlaceScheduleType", propOrder = { "disciplinePlace", "scheduleItems" })
public class DisciplinePlaceScheduleType {

	// Marked required for the schema, but the field stays null until setDisciplinePlace is called.
	@XmlElement(required = true)
	protected DisciplinePlaceLightType disciplinePlace;
	// When the XML has no items, this stays null until getScheduleItems is first called.
	protected List<ScheduleItemType> scheduleItems;

	/**
	 * Ruft den Wert der disciplinePlace-Eigenschaft ab.
	 * 
	 * @return possible object is {@link DisciplinePlaceLightType }
	 * 
	 */
	public DisciplinePlaceLightType getDisciplinePlace() {
		return disciplinePlace;
	}

	/**
	 * Legt den Wert der disciplinePlace-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link DisciplinePlaceLightType }
	 * 
	 */
	public void setDisciplinePlace(DisciplinePlaceLightType value) {
		this.disciplinePlace = value;
	}

	/**
	 * Gets the value of the scheduleItems property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the scheduleItems property.
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link ScheduleItemType }
	 * 
	 */
	public List<ScheduleItemType> getScheduleItems() {
		// Creating the list here means callers never see null. A place with no items still returns
		// an empty list and writes no scheduleItems elements.
		if (scheduleItems == null) {
			scheduleItems = new ArrayList<ScheduleItemType>();
		}
		return this.scheduleItems;
	}

}
