package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Information about a particular age class. Used to specify configuration information for a new competition, whereas an
 * {@link AgeClassType} contains all allowed participants.
 * 
 * 
 * <p>
 * Java-Klasse für AgeClassInfoType complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="AgeClassInfoType">
 *   &lt;complexContent>
 *     &lt;extension base="ParticipantContraints">
 *       &lt;sequence>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="billingPricePerTeam" type="{http://www.w3.org/2001/XMLSchema}float" minOccurs="0"/>
 *         &lt;element name="externalCompetitionSystemId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="maxDisciplinesPerParticipant" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="allParticipantsAreRegisteredAutomatically" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="readOnlySchedule" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AgeClassInfoType", propOrder = { "name", "billingPricePerTeam", "externalCompetitionSystemId", "maxDisciplinesPerParticipant",
		"allParticipantsAreRegisteredAutomatically", "readOnlySchedule" })
@XmlSeeAlso({ AgeClassType.class })
public class AgeClassInfoType extends ParticipantContraints {

	// JAXB reads and writes these fields directly because of field access, so each XML element
	// name comes from the field name and must match its propOrder entry above. Renaming a field
	// without updating both breaks the binding. The name element is required in the schema, but
	// nothing in this class rejects a null name.
	@XmlElement(required = true)
	protected String name;
	// The boxed fields stay null when their optional element is absent and are left out when
	// marshalling, so null means "not given" rather than zero.
	protected Float billingPricePerTeam;
	protected String externalCompetitionSystemId;
	protected Integer maxDisciplinesPerParticipant;
	// The schema makes this element optional, but the primitive field reads as false when it is
	// absent and is always written when marshalling. An absent value and an explicit false
	// therefore cannot be told apart.
	protected boolean allParticipantsAreRegisteredAutomatically;
	// This is primitive like the flag above, so a missing element and false look the same.
	protected boolean readOnlySchedule;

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
	 * Ruft den Wert der billingPricePerTeam-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Float }
	 * 
	 */
	public Float getBillingPricePerTeam() {
		return billingPricePerTeam;
	}

	/**
	 * Legt den Wert der billingPricePerTeam-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Float }
	 * 
	 */
	public void setBillingPricePerTeam(Float value) {
		this.billingPricePerTeam = value;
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
	 * Ruft den Wert der maxDisciplinesPerParticipant-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getMaxDisciplinesPerParticipant() {
		return maxDisciplinesPerParticipant;
	}

	/**
	 * Legt den Wert der maxDisciplinesPerParticipant-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setMaxDisciplinesPerParticipant(Integer value) {
		this.maxDisciplinesPerParticipant = value;
	}

	/**
	 * Ruft den Wert der allParticipantsAreRegisteredAutomatically-Eigenschaft ab.
	 * 
	 */
	public boolean isAllParticipantsAreRegisteredAutomatically() {
		return allParticipantsAreRegisteredAutomatically;
	}

	/**
	 * Legt den Wert der allParticipantsAreRegisteredAutomatically-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setAllParticipantsAreRegisteredAutomatically(boolean value) {
		this.allParticipantsAreRegisteredAutomatically = value;
	}

	/**
	 * Ruft den Wert der readOnlySchedule-Eigenschaft ab.
	 * 
	 */
	public boolean isReadOnlySchedule() {
		return readOnlySchedule;
	}

	/**
	 * Legt den Wert der readOnlySchedule-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setReadOnlySchedule(boolean value) {
		this.readOnlySchedule = value;
	}

}
