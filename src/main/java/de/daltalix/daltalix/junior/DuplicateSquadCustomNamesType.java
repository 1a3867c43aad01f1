package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Custom squad names that are used more than once.
 * 
 * <p>
 * Java-Klasse für DuplicateSquadCustomNamesType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DuplicateSquadCustomNamesType", propOrder = { "customName" })
public class DuplicateSquadCustomNamesType {

	@XmlElement(required = true)
	protected String customName;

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

}
