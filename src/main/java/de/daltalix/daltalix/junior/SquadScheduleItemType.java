/*
 * Pairs one squad with its schedule items, binding the squad first and then the item list. The
 * list is created lazily by its getter and filled in place.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * The schedule items of a squad.
 * 
 * <p>
 * Java-Klasse für SquadScheduleItemType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SquadScheduleItemType", propOrder = { "squad", "scheduleItems" })
public class SquadScheduleItemType {

	// Null leaves the squad out, but the items are still written.
	protected SquadType squad;
	// Each entry is a full ScheduleItemType, which may itself hold a squad, so the same squad can
	// appear again inside an item.
	protected List<ScheduleItemType> scheduleItems;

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
		// Ensures the list is never null, so callers can add items without a setter.
		if (scheduleItems == null) {
			scheduleItems = new ArrayList<ScheduleItemType>();
		}
		return this.scheduleItems;
	}

}
