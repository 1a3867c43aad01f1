/*
 * Holds the editable data of a squad, a custom name and an order index, both optional. SquadType
 * extends it with an ID, an age class and teams, and @XmlSeeAlso lets JAXB bind that subclass
 * wherever this type is expected.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Information about a squad.
 * 
 * <p>
 * Java-Klasse für SquadInfoDataType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SquadInfoDataType", propOrder = { "customName", "orderIndex" })
@XmlSeeAlso({ SquadType.class })
public class SquadInfoDataType {

	// Null when the squad has no custom name, in which case the element is left out.
	protected String customName;
	// An Integer, so null and 0 differ: null omits the element, while 0 is written.
	protected Integer orderIndex;

	/**
	 * Ruft den Wert der customName-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCustomName() {
		return customName;
	}

	/**
	 * Legt den Wert der customName-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCustomName(String value) {
		this.customName = value;
	}

	/**
	 * Ruft den Wert der orderIndex-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getOrderIndex() {
		return orderIndex;
	}

	/**
	 * Legt den Wert der orderIndex-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setOrderIndex(Integer value) {
		this.orderIndex = value;
	}

}
