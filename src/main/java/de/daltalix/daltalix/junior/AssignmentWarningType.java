package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;

/**
 * 
 *             						Information about problems during the commit of a schedule team assignment.
 *             					
 * 
 * <p>
 * Java-Klasse für AssignmentWarningType complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="AssignmentWarningType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="warningType" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="athlete" type="AthleteType" minOccurs="0"/>
 *         &lt;element name="disciplineGroup" type="DisciplineGroupType" minOccurs="0"/>
 *         &lt;element name="subTeamIndex" type="{http://www.w3.org/2001/XMLSchema}positiveInteger" minOccurs="0"/>
 *         &lt;element name="allRegAgeClass" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AssignmentWarningType", propOrder = { "warningType", "athlete", "disciplineGroup", "subTeamIndex", "allRegAgeClass" })
public class AssignmentWarningType {

	// The enum appears in XML as text of schema type string. The element is required in the
	// schema, but the field can still be null after setWarningType(null) or after reading input
	// that lacks it.
	@XmlElement(required = true)
	@XmlSchemaType(name = "string")
	protected AssignmentWarningTypeType warningType;
	// Athlete and discipline group are optional. Null means the element was absent, and it is then
	// omitted on output.
	protected AthleteType athlete;
	protected DisciplineGroupType disciplineGroup;
	// The schema restricts subTeamIndex to positiveInteger, that is 1 or more. BigInteger and the
	// setter also accept zero and negative values, so callers must keep the value at 1 or above
	// themselves.
	@XmlSchemaType(name = "positiveInteger")
	protected BigInteger subTeamIndex;
	// This element is required in the schema and held as a primitive, so it is always written and
	// reads as false when missing from the input.
	protected boolean allRegAgeClass;

	/**
	 * Ruft den Wert der warningType-Eigenschaft ab.
	 * 
	 * @return possible object is {@link AssignmentWarningTypeType }
	 * 
	 */
	public AssignmentWarningTypeType getWarningType() {
		return warningType;
	}

	/**
	 * Legt den Wert der warningType-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link AssignmentWarningTypeType }
	 * 
	 */
	public void setWarningType(AssignmentWarningTypeType value) {
		this.warningType = value;
	}

	/**
	 * Ruft den Wert der athlete-Eigenschaft ab.
	 * 
	 * @return possible object is {@link AthleteType }
	 * 
	 */
	public AthleteType getAthlete() {
		return athlete;
	}

	/**
	 * Legt den Wert der athlete-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link AthleteType }
	 * 
	 */
	public void setAthlete(AthleteType value) {
		this.athlete = value;
	}

	/**
	 * Ruft den Wert der disciplineGroup-Eigenschaft ab.
	 * 
	 * @return possible object is {@link DisciplineGroupType }
	 * 
	 */
	public DisciplineGroupType getDisciplineGroup() {
		return disciplineGroup;
	}

	/**
	 * Legt den Wert der disciplineGroup-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link DisciplineGroupType }
	 * 
	 */
	public void setDisciplineGroup(DisciplineGroupType value) {
		this.disciplineGroup = value;
	}

	/**
	 * Ruft den Wert der subTeamIndex-Eigenschaft ab.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getSubTeamIndex() {
		return subTeamIndex;
	}

	/**
	 * Legt den Wert der subTeamIndex-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setSubTeamIndex(BigInteger value) {
		this.subTeamIndex = value;
	}

	/**
	 * Ruft den Wert der allRegAgeClass-Eigenschaft ab.
	 * 
	 */
	public boolean isAllRegAgeClass() {
		return allRegAgeClass;
	}

	/**
	 * Legt den Wert der allRegAgeClass-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setAllRegAgeClass(boolean value) {
		this.allRegAgeClass = value;
	}

}
