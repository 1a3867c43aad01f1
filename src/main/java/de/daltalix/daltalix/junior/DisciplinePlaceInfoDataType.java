/*
 * Carries the editable data of a discipline place: its name, an optional comment and type
 * identifier, its index within that type, the largest group it takes and the lanes it offers.
 * DisciplinePlaceLightType extends it with an identifier, and @XmlSeeAlso registers that subclass
 * with JAXB. Fields are bound directly in the order name, comment, typeId, indexInType,
 * maxGroupSize, availableLanes.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Information about a discipline place, used to create or modify it.
 * 
 * <p>
 * Java-Klasse für DisciplinePlaceInfoDataType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DisciplinePlaceInfoDataType", propOrder = { "name", "comment", "typeId", "indexInType", "maxGroupSize", "availableLanes" })
@XmlSeeAlso({ DisciplinePlaceLightType.class })
public class DisciplinePlaceInfoDataType {

	// name is the one required element. comment and typeId may stay null, and JAXB then writes no
	// element for them.
	@XmlElement(required = true)
	protected String name;
	protected String comment;
	protected String typeId;
	// indexInType and maxGroupSize are BigInteger values mapped to the schema type
	// positiveInteger. Nothing in this class checks that a value set here is above zero, and null
	// leaves the element out.
	@XmlSchemaType(name = "positiveInteger")
	protected BigInteger indexInType;
	@XmlSchemaType(name = "positiveInteger")
	protected BigInteger maxGroupSize;
	// The positiveInteger mapping applies to each lane number in the list. For example, a place
	// with lanes 1, 2 and 3 writes three availableLanes elements in that list order.
	@XmlSchemaType(name = "positiveInteger")
	protected List<BigInteger> availableLanes;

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

	/**
	 * Ruft den Wert der typeId-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTypeId() {
		return typeId;
	}

	/**
	 * Legt den Wert der typeId-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTypeId(String value) {
		this.typeId = value;
	}

	/**
	 * Ruft den Wert der indexInType-Eigenschaft ab.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getIndexInType() {
		return indexInType;
	}

	/**
	 * Legt den Wert der indexInType-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setIndexInType(BigInteger value) {
		this.indexInType = value;
	}

	/**
	 * Ruft den Wert der maxGroupSize-Eigenschaft ab.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getMaxGroupSize() {
		return maxGroupSize;
	}

	/**
	 * Legt den Wert der maxGroupSize-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setMaxGroupSize(BigInteger value) {
		this.maxGroupSize = value;
	}

	/**
	 * Gets the value of the availableLanes property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the availableLanes property.
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link BigInteger }
	 * 
	 */
	public List<BigInteger> getAvailableLanes() {
		// Created on the first call, so the result is never null and repeated calls return the
		// same list.
		if (availableLanes == null) {
			availableLanes = new ArrayList<BigInteger>();
		}
		return this.availableLanes;
	}

}
