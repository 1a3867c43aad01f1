package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Information about the configuration of a discipline which can be used to create an new discipline.
 * 
 * <p>
 * Java-Klasse für DisciplineInfoType complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="DisciplineInfoType">
 *   &lt;complexContent>
 *     &lt;extension base="ParticipantContraints">
 *       &lt;sequence>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="resultAssignment" type="ResultAssignmentType"/>
 *         &lt;element name="resultTableType" type="ResultTableType"/>
 *         &lt;element name="ageClassId" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="squadAssignment" type="SquadAssignmentType" minOccurs="0"/>
 *         &lt;element name="maxParticipantsPerHeat" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="resultPerRowConstraint" type="IntegerConstraints"/>
 *         &lt;element name="externalCompetitionSystemId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ageClassSortIndex" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="participantsPerStarter" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DisciplineInfoType", propOrder = { "name", "resultAssignment", "resultTableType", "ageClassId", "squadAssignment",
		"maxParticipantsPerHeat", "resultPerRowConstraint", "externalCompetitionSystemId", "ageClassSortIndex", "participantsPerStarter" })
@XmlSeeAlso({ DisciplineType.class })
public class DisciplineInfoType extends ParticipantContraints {

	// JAXB binds these fields by name in the order listed in propOrder, after the three inherited
	// constraint elements. Name, resultAssignment, resultTableType and resultPerRowConstraint are
	// marked required only in the schema. Any of them can still be null here, so readers should
	// check before use.
	@XmlElement(required = true)
	protected String name;
	// This enum appears in XML as text of schema type string. Its text has to match one of the
	// ResultAssignmentType values.
	@XmlElement(required = true)
	@XmlSchemaType(name = "string")
	protected ResultAssignmentType resultAssignment;
	@XmlElement(required = true)
	protected ResultTableType resultTableType;
	// The optional Integer fields stay null when their element is absent and are omitted on
	// output, so null is distinct from 0.
	protected Integer ageClassId;
	// Like resultAssignment, this is carried as a string in XML. A null value leaves the element
	// out entirely.
	@XmlSchemaType(name = "string")
	protected SquadAssignmentType squadAssignment;
	// The schema allows any int here, including 0 and negative values, unlike the positiveInteger
	// bounds in IntegerConstraints. No check is made by the setter.
	protected Integer maxParticipantsPerHeat;
	// This is a single IntegerConstraints instance with two optional bounds. An empty element with
	// neither maxValue nor minValue is valid and leaves both of its getters returning null.
	@XmlElement(required = true)
	protected IntegerConstraints resultPerRowConstraint;
	// This is a free string; no format is checked on it.
	protected String externalCompetitionSystemId;
	protected Integer ageClassSortIndex;
	// Like maxParticipantsPerHeat, this accepts any int, and null means the element was not sent.
	protected Integer participantsPerStarter;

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
	 * Ruft den Wert der resultAssignment-Eigenschaft ab.
	 * 
	 * @return possible object is {@link ResultAssignmentType }
	 * 
	 */
	public ResultAssignmentType getResultAssignment() {
		return resultAssignment;
	}

	/**
	 * Legt den Wert der resultAssignment-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link ResultAssignmentType }
	 * 
	 */
	public void setResultAssignment(ResultAssignmentType value) {
		this.resultAssignment = value;
	}

	/**
	 * Ruft den Wert der resultTableType-Eigenschaft ab.
	 * 
	 * @return possible object is {@link ResultTableType }
	 * 
	 */
	public ResultTableType getResultTableType() {
		return resultTableType;
	}

	/**
	 * Legt den Wert der resultTableType-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link ResultTableType }
	 * 
	 */
	public void setResultTableType(ResultTableType value) {
		this.resultTableType = value;
	}

	/**
	 * Ruft den Wert der ageClassId-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getAgeClassId() {
		return ageClassId;
	}

	/**
	 * Legt den Wert der ageClassId-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setAgeClassId(Integer value) {
		this.ageClassId = value;
	}

	/**
	 * Ruft den Wert der squadAssignment-Eigenschaft ab.
	 * 
	 * @return possible object is {@link SquadAssignmentType }
	 * 
	 */
	public SquadAssignmentType getSquadAssignment() {
		return squadAssignment;
	}

	/**
	 * Legt den Wert der squadAssignment-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link SquadAssignmentType }
	 * 
	 */
	public void setSquadAssignment(SquadAssignmentType value) {
		this.squadAssignment = value;
	}

	/**
	 * Ruft den Wert der maxParticipantsPerHeat-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getMaxParticipantsPerHeat() {
		return maxParticipantsPerHeat;
	}

	/**
	 * Legt den Wert der maxParticipantsPerHeat-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setMaxParticipantsPerHeat(Integer value) {
		this.maxParticipantsPerHeat = value;
	}

	/**
	 * Ruft den Wert der resultPerRowConstraint-Eigenschaft ab.
	 * 
	 * @return possible object is {@link IntegerConstraints }
	 * 
	 */
	public IntegerConstraints getResultPerRowConstraint() {
		return resultPerRowConstraint;
	}

	/**
	 * Legt den Wert der resultPerRowConstraint-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link IntegerConstraints }
	 * 
	 */
	public void setResultPerRowConstraint(IntegerConstraints value) {
		this.resultPerRowConstraint = value;
	}

	/**
	 * Ruft den Wert der externalCompetitionSystemId-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getExternalCompetitionSystemId() {
		return externalCompetitionSystemId;
	}

	/**
	 * Legt den Wert der externalCompetitionSystemId-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setExternalCompetitionSystemId(String value) {
		this.externalCompetitionSystemId = value;
	}

	/**
	 * Ruft den Wert der ageClassSortIndex-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getAgeClassSortIndex() {
		return ageClassSortIndex;
	}

	/**
	 * Legt den Wert der ageClassSortIndex-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setAgeClassSortIndex(Integer value) {
		this.ageClassSortIndex = value;
	}

	/**
	 * Ruft den Wert der participantsPerStarter-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getParticipantsPerStarter() {
		return participantsPerStarter;
	}

	/**
	 * Legt den Wert der participantsPerStarter-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setParticipantsPerStarter(Integer value) {
		this.participantsPerStarter = value;
	}

}
