/*
 * Binds the XML complex type UiInfoKey for JAXB: a required key string and an optional id of the
 * object the information belongs to, marshalled from the fields in that order.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Key of a UI information.
 * 
 * <p>
 * Java-Klasse für UiInfoKey complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UiInfoKey", propOrder = { "key", "assotiatedId" })
public class UiInfoKey {

	@XmlElement(required = true)
	protected String key;
	// An Integer rather than an int, so null stands for an absent element instead of 0. The
	// spelling is also the XML element name.
	protected Integer assotiatedId;

	/**
	 * Ruft den Wert der key-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Legt den Wert der key-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setKey(String value) {
		this.key = value;
	}

	/**
	 * Ruft den Wert der assotiatedId-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getAssotiatedId() {
		return assotiatedId;
	}

	/**
	 * Legt den Wert der assotiatedId-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setAssotiatedId(Integer value) {
		this.assotiatedId = value;
	}

}
