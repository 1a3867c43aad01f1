/*
 * Names the client that receives progress information and the reference it gave, as two optional
 * strings bound to XML in the order clientId, then clientRef. Both are stored exactly as set, and
 * nothing here checks them.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The client and its reference to which progress information is sent.
 * 
 * <p>
 * Java-Klasse für ProgressReferenceType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProgressReferenceType", propOrder = { "clientId", "clientRef" })
public class ProgressReferenceType {

	// Null when unset, in which case no clientId element is written.
	protected String clientId;
	// Independent of clientId; either one can be null without affecting the other.
	protected String clientRef;

	/**
	 * Ruft den Wert der clientId-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getClientId() {
		return clientId;
	}

	/**
	 * Legt den Wert der clientId-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setClientId(String value) {
		this.clientId = value;
	}

	/**
	 * Ruft den Wert der clientRef-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getClientRef() {
		return clientRef;
	}

	/**
	 * Legt den Wert der clientRef-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setClientRef(String value) {
		this.clientRef = value;
	}

}
