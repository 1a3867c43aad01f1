package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Information about an existing disciplineGroup or information for its creation.
 * 
 * 
 * <p>
 * Java-Klasse für DisciplineGroupInfoDataType complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="DisciplineGroupInfoDataType">
 *   &lt;complexContent>
 *     &lt;extension base="ParticipantContraints">
 *       &lt;sequence>
 *         &lt;element name="startRecommended" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DisciplineGroupInfoDataType", propOrder = { "startRecommended" })
@XmlSeeAlso({ DisciplineGroupInfoType.class })
public class DisciplineGroupInfoDataType extends ParticipantContraints {

	// The team, male and female participant constraints are inherited from ParticipantContraints
	// and appear in XML before this flag. The primitive is always marshalled and is false when the
	// element is absent.
	protected boolean startRecommended;

	/**
	 * Ruft den Wert der startRecommended-Eigenschaft ab.
	 * 
	 */
	public boolean isStartRecommended() {
		return startRecommended;
	}

	/**
	 * Legt den Wert der startRecommended-Eigenschaft fest.
	 * 
	 */
	public void setStartRecommended(boolean value) {
		this.startRecommended = value;
	}

}
