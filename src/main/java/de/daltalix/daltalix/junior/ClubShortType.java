/*
 * XML-bound short club record with an id, a required name and an optional comment, written in that
 * order. Fields are bound directly.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Short information about a club.
 * 
 * <p>
 * Java-Klasse für ClubShortType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClubShortType", propOrder = { "clubId", "name", "comment" })
public class ClubShortType {

	// Primitive, so it reads 0 when never set.
	protected int clubId;
	// Required in the schema; setName does not enforce it.
	@XmlElement(required = true)
	protected String name;
	// Optional; null omits the element.
	protected String comment;

	/**
	 * Ruft den Wert der clubId-Eigenschaft ab.
	 * 
	 */
	public int getClubId() {
		return clubId;
	}

	/**
	 * Legt den Wert der clubId-Eigenschaft fest.
	 * 
	 */
	public void setClubId(int value) {
		this.clubId = value;
	}

	/**
	 * Ruft den Wert der name-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Legt den Wert der name-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Ruft den Wert der comment-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * Legt den Wert der comment-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setComment(String value) {
		this.comment = value;
	}

}
