/*
 * JAXB binding of the discipline settings in a discipline template. It has five fields bound by
 * field access in propOrder, each with a plain getter and setter and no further logic.
 */
package de.daltalix.webclient.templates;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Settings of the discipline that a discipline template creates.
 * 
 * <p>
 * Java-Klasse für DisciplinInfoType complex type.
 * 
 * <pre>
 * &lt;complexType name="DisciplinInfoType">
 *   &lt;sequence>
 *     &lt;element name="maxParticipantsPerHeat" type="xs:int" minOccurs="0"/>
 *     &lt;element name="resultAssignment" type="ResultAssignmentType"/>
 *     &lt;element name="squadAssignment" type="SquadAssignmentType"/>
 *     &lt;element name="resultTableType" type="ResultTableType"/>
 *     &lt;element name="resultPerRowConstraint" type="IntegerConstraint" minOccurs="0"/>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DisciplinInfoType", propOrder = { "maxParticipantsPerHeat", "resultAssignment", "squadAssignment", "resultTableType", "resultPerRowConstraint" })
public class DisciplinInfoType {

	// A boxed Integer because the element is optional: null means the element was absent, which a
	// primitive int could not distinguish from 0.
	protected Integer maxParticipantsPerHeat;
	// The schema requires this element and the next two. On a new object each field is still null
	// until its setter or unmarshalling fills it.
	protected ResultAssignmentType resultAssignment;
	protected SquadAssignmentType squadAssignment;
	protected ResultTableType resultTableType;
	// Optional and null when absent. The IntegerConstraint it holds may itself leave its min and
	// max bounds null.
	protected IntegerConstraint resultPerRowConstraint;

	/**
	 * Ruft den Wert der maxParticipantsPerHeat-Eigenschaft ab.
	 * 
	 */
	public Integer getMaxParticipantsPerHeat() {
		// May return null, since the element is optional.
		return maxParticipantsPerHeat;
	}

	/**
	 * Legt den Wert der maxParticipantsPerHeat-Eigenschaft fest.
	 * 
	 */
	public void setMaxParticipantsPerHeat(Integer value) {
		this.maxParticipantsPerHeat = value;
	}

	/**
	 * Ruft den Wert der resultAssignment-Eigenschaft ab.
	 * 
	 */
	public ResultAssignmentType getResultAssignment() {
		return resultAssignment;
	}

	/**
	 * Legt den Wert der resultAssignment-Eigenschaft fest.
	 * 
	 */
	public void setResultAssignment(ResultAssignmentType value) {
		this.resultAssignment = value;
	}

	/**
	 * Ruft den Wert der squadAssignment-Eigenschaft ab.
	 * 
	 */
	public SquadAssignmentType getSquadAssignment() {
		return squadAssignment;
	}

	/**
	 * Legt den Wert der squadAssignment-Eigenschaft fest.
	 * 
	 */
	public void setSquadAssignment(SquadAssignmentType value) {
		this.squadAssignment = value;
	}

	/**
	 * Ruft den Wert der resultTableType-Eigenschaft ab.
	 * 
	 */
	public ResultTableType getResultTableType() {
		return resultTableType;
	}

	/**
	 * Legt den Wert der resultTableType-Eigenschaft fest.
	 * 
	 */
	public void setResultTableType(ResultTableType value) {
		this.resultTableType = value;
	}

	/**
	 * Ruft den Wert der resultPerRowConstraint-Eigenschaft ab.
	 * 
	 */
	public IntegerConstraint getResultPerRowConstraint() {
		// May return null, since the element is optional.
		return resultPerRowConstraint;
	}

	/**
	 * Legt den Wert der resultPerRowConstraint-Eigenschaft fest.
	 * 
	 */
	public void setResultPerRowConstraint(IntegerConstraint value) {
		this.resultPerRowConstraint = value;
	}

}
