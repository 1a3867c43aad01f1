/*
 * Describes an existing schedule item by adding an ID, an optional squad, the discipline places
 * used, the linked schedule items and a printed flag to the inherited time and planned end. In XML
 * the inherited time elements come first, then these fields in the listed order. The two lists are
 * created lazily by their getters and are edited in place, since there are no setters.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * An existing schedule item.
 * 
 * <p>
 * Java-Klasse für ScheduleItemType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ScheduleItemType", propOrder = { "scheduleItemId", "squad", "disciplinePlace", "linkedWith", "printed" })
public class ScheduleItemType extends ScheduleItemInfoDataType {

	// This is primitive, so it is 0 when unset and is always written.
	protected int scheduleItemId;
	// Nested in full rather than by ID, so the squad's assigned teams and age class travel with
	// the item.
	protected SquadType squad;
	protected List<PlaceOfDisciplineType> disciplinePlace;
	// Holds whole ScheduleItemType objects, so each linked item is written inside this one with
	// all its own fields and lists.
	protected List<ScheduleItemType> linkedWith;
	// Defaults to false until set or read from XML.
	protected boolean printed;

	/**
	 * Ruft den Wert der scheduleItemId-Eigenschaft ab.
	 * 
	 */
	public int getScheduleItemId() {
		return scheduleItemId;
	}

	/**
	 * Legt den Wert der scheduleItemId-Eigenschaft fest.
	 * 
	 */
	public void setScheduleItemId(int value) {
		this.scheduleItemId = value;
	}

	/**
	 * Ruft den Wert der squad-Eigenschaft ab.
	 * 
	 * @return possible object is {@link SquadType }
	 * 
	 */
	public SquadType getSquad() {
		return squad;
	}

	/**
	 * Legt den Wert der squad-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link SquadType }
	 * 
	 */
	public void setSquad(SquadType value) {
		this.squad = value;
	}

	/**
	 * Gets the value of the disciplinePlace property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the disciplinePlace property.
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link PlaceOfDisciplineType }
	 * 
	 */
	public List<PlaceOfDisciplineType> getDisciplinePlace() {
		// Lazy creation keeps the getter from returning null, so callers add places straight to
		// the returned list.
		if (disciplinePlace == null) {
			disciplinePlace = new ArrayList<PlaceOfDisciplineType>();
		}
		return this.disciplinePlace;
	}

	/**
	 * Gets the value of the linkedWith property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the linkedWith property.
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link ScheduleItemType }
	 * 
	 */
	public List<ScheduleItemType> getLinkedWith() {
		if (linkedWith == null) {
			linkedWith = new ArrayList<ScheduleItemType>();
		}
		return this.linkedWith;
	}

	/**
	 * Ruft den Wert der printed-Eigenschaft ab.
	 * 
	 */
	public boolean isPrinted() {
		return printed;
	}

	/**
	 * Legt den Wert der printed-Eigenschaft fest.
	 * 
	 */
	public void setPrinted(boolean value) {
		this.printed = value;
	}

}
