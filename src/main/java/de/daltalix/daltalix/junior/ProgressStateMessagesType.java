package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * 
 *             localized string corresponding to the progress state
 *             
 * 
 * <p>
 * Java-Klasse für progressStateMessagesType complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="progressStateMessagesType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="languageId" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="message" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "progressStateMessagesType", propOrder = { "languageId", "message" })
public class ProgressStateMessagesType {

	// Each instance pairs one languageId with one message. languageId is a primitive int, so an
	// entry without it reads as 0. message is required in the schema but can be null. The XML type
	// name starts in lower case, and UpdateProgressInformation refers to it by that spelling.
	protected int languageId;
	@XmlElement(required = true)
	protected String message;

	/**
	 * Ruft den Wert der languageId-Eigenschaft ab.
	 * 
	 */
	public int getLanguageId() {
		return languageId;
	}

	/**
	 * Legt den Wert der languageId-Eigenschaft fest.
	 * 
	 */
	public void setLanguageId(int value) {
		this.languageId = value;
	}

	/**
	 * Ruft den Wert der message-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Legt den Wert der message-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setMessage(String value) {
		this.message = value;
	}

}
