/*
 * Reports, for one heat of a discipline, the positions whose participants lack results, together
 * with a participant group block. The discipline is embedded as a full DisciplineType and the heat
 * is given by number. The nested ParticipantGroup holds firstMissingAttempt. JAXB writes the parts
 * in the order discipline, heatNo, heatPositions, participantGroup.
 */
package de.daltalix.daltalix.junior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Positions of a heat whose participants lack results.
 * 
 * <p>
 * Java-Klasse für MissingResultType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MissingResultType", propOrder = { "discipline", "heatNo", "heatPositions", "participantGroup" })
public class MissingResultType {

	// discipline and participantGroup are required in the schema, but both are plain references
	// that stay null until set.
	@XmlElement(required = true)
	protected DisciplineType discipline;
	// A primitive int, so a missing heatNo reads as 0.
	protected int heatNo;
	// Each position is written as its own heatPositions element. For example, positions 2 and 4
	// give two elements in that order.
	protected List<Integer> heatPositions;
	@XmlElement(required = true)
	protected MissingResultType.ParticipantGroup participantGroup;

	/**
	 * Ruft den Wert der discipline-Eigenschaft ab.
	 * 
	 * @return possible object is {@link DisciplineType }
	 * 
	 */
	public DisciplineType getDiscipline() {
		return discipline;
	}

	/**
	 * Legt den Wert der discipline-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link DisciplineType }
	 * 
	 */
	public void setDiscipline(DisciplineType value) {
		this.discipline = value;
	}

	/**
	 * Ruft den Wert der heatNo-Eigenschaft ab.
	 * 
	 */
	public int getHeatNo() {
		return heatNo;
	}

	/**
	 * Legt den Wert der heatNo-Eigenschaft fest.
	 * 
	 */
	public void setHeatNo(int value) {
		this.heatNo = value;
	}

	/**
	 * Gets the value of the heatPositions property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the heatPositions property.
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Integer }
	 * 
	 */
	public List<Integer> getHeatPositions() {
		// Built on first access, so callers always get a list, which is empty when no positions
		// were read.
		if (heatPositions == null) {
			heatPositions = new ArrayList<Integer>();
		}
		return this.heatPositions;
	}

	/**
	 * Ruft den Wert der participantGroup-Eigenschaft ab.
	 * 
	 * @return possible object is {@link ParticipantGroup }
	 * 
	 */
	public MissingResultType.ParticipantGroup getParticipantGroup() {
		return participantGroup;
	}

	/**
	 * Legt den Wert der participantGroup-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link ParticipantGroup }
	 * 
	 */
	public void setParticipantGroup(MissingResultType.ParticipantGroup value) {
		this.participantGroup = value;
	}

	/**
	 * Java-Klasse für anonymous complex type.
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "firstMissingAttempt" })
	public static class ParticipantGroup {

		// The enclosing type has an empty schema name, so it is anonymous and appears only inline
		// as the participantGroup element. As a primitive int, an absent firstMissingAttempt reads
		// as 0.
		protected int firstMissingAttempt;

		/**
		 * Ruft den Wert der firstMissingAttempt-Eigenschaft ab.
		 * 
		 */
		public int getFirstMissingAttempt() {
			return firstMissingAttempt;
		}

		/**
		 * Legt den Wert der firstMissingAttempt-Eigenschaft fest.
		 * 
		 */
		public void setFirstMissingAttempt(int value) {
			this.firstMissingAttempt = value;
		}

	}

}
