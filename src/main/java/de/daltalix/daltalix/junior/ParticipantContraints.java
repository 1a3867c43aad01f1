package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Defines constraints to the number of male, female or team participants which can be specified for a discipline e.g.
 * 
 * 
 * <p>
 * Java-Klasse für ParticipantContraints complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="ParticipantContraints">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="teamParticipantsConstraints" type="IntegerConstraints"/>
 *         &lt;element name="maleParticipantsConstraints" type="IntegerConstraints"/>
 *         &lt;element name="femaleParticipantsConstraints" type="IntegerConstraints"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ParticipantContraints", propOrder = { "teamParticipantsConstraints", "maleParticipantsConstraints", "femaleParticipantsConstraints" })
@XmlSeeAlso({ DisciplineInfoType.class, AgeClassInfoType.class, DisciplineGroupInfoDataType.class })
public class ParticipantContraints {

	// This is the base type for DisciplineInfoType, AgeClassInfoType and
	// DisciplineGroupInfoDataType. @XmlSeeAlso registers them so a value declared as this type can
	// be unmarshalled as the subclass named by xsi:type. The three constraint elements are written
	// before any subclass elements. All three are required in the schema yet may be null after
	// reading input that lacks them.
	@XmlElement(required = true)
	protected IntegerConstraints teamParticipantsConstraints;
	@XmlElement(required = true)
	protected IntegerConstraints maleParticipantsConstraints;
	// Each field holds a reference to its own IntegerConstraints. If one instance is assigned to
	// two fields, a later change to it alters both constraints.
	@XmlElement(required = true)
	protected IntegerConstraints femaleParticipantsConstraints;

	/**
	 * Ruft den Wert der teamParticipantsConstraints-Eigenschaft ab.
	 * 
	 * @return possible object is {@link IntegerConstraints }
	 * 
	 */
	public IntegerConstraints getTeamParticipantsConstraints() {
		return teamParticipantsConstraints;
	}

	/**
	 * Legt den Wert der teamParticipantsConstraints-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link IntegerConstraints }
	 * 
	 */
	public void setTeamParticipantsConstraints(IntegerConstraints value) {
		this.teamParticipantsConstraints = value;
	}

	/**
	 * Ruft den Wert der maleParticipantsConstraints-Eigenschaft ab.
	 * 
	 * @return possible object is {@link IntegerConstraints }
	 * 
	 */
	public IntegerConstraints getMaleParticipantsConstraints() {
		return maleParticipantsConstraints;
	}

	/**
	 * Legt den Wert der maleParticipantsConstraints-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link IntegerConstraints }
	 * 
	 */
	public void setMaleParticipantsConstraints(IntegerConstraints value) {
		this.maleParticipantsConstraints = value;
	}

	/**
	 * Ruft den Wert der femaleParticipantsConstraints-Eigenschaft ab.
	 * 
	 * @return possible object is {@link IntegerConstraints }
	 * 
	 */
	public IntegerConstraints getFemaleParticipantsConstraints() {
		return femaleParticipantsConstraints;
	}

	/**
	 * Legt den Wert der femaleParticipantsConstraints-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link IntegerConstraints }
	 * 
	 */
	public void setFemaleParticipantsConstraints(IntegerConstraints value) {
		this.femaleParticipantsConstraints = value;
	}

}
